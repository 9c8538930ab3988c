package brinotro.refinery;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/**
 * Controlador da Refinaria de Minérios, no canto da frente da estrutura 2x2x2 de
 * {@link OreRefineryStructure}. FORMED diz se a estrutura está completa. No cliente o tick
 * adianta as linhas entre as sincronias; ao quebrar, a estrutura volta a aparecer. Um núcleo de
 * tier usado no controlador sobe o nível da refinaria em vez de abrir a tela.
 */
public class OreRefineryBlock extends AbstractMachineBlock {

    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public OreRefineryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(OreRefineryBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OreRefineryBlockEntity(pos, state);
    }

    /** A refinaria do controlador ou da estrutura formada a que o bloco pertence, ou null. */
    @Nullable
    public static OreRefineryBlockEntity refineryAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof OreRefineryBlockEntity refinery
                ? refinery : OreRefineryStructure.findController(level, pos);
    }

    /** O núcleo segue para o {@code useOn} do item, que sobe o nível. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return stack.getItem() instanceof TierCoreItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    protected void clientTick(BlockEntity be) {
        if (be instanceof OreRefineryBlockEntity refinery) {
            refinery.clientTick();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof OreRefineryBlockEntity refinery) {
            refinery.onBroken(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
