/*
 * Runs the server side of a two-by-two freezing machine. Each tick it reapplies config capacities
 * and, once per eight ticks with a position-based offset, exchanges items and fluids with
 * neighbours according to the side config. It also advances a progress counter that calls runBatch
 * when a cycle completes. runBatch turns water and energy into ice items in four output slots, or
 * into cryofluid in a second tank, one unit at a time and only after checking there is room.
 * Automation gets restricted views: items can only be extracted, fluid fills reach only the water
 * tank and drains take only cryofluid. The menu reads state through a ContainerData that splits
 * ints into 16-bit halves, while clients receive update tags sent by sync, which is throttled by a
 * water-change threshold and a dirty flag.
 */
package brinotro.freezer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;

/**
 * Cryo Freezer core: water + FE → ice items, or cryofluid from water. One BE
 * serves every part of the 2x2.
 *
 * Consumption is per produced unit, gated before each item: never produce without
 * consuming. Cycle time, items per cycle, and energy/unit are all upgradeable.
 */
public class CryoFreezerBlockEntity extends CoreMachineBlockEntity implements TwoByTwoMachineBlock.Contents {
    /**
     * Sizes the output handler, the extraction-only automation view and the drop list loops, so
     * all of these stay in step.
     */
    public static final int OUTPUTS = 4;
    /**
     * Status codes are stored in NBT and sent to the menu as raw ints; statusKey maps them to
     * translation suffixes and failed() marks 2, 3, 4 and 6 as problems.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_NO_WATER = 2;
    public static final int STATUS_NO_ENERGY = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_OFF = 5;
    public static final int STATUS_TIER_LOW = 6;
    public static final int BUTTON_PRODUCT = 100;
    /**
     * The machine exchanges items and fluids with neighbours once every this many ticks, not every
     * tick.
     */
    private static final int TRANSFER_INTERVAL = 8;
    /**
     * After a productive batch, the block stays active for this many ticks; a cycle longer than
     * this lets it go inactive between batches.
     */
    private static final int WORKING_HOLD = 40;

    /**
     * The ordinal indexes the FREEZER_WATER, FREEZER_ENERGY and FREEZER_MIN_TIER config arrays and
     * is what gets saved, so reordering constants changes both the config mapping and loaded
     * products.
     */
    public enum Product {
        ICE("ice"),
        PACKED_ICE("packed_ice"),
        BLUE_ICE("blue_ice"),
        CRYOFLUID("cryofluid");

        private final String id;

        Product(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * CRYOFLUID yields an empty stack because store makes it as fluid; icon swaps in the
         * bucket for display.
         */
        public ItemStack item() {
            return switch (this) {
                case ICE -> new ItemStack(Items.ICE);
                case PACKED_ICE -> new ItemStack(Items.PACKED_ICE);
                case BLUE_ICE -> new ItemStack(Items.BLUE_ICE);
                case CRYOFLUID -> ItemStack.EMPTY;
            };
        }

        public ItemStack icon() {
            return this == CRYOFLUID ? new ItemStack(ModFluids.CRYOFLUID_BUCKET.get()) : item();
        }

        public int water() {
            return PoeConfig.FREEZER_WATER[ordinal()].get();
        }

        public int energy() {
            return PoeConfig.FREEZER_ENERGY[ordinal()].get();
        }

        public int minTier() {
            return PoeConfig.FREEZER_MIN_TIER[ordinal()].get();
        }

        /**
         * Clamps out-of-range indexes instead of throwing, e.g. of(7) gives CRYOFLUID and of(-1)
         * gives ICE, so a bad saved value still loads.
         */
        public static Product of(int index) {
            return values()[Math.max(0, Math.min(values().length - 1, index))];
        }
    }

    /**
     * Output changes only raise clientDirty; serverTick turns that into a sync at most once every
     * ten ticks.
     */
    private final ItemStackHandler output = new ItemStackHandler(OUTPUTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            clientDirty = true;
        }
    };

    /**
     * Set by output slot changes and cleared by sync.
     */
    private boolean clientDirty;

