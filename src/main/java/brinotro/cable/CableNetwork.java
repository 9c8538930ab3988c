package brinotro.cable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import brinotro.config.PoeConfig;

/**
 * Uma rede de cabos: uma bolsa de energia partilhada por um grupo de cabos ligados. Tira energia dos
 * endpoints ({@link IEnergyStorage}) que só a fornecem e entrega-a aos que a recebem.
 * O cabo limita só a potência máxima.
 */
public class CableNetwork {
    private final ServerLevel level;
    /**
     * Only lowered, through includeTier; the network capacity follows the weakest cable.
     */
    private int tier;
    /** Os cabos da rede, para a quebra de um cabo redistribuir a energia pelos que ficam. */
    final LongSet cables = new LongOpenHashSet();
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> endpoints = new ArrayList<>();
    private long stored;
    private int rotation;
    /** Posto a true quando a rede é desmontada; as caches dos endpoints deixam de ser válidas. */
    boolean removed;

    CableNetwork(ServerLevel level, int tier) {
        this.level = level;
        this.tier = tier;
    }

    void includeTier(int cableTier) {
        tier = Math.min(tier, cableTier);
    }

    void addEndpoint(BlockPos neighbor, Direction side) {
        endpoints.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, neighbor, side,
                () -> !removed, () -> {}));
    }

    void addStored(long amount) {
        // Clamped to capacity: inherited FE above the limit of the lowest tier is lost.
        stored = Math.min(getCapacity(), stored + amount);
    }

    /** Capacidade = potência máxima de um cabo do tier da rede. */
    public int getCapacity() {
        return PoeConfig.cableRate(tier);
    }

    public long getStored() {
        return stored;
    }

    public int size() {
        return cables.size();
    }

    /** Recebe energia, até à capacidade da rede. Devolve quanto aceitou. */
    public int receive(int amount, boolean simulate) {
        // Worked in long. Example: capacity 1000, stored 800, offer 500, accepts 200; never
        // negative.
        int accepted = (int) Math.max(0, Math.min(amount, (long) getCapacity() - stored));
        if (!simulate) stored += accepted;
        return accepted;
    }

    void tick() {
        int rate = getCapacity();
        if (endpoints.isEmpty()) return;
        // Só entram na distribuição os endpoints que recebem energia; os que só a fornecem enchem a bolsa.
        List<IEnergyStorage> receivers = new ArrayList<>(endpoints.size());
        for (BlockCapabilityCache<IEnergyStorage, Direction> cache : endpoints) {
            IEnergyStorage storage = cache.getCapability();
            if (storage == null) continue;
            // An endpoint that both receives and extracts is only a receiver and is never drained.
            if (storage.canReceive()) receivers.add(storage);
            else if (storage.canExtract() && stored < rate) {
                // Quem só dá energia alimenta a rede até à capacidade dela.
                stored += storage.extractEnergy((int) (rate - stored), false);
            }
        }
        if (receivers.isEmpty() || stored <= 0) return;

        // Distribuição limitada à potência do cabo por tick, com o ponto de partida a rodar entre ticks.
        int count = receivers.size();
        // Taken modulo the current count, because the receiver list is rebuilt each tick and may
        // shrink.
        rotation = (rotation + 1) % count;
        // At most one cable rate leaves per tick, whatever is stored.
        long remaining = Math.min(stored, rate);
        for (int i = 0; i < count && remaining > 0; i++) {
            IEnergyStorage receiver = receivers.get((rotation + i) % count);
            // Partilha por igual do que sobra, arredondada para cima para não perder o resto.
            long share = (remaining + (count - i) - 1) / (count - i);
            int offer = (int) Math.min(Integer.MAX_VALUE, share);
            int accepted = receiver.receiveEnergy(offer, false);
            remaining -= accepted;
            stored -= accepted;
        }
    }

    public int getTier() {
        return tier;
    }
}
