/*
 * Brews the chosen potion in batches: each server tick first pushes items, energy and fluid
 * through the configured sides, then runs one step of the brewing state machine. A batch begins by
 * taking glass bottles and water and asking PotionPlanner for the ingredient steps. Each step
 * draws energy every tick, and when its timer fills it consumes the ingredient. When the last step
 * ends, one potion per bottle goes into the pending list. That list is drained into the output
 * slots before any other work is done. Target, batch progress and pending output are kept in NBT;
 * items, energy and water also travel with the dropped block as item components.
 */
package brinotro.alchemy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.TierCoreItem;
import brinotro.item.UpgradeCardItem;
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
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

/**
 * Brews the selected potion in batches of glass bottles, running the planned
 * ingredient steps one after another. Finished bottles wait in a pending
 * buffer until the output slots have room.
 */
public class PlasmaAlchemistBlockEntity extends BlockEntity implements MenuProvider, ServerTickable, WirelessReceiver, ControllableMachine, SideConfigurable {
    /**
     * setChanged is passed in as the callback given to the control object.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    /**
     * Energy and fluid sides may only be inputs. Item sides may be INPUT, OUTPUT or BOTH, and BOTH
     * is also passed for the two remaining mode arguments.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH), SideMode.BOTH, SideMode.BOTH);
    /**
     * Carries side and control state to the menu, separate from the machine-specific data block
     * further down.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    @Override public SideConfig getSideConfig() { return sideConfig; }

    @Override public int getTransferTier() { return getTier(); }
    public net.minecraft.world.inventory.ContainerData getUiData() { return uiData; }
    /**
     * Sided item access goes through the automation view rather than the raw handler, so pipes are
     * held to the insert and extract limits defined there.
     */
    @Nullable public net.neoforged.neoforge.items.IItemHandler getItemsForSide(@Nullable net.minecraft.core.Direction side) { return sidedItems(automation, side); }
    @Nullable public net.neoforged.neoforge.fluids.capability.IFluidHandler getFluidsForSide(@Nullable net.minecraft.core.Direction side) { return sidedFluids(water, side); }
    @Nullable public net.neoforged.neoforge.energy.IEnergyStorage getEnergyForSide(@Nullable net.minecraft.core.Direction side) { return sidedEnergy(energy, side); }

    @Override public MachineControl getControl() { return control; }
    private final ProductionMeter meter = new ProductionMeter();

