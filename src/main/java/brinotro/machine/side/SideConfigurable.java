package brinotro.machine.side;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * O que todo BE configurável por lado tem em comum: a config, a frente, a transferência
 * por tier e as três capabilities filtradas pelos modos dos lados.
 */
public interface SideConfigurable {

    SideConfig getSideConfig();

    /** Tier de transferência; 0 por padrão. */
    default int getTransferTier() {
        // Tier 0 unless overridden; SideTransfer maps it to an energy rate.
        return 0;
    }

    /** Energia movida por tick e por lado, conforme o tier. */
    default int energyTransferPerTick() {
        return SideTransfer.energyPerTick(getTransferTier());
    }

    /** Frente pelo {@code HORIZONTAL_FACING} do bloco; NORTH se não houver. */
    default Direction getFrontFacing() {
        // Implementers that are not block entities, or blocks without the property, use NORTH.
        // This matches the fallback in RelativeSide.
        if (this instanceof BlockEntity be) {
            BlockState state = be.getBlockState();
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            }
        }
        return Direction.NORTH;
    }

    // Filtram as capabilities pelo modo do lado; sem lado, devolvem o handler inteiro.

    @Nullable
    default IItemHandler sidedItems(@Nullable IItemHandler handler, @Nullable Direction side) {
        // A null side means unsided access, which gets the handler unfiltered.
        if (side == null) {
            return handler;
        }
        // The world side is translated through the current front on every call, so rotating the
        // block takes effect at once.
        return SidedAccess.items(handler, getSideConfig().get(ResourceType.ITEMS, side, getFrontFacing()));
    }

    @Nullable
    default IEnergyStorage sidedEnergy(@Nullable IEnergyStorage storage, @Nullable Direction side) {
        if (side == null) {
            return storage;
        }
        return SidedAccess.energy(storage, getSideConfig().get(ResourceType.ENERGY, side, getFrontFacing()));
    }

    @Nullable
    default IFluidHandler sidedFluids(@Nullable IFluidHandler handler, @Nullable Direction side) {
        if (side == null) {
            return handler;
        }
        return SidedAccess.fluids(handler, getSideConfig().get(ResourceType.FLUIDS, side, getFrontFacing()));
    }

    /** Marca o BE como alterado e, no servidor, invalida as capabilities e avisa os vizinhos. */
    static void onSidesChanged(BlockEntity be) {
        // Marks the block entity dirty so the new config gets saved.
        be.setChanged();
        // Server only. Invalidating capabilities makes cached lookups query again, so neighbours
        // see the new side modes.
        if (be.getLevel() != null && !be.getLevel().isClientSide) {
            be.getLevel().invalidateCapabilities(be.getBlockPos());
            be.getLevel().updateNeighborsAt(be.getBlockPos(), be.getBlockState().getBlock());
        }
    }
}
