/*
 * Builds the lab's GUI from one core slot, six cost slots, the player inventory, the hotbar and
 * the upgrade slots, in that order. Two ContainerData blocks carry the lab's values and the shared
 * machine UI values to the client, where the getters rebuild them. The client constructor finds
 * the block entity from a position read off the buffer. Buttons go first to the shared machine UI
 * handler, and ids from BUTTON_START upward start the matching tree node on the server.
 */
package brinotro.research;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.MachineSounds;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/** GUI do Laboratório de Pesquisa: slot do núcleo, itens de custo e a árvore de pesquisas a comprar. */
public class ResearchLabMenu extends AbstractContainerMenu {
	// ---- sincronização ----
	public static final int DATA_ENERGY_LOW = 0;
	public static final int DATA_ENERGY_HIGH = 1;
	public static final int DATA_CAP_LOW = 2;
	public static final int DATA_CAP_HIGH = 3;
	public static final int DATA_STATUS = 4;
	public static final int DATA_PROGRESS = 5;
	public static final int DATA_RUNNING = 6;
	/**
	 * Must equal the number of indices above, because both the lab's data and the client's
	 * SimpleContainerData are sized by it.
	 */
	public static final int DATA_COUNT = 7;

	// ---- botões: o id do nó a iniciar = BUTTON_START + indice ----
	public static final int BUTTON_START = 2000;

	// ---- layout ----
	public static final int WIDTH = 300;
	public static final int SLOTS_Y = 150;
	public static final int CORE_X = 8;
	/**
	 * The cost slots sit 18 pixels apart, so the sixth starts at 34 + 5 × 18 = 124.
	 */
	public static final int COST_X = 34; // 6 slots de custo: 34..124
	public static final int INVENTORY_X = 69;
	public static final int INVENTORY_Y = 178;

	private final ResearchLabBlockEntity lab;
	private int upgradeStart = -1;
	private final ContainerData data;
	private final ContainerData uiData;

	public ResearchLabMenu(int windowId, Inventory inventory, RegistryFriendlyByteBuf extra) {
		// Client side: empty data holders that sync fills in from the server.
		this(windowId, inventory, get(inventory, extra), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
	}

	public ResearchLabMenu(int windowId, Inventory inventory, ResearchLabBlockEntity lab, ContainerData data) {
		this(windowId, inventory, lab, data, lab.getUiData());
	}

	public ResearchLabMenu(int windowId, Inventory inventory, ResearchLabBlockEntity lab, ContainerData data,
			ContainerData uiData) {
		super(ModMenus.RESEARCH_LAB.get(), windowId);
		this.lab = lab;
		this.data = data;
		this.uiData = uiData;

		// núcleo de tier
		addSlot(new SlotItemHandler(lab.getCore(), 0, CORE_X, SLOTS_Y));
		// seis slots do custo do nó atual
		for (int i = 0; i < ResearchLabBlockEntity.SLOTS; i++)
			addSlot(new SlotItemHandler(lab.getItems(), i, COST_X + i * 18, SLOTS_Y));

		// inventário do jogador
		for (int row = 0; row < 3; ++row)
			for (int col = 0; col < 9; ++col)
				addSlot(new Slot(inventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
		for (int col = 0; col < 9; ++col)
			addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));

		// The upgrade slots follow all other slots, and upgradeStart marks their first index for
		// quickMoveStack.
		upgradeStart = MachineUpgrades.addSlots(this::addSlot, this.slots, lab.getUpgrades());
		addDataSlots(data);
		addDataSlots(uiData);
	}

	public ContainerData getUiData() {
		return uiData;
	}

	private static ResearchLabBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf extra) {
		// Reads the position the server wrote to the buffer; anything other than a research lab
		// there aborts the menu.
		if (inventory.player.level().getBlockEntity(extra.readBlockPos()) instanceof ResearchLabBlockEntity be)
			return be;
		throw new IllegalStateException("Laboratório de Pesquisa não encontrado no cliente");
	}

	public ResearchLabBlockEntity getLab() {
		return lab;
	}

	private int combine(int low, int high) {
		// Reverses the 16-bit split done by the block entity, e.g. low 34464 and high 1 give
		// 100000.
		return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
	}

	public int getEnergy() {
		return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
	}

	public int getCapacity() {
		return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
	}

	public int getStatus() {
		return data.get(DATA_STATUS);
	}

	public int getProgress() {
		return data.get(DATA_PROGRESS);
	}

	/** Índice do nó em pesquisa na ordem da árvore, ou -1. */
	public int getRunning() {
		// The cast turns the unsigned 16-bit form 65535 back into -1, meaning idle.
		return (short) data.get(DATA_RUNNING);
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (MachineUiData.handleButton(id, lab.getSideConfig(), lab.getControl()))
			return true;
		// Only the server starts research; on the client, or below BUTTON_START, the click is not
		// handled here.
		if (id < BUTTON_START || !(player instanceof ServerPlayer serverPlayer))
			return false;
		List<ResearchTree.Node> nodes = Research.tree().nodeList();
		int index = id - BUTTON_START;
		if (index < 0 || index >= nodes.size())
			return false;
		Component error = lab.start(serverPlayer, nodes.get(index).id());
		if (error != null) {
			// Errors go to the action bar in red; the lab's state is unchanged.
			serverPlayer.displayClientMessage(error.copy().withStyle(ChatFormatting.RED), true);
		} else {
			if (MachineSounds.allowed(lab))
				serverPlayer.level().playSound(null, lab.getBlockPos(), SoundEvents.BEACON_POWER_SELECT,
						SoundSource.BLOCKS, 0.7F, 1.4F);
			serverPlayer.displayClientMessage(
					Component.translatable("message.brinotro.research.started", Research.name(nodes.get(index)))
							.withStyle(ChatFormatting.AQUA),
					true);
		}
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Upgrade-slot moves are handled first; a non-null result ends the method.
		ItemStack bypass = MachineUpgrades.quickMove(this.slots, index, upgradeStart, this::moveItemStackTo);
		if (bypass != null)
			return bypass;
		Slot slot = this.slots.get(index);
		if (!slot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		// Slot 0 is the core and slots 1 to 6 are the cost slots, so the player inventory starts
		// at slot 7.
		int playerStart = 1 + ResearchLabBlockEntity.SLOTS;
		// Items leaving the lab are moved from the end of the slot list backwards.
		if (index < playerStart) {
			if (!this.moveItemStackTo(stack, playerStart, this.slots.size(), true))
				return ItemStack.EMPTY;
		} else if (stack.getItem() instanceof TierCoreItem && !this.slots.get(0).hasItem()) {
			if (!this.moveItemStackTo(stack, 0, 1, false))
				return ItemStack.EMPTY;
		} else if (!this.moveItemStackTo(stack, 1, playerStart, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty())
			slot.setByPlayer(ItemStack.EMPTY);
		else
			slot.setChanged();
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// 64 is 8 squared, so the menu closes beyond 8 blocks from the block centre or once the
		// entity is removed.
		return !lab.isRemoved() && player.distanceToSqr(lab.getBlockPos().getCenter()) <= 64.0D;
	}
}