    /**
     * The status maps to a translation key. WORKING gives the brewing key and MISSING_INGREDIENT a
     * tablet key; every other status builds a key from its lowercased name, so OUTPUT_FULL becomes
     * "gui.brinotro.alchemist.status.output_full". NO_TARGET is the only status counted as neither
     * working nor error.
     */
    @Override
    public MachineReport report() {
        boolean working = status == Status.WORKING;
        boolean error = status == Status.NO_ENERGY || status == Status.OUTPUT_FULL || status == Status.NO_WATER
                || status == Status.NO_BOTTLES || status == Status.MISSING_INGREDIENT || status == Status.INVALID_TARGET;
        String key = working ? "tablet.brinotro.status.brewing"
                : status == Status.MISSING_INGREDIENT ? "tablet.brinotro.status.missing_ingredient"
                : "gui.brinotro.alchemist.status." + status.name().toLowerCase(java.util.Locale.ROOT);
        // Before the entity is in a level, the game time falls back to 0 for the production rate.
        long gameTime = level != null ? level.getGameTime() : 0L;
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(key), MachineReport.severity(working, error),
                MachineReport.perMinute(meter.perMinute(gameTime), "tablet.brinotro.unit.potions"));
    }

    /**
     * Slot layout: 0 holds bottles, 1 to 6 ingredients, 7 the tier core, 8 to 9 cards and 10 to 18
     * outputs. SLOTS is 10 + 9 = 19.
     */
    public static final int SLOT_BOTTLES = 0;
    public static final int FIRST_INGREDIENT = 1;
    public static final int INGREDIENTS = 6;
    public static final int SLOT_CORE = 7;
    public static final int FIRST_CARD = 8;
    public static final int CARDS = 2;
    public static final int FIRST_OUTPUT = 10;
    public static final int OUTPUTS = 9;
    public static final int SLOTS = 19;

    /**
     * The ordinal of this enum is sent through DATA_STATUS, so the order of the constants is what
     * the menu decodes.
     */
    public enum Status { NO_TARGET, INVALID_TARGET, NO_BOTTLES, NO_WATER, MISSING_INGREDIENT,
            NO_ENERGY, WORKING, OUTPUT_FULL }

    /**
     * Capacity is read from config here and re-applied in serverTick whenever the config value
     * changes.
     */
    private final MachineEnergyStorage energy = new MachineEnergyStorage(
            PoeConfig.ALCHEMIST_ENERGY_CAPACITY.get(), PoeConfig.ALCHEMIST_ENERGY_CAPACITY.get(),
            0, this::setChanged);
    /**
     * Fluids are filtered by FluidRules under the "plasma_alchemist" key. Any change to the
     * contents marks the block entity dirty.
     */
    private final net.neoforged.neoforge.fluids.capability.templates.FluidTank water =
            new net.neoforged.neoforge.fluids.capability.templates.FluidTank(
                    PoeConfig.ALCHEMIST_TANK.get(),
                    stack -> brinotro.fluid.FluidRules.accepts("plasma_alchemist", stack)) {
        @Override protected void onContentsChanged() { setChanged(); }
    };
    /**
     * Holds finished potions and ingredient crafting remainders that did not fit into the outputs.
     * While this list is non-empty after a flush, run does no brewing.
     */
    private final List<ItemStack> pending = new ArrayList<>();

    /**
     * Set through select, which clamps form and potency to 0..2. The potion is kept as a registry
     * id and resolved again when needed.
     */
    @Nullable private ResourceLocation targetPotion;
    private int targetForm;
    private int targetPotency;

    /** Active batch + cycle progress (synced via the UI ints). */
    private int batchCount;
    /**
     * One ingredient per planned step, copied from the planner node when the batch starts. That
     * copy is why a new selection does not change a batch already running.
     */
    private final List<Item> batchSteps = new ArrayList<>();
    /**
     * A single potion used as the template; finishBatch copies it once per bottle.
     */
    private ItemStack batchResult = ItemStack.EMPTY;
    private int stepIndex;
    /**
     * Ticks spent on the current step; it is compared against stepTime().
     */
    private int progress;
    private Status status = Status.NO_TARGET;
    /**
     * Cleared at the start of every run and set only when the current step lacks its ingredient.
     * It is sent to the menu as a registry id.
     */
    @Nullable private Item missing;
    /**
     * Countdown that keeps the ACTIVE block state lit for up to 60 ticks after the last tick of
     * work.
     */
    private int activeTicks;

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        // Slot 0 takes only glass bottles. Slots 1 to 6 take brewing ingredients, and accept
        // anything while there is no level. Slot 7 takes tier cores, slots 8 to 9 take cards, and
        // outputs accept nothing.
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_BOTTLES) return stack.is(Items.GLASS_BOTTLE);
            if (slot < SLOT_CORE) return level == null ||
                    level.potionBrewing().isIngredient(stack);
            if (slot == SLOT_CORE) return stack.getItem() instanceof TierCoreItem;
            if (slot < FIRST_OUTPUT) return canAcceptCard(slot - FIRST_CARD, stack);
            return false; // outputs are fed by the machine only
        }

        // The core slot holds a single item and card slots use the configured card stack size. All
        // other slots use 64.
        @Override
        public int getSlotLimit(int slot) {
            if (slot == SLOT_CORE) return 1;
            if (slot >= FIRST_CARD && slot < FIRST_OUTPUT) return PoeConfig.CARD_MAX_STACK.get();
            return 64;
        }
    };
    /**
     * The view exposed to automation. Inserts reach only slots 0 to 6 and extracts come only from
     * slots 10 to 18. For example, insertItem(7, core, false) hands the whole core back, so cores
     * and cards can only be changed by hand.
     */
    private final net.neoforged.neoforge.items.IItemHandler automation = new net.neoforged.neoforge.items.IItemHandler() {
        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return slot < SLOT_CORE ? items.insertItem(slot, stack, simulate) : stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot >= FIRST_OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return slot < SLOT_CORE && items.isItemValid(slot, stack);
        }
    };

    public PlasmaAlchemistBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLASMA_ALCHEMIST.get(), pos, state);
    }

    /**
     * With no core the tier is 0, and that tier feeds into batchSize and the transfer tier.
     */
    public int getTier() {
        return items.getStackInSlot(SLOT_CORE).getItem() instanceof TierCoreItem core ? core.getTier() : 0;
    }

    /**
     * index is relative to FIRST_CARD (0 or 1). The card's own slot is skipped in the loop, so a
     * Speed card in slot 8 can be topped up in slot 8, but a second Speed card is refused in slot
     * 9.
     */
    public boolean canAcceptCard(int index, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card)) return false;
        // Only Speed and Stack cards work here, one of each type.
        if (card.getType() != CardType.SPEED && card.getType() != CardType.STACK) return false;
        for (int i = 0; i < CARDS; i++) {
            if (i != index && items.getStackInSlot(FIRST_CARD + i).getItem()
                    instanceof UpgradeCardItem other && other.getType() == card.getType()) return false;
        }
        return true;
    }

    /**
     * Returns the count of the first card slot holding that type; with at most one card of each
     * type, that is the total.
     */
    public int getCardCount(CardType type) {
        for (int i = 0; i < CARDS; i++) {
            ItemStack stack = items.getStackInSlot(FIRST_CARD + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) return stack.getCount();
        }
        return 0;
    }

    /**
     * Returns the level of the first matching card, or 0 when no card of that type is present.
     */
    public int getCardLevel(CardType type) {
        for (int i = 0; i < CARDS; i++) {
            if (items.getStackInSlot(FIRST_CARD + i).getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return card.getLevel();
            }
        }
        return 0;
    }

    /**
     * The tier's base batch is multiplied by the stack-card factor. A card level above 3 uses the
     * third config entry, so a level-5 card reads ALCHEMIST_STACK[2]. With no stack card the
     * factor is 1.
     */
    public int batchSize() {
        int level = getCardLevel(CardType.STACK);
        int scaled = level > 0 ? CardMath.scaled(
                PoeConfig.ALCHEMIST_STACK[Math.min(3, level) - 1].get(), getCardCount(CardType.STACK)) : 1;
        return PoeConfig.alchemistBatch(getTier()) * scaled;
    }

    /**
     * The configured step time is scaled by the speed-card multiplier and rounded, never going
     * below 1 tick. For example, 100 ticks with a 0.5 multiplier gives 50, and any result that
     * rounds to 0 becomes 1.
     */
    public int stepTime() {
        double time = PoeConfig.ALCHEMIST_STEP_TIME.get();
        int level = getCardLevel(CardType.SPEED);
        if (level > 0) time *= CardMath.timeMultiplier(PoeConfig.speedTime(level), getCardCount(CardType.SPEED));
        return Math.max(1, (int) Math.round(time));
    }

    /**
     * Returns null both when nothing is selected and when the saved id is not in the potion
     * registry.
     */
    @Nullable public Holder<Potion> targetHolder(Level level) {
        if (targetPotion == null) return null;
        return level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.POTION)
                .getHolder(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.POTION, targetPotion)).orElse(null);
    }

    /** The stack the current target resolves to, or empty if there is none. */
    public ItemStack targetStack() {
        if (level == null) return ItemStack.EMPTY;
        Holder<Potion> holder = targetHolder(level);
        // The planner may find no route for this form and potency, in which case the preview is
        // empty.
        PotionPlanner.Node node = holder == null ? null
                : PotionPlanner.resolve(level.potionBrewing(), holder, targetForm, targetPotency);
        return node == null ? ItemStack.EMPTY : node.stack();
    }

    /**
     * Out-of-range values are clamped, so form 5 becomes 2 and potency -1 becomes 0. The block
     * update sends the new target to clients through getUpdateTag. A batch already running keeps
     * its own steps and result.
     */
    public void select(ResourceLocation potion, int form, int potency) {
        this.targetPotion = potion;
        this.targetForm = Math.max(0, Math.min(2, form));
        this.targetPotency = Math.max(0, Math.min(2, potency));
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Capacities are synced with config before anything else, so a lowered cap applies this tick.
     * Side transfer runs before brewing, so items, water and energy pulled in count at once. The
     * block state is written only when ACTIVE actually changes.
     */
    @Override
    public void serverTick(ServerLevel level) {
        if (energy.getMaxEnergyStored() != PoeConfig.ALCHEMIST_ENERGY_CAPACITY.get()) {
            energy.setCapacity(PoeConfig.ALCHEMIST_ENERGY_CAPACITY.get());
        }
        if (water.getCapacity() != PoeConfig.ALCHEMIST_TANK.get()) {
            water.setCapacity(PoeConfig.ALCHEMIST_TANK.get());
        }
        brinotro.machine.side.SideTransfer.tick(level, worldPosition, this,
                this::getItemsForSide, this::getEnergyForSide, this::getFluidsForSide);
        boolean worked = run(level);
        activeTicks = worked ? 60 : Math.max(0, activeTicks - 1);

        BlockState state = getBlockState();
        boolean active = activeTicks > 0;
        active |= brinotro.command.ShowcaseActive.forced(level, worldPosition);
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The order matters. Pending output is flushed first, and if any is still left the machine
     * stops with OUTPUT_FULL before starting or advancing a batch, so finished potions are never
     * dropped.
     */
    private boolean run(ServerLevel level) {
        missing = null;
        if (!pending.isEmpty()) {
            flushPending();
            if (!pending.isEmpty()) { status = Status.OUTPUT_FULL; return false; }
        }
        if (batchCount <= 0 && !startBatch(level)) return false;
        // A plan with no steps, or one whose steps were lost on load, finishes as soon as it is
        // reached.
        if (stepIndex >= batchSteps.size()) { finishBatch(); return true; }

        Item ingredient = batchSteps.get(stepIndex);
        int need = PotionPlanner.ingredientsFor(batchCount, PoeConfig.ALCHEMIST_BOTTLES_PER_INGREDIENT.get());
        // Ingredients are checked every tick but taken only when a step completes. Removing them
        // mid-step pauses the step with MISSING_INGREDIENT, and its progress is kept.
        if (countIngredient(ingredient) < need) {
            status = Status.MISSING_INGREDIENT;
            missing = ingredient;
            return false;
        }

        // Energy is drawn every working tick, per bottle in the batch.
        long cost = (long) PoeConfig.ALCHEMIST_FE_PER_BOTTLE.get() * batchCount;
        // The cost is computed as a long so large batches cannot overflow int. Because it was
        // already checked against stored energy, the cast after the clamp keeps the real value.
        if (energy.getEnergyStored() < cost) { status = Status.NO_ENERGY; return false; }
        energy.consumeInternal((int) Math.min(Integer.MAX_VALUE, cost));
        status = Status.WORKING;

        progress++;
        // On the tick the timer fills, the whole step's ingredients are taken. If that was the
        // last step, the batch finishes in the same tick.
        if (progress >= stepTime()) {
            progress = 0;
            consumeIngredient(ingredient, need);
            stepIndex++;
            if (stepIndex >= batchSteps.size()) finishBatch();
        }
        setChanged();
        return true;
    }

    /**
     * Returns false with a status that says why no batch could start. An unset target is
     * NO_TARGET, while a set but unresolvable target is INVALID_TARGET.
     */
    private boolean startBatch(ServerLevel level) {
        Holder<Potion> holder = targetHolder(level);
        if (holder == null) {
            status = targetPotion == null ? Status.NO_TARGET : Status.INVALID_TARGET;
            return false;
        }
        PotionPlanner.Node node = PotionPlanner.resolve(level.potionBrewing(), holder, targetForm, targetPotency);
        if (node == null) { status = Status.INVALID_TARGET; return false; }

        int bottles = items.getStackInSlot(SLOT_BOTTLES).is(Items.GLASS_BOTTLE)
                ? items.getStackInSlot(SLOT_BOTTLES).getCount() : 0;
        int perBottle = PoeConfig.ALCHEMIST_WATER_PER_BOTTLE.get();
        // A water cost of 0 per bottle makes water no limit at all.
        int waterCap = perBottle > 0 ? water.getFluidAmount() / perBottle : Integer.MAX_VALUE;
        // The batch is the smallest of card-scaled size, bottles and water. For example, size 8, 5
        // bottles and 1500 mB at 250 per bottle give min(8, 5, 6) = 5, which drains 1250 mB.
        int count = Math.min(batchSize(), Math.min(bottles, waterCap));
        // With bottles present, a zero count is blamed on water.
        if (count <= 0) { status = bottles <= 0 ? Status.NO_BOTTLES : Status.NO_WATER; return false; }

        items.extractItem(SLOT_BOTTLES, count, false);
        water.drain(count * perBottle, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        batchCount = count;
        batchSteps.clear();
        node.steps().forEach(step -> batchSteps.add(step.ingredient()));
        // The result is fixed here, so changing the selection later does not alter this batch.
        batchResult = node.stack().copyWithCount(1);
        stepIndex = 0;
        progress = 0;
        setChanged();
        return true;
    }

    /**
     * Records the batch in the production meter, passes 8.0 as the range for the nearby
     * advancement trigger, and queues one single potion per bottle. A batch of 5 adds five count-1
     * entries, and flushPending merges them into output slots as far as stack sizes allow.
     */
    private void finishBatch() {
        meter.add(level != null ? level.getGameTime() : 0L, batchCount);
        if (level instanceof ServerLevel server && batchCount > 0) {
            brinotro.advancement.ModTriggers.awardNearby(server, worldPosition, 8.0, "alchemist_brew");
        }
        for (int i = 0; i < batchCount; i++) pending.add(batchResult.copyWithCount(1));
        batchCount = 0;
        batchSteps.clear();
        batchResult = ItemStack.EMPTY;
        stepIndex = 0;
        progress = 0;
        flushPending();
        setChanged();
    }

    /**
     * Sums the item over all six ingredient slots, so one ingredient may be split across several
     * slots.
     */
    private int countIngredient(Item item) {
        int total = 0;
        for (int slot = FIRST_INGREDIENT; slot < SLOT_CORE; slot++) {
            if (items.getStackInSlot(slot).is(item)) total += items.getStackInSlot(slot).getCount();
        }
        return total;
    }

    /**
     * Slots are taken from in order until the amount is met. For example, needing 3 with 2 in slot
     * 1 and 5 in slot 4 takes 2, then 1. The crafting remainder of the first matching stack is
     * queued to pending once per chunk taken, with the same count.
     */
    private void consumeIngredient(Item item, int amount) {
        ItemStack remainder = ItemStack.EMPTY;
        for (int slot = FIRST_INGREDIENT; slot < SLOT_CORE && amount > 0; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.is(item)) continue;
            if (remainder.isEmpty()) remainder = stack.getCraftingRemainingItem();
            int taken = Math.min(amount, stack.getCount());
            items.extractItem(slot, taken, false);
            if (!remainder.isEmpty()) pending.add(remainder.copyWithCount(taken));
            amount -= taken;
        }
    }

    /**
     * Pending is drained first-in first-out. The head entry is written back with whatever did not
     * fit, and the loop stops there, so later entries wait even if they would fit on their own.
     */
    private void flushPending() {
        while (!pending.isEmpty()) {
            ItemStack stack = pending.get(0);
            for (int slot = FIRST_OUTPUT; slot < SLOTS && !stack.isEmpty(); slot++) {
                stack = insertOutput(slot, stack);
            }
            if (stack.isEmpty()) pending.remove(0);
            else {
                pending.set(0, stack);
                return; // outputs full, keep the rest for later
            }
        }
    }

    /**
     * setStackInSlot is used because the item handler rejects every insert into output slots. The
     * limit is the smaller of 64 and the item's own stack size; a potion of max stack 1 fills one
     * slot per bottle, so nine outputs hold nine potions. The stack comes back unchanged when the
     * slot holds a different item or is already full.
     */
    private ItemStack insertOutput(int slot, ItemStack stack) {
        ItemStack existing = items.getStackInSlot(slot);
        int limit = Math.min(64, stack.getMaxStackSize());
        if (existing.isEmpty()) {
            int moved = Math.min(limit, stack.getCount());
            items.setStackInSlot(slot, stack.copyWithCount(moved));
            return stack.copyWithCount(stack.getCount() - moved);
        }
        if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < limit) {
            int moved = Math.min(limit - existing.getCount(), stack.getCount());
            items.setStackInSlot(slot, existing.copyWithCount(existing.getCount() + moved));
            return stack.copyWithCount(stack.getCount() - moved);
        }
        return stack;
    }

    public ItemStackHandler getItems() { return items; }
    public net.neoforged.neoforge.items.IItemHandler getAutomationItems() { return automation; }
    public net.neoforged.neoforge.fluids.capability.templates.FluidTank getWaterHandler() { return water; }
    /**
     * Energy sent wirelessly goes into the same storage as energy from the sides.
     */
    @Override public int receiveWireless(int amount) { return WirelessReceiver.fill(energy, amount); }
    public MachineEnergyStorage getEnergyStorage() { return energy; }
    public Status getStatus() { return status; }
    /**
     * Read-only view; only the brewing and flushing code changes pending.
     */
    public List<ItemStack> getPending() { return java.util.Collections.unmodifiableList(pending); }
    @Nullable public ResourceLocation getTargetPotion() { return targetPotion; }
    public int getTargetForm() { return targetForm; }
    public int getTargetPotency() { return targetPotency; }
    public int getBatchCount() { return batchCount; }

    @Override public Component getDisplayName() { return getBlockState().getBlock().getName(); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, Player player) {
        return new PlasmaAlchemistMenu(containerId, inventory, this, data, uiData);
    }

    /**
     * Container data syncs each value as a short, so 32-bit numbers are split into 16-bit halves.
     * For example, 100000 is sent as low 34464 and high 1. A missing ingredient is sent as its
     * numeric registry id, or -1 when nothing is missing, and pending is sent as its total item
     * count.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case PlasmaAlchemistMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case PlasmaAlchemistMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case PlasmaAlchemistMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case PlasmaAlchemistMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case PlasmaAlchemistMenu.DATA_WATER_LOW -> water.getFluidAmount() & 0xFFFF;
                case PlasmaAlchemistMenu.DATA_WATER_HIGH -> water.getFluidAmount() >>> 16;
                case PlasmaAlchemistMenu.DATA_TANK_LOW -> water.getCapacity() & 0xFFFF;
                case PlasmaAlchemistMenu.DATA_TANK_HIGH -> water.getCapacity() >>> 16;
                case PlasmaAlchemistMenu.DATA_PROGRESS -> progress;
                case PlasmaAlchemistMenu.DATA_STEP_TIME -> stepTime();
                case PlasmaAlchemistMenu.DATA_STEP -> stepIndex;
                case PlasmaAlchemistMenu.DATA_STEPS -> batchSteps.size();
                case PlasmaAlchemistMenu.DATA_BATCH -> batchCount;
                case PlasmaAlchemistMenu.DATA_BATCH_SIZE -> batchSize();
                case PlasmaAlchemistMenu.DATA_STATUS -> status.ordinal();
                case PlasmaAlchemistMenu.DATA_MISSING -> missing == null ? -1 : net.minecraft.core.registries.BuiltInRegistries.ITEM.getId(missing);
                case PlasmaAlchemistMenu.DATA_PENDING -> pending.stream().mapToInt(ItemStack::getCount).sum();
                default -> 0;
            };
        }

        // The client cannot write here; all values are computed on the server.
        @Override public void set(int index, int value) { }
        @Override public int getCount() { return PlasmaAlchemistMenu.DATA_COUNT; }
    };

    // === SYNC / PERSISTENCE ===

    private void writeTarget(CompoundTag tag) {
        if (targetPotion != null) tag.putString("Target", targetPotion.toString());
        tag.putInt("Form", targetForm);
        tag.putInt("Potency", targetPotency);
    }

    /**
     * A missing or unparsable Target both become null, which makes startBatch report NO_TARGET.
     */
    private void readTarget(CompoundTag tag) {
        targetPotion = tag.contains("Target") ? ResourceLocation.tryParse(tag.getString("Target")) : null;
        targetForm = tag.getInt("Form");
        targetPotency = tag.getInt("Potency");
    }

    /**
     * Only the target is sent to clients in chunk and block updates. Energy, water and progress
     * reach the client through the menu data instead.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        writeTarget(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, which is how select reaches clients.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Batch steps are saved as item ids so that the running batch resumes after reload with its
     * plan unchanged.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        sideConfig.save(tag);
        tag.put("Items", items.serializeNBT(registries));
        tag.putInt("Energy", energy.getEnergyStored());
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        writeTarget(tag);
        tag.putInt("Batch", batchCount);
        ListTag steps = new ListTag();
        batchSteps.forEach(item -> steps.add(StringTag.valueOf(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString())));
        tag.put("Steps", steps);
        if (!batchResult.isEmpty()) tag.put("Result", batchResult.save(registries));
        tag.putInt("Step", stepIndex);
        tag.putInt("Progress", progress);
        ListTag list = new ListTag();
        pending.forEach(stack -> list.add(stack.save(registries)));
        tag.put("Pending", list);
    }

    /**
     * List type 8 reads string tags and type 10 compound tags. Step ids no longer in the item
     * registry are dropped, which shortens the plan.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        sideConfig.load(tag);
        readTarget(tag);
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
        if (tag.contains("Water")) water.readFromNBT(registries, tag.getCompound("Water"));
        batchCount = tag.getInt("Batch");
        batchSteps.clear();
        for (Tag step : tag.getList("Steps", 8)) {
            ResourceLocation id = ResourceLocation.tryParse(step.getAsString());
            if (id != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) {
                batchSteps.add(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id));
            }
        }
        batchResult = tag.contains("Result")
                ? ItemStack.parseOptional(registries, tag.getCompound("Result")) : ItemStack.EMPTY;
        // Without a result the batch count is zeroed, so run starts a new batch instead of
        // finishing one that would yield nothing.
        if (batchResult.isEmpty()) batchCount = 0;
        stepIndex = tag.getInt("Step");
        progress = tag.getInt("Progress");
        pending.clear();
        for (Tag entry : tag.getList("Pending", 10)) {
            ItemStack stack = ItemStack.parseOptional(registries, (CompoundTag) entry);
            if (!stack.isEmpty()) pending.add(stack);
        }
    }

    /**
     * The dropped block keeps everything as one container list in a fixed order: the 19 slots,
     * then pending, then the running batch as glass bottles. A batch of 5 adds 5 bottles, and its
     * step progress is not kept.
     */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) all.add(items.getStackInSlot(i).copy());
        pending.forEach(stack -> all.add(stack.copy()));
        if (batchCount > 0) all.add(new ItemStack(Items.GLASS_BOTTLE, batchCount));
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(all));
        components.set(ModDataComponents.ENERGY.get(), energy.getEnergyStored());
        components.set(ModDataComponents.TANK_FLUID.get(),
                net.neoforged.neoforge.fluids.SimpleFluidContent.copyOf(water.getFluid()));
        sideConfig.collect(components);
        control.collect(components);
    }

    /**
     * The first 19 entries go back into the slots by index. Anything beyond them becomes pending
     * output, including the bottles from an interrupted batch, and is flushed into the outputs on
     * the next tick.
     */
    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        List<ItemStack> all = input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().toList();
        pending.clear();
        for (int i = 0; i < all.size(); i++) {
            if (i < SLOTS) items.setStackInSlot(i, all.get(i));
            else if (!all.get(i).isEmpty()) pending.add(all.get(i));
        }
        energy.setEnergy(input.getOrDefault(ModDataComponents.ENERGY, 0));
        var stored = input.getOrDefault(ModDataComponents.TANK_FLUID,
                net.neoforged.neoforge.fluids.SimpleFluidContent.EMPTY).copy();
        water.setFluid(stored);
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
    }

    /**
     * These keys are carried by the item components collected above, so they are removed here to
     * avoid storing them twice. Target and batch fields stay in the tag.
     */
    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        tag.remove("Items");
        tag.remove("Energy");
        tag.remove("Water");
        tag.remove("Pending");
    }
}
