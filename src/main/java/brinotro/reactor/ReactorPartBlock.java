package brinotro.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

import brinotro.multiblock.GhostBlocks;

/**
 * Bloco de peça do reator. {@code GHOST} = peça escondida no reator formado (não renderiza, não
 * tapa luz); {@code BASE} = variante da fundação (0 = nenhuma, 1–9 = posição na grade 3×3).
 */
public class ReactorPartBlock extends Block {

    public static final IntegerProperty BASE = IntegerProperty.create("base", 0, 9);

    /**
     * Variante de BASE conforme a posição da célula na borda (−h / meio / +h) em x e z:
     * 3×3 combinações, numeradas de 1 a 9.
     */
    public static int baseFor(int ox, int oz, int h) {
        // -h maps to 0, h maps to 2, and anything else to 1. For example, (-h, h) gives 0·3 + 2 +
        // 1 = 3, and the centre gives 5. The result is always 1..9, so 0 stays free for "none".
        int ix = ox == -h ? 0 : ox == h ? 2 : 1, iz = oz == -h ? 0 : oz == h ? 2 : 1;
        return ix * 3 + iz + 1;
    }

    public ReactorPartBlock(BlockBehaviour.Properties props) {
        super(props);
        // By default a part is visible and has no base variant.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(GhostBlocks.GHOST, false).setValue(BASE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor throw.
        builder.add(GhostBlocks.GHOST, BASE);
    }

    /* clicar na peça abre o controlador */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Ghost and visible parts alike open the controller.
        return GhostBlocks.openController(level, pos, player);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return GhostBlocks.occlusionShape(state.getValue(GhostBlocks.GHOST), super.getOcclusionShape(state, level, pos));
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        /* ghosts não tapam o céu */
        return state.getValue(GhostBlocks.GHOST) || super.propagatesSkylightDown(state, level, pos);
    }

    /* a luz passa pelos ghosts (sem ficarem pretos) */
    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getValue(GhostBlocks.GHOST) ? 0 : super.getLightBlock(state, level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full shade brightness keeps ghost parts from darkening their surroundings.
        return state.getValue(GhostBlocks.GHOST) ? 1.0F : super.getShadeBrightness(state, level, pos);
    }
}
