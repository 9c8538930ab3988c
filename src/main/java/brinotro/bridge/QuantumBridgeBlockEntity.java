/*
 * Moves items and fluid between blocks through linked bridges, and tracks each bridge's role,
 * filter, links, energy and status. In emitter role, serverTick calls runEmitter, which uses
 * resolveTargets to find the linked receiver bridges that can take deliveries, then calls
 * moveFluid every tick and moveItems on a tier-based tick period. Both move methods pull from the
 * block on this bridge's port face, push into the block on each target's port face and pay for
 * what moved out of the stored FE. The round-robin cursor nextLink is shared by both move methods
 * and only moveItems advances it. The move methods set the per-run flags blockedByEnergy and
 * targetFull, and runEmitter reads them to pick a status when nothing moved. In receiver role the
 * bridge only records when an emitter last delivered to it, and every tick ends by copying active,
 * role and linked into the block state.
 */
package brinotro.bridge;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.item.TierCoreItem;
import brinotro.linker.LinkSource;
import brinotro.linker.WirelessLinks;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.ProductionMeter;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

/**
 * Quantum Bridge block entity, in one of two roles.
 *
 * <p>Emitter (default): resolves its linked receiver bridges, pulls items/fluids
 * out of the block on its port face and inserts them into the blocks on the
 * receivers' port faces.
 *
 * <p>Receiver: passive — linked emitters deliver through it; it only tracks
 * when it last received something.
 */
