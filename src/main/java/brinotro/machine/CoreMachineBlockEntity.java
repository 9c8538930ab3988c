/*
 * Holds a machine's energy store, a one-slot tier core handler, side config, machine control and
 * upgrades, and hands them to automation per side. Each call to refreshCapacity re-reads the
 * capacity supplier and, on a server level, passes the sided item, energy and fluid accessors to
 * SideTransfer. State is written to block NBT by saveAdditional and loadAdditional, and to item
 * components by collectImplicitComponents and applyImplicitComponents, where the container list
 * holds the core first and any subclass items after it. Changes to energy, control, upgrades and
 * the core slot all call setChanged, so the block entity is marked for saving.
 */
package brinotro.machine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.command.ShowcaseActive;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModDataComponents;

/**
 * Base for machines with an energy store, a tier core slot, side configuration,
 * machine control and upgrades.
 */
public abstract class CoreMachineBlockEntity extends BlockEntity implements MenuProvider, ServerTickable,
        WirelessReceiver, ControllableMachine, SideConfigurable, Upgradeable {

    /**
     * Read once in the constructor to size the store and again on each refreshCapacity, so a
     * supplier whose value changes resizes the store.
     */
    private final IntSupplier capacity;
    protected final MachineEnergyStorage energy;
    protected final MachineControl control = new MachineControl(this::setChanged);
    /**
     * Field initializers run before any subclass constructor, so an override of createUpgrades
     * cannot rely on subclass fields, which are still unset when it runs.
     */
    protected final MachineUpgrades upgrades = createUpgrades();

    protected MachineUpgrades createUpgrades() {
        // Default upgrades report their changes through setChanged, like the other state holders.
        return MachineUpgrades.consumer(this::setChanged);
    }

    // Energy row: only the input mode is allowed, and it is the default.
    protected final SideConfig sideConfig = configureSides(new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT));
    /**
     * Declared after sideConfig and control because initializers run in source order; both are
     * already built when this line reads them.
     */
    protected final ContainerData uiData = MachineUiData.server(sideConfig, control);

    /** Hook for subclasses to add resource rows to the side config. */
    protected SideConfig configureSides(SideConfig sides) {
        // Returning the argument unchanged leaves only the energy row, which accepts input alone.
        return sides;
    }

    /**
     * The machine's item/fluid handlers, wrapped per side by the side config
     * before automation sees them.
     */
    @Nullable
    protected IItemHandler automationItems() {
        // A null result means the machine exposes no items, and getItemsForSide wraps that null
        // per side.
        return null;
    }

    @Nullable
    protected IFluidHandler automationFluids() {
        return null;
    }

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override
    public int getTransferTier() {
        // Side transfers run at the core's tier, which is 0 when the slot is empty.
        return getTier();
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        // Calls automationItems on every lookup, so a subclass may return a different handler over
        // time.
        return sidedItems(automationItems(), side);
    }

    @Nullable
    public IFluidHandler getFluidsForSide(@Nullable Direction side) {
        return sidedFluids(automationFluids(), side);
    }

    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        // Energy is always present, unlike items and fluids, which subclasses may leave null.
        return sidedEnergy(energy, side);
    }

    // Single slot that only accepts one tier core.
    protected final ItemStackHandler core = new ItemStackHandler(1) {
        // Marks the block entity dirty before the subclass hook runs, so the slot change is saved
        // whatever onCoreChanged does.
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            onCoreChanged();
        }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            // Insertion accepts only tier cores; everything else is refused.
            return stack.getItem() instanceof TierCoreItem;
        }
        @Override public int getSlotLimit(int slot) {
            // A limit of 1 means a stack of cores inserts a single core.
            return 1;
        }
    };

    protected CoreMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, IntSupplier capacity) {
        super(type, pos, state);
        this.capacity = capacity;
        // The supplier is read here, so the store starts with the capacity current at
        // construction.
        int max = capacity.getAsInt();
        this.energy = new MachineEnergyStorage(max, max, 0, this::setChanged);
    }

    /** Keeps the capacity in line with the supplier and runs side transfers on the server. */
    protected void refreshCapacity() {
        int max = capacity.getAsInt();
        // Calls setCapacity only when the value differs, avoiding a write on ticks where nothing
        // changed.
        if (energy.getMaxEnergyStored() != max) {
            energy.setCapacity(max);
        }
        if (level instanceof ServerLevel server) {
            // Passing null instead of the item accessor leaves items out of the transfer, while
            // energy and fluids are always offered.
            SideTransfer.tick(server, worldPosition, this,
                    autoTransfersItemsHere() ? this::getItemsForSide : null,
                    this::getEnergyForSide, this::getFluidsForSide);
        }
    }

    protected boolean autoTransfersItemsHere() {
        // Subclasses return false to keep SideTransfer from moving their items.
        return true;
    }

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    // === Upgradeable ===

    @Override
    public List<Component> upgradeEffects() {
        return List.of();
    }

    /** Called when the core slot changes. */
    protected void onCoreChanged() {
    }

    /** Tier of the installed core, or 0 without one. */
    public int getTier() {
        // An empty slot holds no TierCoreItem, so the pattern fails and the result is 0.
        return core.getStackInSlot(0).getItem() instanceof TierCoreItem t ? t.getTier() : 0;
    }

    /** Consumes the amount if enough energy is stored; returns whether it did. */
    protected boolean spend(int amount) {
        // All or nothing: with 50 stored and an amount of 80 this returns false and leaves the 50
        // untouched.
        if (energy.getEnergyStored() < amount) return false;
        energy.consumeInternal(amount);
        return true;
    }

    /** Updates the block's ACTIVE property; a showcase can force it on. */
    protected void setActive(ServerLevel level, boolean active) {
        BlockState bs = getBlockState();
        // The OR lets a showcase force ACTIVE on but never turn it off.
        active |= ShowcaseActive.forced(level, worldPosition);
        // Blocks without the ACTIVE property are skipped, and the block is rewritten only when the
        // value changes, with UPDATE_CLIENTS so clients see the new state.
        if (bs.hasProperty(AbstractMachineBlock.ACTIVE)
                && bs.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, bs.setValue(AbstractMachineBlock.ACTIVE, active), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    public ItemStackHandler getCore() {
        return core;
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    @Override
    public int receiveWireless(int amount) {
        // Incoming wireless energy goes straight into the machine's store.
        return WirelessReceiver.fill(energy, amount);
    }

    // === ControllableMachine ===

    @Override
    public MachineControl getControl() {
        return control;
    }

    // === Menu ===

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    // Items beyond the core that are stored in the container component, in order.
    protected List<ItemStack> extraItems() {
        // The order returned here is the order restoreExtraItems receives back, starting right
        // after the core.
        return List.of();
    }

    protected void restoreExtraItems(List<ItemStack> stacks) {
    }

    // === Persistence ===

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // Control, side config and upgrades write their own keys, and the core and energy follow
        // under "Core" and "Energy".
        control.save(tag);
        sideConfig.save(tag);
        upgrades.save(tag, reg);
        tag.put("Core", core.serializeNBT(reg));
        tag.putInt("Energy", energy.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        control.load(tag);
        sideConfig.load(tag);
        upgrades.load(tag, reg);
        // Both keys are checked first, so a tag without them keeps the current core and energy.
        if (tag.contains("Core")) core.deserializeNBT(reg, tag.getCompound("Core"));
        if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
    }

    /**
     * Writes the machine's state into item components: the tier core at 0, then
     * the subclass's items, plus energy, side config, control and upgrades.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        List<ItemStack> all = new ArrayList<>();
        // Stacks are copied so the item component never shares instances with the live handler.
        all.add(core.getStackInSlot(0).copy());
        for (ItemStack stack : extraItems()) all.add(stack.copy());
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(all));
        components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // A missing container component falls back to EMPTY, which gives an empty list.
        List<ItemStack> all = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().toList();
        // An empty list leaves the core and extras unchanged; otherwise index 0 is the core, and
        // three stacks would give restoreExtraItems the last two.
        if (!all.isEmpty()) {
            core.setStackInSlot(0, all.get(0));
            restoreExtraItems(all.subList(1, all.size()));
        }
        // Unlike the container, a missing energy component resets the store to 0.
        energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        // The component may be absent, so these calls can receive null.
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Drops the core, energy and upgrades keys from the tag, since that state is carried by
        // the item components.
        tag.remove("Core");
        tag.remove("Energy");
        tag.remove("Upgrades");
    }

}
