/*
 * Moves energy, items and fluids between a machine and its neighbouring blocks according to the
 * machine's per-side configuration. tick is the entry point: it handles energy on every call, but
 * items and fluids only on slow ticks, when game time plus the packed block position is divisible
 * by INTERVAL, which staggers machines across different ticks. For each resource, tick walks every
 * relative side, turns it into a world direction from the front facing, and spends one budget
 * across all sides and both directions. moveItems, moveEnergy and moveFluid each simulate first,
 * then execute only what the target accepts, and return the amount that arrived.
 */
package brinotro.machine.side;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Side-configured auto transfer.
 *
 * <p>Energy moves every tick; items / fluids move every {@value #INTERVAL} ticks. The
 * per-transfer amount scales with the machine's transfer tier.
 */
public final class SideTransfer {

    /**
     * Period in ticks for item and fluid transfers, and the modulus used for slowTick.
     */
    public static final int INTERVAL = 10;

    private SideTransfer() {}

    /**
     * Tier is clamped to 0..5, so tier 0 gives 8 items and tier 5 gives 8 << 5 = 256.
     */
    public static int itemsPerTransfer(int tier) { return 8 << Math.max(0, Math.min(5, tier)); }

    /**
     * Same clamp as items: from 1000 mB at tier 0 to 32000 mB at tier 5.
     */
    public static int fluidPerTransfer(int tier) { return 1000 << Math.max(0, Math.min(5, tier)); }

    /**
     * Shift binds looser than multiplication, so this shifts by twice the tier: tier 2 gives 1000
     * << 4 = 16000 and tier 5 gives 1000 << 10 = 1024000.
     */
    public static int energyPerTick(int tier) { return 1000 << 2 * Math.max(0, Math.min(5, tier)); }

    /**
     * Each nullable function returns the machine's own handler for a world direction; passing null
     * skips that resource entirely.
     */
    public static void tick(ServerLevel level, BlockPos pos, SideConfigurable machine,
                            @Nullable Function<Direction, IItemHandler> items,
                            @Nullable Function<Direction, IEnergyStorage> energy,
                            @Nullable Function<Direction, IFluidHandler> fluids) {
        SideConfig config = machine.getSideConfig();
        Direction front = machine.getFrontFacing();
        int tier = machine.getTransferTier();
        // Adding the position offsets machines so their slow ticks fall on different game ticks;
        // Java's remainder can be negative, but only an exact multiple compares equal to zero.
        boolean slowTick = ((level.getGameTime() + pos.asLong()) % INTERVAL) == 0L;

        // Energy flows every tick.
        if (energy != null && (config.isAutoEject(ResourceType.ENERGY) || config.isAutoPull(ResourceType.ENERGY))) {
            // Energy's budget comes from the machine rather than the tier, and it is shared by
            // every side and both directions.
            int budget = machine.energyTransferPerTick();
            for (RelativeSide side : RelativeSide.values()) {
                SideMode mode = config.get(ResourceType.ENERGY, side);
                Direction dir = side.toDirection(front);
                IEnergyStorage own = energy.apply(dir);
                // Once the budget is spent, the remaining sides are skipped.
                if (own == null || budget <= 0) {
                    continue;
                }
                // The neighbour is queried on its face that touches this machine.
                IEnergyStorage other = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(dir),
                        dir.getOpposite());
                if (other == null) {
                    continue;
                }
                // Eject runs before pull on the same side, so ejecting spends the budget first.
                if (config.isAutoEject(ResourceType.ENERGY) && mode.canOutput()) {
                    budget -= moveEnergy(own, other, budget);
                }
                if (config.isAutoPull(ResourceType.ENERGY) && mode.canInput()) {
                    budget -= moveEnergy(other, own, budget);
                }
            }
        }

        if (!slowTick) {
            return;
        }

        // Items.
        if (items != null && (config.isAutoEject(ResourceType.ITEMS) || config.isAutoPull(ResourceType.ITEMS))) {
            int budget = itemsPerTransfer(tier);
            for (RelativeSide side : RelativeSide.values()) {
                SideMode mode = config.get(ResourceType.ITEMS, side);
                Direction dir = side.toDirection(front);
                IItemHandler own = items.apply(dir);
                if (own == null || budget <= 0) {
                    continue;
                }
                IItemHandler other = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(dir),
                        dir.getOpposite());
                if (other == null) {
                    continue;
                }
                if (config.isAutoEject(ResourceType.ITEMS) && mode.canOutput()) {
                    budget -= moveItems(own, other, budget);
                }
                if (config.isAutoPull(ResourceType.ITEMS) && mode.canInput()) {
                    budget -= moveItems(other, own, budget);
                }
            }
        }

        // Fluids.
        if (fluids != null && (config.isAutoEject(ResourceType.FLUIDS) || config.isAutoPull(ResourceType.FLUIDS))) {
            int budget = fluidPerTransfer(tier);
            for (RelativeSide side : RelativeSide.values()) {
                SideMode mode = config.get(ResourceType.FLUIDS, side);
                Direction dir = side.toDirection(front);
                IFluidHandler own = fluids.apply(dir);
                if (own == null || budget <= 0) {
                    continue;
                }
                IFluidHandler other = level.getCapability(Capabilities.FluidHandler.BLOCK, pos.relative(dir),
                        dir.getOpposite());
                if (other == null) {
                    continue;
                }
                if (config.isAutoEject(ResourceType.FLUIDS) && mode.canOutput()) {
                    budget -= moveFluid(own, other, budget);
                }
                if (config.isAutoPull(ResourceType.FLUIDS) && mode.canInput()) {
                    budget -= moveFluid(other, own, budget);
                }
            }
        }
    }

    public static int moveItems(IItemHandler from, IItemHandler to, int max) {
        int moved = 0;
        // Scans slots in order and stops when the slots run out or max items have moved.
        for (int i = 0; i < from.getSlots() && moved < max; i++) {
            ItemStack sim = from.extractItem(i, max - moved, true);
            if (sim.isEmpty()) {
                continue;
            }
            // A simulated stacked insert shows how much would fit, for example 16 offered and 6
            // left over gives fits = 10.
            ItemStack rest = ItemHandlerHelper.insertItemStacked(to, sim, true);
            int fits = sim.getCount() - rest.getCount();
            if (fits > 0) {
                ItemStack taken = from.extractItem(i, fits, false);
                ItemStack left = ItemHandlerHelper.insertItemStacked(to, taken, false);
                if (!left.isEmpty()) {
                    from.insertItem(i, left, false);   // roll back anything the target refused
                }
                // Counts only what actually ended up in the target.
                moved += taken.getCount() - left.getCount();
            }
        }
        return moved;
    }

    public static int moveEnergy(IEnergyStorage from, IEnergyStorage to, int max) {
        // For example, an offer of 500 FE with 300 accepted extracts 300 and returns whatever the
        // target really received.
        int offer = from.extractEnergy(max, true);
        if (offer <= 0) {
            return 0;
        }
        int accept = to.receiveEnergy(offer, true);
        if (accept <= 0) {
            return 0;
        }
        int taken = from.extractEnergy(accept, false);
        return to.receiveEnergy(taken, false);
    }

    public static int moveFluid(IFluidHandler from, IFluidHandler to, int max) {
        // The drain by amount decides which fluid is offered.
        FluidStack offer = from.drain(max, IFluidHandler.FluidAction.SIMULATE);
        if (offer.isEmpty()) {
            return 0;
        }
        int accept = to.fill(offer, IFluidHandler.FluidAction.SIMULATE);
        if (accept <= 0) {
            return 0;
        }
        // Drains that same fluid, limited to the amount the target accepted in simulation.
        FluidStack drained = from.drain(offer.copyWithAmount(accept), IFluidHandler.FluidAction.EXECUTE);
        return to.fill(drained, IFluidHandler.FluidAction.EXECUTE);
    }
}
