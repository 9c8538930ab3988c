package brinotro.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractGeneratorBlock;

/**
 * The plain casing block of machine structures, with a {@link AbstractGeneratorBlock#TIER tier}
 * look-state.
 *
 * <p>Like {@link StructureGlassBlock} it carries the {@link GhostBlocks#PART} and
 * {@link GhostBlocks#GHOST} states: a structure-created casing renders invisible, casts no shadow
 * and blocks no light, while a player-placed casing (GHOST=false) renders as an ordinary block.
 * Clicking a casing opens the GUI of the controller it belongs to.
 */
public class StructureCasingBlock extends Block {
    /** The casing's look-state, shared with the generator block tiers. */
    public static final IntegerProperty TIER = AbstractGeneratorBlock.TIER;

    public StructureCasingBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new casing starts as player-placed, so GHOST is false and PART and TIER are 0.
        // Structure formation sets other values.
        registerDefaultState(stateDefinition.any()
                .setValue(TIER, 0)
                .setValue(GhostBlocks.GHOST, false)
                .setValue(GhostBlocks.PART, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the setValue calls in the constructor
        // throw.
        builder.add(TIER, GhostBlocks.GHOST, GhostBlocks.PART);
    }

    /** Item branch shared by all structure casings — see {@link GhostBlocks#coreOnFrame}. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand,
                                               BlockHitResult hit) {
        // A tier core used on a refinery frame is swallowed here. Everything else falls through to
        // useWithoutItem.
        return GhostBlocks.coreOnFrame(level, pos, stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        // This works on invisible ghosts too. It returns PASS when no controller owns this
        // position.
        return GhostBlocks.openController(level, pos, player);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }

    /**
     * Ghosts must not count as solid occluders.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Neighbour faces touching a ghost casing are drawn.
        return GhostBlocks.occlusionShape(state.getValue(GhostBlocks.GHOST),
                super.getOcclusionShape(state, level, pos));
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes down through ghosts, so a formed structure casts no shadow on what lies
        // beneath.
        return state.getValue(GhostBlocks.GHOST) || super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // A ghost absorbs no light. A player-placed casing keeps the normal opacity.
        return state.getValue(GhostBlocks.GHOST) ? 0 : super.getLightBlock(state, level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness keeps ghosts from darkening nearby faces through ambient occlusion.
        return state.getValue(GhostBlocks.GHOST) ? 1.0f : super.getShadeBrightness(state, level, pos);
    }
}
