/*
 * Runs GameTests that place machines on the "platform" template and check their Upgrades tab
 * through the Upgradeable interface and its MachineUpgrades handler. One test fills slot 0 of
 * every listed machine with 64 Speed cards. It then checks that speed() rises and that a Fortune
 * card is refused. Another reads one value per machine before and after 8 Speed cards through
 * check, which shares a grid counter so each machine gets its own spot. The remaining tests drive
 * the container menu with shift-clicks and a carried stack, and check that cards survive dropping
 * the block and placing it again through the MACHINE_UPGRADES data component.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.charger.PlasmaChargerBlockEntity;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.item.CardType;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.matter.MatterMachineBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.renewable.RenewableBlockEntity;

/**
 * GameTests da aba <b>Upgrades</b>: os cartões de Velocidade (x64) são
 * aceitos em todas as máquinas e tornam cada uma mais rápida; Fortuna não
 * entra ali.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class UpgradeTabTests {

    /** Todas as máquinas com aba Upgrades. */
    private static List<Block> machines() {
        // Eighteen blocks; for tiered families, index 0 picks the first registered tier. The list
        // order also fixes each machine's grid position in everyMachineAcceptsSpeedCards.
        return List.of(
                ModBlocks.TEMPORAL_ACCELERATOR.get(),
                ModBlocks.DIMENSIONAL_PORTAL.get(),
                ModBlocks.MATTER_RECYCLER.get(),
                ModBlocks.MATTER_SCANNER.get(),
                ModBlocks.MATTER_REPLICATOR.get(),
                ModBlocks.RESEARCH_LAB.get(),
                ModBlocks.PLASMA_BATTERIES.get(0).get(),
                ModBlocks.QUANTUM_BRIDGE.get(),
                ModBlocks.PLASMA_CHARGER.get(),
                ModBlocks.COMBUSTION_GENERATORS.get(0).get(),
                ModBlocks.EXPERIENCE_DISTILLER.get(),
                ModBlocks.FLUID_GENERATOR.get(),
                ModBlocks.FLUID_TANKS.get(0).get(),
                ModBlocks.FORCE_FIELD.get(),
                ModBlocks.ARCANE_INFUSER.get(),
                ModBlocks.SOLAR_PANELS.get(0).get(),
                ModBlocks.WIND_TURBINES.get(0).get(),
                ModBlocks.REACTOR_CONTROLLER.get());
    }

    /** Uma pilha de n cartões de Velocidade. */
    private static ItemStack speed(int n) {
        // Takes the card built by PoeTestUtil.card for SPEED with argument 3 and copies it at
        // count n, so speed(64) is a full stack and speed(8) a small one.
        return PoeTestUtil.card(CardType.SPEED, 3).copyWithCount(n);
    }

    @GameTest(template = "platform")
    public static void everyMachineAcceptsSpeedCards(GameTestHelper h) {
        List<Block> blocks = machines();
        for (int i = 0; i < blocks.size(); i++) {
            // Lays out four columns two blocks apart at y 2. For example, i = 5 gives x = 1 + 1*2
            // = 3 and z = 1 + 1*2 = 3, while i = 17 gives x = 3 and z = 1 + 4*2 = 9.
            BlockPos pos = new BlockPos(1 + (i % 4) * 2, 2, 1 + (i / 4) * 2);
            BlockEntity be = PoeTestUtil.place(h, pos, blocks.get(i));
            String name = blocks.get(i).getName().getString();
            // The pattern match guards the plain cast on the next line: if the block entity is not
            // Upgradeable, the assertion throws first and the cast never runs.
            h.assertTrue(be instanceof Upgradeable up && up.getUpgrades() != null,
                    name + " sem aba Upgrades");
            MachineUpgrades upgrades = ((Upgradeable) be).getUpgrades();
            // Todos os 64 cartões entram (a resposta é o que sobrou: vazio).
            ItemStack left = upgrades.getItems().insertItem(0, speed(64), false);
            // insertItem is called with simulate false, so the cards are really stored. The
            // returned stack is the remainder, which is why its count is reported as what was
            // refused.
            h.assertTrue(left.isEmpty(), name + ": não aceitou os 64 cartões de Velocidade "
                    + "(sobrou " + left.getCount() + ")");
            // Runs after the real insertion, so speed() must already reflect the 64 cards and be
            // strictly above 1.0.
            h.assertTrue(upgrades.speed() > 1.0, name + ": a Velocidade não acelerou");
            // Fortuna não entra na aba Upgrades das máquinas.
            h.assertFalse(upgrades.accepts(1, PoeTestUtil.card(CardType.FORTUNE, 1)),
                    name + ": Fortuna não é desta aba");
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void speedChangesEachMachine(GameTestHelper h) {
        // A one-element array lets check advance the caller's counter. Each call therefore takes
        // the next grid index, so no two machines share a position.
        int[] slot = {0};
        // [bloco, leitura, a velocidade acelera (sobe)?, rótulo]
        check(h, slot, ModBlocks.PLASMA_BATTERIES.get(0).get(),
                be -> ((PlasmaBatteryBlockEntity) be).energyTransferPerTick(), true, "transferência da bateria");
        check(h, slot, ModBlocks.PLASMA_CHARGER.get(),
                be -> ((PlasmaChargerBlockEntity) be).rate(), true, "recarga do carregador");
        check(h, slot, ModBlocks.COMBUSTION_GENERATORS.get(0).get(),
                be -> ((CombustionGeneratorBlockEntity) be).fePerTick(), true, "FE/t da combustão");
        check(h, slot, ModBlocks.EXPERIENCE_DISTILLER.get(),
                be -> ((ExperienceDistillerBlockEntity) be).rate(), true, "mB/t do destilador");
        check(h, slot, ModBlocks.FLUID_GENERATOR.get(),
                be -> ((FluidGeneratorBlockEntity) be).rate(), true, "mB/t do gerador de líquido");
        check(h, slot, ModBlocks.FLUID_TANKS.get(0).get(),
                be -> ((FluidTankBlockEntity) be).transferLimit(), true, "transferência do tanque");
        check(h, slot, ModBlocks.SOLAR_PANELS.get(0).get(),
                be -> ((RenewableBlockEntity) be).maxRate(), true, "geração do painel solar");
        // Processadoras: a velocidade ENCURTA o tempo do ciclo.
        check(h, slot, ModBlocks.MATTER_RECYCLER.get(),
                be -> ((MatterMachineBlockEntity) be).maxProgress(), false, "tempo do reciclador");
        // For the accelerator the reading is its own speed(), which must rise rather than fall.
        check(h, slot, ModBlocks.TEMPORAL_ACCELERATOR.get(),
                be -> ((AcceleratorBlockEntity) be).speed(), true, "aceleração");

        // Eficiência: barateia o Campo de Força.
        ForceFieldBlockEntity field = (ForceFieldBlockEntity) PoeTestUtil.place(h,
                new BlockPos(7, 2, 7), ModBlocks.FORCE_FIELD.get());
        // A core goes into slot 0 before the first reading, so both costPerTick readings are taken
        // with the same core fitted.
        field.getCore().setStackInSlot(0, PoeTestUtil.core(1));
        int before = field.costPerTick();
        field.getUpgrades().getItems().insertItem(0,
                PoeTestUtil.card(CardType.EFFICIENCY, 3).copyWithCount(4), false);
        // Four Efficiency cards must make the cost strictly lower; an equal cost fails just like a
        // higher one.
        h.assertTrue(field.costPerTick() < before,
                "Eficiência barateia o Campo de Força: " + field.costPerTick() + " >= " + before);
        h.succeed();
    }

    /** Coloca a máquina, 8 cartões de velocidade e compara a leitura antes/depois. */
    private static void check(GameTestHelper h, int[] slot, Block block,
            java.util.function.ToDoubleFunction<BlockEntity> value, boolean grows, String what) {
        // Post-increment hands out 0, 1, 2… across the nine calls. Index 8 maps to (1, 2, 5), so
        // the Force Field placed at (7, 2, 7) does not collide with any of them.
        int i = slot[0]++;
        BlockEntity be = PoeTestUtil.place(h, new BlockPos(1 + (i % 4) * 2, 2, 1 + (i / 4) * 2), block);
        // Máquinas com núcleo recebem um núcleo encaixado antes da leitura.
        if (be instanceof CoreMachineBlockEntity machine) {
            // Core machines take their core in slot 0 of getCore(). The fluid generator instead
            // keeps it at SLOT_CORE of its item handler.
            machine.getCore().setStackInSlot(0, PoeTestUtil.core(1));
        } else if (be instanceof FluidGeneratorBlockEntity generator) {
            generator.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        }
        // The same block entity is read twice, with only the 8-card insertion in between, so any
        // change comes from the cards.
        double before = value.applyAsDouble(be);
        ((Upgradeable) be).getUpgrades().getItems().insertItem(0, speed(8), false);
        double after = value.applyAsDouble(be);
        // grows picks the direction, and both comparisons are strict, so an unchanged value fails.
        // For example, the recycler's maxProgress must drop while the battery's transfer must
        // rise.
        h.assertTrue(grows ? after > before : after < before,
                what + ": " + before + " -> " + after);
    }

    @GameTest(template = "platform")
    public static void shiftClickPutsCardInUpgradeTab(GameTestHelper h) {
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h,
                new BlockPos(4, 2, 4), ModBlocks.PLASMA_BATTERIES.get(0).get());
        var player = h.makeMockServerPlayerInLevel();
        // The menu is built directly with container id 1 for a mock player, with no screen open.
        AbstractContainerMenu menu = battery.createMenu(1, player.getInventory(), player);

        int hotbar = -1;
        int upgrade = -1;
        // hotbar ends on the last slot backed by inventory index 0. upgrade keeps the first
        // UpgradeSlot because of its upgrade < 0 guard.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i).container == player.getInventory()
                    && menu.slots.get(i).getContainerSlot() == 0) {
                hotbar = i;
            }
            if (upgrade < 0 && menu.slots.get(i) instanceof brinotro.machine.upgrade.MachineUpgrades.UpgradeSlot) {
                upgrade = i;
            }
        }
        // Either index left at -1 fails here, before it could be used as a slot index below.
        h.assertTrue(hotbar >= 0 && upgrade >= 0, "slots da barra e da aba Upgrades no menu");

        // Shift-clique na barra → a carta corre até a aba Upgrades.
        player.getInventory().setItem(0, speed(20));
        // The 20 cards are in inventory slot 0, so quick-moving from that menu index must put all
        // 20 into the Upgrades tab.
        menu.quickMoveStack(player, hotbar);
        h.assertValueEqual(battery.getUpgrades().count(CardType.SPEED), 20,
                "20 cartões foram para a aba Upgrades");

        // Shift-clique DENTRO da aba devolve a pilha ao inventário.
        menu.quickMoveStack(player, upgrade);
        // Quick-moving from the Upgrades slot must empty the tab completely, leaving a count of 0.
        h.assertValueEqual(battery.getUpgrades().count(CardType.SPEED), 0,
                "Shift-clique no slot devolve ao inventário");

        // E o clique normal coloca a pilha inteira.
        menu.setCarried(speed(64));
        // A PICKUP click with button 0 drops the carried stack into the slot, and all 64 must land
        // there.
        menu.clicked(upgrade, 0, ClickType.PICKUP, player);
        h.assertValueEqual(battery.getUpgrades().count(CardType.SPEED), 64, "clique coloca os 64");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void upgradeCardsKeptInItem(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 2, 4);
        PlasmaChargerBlockEntity charger = (PlasmaChargerBlockEntity) PoeTestUtil.place(h,
                pos, ModBlocks.PLASMA_CHARGER.get());
        // Twelve cards are stored before the drops are computed.
        charger.getUpgrades().getItems().insertItem(0, speed(12), false);

        // The block entity is passed to getDrops so the dropped item can carry its data. If no
        // charger item is found, the EMPTY fallback makes the next assertion fail instead of
        // throwing.
        var drops = Block.getDrops(charger.getBlockState(), h.getLevel(),
                h.absolutePos(pos), charger);
        ItemStack item = drops.stream().filter(s -> s.is(ModBlocks.PLASMA_CHARGER.get().asItem()))
                .findFirst().orElse(ItemStack.EMPTY);
        h.assertTrue(item.has(ModDataComponents.MACHINE_UPGRADES.get()), "cartões no item");

        // A second charger at another spot loads the dropped item's components, so the card count
        // must come back exactly as 12.
        PlasmaChargerBlockEntity again = (PlasmaChargerBlockEntity) PoeTestUtil.place(h,
                new BlockPos(1, 2, 1), ModBlocks.PLASMA_CHARGER.get());
        again.applyComponentsFromItemStack(item);
        h.assertValueEqual(again.getUpgrades().count(CardType.SPEED), 12,
                "os 12 cartões voltaram");
        h.succeed();
    }
}
