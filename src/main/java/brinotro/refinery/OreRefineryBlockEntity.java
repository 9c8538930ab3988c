/*
 * Drives a four-stage ore refinery multiblock controller. Each server tick it revalidates the
 * structure, moves oxygen and items through the frame's ports on a fixed interval, then advances
 * the lanes of every line. A lane pulls a stack from its line's pool or the input buffer, pays
 * energy for each tick of progress, and hands its results to the next line's pool or, on the last
 * line, to the output inventory. The inserted chip's tier sets lane count, batch size, operation
 * length and per-lane energy, while the shared levelRef array sets energy capacity, buffer slots
 * and upgrade slots. State is saved to NBT, partly mirrored to clients by update tags and
 * ContainerData, and clientTick predicts lane progress between syncs.
 */
package brinotro.refinery;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.TierCoreItem;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.multiblock.PortTarget;
import brinotro.multiblock.PortType;
import brinotro.multiblock.StructurePortBlock;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * The ore refinery controller. Four lines, one per refining stage, each running up to
 * {@link #laneCount()} lanes side by side.
 * <p>
 * Every line except the last feeds its products into the next line's pool; the last line's
 * products land in the output inventory. The inserted production chip sets the lane count,
 * batch size, operation time and energy per lane; the machine level sets the energy capacity,
 * the input/output buffer and the upgrade slots.
 */
public class OreRefineryBlockEntity extends CoreMachineBlockEntity implements PortTarget {
    /**
     * Upper bound for the machine level. setMachineLevel, applyImplicitComponents and
     * loadAdditional all clamp into 1..MAX_LEVEL, and levelUp stops climbing once it is reached.
     */
    public static final int MAX_LEVEL = 5;
    /** Fixed inventory size; a machine level exposes the first {@code bufferSlots()} of them. */
    public static final int MAX_SLOTS = 12;
    public static final int BUFFER = 12;
    /**
     * Line indices double as stage ordinals. stepCache is indexed by stage.ordinal(), and pull
     * emits bypassed purifying input from line PURIFYING.ordinal(), so the line order and the
     * stage order must stay aligned.
     */
    public static final int LINES = 4;

    /**
     * Status codes reach the menu through DATA_STATUS. statusKey turns them into translation
     * suffixes, and any value it does not list falls back to "idle".
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_NO_CHIP = 2;
    public static final int STATUS_NO_ENERGY = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_OFF = 5;
    public static final int STATUS_NOT_FORMED = 6;
    /** The inserted chip's tier exceeds the machine level. */
    public static final int STATUS_LEVEL_LOW = 7;
    /** Waiting items need a higher chip tier than the inserted one. */
    public static final int STATUS_CHIP_LOW = 8;

    /**
     * 32-bit values are split into LOW/HIGH 16-bit halves for container data. For example, 100000
     * FE is sent as low 34464 (100000 & 0xFFFF) and high 1 (100000 >>> 16), and the receiver
     * rebuilds it as low | high << 16.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_LEVEL = 5;
    public static final int DATA_CHIP = 6;
    public static final int DATA_FE_LOW = 7;
    public static final int DATA_FE_HIGH = 8;
    public static final int DATA_MISSING = 9;
    /**
     * Carries structure.first() plus one, so the reader must subtract one to recover the original
     * value.
     */
    public static final int DATA_FIRST_MISSING = 10;
    public static final int DATA_OXYGEN_LOW = 11;
    public static final int DATA_OXYGEN_HIGH = 12;
    public static final int DATA_FILTER = 13;
    /**
     * Must stay one past the highest DATA_ index, because getCount reports it as the number of
     * slots.
     */
    public static final int DATA_COUNT = 14;

    /* Pull filter: which class of items the machine pulls on its own (bits) - ores (crushing),
     * raw ores (grinding / smelting) and dusts (purifying). */
    public static final int FILTER_ORES = 1;
    public static final int FILTER_RAW = 2;
    public static final int FILTER_DUSTS = 4;
    public static final int FILTER_ALL = FILTER_ORES | FILTER_RAW | FILTER_DUSTS;
    public static final int FILTER_COUNT = 3;
    public static final int BUTTON_FILTER = 100;

    /** Fluids accepted by the oxygen tank. */
    public static final TagKey<Fluid> OXYGEN =
            TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", "oxygen"));

    /**
     * Ports move items and oxygen every 8 ticks. The tick count is offset by the block position,
     * so separate refineries fall on different ticks.
     */
    private static final int TRANSFER_INTERVAL = 8;
    /**
     * The structure is revalidated every 20 ticks. It is also revalidated at once whenever the
     * last result disagrees with formed.
     */
    private static final int CHECK_INTERVAL = 20;
    /** How long the machine stays active after its last working tick. */
    private static final int WORKING_HOLD = 20;
    /**
     * Maximum millibuckets of oxygen drained from one neighbouring face per transfer pass. It is
     * also limited by the tank's free space.
     */
    private static final int OXYGEN_PULL = 250;

    /** A stage's slot: the stack being processed plus how long it has been processed. */
    public static final class Lane {
        /**
         * Holds at most batchSize() items, copied from a pool stack or extracted from the input
         * buffer. Empty means the lane tries to pull on its next work tick.
         */
        ItemStack item = ItemStack.EMPTY;
        /**
         * Counts paid work ticks. The operation completes once this reaches ticksPerOperation(),
         * and it resets to 0 whenever a new stack is pulled.
         */
        int progress;
        /** Processed result waiting to move out (a queue or the output) - never reprocessed. */
        @Nullable
        List<ItemStack> done;

        public ItemStack item() {
            return item;
        }

        public int progress() {
            return progress;
        }

        /**
         * True while finished results are held back by a full next pool or a full output
         * inventory.
         */
        public boolean waiting() {
            return done != null;
        }

        /**
         * Resets all three fields. Called once results have been emitted, or once an unfinished
         * item has been returned to the line's pool.
         */
        void clear() {
            item = ItemStack.EMPTY;
            progress = 0;
            done = null;
        }
    }

    /**
     * A single-element array holding the machine level in index 0. It is shared with the capacity
     * supplier passed to the base constructor: that lambda cannot read a field before super()
     * returns, so the outer constructor creates the array and both sides hold the same reference.
     */
    private final int[] levelRef;

    /**
     * Indexed [line][slot]. All MAX_SLOTS lanes per line are allocated, but work only runs the
     * first laneCount(); lanes above that window are emptied at the start of each work tick.
     */
    private final Lane[][] lanes = new Lane[LINES][MAX_SLOTS];
    /** Pool of stacks waiting for each line. */
    private final List<ItemStack>[] queues = new List[LINES];

    /**
     * One slot holding at most one production chip. Changes set clientDirty because the chip tier
     * drives lane count and status on the client.
     */
    private final ItemStackHandler chip = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            clientDirty = true;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof ProductionChipItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /**
     * All MAX_SLOTS slots exist, but isItemValid rejects slots at or above bufferSlots() and
     * stacks without an entry stage. Changes do not set clientDirty, since inputs are saved by
     * saveAdditional but not by saveClientData, so clients never receive them.
     */
    private final ItemStackHandler inputs = new ItemStackHandler(MAX_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < bufferSlots() && accepts(stack);
        }
    };

    /**
     * Output slots above bufferSlots() refuse insertion, although stacks already in them stay
     * extractable through automationItems. Changes mark clientDirty because outputs are part of
     * the client data.
     */
    private final ItemStackHandler outputs = new ItemStackHandler(MAX_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            clientDirty = true;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < bufferSlots();
        }
    };

    /**
     * The 16000 mB capacity is only a starting value: serverTick, applyImplicitComponents and
     * loadAdditional reset it from the config. The fill filter accepts only fluids in the OXYGEN
     * tag.
     */
    private final FluidTank oxygen = new FluidTank(16_000,
            stack -> stack.is(OXYGEN)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            clientDirty = true;
        }
    };

    /**
     * Starts as NOT_FORMED until the first structure check and work tick choose a real status.
     */
    private int status = STATUS_NOT_FORMED;
    /** Which ore classes the machine pulls on its own. */
    private int pullFilter = FILTER_ALL;
    /**
     * Gates port access, port transfers and all production. Every getPort* method returns null
     * while this is false.
     */
    private boolean formed;
    /**
     * The latest validation result. It starts with an empty missing list, so serverTick sees
     * missing().isEmpty() == true against formed == false and rechecks on the very first tick.
     */
    private OreRefineryStructure.Result structure = new OreRefineryStructure.Result(false, List.of());
    /**
     * Port positions from the last formed check. A change in this list counts as a structure
     * change, so capabilities are invalidated.
     */
    private List<BlockPos> ports = List.of();
    /**
     * Hash of the item and energy side modes last seen by refreshPortSides. A different hash
     * invalidates the frame's capabilities.
     */
    private int sidesSignature;
    /**
     * FE spent during the last work tick, summed over lanes that advanced. Reset to 0 when the
     * machine stops.
     */
    private int energyPerTick;
    /**
     * Starts far in the past, so a fresh controller is not treated as active within WORKING_HOLD.
     */
    private long lastWork = -1000L;
    /**
     * Batches client syncs. serverTick and stop send at most one update every 10 game ticks while
     * this is set, and sync clears it. setStatus syncs immediately on a status change.
     */
    private boolean clientDirty;

    /* Recipe cache, rebuilt when the recipe manager changes (reloads). */
    @Nullable
    private RecipeManager cacheOwner;
    /**
     * Caches each item's entry stage, including Optional.empty for items with none, so repeated
     * lookups for invalid items also skip the recipe search.
     */
    private final Map<Item, Optional<OreRefiningRecipe.Stage>> entryCache = new HashMap<>();
    /**
     * One map per stage ordinal. Each maps an item to its step for that stage, with empty meaning
     * no step exists.
     */
    private final Map<Item, Optional<OreRefining.Step>>[] stepCache = new Map[LINES];

    /**
     * A read-only view computed from live state on every get. The menu reads these indices to show
     * energy, status, chip, oxygen and structure details.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Low 16 bits of stored energy. DATA_ENERGY_HIGH supplies the rest via an unsigned
                // shift.
                case DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case DATA_STATUS -> status;
                case DATA_LEVEL -> getMachineLevel();
                case DATA_CHIP -> chipTier();
                case DATA_FE_LOW -> energyPerTick & 0xFFFF;
                case DATA_FE_HIGH -> energyPerTick >>> 16;
                case DATA_MISSING -> structure.missing().size();
                case DATA_FIRST_MISSING -> structure.first() + 1;
                case DATA_OXYGEN_LOW -> oxygen.getFluidAmount() & 0xFFFF;
                case DATA_OXYGEN_HIGH -> oxygen.getFluidAmount() >>> 16;
                case DATA_FILTER -> pullFilter;
                default -> 0;
            };
        }

        // Writes are ignored; every value is recomputed from the block entity in get.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * A placed or loaded refinery starts at level 1 in a fresh array. Saved data or item
     * components raise it afterwards.
     */
    public OreRefineryBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, new int[]{1});
    }

    /** The level array is shared with the energy capacity supplier handed to the base class. */
    private OreRefineryBlockEntity(BlockPos pos, BlockState state, int[] levelRef) {
        // The supplier reads levelRef[0] each time it is called, so later level changes affect the
        // capacity it returns.
        super(ModBlockEntities.ORE_REFINERY.get(), pos, state,
                () -> PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_ENERGY, levelRef[0]));
        this.levelRef = levelRef;
        // Generic array slots start as null, so every line gets its own pool, step cache and
        // twelve lanes here before any tick or load touches them.
        for (int l = 0; l < LINES; l++) {
            queues[l] = new ArrayList<>();
            stepCache[l] = new HashMap<>();
            for (int s = 0; s < MAX_SLOTS; s++) {
                lanes[l][s] = new Lane();
            }
        }
    }

    @Override
    protected MachineUpgrades createUpgrades() {
        // Only speed, fortune, efficiency and looting cards are accepted. setChanged is the change
        // callback, so card edits are saved.
        return new MachineUpgrades(this::setChanged, CardType.SPEED, CardType.FORTUNE,
                CardType.EFFICIENCY, CardType.LOOTING) {
            @Override
            public boolean accepts(int slot, ItemStack stack) {
                // Upgrade slots beyond what the machine level pays for reject every card, so a
                // level-1 refinery can hold fewer cards than the handler's size.
                return slot < upgradeSlots() && super.accepts(slot, stack);
            }

            /** Speed cards raise the draw, efficiency cards lower it. */
            @Override
            public double energyFactor() {
                // Speed cards raise the draw according to the configured energy factor of the
                // speed card level. The result is then multiplied by efficiencyFactor, so with no
                // cards of either kind it is 1.0.
                int speed = count(CardType.SPEED);
                double factor = speed <= 0 ? 1.0 : CardMath.energyMultiplier(
                        PoeConfig.speedEnergy(level(CardType.SPEED)), speed);
                return factor * efficiencyFactor();
            }

            /** One efficiency card removes a level's efficiency_chance of the remaining draw. */
            @Override
            public double efficiencyFactor() {
                // The efficiency card level is capped at 3 before looking up the chance. For
                // example, a chance of 0.2 gives 0.8 per card; CardMath combines that per-card
                // factor over the card count and receives the configured floor.
                int eff = count(CardType.EFFICIENCY);
                double perCard = 1.0 - PoeConfig.levelChance(PoeConfig.REFINERY_EFFICIENCY,
                        Math.min(3, level(CardType.EFFICIENCY)));
                return eff <= 0 ? 1.0 : CardMath.efficiency(perCard, eff,
                        PoeConfig.CARD_EFFICIENCY_FLOOR.get());
            }
        };
    }

    /** The machine level, 1 to {@link #MAX_LEVEL}. */
    public int getMachineLevel() {
        // levelRef is still null while the base class constructor runs, so any call made from
        // there reads level 1.
        return levelRef == null ? 1 : levelRef[0];
    }

    public void setMachineLevel(int value) {
        // Clamps into range, for example 9 becomes 5 and 0 becomes 1. It then resizes energy
        // capacity, marks the entity for saving and pushes the new level to clients.
        levelRef[0] = Math.max(1, Math.min(MAX_LEVEL, value));
        updateCapacity();
        setChanged();
        sync();
    }

    private void updateCapacity() {
        // Touches the battery only when the configured capacity for this level differs from the
        // current one.
        int max = PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_ENERGY, getMachineLevel());
        if (energy.getMaxEnergyStored() != max) {
            energy.setCapacity(max);
        }
    }

    @Override
    public int getTier() {
        return getMachineLevel();
    }

    // Level decides CAPACITY, the chip decides SPEED and CONCURRENCY.
    /** Input buffer slots the machine level pays for. */
    public int bufferSlots() {
        // The configured buffer for the level, never above the twelve physical slots. The same
        // count bounds input pulls, output inserts and fitsOutput.
        return Math.min(MAX_SLOTS, PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_BUFFER, getMachineLevel()));
    }

    /** Upgrade slots the machine level pays for. */
    public int upgradeSlots() {
        // Clamped into 0..4 whatever the config returns for this level.
        return Math.min(4,
                Math.max(0, PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_UPGRADES, getMachineLevel())));
    }

    /** The inserted chip's tier, or 0 when empty. */
    public int chipTier() {
        // A non-chip item cannot be in the slot because of isItemValid, but the pattern check
        // still maps anything else, including empty, to 0.
        return chip.getStackInSlot(0).getItem() instanceof ProductionChipItem c ? c.getTier() : 0;
    }

    public int batchSize() {
        int tier = chipTier();
        // Without a chip the batch is 1. Otherwise the chip's batch is clamped to 1..64, so a
        // configured 100 becomes 64.
        return tier <= 0 ? 1 : Math.max(1, Math.min(64, ProductionChipItem.batch(tier)));
    }

    /** The effective pool depth: the configured floor, but at least two batches per lane. */
    private int queueLimit() {
        // For example, a configured floor of 16 with batch 8 and 4 lanes gives max(16, 8*4*2) = 64
        // items. With no chip, the lane count is treated as 1.
        return Math.max(PoeConfig.REFINERY_QUEUE.get(),
                batchSize() * Math.max(1, laneCount()) * 2);
    }

    /** Parallel lanes per line granted by the chip. */
    public int laneCount() {
        int tier = chipTier();
        // Zero lanes without a chip, so work advances nothing; otherwise the chip's count is
        // capped at the twelve allocated lanes.
        return tier <= 0 ? 0 : Math.min(MAX_SLOTS, ProductionChipItem.slots(tier));
    }

    public double efficiencyFactor() {
        return upgrades.efficiencyFactor();
    }

    /** Energy one lane uses per working tick (upgrade-adjusted). */
    public int energyPerSlot() {
        int tier = chipTier();
        // The factor is applied, then rounded up to at least 1 FE. For example, a base of 30 with
        // factor 0.85 gives ceil(25.5) = 26.
        return tier <= 0 ? 0
                : (int) Math.max(1.0, Math.ceil(ProductionChipItem.energyPerSlot(tier) * upgrades.energyFactor()));
    }

    public int ticksPerOperation() {
        int tier = chipTier();
        // With no chip the value is 1, keeping the comparison in work well defined. Otherwise
        // speed cards shorten the chip's time through upgrades.ticks, and the result never falls
        // below 1.
        return tier <= 0 ? 1 : Math.max(1, upgrades.ticks(ProductionChipItem.ticks(tier)));
    }

    /** The level of installed cards of one kind, capped at 3. */
    public int cardLevel(CardType type) {
        // Fortune and looting rolls use this capped value, so cards beyond level 3 add nothing
        // there.
        return Math.min(3, upgrades.level(type));
    }

    public ItemStackHandler getChip() {
        return chip;
    }

    public ItemStackHandler getInputs() {
        return inputs;
    }

    public ItemStackHandler getOutputs() {
        return outputs;
    }

    public ContainerData getData() {
        return data;
    }

    public FluidTank getOxygen() {
        return oxygen;
    }

    /**
     * No bounds clamp. Callers must stay within 0..LINES-1 and 0..MAX_SLOTS-1.
     */
    public Lane lane(int line, int slot) {
        return lanes[line][slot];
    }

    /**
     * Sums item counts, not entries. For example, pool stacks of 64 and 10 give 74, and emit
     * compares that total against queueLimit.
     */
    public int queued(int line) {
        int n = 0;
        for (ItemStack s : queues[line]) {
            n += s.getCount();
        }
        return n;
    }

    /** Which ore classes the machine pulls on its own. */
    public int getPullFilter() {
        return pullFilter;
    }

    /**
     * XOR flips one class on or off without touching the other bits.
     */
    public void toggleFilter(int bit) {
        pullFilter = pullFilter ^ bit;
        setChanged();
    }

    /**
     * Maps the stack's entry stage to a filter bit. Grinding and smelting share FILTER_RAW, and
     * items with no entry stage are never pulled.
     */
    public boolean pullAllowed(ItemStack stack) {
        Optional<OreRefiningRecipe.Stage> entry = entryStage(stack);
        if (entry.isEmpty()) {
            return false;
        }
        int bit = switch (entry.get()) {
            case CRUSHING -> FILTER_ORES;
            case GRINDING, SMELTING -> FILTER_RAW;
            case PURIFYING -> FILTER_DUSTS;
        };
        return (pullFilter & bit) != 0;
    }

    /** Nothing is buffered, queued or being processed. */
    public boolean isEmptyInside() {
        // Scans all twelve input slots, not just the paid buffer, and counts lanes holding waiting
        // results as well as lanes with items.
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (!inputs.getStackInSlot(i).isEmpty()) {
                return false;
            }
        }
        for (int l = 0; l < LINES; l++) {
            if (!queues[l].isEmpty()) {
                return false;
            }
            for (Lane lane : lanes[l]) {
                if (!lane.item.isEmpty() || lane.done != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** May this stack be put into the input buffer (through automation or the menu)? */
    public boolean accepts(ItemStack stack) {
        // Without a level no recipe lookup is possible, so every stack is accepted then. With a
        // level, only items that some stage can start with are accepted.
        return level == null || entryStage(stack).isPresent();
    }

    /* --- Recipe access, cached and invalidated on reload --- */

    private void checkCache() {
        // Identity comparison: a reload produces a new RecipeManager instance, which empties the
        // entry cache and every stage's step cache.
        if (level != null && level.getRecipeManager() != cacheOwner) {
            cacheOwner = level.getRecipeManager();
            entryCache.clear();
            for (Map<Item, Optional<OreRefining.Step>> map : stepCache) {
                map.clear();
            }
        }
    }

    private Optional<OreRefiningRecipe.Stage> entryStage(ItemStack stack) {
        if (level == null || stack.isEmpty()) {
            return Optional.empty();
        }
        checkCache();
        // Keyed by item alone, so the first stack seen for an item decides the cached answer for
        // stacks with other components.
        return entryCache.computeIfAbsent(stack.getItem(), item -> OreRefining.entryStage(level, stack));
    }

    private Optional<OreRefining.Step> step(ItemStack stack, OreRefiningRecipe.Stage stage) {
        checkCache();
        // A null step from OreRefining is stored as Optional.empty, so missing steps are cached
        // too.
        return stepCache[stage.ordinal()].computeIfAbsent(stack.getItem(),
                item -> Optional.ofNullable(OreRefining.step(level, stack, stage)));
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Items may use any mode and default to BOTH on every side. Fluids can only be inputs or
        // off and default to input.
        EnumSet<SideMode> items = EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH, SideMode.OFF);
        return sides.add(ResourceType.ITEMS, items, SideMode.BOTH, SideMode.BOTH)
                .autoByDefault(ResourceType.ITEMS, true, false)
                .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT, SideMode.OFF),
                        SideMode.INPUT, SideMode.INPUT)
                .autoByDefault(ResourceType.FLUIDS, false, true);
    }

    @Override
    protected net.neoforged.neoforge.fluids.capability.IFluidHandler automationFluids() {
        // Neighbours may fill the tank through this view but never drain it.
        return oxygenIn;
    }

    /** Automation view of the oxygen tank: fills accept oxygen, the tank is never drained by neighbours. */
    private final net.neoforged.neoforge.fluids.capability.IFluidHandler oxygenIn =
            new net.neoforged.neoforge.fluids.capability.IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack getFluidInTank(int t) {
            return oxygen.getFluid();
        }

        @Override
        public int getTankCapacity(int t) {
            return oxygen.getCapacity();
        }

        @Override
        public boolean isFluidValid(int t, net.neoforged.neoforge.fluids.FluidStack s) {
            return oxygen.isFluidValid(s);
        }

        @Override
        public int fill(net.neoforged.neoforge.fluids.FluidStack resource,
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return oxygen.fill(resource, action);
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(net.neoforged.neoforge.fluids.FluidStack resource,
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }

        @Override
        public net.neoforged.neoforge.fluids.FluidStack drain(int maxDrain,
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }
    };

    /** The oxygen tank's fill-only view. */
    public net.neoforged.neoforge.fluids.capability.IFluidHandler getFluidHandler() {
        return oxygenIn;
    }

    @Override
    protected IItemHandler automationItems() {
        return automationItems;
    }

    @Override
    protected boolean autoTransfersItemsHere() {
        return false;
    }

    /** Slots 0..MAX_SLOTS-1 are inputs (insert only), MAX_SLOTS.. outputs (extract only). */
    private final IItemHandler automationItems = new IItemHandler() {
        @Override
        public int getSlots() {
            return MAX_SLOTS * 2;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return slot < MAX_SLOTS ? inputs.getStackInSlot(slot)
                    : outputs.getStackInSlot(slot - MAX_SLOTS);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Inserts into the output range hand the whole stack back. Input inserts pass through
            // the inputs handler's isItemValid, so unpaid slots and unusable items are refused.
            return slot < MAX_SLOTS ? inputs.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Input slots cannot be extracted by automation; only finished products leave.
            return slot < MAX_SLOTS ? ItemStack.EMPTY
                    : outputs.extractItem(slot - MAX_SLOTS, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Mirrors insertItem: output slots never accept, and input slots use the inputs
            // handler's rules.
            return slot < MAX_SLOTS && inputs.isItemValid(slot, stack);
        }
    };

    /** The casing's energy port: the core battery, once formed. */
    @Override
    public IEnergyStorage getPortEnergy() {
        // Returns null until formed, so the casing exposes no battery while the structure is
        // incomplete.
        return formed ? energy : null;
    }

    @Override
    public IItemHandler getPortItems() {
        return formed ? automationItems : null;
    }

    /** Side-aware port access, only while formed. */
    @Override
    public IEnergyStorage getPortEnergy(@Nullable Direction side) {
        return formed ? getEnergyForSide(side) : null;
    }

    @Override
    public IItemHandler getPortItems(@Nullable Direction side) {
        return formed ? getItemsForSide(side) : null;
    }

    /** The casing's fluid port: the oxygen tank's automation view. */
    @Override
    public net.neoforged.neoforge.fluids.capability.IFluidHandler getPortFluids() {
        return formed ? oxygenIn : null;
    }

    @Override
    public net.neoforged.neoforge.fluids.capability.IFluidHandler getPortFluids(@Nullable Direction side) {
        return formed ? getFluidsForSide(side) : null;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Follow config changes of the energy and tank capacity immediately.
        refreshCapacity();
        // Reapplied every tick so config edits to the tank size take effect without reloading the
        // block.
        oxygen.setCapacity(PoeConfig.REFINERY_OXYGEN_TANK.get());

        // Offsetting the game time by the packed position spreads checks and transfers of many
        // refineries across different ticks.
        long time = level.getGameTime() + worldPosition.asLong();
        // The second condition forces an immediate recheck whenever the cached result disagrees
        // with formed, for example right after loading.
        if (time % CHECK_INTERVAL == 0 || structure.missing().isEmpty() != formed) {
            checkStructure(level);
        }
        // Side refresh runs before the transfer, so capabilities reflect the current side modes
        // when neighbours look them up.
        if (formed && time % TRANSFER_INTERVAL == 0) {
            refreshPortSides(level);
            transferPorts(level);
        }

        // Each early stop leaves lanes, pools and progress untouched, so work resumes where it
        // left off.
        if (!formed) {
            stop(level, STATUS_NOT_FORMED);
            return;
        }
        // Stops when the control is disabled or the redstone signal does not satisfy its mode.
        if (!control.isEnabled() || !control.allows(level.hasNeighborSignal(worldPosition))) {
            stop(level, STATUS_OFF);
            return;
        }
        int tier = chipTier();
        if (tier <= 0) {
            stop(level, STATUS_NO_CHIP);
            return;
        }
        // A chip tier above the machine level stops production entirely, for example a tier-3 chip
        // in a level-2 refinery.
        if (tier > getMachineLevel()) {
            stop(level, STATUS_LEVEL_LOW);
            return;
        }

        work(level);
        // Stays active while working, or for WORKING_HOLD ticks after the last paid tick.
        setActive(level, status == STATUS_WORKING || level.getGameTime() - lastWork < WORKING_HOLD);
        if (clientDirty && level.getGameTime() % 10 == 0) {
            sync();
        }
    }

    private void stop(ServerLevel level, int why) {
        // Zeroed so the display shows no draw while stopped. The status change itself syncs
        // through setStatus.
        energyPerTick = 0;
        setStatus(why);
        setActive(level, false);
        if (clientDirty && level.getGameTime() % 10 == 0) {
            sync();
        }
    }

    /* --- Scheduling --- */

    /**
     * One server tick of production. Each of the chip's lanes on every line hands on its
     * finished result, pulls a new stack when empty and, if it can pay {@code energyPerSlot},
     * advances its operation by one tick. A completed operation is handed to the next line's
     * pool, or for the last line into the output inventory.
     */
    public void work(ServerLevel level) {
        // These values are read once per tick, so a chip swap mid-tick cannot change the lane
        // window or energy price partway through.
        int count = laneCount();
        int tier = chipTier();
        int ticks = ticksPerOperation();
        int fe = energyPerSlot();
        boolean worked = false;
        boolean noEnergy = false;
        boolean blocked = false;
        boolean chipLow = false;
        int spent = 0;

        // Finished results first: turning them into queue entries / output room never costs
        // energy - and everything above the chip's lane window drains by force, or swapping to
        // a chip with fewer lanes would freeze the products on lanes that no longer run.
        for (int line = 0; line < LINES; line++) {
            // Lanes from count upward are emptied. For example, swapping an 8-lane chip for a
            // 4-lane one drains lanes 4..11 of every line.
            for (int s = count; s < MAX_SLOTS; s++) {
                Lane lane = lanes[line][s];
                if (lane.done != null) {
                    if (emit(line, lane.done)) {
                        lane.clear();
                    }
                } else if (!lane.item.isEmpty()) {
                    // Unfinished items go back into this line's pool.
                    addToQueue(line, lane.item.copy());
                    lane.clear();
                }
            }
        }

        // Last line first so the downstream pools drain before an upstream line feeds them.
        for (int line = LINES - 1; line >= 0; line--) {
            OreRefiningRecipe.Stage stage = OreRefiningRecipe.Stage.of(line);
            for (int s = 0; s < count; s++) {
                Lane lane = lanes[line][s];

                if (lane.done != null) {
                    // A lane whose results cannot move keeps them and pulls nothing new; the tick
                    // is reported as blocked.
                    if (!emit(line, lane.done)) {
                        blocked = true;
                        continue;
                    }
                    lane.clear();
                    clientDirty = true;
                }

                if (lane.item.isEmpty()) {
                    // pull returns -1 when only stacks needing a higher chip tier were found. The
                    // lane may still stay empty, so it is skipped below.
                    int pulled = pull(level, line, stage, tier, lane);
                    if (pulled < 0) {
                        chipLow = true;
                    }
                    if (lane.item.isEmpty()) {
                        continue;
                    }
                }

                // Progress advances only after the energy for this lane is paid. A lane that
                // cannot pay keeps its progress and retries next tick.
                if (lane.progress < ticks) {
                    if (!spend(fe)) {
                        noEnergy = true;
                        continue; // try a later slot instead of giving up on the whole tick
                    }
                    spent += fe;
                    lane.progress++;
                    worked = true;
                }
                // Results are stored in done before emitting, so a blocked emit keeps them. Later
                // ticks retry emitting the same list instead of rolling finish again.
                if (lane.progress >= ticks) {
                    lane.done = finish(level, stage, lane.item);
                    if (emit(line, lane.done)) {
                        lane.clear();
                    } else {
                        blocked = true;
                    }
                    clientDirty = true;
                }
            }
        }

        // The FE spent this tick across all lanes, reported through DATA_FE_LOW/HIGH.
        energyPerTick = spent;
        if (worked) {
            lastWork = level.getGameTime();
        }
        // Priority order: any worked lane wins, then missing energy, then blocked results, then a
        // too-low chip, else idle.
        setStatus(worked ? STATUS_WORKING : noEnergy ? STATUS_NO_ENERGY
                : blocked ? STATUS_OUTPUT_FULL : chipLow ? STATUS_CHIP_LOW : STATUS_IDLE);
    }

    /**
     * Pulls a stack for one lane: the line's pool first, then matching input stacks. Stacks the
     * line cannot process - and, for purifying, any stack while there is no oxygen - are passed
     * on unprocessed. A purifying batch is clamped to what the stored oxygen covers, and the
     * oxygen is paid here.
     *
     * @return 1 when a stack was taken, -1 when the recipe needs a higher tier than the chip, 0 idle
     */
    private int pull(ServerLevel level, int line, OreRefiningRecipe.Stage stage, int tier, Lane lane) {
        // Set when a candidate needs a higher tier than the chip; it turns a fruitless pull into
        // -1 instead of 0.
        boolean tooHigh = false;
        int batch = batchSize();

        List<ItemStack> queue = queues[line];
        for (int i = 0; i < queue.size(); i++) {
            ItemStack candidate = queue.get(i);
            Optional<OreRefining.Step> step = step(candidate, stage);
            // A pool stack without a processing step for this stage, or any purifying stack while
            // oxygen is short, is forwarded unchanged to the next pool or the output.
            if (step.isEmpty() || !step.get().process()
                    || (stage == OreRefiningRecipe.Stage.PURIFYING && !hasOxygen())) {
                // Not processed here (no step, or no oxygen for purifying): pass it through.
                if (emit(line, List.of(candidate.copy()))) {
                    // Decrementing i keeps the loop from skipping the element that slides into the
                    // removed position.
                    queue.remove(i--);
                    clientDirty = true;
                }
                continue;
            }
            // Skipped rather than forwarded, so it waits in the pool until a stronger chip is
            // inserted.
            if (step.get().minTier() > tier) {
                tooHigh = true;
                continue;
            }
            // The batch is capped by the stack size and, for purifying, by the oxygen on hand. For
            // example, batch 16 with 1000 mB and 100 mB per item gives 10.
            int n = Math.min(batch, candidate.getCount());
            if (stage == OreRefiningRecipe.Stage.PURIFYING) {
                n = Math.min(n, oxygen.getFluidAmount() / PoeConfig.REFINERY_OXYGEN_PER_ITEM.get());
            }
            // The copy is taken before shrinking the pool stack, so the lane gets exactly n items
            // and the pool keeps the remainder.
            lane.item = candidate.copyWithCount(n);
            lane.progress = 0;
            payOxygen(stage, n);
            candidate.shrink(n);
            if (candidate.isEmpty()) {
                // Removes the entry once fully taken, so the pool holds no empty stacks.
                queue.remove(i);
            }
            setChanged();
            clientDirty = true;
            return 1;
        }

        // Input stacks are pulled only within the paid buffer slots, and only by the line matching
        // their entry stage.
        int slots = bufferSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack stack = inputs.getStackInSlot(i);
            if (stack.isEmpty() || entryStage(stack).orElse(null) != stage) {
                continue;
            }
            Optional<OreRefining.Step> step = step(stack, stage);
            if (step.isEmpty()) {
                continue;
            }
            if (step.get().minTier() > tier) {
                tooHigh = true;
                continue;
            }
            // Purifying needs energy AND oxygen: without oxygen the input bypasses the
            // line entirely (a bypassed item yields 1:1, never a free extra), at NO energy cost.
            if (stage == OreRefiningRecipe.Stage.PURIFYING && !hasOxygen()) {
                // Bypassed input is emitted from the purifying line, which is the last one, so it
                // goes straight to the output, one for one, and only if every item fits.
                if (emit(OreRefiningRecipe.Stage.PURIFYING.ordinal(), List.of(stack.copy()))) {
                    // Extracted only after the emit succeeded, so a full output leaves the input
                    // where it was.
                    inputs.extractItem(i, stack.getCount(), false);
                }
                continue;
            }
            int n = Math.min(batch, stack.getCount());
            if (stage == OreRefiningRecipe.Stage.PURIFYING) {
                n = Math.min(n, oxygen.getFluidAmount() / PoeConfig.REFINERY_OXYGEN_PER_ITEM.get());
            }
            // Oxygen for the whole batch is paid before the items leave the input slot.
            payOxygen(stage, n);
            lane.item = inputs.extractItem(i, n, false);
            lane.progress = 0;
            clientDirty = true;
            return 1;
        }
        return tooHigh ? -1 : 0;
    }

    /** Purifying needs at least one item's worth of oxygen to start. */
    public boolean hasOxygen() {
        // At least one item's worth is required. Below that, purifying stacks are forwarded
        // instead of processed.
        return oxygen.getFluidAmount() >= PoeConfig.REFINERY_OXYGEN_PER_ITEM.get();
    }

    /** Oxygen is consumed when a purifying stack is pulled into a line. */
    private void payOxygen(OreRefiningRecipe.Stage stage, int items) {
        if (stage == OreRefiningRecipe.Stage.PURIFYING) {
            // Drains oxygen per item pulled. For example, 10 items at 100 mB each drain 1000 mB,
            // and the batch clamp in pull guarantees that much is present.
            oxygen.drain(PoeConfig.REFINERY_OXYGEN_PER_ITEM.get() * items,
                    net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * Results when an operation completes: the recipe products times the batch size, plus per
     * batch item a fortune roll (crushing), an oxygen extra and looting bonus drops (purifying)
     * or a byproduct roll (other stages).
     */
    private List<ItemStack> finish(ServerLevel level, OreRefiningRecipe.Stage stage, ItemStack item) {
        // With no step, the item comes back unchanged as its own result.
        Optional<OreRefining.Step> step = step(item, stage);
        if (step.isEmpty()) {
            return new ArrayList<>(List.of(item.copy()));
        }
        // Treated as at least one item, so even an empty lane stack would yield one set of
        // products.
        int n = Math.max(1, item.getCount());
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : step.get().outputs()) {
            // Recipe outputs scale with the batch. For example, 2 dust per item times 8 items
            // gives 16 dust.
            out.add(s.copyWithCount(s.getCount() * n));
        }
        // Each batch item rolls fortune, oxygen extra, looting or byproduct independently.
        for (int k = 0; k < n; k++) {
            // Fortune: each batch item rolls separately.
            if (stage == OreRefiningRecipe.Stage.CRUSHING && !out.isEmpty()) {
                // Fortune extras are added to the first recipe output only.
                out.get(0).grow(OreRefining.fortuneExtra(cardLevel(CardType.FORTUNE), level.random));
            }
            // Oxygen-rich atmosphere: chance for one extra product per batch item.
            if (stage == OreRefiningRecipe.Stage.PURIFYING) {
                if (level.random.nextDouble() < PoeConfig.REFINERY_OXYGEN_EXTRA.get() && !out.isEmpty()) {
                    out.add(out.get(0).copyWithCount(1));
                }
                out.addAll(OreRefining.purifyBonus(step.get(), item, cardLevel(CardType.LOOTING), level.random));
            } else {
                // Byproduct roll: chance per batch item.
                if (step.get().byproduct().isPresent()
                        && level.random.nextFloat() < step.get().byproduct().get().chance()) {
                    out.add(step.get().byproduct().get().item().copy());
                }
            }
        }
        // Extras and byproducts may duplicate earlier entries, so the list is merged and split
        // before emit.
        return stacks(out);
    }

    /** Merges duplicates and splits the result into stack-sized pieces. */
    private static List<ItemStack> stacks(List<ItemStack> items) {
        // For example, stacks of 40 and 30 of the same item with max size 64 merge to 70 and come
        // out as 64 and 6.
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack s : items) {
            if (s.isEmpty()) {
                continue;
            }
            ItemStack same = null;
            for (ItemStack m : merged) {
                if (ItemStack.isSameItemSameComponents(m, s)) {
                    same = m;
                    break;
                }
            }
            if (same == null) {
                merged.add(s.copy());
            } else {
                same.grow(s.getCount());
            }
        }
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack m : merged) {
            while (!m.isEmpty()) {
                out.add(m.split(m.getMaxStackSize()));
            }
        }
        return out;
    }

    /**
     * Hands finished stacks on: into the next line's pool, or - for the last line - into the
     * output inventory. All-or-nothing: a blocked transfer keeps the stacks where they are.
     */
    private boolean emit(int line, List<ItemStack> items) {
        // Only the pool's current total is checked against queueLimit, so a pool one item under
        // the limit still takes the whole result list.
        if (line < LINES - 1) {
            if (queued(line + 1) >= queueLimit()) {
                return false;
            }
            for (ItemStack s : items) {
                addToQueue(line + 1, s.copy());
            }
            return true;
        }
        // Checked first on copies, so the insert loop below places every stack and emit stays
        // all-or-nothing.
        if (!fitsOutput(items)) {
            return false;
        }
        for (ItemStack s : items) {
            ItemStack rest = s.copy();
            // Inserts only into paid buffer slots, matching the slots fitsOutput simulated.
            for (int i = 0; i < bufferSlots() && !rest.isEmpty(); i++) {
                rest = outputs.insertItem(i, rest, false);
            }
        }
        return true;
    }

    /** Appends to a line's pool, merging into a matching non-full stack. */
    private void addToQueue(int line, ItemStack stack) {
        List<ItemStack> queue = queues[line];
        // Existing non-full stacks with the same item and components are filled first; whatever
        // remains is appended as full-size pieces.
        for (ItemStack s : queue) {
            if (ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) {
                    return;
                }
            }
        }
        while (!stack.isEmpty()) {
            queue.add(stack.split(stack.getMaxStackSize()));
        }
        setChanged();
    }

    private boolean fitsOutput(List<ItemStack> items) {
        int slots = bufferSlots();
        // Works on copies of the paid output slots, so the real inventory is untouched. Each
        // incoming stack first fills empty or matching slots in order.
        ItemStack[] copy = new ItemStack[slots];
        for (int i = 0; i < slots; i++) {
            copy[i] = outputs.getStackInSlot(i).copy();
        }
        for (ItemStack s : items) {
            int left = s.getCount();
            for (int i = 0; i < slots && left > 0; i++) {
                if (copy[i].isEmpty()) {
                    int move = Math.min(left, s.getMaxStackSize());
                    copy[i] = s.copyWithCount(move);
                    left -= move;
                } else if (ItemStack.isSameItemSameComponents(copy[i], s)) {
                    int move = Math.min(left, copy[i].getMaxStackSize() - copy[i].getCount());
                    copy[i].grow(move);
                    left -= move;
                }
            }
            if (left > 0) {
                // One stack that cannot fully fit rejects the whole list.
                return false;
            }
        }
        return true;
    }

    private void setStatus(int value) {
        // Saves and syncs only when the status actually changes, so repeating the same status each
        // tick sends nothing.
        if (status != value) {
            status = value;
            setChanged();
            sync();
        }
    }

    public int getStatus() {
        return status;
    }

    public int getEnergyPerTick() {
        return energyPerTick;
    }

    public boolean isFormed() {
        return formed;
    }

    public OreRefineryStructure.Result getStructure() {
        return structure;
    }

    /**
     * Raises the machine level with tier cores. With {@code all}, consumes the next cores on
     * the ladder from the player's inventory as long as they are present, otherwise exactly the
     * next core from the held stack.
     *
     * @return the number of levels gained
     */
    public int levelUp(Player player, ItemStack held, boolean all) {
        // Runs only on the server; on the client it reports no levels gained.
        if (level == null || level.isClientSide()) {
            return 0;
        }
        int raised = 0;
        if (all) {
            // Climbs one level per core found. For example, at level 2 with tier-3 and tier-4
            // cores in the inventory, raised becomes 2 and the loop stops at the missing tier-5
            // core.
            while (getMachineLevel() + raised < MAX_LEVEL) {
                int next = getMachineLevel() + raised + 1;
                if (takeCore(player, next)) {
                    raised++;
                } else {
                    break;
                }
            }
        } else {
            int next = getMachineLevel() + 1;
            // Without all, the held core must be exactly the next tier; a tier-4 core at level 2
            // is refused.
            if (getMachineLevel() < MAX_LEVEL && held.getItem() instanceof TierCoreItem core
                    && core.getTier() == next) {
                held.consume(1, player);
                raised = 1;
            }
        }
        if (raised == 0) {
            // Tells the player why nothing happened: already at maximum, or which level's core is
            // needed next.
            Component msg = getMachineLevel() >= MAX_LEVEL
                    ? Component.translatable("message.brinotro.ore_refinery.max_level")
                    : Component.translatable("message.brinotro.ore_refinery.need_core",
                            getMachineLevel() + 1);
            player.displayClientMessage(msg.copy().withStyle(ChatFormatting.YELLOW), true);
            return 0;
        }
        // Applies all gained levels at once, which clamps, resizes capacity and syncs.
        setMachineLevel(getMachineLevel() + raised);
        if (level instanceof ServerLevel server) {
            // Sparks scattered around the structure's center.
            BlockPos center = OreRefineryStructure.at(worldPosition, getFrontFacing(), 1, 1, 1);
            for (int i = 0; i < 40; i++) {
                double x = worldPosition.getX() + 0.5 + (center.getX() - worldPosition.getX()) * 0.5
                        + (server.random.nextDouble() - 0.5) * 2.2;
                double z = worldPosition.getZ() + 0.5 + (center.getZ() - worldPosition.getZ()) * 0.5
                        + (server.random.nextDouble() - 0.5) * 2.2;
                server.sendParticles(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                        x, worldPosition.getY() + server.random.nextDouble() * 2.2, z, 1,
                        0, 0.05, 0, 0.02);
            }
            server.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8f, 1.2f);
            server.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.7f, 1.4f);
        }
        player.displayClientMessage(Component.translatable(
                "message.brinotro.ore_refinery.level_up", getMachineLevel())
                .withStyle(ChatFormatting.AQUA), true);
        return raised;
    }

    /**
     * Takes from the first matching slot. Creative players keep the core but still gain the level.
     */
    private static boolean takeCore(Player player, int tier) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() instanceof TierCoreItem core && core.getTier() == tier) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                return true;
            }
        }
        return false;
    }

    /* --- Structure --- */

    public void checkStructure(Level level) {
        Direction facing = getFrontFacing();
        // Revalidated against the current facing each time. Ports are only looked up when the
        // structure is formed.
        structure = OreRefineryStructure.validate(level, worldPosition, facing);
        boolean now = structure.formed();
        List<BlockPos> newPorts = now ? OreRefineryStructure.ports(level, worldPosition, facing) : List.of();
        // Frame blocks, block state, sound and capabilities are touched only when the formed flag
        // or the port list changes.
        if (now != formed || !newPorts.equals(ports)) {
            boolean was = formed;
            formed = now;
            ports = newPorts;
            OreRefineryStructure.updateFrame(level, worldPosition, facing, now);
            BlockState state = getBlockState();
            if (state.hasProperty(OreRefineryBlock.FORMED)
                    && state.getValue(OreRefineryBlock.FORMED) != now) {
                // Only written when the block state differs, avoiding a block update on every
                // check.
                level.setBlock(worldPosition, state.setValue(OreRefineryBlock.FORMED, now), Block.UPDATE_ALL);
            }
            // The sound plays only on the transition from unformed to formed, and only if
            // MachineSounds allows it for this machine.
            if (now && !was && MachineSounds.allowed(this)) {
                level.playSound(null, worldPosition, ModSounds.REACTOR_FORMED.get(),
                        SoundSource.BLOCKS, 1.0f, 1.3f);
            }
            // Neighbours cached port capabilities; invalidating forces them to look again now that
            // the frame has formed, broken or changed ports.
            invalidateCapabilities();
            setChanged();
        }
    }

    /** Invalidates the frame's capabilities whenever the item or energy side configuration changes. */
    private void refreshPortSides(Level level) {
        // Folds every item and energy side mode into a 31-based hash. Any mode change on any side
        // yields a different value, barring collisions.
        int sig = 1;
        for (ResourceType type : new ResourceType[]{ResourceType.ITEMS, ResourceType.ENERGY}) {
            for (RelativeSide side : RelativeSide.values()) {
                sig = sig * 31 + sideConfig.get(type, side).ordinal();
            }
        }
        if (sig != sidesSignature) {
            sidesSignature = sig;
            for (BlockPos part : OreRefineryStructure.frame(worldPosition, getFrontFacing())) {
                level.invalidateCapabilities(part);
            }
        }
    }

    /* --- Wireless ports --- */

    /**
     * Server side of the auto-transfer. Energy ports are skipped, they share the core battery;
     * other parts pull oxygen from neighbouring fluid handlers (except item ports) and push
     * finished products / pull ore from neighbouring item handlers (except fluid ports), each
     * face following the side configuration relative to the facing.
     */
    public void transferPorts(Level level) {
        // If no resource has automatic ejection or pulling enabled, the whole pass is skipped.
        boolean eject = sideConfig.isAutoEject(ResourceType.ITEMS);
        boolean pull = sideConfig.isAutoPull(ResourceType.ITEMS);
        boolean pullFluids = sideConfig.isAutoPull(ResourceType.FLUIDS);
        if (!eject && !pull && !pullFluids) {
            return;
        }
        Direction facing = getFrontFacing();
        // The controller itself also acts as a transfer point alongside every frame part.
        List<BlockPos> all = new ArrayList<>(OreRefineryStructure.frame(worldPosition, facing));
        all.add(worldPosition);
        for (BlockPos part : all) {
            Block block = level.getBlockState(part).getBlock();
            PortType portType = block instanceof StructurePortBlock p ? p.getPortType() : null;
            if (portType == PortType.ENERGY) {
                continue; // energy ports share the core battery
            }
            for (Direction dir : Direction.values()) {
                BlockPos outside = part.relative(dir);
                // Never move one part's stacks into another part of the same machine.
                if (OreRefineryStructure.contains(worldPosition, facing, outside)
                        || !level.isLoaded(outside)) {
                    continue;
                }
                // Oxygen is pulled through every face of non-item parts whose fluid side mode
                // allows input, and only while the tank has room.
                if (pullFluids && portType != PortType.ITEMS
                        && sideConfig.get(ResourceType.FLUIDS, dir, facing).canInput()
                        && oxygen.getSpace() > 0) {
                    net.neoforged.neoforge.fluids.capability.IFluidHandler other =
                            level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
                                    outside, dir.getOpposite());
                    if (other != null) {
                        // Simulates the drain, then a fill, and drains for real only the amount
                        // the tank accepts, so oxygen is never removed from the neighbour without
                        // being stored.
                        net.neoforged.neoforge.fluids.FluidStack offered = other.drain(
                                Math.min(OXYGEN_PULL, oxygen.getSpace()),
                                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE);
                        if (!offered.isEmpty() && oxygen.isFluidValid(offered)) {
                            int accepted = oxygen.fill(offered,
                                    net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE);
                            if (accepted > 0) {
                                oxygen.fill(other.drain(offered.copyWithAmount(accepted),
                                        net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE),
                                        net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
                            }
                        }
                    }
                }
                // Fluid ports never exchange items.
                if (portType == PortType.FLUIDS) {
                    continue;
                }
                SideMode m = sideConfig.get(ResourceType.ITEMS, dir, facing);
                if (!((eject && m.canOutput()) || (pull && m.canInput()))) {
                    continue;
                }
                IItemHandler other = level.getCapability(Capabilities.ItemHandler.BLOCK,
                        outside, dir.getOpposite());
                if (other == null) {
                    continue;
                }
                if (eject && m.canOutput()) {
                    // Ejects from all twelve output slots, including unpaid ones, writing back
                    // only when part of a stack moved.
                    for (int s = 0; s < MAX_SLOTS; s++) {
                        ItemStack out = outputs.getStackInSlot(s);
                        if (out.isEmpty()) {
                            continue;
                        }
                        ItemStack rest = ItemHandlerHelper.insertItemStacked(other, out.copy(), false);
                        if (rest.getCount() != out.getCount()) {
                            outputs.setStackInSlot(s, rest);
                        }
                    }
                }
                if (pull && m.canInput()) {
                    for (int s = 0; s < other.getSlots(); s++) {
                        // Each neighbour slot offers up to 64. Items must pass accepts and the
                        // pull filter, the fit into inputs is simulated, and only the amount that
                        // fits is extracted and inserted.
                        ItemStack offered = other.extractItem(s, 64, true);
                        if (offered.isEmpty() || !accepts(offered) || !pullAllowed(offered)) {
                            continue;
                        }
                        ItemStack rest = ItemHandlerHelper.insertItemStacked(inputs, offered, true);
                        int moved = offered.getCount() - rest.getCount();
                        if (moved > 0) {
                            ItemHandlerHelper.insertItemStacked(inputs,
                                    other.extractItem(s, moved, false), false);
                        }
                    }
                }
            }
        }
    }

    /* --- Status display --- */

    public static String statusKey(int status) {
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_NO_CHIP -> "no_chip";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_OFF -> "off";
            case STATUS_NOT_FORMED -> "not_formed";
            case STATUS_LEVEL_LOW -> "level_low";
            case STATUS_CHIP_LOW -> "chip_low";
            default -> "idle";
        };
    }

    /** Failure states deserve a red status line. */
    public static boolean failed(int status) {
        // OFF, IDLE and WORKING are not failures; every other listed status is.
        return status == STATUS_NO_ENERGY || status == STATUS_OUTPUT_FULL
                || status == STATUS_NOT_FORMED || status == STATUS_NO_CHIP
                || status == STATUS_LEVEL_LOW || status == STATUS_CHIP_LOW;
    }

    public Component statusText() {
        // The level-low text includes the chip tier, so the player sees which level is required.
        if (status == STATUS_LEVEL_LOW) {
            return Component.translatable("gui.brinotro.ore_refinery.status.level_low",
                    chipTier());
        }
        return Component.translatable("gui.brinotro.ore_refinery.status." + statusKey(status));
    }

    @Override
    public MachineReport report() {
        // Counts every lane holding an item, including lanes that are waiting with finished
        // results.
        int busy = 0;
        for (Lane[] line : lanes) {
            for (Lane lane : line) {
                busy += lane.item.isEmpty() ? 0 : 1;
            }
        }
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                statusText(), MachineReport.severity(status == STATUS_WORKING, failed(status)),
                Component.translatable("gui.brinotro.ore_refinery.report",
                        getMachineLevel(), chipTier(), busy));
    }

    @Override
    public List<Component> upgradeEffects() {
        return List.of();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new OreRefineryMenu(containerId, inventory, this);
    }

    public long getLastWork() {
        return lastWork;
    }

    /* --- Drops, persistence and sync --- */

    @Override
    protected List<ItemStack> extraItems() {
        // Capped at 250 stacks; onBroken pops everything past that index into the world.
        List<ItemStack> list = storedItems();
        return list.size() > 250 ? list.subList(0, 250) : list;
    }

    /** Everything the refinery holds, in container order. */
    private List<ItemStack> storedItems() {
        // The order is fixed: chip, 12 input slots, 12 output slots, then lane contents and pools.
        // restoreExtraItems depends on this layout for its first 25 indices.
        List<ItemStack> list = new ArrayList<>();
        list.add(chip.getStackInSlot(0));
        for (int i = 0; i < MAX_SLOTS; i++) {
            list.add(inputs.getStackInSlot(i));
        }
        for (int i = 0; i < MAX_SLOTS; i++) {
            list.add(outputs.getStackInSlot(i));
        }
        for (Lane[] line : lanes) {
            for (Lane lane : line) {
                if (lane.done != null) {
                    // A waiting lane contributes its results rather than its source item, so
                    // nothing is dropped twice.
                    list.addAll(lane.done);
                } else if (!lane.item.isEmpty()) {
                    list.add(lane.item);
                }
            }
        }
        for (List<ItemStack> queue : queues) {
            list.addAll(queue);
        }
        return list;
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> items) {
        // Index 0 is the chip, 1..12 the inputs and 13..24 the outputs. For example, index 13
        // lands in output slot 0; everything after goes into the first line's pool.
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (i == 0) {
                chip.setStackInSlot(0, stack);
            } else if (i <= MAX_SLOTS) {
                inputs.setStackInSlot(i - 1, stack);
            } else if (i <= MAX_SLOTS * 2) {
                outputs.setStackInSlot(i - 1 - MAX_SLOTS, stack);
            } else if (!stack.isEmpty()) {
                queues[0].add(stack.copy()); // interrupted work returns to the first line's pool
            }
        }
    }

    /** Block item round trips keep level and oxygen (the base saves the rest). */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The level and the tank content travel on the dropped item.
        components.set(ModDataComponents.REFINERY_LEVEL.get(), getMachineLevel());
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(oxygen.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        // The level is clamped and capacity updated before the base class applies its components.
        levelRef[0] = Math.max(1, Math.min(MAX_LEVEL,
                input.getOrDefault(ModDataComponents.REFINERY_LEVEL.get(), 1)));
        updateCapacity();
        super.applyImplicitComponents(input);
        SimpleFluidContent f = input.get(ModDataComponents.TANK_FLUID.get());
        if (f != null) {
            oxygen.setCapacity(PoeConfig.REFINERY_OXYGEN_TANK.get());
            oxygen.setFluid(f.copy());
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Level is already stored as a component, so it is removed from the block entity tag on
        // the item.
        tag.remove("Level");
    }

    public void onBroken(Level level) {
        if (formed) {
            // Unforms the frame before drops, so frame blocks do not stay in their formed state.
            OreRefineryStructure.updateFrame(level, worldPosition, getFrontFacing(), false);
        }
        // The dropped controller carries the first 250 stacks; the rest drops here.
        List<ItemStack> stored = storedItems();
        // Only stacks from index 250 on are popped here; the first 250 travel with the controller
        // through extraItems.
        for (ItemStack stack : stored.subList(Math.min(250, stored.size()), stored.size())) {
            Block.popResource(level, worldPosition, stack.copy());
        }
    }

    private void sync() {
        // Only the server sends updates. Sending clears clientDirty, so the periodic sync in
        // serverTick is not repeated.
        if (level != null && !level.isClientSide()) {
            clientDirty = false;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Inputs and pool contents are written only here, not to the client update tag. Everything
        // else is shared with getUpdateTag through saveClientData.
        tag.put("Inputs", inputs.serializeNBT(registries));
        net.minecraft.nbt.ListTag qs = new net.minecraft.nbt.ListTag();
        for (List<ItemStack> queue : queues) {
            net.minecraft.nbt.ListTag q = new net.minecraft.nbt.ListTag();
            for (ItemStack s : queue) {
                if (!s.isEmpty()) {
                    q.add(s.save(registries));
                }
            }
            qs.add(q);
        }
        tag.put("Queues", qs);
        saveClientData(tag, registries);
    }

    private void saveClientData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Level", getMachineLevel());
        tag.putInt("PullFilter", pullFilter);
        tag.put("Oxygen", oxygen.writeToNBT(registries, new CompoundTag()));
        tag.put("Chip", chip.serializeNBT(registries));
        tag.put("Outputs", outputs.serializeNBT(registries));
        tag.putInt("Status", status);
        tag.putBoolean("Formed", formed);
        tag.putInt("FePerTick", energyPerTick);
        tag.putLong("LastWork", lastWork);

        // A flat list of 48 entries in line-major order (entry = line*12 + slot). Empty lanes
        // still get an empty compound, so positions stay aligned.
        net.minecraft.nbt.ListTag ls = new net.minecraft.nbt.ListTag();
        for (int l = 0; l < LINES; l++) {
            for (int s = 0; s < MAX_SLOTS; s++) {
                Lane lane = lanes[l][s];
                CompoundTag t = new CompoundTag();
                if (!lane.item.isEmpty()) {
                    t.put("Item", lane.item.save(registries));
                    t.putInt("Progress", lane.progress);
                }
                if (lane.done != null) {
                    net.minecraft.nbt.ListTag d = new net.minecraft.nbt.ListTag();
                    for (ItemStack s2 : lane.done) {
                        if (!s2.isEmpty()) {
                            d.add(s2.save(registries));
                        }
                    }
                    t.put("Done", d);
                }
                ls.add(t);
            }
        }
        tag.put("Lanes", ls);
        // Clients receive only the per-line item totals, not the pool stacks themselves.
        int[] q = new int[LINES];
        for (int l = 0; l < LINES; l++) {
            q[l] = queued(l);
        }
        tag.putIntArray("QueueSizes", q);
    }

    /** Client-side queue sizes (the client never lists the queues themselves). */
    private int[] clientQueues = new int[LINES];

    public int clientQueued(int line) {
        return level != null && level.isClientSide() ? clientQueues[line] : queued(line);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The level is read before the base class loads, so the battery has the level's capacity
        // when the base restores its state.
        if (tag.contains("Level")) {
            levelRef[0] = Math.max(1, Math.min(MAX_LEVEL, tag.getInt("Level")));
            updateCapacity();
        }
        super.loadAdditional(tag, registries);
        if (tag.contains("Inputs")) {
            inputs.deserializeNBT(registries, tag.getCompound("Inputs"));
        }
        if (tag.contains("Queues")) {
            net.minecraft.nbt.ListTag qs = tag.getList("Queues", Tag.TAG_LIST);
            // Only lines present in the tag are cleared and refilled; empty stacks in the list are
            // dropped.
            for (int l = 0; l < LINES && l < qs.size(); l++) {
                queues[l].clear();
                net.minecraft.nbt.ListTag q = qs.getList(l);
                for (int i = 0; i < q.size(); i++) {
                    ItemStack s = ItemStack.parseOptional(registries, q.getCompound(i));
                    if (!s.isEmpty()) {
                        queues[l].add(s);
                    }
                }
            }
        }
        // Missing keys fall back to the same defaults a fresh refinery uses.
        pullFilter = tag.contains("PullFilter") ? tag.getInt("PullFilter") : FILTER_ALL;
        if (tag.contains("Oxygen")) {
            // Capacity is set from config before reading, so the stored amount is not clipped to
            // the constructor's default size.
            oxygen.setCapacity(PoeConfig.REFINERY_OXYGEN_TANK.get());
            oxygen.readFromNBT(registries, tag.getCompound("Oxygen"));
        }
        if (tag.contains("Chip")) {
            chip.deserializeNBT(registries, tag.getCompound("Chip"));
        }
        if (tag.contains("Outputs")) {
            outputs.deserializeNBT(registries, tag.getCompound("Outputs"));
        }
        status = tag.contains("Status") ? tag.getInt("Status") : STATUS_NOT_FORMED;
        formed = tag.getBoolean("Formed");
        energyPerTick = tag.getInt("FePerTick");
        lastWork = tag.contains("LastWork") ? tag.getLong("LastWork") : -1000L;

        if (tag.contains("Lanes")) {
            net.minecraft.nbt.ListTag ls = tag.getList("Lanes", Tag.TAG_COMPOUND);
            for (int i = 0; i < ls.size() && i < LINES * MAX_SLOTS; i++) {
                CompoundTag t = ls.getCompound(i);
                Lane lane = lanes[i / MAX_SLOTS][i % MAX_SLOTS];
                // An entry without Item yields an empty lane; a missing Done resets waiting
                // results to null.
                lane.item = t.contains("Item") ? ItemStack.parseOptional(registries, t.getCompound("Item")) : ItemStack.EMPTY;
                lane.progress = t.getInt("Progress");
                if (t.contains("Done")) {
                    List<ItemStack> done = new ArrayList<>();
                    net.minecraft.nbt.ListTag d = t.getList("Done", Tag.TAG_COMPOUND);
                    for (int k = 0; k < d.size(); k++) {
                        done.add(ItemStack.parseOptional(registries, d.getCompound(k)));
                    }
                    lane.done = done;
                } else {
                    lane.done = null;
                }
            }
        }
        if (tag.contains("QueueSizes")) {
            int[] q = tag.getIntArray("QueueSizes");
            for (int l = 0; l < LINES && l < q.length; l++) {
                clientQueues[l] = q[l];
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Adds the client subset to the base update tag, so clients get status, lanes, outputs,
        // oxygen and pool totals.
        saveClientData(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so block updates carry the same data as the
        // initial chunk sync.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Client-side progress prediction while working: advances busy lanes up to the operation
     * length; real results arrive with the next sync.
     */
    public void clientTick() {
        // Prediction runs only while the last synced status is WORKING, so lanes freeze on the
        // client when the machine stops.
        if (status != STATUS_WORKING) {
            return;
        }
        int ticks = ticksPerOperation();
        int count = laneCount();
        for (int l = 0; l < LINES; l++) {
            for (int s = 0; s < count; s++) {
                Lane lane = lanes[l][s];
                // Skips empty lanes, waiting lanes and lanes already at full length; the next
                // server sync replaces these predicted values.
                if (lane.item.isEmpty() || lane.done != null || lane.progress >= ticks) {
                    continue;
                }
                lane.progress++;
            }
        }
    }
}
