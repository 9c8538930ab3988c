package brinotro.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.client.building.ConnectedModel;
import brinotro.drone.DroneEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.machine.SoundMutable;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * O lado do cliente no jogo local: cada bloco da mod é posto e usado pelo jogador; cada menu com tela registrada
 * abre a sua tela, que desenha texto, e cada block entity com renderizador é desenhado uma vez; também as entidades,
 * a HUD e um tique do cliente (teclas).
 */
class ScreensTest {

    @Test
    void telasERenderizadores() {
        ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = player.serverLevel();
        Map<MenuType<?>, String> opened = new LinkedHashMap<>();
        Set<Object> rendered = new LinkedHashSet<>();
        int x = 0;
        for (var item : BuiltInRegistries.ITEM) {
            if (!(item instanceof BlockItem) || !BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("brinotro")) continue;
            BlockPos pos = new BlockPos(x += 8, 64, 0);
            level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
            player.moveTo(pos.getX() + 0.5, 64, pos.getZ() - 2.5, 0, 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null && mc.getBlockEntityRenderDispatcher().getRenderer(be) != null && rendered.add(be.getType())) {
                mc.getBlockEntityRenderDispatcher().getRenderer(be).render(be, 0F, new PoseStack(),
                        mc.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            }
            player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
            checkScreen(mc, player, opened);
        }
        // Menus que vêm de itens: a manopla abre com shift + uso; o drone posto em campo, ao interagir com ele.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GAUNTLETS.get(PoeMaterial.values()[0]).get()));
        player.getMainHandItem().use(level, player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        checkScreen(mc, player, opened);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRONES.get(PoeMaterial.values()[0]).get()));
        player.getMainHandItem().use(level, player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (Entity e : level.getAllEntities()) if (e instanceof DroneEntity drone) drone.interact(player, InteractionHand.MAIN_HAND);
        checkScreen(mc, player, opened);

        // Entidades da mod em campo (o drone) e o jogador local com as camadas da mod; depois a HUD e um tique do cliente.
        for (Entity e : level.getAllEntities()) if (!(e instanceof ServerPlayer)) render(mc, e);
        render(mc, mc.player);
        mc.renderGui();
        mc.tick();

        // os menus da mod (as telas do jogo, como a da mesa de trabalho, ficam de fora)
        var modMenus = MenuScreens.screens().keySet().stream()
                .filter(type -> BuiltInRegistries.MENU.getKey(type).getNamespace().equals("brinotro")).toList();
        assertEquals(Set.copyOf(modMenus), opened.keySet(), "menus abertos: " + opened.values());
        assertFalse(rendered.isEmpty());
        assertEquals(mc.getBlockEntityRenderDispatcher().renderers().keySet(), rendered);
    }

    /** A dica de uma ferramenta de tier alto, vista com o mouse sobre o slot, traz as habilidades que a mod acrescenta. */
    @Test
    void dicaDaFerramentaMostraAsHabilidades() {
        ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(0, 64, 48);
        level.setBlock(pos, ModBlocks.COMBUSTION_GENERATORS.get(0).get().defaultBlockState(), 3);
        ItemStack pickaxe = new ItemStack(ModTools.get(PoeMaterial.ZENITHIUM, ToolKind.PICKAXE));
        player.getInventory().setItem(8, pickaxe);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        var screen = (AbstractContainerScreen<?>) mc.screen;
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.getItem() == pickaxe).findFirst().orElseThrow();
        var text = mc.renderScreen(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8).drawnText();
        player.closeContainer();
        mc.setScreen(null);
        player.getInventory().setItem(8, ItemStack.EMPTY);
        level.removeBlock(pos, false);
        assertTrue(text.contains(Component.translatable("tooltip.brinotro.abilities").getString()), "dica: " + text);
    }

    /** Máquina silenciada enquanto o jogador estava fora: ao voltar ao mundo (e acompanhar o chunk) o cliente sabe. */
    @Test
    void somSilenciadoChegaAoVoltarAoMundo() {
        ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(16, 64, 48);
        var state = ModBlocks.COMBUSTION_GENERATORS.get(0).get().defaultBlockState();
        Vec3 at = player.position();
        player.teleportTo(player.server.getLevel(Level.NETHER), 0.5, 64, 0.5, 0F, 0F);
        level.setBlock(pos, state, 3);
        ((SoundMutable) level.getBlockEntity(pos)).setSoundMuted(true);
        mc.level.setBlock(pos, state, 3); // a cópia do cliente
        assertFalse(ClientMachineSounds.isMuted(mc.level, pos));
        player.teleportTo(level, at.x, at.y, at.z, 0F, 0F);
        assertTrue(ClientMachineSounds.isMuted(mc.level, pos));
        level.removeBlock(pos, false);
        mc.level.removeBlock(pos, false);
    }

