package brinotro.client;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.lwjgl.glfw.GLFW;

import brinotro.config.PoeConfig;
import brinotro.drone.DroneEntity;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.registry.ModTools;
import brinotro.tablet.TabletService;
import brinotro.tool.ToolAbilities;
import brinotro.tool.ToolKind;
import standin.Main;
import vazkii.patchouli.impl.PatchouliHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogador local pelas entradas do host: teclas da janela, agachar, as teclas de uso e de ataque mirando no mundo. */
class PlayerInputTest {
    private final MinecraftServer server = Main.boot(true);
    private final ServerPlayer player = server.getPlayerList().getPlayers().get(0);
    private final ServerLevel level = player.serverLevel();
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Native window handle that the GLFW key events are sent to.
     */
    private final long window = mc.getWindow().getWindow();

    @AfterEach
    void limpa() {
        // Reset after each test: empty hand, server menu closed, client screen cleared, then a
        // tick so the client applies it.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.closeContainer();
        mc.setScreen(null);
        mc.tick();
    }

    /** A tecla G (área) apertada na janela chega à ferramenta da mão no servidor. */
    @Test
    void teclaDaFerramentaMudaOModo() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.get(PoeMaterial.ZENITHIUM, ToolKind.PICKAXE)));
        int area = ToolAbilities.modes(player.getMainHandItem()).area();
        // The tick between press and release lets the client handle the key and send it to the
        // server. One press must raise the area by exactly one.
        GLFW.keyEvent(window, GLFW.GLFW_KEY_G, GLFW.GLFW_PRESS);
        mc.tick();
        GLFW.keyEvent(window, GLFW.GLFW_KEY_G, GLFW.GLFW_RELEASE);
        assertEquals(area + 1, ToolAbilities.modes(player.getMainHandItem()).area());
    }

    /** Shift na janela agacha Dev (também no servidor), e o uso com o tablet mirando uma máquina a vincula. */
    @Test
    void agacharEUsarOTabletVinculaAMaquina() {
        BlockPos machine = new BlockPos(200, 64, -40);
        level.setBlock(machine, ModBlocks.COMBUSTION_GENERATORS.get(0).get().defaultBlockState(), 3);
        standAt(machine.offset(0, 0, 3));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOLO_TABLETS.get(0).get()));
        GLFW.keyEvent(window, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS);
        // A tick so the sneak state reaches the server before it is read there.
        mc.tick();
        boolean sneaking = player.isShiftKeyDown();
        click(mc.options.keyUse, Vec3.atCenterOf(machine));
        GLFW.keyEvent(window, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE);
        // Read from the item still in hand. Exactly one link, including its dimension, is
        // expected.
        List<GlobalPos> links = TabletService.links(player.getMainHandItem());
        level.removeBlock(machine, false);
        assertTrue(sneaking, "o servidor vê Dev agachado");
        assertEquals(List.of(GlobalPos.of(level.dimension(), machine)), links);
    }

    /** A tecla de uso com o guia na mão abre o livro (no lado do cliente); Esc o fecha. */
    @Test
    void guiaAbrePelaTeclaDeUso() {
        standAt(new BlockPos(220, 64, -40));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUIDE_BOOK.get()));
        // Aims 10 blocks straight up, at nothing, so the use goes to the book itself and not to a
        // block.
        click(mc.options.keyUse, player.getEyePosition().add(0, 10, 0));
        assertInstanceOf(PatchouliHost.BookScreen.class, mc.screen);
        // Press and release with no tick in between: the screen must close on the key event alone.
        GLFW.keyEvent(window, GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        GLFW.keyEvent(window, GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_RELEASE);
        assertNull(mc.screen);
    }

    /** O uso mirando o drone posto em campo abre a tela dele. */
    @Test
    void cliqueDireitoNoDroneAbreATela() {
        standAt(new BlockPos(240, 64, -40));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRONES.get(PoeMaterial.values()[0]).get()));
        // Using the drone item puts a drone into the world.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Empty hand, so the next use is an interaction with the drone and not another item use.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A tick so the client level receives the drone. If none arrives, drone stays null and the
        // aim below throws.
        mc.tick();
        Entity drone = null;
        for (Entity e : mc.level.entitiesForRendering()) if (e instanceof DroneEntity) drone = e;
        click(mc.options.keyUse, drone.getBoundingBox().getCenter());
        var screen = mc.screen;
        // Server drones are discarded only after the screen has been read.
        for (Entity e : level.getAllEntities()) if (e instanceof DroneEntity d) d.discard();
        assertInstanceOf(DroneScreen.class, screen);
    }

    /** A tecla de ataque mirando um zumbi com a espada de Zenithium: Dev, ferido, cura-se pelo roubo de vida da espada. */
    @Test
    void espadaDeZenithiumRoubaVidaDoZumbi() {
        BlockPos at = new BlockPos(260, 64, -40);
        standAt(at.offset(0, 0, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.get(PoeMaterial.ZENITHIUM, ToolKind.SWORD)));
        // Health is set below the maximum so the heal from lifesteal can be measured.
        player.setHealth(5.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(Vec3.atBottomCenterOf(at));
        level.addFreshEntity(zombie);
        // One-element array so the listener lambda can write to it.
        float[] dealt = {0};
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> {
            // getNewDamage is the damage after reductions, and the expected heal is computed from
            // it.
            if (e.getEntity() == zombie) dealt[0] = e.getNewDamage();
        });
        server.tickServer(); // os modificadores da espada entram no jogador
        mc.tick();
        click(mc.options.keyAttack, zombie.getBoundingBox().getCenter());
        // Measured before health is restored below.
        float healed = player.getHealth() - 5.0F;
        zombie.discard();
        player.setHealth(player.getMaxHealth());
        assertTrue(dealt[0] > 0, "dano no zumbi: " + dealt[0]);
        // The healed amount must equal the damage times the configured factor, within 1e-3.
        assertEquals(dealt[0] * PoeConfig.LIFESTEAL[2].get(), healed, 1e-3, "vida roubada");
    }

    private void standAt(BlockPos pos) {
        player.moveTo(Vec3.atBottomCenterOf(pos));
        mc.tick();
    }

    /** Dev mira o ponto (o quadro escolhe o que ele mira) e aperta e solta a tecla. */
    private void click(KeyMapping key, Vec3 target) {
        Vec3 d = target.subtract(mc.player.getEyePosition());
        // Yaw 0 faces +Z and 90 faces −X. A target straight along +Z gives 0°, and one along −X
        // gives atan2(1, 0) = 90°.
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Pitch is negative when looking up. A point straight above gives −90°.
        mc.player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        // The frame picks what the player aims at, and the tick then uses that target.
        mc.renderFrame();
        key.setDown(true);
        mc.tick();
        key.setDown(false);
    }
}
