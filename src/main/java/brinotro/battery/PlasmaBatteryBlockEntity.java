/*
 * Keeps a long energy buffer bounded by a capacity derived from the block's tier, and moves energy
 * three ways each server tick: sided automation through SideTransfer, charging the single item
 * slot, and pushing to wireless links. All intake goes through receive and all output through
 * extract, chargeItem or sendWireless, each capped by transferLimit minus what already moved this
 * tick. serverTick first sets redstoneBlocked, which stops every output path but never intake,
 * then folds the per-tick counters into a 20-tick average and zeroes them so budgets renew.
 * Clients get a charge fraction, the links and the link tier through the update tag, and the
 * stored amount travels on the dropped item as a data component.
 */
package brinotro.battery;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.advancement.ModTriggers;
import brinotro.config.PoeConfig;
import brinotro.linker.LinkCoreHandler;
import brinotro.linker.LinkSource;
import brinotro.linker.WirelessLinks;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineReport;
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
 * The Plasma Battery's storage. Buffers Forge Energy, exposes it on configurable faces, charges
 * an item in its charge slot and sends energy to linked devices.
 */
public class PlasmaBatteryBlockEntity extends BlockEntity implements Upgradeable, MenuProvider, ServerTickable, WirelessReceiver,
        ControllableMachine, LinkSource, SideConfigurable {
    /**
     * Energy in FE. setStored and receive keep it within 0..capacity, while loading only clamps it
     * below at zero.
     */
    private long stored;

    /**
     * Speed-only upgrade set whose changes mark the block dirty; transferLimit scales by it.
     */
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    /** Linked targets and the link core that sets their limit. */
    private final List<GlobalPos> links = new ArrayList<>();
    /**
     * Handed onLinksChanged as its callback, so changes to the core mark the block dirty and
     * re-sync clients.
     */
    private final LinkCoreHandler linkCore = new LinkCoreHandler(this::onLinksChanged);
    /**
     * Link tier read from the update tag; getLinkTier uses it only on the client.
     */
    private int clientLinkTier;

    /**
     * Redstone mode holder; serverTick asks it each tick whether output may run.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

    /** Single charge slot. Accepts energy items that can receive charge. */
    private final ItemStackHandler chargeSlot = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block dirty so slot changes are saved with the chunk.
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only stacks exposing an item energy capability that can currently receive are
            // accepted.
            IEnergyStorage cap = stack.getCapability(Capabilities.EnergyStorage.ITEM);
            return cap != null && cap.canReceive();
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item at a time, so each charge offer targets exactly one stack.
            return 1;
        }
    };

    /** Energy that already crossed into or out of the battery this tick (caps each transfer budget). */
    private long receivedThisTick;
    /**
     * Counts extraction, item charging and wireless sends together, so all outputs share one
     * per-tick budget.
     */
    private long sentThisTick;

    /** Flow averaged over a rolling one-second window (shown in the tablet). */
    private long inWindow;
    /**
     * Sums of per-tick totals over the window; avgIn and avgOut are per-tick averages, e.g. 20
     * ticks of 200 FE in gives 4000 / 20 = 200.
     */
    private long outWindow;
    private int windowTicks;
    private int avgIn;
    private int avgOut;

    /** Whether output is currently blocked by the redstone control. */
    private boolean redstoneBlocked;

    /** Last charge value pushed to clients, so we only re-sync when it changes. */
    private float syncedCharge = -1f;

    /** True when the stack can take no more charge or is not chargeable at all. */
    public static boolean isCharged(ItemStack stack) {
        // A stack with no energy capability also counts as charged, so automation can pull it out
        // rather than leave it stuck.
        IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        return energy == null || !energy.canReceive() || energy.getEnergyStored() >= energy.getMaxEnergyStored();
    }

    /** Synced charge (0..1) for client rendering. */
    private float clientCharge;

    /** Energy and item side modes with their defaults. */
    private final SideConfig sideConfig = new SideConfig(
            () -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                    SideMode.OUTPUT, SideMode.INPUT)
            .autoByDefault(ResourceType.ENERGY, true, false)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                    SideMode.OFF, SideMode.OFF, SideMode.OFF, SideMode.OFF, SideMode.INPUT, SideMode.OUTPUT);

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override
    public int getTransferTier() {
        // The transfer tier is the block's own tier.
        return getTier();
    }

    /** Max transfer per tick, scaled by the machine's speed upgrades. */
    public long transferLimit() {
        // One budget per direction per tick: receive checks it against receivedThisTick, outputs
        // against sentThisTick.
        return upgrades.scale(PoeConfig.batteryTransfer(getTier()));
    }

    @Override
    public int energyTransferPerTick() {
        // Clamped because the energy API works in int while the config value is a long.
        return (int) Math.min(Integer.MAX_VALUE, transferLimit());
    }

    /**
     * Shares sideConfig and control with the menu so face modes and redstone mode show on the
     * client.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    public ContainerData getUiData() {
        return uiData;
    }

    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        // The automation wrapper is passed to sidedItems with the face, which decides what that
        // face may reach.
        return sidedItems(automationCharge, side);
    }

    /** Handler for unsided access: accepts energy, never extracts. */
    private final IEnergyStorage input = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The result fits in int because receive never accepts more than maxReceive.
            return (int) receive(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Unsided access never drains the battery.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            // Clamped so batteries holding more than Integer.MAX_VALUE report the maximum instead
            // of wrapping negative.
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getCapacity());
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

    /** Face energy handler supporting both receive and extract; the side config restricts it per face. */
    private final IEnergyStorage both = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Same receive path as unsided access, so faces share the per-tick intake budget.
            return (int) receive(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction through faces counts against sentThisTick alongside item charging and
            // wireless sends.
            return (int) extract(maxExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getCapacity());
        }

        @Override
        public boolean canExtract() {
            // Reports the redstone pause; extract also returns 0 then, so callers that skip this
            // check still get nothing.
            return !redstoneBlocked;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    /** External charge-slot access for automation: inserts, and extracts only a fully charged item. */
    private final IItemHandler automationCharge = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return chargeSlot.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Goes through chargeSlot so its validity check and one-item limit apply to automation
            // too.
            return chargeSlot.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only a full or non-chargeable item can be pulled, so pipes never remove a
            // half-charged stack.
            return isCharged(chargeSlot.getStackInSlot(slot))
                    ? chargeSlot.extractItem(slot, amount, simulate)
                    : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return chargeSlot.isItemValid(slot, stack);
        }
    };

    private final IEnergyStorage output = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) extract(maxExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getCapacity());
        }

        @Override
        public boolean canExtract() {
            return !redstoneBlocked;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    };

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // stored is split into four 16-bit chunks, lowest first: 70000 (0x11170) gives
                // chunk 0 = 0x1170 = 4464 and chunk 1 = 1, the rest 0.
                case 0, 1, 2, 3 -> (int) ((stored >>> (16 * (index - PlasmaBatteryMenu.DATA_STORED_0))) & 0xFFFF);
                case 4, 5, 6, 7 -> (int) ((getCapacity() >>> (16 * (index - PlasmaBatteryMenu.DATA_CAPACITY_0))) & 0xFFFF);
                // Averages are non-negative ints, so the upper half after >>> 16 is at most 0x7FFF
                // and both halves fit 16 bits.
                case PlasmaBatteryMenu.DATA_IN_LOW -> avgIn & 0xFFFF; case PlasmaBatteryMenu.DATA_IN_HIGH -> avgIn >>> 16;
                case PlasmaBatteryMenu.DATA_OUT_LOW -> avgOut & 0xFFFF; case PlasmaBatteryMenu.DATA_OUT_HIGH -> avgOut >>> 16;
                // Ordinal of the current redstone mode, for the menu's mode button.
                case PlasmaBatteryMenu.DATA_REDSTONE_MODE -> control.getMode().ordinal();
                case PlasmaBatteryMenu.DATA_REDSTONE_BLOCKED -> redstoneBlocked ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored, so the menu cannot change server values through this object.
        @Override
        public void set(int index, int value) {
            // Server-authoritative; no client writes.
        }

        @Override
        public int getCount() {
            return PlasmaBatteryMenu.DATA_COUNT;
        }
    };

    public PlasmaBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLASMA_BATTERY.get(), pos, state);
    }

    public long getCapacity() {
        // Capacity is looked up from config on every call, so a config change applies at once.
        return PoeConfig.batteryCapacity(getTier());
    }

    public int getTier() {
        // Falls back to tier 1 when the block state is not a PlasmaBatteryBlock.
        return getBlockState().getBlock() instanceof PlasmaBatteryBlock battery ? battery.getTier() : 1;
    }

    public long getStored() {
        return stored;
    }

    public void setStored(long value) {
        // Example with capacity 1000: 1500 becomes 1000 and -5 becomes 0.
        stored = Math.max(0L, Math.min(getCapacity(), value));
        setChanged();
    }

    /** Energy access for a given face; unsided access only receives. */
    @Nullable
    public IEnergyStorage getEnergyFor(@Nullable Direction side) {
        // Unsided callers get the receive-only handler; each face gets the two-way handler,
        // filtered by sidedEnergy.
        return side == null ? input : sidedEnergy(both, side);
    }

    /** Accepts charge limited by rate and free capacity. Returns the amount accepted. */
    private long receive(long amount, boolean simulate) {
        // Example: limit 1000 with 600 received leaves budget 400, and with 300 free space and 500
        // offered, 300 is accepted. If stored exceeds a lowered capacity, free space is negative
        // and the outer max makes it 0.
        long budget = Math.max(0L, transferLimit() - receivedThisTick);
        long accepted = Math.max(0L, Math.min(amount, Math.min(budget, getCapacity() - stored)));
        // A simulated call reports the same amount but changes nothing.
        if (!simulate && accepted > 0L) {
            stored += accepted;
            receivedThisTick += accepted;
            setChanged();
        }
        return accepted;
    }

    /** Releases charge limited by rate and stored charge. Blocked entirely on redstone pause. */
    private long extract(long amount, boolean simulate) {
        // Checked before the budget, so a paused battery refuses even simulated extraction.
        if (redstoneBlocked) {
            return 0L;
        }
        long budget = Math.max(0L, transferLimit() - sentThisTick);
        long taken = Math.max(0L, Math.min(amount, Math.min(budget, stored)));
        if (!simulate && taken > 0L) {
            stored -= taken;
            sentThisTick += taken;
            setChanged();
        }
        return taken;
    }

    /** Accepts energy arriving over a wireless link. */
    @Override
    public int receiveWireless(int amount) {
        // Wireless intake draws on the same per-tick receive budget as face intake.
        return (int) receive(amount, false);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Set first so face extraction, item charging and wireless sends later in this tick all
        // see the current signal.
        redstoneBlocked = !control.allows(level.hasNeighborSignal(worldPosition));

        // Sided automation (items and energy).
        SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyFor, null);

        // Receiving is not gated here; only the output paths are skipped while paused.
        if (!redstoneBlocked) {
            // Charge whatever sits in the slot, capped by the per-tick transfer rate.
            chargeItem();
            // Serve every reachable linked device from this same rate budget.
            sendWireless(level);
        }

        // Rolling one-second flow average for the tablet readout.
        inWindow += receivedThisTick;
        // Totals are added to the window and the counters zeroed, which is what renews both
        // budgets for the next tick.
        outWindow += sentThisTick;
        receivedThisTick = 0L;
        sentThisTick = 0L;
        // The window closes at exactly 20 ticks, so the averages divide by 20.
        if (++windowTicks >= 20) {
            avgIn = (int) Math.min(Integer.MAX_VALUE, inWindow / windowTicks);
            avgOut = (int) Math.min(Integer.MAX_VALUE, outWindow / windowTicks);
            inWindow = 0L;
            outWindow = 0L;
            windowTicks = 0;
            // Award nearby players once the battery is full.
            if (getCharge() >= 0.999f) {
                // Checked at each window end, every 20 ticks while the battery stays at or above
                // 99.9%, for players within 16 blocks.
                ModTriggers.awardNearby(level, worldPosition, 16, "battery_full");
            }
        }

        // Keep clients in step with the charge level; only sync when the charge actually moved
        // or crossed zero.
        float charge = getCharge();
        // Syncs when the fraction moves by more than 0.004, or on crossing zero. From 0.5, 0.503
        // does not sync but 0.505 does, and 0 to 0.002 syncs though below the threshold.
        // syncedCharge starts at -1, so the first tick always syncs.
        if (Math.abs(charge - syncedCharge) > 0.004f || (charge == 0f) != (syncedCharge == 0f)) {
            syncedCharge = charge;
            // Makes the client receive the update packet built from getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Drains stored charge into the charge-slot item via its Forge Energy capability. */
    private void chargeItem() {
        ItemStack stack = chargeSlot.getStackInSlot(0);
        // Nothing to do without an item or without stored energy.
        if (stack.isEmpty() || stored <= 0L) {
            return;
        }
        IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        if (energy == null || !energy.canReceive()) {
            return;
        }
        // Offer is the lower of stored energy and the full transfer limit, clamped to int for the
        // item API.
        int offer = (int) Math.min(Integer.MAX_VALUE, Math.min(stored, transferLimit()));
        int accepted = energy.receiveEnergy(offer, false);
        if (accepted > 0) {
            stored -= accepted;
            // Counting the charge as sent leaves wireless links only the remainder of the budget.
            sentThisTick += accepted;
            setChanged();
        }
    }

    /** Pushes charge to each reachable linked device from the shared per-tick transfer budget. */
    private void sendWireless(ServerLevel level) {
        // Skips the WirelessLinks call when nothing is linked.
        if (links.isEmpty()) {
            return;
        }
        // The supplier re-reads stored and sentThisTick on each call, so later links see what
        // earlier ones used. A nonzero second result entry makes the block re-sync its links.
        int[] result = WirelessLinks.send(
                level, links,
                // Offer capped by stored energy and the remaining rate budget.
                () -> (int) Math.min(Integer.MAX_VALUE, Math.min(stored, Math.max(0L, transferLimit() - sentThisTick))),
                offer -> {
                    // Deducts exactly the amount passed back and counts it against the output
                    // budget.
                    stored -= offer;
                    sentThisTick += offer;
                    setChanged();
                },
                getLinkLimit());
        if (result[1] != 0) {
            onLinksChanged();
        }
    }

    // --- transmit links ---

    @Override
    public java.util.List<GlobalPos> getLinks() {
        // Returns the live list, so changes by callers alter this battery's links directly.
        return links;
    }

    @Override
    public int getLinkTier() {
        // Client mirrors the synced tier (handler contents don't reach the client).
        return level != null && level.isClientSide() ? clientLinkTier : linkCore.tier();
    }

    @Override
    public void onLinksChanged() {
        // Marks dirty, then on the server resends the update tag so clients see the new links and
        // tier.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public LinkCoreHandler getLinkCore() {
        return linkCore;
    }

    // --- Machine control ---

    @Override
    public MachineControl getControl() {
        return control;
    }

    /** Not gated by the control; redstone only blocks its output. */
    @Override
    public boolean gatedByControl() {
        return false;
    }

    @Override
    public MachineReport report() {
        // Status precedence: paused, then full, then empty, then ok.
        String status = redstoneBlocked
                ? "tablet.brinotro.status.output_blocked"
                : stored >= getCapacity() ? "tablet.brinotro.status.battery_full"
                : stored <= 0L ? "tablet.brinotro.status.battery_empty"
                : "tablet.brinotro.status.battery_ok";
        // Severity checks empty first, so a paused empty battery shows output_blocked with ERROR
        // severity.
        int severity = stored <= 0L ? MachineReport.ERROR
                : redstoneBlocked ? MachineReport.IDLE
                : MachineReport.OK;
        // Value and maximum are the raw stored and capacity; the flow line uses the 20-tick
        // averages.
        return new MachineReport(stored, getCapacity(),
                Component.translatable(status), severity,
                Component.translatable("tablet.brinotro.battery_flow",
                        MachineReport.formatNumber(avgIn),
                        MachineReport.formatNumber(avgOut)));
    }

    public ItemStackHandler getChargeSlot() {
        return chargeSlot;
    }

    /** Charge fraction 0..1. */
    public float getCharge() {
        long capacity = getCapacity();
        // Guards against zero capacity and caps the fraction at 1 when stored exceeds a lowered
        // capacity.
        return capacity <= 0L ? 0f : (float) Math.min(1D, (double) stored / capacity);
    }

    /** Client-side mirror of the synced fill level (0..1). */
    public float getClientCharge() {
        return clientCharge;
    }

    /** Game time the fill last rose on the client. */
    private long clientRiseTime = Long.MIN_VALUE / 2;

    /** True for 100 ticks after the synced charge last rose, while not full. */
    public boolean isClientCharging() {
        // clientRiseTime starts at Long.MIN_VALUE / 2 so the subtraction cannot overflow and reads
        // as long ago until the first rise.
        return level != null && clientCharge < 0.999f && level.getGameTime() - clientRiseTime < 100L;
    }

    // --- BlockEntity plumbing ---

    /** Menu buttons: 0 cycles the redstone mode, any other id unlinks slot (id - 1500). */
    public boolean handleMenuButton(int id) {
        // Cycling the redstone mode always reports handled.
        if (id == PlasmaBatteryMenu.BUTTON_REDSTONE) {
            control.setMode(control.getMode().next());
            return true;
        }
        // Any other id is offset and handed to unlink, whose result is returned as is.
        return unlink(id - PlasmaBatteryMenu.BUTTON_UNLINK_START);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries only the charge fraction, the links and the link tier; the exact stored amount
        // is never sent.
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Charge", getCharge());
        brinotro.linker.WirelessLinks.save(tag, links);
        tag.putInt("LinkTier", linkCore.tier());
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet body comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives both data objects so it can show energy, flow and redstone state as
        // well as face modes.
        return new PlasmaBatteryMenu(containerId, inventory, this, data, uiData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Charge and LinkTier are not written here; the link tier is restored through the saved
        // link core.
        super.saveAdditional(tag, registries);
        tag.putLong("Stored", stored);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.put("ChargeSlot", chargeSlot.serializeNBT(registries));
        tag.put("LinkCore", linkCore.serializeNBT(registries));
        brinotro.linker.WirelessLinks.save(tag, links);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Charge is present only in update tags, so saved data leaves clientCharge untouched.
        if (tag.contains("Charge")) {
            float charge = tag.getFloat("Charge");
            // Note when the fill rises on the client.
            if (level != null && level.isClientSide() && charge > clientCharge + 1.0E-5f) {
                clientRiseTime = level.getGameTime();
            }
            clientCharge = charge;
        }
        if (tag.contains("Stored")) {
            // Negative values are clamped to zero; there is no upper clamp on load.
            stored = Math.max(0L, tag.getLong("Stored"));
        }
        if (tag.contains("ChargeSlot")) {
            chargeSlot.deserializeNBT(registries, tag.getCompound("ChargeSlot"));
        }
        if (tag.contains("LinkCore")) {
            linkCore.deserializeNBT(registries, tag.getCompound("LinkCore"));
        }
        // getInt yields 0 when the key is missing, as in saved data, which leaves the server-side
        // value unused.
        clientLinkTier = tag.getInt("LinkTier");
        // Read with the same helper and format that saveAdditional and getUpdateTag write.
        brinotro.linker.WirelessLinks.load(tag, links);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
    }

    // --- Item-form persistence: the stored charge rides on the stack ---

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The stored amount goes onto the dropped item, where the item's bar and tooltip read it.
        components.set(ModDataComponents.BATTERY_ENERGY.get(), stored);
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // A missing component places an empty battery.
        stored = Math.max(0L, input.getOrDefault(ModDataComponents.BATTERY_ENERGY.get(), 0L));
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG.get()));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED.get()));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES.get()));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Removes the block-entity copy so the stored amount lives only in the item component.
        tag.remove("Stored");
    }
}