    /** Campo de força ligado no servidor (energia posta): o block entity do cliente o vê pela tag de atualização da mod. */
    @Test
    void maquinaLigadaNoServidorChegaAoCliente() {
        MinecraftServer server = Main.boot(true);
        ServerLevel level = server.getPlayerList().getPlayers().get(0).serverLevel();
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(32, 64, 48);
        level.setBlock(pos, ModBlocks.FORCE_FIELD.get().defaultBlockState(), 3);
        var field = (ForceFieldBlockEntity) level.getBlockEntity(pos);
        server.tickServer();
        mc.tick();
        var copy = (ForceFieldBlockEntity) mc.level.getBlockEntity(pos);
        boolean before = copy.isClientActive();
        field.getEnergyStorage().setEnergy(field.getEnergyStorage().getMaxEnergyStored());
        server.tickServer();
        mc.tick();
        level.removeBlock(pos, false);
        assertFalse(before);
        assertTrue(copy.isClientActive());
    }

    /** Mirando a arma de plasma, a roda do mouse muda o zoom da luneta (não o slot) e o giro fica mais lento. */
    @Test
    void rodaDoMouseMudaOZoomDaLuneta() {
        Main.boot(true);
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.get(PoeMaterial.ZENITHIUM, ToolKind.PLASMA_GUN)));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 5; i++) mc.tick();
        var before = mc.renderFrame().drawnText();
        int slot = player.getInventory().selected;
        mc.scrollMouse(1);
        float yaw = player.getYRot();
        mc.moveMouse(100, 0);
        var after = mc.renderFrame().drawnText();
        float turned = player.getYRot() - yaw;
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int i = 0; i < 5; i++) mc.tick();
        assertEquals(slot, player.getInventory().selected, "a roda não troca o slot");
        assertTrue(before.contains(Component.translatable("gui.brinotro.scope.info", 4, "0").getString()), "antes: " + before);
        assertTrue(after.contains(Component.translatable("gui.brinotro.scope.info", 5, "0").getString()), "depois: " + after);
        assertTrue(turned > 0 && turned < 100 * mc.options.sensitivity().get(), "giro na luneta: " + turned);
    }

    /** Dev com a manopla na mão: o braço toma a pose da manopla (constante de enumextensions.json) e o seu transformador. */
    @Test
    void manoplaNaMaoPoeOBraco() {
        Main.boot(true);
        Minecraft mc = Minecraft.getInstance();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GAUNTLETS.get(PoeMaterial.VOLTIUM).get()));
        render(mc, mc.player);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        var model = ((PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player)).getModel();
        assertSame(GauntletArmPose.PROXY.getValue(), model.rightArmPose);
        assertEquals(0.72F, model.rightArm.yScale, "braço encurtado pela pose");
    }

    /**
     * Um bloco de construção ganha o modelo conectado: o blockstate (o que a execução de dados gera, em
     * src/generated/resources) aponta o JSON do bloco, que o host entrega ao carregador da mod.
     */
    @Test
    void blocoDeConstrucaoTemOModeloConectado() {
        Main.boot(true);
        var state = BuildingBlocks.BLOCK.get(BuildingType.LAB_FLOOR_TILE).get().defaultBlockState();
        assertInstanceOf(ConnectedModel.Baked.class, Minecraft.getInstance().getBlockRenderer().getBlockModel(state));
    }

    private static void render(Minecraft mc, Entity e) {
        mc.getEntityRenderDispatcher().render(e, 0, 0, 0, 0F, 0F, new PoseStack(), mc.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
    }

    private static final Pattern RAW_KEY = Pattern.compile("\\b[a-z_]+\\.[a-z_]+\\.[a-z0-9_.]+");

    private static void checkScreen(Minecraft mc, ServerPlayer player, Map<MenuType<?>, String> opened) {
        if (player.containerMenu == player.inventoryMenu) return;
        MenuType<?> type = player.containerMenu.getType();
        assertSame(player.containerMenu, ((MenuAccess<?>) mc.screen).getMenu(), "tela de " + type);
        var text = mc.renderScreen(40, 40).drawnText();
        assertFalse(text.isEmpty(), "texto da tela de " + type);
        // chave crua: uma chave de tradução sem entrada no idioma aparece desenhada como está
        assertFalse(text.stream().anyMatch(RAW_KEY.asPredicate()), "chave sem tradução na tela de " + type + ": " + text);
        opened.putIfAbsent(type, mc.screen.getClass().getSimpleName());
        player.closeContainer();
        mc.setScreen(null);
    }
}
