package brinotro.cable;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import brinotro.BrinoTro;
import brinotro.perf.PerfMonitor;

/** Gere as redes de cabos de um mundo: descobre-as por flood-fill e junta-as quando um cabo se liga. */
public final class CableNetworkManager {
    /** Limite de segurança contra redes patológicas. */
    private static final int MAX_CABLES = 16384;

    /**
     * Weak keys, so an unloaded level does not keep its manager alive.
     */
    private static final Map<ServerLevel, CableNetworkManager> MANAGERS = new WeakHashMap<>();

    private final ServerLevel level;
    private final Long2ObjectOpenHashMap<CableNetwork> byPos = new Long2ObjectOpenHashMap<>();
    private final ArrayList<CableNetwork> networks = new ArrayList<>();
    /** Cabos cuja rede foi invalidada, por re-construir no próximo tick. O valor é a parte do FE
     *  guardado da rede antiga que coube a esse cabo; ao construir, a rede nova soma as sementes que absorve. */
    private final Long2LongOpenHashMap seeds = new Long2LongOpenHashMap();

    private CableNetworkManager(ServerLevel level) {
        this.level = level;
    }

    public static CableNetworkManager get(ServerLevel level) {
        // Managers are made only here. onLevelTick does not create them, so a level where no cable
        // was ever touched never ticks networks.
        return MANAGERS.computeIfAbsent(level, CableNetworkManager::new);
    }

    public static void clear() {
        MANAGERS.clear();
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            CableNetworkManager manager = MANAGERS.get(level);
            if (manager == null) {
                return;
            }
            if (PerfMonitor.isActive()) {
                // Custo das redes de cabo, para o monitor de desempenho.
                long spent = System.nanoTime();
                manager.tick();
                PerfMonitor.record("energy_cable (redes)", System.nanoTime() - spent);
            } else {
                manager.tick();
            }
        }
    }

    /** Invalida a rede do cabo em pos (ao carregar ou remover o cabo). */
    public void invalidate(BlockPos pos) {
        long key = pos.asLong();
        CableNetwork old = byPos.get(key);
        if (old != null) {
            // Desmonta a rede toda: a energia que guarda passa para os cabos que a formavam.
            dissolve(old);
        }
        // Marca este sítio para re-construir. putIfAbsent não sobrescreve a semente deixada por dissolve.
        seeds.putIfAbsent(key, 0L);
    }

    /** Desmonta a rede inteira: cada cabo fica semente com o FE a que tinha direito (stored/size). */
    private void dissolve(CableNetwork old) {
        old.removed = true; // as caches dos endpoints dela deixam de ser válidas
        networks.remove(old);
        // Integer division loses the remainder: 10 FE over 3 cables leaves 3 each and 1 FE lost.
        // The size guard avoids dividing by zero.
        long share = old.size() == 0 ? 0 : old.getStored() / old.size();
        LongIterator it = old.cables.iterator();
        while (it.hasNext()) {
            long p = it.nextLong();
            byPos.remove(p);
            // Overwrites any earlier seed for this position, so older shares are not added twice.
            seeds.put(p, share);
        }
    }

    /** Rede do cabo em pos (constrói se preciso), ou null se pos não é um cabo carregado. */
    @Nullable
    public CableNetwork getNetwork(BlockPos pos) {
        CableNetwork net = byPos.get(pos.asLong());
        return net != null ? net : build(pos);
    }

    private void tick() {
        // Re-constrói primeiro todas as sementes pendentes (cada construção funde o que encontra) e só depois transfere.
        if (!seeds.isEmpty()) {
            // Copied to an array because build() removes seeds while this loop runs.
            long[] keys = seeds.keySet().toLongArray();
            for (long key : keys) {
                // An earlier build in this loop may already have absorbed this seed or mapped this
                // position; building it again would split the merged network.
                if (seeds.containsKey(key) && !byPos.containsKey(key)) {
                    build(BlockPos.of(key));
                }
            }
            // Seeds that no build absorbed are dropped, and so is their FE.
            seeds.clear();
        }
        for (int i = 0; i < networks.size(); i++) {
            networks.get(i).tick();
        }
    }

    @Nullable
    private CableNetwork build(BlockPos start) {
        // Unloaded starts are not kept as pending seeds; getNetwork tries again later.
        if (!level.isLoaded(start)) {
            seeds.remove(start.asLong()); // não é para re-construir descarregado
            return null;
        }
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof EnergyCableBlock startCable)) {
            seeds.remove(start.asLong()); // já não é um cabo: não deixes o seed pendurado
            return null;
        }
        CableNetwork network = new CableNetwork(level, startCable.getTier());
        // A rede nova herda a energia das redes antigas e das sementes dos cabos que absorve.
        long inherited = 0;
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // Added before the loop so a neighbour never queues the start again.
        network.cables.add(start.asLong());
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            long key = pos.asLong();
            CableNetwork old = byPos.get(key);
            // A touched old network is merged whole with its full stored FE. Its cables that this
            // fill does not reach lose their mapping and get a network again only through
            // getNetwork.
            if (old != null && old != network) {
                inherited += old.getStored(); // herda a FE da rede antiga que toca neste cabo
                old.removed = true;
                networks.remove(old);
                LongIterator it = old.cables.iterator();
                while (it.hasNext()) {
                    byPos.remove(it.nextLong());
                }
            }
            // Soma a semente deste cabo, se houver.
            if (seeds.containsKey(key)) {
                inherited += seeds.remove(key);
            }
            byPos.put(key, network);

            BlockState state = level.getBlockState(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (!level.isLoaded(next)) {
                    continue;
                }
                BlockState nextState = level.getBlockState(next);
                if (nextState.getBlock() instanceof EnergyCableBlock nextCable) {
                    if (!network.cables.contains(next.asLong())) {
                        // Cables past the limit are not mapped here; a later getNetwork on one of
                        // them builds a separate network.
                        if (network.cables.size() >= MAX_CABLES) {
                            BrinoTro.LOGGER.warn("[Power of Energy] Rede de cabos em {} passou de {} cabos; o resto ficou de fora.",
                                    start, MAX_CABLES);
                            continue;
                        }
                        network.cables.add(next.asLong());
                        // A rede fica com o tier mais baixo dos seus cabos.
                        network.includeTier(nextCable.getTier());
                        queue.add(next);
                    }
                } else if (state.getBlock() instanceof EnergyCableBlock && state.getValue(EnergyCableBlock.CONNECTIONS.get(direction))) {
                    // Ponta de um ramo: só conta se o cabo estiver ligado desse lado.
                    network.addEndpoint(next, direction.getOpposite());
                }
            }
        }
        // Added only after the fill, once the tier is final, so the clamp uses the lowest tier
        // found.
        network.addStored(inherited);
        networks.add(network);
        return network;
    }
}
