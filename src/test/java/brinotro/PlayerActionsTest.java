package brinotro;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.material.PoeMaterial;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogador pelas entradas do host: clique com item num bloco, segurar o uso, estar ao lado de um meltdown. */
class PlayerActionsTest {
    private final MinecraftServer server = Main.boot(false);
    private final ServerLevel level = server.overworld();

    private ServerPlayer player(BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Jogador"));
        server.getPlayerList().placeNewPlayer(player);
        player.moveTo(Vec3.atBottomCenterOf(pos));
        return player;
    }

    @Test
    void carretelVinculaPontesEBateriaPeloClique() {
        BlockPos emitter = new BlockPos(1000, 64, 2), receiver = emitter.east(2), battery = emitter.east(4), distiller = emitter.east(6);
        level.setBlock(emitter, ModBlocks.QUANTUM_BRIDGE.get().defaultBlockState(), 3);
        level.setBlock(receiver, ModBlocks.QUANTUM_BRIDGE.get().defaultBlockState(), 3);
        level.setBlock(battery, ModBlocks.PLASMA_BATTERIES.get(0).get().defaultBlockState(), 3);
        level.setBlock(distiller, ModBlocks.EXPERIENCE_DISTILLER.get().defaultBlockState(), 3);
        ServerPlayer player = player(emitter.north().north());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PLASMA_LINKER.get()));
        for (BlockPos pos : List.of(emitter, receiver, battery, distiller)) {
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        }
        assertEquals(List.of(GlobalPos.of(level.dimension(), receiver)),
                ((QuantumBridgeBlockEntity) level.getBlockEntity(emitter)).getLinks());
        assertEquals(List.of(GlobalPos.of(level.dimension(), distiller)),
                ((PlasmaBatteryBlockEntity) level.getBlockEntity(battery)).getLinks());
    }

    @Test
    void manoplaNoTiroRapidoDisparaEnquantoSeguraOUso() {
        ServerPlayer player = player(new BlockPos(1000, 64, 20));
        ItemStack gauntlet = new ItemStack(ModItems.GAUNTLETS.get(PoeMaterial.VOLTIUM).get());
        gauntlet.set(ModDataComponents.ENERGY.get(), 10_000);
        player.setItemInHand(InteractionHand.MAIN_HAND, gauntlet);
        gauntlet.use(level, player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 11; i++) server.tickServer();
        // um tiro a cada 5 tiques segurando: no tique 0, 5 e 10
        int cost = ((PlasmaGauntletItem) gauntlet.getItem()).cost(level, gauntlet, PlasmaGauntletItem.MODE_RAPID, 1.0);
        assertEquals(10_000 - 3 * cost, PlasmaGauntletItem.getEnergy(gauntlet));
    }

    @Test
    void meltdownFereQuemEstaAoLadoDoReator() {
        BlockPos controller = new BlockPos(1000, 64, 40);
        ReactorBuilder.place(level, ReactorBuilder.plan(controller, Direction.NORTH, 3), 9999);
        server.tickServer();
        ServerPlayer player = player(controller.north().north());
        ((ReactorControllerBlockEntity) level.getBlockEntity(controller)).meltdown(level, PoeConfig.REACTOR_MELTDOWN_MODE.get());
        assertTrue(player.getHealth() < player.getMaxHealth(), "vida: " + player.getHealth());
    }
}
