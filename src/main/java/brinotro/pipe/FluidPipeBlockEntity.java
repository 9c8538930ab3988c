/*
 * Holds one pipe's per-face disabled and extract bits and exposes a single-tank fluid handler that
 * forwards to the network the pipe belongs to. The network is looked up by position on each call,
 * so off the server, or with no network, the handler reports empty and zero. Loading and removal
 * invalidate the position so the manager rebuilds the graph. Both bit masks are saved to and read
 * from NBT.
 */
package brinotro.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import brinotro.registry.ModBlockEntities;

public class FluidPipeBlockEntity extends BlockEntity {

    /** Fill-only view onto the network's shared buffer, identical on every tube in a network. */
    private final IFluidHandler handler = new IFluidHandler() {
        // A single logical tank; every method ignores the tank index.
        @Override public int getTanks() { return 1; }

        @Override
        public FluidStack getFluidInTank(int tank) {
            FluidPipeNetwork network = network();
            // Returns a copy so callers cannot change the network's shared buffer.
            return network == null ? FluidStack.EMPTY : network.getBuffer().copy();
        }

        @Override
        public int getTankCapacity(int tank) {
            FluidPipeNetwork network = network();
            return network == null ? 0 : network.getCapacity();
        }

        @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            FluidPipeNetwork network = network();
            // Accepts only when the buffer is empty or holds the same fluid and components, up to
            // the space left below capacity; simulate passes straight through.
            return network == null ? 0 : network.absorb(resource, action.simulate());
        }

        // Draining through a pipe always yields nothing; fluid leaves only when the network pushes
        // it out.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    };

    /** Per-side switches: disabled wins over extract; neither set means normal. */
    private int disabledMask;
    /**
     * Bit positions are Direction ordinals, matching the masks used in FluidPipeBlock.
     */
    private int extractMask;

    public FluidPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_PIPE.get(), pos, state);
    }

    public IFluidHandler getHandler() {
        return handler;
    }

    private FluidPipeNetwork network() {
        return level instanceof ServerLevel serverLevel
                ? FluidPipeNetworkManager.get(serverLevel).getNetwork(worldPosition) : null;
    }

    public boolean isDisabled(Direction side) {
        return (disabledMask & 1 << side.ordinal()) != 0;
    }

    public boolean isExtract(Direction side) {
        return (extractMask & 1 << side.ordinal()) != 0;
    }

    /**
     * Sets or clears the face's bit in both masks and marks the entity for saving; the block state
     * is not updated here, so callers must refresh afterwards.
     */
    public void setMode(Direction side, boolean disabled, boolean extract) {
        int bit = 1 << side.ordinal();
        disabledMask = disabled ? disabledMask | bit : disabledMask & ~bit;
        extractMask = extract ? extractMask | bit : extractMask & ~bit;
        setChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server levels have a network manager; client loads skip this.
        if (level instanceof ServerLevel serverLevel) {
            // New or reloaded piece of the graph: topology around it may have changed.
            FluidPipeNetworkManager.get(serverLevel).invalidate(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Invalidating dissolves the network that held this pipe, and the next manager tick
        // rebuilds it.
        if (level instanceof ServerLevel serverLevel) {
            FluidPipeNetworkManager.get(serverLevel).invalidate(worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Disabled", disabledMask);
        tag.putInt("Extract", extractMask);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, which leaves every face in normal mode.
        disabledMask = tag.getInt("Disabled");
        extractMask = tag.getInt("Extract");
    }
}
