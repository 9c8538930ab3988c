/*
 * Runs a pump machine that fills an internal tank with the fluid named by a card item, paying
 * energy for each tick's fill. On every server tick it resizes the tank and energy buffer to the
 * current config, picks a status, pumps if it can, pours fluid into a container in the bucket
 * slot, runs sided transfers, and then updates the block state, the multiblock frame and the
 * client sync. The item slots, tank and energy buffer are shared by the tick, the menu data, the
 * sided handlers and NBT save/load. On the client, clientTick eases a rotor animation toward the
 * ACTIVE flag that the server writes into the block state.
 */
package brinotro.fluid;

import java.util.EnumSet;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.client.FluidPumpSound;
import brinotro.config.PoeConfig;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.side.SlotAccess;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

public class FluidGeneratorBlockEntity extends BlockEntity
        implements Upgradeable, MenuProvider, ServerTickable, FluidDisplay, ControllableMachine, SideConfigurable,
		WirelessReceiver {

    /**
     * Control state marks the block entity dirty through setChanged whenever it changes, so it is
     * saved with the world.
     */
    private final MachineControl control = new MachineControl(this::setChanged);

    private final MachineUpgrades upgrades = MachineUpgrades.consumer(this::setChanged);
    @Override
    public MachineUpgrades getUpgrades() { return upgrades; }
	/**
	 * Each add call lists the modes a resource may use, followed by its defaults. Fluids may only
	 * be OUTPUT, so no side can push fluid into the tank.
	 */
	private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
			.add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.FLUIDS, EnumSet.of(SideMode.OUTPUT), SideMode.OFF, SideMode.OUTPUT)
            .autoByDefault(ResourceType.FLUIDS, true, false)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH), SideMode.OFF,
                    SideMode.OFF, SideMode.OFF, SideMode.OFF, SideMode.INPUT, SideMode.OUTPUT);
	/**
	 * A second data block, separate from the fluid/energy `data` below, that carries side-config
	 * and control state to the menu.
	 */
	private final ContainerData uiData = MachineUiData.server(sideConfig, control);

	@Override
	public SideConfig getSideConfig() { return sideConfig; }

	@Override
	public int getTransferTier() { return getTier(); }

	public ContainerData getUiData() { return uiData; }

    // Sided automation access: drain-only fluid output and the bucket input/output slots.
	@Nullable
	public IFluidHandler getFluidsForSide(@Nullable Direction side) { return sidedFluids(output, side); }

	@Nullable
	public IItemHandler getItemsForSide(@Nullable Direction side) {
		// Only the bucket-in slot accepts automation inserts and only bucket-out allows
		// extraction, so the core and card slots cannot be reached through a side.
		return sidedItems(SlotAccess.of(items, new int[]{SLOT_BUCKET_IN}, new int[]{SLOT_BUCKET_OUT}), side);
	}

	@Override
	public MachineControl getControl() { return control; }

	// Inspector readout - the buffered fluid; state reuses the localized status lines
	@Override
	public MachineReport report() {
		// The mB/tick figure is shown only while working; any stalled status reports 0.
		boolean working = status == Status.WORKING;
		return new MachineReport(
				tank.getFluidAmount(), tank.getCapacity(),
				Component.translatable("gui.brinotro.fluid.status." + status.name().toLowerCase(Locale.ROOT)),
				MachineReport.severity(working, !working),
				Component.translatable("tablet.brinotro.mb_per_tick", working ? rate() : 0));
	}

    /** Result of the machine's most recent tick, mirrored into the UI so the player knows why it stalls. */
	public enum Status { WORKING, NO_CORE, NO_CARD, MISSING_FLUID, OTHER_FLUID, FULL, NO_ENERGY }

    private final MachineEnergyStorage energy = new MachineEnergyStorage(
            PoeConfig.FLUID_ENERGY_CAPACITY.get(), PoeConfig.FLUID_ENERGY_CAPACITY.get(), 0,
            this::setChanged);

	public MachineEnergyStorage getEnergyStorage() { return energy; }

	@Nullable
	public IEnergyStorage getEnergyForSide(@Nullable Direction side) { return sidedEnergy(energy, side); }

	@Override
	public int receiveWireless(int amount) { return WirelessReceiver.fill(energy, amount); }

    public Status getStatus() { return status; }
	
	// Fluid fill rate per tick for the current tier, scaled by upgrades
	public int rate() { return upgrades.scale(PoeConfig.fluidRate(getTier())); }

	public int getFePerTick() {
		// A null card is passed when the slot is empty or holds something else. The config lookup
		// decides what that costs.
		FluidCardType card = items.getStackInSlot(SLOT_CARD).getItem() instanceof FluidCardItem c ? c.getType() : null;
		return upgrades.energy(PoeConfig.fluidFePerTick(getTier(), card)); // upgrades adjust the draw
	}

    /** FE needed to fill {@code actual} of a {@code rate}-mB fill -- the draw scales with the fluid actually
     *  transferred, so a partially filled tank costs proportionally less. Rounded up so every mB costs and a
     *  near-full tank still completes; 0 when nothing fills. */
    public static int energyCost(int fePerTick, int actual, int rate) {
        // Example: fePerTick 100, actual 30, rate 80 gives 100*30/80 = 37.5, which rounds up to
        // 38. If actual exceeds rate, the Math.min caps the cost at fePerTick.
        if (fePerTick <= 0 || actual <= 0 || rate <= 0) return 0;
        return (int) Math.ceil((double) fePerTick * Math.min(actual, rate) / rate);
    }

	/**
	 * Slot indices shared by the item handler, the sided access, getTier and getFePerTick. SLOTS
	 * must stay equal to the count.
	 */
	public static final int SLOT_CORE = 0;
	public static final int SLOT_CARD = 1;
	public static final int SLOT_BUCKET_IN = 2;
	public static final int SLOT_BUCKET_OUT = 3;
	public static final int SLOTS = 4;

	private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
		@Override
		protected void onContentsChanged(int slot) { setChanged(); }

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return switch (slot) {
				case SLOT_CORE -> stack.getItem() instanceof TierCoreItem;
				case SLOT_CARD -> stack.getItem() instanceof FluidCardItem;
				// The stack is checked as a single item, so a stack of containers is accepted
				// whenever one container would expose a fluid handler.
				case SLOT_BUCKET_IN -> FluidUtil.getFluidHandler(stack.copyWithCount(1)).isPresent();
				default -> false;
			};
		}

		@Override
		public int getSlotLimit(int slot) { return slot == SLOT_CORE || slot == SLOT_CARD ? 1 : 64; }
	};

	/** Internal tank filled by the pump; pipes only see it through the drain-only view below. */
	private final FluidTank tank = new FluidTank(PoeConfig.fluidTank(1)) {
		@Override
		protected void onContentsChanged() { setChanged(); }
    };

    /** Drain-only view of the tank: pipes can siphon fluid out but never push it in. */
    private final IFluidHandler output = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return FluidGeneratorBlockEntity.this.tank.getFluid(); }
        @Override public int getTankCapacity(int tank) { return FluidGeneratorBlockEntity.this.tank.getCapacity(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return false; }
        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains go straight to the real tank, so its onContentsChanged marks the block dirty
            // and the tick sees the drop.
            return FluidGeneratorBlockEntity.this.tank.drain(resource, action);
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidGeneratorBlockEntity.this.tank.drain(maxDrain, action);
        }
    };

    /**
     * Starts at NO_CORE and is replaced on the first server tick.
     */
    private Status status = Status.NO_CORE;
	/**
	 * Starts far in the past so the ACTIVE check (gameTime - lastWorkTime < 40) is false until
	 * real work happens.
	 */
	private long lastWorkTime = -1000L;
	/**
	 * -1 never matches a real amount. On the first tick, the empty/non-empty comparison or the
	 * fluid change forces a sync.
	 */
	private int syncedAmount = -1;
	private boolean formed;
	/**
	 * -1 forces a structure validation and a frame update on the first server tick.
	 */
	private int lastFrameTier = -1;
	private boolean lastFrameFormed;
	// Fluid last sent to the client, and the capacity the client received.
	private net.minecraft.world.level.material.Fluid syncedFluid;
	/**
	 * Set from the synced Capacity tag, and clamped to at least 1 when loaded.
	 */
	private int clientCapacity = 1;

	// Rendered pump rotor state, advanced on the client tick.
	public float animSpeed;
	public float animRotation;
	/**
	 * A negative value means there is no earlier sample, so the first update uses dt = 0.
	 */
	public float animLastTime = -1f;

	// The running motor sound instance, if any.
	@Nullable public Object motorSound;

	/** Advances the rotor animation and keeps the motor sound playing while it spins. */
	public void clientTick() {
		if (level == null) return;
		// Game time wraps every 72000 ticks. At the wrap dt turns strongly negative, and
		// updateAnimation re-anchors instead of spinning.
		updateAnimation(level.getGameTime() % 72000L);
		if (animSpeed > 0.0f) FluidPumpSound.playIfNeeded(this);
	}

    public void updateAnimation(float time) {
        // ACTIVE is written by serverTick, so the client animation follows the server's 40-tick
        // running window.
        boolean working = getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        float target = working ? 1.0f : 0.0f;
        float dt = animLastTime < 0.0f ? 0.0f : time - animLastTime;
        if (dt < 0.0f) {
            // Time went backwards: a small step just holds the animation, a large rewind re-anchors it.
            if (dt < -1.0f) animLastTime = time;
            return;
        }
        animLastTime = time;
        if (dt > 20.0f) { animSpeed = target; dt = 0.0f; } // returning from a long absence: snap
        // Spin up moderately; wind down more gently.
		float rate = working ? 0.060f : 0.025f;
        // Exponential easing toward target. With working and dt = 1, the factor is 1 - e^-0.06 ≈
        // 0.058, so speed goes from 0 to about 0.058 in one tick.
        animSpeed += (target - animSpeed) * (1.0f - (float) Math.exp(-rate * dt));
        // Without this cutoff the decay would approach 0 forever and never stop the motor sound.
        if (!working && animSpeed < 0.003f) animSpeed = 0.0f;
		// Kept modulo 36000 so the float does not grow without bound and lose precision.
		animRotation = (animRotation + animSpeed * dt) % 36000.0f;
	}

	/**
	 * Each int is split into low and high 16-bit halves so values above 65535 survive the menu
	 * sync. For example, 100000 is sent as 34464 and 1.
	 */
	private final ContainerData data = new ContainerData() {
		@Override
		public int get(int index) {
			return switch (index) {
				case FluidGeneratorMenu.DATA_AMOUNT_LOW -> tank.getFluidAmount() & 0xFFFF;
				case FluidGeneratorMenu.DATA_AMOUNT_HIGH -> tank.getFluidAmount() >>> 16;
				case FluidGeneratorMenu.DATA_CAPACITY_LOW -> tank.getCapacity() & 0xFFFF;
				case FluidGeneratorMenu.DATA_CAPACITY_HIGH -> tank.getCapacity() >>> 16;
				case FluidGeneratorMenu.DATA_TIER -> getTier();
                case FluidGeneratorMenu.DATA_STATUS -> status.ordinal();
                case FluidGeneratorMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case FluidGeneratorMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case FluidGeneratorMenu.DATA_ENERGY_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case FluidGeneratorMenu.DATA_ENERGY_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case FluidGeneratorMenu.DATA_FE_LOW -> getFePerTick() & 0xFFFF;
                case FluidGeneratorMenu.DATA_FE_HIGH -> getFePerTick() >>> 16;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() { return FluidGeneratorMenu.DATA_COUNT; }
    };

    public FluidGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_GENERATOR.get(), pos, state);
    }

    public int getTier() {
        // Tier 0 means no core, which stops pumping and selects the tier-0 tank size.
        return items.getStackInSlot(SLOT_CORE).getItem() instanceof TierCoreItem core ? core.getTier() : 0;
    }

    @Override
    public void serverTick(ServerLevel level) {
        int tier = getTier();
        int capacity = PoeConfig.fluidTank(tier);
		// The capacity follows the core tier. When it shrinks, fluid above the new capacity is
		// drained and lost.
		if (tank.getCapacity() != capacity) {
			tank.setCapacity(capacity);
			if (tank.getFluidAmount() > capacity) {
				tank.drain(tank.getFluidAmount() - capacity, IFluidHandler.FluidAction.EXECUTE);
			}
		}
        int energyCapacity = PoeConfig.FLUID_ENERGY_CAPACITY.get();
        // Re-applied each tick so a changed config value reaches machines that already exist.
        if (energy.getMaxEnergyStored() != energyCapacity) energy.setCapacity(energyCapacity);
        // Null when no card is present or the card's fluid type does not resolve.
        Fluid fluid = items.getStackInSlot(SLOT_CARD).getItem() instanceof FluidCardItem c ? c.getType().resolve() : null;
        // The checks run in order and the first failure becomes the status, so a missing core
        // hides every later problem.
        if (tier == 0) status = Status.NO_CORE;
        else if (items.getStackInSlot(SLOT_CARD).isEmpty()) status = Status.NO_CARD;
        else if (fluid == null) status = Status.MISSING_FLUID;
        else if (!tank.isEmpty() && !tank.getFluid().is(fluid)) status = Status.OTHER_FLUID;
        else if (tank.getFluidAmount() >= tank.getCapacity()) status = Status.FULL;
        else {
            int rate = rate();
            // Fills at most the free space. Example: rate 80, capacity 1000, amount 950 fills 50,
            // costing energyCost(fe, 50, 80).
            int amount = Math.min(rate, tank.getCapacity() - tank.getFluidAmount());
            // The draw scales with the amount filled this tick, not the full tick budget, so a nearly-full tank
            // takes a proportionally smaller bite instead of the same flat fee as an empty one.
            int cost = energyCost(getFePerTick(), amount, rate);
            // With too little energy nothing is filled at all; there is no partial fill.
            if (energy.getEnergyStored() < cost) status = Status.NO_ENERGY;
            else {
                status = Status.WORKING;
                lastWorkTime = level.getGameTime();
                energy.consumeInternal(cost);
                tank.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
            }
        }
        // Runs after pumping, so fluid added this tick can already go into a container.
        fillContainer();

        // Measured after fillContainer, so only drains during SideTransfer count as extraction
        // work.
        int before = tank.getFluidAmount();
		SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyForSide,
				this::getFluidsForSide);
		// External extraction drains the tank through the handler, not here - count it as running.
		if (tank.getFluidAmount() < before) lastWorkTime = level.getGameTime();

		// Shows "running" briefly after any fill/extract rather than flickering every tick the pump waits on energy.
        BlockState state = getBlockState();
        Direction facing = state.getValue(AbstractMachineBlock.FACING);
		// Revalidate on a throttled cadence (and immediately on first tick); the rest reuse the last result.
		if (lastFrameTier < 0 || level.getGameTime() % Math.max(1, PoeConfig.CHECK_INTERVAL.get()) == 0L) {
			formed = StructureValidator.validate(level, worldPosition, facing).formed();
		}
        BlockState updated = state
                .setValue(AbstractMachineBlock.ACTIVE, level.getGameTime() - lastWorkTime < 40)
                .setValue(AbstractGeneratorBlock.TIER, tier)
                .setValue(AbstractGeneratorBlock.FORMED, formed);
        // The block is set only when a property actually changed. Flag 2 sends the change to
        // clients without neighbour updates.
        if (updated != state) level.setBlock(worldPosition, updated, 2);

		// An unformed structure reports frame tier 0. Both values are cached so updateFrame runs
		// only when one of them changes.
		int frameTier = formed ? tier : 0;
		if (frameTier != lastFrameTier || formed != lastFrameFormed) {
			StructureValidator.updateFrame(level, worldPosition, facing, frameTier, formed);
			lastFrameTier = frameTier;
			lastFrameFormed = formed;
		}

		syncIfNeeded(level);
    }

    private void fillContainer() {
        ItemStack in = items.getStackInSlot(SLOT_BUCKET_IN);
        if (in.isEmpty() || tank.isEmpty()) return;
        // Simulated first, so nothing leaves the tank unless the filled container fits in the
        // output slot. At most one container is processed per tick.
        FluidActionResult result = FluidUtil.tryFillContainer(in.copyWithCount(1), tank, Integer.MAX_VALUE, null, false);
        if (!result.isSuccess() || !fitsOutput(result.getResult())) return;
        result = FluidUtil.tryFillContainer(in.copyWithCount(1), tank, Integer.MAX_VALUE, null, true);
        if (result.isSuccess()) {
            items.extractItem(SLOT_BUCKET_IN, 1, false);
            ItemStack out = items.getStackInSlot(SLOT_BUCKET_OUT);
            // Merges into the output slot by count; fitsOutput has already confirmed the items
            // match and the count stays within the limits.
            items.setStackInSlot(SLOT_BUCKET_OUT, out.isEmpty()
                    ? result.getResult().copy()
                    : out.copyWithCount(out.getCount() + result.getResult().getCount()));
        }
    }

    private boolean fitsOutput(ItemStack filled) {
        ItemStack out = items.getStackInSlot(SLOT_BUCKET_OUT);
        // The output stack is bounded by both the item's max stack size and the slot limit of 64.
        return out.isEmpty() || (ItemStack.isSameItemSameComponents(out, filled)
                && out.getCount() + filled.getCount() <= Math.min(out.getMaxStackSize(), items.getSlotLimit(SLOT_BUCKET_OUT)));
    }

    private void syncIfNeeded(ServerLevel level) {
        // Resync on a fluid change, an amount change of at least 1/50 of capacity, or an empty/non-empty flip,
        // so the client surface updates without a block-update packet every mB.
		int amount = tank.getFluidAmount();
        Fluid fluid = tank.getFluid().getFluid();
        // Example: capacity 8000 gives a step of 160 mB, so smaller changes are not sent until
        // they add up past it.
        int step = Math.max(1, tank.getCapacity() / 50);
        if (fluid != syncedFluid || Math.abs(amount - syncedAmount) >= step || (amount == 0) != (syncedAmount == 0)) {
            syncedFluid = fluid;
            syncedAmount = amount;
            // Triggers getUpdatePacket, which carries the getUpdateTag contents to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public ItemStackHandler getItems() { return items; }
    public IFluidHandler getFluidOutput() { return output; }

    @Override
    public FluidStack getFluid() { return tank.getFluid(); }

	@Override
	public float[] getFluidBounds() { return new float[]{4.45f, 11.55f, 4.45f, 11.55f, 4.1f, 11.9f}; }

	@Override
	public boolean octagonalFluid() { return true; }

	public boolean isFormed() { return formed; }

	/** Fills the tank to a fraction of the current tier's capacity, for showcase rendering. */
	public void fillForShowcase(net.minecraft.world.level.material.Fluid fluid, float fraction) {
		// Sets the capacity for the current tier before filling, and keeps at least 1 mB so the
		// fluid renders.
		int cap = brinotro.config.PoeConfig.fluidTank(getTier());
		tank.setCapacity(cap);
		tank.setFluid(new FluidStack(fluid, Math.max(1, (int) (cap * fraction))));
		setChanged();
	}

	@Override
	public int getClientCapacity() { return level != null && level.isClientSide() ? clientCapacity : tank.getCapacity(); }

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The update tag carries only the tank and its capacity, which is all the client needs to
		// render the fluid.
		CompoundTag tag = new CompoundTag();
		tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
		tag.putInt("Capacity", tank.getCapacity());
		return tag;
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		// The menu receives both data blocks: tank, energy and status values, plus side and
		// control state.
		return new FluidGeneratorMenu(containerId, inventory, this, data, uiData);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
		sideConfig.save(tag);
		tag.put("Items", items.serializeNBT(registries));
		tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", energy.getEnergyStored());
		// Capacity is saved with the tank so the client and a reloaded world can restore the
		// tier-sized tank before reading its contents.
		tag.putInt("Capacity", tank.getCapacity());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
		sideConfig.load(tag);
		if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
		// Capacity is applied before the tank contents are read, so a loaded amount is not checked
		// against the default size. The value is clamped to at least 1.
		if (tag.contains("Capacity")) {
			clientCapacity = Math.max(1, tag.getInt("Capacity"));
			tank.setCapacity(clientCapacity);
		}
		if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		sideConfig.collect(components);
		control.collect(components);
        upgrades.collect(components);
    }

    @Override
	protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
		super.applyImplicitComponents(input);
		// Each component is read from the item's data; whatever the item lacks is passed as the
		// input's result for that key.
		sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
		control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }
}
