package brinotro.renewable;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModBlocks;

/**
 * Turbina eólica de um tier: a base com o BE e, acima dela, a torre de {@link WindTurbinePartBlock}
 * com a nacele no topo. A hélice gira na frente da nacele, seis blocos acima da base.
 */
public class WindTurbineBlock extends AbstractMachineBlock implements RenewableBlock {

    /** Blocos da torre acima da base; o último é a nacele. */
    static final int TOWER = 6;

    private final int tier;

    public WindTurbineBlock(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override public int getTier() { return tier; }
    @Override public boolean isSolar() { return false; }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(props -> new WindTurbineBlock(tier, props));
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RenewableBlockEntity(pos, state);
    }

    /** Só coloca com espaço livre para a torre inteira. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        if (pos.getY() + TOWER >= level.getMaxBuildHeight()) return null;
        for (int h = 1; h <= TOWER; h++) {
            if (!level.getBlockState(pos.above(h)).canBeReplaced(context)) return null;
        }
        return super.getStateForPlacement(context);
    }

    /** Ergue a torre. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        BlockState part = ModBlocks.WIND_TURBINE_PART.get().defaultBlockState()
                .setValue(WindTurbinePartBlock.FACING, state.getValue(FACING));
        for (int h = 1; h <= TOWER; h++) {
            level.setBlock(pos.above(h), part.setValue(WindTurbinePartBlock.HEIGHT, h), Block.UPDATE_ALL);
        }
    }

    /** Sem a base, a torre some (sem drops: a turbina volta como um item só). */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            for (int h = 1; h <= TOWER; h++) {
                BlockPos above = pos.above(h);
                BlockState part = level.getBlockState(above);
                if (part.getBlock() instanceof WindTurbinePartBlock && part.getValue(WindTurbinePartBlock.HEIGHT) == h) {
                    level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
