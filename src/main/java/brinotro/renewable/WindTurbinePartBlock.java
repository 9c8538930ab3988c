/*
 * A tower segment that stands HEIGHT blocks above a wind turbine base; each behaviour first finds
 * the base by going HEIGHT blocks down and checking the block there. A segment with no base turns
 * into air on its next shape update, breaking a segment destroys the base, and using a segment
 * opens the base's menu.
 */
package brinotro.renewable;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Um bloco da torre da turbina eólica, {@link #HEIGHT} blocos acima da base; o do topo é a
 * nacele. Quebrar a torre quebra a turbina, e clicar nela abre a tela da base.
 */
public class WindTurbinePartBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The range 1 to TOWER matches the heights WindTurbineBlock.setPlacedBy gives the tower
     * blocks.
     */
    public static final IntegerProperty HEIGHT = IntegerProperty.create("height", 1, WindTurbineBlock.TOWER);

    /** Mastro fino: não tampa a área da hélice. */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 16, 12);

    public WindTurbinePartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The base overwrites both values when it builds the tower.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HEIGHT, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HEIGHT);
    }

    /** Posição da base da turbina a que a peça pertence, ou null se ela não está lá. */
    @Nullable
    public static BlockPos findBase(Level level, BlockPos pos) {
        // Reads the state at pos itself, so it returns null unless pos holds a segment.
        return base(level, pos, level.getBlockState(pos));
    }

    @Nullable
    private static BlockPos base(BlockGetter level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof WindTurbinePartBlock)) return null;
        // A segment with HEIGHT 3 at y 70 looks for its base at y 67.
        BlockPos base = pos.below(state.getValue(HEIGHT));
        // Returns null if anything other than a wind turbine base is found there.
        return level.getBlockState(base).getBlock() instanceof WindTurbineBlock ? base : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An 8x16x8 column centred in the block, used for every state.
        return SHAPE;
    }

    /** Sem a base, a peça vira ar. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Runs when a neighbour changes; if the base is gone the segment returns air and removes
        // itself.
        return base(level, pos, state) == null ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /** Quebrar qualquer peça quebra a base, que solta a turbina. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos base = base(level, pos, state);
        if (!level.isClientSide() && base != null) {
            // Drops the base's item only for a player not in creative; the base's own removal then
            // clears the tower without drops.
            level.destroyBlock(base, !player.isCreative(), player);
        }
        // The normal break handling still runs for the segment that was hit.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos base = base(level, pos, state);
        // PASS lets the interaction continue elsewhere when the segment has no base.
        if (base == null) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(base) instanceof MenuProvider menu) {
            // The base position goes into the open buffer, so the client can tie the menu to the
            // base's block entity and not to this segment.
            serverPlayer.openMenu(menu, buf -> buf.writeBlockPos(base));
        }
        // Reports success on both sides; only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
