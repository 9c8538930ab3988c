/*
 * Tests wireless energy through WirelessLinks. The first test places 28 consumer machines and
 * checks that each is a receiver. It then offers each one 1,000 units and, where the block exposes
 * an energy capability, checks that exactly the accepted amount was stored. The second test links
 * a solar panel to a drained distiller and runs one panel tick to check that energy arrives.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.linker.WirelessLinks;
import brinotro.registry.ModBlocks;
import brinotro.renewable.RenewableBlockEntity;

/**
 * GameTests da energia <b>sem fio</b>: toda máquina consumidora recebe energia
 * pelos vínculos sem fio, e um painel solar abastece o destilador vinculado.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class WirelessTests {

    /** Máquinas ativas (consumidoras) de todas as famílias. */
    private static List<Block> consumers() {
        // Twenty-eight blocks, using the first tier of the battery family.
        return List.of(
                ModBlocks.MINERAL_GENERATOR.get(),
                ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(),
                ModBlocks.NUTRITIVE_GENERATOR.get(),
                ModBlocks.PLASMA_BATTERIES.get(0).get(),
                ModBlocks.PLASMA_CHARGER.get(),
                ModBlocks.ARCANE_INFUSER.get(),
                ModBlocks.REPLICATION_CHAMBER.get(),
                ModBlocks.EXPERIENCE_DISTILLER.get(),
                ModBlocks.PLASMA_ALCHEMIST.get(),
                ModBlocks.QUANTUM_BRIDGE.get(),
                ModBlocks.FORCE_FIELD.get(),
                ModBlocks.TEMPORAL_ACCELERATOR.get(),
                ModBlocks.DIMENSIONAL_PORTAL.get(),
                ModBlocks.MATTER_RECYCLER.get(),
                ModBlocks.MATTER_SCANNER.get(),
                ModBlocks.MATTER_REPLICATOR.get(),
                ModBlocks.RESEARCH_LAB.get(),
                ModBlocks.FLUID_GENERATOR.get(),
                ModBlocks.PLANTER.get(),
                ModBlocks.EXOSUIT_TABLE.get(),
                ModBlocks.ARMOR_DISPLAY.get(),
                ModBlocks.DRONE_STAND.get(),
                ModBlocks.AUTOMATED_TECH_TABLE.get(),
                ModBlocks.CRYO_FREEZER.get(),
                ModBlocks.CELL_FACTORY.get(),
                ModBlocks.ORE_REFINERY.get(),
                ModBlocks.OXYGEN_GENERATOR.get());
    }

    @GameTest(template = "platform")
    public static void everyMachineReceivesWirelessEnergy(GameTestHelper h) {
        List<Block> blocks = consumers();
        for (int i = 0; i < blocks.size(); i++) {
            // Eight columns one block apart and rows three apart at y 1. For example, i = 9 gives
            // (1, 1, 4) and i = 27 gives (3, 1, 10).
            BlockPos pos = new BlockPos(i % 8, 1, 1 + (i / 8) * 3);
            BlockEntity be = PoeTestUtil.place(h, pos, blocks.get(i));
            String name = blocks.get(i).getName().getString();
            h.assertTrue(WirelessLinks.isReceiver(be),
                    name + " não é receptor do Controle Vinculador");

            // The capability is queried with a null side. A null result makes before 0 and skips
            // the stored-energy comparison below.
            IEnergyStorage full = h.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                    h.absolutePos(pos), null);
            int before = full == null ? 0 : full.getEnergyStored();
            // Any positive acceptance passes, so a machine that is already partly full still
            // counts.
            int accepted = WirelessLinks.offer(be, 1_000);
            h.assertTrue(accepted > 0, name + " não aceitou energia sem fio");
            if (full != null) {
                // The stored amount must rise by exactly what offer reports, which ties the
                // wireless path to the same storage the capability exposes.
                h.assertValueEqual(full.getEnergyStored() - before, accepted,
                        "energia de " + name);
            }
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void solarPanelPowersLinkedDistiller(GameTestHelper h) {
        var panel = (RenewableBlockEntity) PoeTestUtil.place(h, new BlockPos(2, 1, 2),
                ModBlocks.SOLAR_PANELS.get(0).get());
        var distiller = (brinotro.distiller.ExperienceDistillerBlockEntity) PoeTestUtil.place(h,
                new BlockPos(6, 1, 6), ModBlocks.EXPERIENCE_DISTILLER.get());
        // With the distiller drained to 0, any energy it holds afterwards must have come from the
        // panel.
        distiller.getEnergyStorage().setEnergy(0);

        // Vincula o painel ao destilador.
        h.assertValueEqual(
                panel.addLink(GlobalPos.of(h.getLevel().dimension(),
                        h.absolutePos(new BlockPos(6, 1, 6)))),
                WirelessLinks.LinkResult.LINKED, "vínculo");

        // Filling the panel to capacity gives it energy to send in the single tick that follows.
        panel.getEnergyStorage().setEnergy(panel.getEnergyStorage().getMaxEnergyStored());
        // Only one tick runs before the check, so the transfer over the link must happen within
        // that tick.
        panel.serverTick(h.getLevel());
        h.assertTrue(distiller.getEnergyStorage().getEnergyStored() > 0,
                "o destilador não recebeu energia do painel");
        h.succeed();
    }
}