public class QuantumBridgeBlockEntity extends BlockEntity implements Upgradeable, MenuProvider, ServerTickable,
        WirelessReceiver, ControllableMachine, SideConfigurable, LinkSource {

    /**
     * Sets both the size of the filter handler and the bound of the loops in both passes methods.
     */
    public static final int FILTER_SLOTS = 9;

    /** Client button ids. */
    public static final int BUTTON_MODE = 0;
    /**
     * Toggles between whitelist and blacklist through setWhitelist.
     */
    public static final int BUTTON_FILTER_MODE = 1;
    /**
     * Empties the link list and clears linkLost, so the status goes back to NO_LINK rather than
     * LINK_LOST.
     */
    public static final int BUTTON_CLEAR_LINKS = 2;

    /**
     * Ids 10 to 15 choose the port, using id minus this base as the direction's 3D data value. For
     * example, id 12 gives value 2. handleButton rejects ids from 16 to 1499.
     */
    public static final int BUTTON_PORT_BASE = 10; // + 3D data value of the direction
    /**
     * Any id at or above this base unlinks the entry at index id minus the base. For example, id
     * 1502 calls unlink(2).
     */
    public static final int BUTTON_UNLINK_START = 1500;

    /** Runtime condition. */
    public enum Status {
        /**
         * The ordinal is what DATA_STATUS sends to the menu, so reordering the constants changes
         * what the client shows. statusText lowercases the name into a translation key, so
         * TARGET_FULL becomes gui.brinotro.bridge.status.target_full.
         */
        WORKING, NO_LINK, LINK_LOST, NO_SOURCE, NOTHING_TO_SEND, TARGET_FULL, NO_ENERGY, RECEIVING, WAITING
    }

    /** Ticks a bridge stays active after its last transfer. */
    private static final int WORK_LINGER = 40;

    // ---------- energy ----------
    private final MachineEnergyStorage energy = new MachineEnergyStorage(PoeConfig.BRIDGE_ENERGY_CAPACITY.get(),
            PoeConfig.BRIDGE_ENERGY_CAPACITY.get(), 0, this::setChanged);

    // ---------- control ----------
    private final MachineControl control = new MachineControl(this::setChanged);

    // ---------- upgrades ----------
    private final MachineUpgrades upgrades = MachineUpgrades.consumer(this::setChanged);

    /**
     * Returns the consumer-style upgrade set. Its scale and efficiencyFactor set the per-cycle
     * budgets and the FE cost per unit.
     */
    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    // ---------- side config ----------
    //
    // Accepts FE only, declared as "Input".
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
    /**
     * Server-side side-config and control values for the menu. createMenu passes it alongside
     * data, which holds energy, status and throughput.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    /**
     * The side-transfer tier is the core's tier, so a bridge without a core reports 0.
     */
    @Override
    public int getTransferTier() {
        return getTier();
    }

    public ContainerData getUiData() {
        return uiData;
    }

    /**
     * serverTick passes this method to SideTransfer.tick as its only energy lookup. A null side is
     * passed straight on to sidedEnergy.
     */
    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        return sidedEnergy(energy, side);
    }

    // ---------- throughput ----------
    private final ProductionMeter itemMeter = new ProductionMeter();
    /**
     * Records millibuckets moved by this emitter, while itemMeter records item counts. Both
     * per-minute rates go to the menu and to report.
     */
    private final ProductionMeter fluidMeter = new ProductionMeter();

    // ---------- link + role ----------
    /** Emitter destinations: linked receiver bridges. */
    private final List<GlobalPos> links = new ArrayList<>();

    /**
     * False means emitter, which is the default after construction and when the saved tag has no
     * Receiver key.
     */
    private boolean receiver;
    private boolean whitelist; // false = blacklist
    /**
     * Cleared by a successful transfer, a successful addLink or the clear-links button.
     * resolveTargets sets it when it removes a link.
     */
    private boolean linkLost; // a link was dropped as unresolvable
    /**
     * Reset to 0 when links are dropped or the role changes, because the indices it points at no
     * longer match.
     */
    private int nextLink; // round-robin cursor
    /**
     * Counts ticks toward the tier's item period and restarts at 0 after each item cycle. It is
     * not saved, so a reload restarts the count.
     */
    private int itemTimer;

    /**
     * Starting at -1000 keeps now minus lastMoved at or above WORK_LINGER from game time 0. For
     * example, 0 minus -1000 is 1000, so a fresh bridge is not active.
     */
    private long lastMoved = -1000;
    private long lastReceived = -1000;
    /**
     * Set by markLinked and cleared by setReceiver, so a receiver shows as linked even before its
     * first delivery.
     */
    private boolean receiverLinked;

    // ---------- transient condition ----------
    private Status status = Status.NO_LINK;
    /**
     * Set only by moveItems and moveFluid, and reset at the start of each emitter run. runEmitter
     * uses it to choose NO_ENERGY over the other idle statuses.
     */
    private boolean blockedByEnergy;
    private boolean targetFull;

    // ---------- inventory ----------

    /** Tier core (slot 0). */
    private final ItemStackHandler core = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only TierCoreItem stacks fit, so getTier's instanceof check fails only when the slot
            // is empty.
            return stack.getItem() instanceof TierCoreItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            // One core per bridge; getTier reads slot 0 only.
            return 1;
        }
    };

    /** Nine filter slots, one item each. */
    private final ItemStackHandler filter = new ItemStackHandler(FILTER_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public int getSlotLimit(int slot) {
            // Only which item sits in a slot matters to passes, so one item per slot is enough.
            return 1;
        }
    };

    /**
     * Values that the menu syncs to the client. Energy and throughput are 32-bit, so each is split
     * into a low and a high 16-bit index for the short-sized container data.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Without a level the meters are read at time 0.
            long now = level != null ? level.getGameTime() : 0;
            return switch (index) {
                // Low half of the stored energy. For example, 100000 FE splits into low 34464 and
                // high 1, and 1 times 65536 plus 34464 gives 100000 back.
                case QuantumBridgeMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case QuantumBridgeMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case QuantumBridgeMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case QuantumBridgeMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case QuantumBridgeMenu.DATA_STATUS -> status.ordinal();
                case QuantumBridgeMenu.DATA_RECEIVER -> receiver ? 1 : 0;
                case QuantumBridgeMenu.DATA_WHITELIST -> whitelist ? 1 : 0;
                case QuantumBridgeMenu.DATA_LINKS -> links.size();
                // The long per-minute rate is clamped to Integer.MAX_VALUE before it is split, so
                // the high half stays within 15 bits.
                case QuantumBridgeMenu.DATA_ITEMS_LOW -> (int) (Math.min(Integer.MAX_VALUE, itemMeter.perMinute(now)) & 0xFFFF);
                case QuantumBridgeMenu.DATA_ITEMS_HIGH -> (int) (Math.min(Integer.MAX_VALUE, itemMeter.perMinute(now)) >>> 16);
                case QuantumBridgeMenu.DATA_FLUID_LOW -> (int) (Math.min(Integer.MAX_VALUE, fluidMeter.perMinute(now)) & 0xFFFF);
                case QuantumBridgeMenu.DATA_FLUID_HIGH -> (int) (Math.min(Integer.MAX_VALUE, fluidMeter.perMinute(now)) >>> 16);
                // Unknown indices read as 0.
                default -> 0;
            };
        }

        // Writes from the client are ignored, so every value comes from server state.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return QuantumBridgeMenu.DATA_COUNT;
        }
    };

    public QuantumBridgeBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type comes from the registry entry, so the registry must be populated
        // before construction.
        super(ModBlockEntities.QUANTUM_BRIDGE.get(), pos, state);
    }

    // ---------- ServerTickable ----------

    @Override
    public void serverTick(ServerLevel level) {
        // Follows config changes while the game runs by resizing the storage whenever the
        // configured capacity differs.
        if (energy.getMaxEnergyStored() != PoeConfig.BRIDGE_ENERGY_CAPACITY.get()) {
            energy.setCapacity(PoeConfig.BRIDGE_ENERGY_CAPACITY.get());
        }
        // Only the energy lookup is given, which matches the energy-only side config.
        SideTransfer.tick(level, worldPosition, this, null, this::getEnergyForSide, null);

        long now = level.getGameTime();
        boolean active;

        if (receiver) {
            // Passive: it works while an emitter is delivering to it.
            active = now - lastReceived < WORK_LINGER;
            // A receiver stays RECEIVING for 40 ticks after the last markReceived call made by an
            // emitter.
            status = active ? Status.RECEIVING : Status.WAITING;
        } else {
            boolean moved = runEmitter(level);
            if (moved) {
                lastMoved = now;
                // A successful transfer means at least one link works, so an earlier LINK_LOST no
                // longer applies.
                linkLost = false;
            }
            // For example, a transfer at tick 100 keeps the bridge active until tick 139.
            active = now - lastMoved < WORK_LINGER;
            // WORKING while a recent transfer keeps the bridge active; link
            // problems recorded by runEmitter are kept.
            if (active && status != Status.NO_LINK && status != Status.LINK_LOST) {
                // If runEmitter set NO_LINK or LINK_LOST this tick, that status wins even while
                // the linger keeps the bridge active. Any other status set this tick gives way to
                // WORKING.
                status = Status.WORKING;
            }
        }

        // Mirror active, role and link state into the block state.
        BlockState state = getBlockState();
        // receiverLinked: a just-linked receiver shows as linked before its first transfer.
        boolean linked = receiver ? (receiverLinked || active) : !links.isEmpty();
        // Forced showcase display overrides both flags for the block state only. The status is not
        // changed.
        if (ShowcaseActive.forced(level, worldPosition)) {
            active = true;
            linked = true;
        }
        // setBlock runs only when at least one of the three properties differs, so a steady bridge
        // sends no block updates.
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active
                || state.getValue(QuantumBridgeBlock.RECEIVER) != receiver
                || state.getValue(QuantumBridgeBlock.LINKED) != linked) {
            // UPDATE_CLIENTS sends the change to clients.
            level.setBlock(worldPosition,
                    state.setValue(AbstractMachineBlock.ACTIVE, active)
                            .setValue(QuantumBridgeBlock.RECEIVER, receiver)
                            .setValue(QuantumBridgeBlock.LINKED, linked),
                    Block.UPDATE_CLIENTS);
        }
    }

    // ---------- emitter ----------

    private boolean runEmitter(ServerLevel level) {
        // Without a link the bridge does nothing.
        if (links.isEmpty()) {
            // linkLost tells apart a bridge whose links were all removed by resolveTargets from
            // one that was never linked.
            status = linkLost ? Status.LINK_LOST : Status.NO_LINK;
            return false;
        }

        // The source is the neighbour on the port face. Its capabilities are asked for on the face
        // that touches this bridge, which is the port direction reversed.
        Direction front = QuantumBridgeBlock.portOf(getBlockState());
        BlockPos sourcePos = worldPosition.relative(front);
        IItemHandler sourceItems = level.getCapability(Capabilities.ItemHandler.BLOCK, sourcePos, front.getOpposite());
        IFluidHandler sourceFluids = level.getCapability(Capabilities.FluidHandler.BLOCK, sourcePos,
                front.getOpposite());
        // Either handler alone is enough, and each move step below runs only for the handler that
        // exists.
        if (sourceItems == null && sourceFluids == null) {
            status = Status.NO_SOURCE;
            return false;
        }

        // Resolving may remove links, so links.isEmpty() in the next line reflects any removals
        // made during this call.
        List<QuantumBridgeBlockEntity> targets = resolveTargets(level);
        if (targets.isEmpty()) {
            // Links exist but no receiver is currently usable.
            status = !links.isEmpty() && !linkLost ? Status.WAITING : Status.LINK_LOST;
            return false;
        }

        // Tier 0 without a core. PoeConfig.byTier picks the fluid rate, item period and item
        // amount for the tier.
        int tier = getTier();
        // Reset before moving so the flags describe only this tick's attempts.
        blockedByEnergy = false;
        targetFull = false;
        boolean moved = false;

        // Fluid every tick, items on the slower clock.
        if (sourceFluids != null) {
            // The tier's millibucket rate scaled by upgrades is the most this tick can move across
            // all targets.
            int mb = moveFluid(sourceFluids, targets,
                    upgrades.scale(PoeConfig.byTier(PoeConfig.BRIDGE_FLUID, tier)));
            if (mb > 0) {
                fluidMeter.add(level.getGameTime(), mb);
                moved = true;
            }
        }
        // The timer advances only when the source has an item handler. For example, with a period
        // of 20 an item cycle runs every 20th tick.
        if (sourceItems != null && ++itemTimer >= PoeConfig.byTier(PoeConfig.BRIDGE_PERIOD, tier)) {
            itemTimer = 0;
            int items = moveItems(sourceItems, targets,
                    upgrades.scale(PoeConfig.byTier(PoeConfig.BRIDGE_ITEMS, tier)));
            if (items > 0) {
                itemMeter.add(level.getGameTime(), items);
                moved = true;
            }
        }

        // When nothing moved, lack of energy is reported first, then a full target, then an empty
        // or filtered-out source.
        if (!moved) {
            status = blockedByEnergy ? Status.NO_ENERGY
                    : targetFull ? Status.TARGET_FULL
                    : Status.NOTHING_TO_SEND;
        }
        return moved;
    }

    /**
     * The emitter's usable destinations: linked receiver bridges within the link
     * limit that are loaded, allowed across dimensions and able to run. Links whose
     * level or receiver is gone are dropped as they are met.
     */
    private List<QuantumBridgeBlockEntity> resolveTargets(ServerLevel level) {
        // Returns only receivers that can take deliveries now, in link-list order. The list may be
        // empty while links still exist.
        List<QuantumBridgeBlockEntity> out = new ArrayList<>();
        if (level.getServer() == null) {
            return out;
        }
        boolean dropped = false;
        // Only the first getLinkLimit() entries are considered. Later entries stay in the list but
        // are never used.
        int limit = getLinkLimit();
        int seen = 0;
        for (Iterator<GlobalPos> it = links.iterator(); it.hasNext();) {
            GlobalPos link = it.next();
            // Every entry visited counts toward the limit, including ones skipped as unloaded or
            // in another dimension.
            if (seen++ >= limit) {
                break;
            }
            // A dimension the server does not have is removed for good.
            ServerLevel targetLevel = level.getServer().getLevel(link.dimension());
            if (targetLevel == null) {
                it.remove();
                dropped = true;
                continue;
            }
            // When cross-dimension links are disabled, those links are skipped but kept, so
            // enabling the option brings them back.
            if (!link.dimension().equals(level.dimension()) && !PoeConfig.LINK_CROSS_DIMENSION.get()) {
                continue;
            }
            // Unloaded targets are skipped rather than removed, so a link survives while its chunk
            // is unloaded.
            if (!targetLevel.isLoaded(link.pos())) {
                continue;
            }
            // Removed if the block there is not a bridge, is a bridge in emitter role, or is this
            // bridge itself.
            if (!(targetLevel.getBlockEntity(link.pos()) instanceof QuantumBridgeBlockEntity bridge)
                    || !bridge.isReceiver() || bridge == this) {
                // The block at that position is no longer a receiver bridge.
                it.remove();
                dropped = true;
                continue;
            }
            // A receiver whose canRun check fails is kept as a link but gets nothing this tick.
            if (bridge.canRun(targetLevel, link.pos())) {
                out.add(bridge);
            }
        }
        // Removing entries shifts indices, so the cursor restarts at 0, and onLinksChanged saves
        // and resyncs the list.
        if (dropped) {
            linkLost = true;
            nextLink = 0;
            onLinksChanged();
        }
        return out;
    }

    /**
     * Moves up to {@code perOperation} items this cycle, round-robining across
     * targets.
     */
    private int moveItems(IItemHandler source, List<QuantumBridgeBlockEntity> targets, int perOperation) {
        int budget = perOperation;
        // The cost is rounded up, so for example 10 FE per item with an efficiency factor of 0.75
        // costs 8 per item.
        int fePerItem = (int) Math.ceil(PoeConfig.BRIDGE_FE_PER_ITEM.get() * upgrades.efficiencyFactor());
        if (PoeConfig.BRIDGE_REQUIRE_ENERGY.get()) {
            // When energy is required, the budget becomes the number of items the stored FE can
            // pay for, up to the upgrade-scaled amount.
            budget = BridgeMath.affordableItems(energy.getEnergyStored(), fePerItem, budget);
            if (budget <= 0) {
                blockedByEnergy = true;
                return 0;
            }
        }

        int total = 0;
        int n = targets.size();
        // Each target is tried at most once per cycle, and the loop stops once the budget is used.
        for (int i = 0; i < n && total < budget; i++) {
            // Starts at the cursor. For example, with 3 targets and nextLink 2 the order is 2, 0,
            // 1.
            QuantumBridgeBlockEntity target = targets.get((nextLink + i) % n);
            IItemHandler destination = target.frontItems();
            if (destination == null) {
                continue; // that receiver has nothing in front of it yet
            }
            // Each target gets only what is left of this cycle's budget, so the first target in
            // the order can take all of it.
            int moved = transferItems(source, destination, budget - total);
            if (moved > 0) {
                total += moved;
                target.markReceived();
            }
        }
        // The cursor advances once per item cycle, even when nothing moved, so the starting target
        // rotates. Math.max keeps the modulo from dividing by zero.
        nextLink = (nextLink + 1) % Math.max(1, n);

        if (total > 0 && PoeConfig.BRIDGE_REQUIRE_ENERGY.get()) {
            // FE is charged for the items actually moved, clamped to int range.
            energy.consumeInternal((int) Math.min(Integer.MAX_VALUE, BridgeMath.itemCost(total, fePerItem)));
        }
        return total;
    }

    /**
     * Moves up to {@code max} items through the filter. Never voids: whatever the
     * destination refuses goes back into the source, then into the world.
     */
    private int transferItems(IItemHandler source, IItemHandler destination, int max) {
        int moved = 0;
        // Scans source slots in order until max items have moved.
        for (int slot = 0; slot < source.getSlots() && moved < max; slot++) {
            // Simulated extraction first, so nothing leaves the source before the filter and
            // destination checks.
            ItemStack peek = source.extractItem(slot, max - moved, true);
            if (peek.isEmpty() || !passes(peek)) {
                continue;
            }
            // fits is what the destination would keep. For example, peeking 16 with 6 left over
            // gives 10.
            int fits = peek.getCount() - insert(destination, peek, true).getCount();
            if (fits <= 0) {
                // Marks a refusal for runEmitter's status even if other slots or targets later
                // succeed.
                targetFull = true;
                continue;
            }
            // Extracts only the amount the simulation said fits.
            ItemStack taken = source.extractItem(slot, fits, false);
            ItemStack left = insert(destination, taken, false);
            if (!left.isEmpty()) {
                // Simulation raced something else: return what would not fit.
                left = ItemHandlerHelper.insertItemStacked(source, left, false);
                // Anything the source will not take back is dropped as an item entity above the
                // bridge.
                if (!left.isEmpty() && level != null) {
                    Block.popResource(level, worldPosition.above(), left);
                }
            }
            // Counts only what stayed in the destination, which is also what moveItems pays for.
            moved += taken.getCount() - left.getCount();
        }
        return moved;
    }

    /**
     * Returns the part of the stack not inserted. With simulate true, neither handler is changed.
     */
    private static ItemStack insert(IItemHandler destination, ItemStack stack, boolean simulate) {
        ItemStack left = ItemHandlerHelper.insertItemStacked(destination, stack, simulate);
        // The full stack coming back means merging took nothing, so plain slot-by-slot insertion
        // is tried as a second pass.
        if (left.getCount() == stack.getCount()) {
            // No existing stack would take any: try a fresh slot.
            left = ItemHandlerHelper.insertItem(destination, stack, simulate);
        }
        return left;
    }

    /**
     * Moves up to {@code perTick} mB of the source's fluid toward the targets,
     * round-robining across them; what a target refuses goes back into the source.
     */
    private int moveFluid(IFluidHandler source, List<QuantumBridgeBlockEntity> targets, int perTick) {
        int budget = perTick;
        // Cost per bucket rounded up after the efficiency factor, as for items.
        int fePerBucket = (int) Math.ceil(PoeConfig.BRIDGE_FE_PER_BUCKET.get() * upgrades.efficiencyFactor());
        if (PoeConfig.BRIDGE_REQUIRE_ENERGY.get()) {
            // When energy is required, the budget is cut to what the stored FE can pay for.
            budget = BridgeMath.affordableFluid(energy.getEnergyStored(), fePerBucket, budget);
        }

        // Find out what the source holds before checking energy: a filtered-out
        // or empty source is not reported as lacking energy.
        FluidStack peek = source.drain(Math.max(1, budget), IFluidHandler.FluidAction.SIMULATE);
        // Only the first fluid the source yields is considered this tick.
        if (peek.isEmpty() || !passes(peek)) {
            return 0;
        }
        if (budget <= 0) {
            blockedByEnergy = true;
            return 0;
        }

        int total = 0;
        int n = targets.size();
        for (int i = 0; i < n && total < budget; i++) {
            // Uses the same cursor as moveItems but does not advance it, so fluid starts from the
            // target the next item cycle will start from.
            QuantumBridgeBlockEntity target = targets.get((nextLink + i) % n);
            IFluidHandler destination = target.frontFluids();
            if (destination == null) {
                continue;
            }
            // Offers each target only the smaller of the peeked amount and the remaining budget.
            int accepted = destination.fill(peek.copyWithAmount(Math.min(peek.getAmount(), budget - total)),
                    IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) {
                targetFull = true;
                continue;
            }
            // Drains exactly the simulated amount of the peeked fluid before filling the target
            // for real.
            FluidStack drained = source.drain(peek.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
            int filled = destination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
            // Whatever the real fill refused is returned to the source.
            if (filled < drained.getAmount()) {
                source.fill(drained.copyWithAmount(drained.getAmount() - filled), IFluidHandler.FluidAction.EXECUTE);
            }
            // Only filled amounts count toward the total, the meter and the charge.
            if (filled > 0) {
                total += filled;
                target.markReceived();
            }
        }

        // FE is charged for the millibuckets actually filled, clamped to int range.
        if (total > 0 && PoeConfig.BRIDGE_REQUIRE_ENERGY.get()) {
            energy.consumeInternal((int) Math.min(Integer.MAX_VALUE, BridgeMath.fluidCost(total, fePerBucket)));
        }
        return total;
    }

    /** Whether a candidate passes this bridge's filter. */
    public boolean passes(ItemStack stack) {
        // The loop stops at the first match.
        boolean listed = false;
        for (int i = 0; i < FILTER_SLOTS && !listed; i++) {
            ItemStack entry = filter.getStackInSlot(i);
            // Compares only the item type. For example, two swords with different damage both
            // match.
            listed = !entry.isEmpty() && ItemStack.isSameItem(entry, stack);
        }
        // Whitelist passes on listed; blacklist passes on unlisted.
        return whitelist == listed;
    }

    public boolean passes(FluidStack fluid) {
        boolean listed = false;
        for (int i = 0; i < FILTER_SLOTS && !listed; i++) {
            ItemStack entry = filter.getStackInSlot(i);
            // A filter slot matches a fluid when its item holds the same fluid, such as a filled
            // bucket.
            listed = !entry.isEmpty()
                    && FluidUtil.getFluidContained(entry)
                            .map(f -> FluidStack.isSameFluid(f, fluid))
                            .orElse(false);
        }
        return whitelist == listed;
    }

    // ---------- front-face helpers ----------

    @Nullable
    private IItemHandler frontItems() {
        // Called on a target bridge, so the lookup uses the target's own level, position and port.
        Direction front = QuantumBridgeBlock.portOf(getBlockState());
        return level == null ? null
                : level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(front),
                        front.getOpposite());
    }

    @Nullable
    private IFluidHandler frontFluids() {
        Direction front = QuantumBridgeBlock.portOf(getBlockState());
        return level == null ? null
                : level.getCapability(Capabilities.FluidHandler.BLOCK, worldPosition.relative(front),
                        front.getOpposite());
    }

    /** Called by an emitter that just delivered here. */
    private void markReceived() {
        // Called on the target by the emitter during moveItems and moveFluid. It drives the
        // receiver's RECEIVING status and its active property.
        if (level != null) {
            lastReceived = level.getGameTime();
        }
    }

    // ---------- link hooks ----------

    @Override
    public WirelessLinks.LinkResult addLink(GlobalPos target) {
        // The limit checks and the list change happen in LinkSource's default method. A LINKED
        // result clears the lost flag.
        WirelessLinks.LinkResult result = LinkSource.super.addLink(target);
        if (result == WirelessLinks.LinkResult.LINKED) {
            linkLost = false;
        }
        return result;
    }

    @Override
    public List<GlobalPos> getLinks() {
        // Returns the field itself, so changes made through it change this bridge's links
        // directly.
        return links;
    }

    @Override
    public int getLinkTier() {
        return getTier();
    }

    @Override
    public void onLinksChanged() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Resync the client with the new link list.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Marks this receiver as linked, turning {@code LINKED} on. */
    public void markLinked() {
        // The receiver side of a link, so the LINKED property turns on before any transfer.
        receiverLinked = true;
        setChanged();
    }

    // ---------- role ----------

    public void setReceiver(boolean receiver) {
        if (this.receiver != receiver) {
            this.receiver = receiver;
            // Clearing the flag leaves the new role unlinked until markLinked is called again.
            // Resetting the cursor drops the emitter's round-robin position.
            receiverLinked = false; // a new role starts unlinked
            nextLink = 0;
            setChanged();
            if (level != null && !level.isClientSide()) {
                // Writes the role into the block state at once instead of waiting for the next
                // tick.
                level.setBlock(worldPosition, getBlockState().setValue(QuantumBridgeBlock.RECEIVER, receiver),
                        Block.UPDATE_CLIENTS);
            }
        }
    }

    public boolean isReceiver() {
        return receiver;
    }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
        setChanged();
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    /** Handles a menu button id; returns false for an unknown id. */
    public boolean handleButton(int id) {
        // Returns true for every id it acts on, except when the unlink call itself returns false.
        switch (id) {
            case BUTTON_MODE -> setReceiver(!receiver);
            case BUTTON_FILTER_MODE -> setWhitelist(!whitelist);
            case BUTTON_CLEAR_LINKS -> {
                links.clear();
                linkLost = false;
                onLinksChanged();
            }
            default -> {
                if (id >= BUTTON_UNLINK_START) {
                    return unlink(id - BUTTON_UNLINK_START);
                }
                // Ids from 16 to 1499, and any port id while the bridge has no level, are rejected
                // with false.
                int side = id - BUTTON_PORT_BASE;
                if (side < 0 || side >= 6 || level == null) {
                    return false;
                }
                // Sets the port face that both source lookup and delivery use.
                QuantumBridgeBlock.setPort(level, worldPosition, Direction.from3DDataValue(side), null);
            }
        }
        return true;
    }

    // ---------- accessors ----------

    public Direction getPort() {
        return QuantumBridgeBlock.portOf(getBlockState());
    }

    /** Tier read from the core item; 0 without one. */
    public int getTier() {
        // Tier from the core in slot 0. This is also the transfer tier and the link tier.
        return core.getStackInSlot(0).getItem() instanceof TierCoreItem tier ? tier.getTier() : 0;
    }

    public Status getStatus() {
        return status;
    }

    public ItemStackHandler getCore() {
        return core;
    }

    public ItemStackHandler getFilter() {
        return filter;
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    @Override
    public int receiveWireless(int amount) {
        // Incoming wireless energy goes into the same storage the transfers draw on.
        return WirelessReceiver.fill(energy, amount);
    }

    @Override
    public MachineControl getControl() {
        return control;
    }

    @Override
    public MachineReport report() {
        long now = level != null ? level.getGameTime() : 0;
        // LINK_LOST, TARGET_FULL and NO_ENERGY fall through to ERROR.
        int severity = switch (status) {
            case WORKING, RECEIVING -> MachineReport.OK;
            case NO_LINK, NO_SOURCE, NOTHING_TO_SEND, WAITING -> MachineReport.IDLE;
            default -> MachineReport.ERROR;
        };
        // A receiver reports no activity, while an emitter reports its item and fluid rates per
        // minute.
        Component activity = receiver ? MachineReport.none()
                : Component.translatable("tablet.brinotro.bridge_flow",
                        MachineReport.formatNumber(itemMeter.perMinute(now)),
                        MachineReport.formatNumber(fluidMeter.perMinute(now)));
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                statusText(status), severity, activity);
    }

    /** Status line, translated. */
    public static Component statusText(Status status) {
        return Component.translatable(
                "gui.brinotro.bridge.status." + status.name().toLowerCase(Locale.ROOT));
    }

    // ---------- MenuProvider ----------

    @Override
    public Component getDisplayName() {
        // Uses the block's own name as the menu title.
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the bridge, the energy and status data, and the side-config and control
        // data.
        return new QuantumBridgeMenu(containerId, inventory, this, data, uiData);
    }

    // ---------- persistence ----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Status, cursor, item timer and the last-moved and last-received times are not saved, so
        // they start fresh after a reload.
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.put("Core", core.serializeNBT(registries));
        tag.put("Filter", filter.serializeNBT(registries));
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putBoolean("Receiver", receiver);
        tag.putBoolean("ReceiverLinked", receiverLinked);
        tag.putBoolean("Whitelist", whitelist);
        tag.putBoolean("LinkLost", linkLost);
        WirelessLinks.save(tag, links);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
        // Missing keys leave the current contents and energy in place.
        if (tag.contains("Core")) {
            core.deserializeNBT(registries, tag.getCompound("Core"));
        }
        if (tag.contains("Filter")) {
            filter.deserializeNBT(registries, tag.getCompound("Filter"));
        }
        if (tag.contains("Energy")) {
            energy.setEnergy(tag.getInt("Energy"));
        }
        // A missing key reads as false, so older saves load as emitters with a blacklist.
        receiver = tag.getBoolean("Receiver");
        receiverLinked = tag.getBoolean("ReceiverLinked");
        whitelist = tag.getBoolean("Whitelist");
        linkLost = tag.getBoolean("LinkLost");
        WirelessLinks.load(tag, links);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Client sync: role, filter mode, links and the core.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Receiver", receiver);
        tag.putBoolean("ReceiverLinked", receiverLinked);
        tag.putBoolean("Whitelist", whitelist);
        WirelessLinks.save(tag, links);
        tag.put("Core", core.serializeNBT(registries));
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stores a copy of the core in the item's container component, so the core stays with the
        // block when it is picked up.
        components.set(DataComponents.CONTAINER,
                ItemContainerContents.fromItems(List.of(core.getStackInSlot(0).copy())));
        components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Only the first listed stack is used, and it is placed into the core slot.
        List<ItemStack> items = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream()
                .toList();
        if (!items.isEmpty()) {
            core.setStackInSlot(0, items.get(0));
        }
        // A missing energy component sets the storage to 0.
        energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Core and Energy are dropped from the item's saved tag because the data components
        // already carry them.
        super.removeComponentsFromTag(tag);
        tag.remove("Core");
        tag.remove("Energy");
    }
}
