/*
 * Defines the automated tech table as a 2x2 multiblock built on the shared two-by-two machine
 * block. It passes its collision boxes to that base, creates an AutoTechTableBlockEntity as the
 * master, and records the placing player as owner. Its static helpers forward to the base class,
 * fixed to this block or its entity type.
 */
package brinotro.techtable;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.registry.ModBlocks;

/**
 * The automated tech table: a 2x2 multiblock whose master block entity is an {@link AutoTechTableBlockEntity}.
 */
public class AutoTechTableBlock extends TwoByTwoMachineBlock {

    // Shape boxes, in pixels over the whole 2x2 footprint.
    private static final double[][] BOXES = {
            {0, 0, 0, 32, 17, 32},
            {1, 17, 4, 31, 19.6, 13.2},
            {23, 19.6, 4.6, 30.4, 24, 12.6},
            {12, 17, 19, 20, 20, 27},
            {26, 17, 24, 30.4, 30, 28.4},
            {10, 17, 0.4, 22, 20, 3.6},
    };

    public AutoTechTableBlock(BlockBehaviour.Properties properties) {
        // Hands the pixel boxes to the shared 2x2 base; 32 pixels span the two 16-pixel blocks, so
        // the first box is a 17-pixel-high slab under the whole footprint.
        super(properties, BOXES);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(AutoTechTableBlock::new);
    }

    @Override
    protected BlockEntity createMaster(BlockPos pos, BlockState state) {
        return new AutoTechTableBlockEntity(pos, state);
    }

    @Override
    protected void onPlacedBy(Level level, BlockPos master, Player player) {
        // The type check skips setting an owner when the master position holds no tech table
        // entity.
        if (level.getBlockEntity(master) instanceof AutoTechTableBlockEntity table) {
            table.setOwner(player);
        }
    }

    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        return TwoByTwoMachineBlock.allPositions(master, facing);
    }

    public static void placeAll(LevelAccessor level, BlockPos master, Direction facing) {
        // Fixes the block to the registered automated tech table, so callers give only the master
        // position and facing.
        TwoByTwoMachineBlock.placeAll(level, ModBlocks.AUTOMATED_TECH_TABLE.get(), master, facing);
    }

    @Nullable
    public static AutoTechTableBlockEntity masterEntity(BlockGetter level, BlockPos pos, BlockState state) {
        // Returns null for any other block before the typed lookup runs, so another machine's
        // position never yields a tech table entity here.
        return state.getBlock() instanceof AutoTechTableBlock
                ? masterEntity(level, pos, state, AutoTechTableBlockEntity.class)
                : null;
    }
}
