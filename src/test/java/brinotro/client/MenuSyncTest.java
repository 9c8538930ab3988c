package brinotro.client;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.lwjgl.glfw.GLFW;

import brinotro.client.gui.PoeGui;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.combustion.CombustionGeneratorMenu;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.research.Research;
import brinotro.techtable.TechTableMenu;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Menus no jogo local: a tela fica sobre o menu do próprio cliente, que recebe do servidor os slots, o item carregado
 * e os dados; os cliques e o fechar vão ao menu do servidor.
 */
class MenuSyncTest {

    /** Mesa Tecnológica aberta pela tecla de uso: a receita pesquisada sai pela tela e o Esc devolve a grade ao jogador. */
    @Test
    void mesaFabricaPelaTelaEEscDevolveAGrade() {
        // Assumes the booted game has its player connected; get(0) throws if the list is empty.
        ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(300, 64, 302);
        ItemStack made = new ItemStack(ModItems.HOLO_TABLETS.get(1).get());
        // Unlocks the research node that `made` needs. The result-slot check below depends on it.
        Research.grant(player.server, Research.ownerKey(player), Research.requiredNode(player, made).id());
        // Empties the inventory so hotbar slots 0–3 hold only the stacks set here, and the final
        // diamond count sees only these 4.
        player.getInventory().clearContent();
        player.getInventory().setItem(0, new ItemStack(ModItems.HOLO_TABLETS.get(0).get()));
        player.getInventory().setItem(1, new ItemStack(ModMaterials.get(PoeMaterial.RESONITE).ingot().get(), 4));
        player.getInventory().setItem(2, new ItemStack(ModItems.PLASMA_CELL.get()));
        player.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 4));
        var screen = useKeyOn(mc, player, pos, ModBlocks.TECH_TABLE.get());
        var menu = (TechTableMenu) screen.getMenu();
        // The screen works on the client's own copy of the menu, which is a different object from
        // the server's.
        assertNotSame(player.containerMenu, menu);

        // base, lingotes e célula: pega da barra e põe na grade, clique a clique
        click(screen, hotbar(menu, 0));
        // Each pair of clicks picks a hotbar stack up onto the cursor, then drops all of it into
        // grid slot 0, 1 or 2.
        click(screen, menu.getSlot(0));
        click(screen, hotbar(menu, 1));
        click(screen, menu.getSlot(1));
        click(screen, hotbar(menu, 2));
        click(screen, menu.getSlot(2));
        // Copied before the click, because taking the result out changes what slot 7 holds.
        ItemStack shown = menu.getSlot(7).getItem().copy();
        click(screen, menu.getSlot(7));
        // The result goes to hotbar slot 0, which the base tablet left empty when it went into the
        // grid. The check on slot 0 relies on that.
        click(screen, hotbar(menu, 0));
        // os diamantes ficam na grade quando a tela fecha
        click(screen, hotbar(menu, 3));
        click(screen, menu.getSlot(3));
        // Read before Esc, because closing hands the grid contents back to the player.
        int inGrid = menu.getSlot(3).getItem().getCount();
        // Esc has to reach the server menu. Only then do the 4 diamonds return to the player's
        // inventory.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);

        // Cleanup runs before the assertions so a failure does not leave the block standing.
        player.level().removeBlock(pos, false);
        assertTrue(ItemStack.isSameItem(made, shown), "resultado na tela: " + shown);
        assertTrue(ItemStack.isSameItem(made, player.getInventory().getItem(0)), "fabricado: " + player.getInventory().getItem(0));
        assertEquals(4, inGrid);
        assertNull(mc.screen);
        assertSame(player.inventoryMenu, player.containerMenu);
        assertSame(mc.player.inventoryMenu, mc.player.containerMenu);
        assertEquals(4, player.getInventory().countItem(Items.DIAMOND));
        player.getInventory().clearContent();
    }

    /** A tela do gerador a combustão mostra a energia que o servidor gerou, lida do menu do cliente. */
    @Test
    void telaDoGeradorMostraAEnergiaDoServidor() {
        ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(310, 64, 302);
        var screen = useKeyOn(mc, player, pos, ModBlocks.COMBUSTION_GENERATORS.get(0).get());
        var generator = (CombustionGeneratorBlockEntity) player.level().getBlockEntity(pos);
        // One coal goes straight into fuel slot 0 of the server block entity.
        generator.getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL));
        // Ten server ticks to burn fuel. The energy must be above zero afterwards.
        for (int i = 0; i < 10; i++) player.server.tickServer();
        int energy = generator.getEnergyStorage().getEnergyStored();
        var menu = (CombustionGeneratorMenu) screen.getMenu();
        var text = mc.renderScreen(0, 0).drawnText();
        screen.onClose();

        player.level().removeBlock(pos, false);
        assertNotSame(menu, player.containerMenu);
        assertTrue(energy > 0);
        // Exact equality: the client menu must carry the server's value.
        assertEquals(energy, menu.getEnergy());
        // The screen must show the number as PoeGui.number formats it, followed by " FE".
        assertTrue(text.contains(PoeGui.number(energy) + " FE"), "tela: " + text);
    }

    /** Põe o bloco diante de Dev, que olha para ele; a tecla de uso abre a tela do seu menu. */
    private static AbstractContainerScreen<?> useKeyOn(Minecraft mc, ServerPlayer player, BlockPos pos, Block block) {
        ServerLevel level = player.serverLevel();
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Yaw 0 faces +Z, toward the block 1.5 away, and pitch 30 looks down. From eyes near y
        // 65.6 the sight line drops about 0.87 over 1.5, to y 64.75, which is inside the block.
        player.moveTo(pos.getX() + 0.5, 64, pos.getZ() - 1.5, 0F, 30F);
        // Lets the client catch up with the move made on the server.
        mc.tick();
        // Rendering a frame picks the block under the crosshair.
        mc.renderFrame();
        // Held for exactly one tick, the key counts as one use. Releasing it stops later ticks
        // from using again.
        mc.options.keyUse.setDown(true);
        mc.tick();
        mc.options.keyUse.setDown(false);
        assertNotNull(mc.screen, "tela de " + block);
        return (AbstractContainerScreen<?>) mc.screen;
    }

    private static Slot hotbar(TechTableMenu menu, int index) {
        // Searches the client player's inventory, because the screen's menu is the client copy.
        // Indexes 0–8 are the hotbar.
        return menu.slots.stream().filter(s -> s.container == Minecraft.getInstance().player.getInventory() && s.getContainerSlot() == index)
                .findFirst().orElseThrow();
    }

    private static void click(AbstractContainerScreen<?> screen, Slot slot) {
        // +8 lands on the centre of the 16×16 slot. Button 0 is the left button.
        screen.mouseClicked(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
    }
}
