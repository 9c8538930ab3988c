package brinotro.pipe;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import brinotro.config.PoeConfig;

/**
 * A connected set of pipes with one fluid buffer and one transfer speed for the
 * whole network. Each tick it pulls from its endpoints into the buffer and then
 * pushes out, splitting the buffer evenly (with rotating priority so nobody
 * starves when the buffer runs short).
 */
public class FluidPipeNetwork {

    private final ServerLevel level;

    /**
     * The cache counts as valid only while this network has not been removed; the listener does
     * nothing, since the manager picks up changes by rebuilding.
     */
    private record Endpoint(BlockCapabilityCache<IFluidHandler, Direction> cache,
                            boolean extract) {}

    /**
     * Filled by the manager while building; also marks visited positions during the search.
     */
    final LongSet pipes = new LongOpenHashSet();
    private final List<Endpoint> endpoints = new ArrayList<>();

    private FluidStack buffer = FluidStack.EMPTY;
    /**
     * Start offset for the push phase, advanced every tick.
     */
    private int rotation;

    /**
     * Set by the manager when the network is dissolved or merged into another.
     */
    boolean removed;

    FluidPipeNetwork(ServerLevel level) {
        this.level = level;
    }

    void addEndpoint(BlockPos pos, Direction face, boolean extract) {
        endpoints.add(new Endpoint(BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK,
                level, pos, face, () -> !removed, () -> {}), extract));
    }

    public int getCapacity() {
        return PoeConfig.PIPE_TRANSFER.get();
    }

    public FluidStack getBuffer() {
        return buffer;
    }

    public int size() {
        return pipes.size();
    }

    public int endpointCount() {
        return endpoints.size();
    }

    /**
     * Take fluid into the buffer. Used by fills from outside and by pulls from
     * endpoints.
     * @return how much was (or would be) accepted
     */
    int absorb(FluidStack stack, boolean simulate) {
        if (stack.isEmpty()) return 0;
        // A buffer holds one fluid at a time; a different fluid is refused entirely.
        if (!buffer.isEmpty() && !FluidStack.isSameFluidSameComponents(buffer, stack)) return 0;
        // Example: capacity 1000, buffer 800, offer 500 gives 200. It is clamped at 0 when the
        // buffer already holds more than the current capacity.
        int accepted = Math.max(0, Math.min(stack.getAmount(), getCapacity() - buffer.getAmount()));
        if (!simulate && accepted > 0) {
            buffer = buffer.isEmpty() ? stack.copyWithAmount(accepted)
                    : buffer.copyWithAmount(buffer.getAmount() + accepted);
        }
        return accepted;
    }

    /** True when the handler offers fluid that none of its tanks would accept back. */
    static boolean isInputLess(IFluidHandler handler, FluidStack offer) {
        // An empty offer never counts, so a machine with nothing to give is treated as a
        // destination.
        if (offer.isEmpty()) return false;
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            if (handler.isFluidValid(tank, offer)) return false;
        }
        return true;
    }

    void tick() {
        if (endpoints.isEmpty()) return;
        int capacity = getCapacity();

        // Pull phase: extract-mode endpoints and output-only handlers are drained
        // into the buffer; every other endpoint becomes a destination.
        List<IFluidHandler> destinations = new ArrayList<>(endpoints.size());
        for (Endpoint endpoint : endpoints) {
            IFluidHandler handler = endpoint.cache().getCapability();
            if (handler == null) continue;
            // Recomputed for every endpoint because earlier pulls in this loop fill the buffer.
            int space = capacity - buffer.getAmount();
            // A non-empty buffer asks only for its own fluid, so the pull cannot offer a second
            // fluid.
            FluidStack offer = space <= 0 ? FluidStack.EMPTY
                    : buffer.isEmpty()
                            ? handler.drain(space, IFluidHandler.FluidAction.SIMULATE)
                            : handler.drain(buffer.copyWithAmount(space), IFluidHandler.FluidAction.SIMULATE);
            boolean pullable = endpoint.extract() || isInputLess(handler, offer);
            if (pullable) {
                if (!offer.isEmpty() && absorb(offer, true) > 0) {
                    // Only what the handler actually returns is added, even if that is less than
                    // the simulated amount.
                    FluidStack taken = handler.drain(offer.copyWithAmount(absorb(offer, true)),
                            IFluidHandler.FluidAction.EXECUTE);
                    absorb(taken, false);
                }
            } else {
                destinations.add(handler);
            }
        }

        if (destinations.isEmpty() || buffer.isEmpty()) return;

        // Push phase: split the buffer evenly, starting at a rotating index.
        int n = destinations.size();
        // Taken modulo the current count, since the number of destinations can change between
        // ticks.
        rotation = (rotation + 1) % n;
        for (int i = 0; i < n && !buffer.isEmpty(); i++) {
            IFluidHandler handler = destinations.get((rotation + i) % n);
            // Ceiling share of what remains over the destinations left: buffer 10 and 3
            // destinations give 4, 3, 3. Whatever one destination refuses is shared among the
            // later ones.
            int share = (buffer.getAmount() + (n - i) - 1) / (n - i);
            int filled = handler.fill(buffer.copyWithAmount(share), IFluidHandler.FluidAction.EXECUTE);
            if (filled > 0) {
                buffer = buffer.getAmount() - filled <= 0
                        ? FluidStack.EMPTY : buffer.copyWithAmount(buffer.getAmount() - filled);
            }
        }
    }
}
