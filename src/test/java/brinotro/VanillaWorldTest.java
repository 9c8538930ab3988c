package brinotro;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.material.PoeMaterial;
import brinotro.planter.PlanterBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogo sob os trabalhos da mod: a colheita pelas tabelas de loot vanilla, o escudo erguido. */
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

    @Test
    void plantadorColheCenouras() {
        BlockPos pos = new BlockPos(1000, 64, 0);
        level.setBlock(pos, ModBlocks.PLANTER.get().defaultBlockState(), 3);
        PlanterBlockEntity planter = (PlanterBlockEntity) level.getBlockEntity(pos);
        planter.getItems().setStackInSlot(0, new ItemStack(Items.CARROT));
        planter.getEnergyStorage().setEnergy(planter.getEnergyStorage().getMaxEnergyStored());
        server.tickServer();
        planter.setPlotProgress(0, 0.999F);
        int carrots = 0;
        for (int i = 0; i < 40 && carrots == 0; i++) {
            server.tickServer();
            for (int slot = 25; slot < 25 + 16; slot++)
                if (planter.getItems().getStackInSlot(slot).is(Items.CARROT)) carrots += planter.getItems().getStackInSlot(slot).getCount();
        }
        assertTrue(carrots >= 1, "cenouras colhidas: " + carrots);
    }

    @Test
    void escudoErguidoBloqueiaOGolpeDeFrente() {
        BlockPos pos = new BlockPos(1000, 64, 20);
        ServerPlayer player = player("Defensor", pos), front = player("Frente", pos.north().north()), back = player("Costas", pos.south().south());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHIELD)));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        for (int i = 0; i < 5; i++) server.tickServer();
        player.hurt(level.damageSources().playerAttack(front), 4.0F);
        assertEquals(player.getMaxHealth(), player.getHealth(), "golpe de frente bloqueado");
        player.hurt(level.damageSources().playerAttack(back), 4.0F);
        assertEquals(player.getMaxHealth() - 4.0F, player.getHealth(), "golpe pelas costas fere");
    }
}
