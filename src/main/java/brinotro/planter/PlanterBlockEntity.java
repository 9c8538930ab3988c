/*
 * Runs a nine-plot planting machine: seeds and soils sit in paired slots, each server tick checks
 * which plots can grow, spends energy, advances per-plot progress and harvests a plot by rolling
 * the plant's block drops. serverTick fills the tank from a water container, re-runs checkPlots
 * when the item handler marks plots dirty, when PlanterRules changes generation or every 100 game
 * ticks, then calls run. Harvested drops pass through drop rules and card effects in finish, are
 * queued in pending and flushed into sixteen output slots; growth stops while anything stays
 * queued. The client receives per-plot progress, status, needed block and soil in the update tag,
 * and the plot getters read those mirrors on the client side.
 */
package brinotro.planter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

import brinotro.BrinoTro;
import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.UpgradeCardItem;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.ProductionMeter;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.processing.OperationProcessor;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

/**
 * Planter: grows up to nine plots from seeds and soils and rolls each plant's real block drops
 * on harvest.
 */
public class PlanterBlockEntity extends CoreMachineBlockEntity {

    /**
     * Slot layout: seeds 0–8, matching soils 9–17, fertilizer 18, water 19, cards 20–24, outputs
     * 25–40, so SLOTS is 41. Seed slot i and soil slot i + PLOTS form plot i.
     */
    public static final int PLOTS = 9;
    public static final int SLOT_SEED = 0;
    public static final int SLOT_SOIL = PLOTS;
    public static final int SLOT_FERTILIZER = PLOTS * 2;
    public static final int SLOT_WATER = PLOTS * 2 + 1;
    public static final int FIRST_CARD = PLOTS * 2 + 2;
    public static final int CARDS = 5;
    public static final int FIRST_OUTPUT = FIRST_CARD + CARDS;
    public static final int OUTPUTS = 16;
    public static final int SLOTS = FIRST_OUTPUT + OUTPUTS;

    /**
     * Machine status codes, sent through DATA_STATUS and turned into translation keys by
     * statusName.
     */
    public static final int STATUS_WORKING = 0;
    public static final int STATUS_NO_ENERGY = 1;
    public static final int STATUS_IDLE = 2;
    public static final int STATUS_OFF = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_PROBLEM = 5;

    /**
     * Per-plot codes set by checkPlots; only PLOT_GROWING plots advance, cost energy and use
     * water.
     */
    public static final int PLOT_EMPTY = 0;
    public static final int PLOT_GROWING = 1;
    public static final int PLOT_NOT_PLANT = 2;
    public static final int PLOT_BLOCKED = 3;
    public static final int PLOT_TIER = 4;
    public static final int PLOT_SOIL = 5;
    public static final int PLOT_CRUX = 6;
    public static final int PLOT_LOCKED = 7;

    /**
     * Matches the ten indices that data.get answers; any other index reads 0.
     */
    public static final int DATA_COUNT = 10;
    /**
     * Progress units gained per tick at speed 1.0. A plant with 200 growth ticks needs 20000
     * units; at speed 1.5 each tick adds 150, so it ripens on tick 134.
     */
    private static final int GROW = 100;

