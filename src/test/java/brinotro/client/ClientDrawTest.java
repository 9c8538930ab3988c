/*
 * Client-side draw and sound checks on a booted game with a local player. The two draw tests take
 * the buffer source's per-render-type counts before and after one renderScreen call. They compare
 * that difference with the vertex count the same model parts write into a fresh BufferBuilder. The
 * sound test ticks server and client together until a burning combustion generator's loop appears
 * in MachineLoopSound.PLAYING. Each test removes what it placed before asserting.
 */
package brinotro.client;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitTableMenu;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O cliente desenha pelo que a mod registra: a prévia do exotraje, os itens das telas e as loops das máquinas. */
class ClientDrawTest {
    /**
     * Slots run in head, chest, legs, feet order, and index i also selects ModExosuit.TYPES.get(i)
     * and ExosuitClient.model(i), so the three orders must line up.
     */
    private static final EquipmentSlot[] WORN = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Dev veste o exotraje e o passa à Mesa do Exotraje: a prévia desenha cada peça com o modelo da mod (camada de armadura). */
    @Test
    void mesaDoExotrajeDesenhaAArmaduraComOModeloDaMod() {
        MinecraftServer server = Main.boot(true);
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = player.serverLevel();
        PoeMaterial material = PoeMaterial.VOLTIUM;
        for (int i = 0; i < 4; i++) player.setItemSlot(WORN[i], new ItemStack(ModExosuit.get(material, ModExosuit.TYPES.get(i))));
        BlockPos pos = player.blockPosition().offset(0, 0, 2);
        level.setBlock(pos, ModBlocks.EXOSUIT_TABLE.get().defaultBlockState(), 3);
        // An empty hand makes this a plain block interaction, which opens the table's menu and, on
        // the client, its screen.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        assertInstanceOf(ExosuitTableScreen.class, mc.screen);
        // The swap button goes through the client game mode to the server. One server tick and one
        // client tick follow, so the change can reach the client before the preview is drawn.
        mc.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, ExosuitTableMenu.BUTTON_SWAP);
        server.tickServer();
        mc.tick();

        // The armor is counted under the entity-cutout-no-cull render type on the material texture
        // with an empty suffix. drawn() totals accumulate across frames, hence the baseline.
        RenderType armor = RenderType.entityCutoutNoCull(ExosuitArmorItem.texture(material, ""));
        int before = mc.renderBuffers().bufferSource().drawn().getOrDefault(armor, 0);
        mc.renderScreen(0, 0);
        int drawn = mc.renderBuffers().bufferSource().drawn().getOrDefault(armor, 0) - before;
        // O que o modelo de cada peça (o das extensões do item, já preparado pela camada) manda ao buffer.
        int model = 0;
        // For the reference count, each of the four piece models is rendered once with an identity
        // pose into its own builder, because the vertex count only depends on the geometry.
        for (int i = 0; i < 4; i++) {
            BufferBuilder vertices = new BufferBuilder();
            ExosuitClient.model(i).renderToBuffer(new PoseStack(), vertices, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            model += vertices.vertexCount();
        }
        player.closeContainer();
        mc.setScreen(null);
        level.removeBlock(pos, false);
        // Guards against both counts being zero, which would let the equality pass with nothing
        // drawn.
        assertTrue(model > 0);
        assertEquals(model, drawn, "vértices da armadura na prévia");
    }

    /** Escudo da mod no inventário de Dev, na tela do inventário: o renderizador da mod desenha cabo e placa, e o brilho na placa. */
    @Test
    void escudoNaTelaEDesenhadoPeloRenderizadorDaMod() {
        MinecraftServer server = Main.boot(true);
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        // Slot 9 is the first main-inventory slot after the nine hotbar slots, so the shield shows
        // in the inventory grid.
        player.getInventory().setItem(9, new ItemStack(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHIELD)));
        mc.tick();
        mc.setScreen(new InventoryScreen(mc.player));
        // Plate and handle are expected on the solid render type of the shield texture, and the
        // glow on the eyes render type of the glow texture. Both counts are taken as differences
        // from the totals before the frame.
        RenderType plate = RenderType.entitySolid(ResourceLocation.fromNamespaceAndPath("brinotro", "textures/entity/shield/voltium_shield.png"));
        RenderType glow = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("brinotro", "textures/entity/shield/voltium_shield_glow.png"));
        var drawn = mc.renderBuffers().bufferSource().drawn();
        int platesBefore = drawn.getOrDefault(plate, 0), glowsBefore = drawn.getOrDefault(glow, 0);
        mc.renderScreen(0, 0);
        int plates = drawn.getOrDefault(plate, 0) - platesBefore, glows = drawn.getOrDefault(glow, 0) - glowsBefore;
        mc.setScreen(null);
        player.getInventory().setItem(9, ItemStack.EMPTY);
        // O que as partes do modelo do escudo mandam ao buffer.
        ShieldModel model = new ShieldModel(mc.getEntityModels().bakeLayer(ModelLayers.SHIELD));
        BufferBuilder handle = new BufferBuilder(), face = new BufferBuilder();
        model.handle().render(new PoseStack(), handle, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        model.plate().render(new PoseStack(), face, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        assertTrue(face.vertexCount() > 0);
        assertEquals(handle.vertexCount() + face.vertexCount(), plates, "vértices do escudo");
        assertEquals(face.vertexCount(), glows, "vértices do brilho");
    }

    /** Gerador de combustão queimando perto de Dev: a sua loop (definida no sounds.json da mod) toca no cliente. */
    @Test
    void loopDaMaquinaLigadaTocaNoCliente() {
        MinecraftServer server = Main.boot(true);
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition().offset(-2, 0, 2);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.COMBUSTION_GENERATORS.get(0).get().defaultBlockState(), 3);
        ((CombustionGeneratorBlockEntity) level.getBlockEntity(pos)).getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL));
        // Three paired ticks let the server start burning and the client react by starting the
        // loop.
        for (int i = 0; i < 3; i++) {
            server.tickServer();
            mc.tick();
        }
        // PLAYING is keyed by block position, and activity is read before the block is removed.
        var loop = MachineLoopSound.PLAYING.get(pos);
        boolean active = loop != null && mc.getSoundManager().isActive(loop);
        level.removeBlock(pos, false);
        assertNotNull(loop, "loop da máquina");
        assertTrue(active, "loop ativa no gerenciador de sons");
    }
}
