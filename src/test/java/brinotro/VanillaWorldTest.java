/*
 * Opens a vanilla anvil as a player and drives its menu with quick-move clicks. The check is that
 * the mod's Voltium ingot repairs the mod's Voltium bow, while an iron ingot in the same slot
 * yields no result.
 */
package brinotro;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogo sob os trabalhos da mod: a bigorna. */
class VanillaWorldTest {
    private final MinecraftServer server = Main.boot(false);
    private final ServerLevel level = server.overworld();

    // um jogador em pos, olhando para o norte
    private ServerPlayer player(String name, BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
        return player;
    }

    /** Na bigorna, o lingote da mod conserta o arco dela e o de ferro não. */
    @Test
    void bigornaConsertaOArcoDaModComOLingote() {
        BlockPos anvil = new BlockPos(1000, 64, 40);
        level.setBlock(anvil, Blocks.ANVIL.defaultBlockState(), 3);
        // Stands two blocks south of the anvil, facing it.
        ServerPlayer player = player("Ferreiro", anvil.south().south());
        player.setExperienceLevels(10);
        Item bowItem = ModTools.get(PoeMaterial.VOLTIUM, ToolKind.BOW);
        ItemStack bow = new ItemStack(bowItem);
        // With one durability point left, any repair lowers the damage value below this.
        int damage = bow.getMaxDamage() - 1;
        bow.setDamageValue(damage);
        // These are hotbar slots 1 to 3, while the main hand stays on empty slot 0, so the use
        // below opens the anvil rather than using an item.
        player.getInventory().setItem(1, bow);
        player.getInventory().setItem(2, new ItemStack(Items.IRON_INGOT));
        player.getInventory().setItem(3, new ItemStack(ModMaterials.get(PoeMaterial.VOLTIUM).ingot().get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(anvil), Direction.UP, anvil, false));
        AnvilMenu menu = (AnvilMenu) player.containerMenu;
        // AnvilMenu holds its inputs at 0 and 1 and its result at 2, then the 27 main-inventory
        // slots at 3 to 29 and the hotbar at 30 to 38. So hotbar slot 1 is menu slot 31, 2 is 32
        // and 3 is 33.
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player); // o arco e o lingote de ferro da barra vão às vagas da bigorna
        menu.clicked(32, 0, ClickType.QUICK_MOVE, player);
        // Result slot 2 is read while the iron ingot sits in the second input.
        boolean iron = menu.getSlot(2).hasItem();
        menu.clicked(1, 0, ClickType.QUICK_MOVE, player); // o ferro volta ao inventário e o lingote da mod toma a vaga
        menu.clicked(33, 0, ClickType.QUICK_MOVE, player);
        ItemStack repaired = menu.getSlot(2).getItem();
        // Closed before the asserts, so a failing check does not leave the anvil menu open.
        player.closeContainer();
        assertFalse(iron, "o lingote de ferro não conserta o arco");
        assertTrue(repaired.is(bowItem) && repaired.getDamageValue() < damage, "consertado: " + repaired);
    }
}