    /**
     * Last seed item per plot, so progress resets only when the seed type changes, not when the
     * stack count does.
     */
    private final Item[] lastSeed = new Item[PLOTS];

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onLoad() {
            // Rebuilds lastSeed after loading so the first later change compares against the
            // loaded seed and does not wipe saved progress.
            for (int i = 0; i < PLOTS; i++) {
                lastSeed[i] = getStackInSlot(SLOT_SEED + i).getItem();
            }
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Any player or automation change outside the outputs ends a freeze.
            if (frozen && slot < FIRST_OUTPUT) {
                frozen = false;
            }
            // Seed and soil slots (0–17) change what plots can grow, so checkPlots must run again
            // and the client be updated.
            if (slot < SLOT_FERTILIZER) {
                plotsDirty = true;
                if (slot < SLOT_SOIL) {
                    Item now = getStackInSlot(slot).getItem();
                    // Items are compared by identity: topping up wheat keeps progress, swapping
                    // wheat for carrots restarts at 0.
                    if (now != lastSeed[slot]) {
                        progress[slot] = 0;
                    }
                    lastSeed[slot] = now;
                }
                syncSoon = true;
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Seed slots take only stacks PlantResolver can turn into a plant.
            if (slot < SLOT_SOIL) {
                return PlantResolver.resolve(stack) != null;
            }
            // Soil slots take any placeable block that is not itself a plant, which keeps seeds
            // out of them; automation adds the isKnownSoil check on top.
            if (slot < SLOT_FERTILIZER) {
                return stack.getItem() instanceof BlockItem block
                        && block.getBlock() != Blocks.AIR
                        && PlantResolver.resolve(stack) == null;
            }
            if (slot == SLOT_FERTILIZER) {
                return PlanterRules.fertilizerTicks(stack) > 0;
            }
            // Empty buckets and bottles are valid here so the emptied container fillWater leaves
            // behind can also sit in or return to this slot.
            if (slot == SLOT_WATER) {
                return waterIn(stack) > 0 || stack.is(Items.BUCKET) || stack.is(Items.GLASS_BOTTLE);
            }
            if (slot < FIRST_OUTPUT) {
                return canAcceptCard(slot - FIRST_CARD, stack);
            }
            // Output slots reject insertion; flushPending fills them with setStackInSlot, which
            // does not check validity.
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            // One container at a time, matching fillWater, which converts a single bucket (1000
            // mB) or water bottle (250 mB).
            if (slot == SLOT_WATER) {
                return 1;
            }
            return slot >= FIRST_CARD && slot < FIRST_OUTPUT
                    ? PoeConfig.CARD_MAX_STACK.get() : 64;
        }

        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            // Card slots use the tighter of the config cap and the card's own limit from CardMath.
            return slot >= FIRST_CARD && slot < FIRST_OUTPUT
                    ? Math.min(super.getStackLimit(slot, stack), CardMath.slotLimit(stack))
                    : super.getStackLimit(slot, stack);
        }
    };

    /**
     * Only water is accepted; the capacity taken here is re-applied in serverTick whenever the
     * config value differs.
     */
    private final FluidTank water = new FluidTank(
            PoeConfig.PLANTER_TANK.get(), fluid -> fluid.getFluid().isSame(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /**
     * Progress in GROW units, from 0 up to growthTicks * GROW; reaching the top triggers a harvest
     * and a reset to 0.
     */
    private final int[] progress = new int[PLOTS];
    private final int[] plotStatus = new int[PLOTS];
    /**
     * Block the GUI shows as required for each plot: AIR when nothing is needed, BARRIER when no
     * tested soil lets the plant survive.
     */
    private final Block[] plotNeed = new Block[PLOTS];
    /**
     * Soil block each plot actually grows on, which soilFits may swap for a universal one;
     * rollDrops passes it to the mystical bonus.
     */
    private final Block[] plotSoil = new Block[PLOTS];
    /**
     * Drops that did not fit in the outputs; run refuses to grow while this list is non-empty.
     */
    private final List<ItemStack> pending = new ArrayList<>();
    private final ProductionMeter meter = new ProductionMeter();

    private int status = STATUS_IDLE;
    /**
     * Remaining boosted ticks from the last fertilizer item consumed.
     */
    private int fertilizerTicks;
    /**
     * Running count of composted drop items; finish turns every PLANTER_COMPOST_RATIO of them into
     * one bone meal.
     */
    private int compost;
    /**
     * Set by slot changes, loading and core changes so the next tick re-runs checkPlots.
     */
    private boolean plotsDirty = true;
    /**
     * Requests a block update to clients on the next tick.
     */
    private boolean syncSoon = true;
    private int lastRulesGeneration = -1;
    /**
     * While true, serverTick skips run entirely: no energy, no progress, but the machine stays
     * active and reports working.
     */
    private boolean frozen;

    /**
     * Client-side copies filled by readClient; the plot getters return these instead of the server
     * arrays when the level is client side.
     */
    private final float[] clientProgress = new float[PLOTS];
    private final int[] clientStatus = new int[PLOTS];
    private final Block[] clientNeed = new Block[PLOTS];
    private final Block[] clientSoil = new Block[PLOTS];
    private boolean clientWater;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy and capacity are split into 16-bit halves so they survive menu sync;
                // 100000 FE goes out as low 34464 and high 1.
                case PlanterMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case PlanterMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case PlanterMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case PlanterMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case PlanterMenu.DATA_STATUS -> status;
                case PlanterMenu.DATA_WATER -> water.getFluidAmount();
                case PlanterMenu.DATA_WATER_CAP -> water.getCapacity();
                // Cost for the current number of growing plots, clamped so a long does not
                // overflow the int slot.
                case PlanterMenu.DATA_COST -> (int) Math.min(Integer.MAX_VALUE, energyPerTick(growingPlots()));
                case PlanterMenu.DATA_FERTILIZER -> fertilizerTicks;
                // Total items waiting in pending, summed on each read.
                case PlanterMenu.DATA_PENDING -> pending.stream().mapToInt(ItemStack::getCount).sum();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * Fills the block arrays so getters never return null before the first checkPlots or
     * readClient.
     */
    public PlanterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLANTER.get(), pos, state, PoeConfig.PLANTER_ENERGY_CAPACITY::get);
        Arrays.fill(plotNeed, Blocks.AIR);
        Arrays.fill(plotSoil, Blocks.FARMLAND);
        Arrays.fill(clientNeed, Blocks.AIR);
        Arrays.fill(clientSoil, Blocks.FARMLAND);
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Items may be set to input, output or both and start as both with automatic movement
        // configured by autoByDefault; fluids are input only, into the water tank.
        return sides
                .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                        SideMode.BOTH, SideMode.BOTH)
                .autoByDefault(ResourceType.ITEMS, true, false)
                .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
    }

    @Override
    protected IItemHandler automationItems() {
        return automation;
    }

    @Override
    protected IFluidHandler automationFluids() {
        return water;
    }

    /**
     * Automation view: accepts seeds, known soils, fertilizer and water containers; only outputs
     * and emptied water containers can be extracted.
     */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Seeds and fertilizer pass through to the handler, which still applies isItemValid;
            // the water slot takes only containers that actually hold water, never empty ones.
            if (slot < SLOT_SOIL || slot == SLOT_FERTILIZER
                    || (slot == SLOT_WATER && waterIn(stack) > 0)) {
                return items.insertItem(slot, stack, simulate);
            }
            // Soil slots additionally need a known soil; card and output slots hand the stack back
            // untouched.
            return slot < SLOT_FERTILIZER && isKnownSoil(stack)
                    ? items.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Automation may take outputs and an emptied container from the water slot; a full
            // container stays until fillWater drains it.
            if (slot >= FIRST_OUTPUT || (slot == SLOT_WATER
                    && waterIn(items.getStackInSlot(slot)) == 0)) {
                return items.extractItem(slot, amount, simulate);
            }
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Mirrors insertItem: slots below PLOTS are seeds, the rest below the fertilizer slot
            // are soils and must be known soils.
            return slot < SLOT_FERTILIZER
                    ? items.isItemValid(slot, stack) && (slot < PLOTS || isKnownSoil(stack))
                    : (slot == SLOT_FERTILIZER || slot == SLOT_WATER)
                            && items.isItemValid(slot, stack);
        }
    };

    private static final TagKey<Item> SOILS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath(
                    "brinotro", "planter_soils"));

    /**
     * A block item counts as soil if its block is a FarmBlock, the item is in the planter_soils
     * tag, the block is in the sand or dirt block tags, it is soul sand or soul soil, or its
     * registry path contains "crux" or "farmland".
     */
    public static boolean isKnownSoil(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem block)) {
            return false;
        }
        Block soil = block.getBlock();
        String path = BuiltInRegistries.BLOCK.getKey(soil).getPath();
        return soil instanceof FarmBlock || stack.is(SOILS)
                || soil.defaultBlockState().is(BlockTags.SAND)
                || soil.defaultBlockState().is(BlockTags.DIRT)
                || soil == Blocks.SOUL_SAND || soil == Blocks.SOUL_SOIL
                || path.contains("crux") || path.contains("farmland");
    }

    /**
     * Millibuckets a container holds: 1000 for a water bucket, 250 for a water potion, 0 for
     * anything else including other potions.
     */
    public static int waterIn(ItemStack stack) {
        if (stack.is(Items.WATER_BUCKET)) {
            return 1000;
        }
        if (stack.is(Items.POTION)) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            if (contents != null && contents.is(Potions.WATER)) {
                return 250;
            }
        }
        return 0;
    }

    public int unlockedPlots() {
        return PoeConfig.planterPlots(getTier());
    }

    /**
     * Only card types listed in PlanterCards.ACCEPTED, and no type already present in another card
     * slot; the target slot itself is skipped so its own stack can be grown or replaced.
     */
    public boolean canAcceptCard(int index, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card)
                || !PlanterCards.ACCEPTED.contains(card.getType())) {
            return false;
        }
        for (int i = 0; i < CARDS; i++) {
            if (i == index) {
                continue;
            }
            ItemStack other = items.getStackInSlot(FIRST_CARD + i);
            if (other.getItem() instanceof UpgradeCardItem existing
                    && existing.getType() == card.getType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tier limits the card slots that count: at tier 2 only the first two are read by getCardCount
     * and getCardLevel.
     */
    public int unlockedCards() {
        return Math.min(CARDS, getTier());
    }

    /**
     * Returns the count of the first unlocked slot holding this type; canAcceptCard keeps types
     * unique across slots.
     */
    public int getCardCount(CardType type) {
        for (int i = 0; i < unlockedCards(); i++) {
            ItemStack stack = items.getStackInSlot(FIRST_CARD + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return stack.getCount();
            }
        }
        return 0;
    }

    public int getCardLevel(CardType type) {
        for (int i = 0; i < unlockedCards(); i++) {
            ItemStack stack = items.getStackInSlot(FIRST_CARD + i);
            if (stack.getItem() instanceof UpgradeCardItem card && card.getType() == type) {
                return card.getLevel();
            }
        }
        return 0;
    }

    /**
     * Extra harvest rolls are level times count, so a level-2 card stack of 3 gives 6 extra rolls,
     * 7 in total.
     */
    public int extraRolls() {
        int level = getCardLevel(CardType.ABUNDANT_HARVEST);
        return level <= 0 ? 0 : level * getCardCount(CardType.ABUNDANT_HARVEST);
    }

    /**
     * Multiplies speed factors: the speed card divides by its time multiplier, water in the tank
     * and fertilizer (loaded or still in its slot) each add their config bonus. With bonuses of
     * 0.25 and 0.5 and no card, speed is 1.875 and run adds round(187.5) = 188 units a tick.
     */
    public double growthSpeed() {
        double speed = 1.0;
        int card = getCardLevel(CardType.SPEED);
        if (card > 0) {
            speed /= CardMath.timeMultiplier(PoeConfig.speedTime(card), getCardCount(CardType.SPEED));
        }
        if (PoeConfig.PLANTER_WATER.get() && water.getFluidAmount() > 0) {
            speed *= 1.0 + PoeConfig.PLANTER_WATER_SPEED.get();
        }
        if (fertilizerTicks > 0 || PlanterRules.fertilizerTicks(items.getStackInSlot(SLOT_FERTILIZER)) > 0) {
            speed *= 1.0 + PoeConfig.PLANTER_FERTILIZER_SPEED.get();
        }
        return speed;
    }

    /**
     * Cost per tick grows with plots and tier, then each card multiplies it. Four plots at 10 FE,
     * tier multiplier 0.5 at tier 3 give 4 × 10 × 2 = 80; two extra rolls at 0.1 each raise it to
     * 96; the result is rounded up.
     */
    public long energyPerTick(int growing) {
        if (growing <= 0) {
            return 0;
        }
        double cost = growing * PoeConfig.PLANTER_FE_PER_PLOT.get().doubleValue()
                * (1.0 + PoeConfig.PLANTER_FE_TIER_MULTIPLIER.get() * Math.max(0, getTier() - 1));
        int speed = getCardLevel(CardType.SPEED);
        if (speed > 0) {
            cost *= CardMath.energyMultiplier(PoeConfig.speedEnergy(speed), getCardCount(CardType.SPEED));
        }
        int stack = getCardLevel(CardType.STACK);
        if (stack > 0 && PoeConfig.STACK_ENERGY_PROPORTIONAL.get()) {
            cost *= CardMath.scaled(PoeConfig.stackMultiplier(stack), getCardCount(CardType.STACK));
        }
        if (getCardLevel(CardType.SMELTER) > 0) {
            cost *= PoeConfig.SMELTER_ENERGY.get();
        }
        cost *= 1.0 + extraRolls() * PoeConfig.PLANTER_HARVEST_CARD_ENERGY.get();
        int efficiency = getCardLevel(CardType.EFFICIENCY);
        if (efficiency > 0) {
            cost *= CardMath.efficiency(PoeConfig.efficiency(efficiency),
                    getCardCount(CardType.EFFICIENCY), PoeConfig.CARD_EFFICIENCY_FLOOR.get());
        }
        return (long) Math.ceil(cost);
    }

    /**
     * Support blocks tried in this order when a plant needs a soil it was not given; the first one
     * that lets the plant survive wins. Farmland is fully moist so hydration checks pass.
     */
    private static final BlockState[] UNIVERSAL = {
            Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7),
            Blocks.GRASS_BLOCK.defaultBlockState(),
            Blocks.SAND.defaultBlockState(),
            Blocks.SOUL_SAND.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(),
            Blocks.WATER.defaultBlockState(),
    };

    /**
     * Recomputes every plot's status, needed block and soil. Checks run in order: locked, empty,
     * not a plant, blocked by rule, tier too low, crux mismatch, required soil mismatch, then the
     * survival test in soilFits.
     */
    private void checkPlots() {
        plotsDirty = false;
        lastRulesGeneration = PlanterRules.generation();
        int unlocked = unlockedPlots();
        for (int i = 0; i < PLOTS; i++) {
            plotNeed[i] = Blocks.AIR;
            ItemStack seed = items.getStackInSlot(SLOT_SEED + i);
            ItemStack soilStack = items.getStackInSlot(SLOT_SOIL + i);
            // The soil slot's block, or null when it holds no block item; null means no soil was
            // given.
            Block special = soilStack.getItem() instanceof BlockItem b ? b.getBlock() : null;
            plotSoil[i] = special != null ? special : Blocks.FARMLAND;

            if (i >= unlocked) {
                // Plots beyond the tier's count only show LOCKED when they still hold a seed.
                plotStatus[i] = seed.isEmpty() ? PLOT_EMPTY : PLOT_LOCKED;
                continue;
            }
            if (seed.isEmpty()) {
                plotStatus[i] = PLOT_EMPTY;
                continue;
            }
            PlantInfo info = PlantResolver.resolve(seed);
            if (info == null) {
                plotStatus[i] = PLOT_NOT_PLANT;
            } else if (Boolean.TRUE.equals(info.rule().blocked())) {
                plotStatus[i] = PLOT_BLOCKED;
            } else if (getTier() < info.minTier()) {
                plotStatus[i] = PLOT_TIER;
            } else if (info.crux() != null && special != info.crux()) {
                plotStatus[i] = PLOT_CRUX;
                plotNeed[i] = info.crux();
            } else if (info.soil() != null && special != info.soil()) {
                plotStatus[i] = PLOT_SOIL;
                plotNeed[i] = info.soil();
            } else {
                // With no fixed requirement left, the plant must actually survive on the given or
                // an automatically chosen soil.
                plotStatus[i] = soilFits(info, special, i) ? PLOT_GROWING : PLOT_SOIL;
            }
        }
    }

    /**
     * Places the plant's first stage two blocks above the machine in a PlotWorld and tests
     * survival. Without a level the plot is assumed to fit.
     */
    private boolean soilFits(PlantInfo info, @Nullable Block special, int plot) {
        if (level == null) {
            return true;
        }
        BlockState plant = info.stateAt(0f);
        BlockPos at = worldPosition.above(2);
        // A given soil other than the crux is tried first; if it fails, the first universal soil
        // that would work becomes plotNeed so the player knows what to use, and the plot does not
        // grow. The crux block, already matched in checkPlots, is not tested as soil.
        if (special != null && special != info.crux()) {
            if (fits(plant, info, special.defaultBlockState(), at)) {
                plotSoil[plot] = special;
                return true;
            }
            for (BlockState candidate : UNIVERSAL) {
                if (fits(plant, info, candidate, at)) {
                    plotNeed[plot] = candidate.getBlock();
                    return false;
                }
            }
            plotNeed[plot] = Blocks.BARRIER;
            return false;
        }
        // With no given soil, the first universal soil that works is used silently; none working
        // marks the plot with BARRIER.
        for (BlockState candidate : UNIVERSAL) {
            if (fits(plant, info, candidate, at)) {
                plotSoil[plot] = candidate.getBlock();
                return true;
            }
        }
        plotNeed[plot] = Blocks.BARRIER;
        return false;
    }

    private boolean fits(BlockState plant, PlantInfo info, BlockState soil, BlockPos at) {
        boolean waterSoil = soil.is(Blocks.WATER);
        // Water is tested as dirt support with the final PlotWorld flag set; other soils are
        // tested directly.
        PlotWorld world = waterSoil
                ? new PlotWorld(level, at, plant, info.upper(), Blocks.DIRT.defaultBlockState(), true, true)
                : new PlotWorld(level, at, plant, info.upper(), soil, true, false);
        if (world.canSurvive()) {
            return true;
        }
        // For water, also try the water block itself as the support.
        return waterSoil
                && new PlotWorld(level, at, plant, info.upper(), soil, true, false).canSurvive();
    }

    public int growingPlots() {
        int n = 0;
        for (int i = 0; i < PLOTS; i++) {
            if (plotStatus[i] == PLOT_GROWING) {
                n++;
            }
        }
        return n;
    }

    /**
     * Per-tick order matters: capacity and tank size follow config, the water container is emptied
     * before growth so its bonus applies, and plots are rechecked before run reads plotStatus. The
     * 100-tick recheck catches world changes near the machine that soilFits depends on.
     */
    @Override
    public void serverTick(ServerLevel level) {
        refreshCapacity();
        if (water.getCapacity() != PoeConfig.PLANTER_TANK.get()) {
            water.setCapacity(PoeConfig.PLANTER_TANK.get());
        }
        fillWater();
        if (plotsDirty || lastRulesGeneration != PlanterRules.generation()
                || level.getGameTime() % 100 == 0) {
            checkPlots();
        }

        // Frozen short-circuits run, so nothing is spent or grown, yet the machine counts as
        // worked.
        boolean worked = frozen || run(level);
        status = frozen ? STATUS_WORKING : status;
        setActive(level, worked);

        if (syncSoon || (worked && level.getGameTime() % 20 == 0)) {
            syncSoon = false;
            // Sent on request or once per second while working; flag 2 updates clients without a
            // neighbour update.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    /**
     * One working tick: outputs must be clear, at least one plot growing and the energy cost paid;
     * otherwise the status explains why and false is returned.
     */
    private boolean run(ServerLevel level) {
        if (!pending.isEmpty()) {
            flushPending();
            if (!pending.isEmpty()) {
                status = STATUS_OUTPUT_FULL;
                return false;
            }
        }
        int growing = growingPlots();
        if (growing == 0) {
            boolean any = false;
            for (int i = 0; i < PLOTS; i++) {
                any |= plotStatus[i] != PLOT_EMPTY;
            }
            // Nothing growing but some plot not empty (locked, wrong soil, blocked and so on) is a
            // problem rather than idle.
            status = any ? STATUS_PROBLEM : STATUS_IDLE;
            return false;
        }
        long cost = energyPerTick(growing);
        if (!spend((int) Math.min(Integer.MAX_VALUE, cost))) {
            status = STATUS_NO_ENERGY;
            return false;
        }
        status = STATUS_WORKING;

        // One fertilizer item is consumed only when the previous charge has run out, loading its
        // tick count.
        if (fertilizerTicks <= 0) {
            ItemStack fert = items.getStackInSlot(SLOT_FERTILIZER);
            int ticks = PlanterRules.fertilizerTicks(fert);
            if (ticks > 0) {
                fertilizerTicks = ticks;
                fert.shrink(1);
                items.setStackInSlot(SLOT_FERTILIZER, fert);
            }
        }
        // Computed after loading fertilizer so this tick already gets its bonus; at least 1 so
        // progress always moves.
        int add = (int) Math.max(1, Math.round(GROW * growthSpeed()));
        if (fertilizerTicks > 0) {
            fertilizerTicks--;
        }
        // Water is drained once a second, per growing plot; the tank gives only what it holds.
        if (level.getGameTime() % 20 == 0 && PoeConfig.PLANTER_WATER.get()) {
            water.drain(PoeConfig.PLANTER_WATER_PER_PLOT.get() * growing,
                    IFluidHandler.FluidAction.EXECUTE);
        }

        for (int i = 0; i < PLOTS; i++) {
            if (plotStatus[i] != PLOT_GROWING) {
                continue;
            }
            PlantInfo info = PlantResolver.resolve(items.getStackInSlot(SLOT_SEED + i));
            if (info == null) {
                continue;
            }
            // The stage is compared before and after so the client is synced only when the plant's
            // look changes, not every tick.
            int total = info.growthTicks() * GROW;
            int before = info.stageAt((float) progress[i] / total);
            progress[i] += add;
            if (progress[i] >= total) {
                // Overshoot past total is dropped; the next cycle starts from 0.
                progress[i] = 0;
                harvest(level, i, info);
                syncSoon = true;
            } else if (info.stageAt((float) progress[i] / total) != before) {
                syncSoon = true;
            }
        }
        setChanged();
        return true;
    }

    /**
     * The container is emptied only when its whole content fits: a tank with 500 mB free leaves a
     * bucket waiting but takes a water bottle. It is then swapped for an empty bucket or bottle.
     */
    private void fillWater() {
        ItemStack stack = items.getStackInSlot(SLOT_WATER);
        int mb = waterIn(stack);
        if (mb > 0 && water.getSpace() >= mb) {
            water.fill(new FluidStack(Fluids.WATER, mb), IFluidHandler.FluidAction.EXECUTE);
            items.setStackInSlot(SLOT_WATER,
                    new ItemStack(stack.is(Items.WATER_BUCKET) ? Items.BUCKET : Items.GLASS_BOTTLE));
        }
    }

    /**
     * Counts the finished drops for the production meter, queues them and tries to place them at
     * once; leftovers block run until they fit.
     */
    void harvest(ServerLevel level, int plot, PlantInfo info) {
        List<ItemStack> drops = rollDrops(level, plot, info);
        meter.add(level.getGameTime(), drops.stream().mapToLong(ItemStack::getCount).sum());
        pending.addAll(drops);
        flushPending();
        if (MachineSounds.allowed(this)) {
            level.playSound(null, worldPosition,
                    info.kind() == PlantInfo.Kind.TREE ? SoundEvents.WOOD_BREAK : SoundEvents.CROP_BREAK,
                    SoundSource.BLOCKS, 0.35f, 0.9f + level.random.nextFloat() * 0.2f);
        }
    }

    /** Rolls the real block drops with a netherite hoe, once per harvest roll. */
    public List<ItemStack> rollDrops(ServerLevel level, int plot, PlantInfo info) {
        List<ItemStack> rolled = new ArrayList<>();
        ItemStack tool = new ItemStack(Items.NETHERITE_HOE);
        int fortune = getCardLevel(CardType.FORTUNE);
        if (fortune > 0) {
            int fortuneLevel = CardMath.scaled(PoeConfig.fortuneLevel(fortune),
                    getCardCount(CardType.FORTUNE));
            tool.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.FORTUNE), fortuneLevel);
        }

        Block soil = soilBlock(plot);
        int rolls = 1 + extraRolls();
        for (int r = 0; r < rolls; r++) {
            List<ItemStack> one = new ArrayList<>();
            switch (info.kind()) {
                case TREE -> {
                    if (info.log() != null) {
                        for (int k = 0; k < PoeConfig.PLANTER_TREE_LOGS.get(); k++) {
                            one.addAll(drops(level, info.log().defaultBlockState(), tool));
                        }
                    }
                    if (info.leaves() != null) {
                        for (int k = 0; k < PoeConfig.PLANTER_TREE_LEAVES.get(); k++) {
                            one.addAll(drops(level, info.leaves().defaultBlockState(), tool));
                        }
                    }
                    // A tree without known log or leaves falls back to its harvest state.
                    if (info.log() == null && info.leaves() == null) {
                        one.addAll(drops(level, info.harvest(), tool));
                    }
                }
                case TALL -> {
                    one.addAll(drops(level, info.harvest(), tool));
                    one.addAll(drops(level, info.harvest(), tool));
                }
                default -> {
                    one.addAll(drops(level, info.harvest(), tool));
                    if (info.upper() != null && info.kind() == PlantInfo.Kind.DOUBLE
                            && info.rule().extraHarvest() != null) {
                        one.addAll(drops(level, info.upper(), tool));
                    }
                }
            }
            if (info.mystical()) {
                mysticalBonus(level, info, soil, one);
            }
            rolled.addAll(applyRule(level, info, one));
        }
        return finish(level, rolled);
    }

    /**
     * Drops are computed with no entity or block entity; a failing loot lookup is logged at debug
     * level and yields nothing, so one bad plant does not break the tick.
     */
    private List<ItemStack> drops(ServerLevel level, BlockState state, ItemStack tool) {
        try {
            return new ArrayList<>(Block.getDrops(state, level, worldPosition, null, null, tool));
        } catch (RuntimeException error) {
            BrinoTro.LOGGER.debug("[Power of Energy] Plantador: drops de {} falharam", state, error);
            return new ArrayList<>();
        }
    }

    /**
     * Adds an essence (when one exists) and a seed with a chance equal to the soil's gain: chances
     * of 0.3 on the plot soil and 0.1 on the block below give a 20% roll.
     */
    private void mysticalBonus(ServerLevel level, PlantInfo info, Block soil, List<ItemStack> drops) {
        // Only the extra chance the plot's soil gives over the block below the machine counts.
        double withSoil = MysticalCompat.secondaryChance(info.block(), soil);
        double base = MysticalCompat.secondaryChance(info.block(),
                level.getBlockState(worldPosition.below()).getBlock());
        if (withSoil > base && level.random.nextDouble() < withSoil - base) {
            Item essence = MysticalCompat.essence(info.block());
            if (essence != null) {
                drops.add(new ItemStack(essence));
            }
            drops.add(new ItemStack(info.seed()));
        }
    }

    /** Drop rules: replace the natural result or add extra chance-based drops. */
    private static List<ItemStack> applyRule(ServerLevel level, PlantInfo info, List<ItemStack> drops) {
        List<PlanterRules.Drop> replace = info.rule().replaceDrops();
        List<PlanterRules.Drop> extra = info.rule().extraDrops();
        List<ItemStack> out = replace != null ? new ArrayList<>() : drops;
        for (List<PlanterRules.Drop> list : Arrays.asList(replace, extra)) {
            if (list == null) {
                continue;
            }
            for (PlanterRules.Drop drop : list) {
                if (level.random.nextDouble() < drop.chance()) {
                    out.add(new ItemStack(
                            BuiltInRegistries.ITEM.get(drop.item()), drop.count()));
                }
            }
        }
        return out;
    }

    /**
     * Applies card effects to all rolled drops: the stack card multiplies counts, composting
     * diverts matching drops into the compost counter, smelting replaces items with their smelt
     * result, and the seed filter caps seeds at the reserve.
     */
    private List<ItemStack> finish(ServerLevel level, List<ItemStack> rolled) {
        int stack = getCardLevel(CardType.STACK);
        int multiplier = stack > 0 ? CardMath.scaled(PoeConfig.stackMultiplier(stack),
                getCardCount(CardType.STACK)) : 1;
        boolean smelt = getCardLevel(CardType.SMELTER) > 0;
        boolean composting = getCardLevel(CardType.COMPOSTING) > 0;
        boolean filter = getCardLevel(CardType.SEED_FILTER) > 0;
        List<ItemStack> out = new ArrayList<>();

        for (ItemStack drop : rolled) {
            if (drop.isEmpty()) {
                continue;
            }
            if (composting && PlanterCompost.matches(drop)) {
                compost += drop.getCount() * multiplier;
                continue;
            }
            ItemStack base = drop;
            // A long so large multipliers and smelt yields cannot overflow.
            long count = drop.getCount() * (long) multiplier;
            if (smelt) {
                ItemStack smelted = OperationProcessor.smeltResult(drop.getItem(), level);
                if (!smelted.isEmpty()) {
                    base = smelted;
                    count *= smelted.getCount();
                }
            }
            // Seeds are kept only up to the reserve counting outputs, pending and this batch: 12
            // seeds against a reserve of 32 with 28 stored keeps 4.
            if (filter && isSeed(base)) {
                long keep = Math.max(0, PoeConfig.PLANTER_SEED_RESERVE.get()
                        - countStored(base) - countIn(out, base));
                count = Math.min(count, keep);
            }
            // Splits into legal stacks: 150 items with a max of 64 become 64, 64 and 22.
            int max = Math.max(1, base.getMaxStackSize());
            while (count > 0) {
                int size = (int) Math.min(max, count);
                out.add(base.copyWithCount(size));
                count -= size;
            }
        }

        // The config ratio must be positive for this loop to end; bone meal goes to the fertilizer
        // slot and anything that does not fit joins the outputs.
        int ratio = PoeConfig.PLANTER_COMPOST_RATIO.get();
        while (compost >= ratio) {
            compost -= ratio;
            ItemStack meal = new ItemStack(Items.BONE_MEAL);
            ItemStack left = items.insertItem(SLOT_FERTILIZER, meal, false);
            if (!left.isEmpty()) {
                out.add(left);
            }
        }
        return out;
    }

    /**
     * A seed is anything in the common seeds tag or the same item as one of the plot seeds.
     */
    private boolean isSeed(ItemStack stack) {
        if (stack.is(Tags.Items.SEEDS)) {
            return true;
        }
        for (int i = 0; i < PLOTS; i++) {
            if (ItemStack.isSameItem(items.getStackInSlot(SLOT_SEED + i), stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts exact matches in the output slots and in pending, the two places produced items wait.
     */
    private long countStored(ItemStack like) {
        long n = 0;
        for (int i = FIRST_OUTPUT; i < SLOTS; i++) {
            if (ItemStack.isSameItemSameComponents(items.getStackInSlot(i), like)) {
                n += items.getStackInSlot(i).getCount();
            }
        }
        for (ItemStack p : pending) {
            if (ItemStack.isSameItemSameComponents(p, like)) {
                n += p.getCount();
            }
        }
        return n;
    }

    private static long countIn(List<ItemStack> list, ItemStack like) {
        long n = 0;
        for (ItemStack s : list) {
            if (ItemStack.isSameItemSameComponents(s, like)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /**
     * Scans outputs in order for each pending stack: an empty slot takes up to a full stack, a
     * matching non-full slot is topped up. Pending stacks shrink in place and emptied ones are
     * removed at the end.
     */
    private void flushPending() {
        for (int p = 0; p < pending.size(); p++) {
            ItemStack stack = pending.get(p);
            for (int i = FIRST_OUTPUT; i < SLOTS && !stack.isEmpty(); i++) {
                ItemStack in = items.getStackInSlot(i);
                if (in.isEmpty()) {
                    int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.setStackInSlot(i, stack.copyWithCount(move));
                    stack.shrink(move);
                } else if (ItemStack.isSameItemSameComponents(in, stack)
                        && in.getCount() < in.getMaxStackSize()) {
                    int move = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
                    in.grow(move);
                    // Setting the mutated stack back triggers onContentsChanged so the change is
                    // saved.
                    items.setStackInSlot(i, in);
                    stack.shrink(move);
                }
            }
        }
        pending.removeIf(ItemStack::isEmpty);
    }

    public Block soilBlock(int plot) {
        return plotSoil[plot];
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public FluidTank getWater() {
        return water;
    }

    public ContainerData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Locked plots stay visible while they hold a seed or soil so the player can take them out.
     */
    public boolean plotVisible(int plot) {
        return plot < unlockedPlotsClient()
                || !items.getStackInSlot(SLOT_SEED + plot).isEmpty()
                || !items.getStackInSlot(SLOT_SOIL + plot).isEmpty();
    }

    public int getPlotStatus(int plot) {
        return level != null && level.isClientSide() ? clientStatus[plot] : plotStatus[plot];
    }

    public Block getPlotNeed(int plot) {
        return level != null && level.isClientSide() ? clientNeed[plot] : plotNeed[plot];
    }

    public Block getPlotSoil(int plot) {
        return level != null && level.isClientSide() ? clientSoil[plot] : plotSoil[plot];
    }

    /** 0..1 growth progress; the client returns the last synced value. */
    public float getPlotProgress(int plot) {
        if (level != null && level.isClientSide()) {
            return clientProgress[plot];
        }
        PlantInfo info = PlantResolver.resolve(items.getStackInSlot(SLOT_SEED + plot));
        return info == null ? 0 : Math.min(1f, (float) progress[plot] / (info.growthTicks() * GROW));
    }

    /**
     * Remaining fraction times growth ticks, divided by current speed and rounded up: halfway
     * through 200 ticks at speed 2 leaves 50.
     */
    public int ticksLeft(int plot) {
        PlantInfo info = PlantResolver.resolve(items.getStackInSlot(SLOT_SEED + plot));
        if (info == null) {
            return 0;
        }
        float left = (1f - getPlotProgress(plot)) * info.growthTicks();
        return (int) Math.ceil(left / growthSpeed());
    }

    public boolean hasWater() {
        return level != null && level.isClientSide() ? clientWater : water.getFluidAmount() > 0;
    }

    /**
     * Clamped to 0–0.999 so the setter never completes a plot itself; 0.999 of a 200-tick plant is
     * 19980 of 20000, and the next run tick harvests.
     */
    public void setPlotProgress(int plot, float fraction) {
        PlantInfo info = PlantResolver.resolve(items.getStackInSlot(SLOT_SEED + plot));
        progress[plot] = info == null ? 0
                : (int) (Math.max(0, Math.min(0.999f, fraction)) * info.growthTicks() * GROW);
        syncSoon = true;
        setChanged();
    }

    @Override
    public MachineUpgrades getUpgrades() {
        return null;
    }

    /**
     * A core change can alter tier, and with it unlocked plots and cards, so plots are rechecked,
     * clients updated and any freeze ended.
     */
    @Override
    protected void onCoreChanged() {
        plotsDirty = true;
        syncSoon = true;
        frozen = false;
    }

    /** Freezes growth; while frozen the machine reports itself as working. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        setChanged();
    }

    /**
     * Sums each output slot's fill against min(64, max stack size) over sixteen slots, scaled to
     * 14, plus 1 when anything is present: eight full slots give 7 + 1 = 8, all sixteen give 15.
     */
    public int comparatorSignal() {
        float fill = 0;
        boolean any = false;
        for (int i = FIRST_OUTPUT; i < SLOTS; i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.isEmpty()) {
                any = true;
                fill += s.getCount() / (float) Math.min(64, s.getMaxStackSize());
            }
        }
        return (int) Math.floor(fill / OUTPUTS * 14) + (any ? 1 : 0);
    }

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new PlanterMenu(id, inventory, this, data);
    }

    /**
     * The client menu finds this block entity by its position.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
    }

    @Override
    public void onHalted() {
        status = STATUS_OFF;
    }

    @Override
    public MachineReport report() {
        // Items per minute come from the production meter; no level means time 0.
        long now = level != null ? level.getGameTime() : 0;
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable("gui.brinotro.planter.status." + statusName(status)),
                MachineReport.severity(status == STATUS_WORKING,
                        status == STATUS_NO_ENERGY || status == STATUS_OUTPUT_FULL
                        || status == STATUS_PROBLEM),
                MachineReport.perMinute(meter.perMinute(now), "tablet.brinotro.unit.items"));
    }

    /**
     * Maps status codes to translation key suffixes; IDLE and any unknown code read as idle.
     */
    public static String statusName(int status) {
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_OFF -> "off";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_PROBLEM -> "problem";
            default -> "idle";
        };
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stores the tank contents on the item so a broken machine keeps its water;
        // applyImplicitComponents restores it, empty when absent.
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(water.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        water.setFluid(input.getOrDefault(ModDataComponents.TANK_FLUID,
                SimpleFluidContent.EMPTY).copy());
    }

    /**
     * All 41 slot copies in slot order, then pending; restoreExtraItems relies on this order to
     * put the first SLOTS entries back by index.
     */
    @Override
    protected List<ItemStack> extraItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            out.add(items.getStackInSlot(i).copy());
        }
        out.addAll(pending);
        return out;
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i < SLOTS) {
                items.setStackInSlot(i, list.get(i));
            } else if (!list.get(i).isEmpty()) {
                // Anything past the slots goes back to pending; empty stacks are skipped.
                pending.add(list.get(i));
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.putIntArray("Progress", progress);
        tag.putInt("Fertilizer", fertilizerTicks);
        tag.putInt("Compost", compost);
        // Written only when true; loading reads a missing flag as false.
        if (frozen) {
            tag.putBoolean("Frozen", true);
        }
        ListTag list = new ListTag();
        for (ItemStack stack : pending) {
            if (!stack.isEmpty()) {
                list.add(stack.save(registries));
            }
        }
        tag.put("Pending", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Items")) {
            items.deserializeNBT(registries, tag.getCompound("Items"));
        }
        if (tag.contains("Water")) {
            water.readFromNBT(registries, tag.getCompound("Water"));
        }
        // A shorter saved array restores only its first plots; the rest keep their current
        // progress.
        int[] saved = tag.getIntArray("Progress");
        for (int i = 0; i < Math.min(PLOTS, saved.length); i++) {
            progress[i] = saved[i];
        }
        fertilizerTicks = tag.getInt("Fertilizer");
        compost = tag.getInt("Compost");
        frozen = tag.getBoolean("Frozen");
        pending.clear();
        for (Tag t : tag.getList("Pending", Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, t).ifPresent(pending::add);
        }
        // Plot statuses are not saved, so checkPlots rebuilds them on the next tick.
        plotsDirty = true;
        // Only getUpdateTag writes Plots, so its presence marks a client sync tag whose plot data
        // fills the client mirrors.
        if (tag.contains("Plots")) {
            readClient(tag);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Slot contents and pending items are kept out of the tag written alongside item
        // components.
        tag.remove("Items");
        tag.remove("Pending");
    }

    /**
     * Sends slots, per-plot progress fraction, status, needed block and soil as registry ids,
     * whether water is present, and the core state.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items.serializeNBT(registries));
        ListTag plots = new ListTag();
        for (int i = 0; i < PLOTS; i++) {
            CompoundTag p = new CompoundTag();
            p.putFloat("P", getPlotProgress(i));
            p.putInt("S", plotStatus[i]);
            p.putString("N", BuiltInRegistries.BLOCK.getKey(plotNeed[i]).toString());
            p.putString("L", BuiltInRegistries.BLOCK.getKey(plotSoil[i]).toString());
            plots.add(p);
        }
        tag.put("Plots", plots);
        tag.putBoolean("W", water.getFluidAmount() > 0);
        tag.put("Core", core.serializeNBT(registries));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Copies synced plot data into the client arrays, resolving block ids back through the
     * registry.
     */
    private void readClient(CompoundTag tag) {
        ListTag plots = tag.getList("Plots", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(PLOTS, plots.size()); i++) {
            CompoundTag p = plots.getCompound(i);
            float before = clientProgress[i];
            clientProgress[i] = p.getFloat("P");
            clientStatus[i] = p.getInt("S");
            clientNeed[i] = BuiltInRegistries.BLOCK.get(
                    ResourceLocation.parse(p.getString("N")));
            clientSoil[i] = BuiltInRegistries.BLOCK.get(
                    ResourceLocation.parse(p.getString("L")));
            // Progress falling back from near full means the plot was just harvested.
            if (level != null && level.isClientSide()
                    && before > 0.75f && clientProgress[i] < before - 0.5f) {
                harvestParticles(i);
            }
        }
        clientWater = tag.getBoolean("W");
    }

    /**
     * Six happy-villager particles with up to 0.075 of jitter each way around the plot centre.
     */
    private void harvestParticles(int plot) {
        // Centre of the plot in the current layout.
        double[] c = PlanterLayout.plotCenter(unlockedPlotsClient(), plot, getBlockState());
        for (int k = 0; k < 6; k++) {
            level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                    worldPosition.getX() + c[0] + (level.random.nextDouble() - 0.5) * 0.15,
                    worldPosition.getY() + c[1] + 0.1 + level.random.nextDouble() * 0.1,
                    worldPosition.getZ() + c[2] + (level.random.nextDouble() - 0.5) * 0.15,
                    0, 0.02, 0);
        }
    }

    /**
     * Uses the same tier-based count as the server.
     */
    public int unlockedPlotsClient() {
        return unlockedPlots();
    }
}
