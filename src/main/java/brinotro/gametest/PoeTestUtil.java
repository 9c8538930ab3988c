package brinotro.gametest;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.item.CardType;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ServerTickable;
import brinotro.pool.GenerationPool;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;

/**
 * Things every suite needs: place a machine, give it a tier, run the tick n times,
 * or run it until it is done.
 *
 * Everything runs in a real world: here we do not mock Level, BlockEntity or Container.
 */
public final class PoeTestUtil {

    /** The platform template every test runs on. */
    public static final String PLATFORM = "platform";

    private PoeTestUtil() {}

    /** Puts a block in (facing north when it can) and returns its BlockEntity. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T place(GameTestHelper h, BlockPos pos, Block block) {
        BlockState state = block.defaultBlockState();
        // Only blocks with FACING are turned north. Others keep their default state.
        if (state.hasProperty(AbstractMachineBlock.FACING)) {
            state = state.setValue(AbstractMachineBlock.FACING, Direction.NORTH);
        }
        h.setBlock(pos, state);
        // Unchecked: a wrong T fails with ClassCastException where the caller assigns the result.
        return (T) h.getBlockEntity(pos);
    }

    public static ItemStack core(int tier) {
        // Any tier outside 1..4, including 0 or negatives, gives a T5 core.
        var item = switch (tier) {
            case 1 -> ModItems.TIER_CORE_1.get();
            case 2 -> ModItems.TIER_CORE_2.get();
            case 3 -> ModItems.TIER_CORE_3.get();
            case 4 -> ModItems.TIER_CORE_4.get();
            default -> ModItems.TIER_CORE_5.get();
        };
        return new ItemStack(item);
    }

    public static ItemStack card(CardType type, int level) {
        // level counts from 1: level 1 is entry 0.
        return new ItemStack(
                ModItems.CARDS.get(type).get(level - 1).get());
    }

    /** A pool with a single entry that yields the given item — a controlled experiment, no luck involved. */
    public static GenerationPool singleItemPool(Item item) {
        return new GenerationPool(List.of(
                new GenerationPool.ResolvedEntry("test", List.of(item), 1, 1, 1)));
    }

    /** Runs the machine's server tick the given number of times. */
    public static void tick(GameTestHelper h, ServerTickable machine, int ticks) {
        for (int i = 0; i < ticks; i++) machine.serverTick(h.getLevel());
    }

    /**
     * Ticks until {@code done} is true or {@code maxTicks} run out. Returns how many ticks it took,
     * or {@code maxTicks} if it never got there.
     */
    public static int tickUntil(GameTestHelper h, ServerTickable machine, BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            // done is checked before each tick, so 0 means it was already done. If it becomes true
            // only after the last tick, maxTicks is still returned.
            if (done.getAsBoolean()) return i;
            machine.serverTick(h.getLevel());
        }
        return maxTicks;
    }

    /**
     * Fills the generator's energy before every tick, so it never stops for lack of FE.
     * Everything else that happens to the energy is real.
     */
    public static void runPowered(GameTestHelper h, AbstractGeneratorBlockEntity generator, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The refill comes before the tick, so the tick always starts at full capacity.
            generator.getEnergyStorage().setEnergy(generator.getEnergyStorage().getMaxEnergyStored());
            generator.serverTick(h.getLevel());
        }
    }

    /** Counts how many items of a type came out (output slots 6 to 41 plus the pending output). */
    public static int countOutput(AbstractGeneratorBlockEntity generator, Item item) {
        int total = 0;
        for (int i = AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT; i < AbstractGeneratorBlockEntity.TOTAL_SLOTS; i++) {
            var s = generator.getInventory().getStackInSlot(i);
            if (s.is(item)) total += s.getCount();
        }
        // Pending output is counted too, so items that found no free slot are not missed.
        for (var s : generator.getPendingOutput()) if (s.is(item)) total += s.getCount();
        return total;
    }

    /** Builds the 3x3x3 structure around the controller (center one block south): glass on the faces,
     *  casing on the edges and corners, air in the middle. */
    public static void buildStructure(GameTestHelper h, BlockPos controller) {
        // The controller replaces the face block on its side, so it is skipped rather than
        // overwritten with glass.
        BlockPos center = controller.south();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos p = center.offset(x, y, z);
                    if (p.equals(controller)) continue;
                    // Counts non-zero axes: 0 is the center (air), 1 is one of 6 faces (glass),
                    // and 2 or 3 is one of 12 edges or 8 corners (casing).
                    int off = (x != 0 ? 1 : 0) + (y != 0 ? 1 : 0) + (z != 0 ? 1 : 0);
                    Block block = (off == 0) ? Blocks.AIR
                            : (off == 1) ? ModBlocks.STRUCTURE_GLASS.get()
                                         : ModBlocks.STRUCTURE_CASING.get();
                    h.setBlock(p, block);
                }
            }
        }
    }
}
