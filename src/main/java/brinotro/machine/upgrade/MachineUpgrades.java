package brinotro.machine.upgrade;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.UpgradeCardItem;
import brinotro.registry.ModDataComponents;

/**
 * The installed upgrade cards (Speed, Efficiency, Stack) of a machine. The installed cards can be saved to and
 * restored from a data component, so they travel with the machine's item.
 *
 * <p>Slot layout: upgrade slots start at (20, 34) in a column, then 22 px apart downward.
 *
 * <p>The slot count floors at {@link #SLOTS}; machines accepting more card types get one slot per type.
 */
public class MachineUpgrades {

    /** Minimum slot count. */
    public static final int SLOTS = 2;
    public static final int SLOT_X = 20;
    public static final int SLOT_Y = 34;
    public static final int SLOT_STEP = 22;

    private final Set<CardType> accepted;
    private final ItemStackHandler items;
    private final int slots;

    public MachineUpgrades(Runnable onChanged, CardType... accepted) {
        // The varargs array repeats accepted[0]; the EnumSet drops the duplicate. With no types
        // given, only Speed is accepted.
        this.accepted = accepted.length == 0 ? EnumSet.of(CardType.SPEED) : EnumSet.of(accepted[0], accepted);
        // There is one slot per accepted type, but never fewer than SLOTS. Batch gets 3 slots,
        // while speedOnly and consumer get 2.
        this.slots = Math.max(SLOTS, this.accepted.size());
        this.items = new ItemStackHandler(slots) {
            @Override
            protected void onContentsChanged(int slot) {
                // This runs for every slot change, including each slot written by apply.
                onChanged.run();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) { return accepts(slot, stack); }

            @Override
            public int getSlotLimit(int slot) { return PoeConfig.CARD_MAX_STACK.get(); }

            @Override
            protected int getStackLimit(int slot, ItemStack stack) {
                // A slot holds the smaller of the configured card stack size and the card's own
                // per-slot limit.
                return Math.min(super.getStackLimit(slot, stack), CardMath.slotLimit(stack));
            }
        };
    }

    /** Speed + Efficiency — the common case. */
    public static MachineUpgrades consumer(Runnable onChanged) {
        return new MachineUpgrades(onChanged, CardType.SPEED, CardType.EFFICIENCY);
    }

    /** Speed + Efficiency + Stack. */
    public static MachineUpgrades batch(Runnable onChanged) {
        return new MachineUpgrades(onChanged, CardType.SPEED, CardType.EFFICIENCY, CardType.STACK);
    }

    /** Speed only. */
    public static MachineUpgrades speedOnly(Runnable onChanged) {
        return new MachineUpgrades(onChanged, CardType.SPEED);
    }

    public int slots() {
        return slots;
    }

    /** The machine's batch size: the configured value for the Stack card's level, scaled by the installed count. */
    public int stackBatch(ModConfigSpec.IntValue[] levels) {
        int level = level(CardType.STACK);
        if (level <= 0) {
            return 1;
        }
        // A level above the configured entries uses the last entry: level 7 with 5 entries reads
        // index 4.
        int idx = Math.min(levels.length, level) - 1;
        return CardMath.scaled(levels[idx].get(), count(CardType.STACK));
    }

    public ItemStackHandler getItems() { return items; }

    public Set<CardType> accepted() { return accepted; }

