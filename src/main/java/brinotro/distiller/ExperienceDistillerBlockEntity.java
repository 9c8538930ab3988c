/*
 * Turns stored energy into an experience reserve counted in millibuckets, and moves that reserve
 * in and out through items, pipes and the player's own experience. Each server tick runs in a
 * fixed order: it produces experience from energy, converts one container item, pushes fluid to
 * neighbours, runs side transfer, updates the active block state and finally syncs the reserve
 * amount to clients. Three views of the same reserve (fill-only, drain-only, both) share the xpMb
 * counter, so every path in or out changes that one int and calls setChanged. Item, energy, fluid
 * and side settings are saved to NBT and also copied to and from item components when the block is
 * broken or placed.
 */
package brinotro.distiller;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.fluid.FluidDisplay;
import brinotro.fluid.FluidRules;
import brinotro.infuser.XpMath;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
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
import brinotro.registry.ModFluids;

/**
 * Converts energy into liquid experience held in an internal reserve.
 * Slot 0 takes empty buckets and glass bottles (filled from the reserve)
 * or experience buckets (emptied into it); players can also deposit or
 * withdraw their own experience through the menu buttons.
 */
public class ExperienceDistillerBlockEntity extends BlockEntity implements Upgradeable, MenuProvider,
        ServerTickable, FluidDisplay, WirelessReceiver, ControllableMachine, SideConfigurable {

    @Override public MachineUpgrades getUpgrades() { return this.upgrades; }

    /**
     * Control, upgrades and side config all take setChanged callbacks, so any change to them marks
     * the block entity dirty and gets saved.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    private final MachineUpgrades upgrades = MachineUpgrades.consumer(this::setChanged);
    /**
     * Fluids allow input, output or both, and are auto-handled by default with the two boolean
     * flags given; energy is input only; items allow every mode and default to BOTH.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                    SideMode.OUTPUT, SideMode.INPUT)
            .autoByDefault(ResourceType.FLUIDS, true, false)
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT),
                    SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                    SideMode.BOTH, SideMode.BOTH);
    /**
     * Kept apart from the data field below: this one carries side and control state, while data
     * carries energy, reserve and status.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    public SideConfig getSideConfig() { return sideConfig; }

    @Override public int getTransferTier() { return getTier(); }

    /** Side-configuration and control state shown in the menu. */
    public ContainerData getUiData() { return uiData; }

    /** Automation view of the item slots (container io). */
    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        return sidedItems(this.automation, side);
    }

    /** The machine's own energy buffer on the energy channel (sides honoured), or null if off. */
    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        return sidedEnergy(this.energy, side);
    }

    @Override public MachineControl getControl() { return this.control; }

    @Override
    public MachineReport report() {
        // Only STATUS_WORKING counts as ready, and the tablet shows the production rate only then;
        // any other status reports 0 mB per tick.
        boolean ready = this.status == STATUS_WORKING;
        String state = switch (this.status) {
            case STATUS_WORKING -> "gui.brinotro.distiller.working";
            case STATUS_FULL -> "gui.brinotro.distiller.full";
            default -> "gui.brinotro.distiller.no_energy";
        };
        return new MachineReport(this.energy.getEnergyStored(), this.energy.getMaxEnergyStored(),
                Component.translatable(state), MachineReport.severity(ready, !ready),
                Component.translatable("tablet.brinotro.mb_per_tick", ready ? rate() : 0));
    }

    public static final int STATUS_WORKING = 0;
    public static final int STATUS_NO_ENERGY = 1;
    public static final int STATUS_FULL = 2;

    public static final int BUTTON_DEPOSIT = 0;
    public static final int BUTTON_WITHDRAW = 1;
    public static final int BUCKET_MB = 1000;
    /**
     * Upper limit in mB offered to each neighbour per tick when pushing out of the reserve.
     */
    private static final int PUSH_PER_TICK = 2000;

    /**
     * Extraction limit is 0, so outside callers cannot pull energy out; production spends it
     * through consumeInternal.
     */
    private final MachineEnergyStorage energy = new MachineEnergyStorage(
            PoeConfig.DISTILLER_ENERGY_CAPACITY.get(), PoeConfig.DISTILLER_ENERGY_CAPACITY.get(),
            0, this::setChanged);

    /** The reserve, in millibuckets of XP (20 mB per point). */
    private int xpMb;
    /**
     * Starts as NO_ENERGY until the first tick works out the real state.
     */
    private int status = STATUS_NO_ENERGY;
    /**
     * Countdown that keeps the ACTIVE block state on for a short while after the last tick that
     * produced experience.
     */
    private int activeTicks;
    /**
     * Last amount sent to clients; -1 is never a real reserve, so with an empty reserve the first
     * tick always finds a change and sends an update.
     */
    private int syncedAmount = -1;

    public static final int SLOT_IN = 0;
    public static final int SLOT_OUT = 1;

    /**
     * A single slot holding at most one tier core; getTier reads it, and the tier drives rate().
     */
    private final ItemStackHandler core = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return stack.getItem() instanceof TierCoreItem; }
        @Override public int getSlotLimit(int slot) { return 1; }
    };

    /**
     * Slot IN takes only buckets, glass bottles and experience buckets; slot OUT rejects
     * everything here, so only processContainers places results in it.
     */
    private final ItemStackHandler containers = new ItemStackHandler(2) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == SLOT_IN && (stack.is(Items.BUCKET) || stack.is(Items.GLASS_BOTTLE)
                    || stack.is(ModFluids.EXPERIENCE_BUCKET.get()));
        }
    };

    /** Automation view (container hoppers / cables): deposit into IN, take from OUT. */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return 2; }
        @Override public ItemStack getStackInSlot(int slot) { return containers.getStackInSlot(slot); }
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return slot == SLOT_IN ? containers.insertItem(slot, stack, simulate) : stack;
        }
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == SLOT_OUT ? containers.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return containers.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == SLOT_IN && containers.isItemValid(slot, stack); }
    };

    /**
     * Fluid-handler view of the XP reserve; filling and draining can each
     * be switched off. Only fluids that {@link FluidRules} counts as
     * experience for this machine are accepted.
     */
    private class XpView implements IFluidHandler {
        private final boolean canFill;
        private final boolean canDrain;

        XpView(boolean canFill, boolean canDrain) {
            this.canFill = canFill;
            this.canDrain = canDrain;
        }

        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return getFluid(); }
        @Override public int getTankCapacity(int tank) { return PoeConfig.DISTILLER_TANK.get(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return canFill && isExperience(stack); }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Simulated and executed fills work out the same accepted amount; only an execute
            // actually adds to the reserve.
            if (!canFill || resource.isEmpty() || !isExperience(resource)) return 0;
            // One-element array through which FluidRules.fillExperience reports how many mB to add
            // to the reserve, while its return value is the amount of the offered resource used
            // up, as fill must return.
            long[] modMb = new long[1];
            // The free room is clamped at 0 so a reserve above the configured tank size, for
            // example after the config shrinks, accepts nothing.
            int used = FluidRules.fillExperience(resource,
                    Math.max(0, PoeConfig.DISTILLER_TANK.get() - xpMb), modMb);
            if (action.execute() && modMb[0] > 0) {
                xpMb += modMb[0];
                setChanged();
            }
            return used;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Draining by stack matches only the mod's own experience fluid, even though fill may
            // accept other fluids that FluidRules counts as experience.
            if (!resource.is(ModFluids.EXPERIENCE.get())) return FluidStack.EMPTY;
            return drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // A view with draining off always gives EMPTY; otherwise it hands out up to the whole
            // reserve, for example maxDrain 2000 with 750 mB stored returns 750.
            int amount = canDrain ? Math.max(0, Math.min(maxDrain, xpMb)) : 0;
            if (amount <= 0) return FluidStack.EMPTY;
            if (action.execute()) {
                xpMb -= amount;
                setChanged();
            }
            return new FluidStack(ModFluids.EXPERIENCE.get(), amount);
        }
    }

    /**
     * All three views wrap the same xpMb; they differ only in whether filling and draining are
     * allowed.
     */
    private final IFluidHandler input = new XpView(true, false);
    private final IFluidHandler output = new XpView(false, true);
    private final IFluidHandler tank = new XpView(true, true);

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Each int is split into 16-bit halves, since menu data is synced in short pieces;
                // for example 100000 energy gives low 34464 and high 1, rebuilt as (high << 16) |
                // low.
                case ExperienceDistillerMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case ExperienceDistillerMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case ExperienceDistillerMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case ExperienceDistillerMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case ExperienceDistillerMenu.DATA_XP_LOW -> xpMb & 0xFFFF;
                case ExperienceDistillerMenu.DATA_XP_HIGH -> xpMb >>> 16;
                case ExperienceDistillerMenu.DATA_TANK_LOW -> PoeConfig.DISTILLER_TANK.get() & 0xFFFF;
                case ExperienceDistillerMenu.DATA_TANK_HIGH -> PoeConfig.DISTILLER_TANK.get() >>> 16;
                case ExperienceDistillerMenu.DATA_STATUS -> status;
                default -> 0;
            };
        }

        // Read-only view: the server owns these values and ignores writes.
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return ExperienceDistillerMenu.DATA_COUNT; }
    };

    public ExperienceDistillerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXPERIENCE_DISTILLER.get(), pos, state);
    }

    private static boolean isExperience(FluidStack stack) {
        return FluidRules.isExperienceFor("experience_distiller", stack);
    }

    public int getTier() {
        // With no core in the slot, or a non-core item, the tier is 0.
        return core.getStackInSlot(0).getItem() instanceof TierCoreItem item ? item.getTier() : 0;
    }

    /** FE per XP point, scaled by the upgrades' efficiency factor and rounded up (at least 1). */
    public int fePerXp() {
        // The configured cost is multiplied by the upgrade factor and rounded up, for example 10
        // FE times 0.75 gives 7.5, rounded up to 8; the floor of 1 keeps production from ever
        // being free.
        return Math.max(1, (int) Math.ceil(PoeConfig.DISTILLER_FE_PER_XP.get() * upgrades.efficiencyFactor()));
    }

    /** Upgrade-aware mB produced per tick for this tier. */
    public int rate() {
        return this.upgrades.scale(PoeConfig.distillerRate(getTier()));
    }

    /** FE cost for a batch of mB, rounded up. */
    public static long energyFor(int mb, int fePerXp) {
        // Since 20 mB is one point, this is ceil(mb * fePerXp / 20); for example 50 mB at 7 FE per
        // point is 350, and (350 + 19) / 20 = 18. The long product keeps large batches from
        // overflowing.
        return ((long) mb * fePerXp + 19) / 20;
    }

    /** mB taken from the reserve to fill one bottle. */
    public static int bottleMb() {
        return PoeConfig.DISTILLER_BOTTLE_XP.get() * 20;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Brings the buffer in line with the configured capacity on every tick, so a config change
        // takes effect without replacing the block.
        if (this.energy.getMaxEnergyStored() != PoeConfig.DISTILLER_ENERGY_CAPACITY.get()) {
            this.energy.setCapacity(PoeConfig.DISTILLER_ENERGY_CAPACITY.get());
        }

        // Convert stored energy into XP
        int space = PoeConfig.DISTILLER_TANK.get() - this.xpMb;
        // Production is capped by the free room, so the reserve never passes the tank size this
        // way; if rate() is 0 or the tank is full, amount is not positive and the status reads
        // FULL.
        int amount = Math.min(rate(), space);
        boolean worked = false;
        if (amount <= 0) {
            this.status = STATUS_FULL;
        } else {
            long cost = energyFor(amount, fePerXp());
            // All or nothing: if the buffer cannot pay for the whole batch, nothing is produced
            // this tick, even when a smaller batch would be affordable.
            if (this.energy.getEnergyStored() >= cost) {
                // The cast is within range because cost is at most the stored energy, which is an
                // int.
                this.energy.consumeInternal((int) cost);
                this.xpMb += amount;
                this.status = STATUS_WORKING;
                worked = true;
                setChanged();
            } else {
                this.status = STATUS_NO_ENERGY;
            }
        }

        // Runs after production so a bucket or bottle can draw on experience made in this same
        // tick.
        processContainers();
        push(level);
        // The fluid handler is passed to side transfer only when fluid auto-pull is on; otherwise
        // null leaves fluids out.
        SideTransfer.tick(level, this.worldPosition, this,
                this::getItemsForSide, this::getEnergyForSide,
                this.sideConfig.isAutoPull(ResourceType.FLUIDS) ? this::getXpHandler : null);

        // Each producing tick resets the countdown to 60, after which it falls by one per idle
        // tick, so ACTIVE stays on for 60 ticks after work stops.
        this.activeTicks = worked ? 60 : Math.max(0, this.activeTicks - 1);
        BlockState state = getBlockState();
        boolean active = this.activeTicks > 0 | ShowcaseActive.forced(level, this.worldPosition);
        // The block state is only written when the flag actually changes, which avoids a block
        // update on every tick.
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(this.worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }

        // Clients are updated when the reserve has moved by at least 1% of the tank since the last
        // sync, for example a step of 100 for a 10000 mB tank, or when it switches between empty
        // and not empty.
        int step = Math.max(1, PoeConfig.DISTILLER_TANK.get() / 100);
        if (Math.abs(this.xpMb - this.syncedAmount) >= step || (this.xpMb == 0) != (this.syncedAmount == 0)) {
            this.syncedAmount = this.xpMb;
            level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void processContainers() {
        // Handles at most one item per tick; the input stack loses one item and the output stack
        // gains one.
        ItemStack in = this.containers.getStackInSlot(SLOT_IN);
        if (in.isEmpty()) return;

        ItemStack result;
        int delta;
        if (in.is(Items.BUCKET)) {
            result = new ItemStack(ModFluids.EXPERIENCE_BUCKET.get());
            // Filling a bucket or bottle takes from the reserve, so delta is negative; emptying an
            // experience bucket adds 1000 mB.
            delta = -BUCKET_MB;
        } else if (in.is(Items.GLASS_BOTTLE)) {
            result = new ItemStack(Items.EXPERIENCE_BOTTLE);
            delta = -bottleMb();
        } else if (in.is(ModFluids.EXPERIENCE_BUCKET.get())) {
            result = new ItemStack(Items.BUCKET);
            delta = BUCKET_MB;
        } else {
            return;
        }
        // Skips the item if the reserve would go below zero or above the tank size, for example an
        // empty bucket with only 800 mB stored.
        if (this.xpMb + delta < 0 || this.xpMb + delta > PoeConfig.DISTILLER_TANK.get()) return;

        ItemStack out = this.containers.getStackInSlot(SLOT_OUT);
        // The output slot must be empty, or hold the same item and components with room for one
        // more; otherwise the input waits.
        if (!out.isEmpty() && (!ItemStack.isSameItemSameComponents(out, result)
                || out.getCount() >= out.getMaxStackSize())) return;

        this.containers.extractItem(SLOT_IN, 1, false);
        if (out.isEmpty()) {
            this.containers.setStackInSlot(SLOT_OUT, result);
        } else {
            // A fresh copy with one more item is set instead of changing the stack in place, so
            // the handler's change callback runs.
            this.containers.setStackInSlot(SLOT_OUT, out.copyWithCount(out.getCount() + 1));
        }
        this.xpMb += delta;
        setChanged();
    }

    private void push(ServerLevel level) {
        // Nothing is pushed while the reserve is empty or fluid auto-eject is off.
        if (this.xpMb <= 0) return;
        if (!this.sideConfig.isAutoEject(ResourceType.FLUIDS)) return;
        for (Direction dir : Direction.values()) {
            // Each side is checked against the side config relative to the block's front, and only
            // sides that may output are used.
            if (!this.sideConfig.get(ResourceType.FLUIDS, dir, getFrontFacing()).canOutput()) continue;
            @Nullable IFluidHandler target = level.getCapability(Capabilities.FluidHandler.BLOCK,
                    this.worldPosition.relative(dir), dir.getOpposite());
            if (target == null) continue;
            // Goes through the drain-only view, so the push can only take from the reserve; each
            // qualifying neighbour may take up to PUSH_PER_TICK per tick.
            FluidUtil.tryFluidTransfer(target, this.output, PUSH_PER_TICK, true);
        }
    }

    /**
     * Menu buttons: DEPOSIT moves as many of the player's points as fit into
     * the reserve; WITHDRAW gives the player every whole point the reserve holds.
     */
    public boolean handleButton(int id, Player player) {
        // Client-side calls and non-server players do nothing and return false.
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (id == BUTTON_DEPOSIT) {
            // Free room is rounded down to whole points, so a deposit never pushes the reserve
            // past the tank size.
            long space = (PoeConfig.DISTILLER_TANK.get() - this.xpMb) / 20;
            long moved = XpMath.takeFromPlayer(serverPlayer, space);
            // Only the points XpMath actually took from the player are added, converted back at 20
            // mB each.
            this.xpMb += (int) (moved * 20L);
        } else if (id == BUTTON_WITHDRAW) {
            // Only whole points are given; for example 1050 mB gives 52 points, removes 1040 mB
            // and leaves 10 mB in the reserve.
            int points = this.xpMb / 20;
            XpMath.giveToPlayer(serverPlayer, points);
            this.xpMb -= points * 20;
        } else {
            return false;
        }
        setChanged();
        // The sound plays only when MachineSounds allows it for this machine; the transfer itself
        // has already happened either way.
        if (MachineSounds.allowed(this)) {
            player.level().playSound(null, this.worldPosition, SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.BLOCKS, 0.4F, 1.1F);
        }
        return true;
    }

    public ItemStackHandler getCoreSlot() {
        return this.core;
    }

    public ItemStackHandler getContainers() {
        return this.containers;
    }

    public IItemHandler getAutomationItems() {
        return this.automation;
    }

    /** Accepts energy sent wirelessly. */
    @Override
    public int receiveWireless(int amount) {
        return WirelessReceiver.fill(this.energy, amount);
    }

    public MachineEnergyStorage getEnergyStorage() {
        return this.energy;
    }

    @Nullable
    public IFluidHandler getXpHandler(@Nullable Direction side) {
        // Unsided access may only fill; sided access follows the side configuration.
        return side == null ? this.input : sidedFluids(this.tank, side);
    }

    public IFluidHandler getTank() {
        return this.tank;
    }

    public int getXpMb() {
        return this.xpMb;
    }

    @Override
    public net.neoforged.neoforge.fluids.FluidStack getFluid() {
        // An empty reserve is reported as FluidStack.EMPTY, not as a zero-amount experience stack.
        return this.xpMb > 0 ? new net.neoforged.neoforge.fluids.FluidStack(
                ModFluids.EXPERIENCE.get(), this.xpMb) : net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    }

    @Override
    public int getClientCapacity() {
        return PoeConfig.DISTILLER_TANK.get();
    }

    @Override
    public float[] getFluidBounds() {
        return new float[] { 6.75F, 14.65F, 4.15F, 11.85F, 3.85F, 11.35F };
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets both data blocks: data for energy, reserve and status, uiData for side and
        // control state.
        return new ExperienceDistillerMenu(containerId, inventory, this, this.data, this.uiData);
    }

    /** Only the reserve amount is sent to clients. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client only needs the reserve amount to draw the fluid, so the update tag holds just
        // that one value.
        CompoundTag tag = new CompoundTag();
        tag.putInt("XpMb", this.xpMb);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it too carries only XpMb.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        this.control.save(tag);
        this.upgrades.save(tag, registries);
        this.sideConfig.save(tag);
        tag.put("Core", this.core.serializeNBT(registries));
        tag.put("Containers", this.containers.serializeNBT(registries));
        tag.putInt("Energy", this.energy.getEnergyStored());
        // Written under the same key as the update tag, so full saves and client syncs agree.
        tag.putInt("XpMb", this.xpMb);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.control.load(tag);
        this.upgrades.load(tag, registries);
        this.sideConfig.load(tag);
        if (tag.contains("Core")) this.core.deserializeNBT(registries, tag.getCompound("Core"));
        if (tag.contains("Containers")) this.containers.deserializeNBT(registries, tag.getCompound("Containers"));
        // Energy is restored only when the key is present; a missing key keeps whatever the buffer
        // already holds.
        if (tag.contains("Energy")) this.energy.setEnergy(tag.getInt("Energy"));
        // A missing key reads as 0, and a negative stored value is clamped to 0.
        this.xpMb = Math.max(0, tag.getInt("XpMb"));
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Core and both container slots go into CONTAINER, the reserve into a fluid component.
        List<ItemStack> all = new ArrayList<>(); all.add(this.core.getStackInSlot(0).copy());
        all.add(this.containers.getStackInSlot(SLOT_IN).copy());
        all.add(this.containers.getStackInSlot(SLOT_OUT).copy());
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(all));
        // The reserve is stored as a copy of the fluid stack, so an empty reserve becomes an empty
        // fluid content.
        components.set(ModDataComponents.ENERGY.get(), this.energy.getEnergyStored());
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(getFluid()));
        this.sideConfig.collect(components);
        this.control.collect(components);
        this.upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // A shorter list only fills the slots it covers; slots beyond it keep their current
        // stacks.
        var items = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().toList();
        if (items.size() > 0) this.core.setStackInSlot(0, items.get(0));
        if (items.size() > 1) this.containers.setStackInSlot(SLOT_IN, items.get(1));
        if (items.size() > 2) this.containers.setStackInSlot(SLOT_OUT, items.get(2));
        // With no component present, energy and the reserve are both set to 0 rather than kept.
        this.energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        this.xpMb = input.getOrDefault(ModDataComponents.TANK_FLUID, SimpleFluidContent.EMPTY).getAmount();
        this.sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        this.control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        this.upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Removes the keys whose values the components already carry, so item data does not hold
        // each value twice.
        super.removeComponentsFromTag(tag);
        tag.remove("Core");
        tag.remove("Containers");
        tag.remove("Energy");
        tag.remove("XpMb");
    }
}