    /**
     * Accepts only water; the 16000 mB capacity is replaced from config on every server tick.
     */
    private final FluidTank water = new FluidTank(16_000, stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /**
     * Tank changes here mark the block dirty but, unlike the output slots, do not raise
     * clientDirty.
     */
    private final FluidTank cryofluid = new FluidTank(8_000, stack -> stack.is(ModFluids.CRYOFLUID.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    private Product product = Product.ICE;
    private int status = STATUS_IDLE;
    private int progress;
    /**
     * Starts far in the past so the block is inactive at first: at game time 0, 0 - (-1000) = 1000
     * is not below WORKING_HOLD.
     */
    private long lastBatch = -1_000L;
    /**
     * Water amount at the last sync, compared against the current amount to decide when a resync
     * is due.
     */
    private int syncedWater = -1;

    /**
     * Each 32-bit value is split into low and high 16-bit halves because container data slots are
     * sent as 16-bit values; e.g. 70000 FE becomes low 4464 and high 1. Progress and cycle length
     * are clamped to 0xFFFF instead.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case CryoFreezerMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case CryoFreezerMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case CryoFreezerMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case CryoFreezerMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case CryoFreezerMenu.DATA_STATUS -> status;
                case CryoFreezerMenu.DATA_PROGRESS -> Math.min(0xFFFF, progress);
                case CryoFreezerMenu.DATA_CYCLE -> Math.min(0xFFFF, cycleTicks());
                case CryoFreezerMenu.DATA_WATER_LOW -> water.getFluidAmount() & 0xFFFF;
                case CryoFreezerMenu.DATA_WATER_HIGH -> water.getFluidAmount() >>> 16;
                case CryoFreezerMenu.DATA_CRYO_LOW -> cryofluid.getFluidAmount() & 0xFFFF;
                case CryoFreezerMenu.DATA_CRYO_HIGH -> cryofluid.getFluidAmount() >>> 16;
                case CryoFreezerMenu.DATA_PRODUCT -> product.ordinal();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Read-only mirror of server state.
        }

        @Override
        public int getCount() {
            return CryoFreezerMenu.DATA_COUNT;
        }
    };

    public CryoFreezerBlockEntity(BlockPos pos, BlockState state) {
        // Energy capacity is passed as a config supplier rather than a fixed number.
        super(ModBlockEntities.CRYO_FREEZER.get(), pos, state, PoeConfig.FREEZER_ENERGY_CAPACITY::get);
    }

    @Override
    protected MachineUpgrades createUpgrades() {
        return MachineUpgrades.batch(this::setChanged);
    }

    public ItemStackHandler getOutput() {
        return output;
    }

    public FluidTank getWater() {
        return water;
    }

    public FluidTank getCryofluid() {
        return cryofluid;
    }

    public ContainerData getData() {
        return data;
    }

    /**
     * Item sides may only be OUTPUT or OFF, while fluid sides may use any of the four modes; items
     * default to OUTPUT and fluids to BOTH.
     */
    @Override
    protected SideConfig configureSides(SideConfig sides) {
        EnumSet<SideMode> items = EnumSet.of(SideMode.OUTPUT, SideMode.OFF);
        EnumSet<SideMode> fluids = EnumSet.of(
                SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH, SideMode.OFF);
        return sides
                .add(ResourceType.ITEMS, items, SideMode.OUTPUT, SideMode.OUTPUT)
                .add(ResourceType.FLUIDS, fluids, SideMode.BOTH, SideMode.BOTH)
                .autoByDefault(ResourceType.ITEMS, true, false)
                .autoByDefault(ResourceType.FLUIDS, true, false);
    }

    @Override
    protected IItemHandler automationItems() {
        return automationItems;
    }

    @Override
    protected IFluidHandler automationFluids() {
        return fluids;
    }

    @Override
    protected boolean autoTransfersItemsHere() {
        return false;
    }

    /**
     * Extraction-only view of the output slots: insertItem hands the stack back untouched and
     * isItemValid always rejects.
     */
    private final IItemHandler automationItems = new IItemHandler() {
        @Override
        public int getSlots() {
            return OUTPUTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return output.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return output.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return output.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    /**
     * Tank 0 is water and any other index maps to cryofluid; fill only ever reaches the water tank
     * and both drains only ever take from cryofluid.
     */
    private final IFluidHandler fluids = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? water.getFluid() : cryofluid.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank == 0 ? water.getCapacity() : cryofluid.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only tank 0 reports valid fluids, so the cryofluid tank never advertises accepting
            // anything.
            return tank == 0 && water.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return water.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return cryofluid.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return cryofluid.drain(maxDrain, action);
        }
    };

    public IFluidHandler getFluidHandler() {
        return fluids;
    }

    public Product getProduct() {
        return product;
    }

    /** No-op (and no sync) if already current. */
    public void setProduct(Product value) {
        if (product != value) {
            product = value;
            // Resetting progress keeps a partial cycle of the previous product from counting
            // toward the new one.
            progress = 0;
            setChanged();
            sync();
        }
    }

    /**
     * Compares the machine tier with the configured minimum for that product.
     */
    public boolean unlocked(Product p) {
        return getTier() >= p.minTier();
    }

    /**
     * The tier indexes the speed list; tiers past its end get 1.0, and the 0.01 floor keeps the
     * divisor in cycleTicks positive.
     */
    public double coreSpeed() {
        List<? extends Double> list = PoeConfig.FREEZER_CORE_SPEED.get();
        int tier = getTier();
        return tier < list.size() ? Math.max(0.01, list.get(tier)) : 1.0;
    }

    /**
     * Base ticks divided by core speed, times the upgrade time factor, rounded and at least 1;
     * e.g. base 100, speed 2.0, factor 0.5 gives 25 ticks.
     */
    public int cycleTicks() {
        return Math.max(1, (int) Math.round(PoeConfig.FREEZER_CYCLE_TICKS.get() / coreSpeed()
                * upgrades.timeFactor()));
    }

    public int batchSize() {
        return upgrades.stackBatch(PoeConfig.FREEZER_STACK);
    }

    public int energyPerUnit() {
        return upgrades.energy(product.energy());
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Capacities are reapplied every tick so config edits take effect on loaded machines.
        refreshCapacity();
        water.setCapacity(PoeConfig.FREEZER_WATER_TANK.get());
        cryofluid.setCapacity(PoeConfig.FREEZER_CRYOFLUID_TANK.get());

        // Adding the packed position staggers transfer ticks between machines instead of having
        // them all move on the same tick.
        if ((level.getGameTime() + worldPosition.asLong()) % TRANSFER_INTERVAL == 0L) {
            transfer(level);
        }

        // While disabled or blocked by redstone, the tick returns here before touching progress,
        // so it is held rather than reset.
        if (!control.isEnabled() || !control.allows(level.hasNeighborSignal(worldPosition))) {
            setStatus(STATUS_OFF);
            setActive(level, false);
            return;
        }
        if (!unlocked(product)) {
            // The stored product is above the current tier: never produce from the wrong
            // tier, and surface why instead of silently never consuming.
            progress = 0;
            setStatus(STATUS_TIER_LOW);
        } else if (++progress >= cycleTicks()) {
            progress = 0;
            runBatch(level);
        }
        // Active for WORKING_HOLD ticks after the last batch that produced anything.
        setActive(level, level.getGameTime() - lastBatch < WORKING_HOLD);

        // Syncs when water has drifted more than 500 mB from the last sent amount, or when outputs
        // changed, the latter only on every tenth game tick.
        if (Math.abs(water.getFluidAmount() - syncedWater) > 500
                || (clientDirty && level.getGameTime() % 10L == 0L)) {
            sync();
        }
    }

    /**
     * Verify-then-consume loop: water/energy are taken only for items actually stored,
     * so a jam can never eat resources.
     */
    public int runBatch(ServerLevel level) {
        // runBatch is public, so it repeats the tier check rather than relying on serverTick.
        if (!unlocked(product)) {
            setStatus(STATUS_TIER_LOW);
            return 0;
        }
        int want = batchSize();
        int made = 0;
        int perWater = product.water();
        int perEnergy = energyPerUnit();
        boolean noWater = false;
        boolean noEnergy = false;
        boolean full = false;
        // Each unit is checked for water, energy and a simulated store before anything is
        // consumed; e.g. wanting 4 units with water for 2.5 makes 2 and records noWater.
        while (made < want) {
            if (water.getFluidAmount() < perWater) {
                noWater = true;
                break;
            }
            if (energy.getEnergyStored() < perEnergy) {
                noEnergy = true;
                break;
            }
            if (!store(true)) {
                full = true;
                break;
            }
            water.drain(perWater, IFluidHandler.FluidAction.EXECUTE);
            energy.consumeInternal(perEnergy);
            store(false);
            made++;
        }
        // A partial batch still counts as working; a failure status is set only when nothing was
        // made.
        if (made > 0) {
            lastBatch = level.getGameTime();
            setStatus(STATUS_WORKING);
            sync();
        } else {
            // When several limits hit, the reported cause is chosen in order: output full, then no
            // energy, then no water.
            setStatus(full ? STATUS_OUTPUT_FULL : noEnergy ? STATUS_NO_ENERGY
                    : noWater ? STATUS_NO_WATER : STATUS_IDLE);
        }
        return made;
    }

    /** Insert one product unit, simulated or real. @return whether it fully fit. */
    private boolean store(boolean simulate) {
        // Each cryofluid unit adds the configured per-cycle amount and fits only if the tank
        // accepts all of it.
        if (product == Product.CRYOFLUID) {
            FluidStack made = new FluidStack(ModFluids.CRYOFLUID.get(),
                    PoeConfig.FREEZER_CRYOFLUID_PER_CYCLE.get());
            return cryofluid.fill(made, simulate ? IFluidHandler.FluidAction.SIMULATE
                    : IFluidHandler.FluidAction.EXECUTE) == made.getAmount();
        }
        // insertItemStacked spreads the single item across slots, merging into existing stacks
        // before empty ones.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(output, product.item(), simulate);
        return rest.isEmpty();
    }

    private void setStatus(int value) {
        // Syncs only on an actual change, so repeating the same status each cycle sends nothing.
        if (status != value) {
            status = value;
            setChanged();
            sync();
        }
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public long getLastBatch() {
        return lastBatch;
    }

    /** Push output items/cryofluid out and pull water in on the side config. */
    public void transfer(ServerLevel level) {
        boolean ejectItems = sideConfig.isAutoEject(ResourceType.ITEMS);
        boolean ejectFluids = sideConfig.isAutoEject(ResourceType.FLUIDS);
        boolean pullFluids = sideConfig.isAutoPull(ResourceType.FLUIDS);
        // Skips all neighbour lookups when no auto mode is on.
        if (!ejectItems && !ejectFluids && !pullFluids) {
            return;
        }
        Direction facing = getFrontFacing();
        // Every part of the 2x2 is visited, and faces that touch another part are skipped, so only
        // true outward neighbours are used.
        List<BlockPos> parts = TwoByTwoMachineBlock.allPositions(worldPosition, facing);
        for (BlockPos part : parts) {
            for (Direction dir : Direction.values()) {
                BlockPos outside = part.relative(dir);
                if (parts.contains(outside)) {
                    continue;
                }
                // Side modes are configured relative to the front, so each world direction is
                // mapped back before lookup.
                RelativeSide side = relative(dir, facing);
                if (ejectItems && sideConfig.get(ResourceType.ITEMS, side).canOutput()) {
                    IItemHandler other = level.getCapability(Capabilities.ItemHandler.BLOCK, outside, dir.getOpposite());
                    if (other != null) {
                        for (int s = 0; s < OUTPUTS; s++) {
                            ItemStack out = output.getStackInSlot(s);
                            if (!out.isEmpty()) {
                                // A copy is offered so the slot is changed only through
                                // setStackInSlot, and only when something actually moved.
                                ItemStack rest = ItemHandlerHelper.insertItemStacked(other, out.copy(), false);
                                if (rest.getCount() != out.getCount()) {
                                    output.setStackInSlot(s, rest);
                                }
                            }
                        }
                    }
                }
                SideMode fluidMode = sideConfig.get(ResourceType.FLUIDS, side);
                // The neighbour's fluid handler is fetched only when an eject or pull could happen
                // on this face.
                if ((ejectFluids && fluidMode.canOutput() && !cryofluid.isEmpty())
                        || (pullFluids && fluidMode.canInput())) {
                    IFluidHandler other = level.getCapability(Capabilities.FluidHandler.BLOCK, outside, dir.getOpposite());
                    if (other != null) {
                        if (ejectFluids && fluidMode.canOutput() && !cryofluid.isEmpty()) {
                            // Offers the whole cryofluid stack and then drains exactly what the
                            // neighbour accepted.
                            int moved = other.fill(cryofluid.getFluid().copy(), IFluidHandler.FluidAction.EXECUTE);
                            if (moved > 0) {
                                cryofluid.drain(moved, IFluidHandler.FluidAction.EXECUTE);
                            }
                        }
                        if (pullFluids && fluidMode.canInput() && water.getSpace() > 0) {
                            // Simulates draining water up to the free space first, then drains
                            // what was offered and fills it into the tank.
                            FluidStack offered = other.drain(new FluidStack(Fluids.WATER, water.getSpace()),
                                    IFluidHandler.FluidAction.SIMULATE);
                            if (!offered.isEmpty()) {
                                water.fill(other.drain(offered, IFluidHandler.FluidAction.EXECUTE),
                                        IFluidHandler.FluidAction.EXECUTE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the relative side whose direction for this facing matches the world direction,
     * falling back to FRONT if none does.
     */
    private static RelativeSide relative(Direction world, Direction facing) {
        for (RelativeSide side : RelativeSide.values()) {
            if (side.toDirection(facing) == world) {
                return side;
            }
        }
        return RelativeSide.FRONT;
    }

    // ---- MachineReport ----

    @Override
    public MachineReport report() {
        // Status and product become translation keys under the cryo_freezer gui prefix.
        Component state = Component.translatable("gui.brinotro.cryo_freezer.status." + statusKey(status));
        Component production = Component.translatable("gui.brinotro.cryo_freezer.product." + product.id());
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(), state,
                MachineReport.severity(status == STATUS_WORKING, failed(status)), production);
    }

    /**
     * IDLE, WORKING and OFF are not failures; every other status defined here is.
     */
    public static boolean failed(int status) {
        return status == STATUS_NO_WATER || status == STATUS_NO_ENERGY
                || status == STATUS_OUTPUT_FULL || status == STATUS_TIER_LOW;
    }

    public static String statusKey(int status) {
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_NO_WATER -> "no_water";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_OFF -> "off";
            case STATUS_TIER_LOW -> "tier_low";
            default -> "idle";
        };
    }

    @Override
    public List<Component> upgradeEffects() {
        // Cycle time is shown in seconds at 20 ticks each, one decimal, e.g. 30 ticks gives "1.5".
        return List.of(Component.translatable("gui.brinotro.cryo_freezer.upgrade",
                String.format(Locale.ROOT, "%.1f", cycleTicks() / 20.0),
                batchSize(),
                energyPerUnit()));
    }

    // ---- menu ----

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CryoFreezerMenu(containerId, inventory, this);
    }

    @Override
    public void dropContents() {
        // Outputs ride on the 2x2 drop (extraItems).
    }

    @Override
    protected List<ItemStack> extraItems() {
        // Returns the slot stacks in slot order for the 2x2 drop, which restoreExtraItems reads
        // back by index.
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < OUTPUTS; i++) {
            list.add(output.getStackInSlot(i));
        }
        return list;
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> items) {
        // Writes back by index, ignoring entries past OUTPUTS and leaving slots past the list's
        // end unchanged.
        for (int i = 0; i < OUTPUTS && i < items.size(); i++) {
            output.setStackInSlot(i, items.get(i));
        }
    }

    // ---- components ----

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Both tank contents travel with the item form of the block as data components.
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(water.getFluid()));
        components.set(ModDataComponents.SECOND_TANK_FLUID.get(),
                SimpleFluidContent.copyOf(cryofluid.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        SimpleFluidContent w = input.get(ModDataComponents.TANK_FLUID.get());
        // Each tank is overwritten only when its component is present, so missing data leaves the
        // tank as it is.
        if (w != null) {
            water.setFluid(w.copy());
        }
        SimpleFluidContent c = input.get(ModDataComponents.SECOND_TANK_FLUID.get());
        if (c != null) {
            cryofluid.setFluid(c.copy());
        }
    }

    // ---- persistence / sync ----

    private void sync() {
        // Runs only on the server; recording the water level and clearing clientDirty here resets
        // both throttles in serverTick.
        if (level != null && !level.isClientSide()) {
            syncedWater = water.getFluidAmount();
            clientDirty = false;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Progress is saved to disk only; clients see it through the menu data instead of the
        // update tag.
        tag.putInt("Progress", progress);
        saveClientData(tag, registries);
    }

    /**
     * Shared by disk saving and the client update tag so both carry the same outputs, tanks,
     * product, status and batch time.
     */
    private void saveClientData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Output", output.serializeNBT(registries));
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.put("Cryofluid", cryofluid.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Product", product.ordinal());
        tag.putInt("Status", status);
        tag.putLong("LastBatch", lastBatch);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Output is guarded against a missing tag; the tanks read whatever compound getCompound
        // returns, and Status is taken as the raw stored int.
        if (tag.contains("Output")) {
            output.deserializeNBT(registries, tag.getCompound("Output"));
        }
        progress = tag.getInt("Progress");
        water.readFromNBT(registries, tag.getCompound("Water"));
        cryofluid.readFromNBT(registries, tag.getCompound("Cryofluid"));
        product = Product.of(tag.getInt("Product"));
        status = tag.getInt("Status");
        // Older data without LastBatch falls back to the same inactive default as a new block.
        lastBatch = tag.contains("LastBatch") ? tag.getLong("LastBatch") : -1_000L;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag adds the client fields on top of the base tag, which sync sends via
        // sendBlockUpdated.
        CompoundTag tag = super.getUpdateTag(registries);
        saveClientData(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // This packet is built from getUpdateTag, so it carries the same fields as the initial
        // chunk data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
