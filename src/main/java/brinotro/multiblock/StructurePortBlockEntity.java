/*
 * Keeps one optional controller position per port, saved under the "Controller" key. Capability
 * requests are answered by fetching the controller's PortTarget exposure anew on each call.
 * setController changes the link and invalidates capabilities so that holders of the old exposure
 * look it up again. Each getter checks the block's PortType, whether the controller's chunk is
 * loaded, and what block entity sits at the stored position.
 */
package brinotro.multiblock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.registry.ModBlockEntities;

/**
 * Block entity of a {@link StructurePortBlock}. It stores the controller it feeds by position and
 * forwards that controller's exposure matching its port type; relinking invalidates the
 * capabilities. One entity serves all three port types.
 */
public class StructurePortBlockEntity extends BlockEntity {
    /**
     * This is null when the port is unlinked. Because only the position is kept, a broken or
     * replaced controller simply reads as no controller.
     */
    @Nullable
    private BlockPos controllerPos;

    public StructurePortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STRUCTURE_PORT.get(), pos, state);
    }

    /** Link this port to a controller (or unlink with null); invalidates the capabilities. */
    public void setController(@Nullable BlockPos pos) {
        // Relinking to the same target, including null to null, returns early. This avoids marking
        // the entity dirty or invalidating capabilities again.
        if (pos == null ? controllerPos == null : pos.equals(controllerPos)) {
            return;
        }
        controllerPos = pos;
        // setChanged makes the new link persist, and invalidateCapabilities makes neighbours drop
        // the exposure they cached from the old link.
        setChanged();
        invalidateCapabilities();
    }

    public PortType getPortType() {
        // A port entity sitting on a non-port block falls back to ENERGY.
        return getBlockState().getBlock() instanceof StructurePortBlock port
                ? port.getPortType() : PortType.ENERGY;
    }

    @Nullable
    private PortTarget getController() {
        // Yields null before the entity has a level, or while the controller's position is not
        // loaded.
        if (controllerPos == null || level == null || !level.isLoaded(controllerPos)) {
            return null;
        }
        // Anything at that position that is not a PortTarget, such as air after the controller is
        // broken, reads as unlinked.
        return level.getBlockEntity(controllerPos) instanceof PortTarget target ? target : null;
    }

    /** Controller exposure forwarding: only the port's own type answers, the others return
     *  {@code null}. */
    @Nullable
    public IEnergyStorage getControllerEnergy(@Nullable Direction side) {
        // Example: an ITEMS port gets null here even when its controller exposes energy, so each
        // port surfaces only its own kind.
        PortTarget controller = getPortType() == PortType.ENERGY ? getController() : null;
        return controller != null ? controller.getPortEnergy(side) : null;
    }

    @Nullable
    public IItemHandler getControllerItems(@Nullable Direction side) {
        PortTarget controller = getPortType() == PortType.ITEMS ? getController() : null;
        return controller != null ? controller.getPortItems(side) : null;
    }

    @Nullable
    public IFluidHandler getControllerFluids(@Nullable Direction side) {
        PortTarget controller = getPortType() == PortType.FLUIDS ? getController() : null;
        return controller != null ? controller.getPortFluids(side) : null;
    }

    /**
     * The side-less forms pass a null side to the side-aware ones.
     */
    @Nullable
    public IEnergyStorage getControllerEnergy() {
        return getControllerEnergy(null);
    }

    @Nullable
    public IItemHandler getControllerItems() {
        return getControllerItems(null);
    }

    @Nullable
    public IFluidHandler getControllerFluids() {
        return getControllerFluids(null);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (controllerPos != null) {
            // An unlinked port writes no key.
            tag.putLong("Controller", controllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads back as unlinked, matching saveAdditional. The field is set
        // directly, so loading does not invalidate capabilities.
        controllerPos = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
    }
}
