package brinotro.pipe;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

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
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.BrinoTro;
import brinotro.perf.PerfMonitor;

/**
 * Per-level registry of pipe networks: networks are built lazily, cached by
 * member positions, and dissolved and rebuilt whenever anything affecting the
 * graph changes (pipe placed/broken, neighbor block change, chunk load/unload).
 */
public final class FluidPipeNetworkManager {

    /** Safety valve against a pathological pipe graph. */
    private static final int MAX_PIPES = 16384;

    /**
     * One manager per level, created on the first get.
     */
    private static final Map<ServerLevel, FluidPipeNetworkManager> MANAGERS = new WeakHashMap<>();

    private final ServerLevel level;
    /** pipe position -> its current network */
    private final Long2ObjectOpenHashMap<FluidPipeNetwork> byPos = new Long2ObjectOpenHashMap<>();
    private final ArrayList<FluidPipeNetwork> networks = new ArrayList<>();
    /** positions to rebuild on the next tick, with fluid carried over from dissolved networks */
    private final Long2ObjectOpenHashMap<FluidStack> seeds = new Long2ObjectOpenHashMap<>();

    private FluidPipeNetworkManager(ServerLevel level) {
        this.level = level;
    }

    public static FluidPipeNetworkManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, FluidPipeNetworkManager::new);
    }

    /** Drop everything; networks rebuild from the blocks themselves when next seen. */
    public static void clear() {
        // Fluid held in the dropped networks' buffers is discarded.
        MANAGERS.clear();
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Uses get instead of get(level) so ticking never creates a manager for a level
            // without pipes.
            FluidPipeNetworkManager manager = MANAGERS.get(serverLevel);
            if (manager != null) {
                if (PerfMonitor.isActive()) {
                    long t0 = System.nanoTime();
                    manager.tick();
                    PerfMonitor.record("fluid_pipe (redes)", System.nanoTime() - t0);
                } else {
                    manager.tick();
                }
            }
        }
    }

    /** Mark the network around this position for rebuild (and the pipe itself, for building). */
    public void invalidate(BlockPos pos) {
        long key = pos.asLong();
        FluidPipeNetwork network = byPos.get(key);
        if (network != null) dissolve(network);
        // putIfAbsent keeps any fluid seed that dissolve just placed at this position.
        seeds.putIfAbsent(key, FluidStack.EMPTY);
    }

    private void dissolve(FluidPipeNetwork network) {
        network.removed = true;
        networks.remove(network);
        // Keep the carried fluid findable: seed every ex-member so the next build
        // re-absorbs it (only the first member still loaded as a pipe keeps it, so nothing duplicates).
        boolean first = true;
        for (long pipe : network.pipes) {
            byPos.remove(pipe);
            BlockPos at = BlockPos.of(pipe);
            // A position being removed no longer holds a pipe and is passed over; if no member
            // qualifies, the buffer is not carried forward.
            boolean keeps = first && level.isLoaded(at)
                    && level.getBlockState(at).getBlock() instanceof FluidPipeBlock;
            seeds.put(pipe, keeps ? network.getBuffer().copy() : FluidStack.EMPTY);
            if (keeps) first = false;
        }
    }

    /** The network this pipe currently belongs to, building it if needed; null when unloaded or not a pipe. */
    @Nullable
    public FluidPipeNetwork getNetwork(BlockPos pos) {
        // May build immediately, outside the tick, e.g. from a fill or a shift-click.
        FluidPipeNetwork network = byPos.get(pos.asLong());
        return network != null ? network : build(pos);
    }

    private void tick() {
        // Rebuild networks around seeds not yet covered by a network.
        if (!seeds.isEmpty()) {
            // Iterates over a copy because build removes seeds; the check skips seeds an earlier
            // build in this loop already used.
            for (long key : seeds.keySet().toLongArray()) {
                if (seeds.containsKey(key) && !byPos.containsKey(key)) {
                    build(BlockPos.of(key));
                }
            }
            // Anything left lies in networks that already exist.
            seeds.clear();
        }
        // The index loop also reaches networks appended while ticking.
        for (int i = 0; i < networks.size(); i++) {
            networks.get(i).tick();
        }
    }

    @Nullable
    private FluidPipeNetwork build(BlockPos start) {
        // The seed for an unloaded or non-pipe start is dropped here.
        if (!level.isLoaded(start) || !(level.getBlockState(start).getBlock() instanceof FluidPipeBlock)) {
            seeds.remove(start.asLong());
            return null;
        }
        FluidPipeNetwork network = new FluidPipeNetwork(level);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // Positions are marked when queued, so each one is queued only once.
        network.pipes.add(start.asLong());

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            long key = pos.asLong();

            // Merge any other network still holding this position.
            FluidPipeNetwork old = byPos.get(key);
            if (old != null && old != network) {
                // The old buffer is merged in only if it is the same fluid and fits within the
                // capacity; the rest is lost.
                network.absorb(old.getBuffer(), false);
                old.removed = true;
                networks.remove(old);
                for (long member : old.pipes) byPos.remove(member);
            }
            FluidStack carried = seeds.remove(key);
            // The seeded fluid from a dissolved network goes through the same fluid and capacity
            // check.
            if (carried != null) network.absorb(carried, false);

            byPos.put(key, network);
            BlockState state = level.getBlockState(pos);
            for (Direction dir : Direction.values()) {
                // Built from the stored face states, so an endpoint exists only where a face reads
                // MACHINE or EXTRACT.
                PipeSide side = state.getValue(FluidPipeBlock.SIDES.get(dir));
                if (side == PipeSide.NONE) continue;
                BlockPos next = pos.relative(dir);
                // Unloaded neighbours are skipped; their onLoad invalidates the network again when
                // their chunk loads.
                if (!level.isLoaded(next)) continue;
                if (side == PipeSide.PIPE) {
                    // Rechecked because the stored face can lag behind the world.
                    if (level.getBlockState(next).getBlock() instanceof FluidPipeBlock
                            && !network.pipes.contains(next.asLong())) {
                        // Pipes past the limit are left out, and a warning is logged for each
                        // refused neighbour.
                        if (network.pipes.size() >= MAX_PIPES) {
                            BrinoTro.LOGGER.warn(
                                    "[Power of Energy] Rede de canos em {} passou de {} canos; o resto ficou de fora.",
                                    start, MAX_PIPES);
                        } else {
                            network.pipes.add(next.asLong());
                            queue.add(next);
                        }
                    }
                } else {
                    // The cache is keyed on the machine's face that points at this pipe.
                    network.addEndpoint(next, dir.getOpposite(), side == PipeSide.EXTRACT);
                }
            }
        }
        networks.add(network);
        return network;
    }
}
