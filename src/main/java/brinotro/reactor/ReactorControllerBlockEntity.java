/*
 * Runs the controller of a cube-shaped reactor multiblock. Each server tick it periodically
 * revalidates the structure, drains the menu slot into an internal fuel tank or coolant store, and
 * decides whether the reactor is active from its running flag, formed size, redstone, fuel and
 * thermal lock. While active it burns fuel into an energy buffer. ReactorThermal advances heat; a
 * full heat fraction triggers a meltdown that ends the tick early. Otherwise energy goes to
 * neighbouring receivers, side transfers and wireless links, and the block state flags are synced.
 * writeVisual/readVisual serve both the client update tag and the save.
 */
package brinotro.reactor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.joml.Vector3f;

import brinotro.advancement.ModTriggers;
import brinotro.config.PoeConfig;
import brinotro.linker.LinkCoreHandler;
import brinotro.linker.LinkSource;
import brinotro.linker.WirelessLinks;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.RedstoneMode;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.multiblock.GhostBlocks;
import brinotro.multiblock.PortTarget;
import brinotro.multiblock.PortType;
import brinotro.multiblock.StructurePortBlock;
import brinotro.multiblock.StructurePortBlockEntity;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModSounds;

/**
 * Ports and menus reach the controller's buffers through the getPort* methods, which return null
 * while the structure is unformed, and through the getXForSide methods, which apply the side
 * configuration.
 */
