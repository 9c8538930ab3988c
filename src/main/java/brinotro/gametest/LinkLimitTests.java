/*
 * Game tests for wireless link limits. WirelessLinks maps tiers to link limits, and each source
 * takes its limit either from the core in slot 0 of its own handler or, for the solar panel, from
 * its tier. When the limit drops, links past it stay stored but become inactive and get no energy
 * in a server tick. A battery linking to its own position is refused. Each test places blocks
 * through PoeTestUtil, changes the core slot, then checks limits, results and energy.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.linker.WirelessLinks;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.renewable.RenewableBlockEntity;

/**
 * Limites de conexões sem fio.
 *
 * <p>Cada fonte segue o limite da tabela conforme o seu próprio núcleo e, quando o
 * núcleo é tirado, as conexões a mais ficam guardadas mas <b>inativas</b>.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class LinkLimitTests {

    /**
     * Builds a GlobalPos in the test's dimension at height 1, turned from test-relative into
     * absolute coordinates. It then matches blocks placed at BlockPos(x, 1, z), so at(h, 1, 1) is
     * the battery's own position in batteryCannotLinkItself.
     */
    private static GlobalPos at(final GameTestHelper h, final int x, final int z) {
        return GlobalPos.of(h.getLevel().dimension(), h.absolutePos(new BlockPos(x, 1, z)));
    }

    /** A tabela de limites por tier, com 1 vínculo no T0. */
    @GameTest(template = "platform")
    public static void defaultLimitTable(final GameTestHelper h) {
        // Indexed by tier: T0 allows 1 link, then the limit doubles from 4 at T1 up to 64 at T5.
        int[] esperado = {1, 4, 8, 16, 32, 64};
        for (int tier = 0; tier <= 5; tier++) {
            h.assertValueEqual(WirelessLinks.limitFor(tier), esperado[tier],
                    "limite do tier " + tier);
        }
        h.succeed();
    }

    /** A bateria começa no T0; com um Núcleo o limite sobe, e ao tirá-lo os a mais ficam inativos. */
    @GameTest(template = "platform")
    public static void batteryLimitFollowsLinkCore(final GameTestHelper h) {
        var bateria = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, new BlockPos(1, 1, 1),
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // With the core slot empty the battery is held to the T0 limit of 1, so the first link is
        // LINKED and the second is FULL.
        h.assertValueEqual(bateria.addLink(at(h, 3, 3)), WirelessLinks.LinkResult.LINKED,
                "1º vínculo sem núcleo");
        h.assertValueEqual(bateria.addLink(at(h, 5, 5)), WirelessLinks.LinkResult.FULL,
                "2º vínculo sem núcleo");
        var msg = WirelessLinks.fullMessage(bateria);
        // The full message must be translatable with exactly two arguments, both equal to 1 here,
        // matching the "1/1" label.
        h.assertTrue(msg.getContents() instanceof TranslatableContents t
                        && t.getArgs().length == 2
                        && Integer.valueOf(1).equals(t.getArgs()[0])
                        && Integer.valueOf(1).equals(t.getArgs()[1]),
                "mensagem (1/1)");

        // A T2 core in slot 0 lifts the limit to 8, so the same position at (5, 5) that was FULL
        // before now links.
        bateria.getLinkCore().setStackInSlot(0, PoeTestUtil.core(2));
        h.assertValueEqual(bateria.getLinkLimit(), 8, "limite com Núcleo T2");
        h.assertValueEqual(bateria.addLink(at(h, 5, 5)),
                WirelessLinks.LinkResult.LINKED, "2º vínculo com Núcleo T2");

        // Ao tirar o núcleo, só o 1º fica ativo; os seguintes continuam guardados mas inativos.
        bateria.getLinkCore().setStackInSlot(0, ItemStack.EMPTY);
        // Taking the core out drops the limit back to 1 without deleting anything. Both links stay
        // stored, but only index 0 counts as active.
        h.assertValueEqual(bateria.getLinks().size(), 2, "vínculos guardados depois de tirar o núcleo");
        h.assertValueEqual(bateria.activeLinkCount(), 1, "só 1 ativo sem núcleo");
        h.assertFalse(bateria.isLinkActive(1), "o 2º vínculo deve estar inativo");
        h.succeed();
    }

    /** Um vínculo inativo não recebe energia. */
    @GameTest(template = "platform")
    public static void inactiveLinksGetNoEnergy(final GameTestHelper h) {
        var bateria = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, new BlockPos(1, 1, 1),
                ModBlocks.PLASMA_BATTERIES.get(4).get());
        var primeiro = (ExperienceDistillerBlockEntity) PoeTestUtil.place(h,
                new BlockPos(4, 1, 4), ModBlocks.EXPERIENCE_DISTILLER.get());
        var segundo = (ExperienceDistillerBlockEntity) PoeTestUtil.place(h,
                new BlockPos(6, 1, 6), ModBlocks.EXPERIENCE_DISTILLER.get());
        // Both distillers start at zero energy, so any energy found after the tick came from the
        // battery.
        primeiro.getEnergyStorage().setEnergy(0);
        segundo.getEnergyStorage().setEnergy(0);

        // A T1 core gives limit 4, so both links are accepted before the core is removed.
        bateria.getLinkCore().setStackInSlot(0, PoeTestUtil.core(1)); // limite 4
        bateria.addLink(at(h, 4, 4));
        bateria.addLink(at(h, 6, 6));
        bateria.getLinkCore().setStackInSlot(0, ItemStack.EMPTY);     // só o 1º fica ativo

        // Energy is pushed into the battery first, and one serverTick then hands it out. Only the
        // first distiller, the one inside the limit of 1, may receive any.
        bateria.receiveWireless(100_000);
        bateria.serverTick(h.getLevel());

        h.assertTrue(primeiro.getEnergyStorage().getEnergyStored() > 0, "o vínculo ativo não recebeu energia");
        h.assertValueEqual(segundo.getEnergyStorage().getEnergyStored(), 0, "o vínculo inativo recebeu energia");
        h.succeed();
    }

    /** Reator e Ponte seguem o SEU núcleo; o Painel Solar segue o seu tier. */
    @GameTest(template = "platform")
    public static void everySourceUsesItsCore(final GameTestHelper h) {
        // The reactor reads its limit from getLinkCore and the bridge from getCore. A T3 core
        // gives 16 and a T5 core gives 64, the same table as the battery.
        var reator = (ReactorControllerBlockEntity) PoeTestUtil.place(h,
                new BlockPos(1, 1, 1), ModBlocks.REACTOR_CONTROLLER.get());
        h.assertValueEqual(reator.getLinkLimit(), 1, "reator sem núcleo");
        reator.getLinkCore().setStackInSlot(0, PoeTestUtil.core(3));
        h.assertValueEqual(reator.getLinkLimit(), 16, "reator com Núcleo T3");

        var ponte = (QuantumBridgeBlockEntity) PoeTestUtil.place(h,
                new BlockPos(4, 1, 1), ModBlocks.QUANTUM_BRIDGE.get());
        h.assertValueEqual(ponte.getLinkLimit(), 1, "ponte sem núcleo");
        ponte.getCore().setStackInSlot(0, PoeTestUtil.core(5));
        h.assertValueEqual(ponte.getLinkLimit(), 64, "ponte com Núcleo T5");

        // The solar panel has no core slot here. Index 1 of SOLAR_PANELS is expected to give 8,
        // the T2 value of the table.
        var solar = (RenewableBlockEntity) PoeTestUtil.place(h,
                new BlockPos(7, 1, 1), ModBlocks.SOLAR_PANELS.get(1).get());
        h.assertValueEqual(solar.getLinkLimit(), 8, "Painel Solar T2");
        h.succeed();
    }

    /** Nunca se vincula a propria bateria. */
    @GameTest(template = "platform")
    public static void batteryCannotLinkItself(final GameTestHelper h) {
        var bateria = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, new BlockPos(1, 1, 1),
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // The static addLink on the battery's own position returns ALREADY, not LINKED, and
        // nothing is stored.
        h.assertValueEqual(WirelessLinks.addLink(bateria, at(h, 1, 1)),
                WirelessLinks.LinkResult.ALREADY, "auto-vínculo");
        h.assertTrue(bateria.getLinks().isEmpty(), "a bateria se vinculou a ela mesma");
        h.succeed();
    }
}