    /**
     * Whether {@code stack} may go into {@code slot}: only a card of an accepted type, never the same type twice.
     */
    public boolean accepts(int slot, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card) || !accepted.contains(card.getType())) {
            return false;
        }
        // The target slot itself is skipped, so a slot can be topped up with the card it already
        // holds.
        for (int i = 0; i < slots; i++) {
            if (i == slot) {
                continue;
            }
            if (items.getStackInSlot(i).getItem() instanceof UpgradeCardItem other
                    && other.getType() == card.getType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first matching slot. accepts() allows each type in only one slot, so that slot
     * holds every card of the type.
     */
    public int count(CardType type) {
        for (int i = 0; i < slots; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return stack.getCount();
            }
        }
        return 0;
    }

    public int level(CardType type) {
        for (int i = 0; i < slots; i++) {
            if (items.getStackInSlot(i).getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return card.getLevel();
            }
        }
        return 0;
    }

    /** Total speed multiplier (1.0 when no speed card is installed). See {@link CardMath}. */
    public double speed() {
        int count = count(CardType.SPEED);
        if (count <= 0) {
            return 1.0;
        }
        // Speed is the inverse of the time multiplier: a multiplier of 0.5 gives speed 2.0.
        return 1.0 / CardMath.timeMultiplier(PoeConfig.speedTime(level(CardType.SPEED)), count);
    }

    /** The inverse of {@link #speed}: the factor applied to tick durations. */
    public double timeFactor() {
        return 1.0 / speed();
    }

    /** The net that {@link #energy} applies: Speed's energy cost and Efficiency's reduction, as one factor. */
    public double energyFactor() {
        double factor = 1.0;
        int speed = count(CardType.SPEED);
        if (speed > 0) {
            factor *= CardMath.energyMultiplier(PoeConfig.speedEnergy(level(CardType.SPEED)), speed);
        }
        int eff = count(CardType.EFFICIENCY);
        if (eff > 0) {
            factor *= CardMath.efficiency(PoeConfig.efficiency(level(CardType.EFFICIENCY)), eff,
                    PoeConfig.CARD_EFFICIENCY_FLOOR.get());
        }
        return factor;
    }

    /** The combined efficiency reduction alone (1.0 when no efficiency card). */
    public double efficiencyFactor() {
        int eff = count(CardType.EFFICIENCY);
        return eff <= 0 ? 1.0
                : CardMath.efficiency(PoeConfig.efficiency(level(CardType.EFFICIENCY)), eff,
                        PoeConfig.CARD_EFFICIENCY_FLOOR.get());
    }

    /** Scales a throughput-like quantity up with speed. Never scales to zero. */
    public int scale(int value) {
        // Zero and negative values are returned unchanged. Positive ones never drop to zero.
        if (value <= 0) {
            return value;
        }
        // Rounded, then clamped to 1..Integer.MAX_VALUE: 10 at speed 2.5 gives 25, and 1 at speed
        // 0.3 gives 1.
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, Math.round(value * speed())));
    }

    /** Scales a quantity up with speed, never to zero. */
    public long scale(long value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * speed()));
    }

    /** Scales a tick duration by {@link #timeFactor}, never below one tick. */
    public int ticks(int ticks) {
        if (ticks <= 0) {
            return ticks;
        }
        // For example, 100 ticks at factor 0.4 gives 40. 1 tick at 0.4 rounds to 0 and is raised
        // to 1.
        return (int) Math.max(1, Math.round(ticks * timeFactor()));
    }

    /**
     * Scales an energy demand (FE) by {@link #energyFactor}, rounding up and never below 1.
     */
    public int energy(int fe) {
        if (fe <= 0) {
            return fe;
        }
        // This rounds up, so any positive demand costs at least 1. For example, 100 FE at 0.85
        // gives 85, and 10 FE at 0.01 gives 1.
        return (int) Math.max(1.0, Math.min(Integer.MAX_VALUE, Math.ceil(fe * energyFactor())));
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        // The "Upgrades" key must match the one read in load.
        tag.put("Upgrades", items.serializeNBT(registries));
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Without the key, the current contents are left as they are.
        if (tag.contains("Upgrades")) {
            items.deserializeNBT(registries, tag.getCompound("Upgrades"));
        }
    }

    /** Saves the installed cards as a {@link ModDataComponents#MACHINE_UPGRADES} component, only if any are installed. */
    public void collect(DataComponentMap.Builder components) {
        List<ItemStack> list = new ArrayList<>();
        boolean any = false;
        for (int i = 0; i < slots; i++) {
            // The list includes empty slots, so each card keeps its slot position when restored.
            list.add(items.getStackInSlot(i).copy());
            any |= !items.getStackInSlot(i).isEmpty();
        }
        // With every slot empty, no component is set.
        if (any) {
            components.set(ModDataComponents.MACHINE_UPGRADES.get(), ItemContainerContents.fromItems(list));
        }
    }

    /** Restores installed cards saved by {@link #collect}. */
    public void apply(@Nullable ItemContainerContents contents) {
        if (contents == null) {
            return;
        }
        List<ItemStack> list = contents.stream().toList();
        // Saved entries beyond the slot count are dropped. If fewer were saved, the later slots
        // keep their contents. setStackInSlot does not check accepts().
        for (int i = 0; i < slots && i < list.size(); i++) {
            items.setStackInSlot(i, list.get(i));
        }
    }

    /** A menu slot over one of the upgrade handler's slots. */
    public static class UpgradeSlot extends SlotItemHandler {
        public UpgradeSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

    }

    @FunctionalInterface
    public interface Mover {
        boolean move(ItemStack stack, int start, int end, boolean reverse);
    }

    /**
     * Adds a machine's upgrade slots to its container in a column and returns the index of the first one.
     */
    public static int addSlots(Function<Slot, Slot> addSlot, List<Slot> slots, MachineUpgrades upgrades) {
        // The returned index is valid only if addSlot appends to this same list.
        int first = slots.size();
        for (int i = 0; i < upgrades.slots(); i++) {
            addSlot.apply(new UpgradeSlot(upgrades.getItems(), i, SLOT_X, SLOT_Y + i * SLOT_STEP));
        }
        return first;
    }

    /**
     * Shift-click handling for a menu with upgrade slots. Cards move from an upgrade slot to the player inventory,
     * and from the player inventory into the upgrade slots; other items are not handled here.
     *
     * @param first     index of the first upgrade slot
     * @param mover     the menu's merge
     * @return the original stack when moved, {@link ItemStack#EMPTY} when an upgrade slot could not be emptied, or
     *         {@code null} when not handled
     */
    @Nullable
    public static ItemStack quickMove(List<Slot> slots, int index, int first, Mover mover) {
        if (first < 0 || index < 0 || index >= slots.size()) {
            return null;
        }
        // The player inventory starts at the first slot backed by an Inventory.
        int machineEnd = first;
        // The machine's own slots end at the first player-inventory slot before the upgrade slots.
        // If there is none, they end at first.
        for (int i = 0; i < first; i++) {
            if (slots.get(i).container instanceof Inventory) {
                machineEnd = i;
                break;
            }
        }
        Slot src = slots.get(index);
        if (!src.hasItem()) {
            return null;
        }
        ItemStack orig = src.getItem();
        ItemStack copy = orig.copy();
        if (index >= first) {
            // Upgrade slot -> player inventory.
            if (!mover.move(orig, machineEnd, first, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= machineEnd && orig.getItem() instanceof UpgradeCardItem) {
            // A card from the player inventory into a free upgrade slot.
            int end = first;
            // Upgrade slots are expected to be contiguous from first. The range ends at the first
            // slot of another kind.
            while (end < slots.size() && slots.get(end) instanceof UpgradeSlot) {
                end++;
            }
            if (!mover.move(orig, first, end, false)) {
                return null;
            }
        } else {
            return null;   // other items stay out of the upgrade grid
        }
        // The mover shrinks orig in place, so an empty orig means everything moved.
        if (orig.isEmpty()) {
            src.setByPlayer(ItemStack.EMPTY);
        } else {
            src.setChanged();
        }
        return copy;
    }
}
