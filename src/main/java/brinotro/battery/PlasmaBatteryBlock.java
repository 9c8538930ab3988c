/*
 * A machine block that holds a fixed tier number and creates a PlasmaBatteryBlockEntity wherever
 * it is placed; the tier lives in a final field rather than in the block state, so each tier needs
 * its own block instance.
 */
package brinotro.battery;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;

/** Plasma Battery of one tier (1 to 5); the capacity and throughput come from the tier. */
public class PlasmaBatteryBlock extends AbstractMachineBlock {

    private final int tier;

    public PlasmaBatteryBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec captures this instance's tier, so a block rebuilt from properties keeps the
        // same tier.
        return simpleCodec(props -> new PlasmaBatteryBlock(tier, props));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlasmaBatteryBlockEntity(pos, state);
    }
}
