/*
 * Runs a multiblock crafting controller: each server tick it re-validates the structure on a
 * staggered interval, moves items and fluids through the frame blocks, and advances one recipe
 * job. choose picks a recipe and batch size from the input slots, the tank and the mode's line
 * order; start freezes that job's time and energy; work pays energy tick by tick; finish asks the
 * recipe again, consumes the ingredients and inserts the product. The job fields, status and
 * outputs are shared between the server logic, the menu's ContainerData and the client update tag,
 * and sync pushes them to clients when they change. Port and pipe handlers answer only while the
 * structure is formed.
 */
package brinotro.factory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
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
import brinotro.registry.ModRecipes;
import brinotro.registry.ModSounds;

/**
 * Controller of the cell factory multiblock. Runs one recipe job at a time,
 * crafting a whole batch per cycle, and moves items and fluids through the
 * structure's frame blocks.
 */
public class CellFactoryBlockEntity extends CoreMachineBlockEntity implements PortTarget {
    /**
     * Slot counts of the two handlers; the automation view maps its slots 0..5 to the inputs and
     * 6..11 to the outputs from these.
     */
    public static final int INPUTS = 6;
    public static final int OUTPUTS = 6;

    /**
     * Status codes stored in status, sent through the menu data and mapped to translation keys by
     * statusKey; any other value reads as idle.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_NO_INPUT = 2;
    public static final int STATUS_NO_ENERGY = 3;
    public static final int STATUS_OUTPUT_FULL = 4;
    public static final int STATUS_OFF = 5;
    public static final int STATUS_NOT_FORMED = 6;

    /** Container-button id to cycle the production mode. */
    public static final int BUTTON_MODE = 100;

    /** Ticks between port transfers. */
    private static final int TRANSFER_INTERVAL = 8;
    /**
     * Ticks between periodic structure checks; serverTick also checks early when the cached result
     * disagrees with formed.
     */
    private static final int CHECK_INTERVAL = 20;
    /** Ticks after the last craft that the machine still counts as active. */
    private static final int WORKING_HOLD = 20;

    /** What the line is allowed to produce. */
    public enum Mode {
        /** Rotates through all lines, falling back to casings. */
        AUTO("auto"),
        /** Only the low-temperature line. */
        CRYO("cryo"),
        /** Only the high-temperature line. */
        PLASMA("plasma"),
        /** Alternates between the cold and hot lines. */
        ALTERNATE("alternate"),
        /** Only the components line. */
        COMPONENTS("components");

        /**
         * Suffix of the mode's translation key, used by report while no job runs.
         */
        private final String id;

        Mode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Maps a stored ordinal back to a mode, clamping values out of range: -3 gives AUTO and 9
         * gives COMPONENTS, so a bad saved number still loads.
         */
        public static Mode of(int ordinal) {
            Mode[] all = values();
            return all[Math.max(0, Math.min(all.length - 1, ordinal))];
        }
    }

