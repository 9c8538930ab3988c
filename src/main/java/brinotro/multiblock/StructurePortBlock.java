package brinotro.multiblock;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Multiblock port: a structure block feeding a controller's energy, items, or fluids. One block
 * class, three flavors via {@link PortType}. The block entity links to the controller by position
 * and forwards the controller's exposure of the port's type.
 *
 * <p>Like the other structure blocks it carries {@link GhostBlocks#GHOST} and
 * {@link GhostBlocks#PART}: ghost ports render invisible, occlude nothing and let light through.
 * Clicking a port opens the GUI of the controller it belongs to.
 */
public class StructurePortBlock extends BaseEntityBlock {

    /**
     * One class backs three registered blocks, and this field tells them apart.
     */
    private final PortType portType;
    private final MapCodec<StructurePortBlock> codec;

    public StructurePortBlock(PortType portType, BlockBehaviour.Properties props) {
        super(props);
        this.portType = portType;
        // The codec lambda captures portType because simpleCodec supplies only Properties. Without
        // it, a decoded block would lose its type.
        this.codec = simpleCodec(p -> new StructurePortBlock(portType, p));
        // The default state is player-placed. Structure formation sets GHOST, PART and TIER.
        registerDefaultState(stateDefinition.any()
                .setValue(StructureCasingBlock.TIER, 0)
                .setValue(GhostBlocks.GHOST, false)
                .setValue(GhostBlocks.PART, 0));
    }

    public PortType getPortType() {
        return portType;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(StructureCasingBlock.TIER, GhostBlocks.GHOST, GhostBlocks.PART);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every port state gets an entity, even a player-placed one. It stays unlinked until
        // setController is called.
        return new StructurePortBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // This override is required because BaseEntityBlock renders INVISIBLE by default, which
        // would hide player-placed ports.
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }

    /**
     * Item branch shared by all structure port blocks — see {@link GhostBlocks#coreOnFrame}.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand,
                                               BlockHitResult hit) {
        return GhostBlocks.coreOnFrame(level, pos, stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        return GhostBlocks.openController(level, pos, player);
    }

    /**
     * Ghosts must not count as solid occluders.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Neighbour faces touching a ghost port are drawn.
        return GhostBlocks.occlusionShape(state.getValue(GhostBlocks.GHOST),
                super.getOcclusionShape(state, level, pos));
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes down through ghost ports.
        return state.getValue(GhostBlocks.GHOST) || super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // A ghost port absorbs no light.
        return state.getValue(GhostBlocks.GHOST) ? 0 : super.getLightBlock(state, level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness keeps ghost ports from darkening neighbours through ambient occlusion.
        return state.getValue(GhostBlocks.GHOST) ? 1.0f : super.getShadeBrightness(state, level, pos);
    }
}
