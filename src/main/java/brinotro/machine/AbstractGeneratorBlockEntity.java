package brinotro.machine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.TierCoreItem;
import brinotro.item.UpgradeCardItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.side.SidedAccess;
import brinotro.multiblock.PortTarget;
import brinotro.multiblock.StructureValidator;
import brinotro.pool.GenerationPool;
import brinotro.pool.PoolManager;
import brinotro.processing.OperationProcessor;
import brinotro.registry.ModDataComponents;

/**
 * Shared behaviour of every generator: an energy buffer, a tier core slot, five
 * upgrade card slots and the output slots. A generator supplies its
 * {@link MachineType}, whose pool key selects the generation pool it draws from.
 */
public abstract class AbstractGeneratorBlockEntity extends BlockEntity
        implements MenuProvider, ServerTickable, PortTarget, WirelessReceiver,
        ControllableMachine, SideConfigurable {

    /**
     * Slot layout: 0 is the tier core, 1..5 are cards, 6..41 are output (42 in total). Saved
     * stacks are re-seated by index, so reordering these shifts saved items into other roles.
     */
    public static final int SLOT_CORE = 0;
    public static final int FIRST_CARD_SLOT = 1;
    public static final int CARD_SLOTS = 5;
    /** First slot reserved for output. */
    public static final int FIRST_OUTPUT_SLOT = FIRST_CARD_SLOT + CARD_SLOTS;
    public static final int OUTPUT_SLOTS = 36;
    public static final int TOTAL_SLOTS = FIRST_OUTPUT_SLOT + OUTPUT_SLOTS;

    /** Ticks after activity stops before the block model returns to idle. */
    private static final int ACTIVE_LINGER_TICKS = 20;

    private final MachineType machineType;
    /**
     * Marks the block entity dirty on every slot change so the chunk is saved.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
            // super restores the saved slot count; a saved inventory of a different size is copied
            // by index into a 42-slot list, e.g. 40 saved slots keep all 40 and gain 2 empty ones,
            // while slots past 42 are dropped.
            super.deserializeNBT(provider, nbt);
            // If the slot layout changed between versions, re-seat existing stacks
            // rather than discard the whole inventory.
            if (this.stacks.size() != TOTAL_SLOTS) {
                NonNullList<ItemStack> resized = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
                for (int i = 0; i < Math.min(this.stacks.size(), TOTAL_SLOTS); i++) {
                    resized.set(i, this.stacks.get(i));
                }
                this.stacks = resized;
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            // The core slot holds exactly one item; upgrade cards get a
            // configurable stack count.
            if (slot == SLOT_CORE) {
                return 1;
            }
            // Card slots (1..5) use the configured stack size; output slots keep the handler's
            // default limit.
            return slot < FIRST_OUTPUT_SLOT
                    ? PoeConfig.CARD_MAX_STACK.get() : super.getSlotLimit(slot);
        }

        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            // For card slots, also cap by the card's own stack limit.
            if (slot >= FIRST_CARD_SLOT && slot < FIRST_OUTPUT_SLOT) {
                // The effective card limit is the smallest of the slot limit, the default
                // per-stack limit and CardMath.slotLimit.
                return Math.min(super.getStackLimit(slot, stack),
                        CardMath.slotLimit(stack));
            }
            return super.getStackLimit(slot, stack);
        }
    };
    private final MachineEnergyStorage energy;
    private final OutputOnlyItemHandler outputHandler;
    private final MachineControl control = new MachineControl(this::setChanged);
    // Rolling output meter + per-side IO configuration.
    private final ProductionMeter meter = new ProductionMeter();
    /**
     * Changing any side mode calls SideConfigurable.onSidesChanged.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.OUTPUT), SideMode.OFF, SideMode.OUTPUT)
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    /** Output produced but not yet fully moved into the output slots. */
    private final List<ItemStack> pendingOutput = new ArrayList<>();

    private int progress;
    /** Game ticks elapsed since the last tick the machine was producing. */
    private int ticksSinceWork = ACTIVE_LINGER_TICKS;
    /**
     * Kept at least 1 by runMachine, so the progress ratio never has a zero maximum.
     */
    private int maxProgress = 1;
    private int energyCostPerTick;
    private MachineStatus status = MachineStatus.NO_CORE;

    /** Whether the multiblock frame is built correctly. */
    private boolean formed;
    /**
     * problemIndex -1 and a null expected value both reach the menu as 0.
     */
    private StructureValidator.Result structureResult = new StructureValidator.Result(false, -1, null);
    /**
     * Starts at 0, so the first tick validates the structure immediately.
     */
    private int structureCheckTimer;
    /**
     * -1 never equals a real frame tier (0 or more), so the frame is updated on the first sync
     * after load.
     */
    private int lastFrameTier = -1;
    private boolean lastFrameFormed;

    /**
     * Values synced to the menu; 32-bit energy values are split into low and high
     * 16-bit halves.
     */
    private final ContainerData containerData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case GeneratorMenu.DATA_PROGRESS -> progress;
                case GeneratorMenu.DATA_MAX_PROGRESS -> maxProgress;
                case GeneratorMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xffff;
                case GeneratorMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case GeneratorMenu.DATA_CAPACITY_LOW -> energy.getMaxEnergyStored() & 0xffff;
                case GeneratorMenu.DATA_CAPACITY_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case GeneratorMenu.DATA_STATUS -> status.ordinal();
                case GeneratorMenu.DATA_COST_LOW -> energyCostPerTick & 0xffff;
                case GeneratorMenu.DATA_COST_HIGH -> energyCostPerTick >>> 16;
                case GeneratorMenu.DATA_FORMED -> formed ? 1 : 0;
                // Shifted by one so 0 means no problem (index -1).
                case GeneratorMenu.DATA_STRUCTURE_PROBLEM -> structureResult.problemIndex() + 1;
                case GeneratorMenu.DATA_STRUCTURE_EXPECTED -> structureResult.expected() != null ? structureResult.expected().ordinal() : 0;
                case GeneratorMenu.DATA_MODE -> getGuiMode();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return GeneratorMenu.DATA_COUNT;
        }
    };

    protected AbstractGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos,
            BlockState state, MachineType machineType) {
        super(type, pos, state);
        this.machineType = machineType;
        // Max extract 0 disables pulling energy out through this storage; the capacity here is the
        // unformed base until updateEnergyCapacity runs.
        this.energy = new MachineEnergyStorage(PoeConfig.ENERGY_CAPACITY.get(),
                PoeConfig.MAX_ENERGY_INPUT.get(), 0, this::setChanged);
        this.outputHandler = new OutputOnlyItemHandler(inventory, FIRST_OUTPUT_SLOT, OUTPUT_SLOTS);
    }

    /** Per-tick update: structure check, production, side transfer and visual sync. */
    @Override
    public void serverTick(ServerLevel level) {
        // With a check interval of 0 or 1 the structure is validated every tick.
        if (--structureCheckTimer <= 0) {
            structureCheckTimer = PoeConfig.CHECK_INTERVAL.get();
            checkStructure(level);
        }
        // Runs before SideTransfer, so output flushed this tick is already in the output slots
        // when the side transfer runs.
        runMachine(level);
        SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyForSide, null);

        // Drive the block-model glow off recent activity, not per-tick state, so it
        // doesn't flicker off during a short stall between operations.
        ticksSinceWork = status == MachineStatus.WORKING ? 0 : Math.min(ACTIVE_LINGER_TICKS, ticksSinceWork + 1);
        syncBlockState(level);
    }

    /** Revalidates the multiblock and updates the capacity when formation changes. */
    private void checkStructure(ServerLevel level) {
        BlockState state = getBlockState();
        // Without FACING the last result and formed flag are kept unchanged.
        if (!state.hasProperty(AbstractMachineBlock.FACING)) {
            return;
        }
        Direction front = state.getValue(AbstractMachineBlock.FACING);
        structureResult = StructureValidator.validate(level, worldPosition, front);
        // Capacity is reset only when formation flips, not on every check.
        if (structureResult.formed() != formed) {
            formed = structureResult.formed();
            updateEnergyCapacity();
            setChanged();
        }
    }

    /**
     * Base capacity comes from config; when formed it is multiplied by the formed
     * capacity multiplier. The result is clamped to the int range.
     */
    private void updateEnergyCapacity() {
        int base = PoeConfig.ENERGY_CAPACITY.get();
        // Multiplied as a long so that, for example, 2,000,000 × 2000 does not overflow int; the
        // result is then capped at Integer.MAX_VALUE.
        long capacity = formed ? (long) base * PoeConfig.FORMED_CAPACITY_MULTIPLIER.get() : base;
        energy.setCapacity((int) Math.min(Integer.MAX_VALUE, capacity));
    }

    /**
     * Keeps the {@code ACTIVE} / {@code TIER} / {@code FORMED} blockstate properties in
     * sync with the machine's simulation. The state is only written when it actually
     * changes, so this does not generate a block-update storm every tick.
     */
    private void syncBlockState(ServerLevel level) {
        BlockState state = getBlockState();
        // Only generator blocks carry TIER and FORMED; setValue on a state lacking a property
        // throws.
        if (!(state.getBlock() instanceof AbstractGeneratorBlock)) {
            return; // not a generator block -- nothing to sync
        }
        boolean active = ticksSinceWork < ACTIVE_LINGER_TICKS;
        // Core tiers must lie within the TIER property's allowed values, or setValue throws.
        int tier = getTier();
        BlockState desired = state.setValue(AbstractMachineBlock.ACTIVE, active)
                .setValue(AbstractGeneratorBlock.TIER, tier)
                .setValue(AbstractGeneratorBlock.FORMED, formed);
        desired = decorateVisualState(desired);
        // Block states are shared instances, so reference comparison detects a real change.
        if (desired != state) {
            // UPDATE_CLIENTS only: neighbours get no block update from a visual change.
            level.setBlock(worldPosition, desired, Block.UPDATE_CLIENTS);
        }

        // Rebuild the multiblock frame blocks when tier/validity changes.
        int frameTier = formed ? tier : 0;
        // The frame is redrawn only when its tier or formed flag differs from the last one drawn.
        if (frameTier != lastFrameTier || formed != lastFrameFormed) {
            StructureValidator.updateFrame(level, worldPosition,
                    state.getValue(AbstractMachineBlock.FACING), frameTier, formed);
            lastFrameTier = frameTier;
            lastFrameFormed = formed;
        }
    }

    private void runMachine(ServerLevel level) {
        int tier = getTier();
        // Recomputed every tick so card and config changes apply at once; progress already past a
        // shorter duration completes on the next working tick.
        maxProgress = Math.max(1, getOperationDuration());
        energyCostPerTick = tier > 0 ? getEnergyCostPerTick(tier) : 0;

        // Always try to drain leftover output first; if still blocked, don't process.
        if (!pendingOutput.isEmpty()) {
            flushPendingOutput();
            if (!pendingOutput.isEmpty()) {
                status = MachineStatus.OUTPUT_FULL;
                return;
            }
        }

        // Losing the core is the only stop here that also resets progress.
        if (tier <= 0) {
            progress = 0;
            status = MachineStatus.NO_CORE;
            return;
        }
        int requiredForTier = PoeConfig.REQUIRED_FOR_TIER.get();
        // A value of 0 or less disables the requirement; e.g. 3 makes tiers 3 and up require a
        // formed structure.
        if (requiredForTier > 0 && tier >= requiredForTier && !formed) {
            status = MachineStatus.STRUCTURE_REQUIRED;
            return;
        }

        GenerationPool pool = PoolManager.getPool(getPoolKey(), tier);
        if (pool == null || pool.isEmpty()) {
            status = MachineStatus.EMPTY_POOL;
            return;
        }

        if (PoeConfig.REQUIRE_ENERGY.get()) {
            // The full per-tick cost must be available; partial energy neither drains nor advances
            // progress.
            if (energy.getEnergyStored() < energyCostPerTick) {
                status = MachineStatus.NO_ENERGY;
                return; // progress is preserved; resumes when power returns
            }
            energy.consumeInternal(energyCostPerTick);
        }
        status = MachineStatus.WORKING;
        progress++;
        if (progress >= maxProgress) {
            progress = 0;
            List<ItemStack> produced = OperationProcessor.process(this, pool, level);
            // The meter counts items when they are produced, including ones that end up waiting in
            // pending output.
            meter.add(level.getGameTime(), produced.stream().mapToLong(ItemStack::getCount).sum());
            pendingOutput.addAll(produced);
            flushPendingOutput();
        }
        setChanged(); // progress / pending output / energy changed
    }

    /** Tries to move all pending output into the internal output slots. */
    private void flushPendingOutput() {
        // FIFO: stops at the first stack that does not fully fit, leaving its remainder at the
        // head so the order is kept.
        while (!pendingOutput.isEmpty()) {
            ItemStack remaining = pendingOutput.get(0);
            for (int i = FIRST_OUTPUT_SLOT; i < TOTAL_SLOTS && !remaining.isEmpty(); i++) {
                // Output slots are filled in ascending order; each call returns what did not fit.
                remaining = inventory.insertItem(i, remaining, false);
            }
            if (remaining.isEmpty()) {
                pendingOutput.remove(0);
            } else {
                pendingOutput.set(0, remaining);
                break; // output still full
            }
        }
        setChanged();
    }

    // ----- Modifier pipeline (speed / energy / stack / smelter / silk / efficiency) ---

    /**
     * Effective ticks per operation: base time, formed multiplier and Speed card,
     * all from config, floored at 1.
     */
    public int getOperationDuration() {
        // e.g. base 100 with formed multiplier 0.5 gives 50 ticks; a result under 1.5 becomes 1.
        double time = PoeConfig.BASE_TIME.get();
        if (formed) {
            time *= PoeConfig.FORMED_SPEED_MULTIPLIER.get();
        }
        int speed = getCardLevel(CardType.SPEED);
        if (speed > 0) {
            time *= CardMath.timeMultiplier(PoeConfig.speedTime(speed),
                    getCardCount(CardType.SPEED));
        }
        return Math.max(1, (int) Math.round(time));
    }

    public MachineStatus getStatus() {
        return status;
    }

    // ----- Control and reporting -------------------------------------------------------

    @Override
    public MachineControl getControl() {
        return control;
    }

    @Override
    public void onHalted() {
        status = MachineStatus.DISABLED;
    }

    @Override
    public MachineReport report() {
        // WORKING and DISABLED count as non-error states.
        boolean error = status == MachineStatus.NO_CORE
                || status == MachineStatus.NO_ENERGY
                || status == MachineStatus.OUTPUT_FULL
                || status == MachineStatus.EMPTY_POOL
                || status == MachineStatus.STRUCTURE_REQUIRED;
        // With no level yet, the meter is read at time 0.
        long gameTime = level != null ? level.getGameTime() : 0L;
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                status.getText(),
                MachineReport.severity(status == MachineStatus.WORKING, error),
                MachineReport.perMinute(meter.perMinute(gameTime), "tablet.brinotro.unit.items"));
    }

    /** Output waiting to drain (machine pauses until this empties). */
    public List<ItemStack> getPendingOutput() {
        // A read-only view that reflects later changes to the list, not a copy.
        return Collections.unmodifiableList(pendingOutput);
    }

    /** Whether the machine's multiblock is currently formed. */
    public boolean isFormed() {
        return formed;
    }

    // ----- PortTarget: exposed only while formed ---------------------------------------

    @Nullable
    @Override
    public IEnergyStorage getPortEnergy() {
        // Port blocks get no energy or item access while the structure is unformed.
        return formed ? energy : null;
    }

    @Nullable
    @Override
    public IItemHandler getPortItems() {
        return formed ? outputHandler : null;
    }

    /**
     * Energy drawn per operation tick at this tier: base curve, then the Speed, Stack
     * (when configured proportional), Smelter, Silk Touch and Efficiency card
     * multipliers. Clamped to the int range.
     */
    public int getEnergyCostPerTick(int tier) {
        // Multipliers stack in sequence; e.g. base 100 with Smelter 1.5 gives 150, then Efficiency
        // 0.8 gives 120.
        double cost = PoeConfig.energyPerTick(tier);
        int speed = getCardLevel(CardType.SPEED);
        if (speed > 0) {
            cost *= CardMath.energyMultiplier(PoeConfig.speedEnergy(speed),
                    getCardCount(CardType.SPEED));
        }
        int stack = getCardLevel(CardType.STACK);
        if (stack > 0 && PoeConfig.STACK_ENERGY_PROPORTIONAL.get()) {
            cost *= CardMath.scaled(PoeConfig.stackMultiplier(stack),
                    getCardCount(CardType.STACK));
        }
        if (getCardLevel(CardType.SMELTER) > 0) {
            cost *= PoeConfig.SMELTER_ENERGY.get();
        }
        if (getCardLevel(CardType.SILK_TOUCH) > 0) {
            cost *= PoeConfig.SILK_TOUCH_ENERGY.get();
        }
        int efficiency = getCardLevel(CardType.EFFICIENCY);
        if (efficiency > 0) {
            cost *= CardMath.efficiency(PoeConfig.efficiency(efficiency),
                    getCardCount(CardType.EFFICIENCY), PoeConfig.CARD_EFFICIENCY_FLOOR.get());
        }
        // Math.round yields a long; anything above Integer.MAX_VALUE is capped.
        return (int) Math.min(Integer.MAX_VALUE, Math.round(cost));
    }

    // ----- Subclass hooks -------------------------------------------------------------

    /** Key of the generation pool this generator draws from. */
    protected String getPoolKey() {
        return machineType.getPoolKey();
    }

    /** Current mode shown on the block GUI; generators return 0. */
    protected int getGuiMode() {
        return 0;
    }

    /** Handles a mode button pressed in the GUI; generators ignore it. */
    public boolean handleMenuButton(int buttonId) {
        return false;
    }

    /**
     * Lets a machine adjust its placed blockstate (e.g. mirror the selected mode for a
     * visual) alongside the shared ACTIVE / TIER sync. Default: leave it unchanged.
     */
    protected BlockState decorateVisualState(BlockState state) {
        return state;
    }

    /** Resets progress after the mode changes. */
    protected void onModeChanged() {
        progress = 0;
        setChanged();
    }

    /** Current machine tier (the installed Tier Core's level, 0 = none). */
    public int getTier() {
        // Only the item type counts; any non-TierCoreItem in the slot gives tier 0.
        return inventory.getStackInSlot(SLOT_CORE).getItem() instanceof TierCoreItem core
                ? core.getTier() : 0;
    }

    /** Card slots unlocked by the installed tier (one card slot per tier, max 5). */
    public int getUnlockedCardSlots() {
        // e.g. tier 3 unlocks 3 card slots, and tier 7 is capped at 5.
        return Math.min(CARD_SLOTS, getTier());
    }

    /** Highest card slot holding a card, or -1 if all empty (the "top slot"). */
    public int getHighestOccupiedCardSlot() {
        // Returns a card index (0..4), not an inventory slot number.
        for (int i = CARD_SLOTS - 1; i >= 0; i--) {
            if (!inventory.getStackInSlot(FIRST_CARD_SLOT + i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Tier required by the installed cards: top slot + 1 (0 when no cards). */
    public int getRequiredTierForCards() {
        // e.g. a card in card index 2 requires tier 3.
        return getHighestOccupiedCardSlot() + 1;
    }

    /**
     * Whether {@code stack} fits card slot {@code cardIndex}: it must be a card of a
     * type this machine accepts, and no other card slot may hold a card of the same
     * type or of a type incompatible with it.
     */
    public boolean canAcceptCard(int cardIndex, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card)
                || !card.getType().worksIn(machineType)) {
            return false;
        }
        // The target slot is skipped so a card can replace the one already in that slot.
        for (int i = 0; i < CARD_SLOTS; i++) {
            if (i == cardIndex) {
                continue;
            }
            if (inventory.getStackInSlot(FIRST_CARD_SLOT + i)
                    .getItem() instanceof UpgradeCardItem other
                    && (other.getType() == card.getType()
                            || !other.getType().isCompatibleWith(card.getType()))) {
                return false;
            }
        }
        return true;
    }

    /** Stack count of the first installed card matching {@code type}, or 0 if absent. */
    public int getCardCount(CardType type) {
        // Only the first matching card counts; canAcceptCard is what keeps card types unique.
        for (int i = 0; i < CARD_SLOTS; i++) {
            ItemStack stack = inventory.getStackInSlot(FIRST_CARD_SLOT + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return stack.getCount();
            }
        }
        return 0;
    }

    /** Level of the first installed card matching {@code type}, or 0 if absent. */
    public int getCardLevel(CardType type) {
        for (int i = 0; i < CARD_SLOTS; i++) {
            ItemStack stack = inventory.getStackInSlot(FIRST_CARD_SLOT + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return card.getLevel();
            }
        }
        return 0;
    }

    public MachineType getMachineType() {
        return machineType;
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    @Override
    public int receiveWireless(int amount) {
        return WirelessReceiver.fill(energy, amount);
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    public OutputOnlyItemHandler getOutputHandler() {
        return outputHandler;
    }

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override
    public int getTransferTier() {
        return getTier();
    }

    /** Item access for a side per its configured mode; a null side gets the output slots. */
    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        // A null side gets the output slots directly, regardless of the side configuration.
        return side == null
                ? outputHandler
                : SidedAccess.items(outputHandler, sideConfig.get(ResourceType.ITEMS, side, getFrontFacing()));
    }

    /** Energy access for a side per its configured mode; a null side gets the buffer. */
    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        return side == null
                ? energy
                : SidedAccess.energy(energy, sideConfig.get(ResourceType.ENERGY, side, getFrontFacing()));
    }

    // ----- MenuProvider ---------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new GeneratorMenu(containerId, playerInventory, this, containerData, uiData);
    }

    // ----- NBT ------------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Energy", energy.serializeNBT(registries));
        control.save(tag);
        sideConfig.save(tag);
        tag.putInt("Progress", progress);
        tag.putBoolean("Formed", formed);
        ListTag pending = new ListTag();
        for (ItemStack stack : pendingOutput) {
            // Empty stacks are skipped because ItemStack.save refuses to encode them.
            if (!stack.isEmpty()) {
                pending.add(stack.save(registries));
            }
        }
        tag.put("Pending", pending);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        sideConfig.load(tag);
        // If the key is absent, the current inventory is left as it is.
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
        formed = tag.getBoolean("Formed"); // before capacity sync (multiplier depends on it)
        updateEnergyCapacity();
        if (tag.contains("Energy")) {
            energy.deserializeNBT(registries, tag.get("Energy"));
            // Re-clamp to the freshly-synced capacity so stored energy never
            // exceeds it.
            energy.setEnergy(energy.getEnergyStored());
        }
        // A missing key reads as 0.
        progress = tag.getInt("Progress");
        pendingOutput.clear();
        for (Tag entry : tag.getList("Pending", Tag.TAG_COMPOUND)) {
            // Entries that fail to parse come back empty and are skipped.
            ItemStack stack = ItemStack.parseOptional(registries, (CompoundTag) entry);
            if (!stack.isEmpty()) {
                pendingOutput.add(stack);
            }
        }
    }

    // ----- Item round-trip: keep machine state on the dropped block item ---------------

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Machine slots + buffered output share one container component.
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            all.add(inventory.getStackInSlot(i).copy());
        }
        for (ItemStack stack : pendingOutput) {
            all.add(stack.copy());
        }
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(all));
        // Only the stored amount travels; capacity is rebuilt from config and formation.
        components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
        // Written only when changed, so drops with default sides carry no extra component.
        if (!sideConfig.isDefault()) {
            components.set(ModDataComponents.SIDE_CONFIG.get(), sideConfig.packAll());
        }
        control.collect(components);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        List<ItemStack> all = input.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY).stream().toList();
        pendingOutput.clear();
        // Entries past the machine slots become pending output; empty ones there are discarded.
        for (int i = 0; i < all.size(); i++) {
            if (i < TOTAL_SLOTS) {
                inventory.setStackInSlot(i, all.get(i));
            } else if (!all.get(i).isEmpty()) {
                pendingOutput.add(all.get(i));
            }
        }
        // Defaults to 0 when the item carries no energy component.
        energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        Long sides = input.get(ModDataComponents.SIDE_CONFIG);
        if (sides != null) {
            sideConfig.unpackAll(sides);
        }
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys travel as components, so they are stripped from the item's block entity data
        // to avoid holding them twice.
        super.removeComponentsFromTag(tag);
        tag.remove("Inventory");
        tag.remove("Energy");
        tag.remove("Pending");
        tag.remove("SideConfig");
    }
}
