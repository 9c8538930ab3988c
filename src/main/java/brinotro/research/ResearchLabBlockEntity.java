/*
 * Runs a research lab that turns stored energy and items into completed nodes of the research
 * tree, one node at a time. The menu calls start, which validates the node against the player's
 * completed set, takes the item cost from the six slots at once and fixes the run length and
 * per-tick energy. serverTick then spends energy and advances progress each tick until finish
 * grants the node under the stored owner key and notifies the starter if they are online. Energy,
 * status, progress and the running node index reach the client through a ContainerData that splits
 * large values into 16-bit halves. The run fields are saved only while a node is running.
 */
package brinotro.research;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.advancement.ModTriggers;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.registry.ModBlockEntities;

/** Laboratório de Pesquisa: gasta FE + itens para "comprar" nós da árvore. Só um nó por vez. */
public class ResearchLabBlockEntity extends CoreMachineBlockEntity {
	/**
	 * Six cost slots; ResearchLabMenu builds one GUI slot per index and uses this count to find
	 * where the player inventory starts.
	 */
	public static final int SLOTS = 6;

	/**
	 * Status codes travel to the client through DATA_STATUS and are turned into text keys in
	 * report.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_WORKING = 1;
	public static final int STATUS_NO_ENERGY = 2;
	public static final int STATUS_OFF = 3;

	/**
	 * Marking the entity changed on every slot change makes item edits persist even when no
	 * research is running.
	 */
	private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};

	/** Nó sendo pesquisado agora, ou null. */
	@Nullable
	private String running;
	/**
	 * Research.grant uses this key when the node completes, so the node goes to the owner key
	 * rather than to the starter UUID, which is kept only for the chat message and the
	 * advancement.
	 */
	private String owner = "";
	@Nullable
	private UUID starter;
	private int progress;
	private int maxProgress;
	private int fePerTick;
	private int status = STATUS_IDLE;

	/**
	 * Container sync carries only 16 bits per value, so energy and capacity are sent as low and
	 * high halves that ResearchLabMenu.combine joins again.
	 */
	private final ContainerData data = new ContainerData() {
		@Override
		public int get(int index) {
			int stored = energy.getEnergyStored();
			int cap = energy.getMaxEnergyStored();
			return switch (index) {
				// Example: 100000 FE splits into a low half of 34464 and a high half of 1.
				case ResearchLabMenu.DATA_ENERGY_LOW -> stored & 0xFFFF;
				case ResearchLabMenu.DATA_ENERGY_HIGH -> stored >>> 16;
				case ResearchLabMenu.DATA_CAP_LOW -> cap & 0xFFFF;
				case ResearchLabMenu.DATA_CAP_HIGH -> cap >>> 16;
				case ResearchLabMenu.DATA_STATUS -> status;
				// Progress in thousandths, e.g. 300 of 1200 gives 250; the Math.max guard avoids
				// division by zero while idle, when maxProgress is 0.
				case ResearchLabMenu.DATA_PROGRESS -> (int) (progress * 1000L / Math.max(1, maxProgress));
				case ResearchLabMenu.DATA_RUNNING -> runningIndex();
				default -> 0;
			};
		}

		// Writes are ignored, so values flow only from this entity to the client.
		@Override
		public void set(int index, int value) {
		}

		@Override
		public int getCount() {
			return ResearchLabMenu.DATA_COUNT;
		}
	};

	public ResearchLabBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.RESEARCH_LAB.get(), pos, state, PoeConfig.RESEARCH_ENERGY_CAPACITY::get);
	}

	/** Tenta iniciar a pesquisa do nó. Devolve a mensagem de erro, ou null se iniciou. */
	@Nullable
	public Component start(ServerPlayer player, String nodeId) {
		ResearchTree tree = Research.tree();
		ResearchTree.Node node = tree.node(nodeId);
		// Checks run in a fixed order and the first failing one returns its message; a busy lab
		// answers "busy" even for an unknown node id.
		if (!Research.enabled())
			return Component.translatable("message.brinotro.research.disabled");
		if (running != null)
			return Component.translatable("message.brinotro.research.busy");
		if (node == null)
			return Component.translatable("message.brinotro.research.unknown");
		Set<String> done = Research.completed(player);
		if (tree.isDone(node, done))
			return Component.translatable("message.brinotro.research.already", Research.name(node));
		if (!tree.parentsDone(node, done))
			return Component.translatable("message.brinotro.research.needs_parents");
		var cost = tree.costFor(node);
		if (!hasItems(cost))
			return Component.translatable("message.brinotro.research.missing_items");
		// Items are removed at start, before any energy is spent, and consumeItems relies on the
		// hasItems check just above.
		consumeItems(cost);
		running = nodeId;
		owner = Research.ownerKey(player);
		starter = player.getUUID();
		progress = 0;
		// Seconds are turned into ticks at 20 per second, e.g. 30 s gives 600; a 0 s cost still
		// runs one tick.
		maxProgress = Math.max(1, cost.seconds() * 20);
		// Rounded up so the full FE cost is covered, e.g. 1000 FE over 600 ticks gives 2 FE per
		// tick, 1200 in total.
		fePerTick = (int) Math.ceil(cost.fe() / (double) maxProgress);
		setChanged();
		return null;
	}

	/**
	 * A cost entry is a tag when isTag is set and an exact registry id otherwise; an empty stack
	 * or an id that does not parse never matches.
	 */
	static boolean matches(ItemStack stack, ResearchTree.ItemCost cost) {
		if (stack.isEmpty())
			return false;
		ResourceLocation id = ResourceLocation.tryParse(cost.id());
		if (id == null)
			return false;
		if (cost.isTag())
			return stack.is(TagKey.create(Registries.ITEM, id));
		return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
	}

	/**
	 * For each cost entry, sums the counts of every matching slot and fails as soon as one entry
	 * falls short; an empty cost list passes.
	 */
	public boolean hasItems(ResearchTree.LevelCost cost) {
		for (ResearchTree.ItemCost item : cost.items()) {
			int found = 0;
			for (int i = 0; i < SLOTS; i++) {
				ItemStack stack = items.getStackInSlot(i);
				if (matches(stack, item))
					found += stack.getCount();
			}
			if (found < item.count())
				return false;
		}
		return true;
	}

	/**
	 * Takes from the slots in ascending order until each entry's count is met, splitting across
	 * stacks as needed.
	 */
	private void consumeItems(ResearchTree.LevelCost cost) {
		for (ResearchTree.ItemCost item : cost.items()) {
			int left = item.count();
			for (int i = 0; i < SLOTS && left > 0; i++) {
				ItemStack stack = items.getStackInSlot(i);
				if (matches(stack, item)) {
					int take = Math.min(left, stack.getCount());
					items.extractItem(i, take, false);
					left -= take;
				}
			}
		}
	}

	@Override
	public void serverTick(ServerLevel level) {
		refreshCapacity();
		// The POWERED state follows whether any energy is stored, even while idle.
		ResearchLabBlock.setOnAllParts(level, worldPosition, ResearchLabBlock.POWERED, energy.getEnergyStored() > 0);
		if (running == null) {
			status = STATUS_IDLE;
			setActive(level, false);
			return;
		}
		// base (1 + tier, capped at the remaining progress) sets the energy charged, while step (1
		// + tier scaled by upgrades, with the same cap) sets the progress gained. Example: tier 2
		// with 10 left gives base 3, so fePerTick 2 charges upgrades.energy(6).
		int base = Math.min(1 + getTier(), maxProgress - progress);
		int step = Math.min(upgrades.scale(1 + getTier()), maxProgress - progress);
		// If spend fails, this tick adds no progress and the lab shows no energy.
		if (!spend(upgrades.energy(fePerTick * base))) {
			status = STATUS_NO_ENERGY;
			setActive(level, false);
			return;
		}
		status = STATUS_WORKING;
		setActive(level, true);
		progress += step;
		// Because step is capped at the remaining amount, progress lands exactly on maxProgress.
		if (progress >= maxProgress)
			finish(level);
		setChanged();
	}

	private void finish(ServerLevel level) {
		// running is cleared before granting, so the lab can accept a new node straight away.
		String node = running;
		running = null;
		progress = 0;
		Research.grant(level.getServer(), owner, node);
		ResearchTree.Node done = Research.tree().node(node);
		if (MachineSounds.allowed(this))
			level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8F, 1.2F);
		// The starter is looked up among online players; if they are offline the node is still
		// granted but no advancement or message is sent.
		ServerPlayer player = starter != null ? level.getServer().getPlayerList().getPlayer(starter) : null;
		if (player != null)
			ModTriggers.award(player, "research_done");
		if (player != null && done != null)
			player.displayClientMessage(Component.translatable("message.brinotro.research.done", Research.name(done))
					.withStyle(ChatFormatting.GREEN), false);
	}

	@Override
	protected void setActive(ServerLevel level, boolean active) {
		super.setActive(level, active);
		// The ACTIVE state is copied to every part of the block, not only to this position.
		ResearchLabBlock.setOnAllParts(level, worldPosition, AbstractMachineBlock.ACTIVE, active);
	}

	@Override
	public void onHalted() {
		// Shown in report as the machine's off status.
		status = STATUS_OFF;
	}

	/** Índice do nó em andamento na ordem da árvore (para sincronia), ou -1. */
	public int runningIndex() {
		// Linear search by id; also gives -1 when the running id is no longer in the tree.
		if (running == null)
			return -1;
		List<ResearchTree.Node> nodes = Research.tree().nodeList();
		for (int i = 0; i < nodes.size(); i++)
			if (nodes.get(i).id().equals(running))
				return i;
		return -1;
	}

	@Nullable
	public String getRunning() {
		return running;
	}

	public int getProgress() {
		return progress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getStatus() {
		return status;
	}

	@Override
	protected SideConfig configureSides(SideConfig sides) {
		// Items can only be inserted by automation, on every side.
		sides.add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
		return sides;
	}

	@Override
	protected IItemHandler automationItems() {
		return items;
	}

	public ItemStackHandler getItems() {
		return items;
	}

	@Override
	public MachineReport report() {
		ResearchTree.Node node = running != null ? Research.tree().node(running) : null;
		String statusKey = switch (status) {
			case STATUS_WORKING -> "gui.brinotro.research.status.working";
			case STATUS_NO_ENERGY -> "gui.brinotro.machine.status.no_energy";
			case STATUS_OFF -> "gui.brinotro.machine.status.off";
			default -> "gui.brinotro.research.status.idle";
		};
		// Whole percent, e.g. 450 of 600 gives 75.
		Component production = node != null
				? Component.translatable("tablet.brinotro.research", Research.name(node),
						progress * 100 / Math.max(1, maxProgress))
				: MachineReport.none();
		return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
				Component.translatable(statusKey),
				MachineReport.severity(status == STATUS_WORKING, status == STATUS_NO_ENERGY), production);
	}

	@Override
	protected List<ItemStack> extraItems() {
		List<ItemStack> list = new ArrayList<>();
		for (int i = 0; i < SLOTS; i++)
			list.add(items.getStackInSlot(i));
		return list;
	}

	@Override
	protected void restoreExtraItems(List<ItemStack> list) {
		// Restores at most SLOTS entries in slot order, matching the list built by extraItems.
		for (int i = 0; i < Math.min(SLOTS, list.size()); i++)
			items.setStackInSlot(i, list.get(i));
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new ResearchLabMenu(containerId, inventory, this, data);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("Items", items.serializeNBT(registries));
		// The run fields are written only while a node is running; on load, missing keys read as
		// "" or 0, which leaves the lab idle.
		if (running != null) {
			tag.putString("Running", running);
			tag.putString("Owner", owner);
			if (starter != null)
				tag.putUUID("Starter", starter);
			tag.putInt("Progress", progress);
			tag.putInt("MaxProgress", maxProgress);
			tag.putInt("FePerTick", fePerTick);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		if (tag.contains("Items"))
			items.deserializeNBT(registries, tag.getCompound("Items"));
		running = tag.contains("Running") ? tag.getString("Running") : null;
		owner = tag.getString("Owner");
		starter = tag.hasUUID("Starter") ? tag.getUUID("Starter") : null;
		progress = tag.getInt("Progress");
		maxProgress = tag.getInt("MaxProgress");
		fePerTick = tag.getInt("FePerTick");
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		super.removeComponentsFromTag(tag);
		// Drops the cost items from the tag that removeComponentsFromTag is given, after the base
		// class has done its part.
		tag.remove("Items");
	}
}
