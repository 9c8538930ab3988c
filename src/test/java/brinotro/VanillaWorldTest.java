package brinotro;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.planter.PlanterBlockEntity;
import brinotro.registry.ModBlocks;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** O jogo sob os trabalhos da mod: a colheita pelas tabelas de loot vanilla. */
class VanillaWorldTest {
    private final MinecraftServer server = Main.boot(false);
    private final ServerLevel level = server.overworld();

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
}
