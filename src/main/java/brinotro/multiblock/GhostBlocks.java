package brinotro.multiblock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.factory.CellFactoryBlockEntity;
import brinotro.factory.CellFactoryStructure;
import brinotro.fluid.FluidGeneratorBlock;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.reactor.ReactorControllerBlock;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryStructure;

/**
 * Shared helpers for structure blocks that can stand as ghosts. It holds only static members, so
 * the constructor is private.
 */
public final class GhostBlocks {

    /** Frame block marker: {@code true} = structure-created ghost, {@code false} = player-placed. */
    public static final BooleanProperty GHOST = BooleanProperty.create("ghost");

    /** Part index 0..9 of a structure block; see {@link #partFor}. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 9);

    // --- formed-structure rendering -----------------------------------------------------------

    /** Part index (1..9) of the frame cell at offset ({@code dx}, {@code dz}) from the centre. */
    public static int partFor(int dx, int dz) {
        // Offsets are taken to lie in -1..1, which gives 1..9: (-1,-1) gives 1, (0,0) gives 5 and
        // (1,1) gives 9. The value 0 stays free for the default state. Larger offsets fall outside
        // PART's range, for example (2,0) gives 11.
        return (dx + 1) * 3 + (dz + 1) + 1;
    }

    private GhostBlocks() {}

    /**
     * The shared {@code getRenderShape} body of every ghost-capable structure block: ghosts render
     * invisible, everything else renders its model.
     */
    public static RenderShape renderShape(boolean ghost) {
        return ghost ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /** Ghost blocks must not count as solid occluders. */
    public static VoxelShape occlusionShape(boolean ghost, VoxelShape normal) {
        // An empty occlusion shape makes neighbours draw the faces that touch a ghost, so no holes
        // show through invisible blocks.
        return ghost ? Shapes.empty() : normal;
    }

    // --- controller GUI openers ------------------------------------------------------------

    /** Open the GUI of whichever controller a frame block belongs to (works through ghosts too). */
    public static InteractionResult openController(Level level, BlockPos pos, Player player) {
        // The structure kinds are tried in a fixed order and the first match wins. The reactor
        // goes last because its scan is by far the largest.
        AbstractGeneratorBlockEntity gen = StructureValidator.findController(level, pos);
        if (gen != null) {
            // Only the server opens the menu. The client still reports success so the hand swing
            // plays.
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(gen, gen.getBlockPos());
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        FluidGeneratorBlockEntity fluid = findFluidGenerator(level, pos);
        if (fluid != null) {
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(fluid, fluid.getBlockPos());
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        CellFactoryBlockEntity factory = CellFactoryStructure.findController(level, pos);
        if (factory != null) {
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(factory, factory.getBlockPos());
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        OreRefineryBlockEntity refinery = OreRefineryStructure.findController(level, pos);
        if (refinery != null) {
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(refinery, refinery.getBlockPos());
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        ReactorControllerBlockEntity reactor = findReactor(level, pos);
        if (reactor != null) {
            if (player instanceof ServerPlayer sp) {
                sp.openMenu(reactor, reactor.getBlockPos());
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        // A frame that no controller owns, such as a lone player-placed block, lets other handling
        // run.
        return InteractionResult.PASS;
    }

    /**
     * Item branch shared by all ghost-capable structure blocks: a tier core used on a frame that
     * belongs to an ore refinery skips the block interaction; anything else falls through to the
     * item-less use.
     */
    public static ItemInteractionResult coreOnFrame(Level level, BlockPos pos, ItemStack stack) {
        // SKIP_DEFAULT_BLOCK_INTERACTION stops useWithoutItem from running, so the refinery GUI
        // does not open and the core's own item use goes ahead. Any other item falls through to
        // openController.
        if (stack.getItem() instanceof TierCoreItem) {
            if (OreRefineryStructure.findController(level, pos) != null) {
                return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
            }
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Resolve the formed fluid generator whose 3×3×3 frame around its centre contains {@code pos}, if any. */
    @Nullable
    public static FluidGeneratorBlockEntity findFluidGenerator(Level level, BlockPos pos) {
        // This scans 5×5×5 = 125 positions, which finds any formed generator within 2 blocks on
        // each axis. The check below then keeps only a generator whose centre is within 1 block of
        // pos.
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(scan);
            // Unformed generators have no frame, so they are skipped.
            if (!(state.getBlock() instanceof FluidGeneratorBlock)
                    || !state.getValue(AbstractGeneratorBlock.FORMED)) {
                continue;
            }
            BlockPos core = StructureValidator.center(scan, state.getValue(AbstractMachineBlock.FACING));
            if (Math.abs(pos.getX() - core.getX()) <= 1
                    && Math.abs(pos.getY() - core.getY()) <= 1
                    && Math.abs(pos.getZ() - core.getZ()) <= 1
                    && level.getBlockEntity(scan) instanceof FluidGeneratorBlockEntity cand) {
                return cand;
            }
        }
        return null;
    }

    /** Resolve the ghost-state reactor controller whose structure contains {@code pos}. */
    @Nullable
    public static ReactorControllerBlockEntity findReactorAt(Level level, BlockPos pos) {
        return findReactor(level, pos);
    }

    /**
     * Only controllers in the ghost state count, and membership is decided by the controller's own
     * contains(pos). The cube covers 29³ = 24,389 positions per call.
     */
    @Nullable
    private static ReactorControllerBlockEntity findReactor(Level level, BlockPos pos) {
        // scans for controllers up to 14 blocks away on every axis
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-14, -14, -14), pos.offset(14, 14, 14))) {
            BlockState state = level.getBlockState(scan);
            if (state.getBlock() instanceof ReactorControllerBlock
                    && state.getValue(GHOST)
                    && level.getBlockEntity(scan) instanceof ReactorControllerBlockEntity cand
                    && cand.contains(pos)) {
                return cand;
            }
        }
        return null;
    }

    /** {@code true} when {@code state} is a structure-created ghost block. */
    public static boolean isGhost(BlockState state) {
        // The hasProperty guard makes blocks without GHOST return false instead of throwing from
        // getValue.
        return state.hasProperty(GHOST) && state.getValue(GHOST);
    }
}