public class ReactorControllerBlockEntity extends BlockEntity
        implements Upgradeable, MenuProvider, ServerTickable, PortTarget, ControllableMachine, LinkSource,
        SideConfigurable {

    /** Controller-side connection set: energy leaves the block, goods enter it. */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.OUTPUT), SideMode.OUTPUT, SideMode.OUTPUT)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);

    /**
     * Menu-side data for the side configuration. createMenu passes it to ReactorMenu next to the
     * reactor's own data block.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, this);

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }
    public ContainerData getUiData() {
        return uiData;
    }
    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        // Uses getPortEnergy, so this returns null whenever the structure is unformed, before
        // sidedEnergy applies the side rules.
        return sidedEnergy(getPortEnergy(), side);
    }
    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        // Unlike getPortItems, this is not gated on formed size: the fuel hatch handler is passed
        // to sidedItems even while unformed.
        return sidedItems(getFuelInput(), side);
    }
    @Nullable
    public IFluidHandler getFluidsForSide(@Nullable Direction side) {
        // Also ungated; the thermal's fluid input is passed to sidedFluids whether or not the
        // structure is formed.
        return sidedFluids(getCoolantInput(), side);
    }

    /**
     * The change callback saves and resyncs because writeVisual sends the link core's tier to
     * clients as LinkTier.
     */
    private final LinkCoreHandler linkCore = new LinkCoreHandler(() -> {
        setChanged();
        syncToClient();
    });
    /**
     * The link tier as last read from an update tag; getLinkTier returns it on the client side
     * instead of asking the link core.
     */
    private int clientLinkTier;
    /**
     * Set by the power button or machine control. active is derived from it each tick and also
     * needs formation, redstone, fuel and an unlocked thermal.
     */
    private boolean running;
    private boolean active;
    /**
     * Edge length of the validated cube, or 0 when unformed. Zero disables ports, outputs,
     * wireless sending and the power-on path.
     */
    private int formedSize;
    /**
     * Counts up while active until REACTOR_STARTUP_TICKS is reached. No energy is produced before
     * then, and setActive resets it to 0 on every change.
     */
    private int startupTicks;
    /**
     * Game time of the last active/inactive switch, sent to clients with the visual data.
     */
    private long stateChangedAt;
    private RedstoneMode redstoneMode = RedstoneMode.IGNORE;
    /**
     * Remaining ticks of the fuel item being burned. burnDuration keeps its starting value for
     * display, and burnMultiplier scales the FE per tick for that item.
     */
    private int burnTime;
    private int burnDuration;
    private double burnMultiplier = 1.0D;
    /**
     * Internal fuel tank holding a single item type. It returns to AIR when tankCount reaches 0,
     * so any fuel can be accepted next.
     */
    private Item tankItem = Items.AIR;
    private int tankCount;
    /**
     * Wireless link targets. Serialised with the visual data, so clients see the same list.
     */
    private final List<GlobalPos> links = new ArrayList<>();
    private final ReactorThermal thermal = new ReactorThermal(this::setChanged);
    /**
     * Heat in permille as last sent to clients. handleHeat resyncs only when the value moves by 5
     * or more or crosses zero.
     */
    private int syncedHeat;
    private int clientHeat;
    /**
     * Limits the chat warning to once per overheat episode. Cleared only once heat falls below the
     * alarm percentage.
     */
    private boolean warned;
    /**
     * Created in the constructor; updateCapacity later sizes it from the formed size.
     */
    private final MachineEnergyStorage energy;

    /**
     * Last validation result. The menu data reads its size, error count and problem list from
     * here.
     */
    private ReactorValidator.Result structure = ReactorValidator.Result.NONE;
    /**
     * Port positions currently claimed by this controller. checkStructure releases ports that drop
     * out of the list.
     */
    private List<BlockPos> ports = List.of();
    /**
     * Energy receivers next to the shell, found at the last structure check and served in list
     * order by pushEnergy.
     */
    private List<Outlet> outlets = List.of();
    /**
     * Starts at 0, so the first server tick runs a structure check immediately.
     */
    private int checkTimer;
    /**
     * FE actually added to the buffer in the current tick. Reset to 0 at the start of each tick's
     * production step.
     */
    private int lastGenerated;
    private boolean redstoneBlocked;
    /**
     * Whether the last wireless send delivered energy. A change in this flag triggers a client
     * sync.
     */
    private boolean transmitting;
    /** Footprint size the ghost overlay was last applied for; -1 before the first structure check. */
    private int ghostAppliedSize = -1;

    /**
     * One-slot menu inventory. moveSlotToTank empties it into the fuel tank or the coolant store
     * every tick.
     */
    private final ItemStackHandler fuelSlot = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Accepts fuel items and any item with positive coolant heat; which store takes it is
            // decided later.
            return PlasmaFuelManager.isFuel(stack) || ReactorCoolants.itemHeat(stack) > 0;
        }
    };

    /** Fuel and solid coolants share one hatch: slot 0 shows the fuel tank, slot 1 the coolant store. */
    private final net.neoforged.neoforge.items.IItemHandler fuelInput = new net.neoforged.neoforge.items.IItemHandler() {
        @Override
        public int getSlots() {
            // Two virtual slots: 0 mirrors the fuel tank and 1 the coolant store. Neither is
            // backed by a real stack.
            return 2;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Returns a freshly built stack capped at one stack size, so a store of 200 items of a
            // 64-stack item shows 64.
            if (slot == 1) {
                Item item = thermal.getCoolantItem();
                int count = thermal.getCoolantCount();
                return count > 0 ? new ItemStack(item, Math.min(count, item.getDefaultMaxStackSize())) : ItemStack.EMPTY;
            }
            // Any slot index other than 1 reports the fuel tank.
            return tankCount > 0
                    ? new ItemStack(tankItem, Math.min(tankCount, tankItem.getDefaultMaxStackSize()))
                    : ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The slot argument is ignored. The fuel tank is tried first, and coolant is
            // considered only if the tank takes none. Example: with 10 of a fuel in a 64 tank,
            // inserting 64 of the same fuel accepts 54 and returns 10.
            int accepted = tankSpaceFor(stack);
            if (accepted > 0) {
                if (!simulate) {
                    tankItem = stack.getItem();
                    tankCount += accepted;
                    setChanged();
                }
                // Returns the part that did not fit. When simulate is set, nothing is changed, so
                // callers can probe acceptance.
                return stack.copyWithCount(stack.getCount() - accepted);
            }
            // Not tank-acceptable, so the thermal decides how many items its coolant store can
            // take.
            int coolant = thermal.spaceFor(stack);
            if (coolant <= 0) {
                return stack;
            }
            if (!simulate) {
                thermal.add(stack.getItem(), coolant);
            }
            return stack.copyWithCount(stack.getCount() - coolant);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Insert-only hatch: extraction always yields nothing.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            // Slot capacities come from config: coolant item limit for slot 1, fuel capacity for
            // every other index.
            return slot == 1 ? PoeConfig.REACTOR_COOLANT_ITEMS.get() : PoeConfig.REACTOR_FUEL_CAPACITY.get();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return PlasmaFuelManager.isFuel(stack) || ReactorCoolants.itemHeat(stack) > 0;
        }
    };

    /**
     * Read-only menu data. Values wider than 16 bits are split into low and high halves. Example:
     * 100000 FE gives low 34464 and high 1, which the menu recombines.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Read once per call because the problem pairs in the default branch are bounded by
            // it.
            int problemCount = structure.problems().size();
            return switch (index) {
                case ReactorMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case ReactorMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case ReactorMenu.DATA_CAPACITY_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case ReactorMenu.DATA_CAPACITY_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case ReactorMenu.DATA_GEN_LOW -> lastGenerated & 0xFFFF;
                case ReactorMenu.DATA_GEN_HIGH -> lastGenerated >>> 16;
                case ReactorMenu.DATA_SIZE -> structure.size();
                case ReactorMenu.DATA_FORMED -> formedSize > 0 ? 1 : 0;
                case ReactorMenu.DATA_RUNNING -> running ? 1 : 0;
                // Capped at 32767 so the value stays within a signed 16-bit range.
                case ReactorMenu.DATA_STARTUP -> Math.min(startupTicks, 32_767);
                // An error count of Integer.MAX_VALUE is shown as 0; other counts are capped at
                // 32767.
                case ReactorMenu.DATA_ERRORS -> Math.min(structure.errors() == Integer.MAX_VALUE ? 0 : structure.errors(), 32_767);
                case ReactorMenu.DATA_PROBLEM_COUNT -> problemCount;
                case ReactorMenu.DATA_ACTIVE -> active ? 1 : 0;
                case ReactorMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                case ReactorMenu.DATA_REDSTONE_BLOCKED -> redstoneBlocked ? 1 : 0;
                case ReactorMenu.DATA_TANK_COUNT -> Math.min(tankCount, 65_535);
                case ReactorMenu.DATA_TANK_CAPACITY -> Math.min(PoeConfig.REACTOR_FUEL_CAPACITY.get(), 65_535);
                case ReactorMenu.DATA_BURN_LOW -> burnTime & 0xFFFF;
                case ReactorMenu.DATA_BURN_HIGH -> burnTime >>> 16;
                case ReactorMenu.DATA_BURN_DURATION_LOW -> burnDuration & 0xFFFF;
                case ReactorMenu.DATA_BURN_DURATION_HIGH -> burnDuration >>> 16;
                // Sent in hundredths: a multiplier of 1.5 is sent as 150.
                case ReactorMenu.DATA_MULTIPLIER -> (int) Math.round(burnMultiplier * 100.0D);
                // Heat fraction in permille: 0.734 becomes 734.
                case ReactorMenu.DATA_HEAT -> (int) Math.round(thermal.fraction() * 1000.0D);
                case ReactorMenu.DATA_COOLANT_COUNT -> Math.min(thermal.getCoolantCount(), 65_535);
                case ReactorMenu.DATA_COOLANT_MB_LOW -> thermal.getTank().getFluidAmount() & 0xFFFF;
                case ReactorMenu.DATA_COOLANT_MB_HIGH -> thermal.getTank().getFluidAmount() >>> 16;
                case ReactorMenu.DATA_EMERGENCY -> thermal.isEmergency() ? 1 : 0;
                case ReactorMenu.DATA_LOCKED -> thermal.isLocked() ? 1 : 0;
                default -> {
                    // Remaining slots hold structure problems as (offset, expected part) pairs.
                    int localIndex = index - ReactorMenu.DATA_PROBLEMS_START;
                    int problem = localIndex / 2;
                    if (problem >= 0 && problem < problemCount) {
                        ReactorValidator.Problem p = structure.problems().get(problem);
                        yield localIndex % 2 == 0
                                ? ReactorMenu.packOffset(p.dx(), p.dy(), p.dz())
                                : p.expected().ordinal();
                    }
                    // Indices past the last problem, or before the problem range, read as 0.
                    yield 0;
                }
            };
        }

        // Intentionally empty: the client cannot write values back through this data.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return ReactorMenu.DATA_COUNT;
        }
    };

    public ReactorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_CONTROLLER.get(), pos, state);
        // Starts with placeholder numbers; updateCapacity calls setCapacity once the formed size
        // is known, including during load.
        this.energy = new MachineEnergyStorage(1, 0, Integer.MAX_VALUE, this::setChanged);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Counts down each tick. On reaching 0 or below, the timer is reloaded from CHECK_INTERVAL
        // and the structure is revalidated.
        if (--checkTimer <= 0) {
            checkTimer = PoeConfig.CHECK_INTERVAL.get();
            checkStructure(level);
        }
        // Runs before the activity decision, so fuel placed in the slot this tick already counts
        // as available.
        moveSlotToTank();

        // The reactor counts as powered if the controller or any claimed port receives a signal.
        // The loop stops at the first powered one.
        boolean powered = level.hasNeighborSignal(worldPosition);
        for (int i = 0; i < ports.size() && !powered; i++) {
            powered = level.hasNeighborSignal(ports.get(i));
        }
        redstoneBlocked = !redstoneMode.allows(powered);

        // Fuel counts as available if an item is still burning or the tank holds at least one
        // more.
        boolean hasFuel = burnTime > 0 || tankCount > 0;
        // setActive does nothing when the value is unchanged, so startupTicks is only reset on
        // real transitions.
        setActive(running && formedSize > 0 && !redstoneBlocked && hasFuel && !thermal.isLocked());
        lastGenerated = 0;
        if (active) {
            // During startup, ticks are counted but no fuel burns and no energy is made.
            if (startupTicks < PoeConfig.REACTOR_STARTUP_TICKS.get()) {
                startupTicks++;
            } else if (energy.getEnergyStored() < energy.getMaxEnergyStored()) {
                // A new item is taken from the tank only when the previous burn window has ended.
                if (burnTime <= 0) {
                    burnNextFuel();
                }
                if (burnTime > 0) {
                    burnTime--;
                    // FE per tick is the formed-size base × fuel multiplier × upgrade speed,
                    // clamped to int. Example: 1000 × 1.5 × 2 = 3000.
                    int fe = (int) Math.min(Integer.MAX_VALUE,
                            PoeConfig.reactorFePerTick(formedSize) * burnMultiplier * upgrades.speed());
                    int before = energy.getEnergyStored();
                    energy.generateInternal(fe);
                    // Measured as the actual change in stored energy, so it reflects what fitted
                    // into the buffer rather than the requested amount.
                    lastGenerated = energy.getEnergyStored() - before;
                }
            }
        }

        // Heat is advanced even while inactive, using formed size and the active flag.
        thermal.tick(formedSize, active);
        // After a meltdown the block may have been removed, so energy pushing, transfers, wireless
        // sending and block state sync are skipped this tick.
        if (handleHeat(level)) {
            return;
        }

        pushEnergy(level);
        SideTransfer.tick(level, worldPosition, this, this::getItemsForSide,
                this::getEnergyForSide, this::getFluidsForSide);
        sendWireless(level);
        syncActiveState(level);
    }

    /** Syncs heat, plays overheat warnings and triggers the meltdown. True when the reactor melted down this tick. */
    private boolean handleHeat(ServerLevel level) {
        // Heat fraction where 1.0 means full. It drives the meltdown check, client sync and the
        // warning bands.
        double fraction = thermal.fraction();
        // A locked thermal never melts down again; OFF and DAMAGE lock it, while EXPLOSION and
        // CATASTROPHIC reset heat to 0.
        if (fraction >= 1.0D && !thermal.isLocked()) {
            meltdown(level, PoeConfig.REACTOR_MELTDOWN_MODE.get());
            return true;
        }
        int permille = (int) Math.round(fraction * 1000.0D);
        // Example: synced 100 → 104 sends nothing, 100 → 105 sends an update, and 3 → 0 sends one
        // because it crosses zero.
        if (Math.abs(permille - syncedHeat) >= 5 || (permille == 0) != (syncedHeat == 0)) {
            syncedHeat = permille;
            syncToClient();
        }
        // Truncated to whole percent: 0.899 gives 89, so the thresholds apply to whole
        // percentages.
        int percent = (int) Math.floor(fraction * 100.0D);
        long time = level.getGameTime();
        // Sound, particles and messages originate at the cube's centre when formed, otherwise at
        // the controller.
        BlockPos warningPos = formedSize > 0
                ? ReactorValidator.center(worldPosition,
                        getBlockState().getValue(AbstractMachineBlock.FACING), formedSize)
                : worldPosition;
        // Danger band: a loud alarm every 24 ticks, red dust every 4 ticks, and one chat warning
        // per episode.
        if (percent >= PoeConfig.REACTOR_DANGER_PERCENT.get()) {
            if (time % 24L == 0L && MachineSounds.allowed(this)) {
                level.playSound(null, warningPos, ModSounds.REACTOR_ALARM.get(), SoundSource.BLOCKS, 3.0F, 1.1F);
            }
            if (time % 4L == 0L) {
                level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 1.5F),
                        warningPos.getX() + 0.5D, warningPos.getY() + 0.5D, warningPos.getZ() + 0.5D,
                        6, formedSize * 0.3D, formedSize * 0.3D, formedSize * 0.3D, 0.02D);
            }
            if (!warned) {
                warned = true;
                Component message = Component.translatable("message.brinotro.reactor.danger",
                        thermal.temperature(), warningPos.getX(), warningPos.getY(), warningPos.getZ())
                        .withStyle(ChatFormatting.RED);
                for (ServerPlayer player : level.players()) {
                    // Squared distance compared against 64², so only players within 64 blocks of
                    // the centre get the warning.
                    if (player.blockPosition().distSqr(warningPos) <= 64.0D * 64.0D) {
                        player.sendSystemMessage(message);
                    }
                }
            }
        } else if (percent >= PoeConfig.REACTOR_ALARM_PERCENT.get() && time % 40L == 0L
                && MachineSounds.allowed(this)) {
            level.playSound(null, warningPos, ModSounds.REACTOR_ALARM.get(), SoundSource.BLOCKS, 1.5F, 0.85F);
        }
        // Reset uses the alarm threshold rather than the danger one. Heat hovering just under
        // danger therefore does not repeat the chat warning.
        if (percent < PoeConfig.REACTOR_ALARM_PERCENT.get()) {
            warned = false;
        }
        return false;
    }

    /** Shuts the reactor down and applies the consequence of the given meltdown mode. */
    public void meltdown(ServerLevel level, PoeConfig.MeltdownMode mode) {
        // Never below 3, so the damage area and explosion power have a minimum even for an
        // unformed controller.
        int size = Math.max(3, formedSize);
        BlockPos centerPos = formedSize > 0
                ? ReactorValidator.center(worldPosition,
                        getBlockState().getValue(AbstractMachineBlock.FACING), formedSize)
                : worldPosition;
        double cx = centerPos.getX() + 0.5D;
        double cy = centerPos.getY() + 0.5D;
        double cz = centerPos.getZ() + 0.5D;
        // Running and active are cleared before any consequence, so an OFF or DAMAGE meltdown
        // leaves the reactor switched off.
        running = false;
        setActive(false);
        level.sendParticles(ParticleTypes.FLASH, cx, cy, cz, 3, 0.5D, 0.5D, 0.5D, 0.0D);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cx, cy, cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        if (MachineSounds.allowed(this)) {
            level.playSound(null, centerPos, ModSounds.REACTOR_MELTDOWN.get(), SoundSource.BLOCKS, 6.0F, 1.0F);
        }
        ModTriggers.meltdownWitnesses(level, centerPos);

        // The message key ends with the lower-cased mode name, one text per meltdown mode.
        Component message = Component.translatable(
                "message.brinotro.reactor.meltdown." + mode.name().toLowerCase(java.util.Locale.ROOT),
                centerPos.getX(), centerPos.getY(), centerPos.getZ()).withStyle(ChatFormatting.DARK_RED);
        for (ServerPlayer player : level.players()) {
            // Players within 96 blocks of the centre receive the meltdown message.
            if (player.blockPosition().distSqr(centerPos) <= 96.0D * 96.0D) {
                player.sendSystemMessage(message);
            }
        }

        switch (mode) {
            // OFF only locks the thermal. A locked thermal keeps the reactor from becoming active
            // and prevents a repeat meltdown.
            case OFF -> thermal.setLocked(true);
            case DAMAGE -> {
                thermal.setLocked(true);
                // Box around the centre grown by size + 4 on every side. Every living entity
                // inside takes 12 fire damage and burns for 10 seconds.
                AABB area = new AABB(centerPos).inflate(size + 4);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
                    entity.hurt(level.damageSources().inFire(), 12.0F);
                    entity.igniteForSeconds(10.0F);
                }
            }
            case EXPLOSION -> {
                // Heat is zeroed first so the next tick does not melt down again; the explosion
                // only interacts with blocks.
                thermal.setHeat(0L);
                setChanged();
                level.explode(null, cx, cy, cz, ReactorHeat.explosionPower(size, false),
                        Level.ExplosionInteraction.BLOCK);
            }
            case CATASTROPHIC -> {
                thermal.setHeat(0L);
                // Half-size of the cube, e.g. size 5 gives h = 2 and offsets −2…2, 125 positions
                // in all.
                int h = (size - 1) / 2;
                // Clears ghost states and shell registrations and releases ports before the blocks
                // are removed.
                dismantle();
                for (int dx = -h; dx <= h; dx++) {
                    for (int dy = -h; dy <= h; dy++) {
                        for (int dz = -h; dz <= h; dz++) {
                            BlockPos pos = centerPos.offset(dx, dy, dz);
                            // Skips the controller, which is removed last on its own. Nothing is
                            // removed when the structure was unformed.
                            if (!pos.equals(worldPosition) && formedSize > 0) {
                                level.removeBlock(pos, false);
                            }
                        }
                    }
                }
                // Removing the controller runs setRemoved, which drops its shell registrations;
                // the final explosion sets fire.
                level.removeBlock(worldPosition, false);
                level.explode(null, cx, cy, cz, ReactorHeat.explosionPower(size, true),
                        true, Level.ExplosionInteraction.BLOCK);
            }
        }
    }

    public ReactorThermal getThermal() {
        return thermal;
    }

    /**
     * Heat in permille as received in the last update tag; only meaningful on the client.
     */
    public int getClientHeat() {
        return clientHeat;
    }

    /**
     * Fuel goes to the tank first; only a stack the tank refuses is offered to the coolant store.
     * The moved count is then taken out of the slot.
     */
    private void moveSlotToTank() {
        ItemStack stack = fuelSlot.getStackInSlot(0);
        int accepted = tankSpaceFor(stack);
        if (accepted > 0) {
            tankItem = stack.getItem();
            tankCount += accepted;
            fuelSlot.extractItem(0, accepted, false);
            setChanged();
            return;
        }
        int coolant = thermal.spaceFor(stack);
        if (coolant > 0) {
            thermal.add(stack.getItem(), coolant);
            fuelSlot.extractItem(0, coolant, false);
        }
    }

    /**
     * Returns how many of the stack the tank can take. It is 0 for empty or non-fuel stacks, and
     * for a different item while the tank is not empty.
     */
    private int tankSpaceFor(ItemStack stack) {
        if (stack.isEmpty() || !PlasmaFuelManager.isFuel(stack)) {
            return 0;
        }
        if (tankCount > 0 && !stack.is(tankItem)) {
            return 0;
        }
        // Example: capacity 64, tank 60, stack of 16 accepts 4. The floor of 0 covers a tank
        // holding more than the configured capacity.
        return Math.max(0, Math.min(stack.getCount(), PoeConfig.REACTOR_FUEL_CAPACITY.get() - tankCount));
    }

    /** Consumes one fuel item from the tank and opens its burn window. */
    private void burnNextFuel() {
        if (tankCount <= 0) {
            return;
        }
        // Looks up the fuel entry for a one-item stack of the tank's item type.
        PlasmaFuelManager.Fuel fuel = PlasmaFuelManager.get(new ItemStack(tankItem));
        tankCount--;
        // An empty tank reverts to AIR so tankSpaceFor accepts a different fuel next time.
        if (tankCount == 0) {
            tankItem = Items.AIR;
        }
        // If no fuel entry is found, the item is still taken from the tank but no burn window
        // opens.
        if (fuel != null) {
            // Upgrades adjust the fuel's base duration; burnDuration records the adjusted value
            // for the menu's progress display.
            burnTime = upgrades.ticks(fuel.duration());
            burnDuration = burnTime;
            burnMultiplier = fuel.multiplier();
        }
        setChanged();
    }

    private void checkStructure(ServerLevel level) {
        Direction front = getBlockState().getValue(AbstractMachineBlock.FACING);
        structure = ReactorValidator.validate(level, worldPosition, front);
        // An unformed result counts as size 0, however large the validator reports the attempt.
        int newSize = structure.formed() ? structure.size() : 0;
        // Ports are looked up only for a formed cube of the new size.
        List<BlockPos> newPorts = newSize > 0 ? ReactorValidator.findPorts(level, worldPosition, front, newSize) : List.of();
        // Ports that are no longer part of the structure have their controller cleared so they
        // stop forwarding to this block.
        for (BlockPos port : ports) {
            if (!newPorts.contains(port) && level.getBlockEntity(port) instanceof StructurePortBlockEntity be) {
                be.setController(null);
            }
        }
        // Every current port is claimed on each check, which also re-links ports whose block
        // entities were recreated.
        for (BlockPos port : newPorts) {
            if (level.getBlockEntity(port) instanceof StructurePortBlockEntity be) {
                be.setController(worldPosition);
            }
        }
        ports = newPorts;
        if (newSize != formedSize) {
            // The formed sound and the advancement for nearby players (within 24 blocks) happen
            // only on the transition from unformed to formed, not on size changes.
            if (formedSize == 0 && newSize > 0) {
                if (MachineSounds.allowed(this)) {
                    level.playSound(null, worldPosition, ModSounds.REACTOR_FORMED.get(),
                            SoundSource.BLOCKS, 1.5F, 1.0F);
                }
                if (level instanceof ServerLevel server) {
                    ModTriggers.awardNearby(server, worldPosition, 24.0D, "reactor_formed");
                }
            }
            formedSize = newSize;
            // Buffer capacity depends on formed size, so it is recomputed whenever the size
            // changes.
            updateCapacity();
            // A broken structure switches the reactor off; it has to be turned on again after
            // re-forming.
            if (newSize == 0 && running) {
                running = false;
            }
            setChanged();
            syncToClient();
        }
        // The old footprint is cleared before the new one is applied, because the centre and
        // extent both depend on size.
        if (ghostAppliedSize != newSize) {
            if (ghostAppliedSize > 0) {
                applyGhost(level, ghostAppliedSize, false);
            }
            if (newSize > 0) {
                applyGhost(level, newSize, true);
            }
            ghostAppliedSize = newSize;
        }
        // Receivers are rescanned on every check so newly placed or removed neighbours are picked
        // up.
        findOutlets(level);
    }

    /**
     * Sets or clears the ghost and base states across the whole footprint and
     * registers or unregisters the shell blocks with this controller.
     */
    private void applyGhost(Level level, int size, boolean ghost) {
        // Half-size around the centre derived from the facing and size; the loops cover size³
        // positions.
        int h = (size - 1) / 2;
        BlockPos center = ReactorValidator.center(worldPosition,
                getBlockState().getValue(AbstractMachineBlock.FACING), size);
        for (int dx = -h; dx <= h; dx++) {
            for (int dy = -h; dy <= h; dy++) {
                for (int dz = -h; dz <= h; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // The controller itself and positions in unloaded chunks are left alone.
                    if (pos.equals(worldPosition) || !level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // A position is part of the shell when it lies on any face of the cube.
                    boolean shell = Math.abs(dx) == h || Math.abs(dy) == h
                            || Math.abs(dz) == h;
                    if (shell && ghost) {
                        ReactorShellRegistry.register(level, pos, worldPosition);
                    } else if (shell) {
                        ReactorShellRegistry.unregister(level, pos);
                    }
                    if (shell) {
                        // Invalidates cached capabilities at shell positions so neighbours see the
                        // changed handlers.
                        level.invalidateCapabilities(pos);
                    }
                    // GHOST is set on every layer but the bottom one. The bottom layer instead
                    // gets a BASE variant from baseFor; clearing sets both back to false and 0.
                    boolean value = ghost && dy > -h;
                    int base = ghost && dy == -h ? ReactorPartBlock.baseFor(dx, dz, h) : 0;
                    BlockState updated = state;
                    if (updated.hasProperty(GhostBlocks.GHOST)) {
                        updated = updated.setValue(GhostBlocks.GHOST, value);
                    }
                    if (updated.hasProperty(ReactorPartBlock.BASE)) {
                        updated = updated.setValue(ReactorPartBlock.BASE, base);
                    }
                    // The block is rewritten only when a property actually changed. Unchanged
                    // shell blocks still notify their neighbours.
                    if (updated != state) {
                        level.setBlock(pos, updated, Block.UPDATE_ALL);
                    } else if (shell) {
                        level.updateNeighborsAt(pos, state.getBlock());
                    }
                }
            }
        }
    }

    /** Restores the footprint to plain blocks and releases the ports. */
    public void dismantle() {
        // Does nothing without a level or when unformed. formedSize and ports stay as they are
        // until the next checkStructure recomputes them.
        if (level == null || formedSize == 0) {
            return;
        }
        applyGhost(level, formedSize, false);
        // Records that no overlay is applied, so the next check with a formed size applies it
        // again.
        ghostAppliedSize = 0;
        for (BlockPos port : ports) {
            if (level.getBlockEntity(port) instanceof StructurePortBlockEntity be) {
                be.setController(null);
            }
        }
    }

    public boolean contains(BlockPos pos) {
        if (formedSize == 0) {
            return false;
        }
        BlockPos center = ReactorValidator.center(worldPosition,
                getBlockState().getValue(AbstractMachineBlock.FACING), formedSize);
        // Uses the same cube test as isInside with the current formed size and facing.
        return isInside(pos, center, (formedSize - 1) / 2);
    }

    private void updateCapacity() {
        // Computed in long so a large FE-per-tick times buffer ticks cannot overflow. Example:
        // 2000 × 200 = 400000. The result is clamped to 1…Integer.MAX_VALUE.
        long capacity = (long) PoeConfig.reactorFePerTick(formedSize) * PoeConfig.REACTOR_BUFFER_TICKS.get();
        energy.setCapacity((int) Math.max(1L, Math.min(Integer.MAX_VALUE, capacity)));
    }

    private void findOutlets(ServerLevel level) {
        List<Outlet> found = new ArrayList<>();
        if (formedSize > 0) {
            int h = (formedSize - 1) / 2;
            BlockPos center = ReactorValidator.center(worldPosition,
                    getBlockState().getValue(AbstractMachineBlock.FACING), formedSize);
            for (int dx = -h; dx <= h; dx++) {
                for (int dy = -h; dy <= h; dy++) {
                    for (int dz = -h; dz <= h; dz++) {
                        // Interior positions are skipped; only shell blocks can face outside
                        // receivers.
                        if (Math.abs(dx) != h && Math.abs(dy) != h && Math.abs(dz) != h) {
                            continue;
                        }
                        BlockPos shell = center.offset(dx, dy, dz);
                        // Plain shell blocks and energy ports may output; ports of any other type
                        // are skipped.
                        if (level.getBlockState(shell).getBlock() instanceof StructurePortBlock port
                                && port.getPortType() != PortType.ENERGY) {
                            continue;
                        }
                        for (Direction dir : Direction.values()) {
                            BlockPos target = shell.relative(dir);
                            // Neighbours inside the cube or in unloaded chunks are ignored.
                            if (isInside(target, center, h) || !level.isLoaded(target)) {
                                continue;
                            }
                            if (level.getCapability(Capabilities.EnergyStorage.BLOCK, target, dir.getOpposite()) != null) {
                                // Stores the target and the target's side facing back toward the
                                // shell, the side used when pushing.
                                found.add(new Outlet(target, dir.getOpposite()));
                            }
                        }
                    }
                }
            }
        }
        outlets = found;
    }

    /**
     * A neighbouring block position and the side of it through which energy is offered.
     */
    private record Outlet(BlockPos target, Direction side) {
    }

    private void pushEnergy(ServerLevel level) {
        // Nothing is pushed when the buffer is empty or the structure is unformed.
        if (energy.getEnergyStored() <= 0 || formedSize == 0) {
            return;
        }
        int maxOut = PoeConfig.REACTOR_MAX_OUTPUT_PER_PORT.get();
        for (Outlet outlet : outlets) {
            if (energy.getEnergyStored() <= 0) {
                break;
            }
            IEnergyStorage receiver = level.getCapability(Capabilities.EnergyStorage.BLOCK,
                    outlet.target(), outlet.side());
            if (receiver == null || !receiver.canReceive()) {
                continue;
            }
            // Each outlet is offered at most the per-port limit. Only what the receiver reports as
            // accepted is removed from the buffer, and earlier outlets are served first.
            int accepted = receiver.receiveEnergy(Math.min(maxOut, energy.getEnergyStored()), false);
            energy.consumeInternal(accepted);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Server-side only: drops every shell registration that points at this controller.
        if (level != null && !level.isClientSide()) {
            ReactorShellRegistry.removeController(level, worldPosition);
        }
    }

    private void sendWireless(ServerLevel level) {
        boolean sent = false;
        if (formedSize > 0) {
            // Only a formed reactor sends. A positive first result counts as transmitting, and a
            // non-zero second entry leads to a save and client resync.
            int[] result = WirelessLinks.send(
                    level, links, energy, getLinkLimit());
            sent = result[0] > 0;
            if (result[1] != 0) {
                setChanged();
                syncToClient();
            }
        }
        // Clients are synced only when the transmitting flag flips, not every tick.
        if (sent != transmitting) {
            transmitting = sent;
            syncToClient();
        }
    }

    private static boolean isInside(BlockPos pos, BlockPos center, int h) {
        // Cube test by per-axis distance: with h = 2, an offset of (2, −1, 3) is outside because
        // of z.
        return Math.abs(pos.getX() - center.getX()) <= h
            && Math.abs(pos.getY() - center.getY()) <= h
            && Math.abs(pos.getZ() - center.getZ()) <= h;
    }

    private void syncActiveState(ServerLevel level) {
        BlockState state = getBlockState();
        // Skipped for block states lacking either property, since setValue would fail on them.
        if (!state.hasProperty(AbstractMachineBlock.ACTIVE) || !state.hasProperty(GhostBlocks.GHOST)) {
            return;
        }
        // ACTIVE mirrors the active flag and GHOST mirrors formation. UPDATE_CLIENTS sends the
        // change without neighbour updates.
        BlockState desired = state.setValue(AbstractMachineBlock.ACTIVE, active)
                .setValue(GhostBlocks.GHOST, formedSize > 0);
        if (desired != state) {
            level.setBlock(worldPosition, desired, Block.UPDATE_CLIENTS);
        }
    }

    /** Records an active-state change together with the game time it happened. */
    private void setActive(boolean value) {
        // Unchanged values return early so startupTicks is not reset every tick.
        if (active == value) {
            return;
        }
        active = value;
        startupTicks = 0;
        stateChangedAt = level != null ? level.getGameTime() : 0L;
        setChanged();
        syncToClient();
    }

    /** Switches the reactor on without the menu's power button. */
    public void forceRunning() {
        // Unlike setMachineEnabled and the toggle button, this sets running without checking
        // formation.
        running = true;
        setChanged();
    }

    public boolean handleMenuButton(int id) {
        if (id == ReactorMenu.BUTTON_TOGGLE) {
            // Turning off is always allowed, turning on only while formed. The button is consumed
            // in either case.
            if (running || formedSize > 0) {
                running = !running;
                setChanged();
            }
            return true;
        }
        if (id == ReactorMenu.BUTTON_REDSTONE) {
            redstoneMode = redstoneMode.next();
            setChanged();
            return true;
        }
        if (id == ReactorMenu.BUTTON_EMERGENCY) {
            // Emergency stops the reactor and flags the thermal's emergency state in one step.
            running = false;
            thermal.setEmergency(true);
            setChanged();
            return true;
        }
        // Any other id is treated as an unlink index counted from BUTTON_UNLINK_START; unlink's
        // result is returned.
        return unlink(id - ReactorMenu.BUTTON_UNLINK_START);
    }

    @Override
    public List<GlobalPos> getLinks() {
        return links;
    }

    @Override
    public int getLinkTier() {
        // The client has no link core state, so it answers with the tier received in the update
        // tag.
        return level != null && level.isClientSide() ? clientLinkTier : linkCore.tier();
    }

    @Override
    public void onLinksChanged() {
        setChanged();
        syncToClient();
    }

    public LinkCoreHandler getLinkCore() {
        return linkCore;
    }

    public boolean isTransmitting() {
        return transmitting;
    }

    private void syncToClient() {
        // Sending the block update with an unchanged state makes the server send getUpdatePacket,
        // which carries getUpdateTag to clients.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the visual fields are sent; inventories, tank and energy are not part of the update
        // tag.
        CompoundTag tag = new CompoundTag();
        writeVisual(tag);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void writeVisual(CompoundTag tag) {
        // Also written by saveAdditional, so these keys are the persisted values as well as the
        // client payload.
        tag.putBoolean("Running", running);
        tag.putBoolean("Active", active);
        tag.putInt("Size", formedSize);
        tag.putLong("StateChangedAt", stateChangedAt);
        tag.putBoolean("Transmitting", transmitting);
        // Sends the last synced permille rather than a fresh value, matching what handleHeat
        // compared against.
        tag.putInt("HeatPermille", syncedHeat);
        ListTag list = new ListTag();
        for (GlobalPos link : links) {
            // Links that fail to encode are left out of the list.
            GlobalPos.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, link)
                    .result().ifPresent(list::add);
        }
        tag.put("Links", list);
        tag.putInt("LinkTier", linkCore.tier());
    }

    private void readVisual(CompoundTag tag) {
        running = tag.getBoolean("Running");
        active = tag.getBoolean("Active");
        formedSize = tag.getInt("Size");
        stateChangedAt = tag.getLong("StateChangedAt");
        transmitting = tag.getBoolean("Transmitting");
        clientHeat = tag.getInt("HeatPermille");
        clientLinkTier = tag.getInt("LinkTier");
        // Cleared first so the decoded list replaces the previous one; entries that fail to parse
        // are dropped.
        links.clear();
        for (net.minecraft.nbt.Tag entry : tag.getList("Links", Tag.TAG_COMPOUND)) {
            GlobalPos.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, entry)
                    .result().ifPresent(links::add);
        }
    }

    public boolean isActive() {
        return active;
    }

    public int getFormedSize() {
        return formedSize;
    }

    public long getStateChangedAt() {
        return stateChangedAt;
    }

    @Override
    @Nullable
    public IEnergyStorage getPortEnergy() {
        // Returns null while unformed, which also makes getEnergyForSide return null.
        return formedSize > 0 ? energy : null;
    }

    @Override
    @Nullable
    public net.neoforged.neoforge.items.IItemHandler getPortItems() {
        return formedSize > 0 ? fuelInput : null;
    }

    @Override
    @Nullable
    public IFluidHandler getPortFluids() {
        // Port fluid access is gated on formation, unlike getCoolantInput below.
        return formedSize > 0 ? thermal.getInput() : null;
    }

    public IFluidHandler getCoolantInput() {
        return thermal.getInput();
    }

    public net.neoforged.neoforge.items.IItemHandler getFuelInput() {
        return fuelInput;
    }

    public ItemStackHandler getFuelSlot() {
        return fuelSlot;
    }

    public Item getTankItem() {
        return tankItem;
    }

    /** Placeholder control; the reactor is switched by its own running flag and redstone mode. */
    private final MachineControl unusedControl = new MachineControl(() -> {
    });
    /**
     * Speed is the only upgrade: it scales FE per tick and adjusts fuel burn duration through
     * ticks().
     */
    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);
    private boolean soundMuted;

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }
    @Override
    public MachineControl getControl() {
        return unusedControl;
    }
    @Override
    public boolean gatedByControl() {
        // The reactor is switched by its own running flag and redstone mode rather than the
        // placeholder control.
        return false;
    }

    @Override
    public boolean isMachineEnabled() {
        return running;
    }
    @Override
    public void setMachineEnabled(boolean enabled) {
        // Disabling always works and enabling requires a formed structure. Nothing is marked dirty
        // when the value is unchanged.
        if (enabled != running && (!enabled || formedSize > 0)) {
            running = enabled;
            setChanged();
        }
    }

    @Override
    public RedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    @Override
    public void setRedstoneMode(RedstoneMode mode) {
        redstoneMode = mode;
        setChanged();
    }

    @Override
    public boolean isSoundMuted() {
        return soundMuted;
    }

    @Override
    public void setSoundMuted(boolean muted) {
        // Marks the block dirty only on a real change.
        if (soundMuted != muted) {
            soundMuted = muted;
            setChanged();
        }
    }

    @Override
    public MachineReport report() {
        // Conditions are checked in priority order and the first match wins. Example: an unformed
        // reactor that is also off reports incomplete, and an overheating one reports overheating
        // before anything else except a lock.
        int percent = (int) Math.floor(thermal.fraction() * 100.0D);
        String key;
        int severity;
        if (thermal.isLocked()) {
            key = "tablet.brinotro.reactor.locked";
            severity = MachineReport.ERROR;
        } else if (percent >= PoeConfig.REACTOR_DANGER_PERCENT.get()) {
            key = "tablet.brinotro.reactor.overheating";
            severity = MachineReport.ERROR;
        } else if (formedSize <= 0) {
            key = "gui.brinotro.reactor.status.incomplete";
            severity = MachineReport.ERROR;
        } else if (!running) {
            key = "gui.brinotro.reactor.status.off";
            severity = MachineReport.IDLE;
        } else if (redstoneBlocked) {
            key = "gui.brinotro.reactor.status.redstone";
            severity = MachineReport.IDLE;
        } else if (burnTime <= 0 && tankCount <= 0) {
            key = "gui.brinotro.reactor.status.no_fuel";
            severity = MachineReport.ERROR;
        } else if (startupTicks < PoeConfig.REACTOR_STARTUP_TICKS.get()) {
            key = "gui.brinotro.reactor.status.starting";
            severity = MachineReport.OK;
        } else {
            key = "gui.brinotro.reactor.status.online";
            severity = MachineReport.OK;
        }
        // Current temperature is passed as the argument for both the status and production texts,
        // alongside the FE generated this tick.
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(key, thermal.temperature()), severity,
                Component.translatable("tablet.brinotro.reactor.production",
                        MachineReport.formatNumber(lastGenerated), thermal.temperature()));
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        // Uses the block's own name as the menu title.
        return getBlockState().getBlock().getName();
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Hands the menu both the reactor data and the side configuration data.
        return new ReactorMenu(containerId, inventory, this, data, uiData);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Upgrades write into the same compound tag as the rest of the state.
        upgrades.save(tag, registries);

        // Persists running, active, size, start time, transmitting flag, heat permille and links
        // through the same writer as the update tag.
        writeVisual(tag);
        tag.putInt("Startup", startupTicks);
        tag.put("Energy", energy.serializeNBT(registries));
        tag.putInt("Redstone", redstoneMode.ordinal());
        sideConfig.save(tag);
        // The Muted key is written only when sound is muted.
        if (soundMuted) {
            tag.putBoolean("Muted", true);
        }
        tag.putInt("BurnTime", burnTime);
        tag.putInt("BurnDuration", burnDuration);
        tag.putDouble("BurnMultiplier", burnMultiplier);
        // Tank contents are saved as a registry id string plus a count.
        tag.putString("TankItem", BuiltInRegistries.ITEM.getKey(tankItem).toString());
        tag.putInt("TankCount", tankCount);
        tag.put("FuelSlot", fuelSlot.serializeNBT(registries));
        tag.put("LinkCore", linkCore.serializeNBT(registries));
        thermal.save(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        upgrades.load(tag, registries);

        // Restores the visual fields first, so formedSize is known before updateCapacity runs.
        readVisual(tag);
        startupTicks = tag.getInt("Startup");
        if (tag.contains("Startup")) {
            soundMuted = tag.getBoolean("Muted");
        }
        // Capacity is set from the loaded formed size before the stored energy is read in.
        updateCapacity();
        if (tag.contains("Energy")) {
            energy.deserializeNBT(registries, tag.get("Energy"));
            energy.setEnergy(energy.getEnergyStored());
        }
        // Restores the redstone mode from the saved ordinal via byId.
        redstoneMode = RedstoneMode.byId(tag.getInt("Redstone"));
        sideConfig.load(tag);
        burnTime = tag.getInt("BurnTime");
        burnDuration = tag.getInt("BurnDuration");
        // A missing multiplier defaults to 1.0 rather than 0, so an old burn window still produces
        // energy.
        burnMultiplier = tag.contains("BurnMultiplier") ? tag.getDouble("BurnMultiplier") : 1.0D;
        net.minecraft.resources.ResourceLocation tankId =
                net.minecraft.resources.ResourceLocation.tryParse(tag.getString("TankItem"));
        // An unparsable id gives AIR, and an AIR tank forces a count of 0 so the tank is always
        // empty or typed.
        tankItem = tankId != null ? BuiltInRegistries.ITEM.get(tankId) : Items.AIR;
        tankCount = tankItem == Items.AIR ? 0 : tag.getInt("TankCount");
        if (tag.contains("FuelSlot")) {
            fuelSlot.deserializeNBT(registries, tag.getCompound("FuelSlot"));
        }
        if (tag.contains("LinkCore")) {
            linkCore.deserializeNBT(registries, tag.getCompound("LinkCore"));
        }
        thermal.load(tag, registries);
        // Seeds the synced value from loaded heat, so the first heat check resyncs only on a
        // change of 5 permille or more, or a zero crossing.
        syncedHeat = (int) Math.round(thermal.fraction() * 1000.0D);
    }

}
