/*
 * Builds the Force Field Generator's container menu around one block entity: the server passes the
 * block entity's live data, while the client constructor finds the block entity from the position
 * in the buffer and starts from empty data that the menu sync then fills. Slots are added in a
 * fixed order (core at 0, then the player inventory, then upgrades), and quick-move and button
 * clicks rely on that layout.
 */
package brinotro.forcefield;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/** GUI do Gerador de Campo de Força: o slot do Núcleo de Tier, o inventário do player, os slots de upgrade e
 * os dados de energia/status/mobs repelidos. */
public class ForceFieldMenu extends AbstractContainerMenu {

	/**
	 * These indices must match the ones ForceFieldBlockEntity uses to fill its data; each int is
	 * split into 16-bit halves because synced data slots carry only 16 bits.
	 */
	public static final int DATA_ENERGY_LOW = 0;
	public static final int DATA_ENERGY_HIGH = 1;
	public static final int DATA_CAP_LOW = 2;
	public static final int DATA_CAP_HIGH = 3;
	public static final int DATA_STATUS = 4;
	public static final int DATA_REPELLED = 5;
	public static final int DATA_COUNT = 6;

	public static final int CORE_X = 20, CORE_Y = 36; // posição do slot do Núcleo

	private final ForceFieldBlockEntity field;
	private int upgradeStart = -1; // primeiro índice dos slots de upgrade
	private final ContainerData data;
	private final ContainerData uiData;

	/**
	 * Client-side path: the buffer must hold the block position first, or no matching block entity
	 * is found and this throws.
	 */
	public ForceFieldMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
		this(containerId, playerInv, get(playerInv, buf), new SimpleContainerData(DATA_COUNT),
				new SimpleContainerData(MachineUiData.COUNT));
	}

	public ForceFieldMenu(int containerId, Inventory playerInv, ForceFieldBlockEntity field, ContainerData data,
			ContainerData uiData) {
		super(ModMenus.FORCE_FIELD.get(), containerId);
		this.field = field;
		this.data = data;
		this.uiData = uiData;

		addSlot(new SlotItemHandler(field.getCore(), 0, CORE_X, CORE_Y)); // 0: Núcleo
		MenuLayout.addPlayerInventory(this::addSlot, playerInv);
		// Upgrade slots come after the player inventory; this keeps their first index so
		// quick-move can tell them apart.
		upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, field.getUpgrades());

		addDataSlots(data);
		addDataSlots(uiData);
	}

	public ContainerData getUiData() { return uiData; }

	@Override
	public boolean clickMenuButton(Player player, int id) {
		return MachineUiData.handleButton(id, field.getSideConfig(), field.getControl());
	}

	private static ForceFieldBlockEntity get(Inventory playerInv, RegistryFriendlyByteBuf buf) {
		BlockEntity be = playerInv.player.level().getBlockEntity(buf.readBlockPos());
		if (be instanceof ForceFieldBlockEntity f) return f;
		throw new IllegalStateException("Gerador de Campo de Força não encontrado no cliente");
	}

	public ForceFieldBlockEntity getField() { return field; }

	/**
	 * Example: 100000 is sent as low 0x86A0 and high 1, and 0x86A0 | (1 << 16) gives 100000 back;
	 * masking undoes sign extension of a half read back as negative.
	 */
	private int combine(int low, int high) { return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16); }

	public int getEnergy() { return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH); }
	public int getCapacity() { return combine(DATA_CAP_LOW, DATA_CAP_HIGH); }
	public int getStatus() { return data.get(DATA_STATUS); }
	/** Mobs repelidos por minuto (o contador do Tablet; 16 bits). */
	public int getRepelled() { return data.get(DATA_REPELLED) & 0xFFFF; }

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Upgrade slots and upgrade items are handled first; null means the upgrade logic did not
		// take this click.
		ItemStack upgrade = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
		if (upgrade != null) return upgrade;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack orig = stack.copy();
		if (index == 0) {
			// The core goes to slots 1 to 36, filled from the end; only a Tier Core moves the
			// other way, and other items do not move.
			if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
		} else if (stack.getItem() instanceof TierCoreItem) {
			if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		} else return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		return orig;
	}

	@Override
	public boolean stillValid(Player player) {
		// 64.0 is the squared reach, so the menu closes beyond 8 blocks from the block's center.
		return !field.isRemoved() && player.distanceToSqr(field.getBlockPos().getCenter()) <= 64.0;
	}
}