    /**
     * Ingredient slots; ingredients stay here until finish takes them. Because only items that
     * some recipe uses are valid, neither pipes nor pulls can fill them with unrelated items.
     */
    private final ItemStackHandler inputs = new ItemStackHandler(INPUTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        /** Only items that some recipe uses. */
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isIngredient(stack);
        }
    };

    /**
     * Product slots. Changes set clientDirty because the outputs are part of the client update
     * tag, and serverTick resends it within ten ticks.
     */
    private final ItemStackHandler outputs = new ItemStackHandler(OUTPUTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            clientDirty = true;
        }
    };

    /**
     * Holds the recipe fluid; only a fluid that matches some recipe's fluid ingredient is
     * accepted. serverTick sets the capacity from config each tick, so the 16,000 here holds only
     * until the first tick.
     */
    private final FluidTank tank = new FluidTank(16_000, this::isRecipeFluid) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    private Mode mode = Mode.AUTO;
    /**
     * Starts as not formed until the first structure check and tick say otherwise.
     */
    private int status = STATUS_NOT_FORMED;

    // -- multiblock --

    private boolean formed;
    /**
     * Cached result of the last validation. The default has no missing parts, which disagrees with
     * formed being false, so serverTick checks the structure on its first call.
     */
    private CellFactoryStructure.Result structure = new CellFactoryStructure.Result(false, List.of());
    /** Port positions of the formed structure, used to detect changes. */
    private List<BlockPos> ports = List.of();
    /**
     * Hash of the item, fluid and energy side modes; refreshPortSides compares against it to
     * decide when the frame capabilities must be invalidated.
     */
    private int sidesSignature;

    // -- the active job (persisted) --

    /** Recipe id of the active job. */
    @Nullable
    private ResourceLocation jobId;
    /** Batch size chosen when the job started. */
    private int jobCrafts;
    /** Whether the job's result goes back into the inputs. */
    private boolean jobToInputs;
    /**
     * Cycle length and total energy of the job, frozen in start, so config or upgrade changes
     * apply only from the next job.
     */
    private int jobTime;
    private int jobEnergy;
    /**
     * Ticks of work done; it only advances on ticks whose energy was paid.
     */
    private int progress;
    /**
     * Line of the active job, for the renderer; load falls back to CASING for an unknown name.
     */
    private CellFactoryRecipe.Line jobLine = CellFactoryRecipe.Line.CASING;
    /**
     * Result count times crafts, kept for the report and renderer; empty while no job runs.
     */
    private ItemStack jobResult = ItemStack.EMPTY;

    /** Line of the last non-casing craft, and which line {@code ALTERNATE} mode prefers next. */
    private CellFactoryRecipe.Line lastLine = CellFactoryRecipe.Line.HOT;
    /**
     * Set in finish after each non-casing craft in ALTERNATE mode: true after a cold craft, false
     * after a hot one.
     */
    private boolean preferHot;

    /** Game time of the last craft. */
    private long lastCraft = -1000;

    /**
     * Set when the outputs change or a craft completes. serverTick sends a sync on the next game
     * tick divisible by ten, and sync clears it.
     */
    private boolean clientDirty;

    /**
     * Menu data slots. Container data is synced as 16-bit values, so each 32-bit amount is split
     * into a low and a high half: 100000 energy sends 34464 and 1. Progress and job time are
     * clamped to 0xFFFF instead of split.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case CellFactoryMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case CellFactoryMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case CellFactoryMenu.DATA_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case CellFactoryMenu.DATA_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case CellFactoryMenu.DATA_STATUS -> status;
                case CellFactoryMenu.DATA_PROGRESS -> Math.min(0xFFFF, progress);
                case CellFactoryMenu.DATA_JOB_TIME -> Math.min(0xFFFF, jobTime);
                case CellFactoryMenu.DATA_FLUID_LOW -> tank.getFluidAmount() & 0xFFFF;
                case CellFactoryMenu.DATA_FLUID_HIGH -> tank.getFluidAmount() >>> 16;
                case CellFactoryMenu.DATA_MODE -> mode.ordinal();
                case CellFactoryMenu.DATA_MISSING -> structure.missing().size();
                case CellFactoryMenu.DATA_FIRST_MISSING -> structure.first() + 1;
                // Reports zero crafts whenever no job is active.
                case CellFactoryMenu.DATA_CRAFTS -> jobId == null ? 0 : jobCrafts;
                default -> 0;
            };
        }

        // Writes are ignored; every value is derived from the block entity's own fields.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return CellFactoryMenu.DATA_COUNT;
        }
    };

    public CellFactoryBlockEntity(BlockPos pos, BlockState state) {
        // Energy capacity is passed as the config value's supplier rather than as a fixed number.
        super(ModBlockEntities.CELL_FACTORY.get(), pos, state, PoeConfig.FACTORY_ENERGY_CAPACITY::get);
    }

    @Override
    protected MachineUpgrades createUpgrades() {
        // Batch-style upgrade set, with setChanged passed as its callback.
        return MachineUpgrades.batch(this::setChanged);
    }

    public ItemStackHandler getInputs() {
        return inputs;
    }

    public ItemStackHandler getOutputs() {
        return outputs;
    }

    public FluidTank getTank() {
        return tank;
    }

    public ContainerData getData() {
        return data;
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Items may be input, output, both or off
        EnumSet<SideMode> items = EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH, SideMode.OFF);
        // Fluids can only be input
        EnumSet<SideMode> fluids = EnumSet.of(SideMode.INPUT, SideMode.OFF);
        return sides.add(ResourceType.ITEMS, items, SideMode.BOTH, SideMode.BOTH)
                .add(ResourceType.FLUIDS, fluids, SideMode.INPUT, SideMode.INPUT)
                .autoByDefault(ResourceType.ITEMS, true, false)
                .autoByDefault(ResourceType.FLUIDS, false, false);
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
        // Transfers go through the structure's frame in transferPorts instead.
        return false;
    }

    /** Slots 0..5 inputs, 6..11 outputs for pipes etc.*/
    private final IItemHandler automationItems = new IItemHandler() {
        @Override
        public int getSlots() {
            return INPUTS + OUTPUTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Indexes below INPUTS address the inputs; the rest are shifted down by INPUTS, so
            // slot 8 is output slot 2.
            return slot < INPUTS ? inputs.getStackInSlot(slot) : outputs.getStackInSlot(slot - INPUTS);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Inserts reach only input slots and extracts only output slots, so pipes cannot pull
            // ingredients back out or push into the outputs; a refused insert returns the whole
            // stack.
            return slot < INPUTS ? inputs.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot < INPUTS ? ItemStack.EMPTY : outputs.extractItem(slot - INPUTS, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Reports 64 for every slot, whatever the handlers' own limits are.
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < INPUTS && inputs.isItemValid(slot, stack);
        }
    };

    /** Fill-only view of the tank: pipes can fill it, never drain it. */
    private final IFluidHandler fluids = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return CellFactoryBlockEntity.this.tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return CellFactoryBlockEntity.this.tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return CellFactoryBlockEntity.this.tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return CellFactoryBlockEntity.this.tank.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Both drains return empty, which keeps the tank fill-only for automation; finish
            // drains the real tank directly.
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    public IFluidHandler getFluidHandler() {
        return fluids;
    }

    /**
     * Ports expose nothing while the structure is not formed; checkStructure invalidates
     * capabilities on each change so that neighbours query again.
     */
    @Override
    public IEnergyStorage getPortEnergy() {
        return formed ? energy : null;
    }

    @Override
    public IItemHandler getPortItems() {
        return formed ? automationItems : null;
    }

    @Override
    public IFluidHandler getPortFluids() {
        return formed ? fluids : null;
    }

    /** Per-side capabilities for the structure's ports; null while not formed. */
    @Override
    public IEnergyStorage getPortEnergy(@Nullable Direction side) {
        // Per-side handlers follow the side config through the superclass lookups;
        // refreshPortSides invalidates them when that config changes.
        return formed ? getEnergyForSide(side) : null;
    }

    @Override
    public IItemHandler getPortItems(@Nullable Direction side) {
        return formed ? getItemsForSide(side) : null;
    }

    @Override
    public IFluidHandler getPortFluids(@Nullable Direction side) {
        return formed ? getFluidsForSide(side) : null;
    }

    // -- recipes --

    /** Every cell-factory recipe on this server, in a stable order. */
    public static List<RecipeHolder<CellFactoryRecipe>> recipes(Level level) {
        // Copies the recipes into a new list and sorts them by id string, so choose's first match
        // does not depend on the recipe manager's order.
        List<RecipeHolder<CellFactoryRecipe>> list = new ArrayList<>(
                level.getRecipeManager().getAllRecipesFor(ModRecipes.CELL_FACTORY_TYPE.get()));
        list.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        return list;
    }

    /** An item the line would ever use — gates what the six input slots will hold. */
    private boolean isIngredient(ItemStack stack) {
        // With no level there are no recipes to check, so any item passes.
        if (level == null) {
            return true;
        }
        for (RecipeHolder<CellFactoryRecipe> recipe : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.CELL_FACTORY_TYPE.get())) {
            if (recipe.value().uses(stack)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRecipeFluid(FluidStack stack) {
        // With no level there are no recipes to check, so any fluid passes.
        if (level == null) {
            return true;
        }
        for (RecipeHolder<CellFactoryRecipe> recipe : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.CELL_FACTORY_TYPE.get())) {
            if (recipe.value().fluid().isPresent()
                    && recipe.value().fluid().get().ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode value) {
        // Nothing happens if the mode is unchanged, so a repeated button press does not drop a
        // running job.
        if (mode != value) {
            mode = value;
            cancelJob(); // the next pick follows the new rule immediately
            setChanged();
            sync();
        }
    }

    /** Preference order of lines for the next job. */
    private List<CellFactoryRecipe.Line> lineOrder() {
        return switch (mode) {
            // AUTO starts after the line of the last non-casing craft: with lastLine HOT the order
            // is COMPONENTS, COLD, HOT. A lastLine outside the list, such as CASING after loading
            // an unknown name, gives indexOf -1 and so the plain order COLD, HOT, COMPONENTS.
            case AUTO -> {
                List<CellFactoryRecipe.Line> all =
                        List.of(CellFactoryRecipe.Line.COLD, CellFactoryRecipe.Line.HOT, CellFactoryRecipe.Line.COMPONENTS);
                int start = (all.indexOf(lastLine) + 1) % all.size();
                List<CellFactoryRecipe.Line> order = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    order.add(all.get((start + i) % all.size()));
                }
                yield order;
            }
            case CRYO -> List.of(CellFactoryRecipe.Line.COLD);
            case PLASMA -> List.of(CellFactoryRecipe.Line.HOT);
            // The preferred line is tried first, but the other one remains as a fallback, so the
            // machine keeps working when only one line has ingredients.
            case ALTERNATE -> preferHot
                    ? List.of(CellFactoryRecipe.Line.HOT, CellFactoryRecipe.Line.COLD)
                    : List.of(CellFactoryRecipe.Line.COLD, CellFactoryRecipe.Line.HOT);
            case COMPONENTS -> List.of(CellFactoryRecipe.Line.COMPONENTS);
        };
    }

    // -- throughput --

    /** Crafts per cycle: the tier's configured batch times the stack upgrade. */
    public int batchSize() {
        // The config table is indexed by tier. A tier past its end gives 1, and entries below 1
        // are raised to 1. With a table of 1, 2, 4 and tier 2 the base is 4, which is then
        // multiplied by the upgrade's stack batch.
        List<? extends Integer> table = PoeConfig.FACTORY_BATCH.get();
        int tier = getTier();
        int base = tier < table.size() ? Math.max(1, table.get(tier)) : 1;
        return base * upgrades.stackBatch(PoeConfig.FREEZER_STACK);
    }

    /** Ticks per cycle, after the config multiplier and upgrades. */
    public int cycleTicks(CellFactoryRecipe recipe) {
        // Scales the recipe time by the config multiplier, rounds it, floors it at 1, applies the
        // upgrades and floors at 1 again: time 200 with a multiplier of 0.5 gives 100 before the
        // upgrades.
        return Math.max(
                1,
                upgrades.ticks((int) Math.max(1, Math.round(recipe.time() * PoeConfig.FACTORY_TIME_MULTIPLIER.get()))));
    }

    /** Energy per craft, after the config multiplier and upgrades. */
    public int energyPerUnit(CellFactoryRecipe recipe) {
        // The rounded product is a long, clamped to Integer.MAX_VALUE before the int cast, so a
        // huge multiplier cannot wrap negative; there is no lower floor, so a zero result is
        // passed on.
        return upgrades.energy(
                (int) Math.min(Integer.MAX_VALUE, Math.round(recipe.energy() * PoeConfig.FACTORY_ENERGY_MULTIPLIER.get())));
    }

    // -- choosing a job --

    private List<ItemStack> inputList() {
        // The six input stacks in slot order, empty ones included, in the form maxCrafts takes
        // them.
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < INPUTS; i++) {
            list.add(inputs.getStackInSlot(i));
        }
        return list;
    }

    /** How many of {@code wanted} crafts of {@code result} fit into {@code target}. */
    private static int fits(ItemStackHandler target, ItemStack result, int wanted) {
        // An empty result or a request of zero or fewer fits nothing.
        if (result.isEmpty() || wanted <= 0) {
            return 0;
        }
        // Adds up the free room in every slot that is empty or already holds the same item and
        // components, capped by both the slot limit and the max stack size, then divides by the
        // per-craft count. Example: 2 per craft, max stack 64, one slot holding 60 of it and five
        // empty slots gives 4 + 320 = 324, so 162 crafts fit before the min with wanted. Slots
        // holding other items add nothing.
        long space = 0;
        for (int i = 0; i < target.getSlots(); i++) {
            ItemStack existing = target.getStackInSlot(i);
            int limit = Math.min(target.getSlotLimit(i), result.getMaxStackSize());
            if (existing.isEmpty()) {
                space += limit;
            } else if (ItemStack.isSameItemSameComponents(existing, result)) {
                space += Math.max(0, limit - existing.getCount());
            }
        }
        return (int) Math.min(wanted, space / result.getCount());
    }

    /**
     * Results of every CASING-line recipe; these are the items a blocked recipe may be waiting
     * for.
     */
    private static List<ItemStack> casingItems(List<RecipeHolder<CellFactoryRecipe>> all) {
        List<ItemStack> list = new ArrayList<>();
        for (RecipeHolder<CellFactoryRecipe> holder : all) {
            if (holder.value().line() == CellFactoryRecipe.Line.CASING) {
                list.add(holder.value().result());
            }
        }
        return list;
    }

    private static boolean blockedOnlyByCasing(CellFactoryRecipe recipe, List<ItemStack> items, FluidStack fluid,
            List<ItemStack> casings) {
        // Adds 64 of each casing the recipe uses to a copy of the inputs and asks for a single
        // craft. True means the recipe could run if it had its casings; a recipe that uses no
        // casing at all gives false. The caller's list is left unchanged.
        List<ItemStack> plus = new ArrayList<>(items);
        boolean uses = false;
        for (ItemStack casing : casings) {
            if (recipe.uses(casing)) {
                uses = true;
                plus.add(casing.copyWithCount(64));
            }
        }
        // One craft with the casings supplied is enough to count as blocked only by them
        return uses && recipe.maxCrafts(plus, fluid, 1) >= 1;
    }

    /** A chosen recipe, its craft count, and whether the result goes back into the inputs. */
    private record Job(RecipeHolder<CellFactoryRecipe> holder, int crafts, boolean toInputs) {}

    /**
     * The next job, following the mode's line order. A recipe that lacks only
     * a casing gets that casing crafted first; sets the status when nothing can run.
     */
    @Nullable
    private CellFactoryBlockEntity.Job choose(Level level) {
        // Up to three passes. First the mode's lines in order, returning the first recipe with at
        // least one craft that fits the outputs. Then casing recipes whose result some blocked
        // recipe uses, routed back to the inputs. Then, only in AUTO, any casing recipe into the
        // outputs.
        List<RecipeHolder<CellFactoryRecipe>> all = recipes(level);
        List<ItemStack> items = inputList();
        FluidStack fluid = tank.getFluid();
        int batch = batchSize();
        boolean full = false;
        List<RecipeHolder<CellFactoryRecipe>> blocked = new ArrayList<>();
        List<ItemStack> casings = casingItems(all);
        for (CellFactoryRecipe.Line line : lineOrder()) {
            for (RecipeHolder<CellFactoryRecipe> holder : all) {
                CellFactoryRecipe recipe = holder.value();
                if (recipe.line() != line) {
                    continue;
                }
                // The batch is passed as a cap; the count is then cut to what the outputs can
                // hold.
                int n = recipe.maxCrafts(items, fluid, batch);
                if (n > 0) {
                    int fit = fits(outputs, recipe.result(), n);
                    if (fit > 0) {
                        return new Job(holder, fit, false);
                    }
                    // Craftable but without room: noted so that the final status reads output full
                    // rather than no input.
                    full = true;
                } else if (blockedOnlyByCasing(recipe, items, fluid, casings)) {
                    blocked.add(holder);
                }
            }
        }
        // This pass runs only if some recipe lacks nothing but casings.
        if (!blocked.isEmpty()) {
            for (RecipeHolder<CellFactoryRecipe> holder : all) {
                CellFactoryRecipe recipe = holder.value();
                if (recipe.line() != CellFactoryRecipe.Line.CASING
                        || blocked.stream().noneMatch(b -> b.value().uses(recipe.result()))) {
                    continue;
                }
                // The casing goes back into the inputs if it fits there, otherwise into the outputs
                int n = recipe.maxCrafts(items, fluid, batch);
                // Takes the larger of the two fits. finish later decides whether the whole batch
                // goes to the inputs or falls back to the outputs, so a fit that counts only
                // output room still produces.
                int fit = Math.max(fits(inputs, recipe.result(), n), fits(outputs, recipe.result(), n));
                if (fit > 0) {
                    return new Job(holder, fit, true);
                }
            }
        }
        if (mode == Mode.AUTO) {
            // AUTO falls back to plain casing crafts
            for (RecipeHolder<CellFactoryRecipe> holder : all) {
                CellFactoryRecipe recipe = holder.value();
                if (recipe.line() != CellFactoryRecipe.Line.CASING) {
                    continue;
                }
                int n = recipe.maxCrafts(items, fluid, batch);
                if (n > 0) {
                    int fit = fits(outputs, recipe.result(), n);
                    if (fit > 0) {
                        return new Job(holder, fit, false);
                    }
                    full = true;
                }
            }
        }
        // Status is set here only when no job is found; a found job sets WORKING in work once its
        // energy is paid.
        setStatus(full ? STATUS_OUTPUT_FULL : STATUS_NO_INPUT);
        return null;
    }

    @Nullable
    private RecipeHolder<CellFactoryRecipe> jobRecipe(Level level) {
        // Only the id is persisted, so the recipe is looked up again. Null means the id no longer
        // names a cell-factory recipe.
        if (jobId == null) {
            return null;
        }
        return level.getRecipeManager()
                .byKey(jobId)
                .filter(holder -> holder.value() instanceof CellFactoryRecipe)
                .map(holder -> (RecipeHolder<CellFactoryRecipe>) holder)
                .orElse(null);
    }

    private void start(Job job) {
        // Freezes the batch as the result count times crafts, the cycle ticks, and the total
        // energy as a long product clamped to int: 100000 per unit times 50000 crafts stays at
        // Integer.MAX_VALUE. Nothing is taken from the inputs yet.
        CellFactoryRecipe recipe = job.holder().value();
        jobId = job.holder().id();
        jobCrafts = job.crafts();
        jobToInputs = job.toInputs();
        jobLine = recipe.line();
        jobResult = recipe.result().copyWithCount(recipe.result().getCount() * job.crafts());
        jobTime = cycleTicks(recipe);
        jobEnergy = (int) Math.min(Integer.MAX_VALUE, (long) energyPerUnit(recipe) * job.crafts());
        progress = 0;
        setChanged();
        sync();
    }

    /** Drops the current job. Ingredients are only taken on completion, so nothing is consumed. */
    private void cancelJob() {
        // Clears and syncs only when a job or progress exists, so the calls serverTick makes on
        // every tick while unformed send no packets.
        if (jobId != null || progress != 0) {
            jobId = null;
            jobCrafts = 0;
            progress = 0;
            jobResult = ItemStack.EMPTY;
            setChanged();
            sync();
        }
    }

    // -- ticking --

    /** Energy drawn per tick by the current job. */
    public int energyPerTick() {
        // Spreads the job's energy over its ticks, rounding up: 1000 energy over 300 ticks draws 4
        // per tick. jobTime is floored at 1 to avoid a division by zero.
        return jobId == null ? 0 : (int) Math.ceil((double) jobEnergy / Math.max(1, jobTime));
    }

    @Override
    public void serverTick(ServerLevel level) {
        refreshCapacity();
        tank.setCapacity(PoeConfig.FACTORY_FLUID_TANK.get());
        // Adding the position to the game time makes machines placed side by side check and
        // transfer on different ticks.
        long time = level.getGameTime() + worldPosition.asLong();
        // Also checks at once when the cached result's missing list disagrees with formed, as it
        // does after loading.
        if (time % CHECK_INTERVAL == 0 || structure.missing().isEmpty() != formed) {
            checkStructure(level);
        }
        if (formed && time % TRANSFER_INTERVAL == 0) {
            // The side signature is refreshed before transferring, so the frame capabilities
            // follow the current side config.
            refreshPortSides(level);
            transferPorts(level);
        }
        if (!formed) {
            cancelJob();
            setStatus(STATUS_NOT_FORMED);
            setActive(level, false);
            return;
        }
        // A disabled control, or a redstone state the control rejects, stops work but keeps the
        // job.
        if (!control.isEnabled() || !control.allows(level.hasNeighborSignal(worldPosition))) {
            setStatus(STATUS_OFF);
            setActive(level, false);
            return;
        }
        work(level);
        // Active while working or shortly after the last craft
        setActive(level, status == STATUS_WORKING || level.getGameTime() - lastCraft < WORKING_HOLD);
        // Throttles the syncs caused by output changes to one every ten game ticks.
        if (clientDirty && level.getGameTime() % 10 == 0) {
            sync();
        }
    }

    /** Claim and advance the job. The recipe is asked again at the end — if
     * the inputs changed meanwhile, the cycle yields fewer units or is dropped. */
    public void work(ServerLevel level) {
        if (jobId == null) {
            CellFactoryBlockEntity.Job job = choose(level);
            if (job == null) {
                return;
            }
            start(job);
        }
        // Progress counts only once it is paid for: without energy the tick is lost and the status
        // becomes NO_ENERGY. Once progress reaches jobTime, finish runs on this tick and on every
        // later tick until it succeeds, without drawing more energy.
        if (progress < jobTime) {
            if (!spend(energyPerTick())) {
                setStatus(STATUS_NO_ENERGY);
                return;
            }
            progress++;
            setStatus(STATUS_WORKING);
        }
        if (progress >= jobTime) {
            finish(level);
        }
    }

    private void finish(ServerLevel level) {
        RecipeHolder<CellFactoryRecipe> holder = jobRecipe(level);
        if (holder == null) { // the recipe is gone: restart clean
            cancelJob();
            return;
        }
        CellFactoryRecipe recipe = holder.value();
        // Asks the recipe again with the current inputs and tank, capped at the frozen batch: if
        // half the ingredients were removed, a batch of 8 may finish as 4. A result of zero drops
        // the job and consumes nothing.
        int n = Math.min(jobCrafts, recipe.maxCrafts(inputList(), tank.getFluid(), jobCrafts));
        if (n <= 0) {
            cancelJob();
            return;
        }
        ItemStack result = recipe.result();
        // Goes to the inputs only when the whole batch fits there. Otherwise the outputs must hold
        // all of it, or the job waits with OUTPUT_FULL and keeps its progress.
        boolean toInputs = jobToInputs && fits(inputs, result, n) >= n;
        if (!toInputs && fits(outputs, result, n) < n) {
            setStatus(STATUS_OUTPUT_FULL);
            return;
        }
        // Consumes one craft at a time, so each pass takes that craft's exact ingredient counts
        // from the leftmost slots.
        for (int i = 0; i < n; i++) {
            consume(recipe);
        }
        // Drains the recipe's fluid amount once per craft.
        recipe.fluid().ifPresent(f -> tank.drain(f.amount() * n, IFluidHandler.FluidAction.EXECUTE));
        ItemStack made = result.copyWithCount(result.getCount() * n);
        ItemStackHandler target = toInputs ? inputs : outputs;
        // Inserts into the slots in order until the stack is placed; the fits checks above leave
        // room for the full amount.
        for (int i = 0; i < target.getSlots() && !made.isEmpty(); i++) {
            made = target.insertItem(i, made, false);
        }
        // Casing crafts change neither the AUTO rotation nor the ALTERNATE preference.
        if (recipe.line() != CellFactoryRecipe.Line.CASING) {
            lastLine = recipe.line();
            if (mode == Mode.ALTERNATE) {
                preferHot = recipe.line() == CellFactoryRecipe.Line.COLD;
            }
        }
        // Opens the WORKING_HOLD window that keeps the machine shown as active between jobs.
        lastCraft = level.getGameTime();
        jobId = null;
        jobCrafts = 0;
        progress = 0;
        jobResult = ItemStack.EMPTY;
        setChanged();
        clientDirty = true;
        sync();
    }

    /** Takes each recipe ingredient from the input slots, leftmost first. */
    private void consume(CellFactoryRecipe recipe) {
        for (SizedIngredient needed : recipe.ingredients()) {
            // Example: needing 10, with 4 in slot 0 and 20 in slot 2, takes 4 and then 6, leaving
            // 14 in slot 2. Matching is done per stack, so one slot can feed several ingredients
            // that accept it.
            int missing = needed.count();
            for (int i = 0; i < INPUTS && missing > 0; i++) {
                ItemStack stack = inputs.getStackInSlot(i);
                if (!stack.isEmpty() && needed.ingredient().test(stack)) {
                    missing -= inputs.extractItem(i, missing, false).getCount();
                }
            }
        }
    }

    /**
     * Marks the change and syncs only on a real change, because choose and work set the status on
     * most ticks.
     */
    private void setStatus(int value) {
        if (status != value) {
            status = value;
            setChanged();
            sync();
        }
    }

    public int getStatus() {
        return status;
    }

    public boolean isFormed() {
        return formed;
    }

    public CellFactoryStructure.Result getStructure() {
        return structure;
    }

    // -- multiblock --

    public void checkStructure(Level level) {
        // Ports are read only when formed. Returning early when both the formed flag and the port
        // list are unchanged avoids rewriting the frame and the block state on every check.
        Direction facing = getFrontFacing();
        structure = CellFactoryStructure.validate(level, worldPosition, facing);
        boolean now = structure.formed();
        List<BlockPos> newPorts = now ? CellFactoryStructure.ports(level, worldPosition, facing) : List.of();
        if (now == formed && newPorts.equals(ports)) {
            return;
        }
        boolean was = formed;
        formed = now;
        ports = newPorts;
        // The frame blocks are switched to the new state first, then the controller's FORMED
        // property, if the block has one.
        CellFactoryStructure.updateFrame(level, worldPosition, facing, now);
        BlockState state = getBlockState();
        if (state.hasProperty(CellFactoryBlock.FORMED) && state.getValue(CellFactoryBlock.FORMED) != now) {
            level.setBlock(worldPosition, state.setValue(CellFactoryBlock.FORMED, now), Block.UPDATE_ALL);
        }
        // The sound plays only on the change to formed, not on port changes while formed.
        if (now && !was && MachineSounds.allowed(this)) {
            level.playSound(
                    null, worldPosition, ModSounds.REACTOR_FORMED.get(), SoundSource.BLOCKS, 1.0F, 1.3F);
        }
        invalidateCapabilities(); // the port handlers answer null while not formed
        setChanged();
    }

    /** Invalidates the frame's capabilities when the side config changes. */
    private void refreshPortSides(Level level) {
        // Folds the ordinal of every side mode for items, fluids and energy into one number using
        // a factor of 31. When that number changes, every frame position's capabilities are
        // invalidated so that the ports' per-side handlers are fetched again.
        int sig = 1;
        for (ResourceType type : new ResourceType[] {ResourceType.ITEMS, ResourceType.FLUIDS, ResourceType.ENERGY}) {
            for (RelativeSide side : RelativeSide.values()) {
                sig = sig * 31 + sideConfig.get(type, side).ordinal();
            }
        }
        if (sig != sidesSignature) {
            sidesSignature = sig;
            for (BlockPos part : CellFactoryStructure.frame(worldPosition, getFrontFacing())) {
                level.invalidateCapabilities(part);
            }
        }
    }

    /** Ejects and pulls items, and pulls fluids, through the structure's frame blocks. */
    public void transferPorts(Level level) {
        boolean eject = sideConfig.isAutoEject(ResourceType.ITEMS);
        boolean pullItems = sideConfig.isAutoPull(ResourceType.ITEMS);
        boolean pullFluids = sideConfig.isAutoPull(ResourceType.FLUIDS);
        // Nothing is done when all three automatic transfers are off.
        if (!eject && !pullItems && !pullFluids) {
            return;
        }
        Direction facing = getFrontFacing();
        for (BlockPos port : CellFactoryStructure.frame(worldPosition, facing)) {
            // Energy ports never move items or fluids; item ports move only items, fluid ports
            // only fluids, and other frame blocks move both.
            Block block = level.getBlockState(port).getBlock();
            if (block instanceof StructurePortBlock energyPort
                    && energyPort.getPortType() == PortType.ENERGY) {
                continue;
            }
            boolean doItems = !(block instanceof StructurePortBlock itemPort)
                    || itemPort.getPortType() == PortType.ITEMS;
            boolean doFluids = !(block instanceof StructurePortBlock fluidPort)
                    || fluidPort.getPortType() == PortType.FLUIDS;
            for (Direction dir : Direction.values()) {
                BlockPos outside = port.relative(dir);
                // Skips neighbours inside the structure, so frame blocks do not trade with each
                // other or with the controller, and skips unloaded positions.
                if (CellFactoryStructure.contains(worldPosition, facing, outside) || !level.isLoaded(outside)) {
                    continue;
                }
                if (doItems) {
                    moveItems(level, outside, dir, facing, eject, pullItems);
                }
                // Fluids are only pulled in, through sides set to input
                if (doFluids
                        && pullFluids
                        && sideConfig.get(ResourceType.FLUIDS, dir, facing).canInput()
                        && tank.getSpace() > 0) {
                    IFluidHandler other = level.getCapability(Capabilities.FluidHandler.BLOCK, outside, dir.getOpposite());
                    if (other != null) {
                        // Simulates a drain up to the free space, checks the fluid and simulates
                        // the fill, then drains only the accepted amount for real and fills with
                        // what was actually drained.
                        FluidStack offered = other.drain(tank.getSpace(), IFluidHandler.FluidAction.SIMULATE);
                        if (!offered.isEmpty() && tank.isFluidValid(offered)) {
                            int accepted = tank.fill(offered, IFluidHandler.FluidAction.SIMULATE);
                            if (accepted > 0) {
                                tank.fill(other.drain(offered.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE), IFluidHandler.FluidAction.EXECUTE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void moveItems(Level level, BlockPos outside, Direction dir, Direction facing, boolean eject, boolean pullItems) {
        // The side mode is resolved from the world direction relative to facing. If it allows
        // neither enabled direction, the neighbour is not queried.
        SideMode m = sideConfig.get(ResourceType.ITEMS, dir, facing);
        if (!(eject && m.canOutput()) && !(pullItems && m.canInput())) {
            return;
        }
        IItemHandler other = level.getCapability(Capabilities.ItemHandler.BLOCK, outside, dir.getOpposite());
        if (other == null) {
            return;
        }
        if (eject && m.canOutput()) {
            for (int s = 0; s < OUTPUTS; s++) {
                ItemStack out = outputs.getStackInSlot(s);
                if (!out.isEmpty()) {
                    // Offers each output slot's whole stack as a copy and writes back what the
                    // neighbour refused; an unchanged count leaves the slot untouched.
                    ItemStack rest = ItemHandlerHelper.insertItemStacked(other, out.copy(), false);
                    if (rest.getCount() != out.getCount()) {
                        outputs.setStackInSlot(s, rest);
                    }
                }
            }
        }
        if (pullItems && m.canInput()) {
            for (int s = 0; s < other.getSlots(); s++) {
                // Simulates taking up to 64 from each neighbour slot and inserting them into the
                // inputs, then extracts only the amount that fit, so nothing is pulled that would
                // be left over.
                ItemStack offered = other.extractItem(s, 64, true);
                if (!offered.isEmpty() && isIngredient(offered)) {
                    ItemStack rest = ItemHandlerHelper.insertItemStacked(inputs, offered, true);
                    int moved = offered.getCount() - rest.getCount();
                    if (moved > 0) {
                        ItemHandlerHelper.insertItemStacked(inputs, other.extractItem(s, moved, false), false);
                    }
                }
            }
        }
    }

    // -- info panel --

    public static String statusKey(int status) {
        // Translation key suffix for a status; unknown codes read as idle.
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_NO_INPUT -> "no_input";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_OFF -> "off";
            case STATUS_NOT_FORMED -> "not_formed";
            default -> "idle";
        };
    }

    /** Statuses that mean the machine can't work. */
    public static boolean failed(int status) {
        // NO_INPUT, OFF and IDLE do not count as failures; report passes this result on to the
        // severity.
        return status == STATUS_NO_ENERGY || status == STATUS_OUTPUT_FULL || status == STATUS_NOT_FORMED;
    }

    @Override
    public MachineReport report() {
        Component state = Component.translatable("gui.brinotro.cell_factory.status." + statusKey(status));
        // The detail line names the product, or the mode while idle.
        Component detail = jobResult.isEmpty()
                ? Component.translatable("gui.brinotro.cell_factory.mode." + mode.id())
                : Component.literal(jobResult.getCount() + "× ").append(jobResult.getHoverName());
        return new MachineReport(
                energy.getEnergyStored(),
                energy.getMaxEnergyStored(),
                state,
                MachineReport.severity(status == STATUS_WORKING, failed(status)),
                detail);
    }

    @Override
    public java.util.List<Component> upgradeEffects() {
        // The percentage is the inverse of the upgrade time factor: a factor of 0.5 shows 200%.
        return List.of(Component.translatable(
                "gui.brinotro.cell_factory.upgrade",
                batchSize(),
                String.format(Locale.ROOT, "%.0f%%", 100.0 / upgrades.timeFactor())));
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CellFactoryMenu(containerId, inventory, this);
    }

    // -- the menu/renderer surface --

    public ItemStack getJobResult() {
        return jobResult;
    }

    public CellFactoryRecipe.Line getJobLine() {
        return jobLine;
    }

    public int getProgress() {
        return progress;
    }

    public int getJobTime() {
        // Floored at 1, so callers that divide by it never divide by zero.
        return Math.max(1, jobTime);
    }

    /** Game time of the last craft. */
    public long getLastCraft() {
        return lastCraft;
    }

    @Override
    protected List<ItemStack> extraItems() {
        // Inputs first, then outputs; restoreExtraItems depends on this order.
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < INPUTS; i++) {
            list.add(inputs.getStackInSlot(i));
        }
        for (int i = 0; i < OUTPUTS; i++) {
            list.add(outputs.getStackInSlot(i));
        }
        return list;
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> items) {
        // Entries 0..5 go to the inputs and 6..11 to the outputs. A shorter list leaves the
        // remaining slots as they are, and extra entries are ignored.
        for (int i = 0; i < items.size() && i < INPUTS + OUTPUTS; i++) {
            if (i < INPUTS) {
                inputs.setStackInSlot(i, items.get(i));
            } else {
                outputs.setStackInSlot(i - INPUTS, items.get(i));
            }
        }
    }

    // -- block item components (the tank's fluid) --

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Carries the tank's fluid on the block item, so that applyImplicitComponents can restore
        // it.
        components.set(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.copyOf(tank.getFluid()));
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        SimpleFluidContent f = input.get(ModDataComponents.TANK_FLUID.get());
        // Without the component the tank keeps its current contents.
        if (f != null) {
            tank.setFluid(f.copy());
        }
    }

    public void onBroken(Level level) {
        // Only a formed structure has converted frame blocks to revert.
        if (formed) {
            CellFactoryStructure.updateFrame(level, worldPosition, getFrontFacing(), false);
        }
    }

    // -- sync --

    private void sync() {
        // Only the server sends block updates.
        if (level == null || level.isClientSide()) {
            return;
        }
        // Clears the dirty flag because this update carries the outputs and the job state.
        clientDirty = false;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // -- persistence --

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveClientData does not write the inputs or the tank, so only the full save holds them.
        tag.put("Inputs", inputs.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        // Server-only fields; loadAdditional reads them only when "JobCrafts" is present.
        tag.putInt("JobCrafts", jobCrafts);
        tag.putBoolean("JobToInputs", jobToInputs);
        tag.putString("LastLine", lastLine.getSerializedName());
        tag.putBoolean("PreferHot", preferHot);
        // The client-visible fields come from the same method that builds the update tag, so a
        // save holds both sets.
        saveClientData(tag, registries);
    }

    /** Fields that are also sent to clients in the update tag. */
    private void saveClientData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Outputs", outputs.serializeNBT(registries));
        tag.putInt("Mode", mode.ordinal());
        tag.putInt("Status", status);
        tag.putBoolean("Formed", formed);
        // Job and JobResult are written only while a job runs; load reads a missing Job as no job.
        if (jobId != null) {
            tag.putString("Job", jobId.toString());
            tag.put("JobResult", jobResult.saveOptional(registries));
        }
        tag.putString("JobLine", jobLine.getSerializedName());
        tag.putInt("Progress", progress);
        tag.putInt("JobTime", jobTime);
        tag.putInt("JobEnergy", jobEnergy);
        tag.putLong("LastCraft", lastCraft);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Inputs")) {
            inputs.deserializeNBT(registries, tag.getCompound("Inputs"));
        }
        if (tag.contains("Tank")) {
            tank.readFromNBT(registries, tag.getCompound("Tank"));
        }
        if (tag.contains("Outputs")) {
            outputs.deserializeNBT(registries, tag.getCompound("Outputs"));
        }
        // Missing keys read as zero or false: Mode 0 is AUTO, while Status and LastCraft have
        // explicit defaults.
        mode = Mode.of(tag.getInt("Mode"));
        status = tag.contains("Status") ? tag.getInt("Status") : STATUS_NOT_FORMED;
        formed = tag.getBoolean("Formed");
        // An id that cannot be parsed gives null, which drops the job.
        jobId = tag.contains("Job") ? ResourceLocation.tryParse(tag.getString("Job")) : null;
        jobResult = jobId != null ? ItemStack.parseOptional(registries, tag.getCompound("JobResult")) : ItemStack.EMPTY;
        jobLine = lineOf(tag.getString("JobLine"));
        progress = tag.getInt("Progress");
        jobTime = tag.getInt("JobTime");
        jobEnergy = tag.getInt("JobEnergy");
        lastCraft = tag.contains("LastCraft") ? tag.getLong("LastCraft") : -1000;
        if (tag.contains("JobCrafts")) { // absent in client update tags
            jobCrafts = tag.getInt("JobCrafts");
            jobToInputs = tag.getBoolean("JobToInputs");
            lastLine = lineOf(tag.getString("LastLine"));
            preferHot = tag.getBoolean("PreferHot");
        }
    }

    /**
     * Matches by serialized name; an empty or unknown name gives CASING.
     */
    private static CellFactoryRecipe.Line lineOf(String name) {
        for (CellFactoryRecipe.Line line : CellFactoryRecipe.Line.values()) {
            if (line.getSerializedName().equals(name)) {
                return line;
            }
        }
        return CellFactoryRecipe.Line.CASING;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from the superclass tag and adds the client-visible fields.
        CompoundTag tag = super.getUpdateTag(registries);
        saveClientData(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // -- client --

    /** Smoothed 0..1 for the progress bar. */
    public float clientProgress(float partialTick) {
        // No job, or a zero job time, shows an empty bar.
        if (jobId == null || jobTime <= 0) {
            return 0;
        }
        // Adds the partial tick only while the block state is ACTIVE, so the bar does not creep
        // while stalled: progress 50 of 100 at half a tick gives 0.505, clamped to at most 1.
        float done = progress + (getBlockState().getValue(AbstractMachineBlock.ACTIVE) ? partialTick : 0);
        return Math.min(1, done / jobTime);
    }

    /** Client tick: advances progress between server syncs. */
    public void clientTick() {
        // Predicts the server's advance between syncs; the next update tag replaces progress with
        // the server's value.
        if (jobId != null && progress < jobTime && status == STATUS_WORKING) {
            progress++;
        }
    }
}
