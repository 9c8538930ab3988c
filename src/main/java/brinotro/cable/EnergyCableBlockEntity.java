package brinotro.cable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import brinotro.registry.ModBlockEntities;

/**
 * O cabo em si não guarda FE nenhuma: a bolsa é da rede. Esta BE limita-se a oferecer um
 * {@link IEnergyStorage} que lê e escreve sempre na bolsa partilhada. A transferência para os destinos
 * faz-a a {@link CableNetwork} no tick dela (ver {@link CableNetworkManager}).
 */
public class EnergyCableBlockEntity extends BlockEntity {
    /**
     * Every cable of a network reports the same pool, so reading two cables of one network counts
     * that FE once, not twice.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            CableNetwork network = network();
            // Always 0 off the server. On the server getNetwork may flood-fill the whole network
            // during this call.
            return network == null ? 0 : network.receive(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0; // a rede só recebe; quem tira é a transferência na própria rede
        }

        @Override
        public int getEnergyStored() {
            CableNetwork network = network();
            // Stored is a long; it is clamped to the int range the interface needs.
            return network == null ? 0 : (int) Math.min(Integer.MAX_VALUE, network.getStored());
        }

        @Override
        public int getMaxEnergyStored() {
            CableNetwork network = network();
            return network == null ? 0 : network.getCapacity();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    public EnergyCableBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ModBlockEntities.ENERGY_CABLE.get(), pos, state);
    }

    public IEnergyStorage getEnergy() {
        return energy;
    }

    private CableNetwork network() {
        // Builds the network on demand if this position has none yet.
        return level instanceof ServerLevel server ? CableNetworkManager.get(server).getNetwork(worldPosition) : null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // Dissolves any network here and seeds this position, so next tick's rebuild includes
            // the loaded cable.
            CableNetworkManager.get(server).invalidate(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) {
            // Dissolving hands each remaining cable its share. The rebuild drops this position if
            // it is no longer a loaded cable.
            CableNetworkManager.get(server).invalidate(worldPosition);
        }
    }
}
