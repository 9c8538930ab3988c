package brinotro.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.BrinoTro;
import brinotro.machine.AbstractMachineBlock;
import brinotro.perf.BenchField;

/**
 * Shows how long a tick takes for EACH machine/generator, measured in the real world
 * with the registries loaded and the blocks placed.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class PerformanceTests {

    /**
     * 200 timed ticks per machine. The first WARMUP ticks are dropped, leaving 160 samples.
     */
    private static final int TICKS = 200;
    private static final int WARMUP = 40;

    /**
     * Half a millisecond per tick is the budget, PER MACHINE, for its own work. The server's total
     * is this multiplied by however many machines the world has running at once.
     */
    private static final double BUDGET_US = 500;

    /**
     * Ticks each machine and logs the median, mean and worst time.
     *
     * Each one on its own, surrounded only by the floor: this way the number is the machine,
     * not the machine plus whatever the previous one left behind.
     */
    @GameTest(template = PoeTestUtil.PLATFORM, timeoutTicks = 400)
    public static void everyMachineTickIsCheap(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos origin = h.absolutePos(new BlockPos(4, 2, 2));

        List<String> report = new ArrayList<>();
        List<String> over = new ArrayList<>();

        for (BenchField.Kind kind : BenchField.kinds()) {
            kind.setup().place(level, origin, Direction.NORTH);
            BlockPos pos = BenchField.machinePos(kind, origin);
            BlockEntity be = level.getBlockEntity(pos);
            h.assertTrue(be != null, kind.label() + ": sem block entity");

            long[] ns = new long[TICKS];
            for (int i = 0; i < TICKS; i++) {
                // Put the resources back every tick: without fuel or energy the machine
                // would stop and we would be measuring the cost of "nothing".
                BenchField.keepWorking(level, pos);
                // Fetched again after keepWorking, so the timed tick runs on whatever entity is at
                // pos now.
                be = level.getBlockEntity(pos);

                // Only tickMachine is inside the timed window. The refill above is not counted.
                long t0 = System.nanoTime();
                AbstractMachineBlock.tickMachine(level, be);
                ns[i] = System.nanoTime() - t0;
            }

            long[] steady = Arrays.copyOfRange(ns, WARMUP, TICKS);
            Arrays.sort(steady);
            // With 160 sorted samples this is index 80, the upper of the two middle values.
            double median = steady[steady.length / 2] / 1000.0;
            double mean = Arrays.stream(steady).average().orElse(0) / 1000.0;
            double worst = steady[steady.length - 1] / 1000.0;

            report.add(String.format(Locale.ROOT,
                    "  %-28s mediana %8.1f µs | média %8.1f µs | pior %9.1f µs", kind.label(), median, mean, worst));

            // Only the median is held to the budget. Worst-case spikes are logged but never fail
            // the test.
            if (median > BUDGET_US) {
                over.add(kind.label() + String.format(Locale.ROOT, " (%.0f µs)", median));
            }
            clear(h);
        }

        BrinoTro.LOGGER.info("[Power of Energy] Tempo de tick por máquina (GameTest de desempenho):\n{}",
                String.join("\n", report));

        h.assertTrue(over.isEmpty(),
                "máquinas acima de " + BUDGET_US + " µs por tick: " + over);
        h.succeed();
    }

    /** Empties the test area between machines, so each one is measured alone. */
    private static void clear(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // The cleared box (-1..9, y 2..16) is wider than the floor rebuilt below (0..8 at y 1).
        BlockPos min = h.absolutePos(new BlockPos(-1, 2, -1));
        BlockPos max = h.absolutePos(new BlockPos(9, 16, 9));
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            // Flag 2 sends the change to clients without neighbour updates, and 32 suppresses
            // drops. Dropped item entities are still removed below.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32);
        }
        for (BlockPos p : BlockPos.betweenClosed(h.absolutePos(new BlockPos(0, 1, 0)), h.absolutePos(new BlockPos(8, 1, 8)))) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        }
        // The box from the origin, grown by 10/18/10 and inflated by 2, covers the cleared area
        // plus a margin.
        level.getEntitiesOfClass(ItemEntity.class,
                new AABB(h.absolutePos(BlockPos.ZERO)).expandTowards(10, 18, 10).inflate(2))
                .forEach(e -> e.discard());
    }
}
