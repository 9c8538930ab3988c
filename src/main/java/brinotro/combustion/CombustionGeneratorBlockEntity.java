/*
 * Burns fuel on the server to fill an energy buffer: each tick `serverTick` spends one tick of the
 * current burn, adds `fePerTick()` to `energy`, and loads a new fuel item only once the burn is
 * over and the buffer has room. `SideTransfer` then moves items and energy through the per-side
 * handlers, and the block's ACTIVE property follows whether a burn is running. Menus read state
 * through `containerData`, which splits each value into two 16-bit halves, and through `uiData`.
 * Fuel, energy, burn timers, control, upgrades and side settings are saved to NBT, and the last
 * three also travel on the dropped item as data components.
 */
package brinotro.combustion;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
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
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

public class CombustionGeneratorBlockEntity extends BlockEntity
		implements Upgradeable, MenuProvider, ServerTickable, ControllableMachine, SideConfigurable {
	/**
	 * Slot indexes into `containerData`; container data syncs each slot as a 16-bit value, so
	 * every int is sent as a LOW/HIGH pair, e.g. burnTime 70000 becomes low 4464 and high 1, and 1
	 * * 65536 + 4464 gives 70000 back.
	 */
	public static final int DATA_BURN_TIME_LOW = 0;
	public static final int DATA_BURN_TIME_HIGH = 1;
	public static final int DATA_BURN_DURATION_LOW = 2;
	public static final int DATA_BURN_DURATION_HIGH = 3;
	public static final int DATA_ENERGY_LOW = 4;
	public static final int DATA_ENERGY_HIGH = 5;
	public static final int DATA_CAPACITY_LOW = 6;
	public static final int DATA_CAPACITY_HIGH = 7;
	public static final int DATA_TIER = 8;
	public static final int DATA_COUNT = 9;

	/**
	 * The single fuel slot, also used directly by the menu; it accepts only items with a positive
	 * smelting burn time, and any change marks the entity dirty.
	 */
	private final ItemStackHandler fuel = new ItemStackHandler(1) {
		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return stack.getBurnTime(RecipeType.SMELTING) > 0;
		}
	};

	/** Sided handler: only fuel can enter automatically, and only non-fuel can be pulled out. */
	private final IItemHandler automationFuel = new IItemHandler() {
		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return fuel.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			return fuel.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// The test looks at whatever sits in the slot, so a leftover container such as an
			// empty bucket can be pulled out while burnable fuel cannot.
			if (fuel.getStackInSlot(slot).getBurnTime(RecipeType.SMELTING) > 0) {
				return ItemStack.EMPTY;
			}
			return fuel.extractItem(slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			return fuel.getSlotLimit(slot);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return fuel.isItemValid(slot, stack);
		}
	};

	/**
	 * Built with a receive limit of 0 and the configured output limit, so neighbours can draw
	 * energy but cannot push it in; only `generateInternal` fills it.
	 */
	private final MachineEnergyStorage energy;
	/**
	 * Ticks left in the current burn; a value of 0 or less means idle and allows refuelling.
	 */
	private int burnTime;
	/**
	 * Full length of the current burn, kept only so the menu can draw progress against `burnTime`.
	 */
	private int burnDuration;

	private final MachineControl control = new MachineControl(this::setChanged);
	private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

	@Override
	public MachineUpgrades getUpgrades() {
		return upgrades;
	}
	/**
	 * Items may only be INPUT or BOTH and energy only OUTPUT; the modes after each set are the
	 * starting per-face settings.
	 */
	private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
			.add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.BOTH),
					SideMode.OFF, SideMode.INPUT, SideMode.INPUT, SideMode.INPUT, SideMode.INPUT, SideMode.BOTH)
			.add(ResourceType.ENERGY, EnumSet.of(SideMode.OUTPUT),
					SideMode.OFF, SideMode.OUTPUT)
			.autoByDefault(ResourceType.ENERGY, true, false);

	private final ContainerData uiData = MachineUiData.server(sideConfig, control);

	private final ContainerData containerData = new ContainerData() {
		@Override
		public int get(int index) {
			return switch (index) {
				case DATA_BURN_TIME_LOW -> burnTime & 0xFFFF;
				case DATA_BURN_TIME_HIGH -> burnTime >>> 16;
				case DATA_BURN_DURATION_LOW -> burnDuration & 0xFFFF;
				case DATA_BURN_DURATION_HIGH -> burnDuration >>> 16;
				case DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
				case DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
				case DATA_CAPACITY_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
				case DATA_CAPACITY_HIGH -> energy.getMaxEnergyStored() >>> 16;
				case DATA_TIER -> getTier();
				default -> 0;
			};
		}

		// Does nothing, so the menu cannot change any of these values.
		@Override
		public void set(int index, int value) {
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	};

	public CombustionGeneratorBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.COMBUSTION_GENERATOR.get(), pos, state);
		// Capacity and output limit are read from the config once, when the entity is created.
		this.energy = new MachineEnergyStorage(
				PoeConfig.COMBUSTION_CAPACITY.get(),
				0,
				PoeConfig.COMBUSTION_MAX_OUTPUT.get(),
				this::setChanged);
	}

	/**
	 * Takes the configured base rate for this tier and passes it through the speed upgrade
	 * scaling.
	 */
	public int fePerTick() {
		return upgrades.scale(PoeConfig.combustionFePerTick(getTier()));
	}

	@Override
	public void serverTick(ServerLevel level) {
		int tier = getTier();
		if (burnTime > 0) {
			burnTime--;
			energy.generateInternal(fePerTick());
			setChanged();
		}
		// Refuels only when the burn is over and the buffer has room, so no fuel is used up while
		// output is blocked.
		if (burnTime <= 0 && energy.getEnergyStored() < energy.getMaxEnergyStored()) {
			ItemStack stack = fuel.getStackInSlot(0);
			int itemBurnTime = stack.getBurnTime(RecipeType.SMELTING);
			if (itemBurnTime > 0) {
				// Fuels such as a lava bucket leave their container behind.
				ItemStack remainder = stack.getCraftingRemainingItem();
				// Burn length is the item's burn time times the tier efficiency, kept between 1
				// and Integer.MAX_VALUE before the int cast, then adjusted by upgrades; e.g. 1600
				// ticks at efficiency 1.5 gives 2400 before upgrades.
				int duration = upgrades.ticks((int) Math.max(1,
						Math.min(Integer.MAX_VALUE, itemBurnTime * PoeConfig.combustionEfficiency(tier))));
				burnTime = duration;
				burnDuration = duration;
				// The last item of a fuel that leaves a container is swapped for that container;
				// otherwise one item is removed, and `setStackInSlot` is called so the handler's
				// change hook runs.
				if (stack.getCount() == 1 && !remainder.isEmpty()) {
					fuel.setStackInSlot(0, remainder);
				}
				else {
					stack.shrink(1);
					fuel.setStackInSlot(0, stack);
				}
				setChanged();
			}
		}
		// Runs every tick, after burning, using the side-filtered item and energy handlers.
		SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyForSide, null);

		BlockState state = getBlockState();
		boolean burning = burnTime > 0;
		// Writes the block state only when ACTIVE actually differs, which avoids a block update on
		// every tick.
		if (state.hasProperty(AbstractMachineBlock.ACTIVE)
				&& state.getValue(AbstractMachineBlock.ACTIVE) != burning) {
			level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, burning), Block.UPDATE_CLIENTS);
		}
	}

	public int getTier() {
		// Falls back to tier 1 if the block here is not a combustion generator.
		return getBlockState().getBlock() instanceof CombustionGeneratorBlock block ? block.getTier() : 1;
	}

	@Override
	public SideConfig getSideConfig() {
		return sideConfig;
	}

	@Override
	public int getTransferTier() {
		return getTier();
	}

	public ContainerData getUiData() {
		return uiData;
	}

	@Nullable
	public IItemHandler getItemsForSide(@Nullable Direction side) {
		return sidedItems(automationFuel, side);
	}

	@Nullable
	public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
		return sidedEnergy(energy, side);
	}

	public ItemStackHandler getFuelHandler() {
		return fuel;
	}

	public IItemHandler getAutomationFuelHandler() {
		return automationFuel;
	}

	public MachineEnergyStorage getEnergyStorage() {
		return energy;
	}

	@Override
	public MachineControl getControl() {
		return control;
	}

	@Override
	public MachineReport report() {
		// The status key is chosen in order: burning first, then a full buffer, and "no_fuel"
		// otherwise; output is reported as 0 FE/t while idle.
		boolean burning = burnTime > 0;
		boolean full = energy.getEnergyStored() >= energy.getMaxEnergyStored();
		String key = burning ? "burning" : full ? "buffer_full" : "no_fuel";
		return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
				Component.translatable("tablet.brinotro.status." + key),
				MachineReport.severity(burning, !burning && !full),
				MachineReport.fePerTick(burning ? fePerTick() : 0L));
	}

	@Override
	public Component getDisplayName() {
		return getBlockState().getBlock().getName();
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		// The menu gets both the burn/energy data and the shared side/control data.
		return new CombustionGeneratorMenu(containerId, playerInventory, this, containerData, uiData);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("Fuel", fuel.serializeNBT(registries));
		tag.put("Energy", energy.serializeNBT(registries));
		tag.putInt("BurnTime", burnTime);
		tag.putInt("BurnDuration", burnDuration);
		control.save(tag);
		upgrades.save(tag, registries);
		sideConfig.save(tag);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		if (tag.contains("Fuel")) {
			fuel.deserializeNBT(registries, tag.getCompound("Fuel"));
		}
		if (tag.contains("Energy")) {
			energy.deserializeNBT(registries, tag.get("Energy"));
			energy.setEnergy(energy.getEnergyStored());
		}
		// If a key is missing, `getInt` returns 0, which leaves the machine idle.
		burnTime = tag.getInt("BurnTime");
		burnDuration = tag.getInt("BurnDuration");
		control.load(tag);
		upgrades.load(tag, registries);
		sideConfig.load(tag);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		// Copies the side, control and upgrade settings onto the dropped item;
		// `applyImplicitComponents` reads the same three back when the block is placed.
		super.collectImplicitComponents(components);
		sideConfig.collect(components);
		control.collect(components);
		upgrades.collect(components);
	}

	@Override
	protected void applyImplicitComponents(DataComponentInput input) {
		super.applyImplicitComponents(input);
		sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
		control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
		upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
	}
}
