/*
 * Container menu for an exosuit configuration table, where a player edits the modules installed on
 * four suit pieces and can move parts in from their own inventory. Module slots hold no items of
 * their own: they are backed by ModuleView, which reads and writes modules on the piece stacks
 * through key() and pieceOf(). Effect slots therefore follow the selected piece and effect page,
 * which are synced as DataSlots. Shelf slots resolve a player inventory index on every access from
 * shelfIndices() and shelfPage, and on the client they only mirror synced stacks. The client
 * constructor reads exactly what writeOpenData wrote, so both must keep the same field order.
 */
package brinotro.exosuit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.module.EffectModuleItem;
import brinotro.module.ExoModuleItem;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModMenus;

/**
 * 外骨骼配置台菜单。模块槽<b>不</b>持有物品，而是映射到配置台中对应套装件上已安装的模块。
 *
 * <h3>槽位版式</h3>
 * <ul>
 *   <li>槽位 {@code [0,4)}：四件套装件。</li>
 *   <li>槽位 {@code [4,4+TYPED)}：内置模块格。</li>
 *   <li>槽位 {@code [4+TYPED, 4+TYPED+8)}：效果模块格，按选中件与页码取。</li>
 *   <li>槽位 {@code [SLOT_SHELF,SLOT_END)}：存放区 9 格，由 {@link ShelfSlot} 映射到玩家背包。</li>
 * </ul>
 *
 * <p>按钮：0..3 = 选中对应件；10/11 = 效果翻页；20/21 = 存放区翻页；30 = 穿戴互换。
 */
public class ExosuitTableMenu extends AbstractContainerMenu {
	/** GUI 逻辑尺寸。 */
	public static final int WIDTH = 400;
	public static final int HEIGHT = 262;

	public static final int SLOT_PIECES = 0;
	public static final int SLOT_TYPED = 4;
	/**
	 * Each slot range starts where the previous one ends. quickMoveStack relies on every index
	 * below SLOT_SHELF being a table slot rather than a shelf slot.
	 */
	public static final int TYPED = ExosuitTableLayout.typedCount();
	public static final int SLOT_EFFECTS = SLOT_TYPED + TYPED;
	public static final int SLOT_SHELF = SLOT_EFFECTS + ExosuitTableLayout.EFFECTS_PER_PAGE;
	public static final int SHELF = 9;
	public static final int SLOT_END = SLOT_SHELF + SHELF;

	/**
	 * Select buttons use ids BUTTON_SELECT + piece index. clickMenuButton checks this range before
	 * its switch, so the other button ids must stay outside it.
	 */
	public static final int BUTTON_SELECT = 0; // +piece
	public static final int BUTTON_EFFECT_PREV = 10;
	public static final int BUTTON_EFFECT_NEXT = 11;
	public static final int BUTTON_SHELF_PREV = 20;
	public static final int BUTTON_SHELF_NEXT = 21;
	public static final int BUTTON_SWAP = 30;

	/** 四件套装件槽的坐标。 */
	public static final int[] PIECE_X = {160, 184, 208, 232};
	public static final int PIECE_Y = 160;
	/**
	 * Rows are indexed by typed view index, so there must be at least TYPED rows or the
	 * constructor's TYPED_POS[i] lookup throws.
	 */
	public static final int[][] TYPED_POS = {
			{20, 32}, {58, 32}, {20, 56}, {58, 56}, {39, 82},   // 头盔 5
			{306, 32}, {336, 32}, {366, 32}, {306, 56}, {336, 56}, {366, 56}, // 胸甲 6
			{20, 128}, {58, 128}, {20, 152}, {58, 152},          // 护腿 4
			{318, 128}, {356, 128}, {318, 152}, {356, 152}       // 靴子 4
	};
	public static final int EFFECT_X = 79;
	public static final int EFFECT_STEP = 32;
	public static final int EFFECT_Y = 193;
	public static final int SHELF_X = 16;
	public static final int SHELF_STEP = 20;
	public static final int SHELF_Y = 238;

	/**
	 * The order matches piece slot indices, and swapWithWorn pairs piece i with WORN[i].
	 */
	private static final EquipmentSlot[] WORN = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
	};

	private final Player player;
	@Nullable
	private final ExosuitTableBlockEntity table; // 服务端持有；客户端为 null
	private final BlockPos pos;
	private final IItemHandler pieces;
	private final List<ResourceLocation> baseEffects; // 打开菜单时的效果列表快照
	private final ContainerData data; // 能量与容量，各拆成两个 16 位值

	// 菜单局部状态，经 DataSlot 同步到客户端。
	private final DataSlot selected = DataSlot.standalone();
	private final DataSlot effectPage = DataSlot.standalone();
	private final DataSlot shelfPage = DataSlot.standalone(); // 存放区翻页
	private final ModuleView view = new ModuleView();

	/**
	 * Client side: table is null, and the position and effect list are read in the order
	 * writeOpenData writes them. Pieces and data start empty and are filled by slot and data sync.
	 */
	public ExosuitTableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
		this(containerId, inventory, null, extra.readBlockPos(), readEffects(extra),
				new ItemStackHandler(ExosuitTableBlockEntity.PIECES), new SimpleContainerData(ExosuitTableBlockEntity.DATA_COUNT));
	}

	/** 服务端开菜单入口：直接使用配置台的套装件与数据。 */
	public ExosuitTableMenu(int containerId, Inventory inventory, ExosuitTableBlockEntity table) {
		// The server takes its effect list from the same ExosuitEffects.ids() source that
		// writeOpenData sends, so both sides index effect slots the same way.
		this(containerId, inventory, table, table.getBlockPos(), ExosuitEffects.ids(), table.getPieces(), table.getData());
	}

	private ExosuitTableMenu(int containerId, Inventory inventory, @Nullable ExosuitTableBlockEntity table,
							 BlockPos pos, List<ResourceLocation> effects, IItemHandler pieces, ContainerData data) {
		super(ModMenus.EXOSUIT_TABLE.get(), containerId);
		this.player = inventory.player;
		this.table = table;
		this.pos = pos;
		this.pieces = pieces;
		// A fixed copy, so effect slot indices cannot shift while the menu is open.
		this.baseEffects = List.copyOf(effects);
		this.data = data;
		// Both sides start on piece 1 until sync arrives.
		this.selected.set(1);

		// Data slots sync by registration index, so this order must be identical on client and
		// server; both sides share this constructor.
		addDataSlot(selected);
		addDataSlot(effectPage);
		addDataSlot(shelfPage);
		addDataSlots(data);

		for (int i = 0; i < ExosuitTableBlockEntity.PIECES; i++) {
			int piece = i;
			// 套装件槽：只接受对应部位的外骨骼件。
			addSlot(new SlotItemHandler(pieces, i, PIECE_X[i], PIECE_Y) {
				@Override
				public boolean mayPlace(ItemStack stack) {
					return ExosuitTableBlockEntity.isPieceFor(piece, stack);
				}

				@Override
				public void setChanged() {
					super.setChanged();
					// A new piece may fit fewer effects, so the page is clamped to the new last
					// page; effectPages() is never below 1, so the result is never negative.
					if (piece == selected.get()) // 换件 → 钳页
						effectPage.set(Math.min(effectPage.get(), effectPages() - 1));
				}
			});
		}
		// View indices 0..TYPED-1 are the fixed typed slots, and TYPED onward are the positions on
		// the current effect page.
		for (int i = 0; i < TYPED; i++)
			addSlot(new ModuleSlot(i, TYPED_POS[i][0], TYPED_POS[i][1]));
		for (int i = 0; i < ExosuitTableLayout.EFFECTS_PER_PAGE; i++)
			addSlot(new ModuleSlot(TYPED + i, EFFECT_X + i * EFFECT_STEP, EFFECT_Y));
		// 存放区：映射到玩家背包的 9 格。
		for (int i = 0; i < SHELF; i++)
			addSlot(new ShelfSlot(inventory, i, SHELF_X + i * SHELF_STEP, SHELF_Y));
	}

	/**
	 * Writes the position, then a varint count, then each id; readEffects and the client
	 * constructor read them back in that order.
	 */
	public static void writeOpenData(RegistryFriendlyByteBuf buf, BlockPos master) {
		buf.writeBlockPos(master);
		List<ResourceLocation> effects = ExosuitEffects.ids();
		buf.writeVarInt(effects.size());
		effects.forEach(buf::writeResourceLocation);
	}

	private static List<ResourceLocation> readEffects(FriendlyByteBuf buf) {
		int n = buf.readVarInt();
		List<ResourceLocation> out = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			out.add(buf.readResourceLocation());
		return out;
	}

	// ---- 读取 ----

	public BlockPos getPos() {
		return pos;
	}

	public ItemStack piece(int index) {
		return pieces.getStackInSlot(index);
	}

	public int getSelected() {
		return selected.get();
	}

	public int getEffectPage() {
		return effectPage.get();
	}

	public int getShelfPage() {
		return shelfPage.get();
	}

	/** 当前选中件装得下的效果列表（随选中件变化）。 */
	public List<ResourceLocation> effects() {
		return ExosuitTableLayout.effects(baseEffects, piece(selected.get()));
	}

	public int effectPages() {
		// Ceiling division, with at least one page so page 0 stays valid for an empty list. For
		// example, with 8 per page and 17 effects: (17 + 7) / 8 = 3.
		return Math.max(1, (effects().size() + ExosuitTableLayout.EFFECTS_PER_PAGE - 1) / ExosuitTableLayout.EFFECTS_PER_PAGE);
	}

	/** 视图槽 → 模块条目（效果槽按“选中件 x 页”取） */
	@Nullable
	public ExosuitTableLayout.Key key(int viewIndex) {
		// Typed indices map to a fixed type. For effect slots the list index is page * perPage +
		// position, and an index past the list yields null, which deactivates the slot.
		if (viewIndex < TYPED)
			return ExosuitTableLayout.Key.of(ExosuitTableLayout.typeOf(viewIndex));
		List<ResourceLocation> list = effects();
		int i = effectPage.get() * ExosuitTableLayout.EFFECTS_PER_PAGE + (viewIndex - TYPED);
		return i < list.size() ? ExosuitTableLayout.Key.of(list.get(i)) : null;
	}

	/** 视图槽 → 实际挂载的部位（效果槽随选中件，内置键部位固定）。 */
	public int pieceOf(int viewIndex) {
		return viewIndex < TYPED ? ExosuitTableLayout.pieceOf(viewIndex) : selected.get();
	}

	public long getEnergy() {
		// The low half is masked because the synced value may arrive sign-extended. Example: low =
		// -1 and high = 2 gives 0xFFFF | 0x20000 = 196607.
		return (data.get(ExosuitTableBlockEntity.DATA_ENERGY_LOW) & 0xFFFFL) | ((long) data.get(ExosuitTableBlockEntity.DATA_ENERGY_HIGH) << 16);
	}

	public long getCapacity() {
		return (data.get(ExosuitTableBlockEntity.DATA_CAP_LOW) & 0xFFFFL) | ((long) data.get(ExosuitTableBlockEntity.DATA_CAP_HIGH) << 16);
	}

	/** 四件已装模块的费用总和。 */
	public int totalCost() {
		int total = 0;
		for (int i = 0; i < ExosuitTableBlockEntity.PIECES; i++)
			for (InstalledModule installed : ModularItem.modules(piece(i)))
				total += ExosuitTableLayout.feCost(installed);
		return total;
	}

	/**
	 * 模块视图：不存物品，只映射到对应套装件上已安装的模块。
	 */
	private class ModuleView implements Container {
		/**
		 * The view covers the typed slots plus one page of effect slots, matching the view indices
		 * the ModuleSlots were created with.
		 */
		@Override
		public int getContainerSize() {
			return TYPED + ExosuitTableLayout.EFFECTS_PER_PAGE;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public ItemStack getItem(int index) {
			// Builds a fresh stack from the installed module on each call, so editing the returned
			// stack does not change the piece; changes must go through setItem.
			ExosuitTableLayout.Key key = key(index);
			ItemStack piece = piece(pieceOf(index)); // 实际挂载部位
			InstalledModule mod = key == null || piece.isEmpty() ? null
					: ExosuitTableLayout.installed(piece, key);
			return mod == null ? ItemStack.EMPTY : mod.toStack();
		}

		@Override
		public ItemStack removeItem(int index, int count) {
			// Any positive count removes the whole module, since a module slot holds at most one
			// item.
			ItemStack stack = getItem(index);
			if (!stack.isEmpty() && count > 0)
				setItem(index, ItemStack.EMPTY);
			return stack;
		}

		@Override
		public ItemStack removeItemNoUpdate(int index) {
			return removeItem(index, 1);
		}

		@Override
		public void setItem(int index, ItemStack stack) {
			ExosuitTableLayout.Key key = key(index);
			ItemStack piece = piece(pieceOf(index));
			if (key == null || piece.isEmpty())
				return;
			// Stores a one-item copy. An empty stack is passed through as EMPTY, which put uses
			// for the removal case.
			ExosuitTableLayout.put(piece, key, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
			setChanged();
		}

		@Override
		public void setChanged() {
			// table is null on the client, so only the server marks the block entity dirty.
			if (table != null)
				table.setChanged();
		}

		@Override
		public boolean stillValid(Player checker) {
			return true;
		}

		@Override
		public void clearContent() {
		}
	}

	/** 模块槽：准入走 {@link ExosuitTableLayout#check}。 */
	public class ModuleSlot extends Slot {
		private final int viewIndex;

		ModuleSlot(int viewIndex, int x, int y) {
			// All ModuleSlots share the single view container and use their view index as its slot
			// number.
			super(view, viewIndex, x, y);
			this.viewIndex = viewIndex;
		}

		public int viewIndex() {
			return viewIndex;
		}

		@Nullable
		public ExosuitTableLayout.Key key() {
			return ExosuitTableMenu.this.key(viewIndex);
		}

		public int piece() {
			return pieceOf(viewIndex);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			ExosuitTableLayout.Key key = key();
			// Placement is refused whenever check returns a reason. whyNot runs the same check to
			// show that reason.
			return key != null && ExosuitTableLayout.check(ExosuitTableMenu.this.piece(piece()), key, stack) == null;
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public boolean isActive() {
			// With no key, the slot is switched off rather than left showing an empty target.
			return key() != null; // 选中件装不下的效果——槽位失活
		}

		@Override
		public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
			super.setByPlayer(newStack, oldStack);
			// playSound returns early on the client, where table is null.
			playSound(!newStack.isEmpty());
		}
	}

	private void playSound(boolean install) {
		if (table == null || table.getLevel() == null)
			return;
		table.getLevel().playSound(null, pos,
				install ? SoundEvents.BEACON_POWER_SELECT : SoundEvents.BEACON_DEACTIVATE,
				SoundSource.BLOCKS, 0.5F, install ? 1.6F : 1.8F);
	}

	/** 可放入存放区的物品：模块、效果模块与外骨骼件。 */
	public static boolean shelfItem(ItemStack stack) {
		return stack.getItem() instanceof ExoModuleItem
				|| stack.getItem() instanceof EffectModuleItem
				|| stack.getItem() instanceof ExosuitArmorItem;
	}

	/**
	 * 存放区的视图列表：先列出放有可装物的背包槽位，再补上空槽位。
	 */
	private List<Integer> shelfIndices() {
		Inventory inventory = player.getInventory();
		List<Integer> items = new ArrayList<>();
		List<Integer> empty = new ArrayList<>();
		// Scans the 36 main inventory slots. Shelf items come first, then empty slots, and other
		// items never appear. Example: modules in 3 and 10 and an empty 0 give [3, 10, 0, ...].
		for (int i = 0; i < 36; i++) {
			ItemStack stack = inventory.getItem(i);
			if (shelfItem(stack))
				items.add(i);
			else if (stack.isEmpty())
				empty.add(i);
		}
		items.addAll(empty);
		return items;
	}

	/** 存放区页数：按给定的物品数计算。 */
	public int shelfPages(int itemCount) {
		return Math.max(1, (itemCount + SHELF - 1) / SHELF);
	}

	/** 存放区槽位：服务端读写背包对应格，客户端只镜像显示。 */
	public class ShelfSlot extends Slot {
		private final int shelfIndex;
		// 客户端镜像：显示服务端同步来的物品。
		private ItemStack shown = ItemStack.EMPTY;

		ShelfSlot(Inventory inventory, int shelfIndex, int x, int y) {
			// The container slot passed to Slot is not used for item access here, because getItem,
			// set and remove resolve the inventory index themselves.
			super(inventory, 0, x, y);
			this.shelfIndex = shelfIndex;
		}

		private boolean client() {
			return player.level().isClientSide();
		}

		/** 本槽位当下对应的背包槽位号（超出可见列表 = -1，呈空）。 */
		public int inventoryIndex() {
			List<Integer> list = shelfIndices();
			// Recomputed on every call, so moving an item reorders the shelf. Example: page 1,
			// shelf slot 2 → list position 11.
			int i = shelfPage.get() * SHELF + shelfIndex;
			return i < list.size() ? list.get(i) : -1;
		}

		@Override
		public ItemStack getItem() {
			if (client())
				return shown;
			int index = inventoryIndex();
			return index < 0 ? ItemStack.EMPTY : player.getInventory().getItem(index);
		}

		@Override
		public void set(ItemStack stack) {
			if (client()) { // 客户端只更新镜像
				// On the client, the mirror is updated only by sync and local prediction.
				shown = stack;
				return;
			}
			int index = inventoryIndex();
			if (index >= 0)
				player.getInventory().setItem(index, stack);
			setChanged();
		}

		@Override
		public ItemStack remove(int amount) {
			// Splits the mirror for client prediction; the server performs the real removal.
			if (client())
				return shown.split(amount);
			int index = inventoryIndex();
			return index < 0 ? ItemStack.EMPTY : player.getInventory().removeItem(index, amount);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// The client cannot rule out a missing inventory index, so it accepts any shelf item
			// and leaves the final decision to the server.
			return shelfItem(stack) && (client() || inventoryIndex() >= 0);
		}

		@Override
		public boolean hasItem() {
			return !getItem().isEmpty();
		}
	}

	@Override
	public boolean clickMenuButton(Player clicker, int id) {
		if (id >= BUTTON_SELECT && id < BUTTON_SELECT + ExosuitTableBlockEntity.PIECES) {
			selected.set(id - BUTTON_SELECT);
			effectPage.set(0);
			return true;
		}
		switch (id) {
			case BUTTON_EFFECT_PREV -> effectPage.set(Math.max(0, effectPage.get() - 1));
			case BUTTON_EFFECT_NEXT -> effectPage.set(Math.min(effectPages() - 1, effectPage.get() + 1));
			case BUTTON_SHELF_PREV -> shelfPage.set(Math.max(0, shelfPage.get() - 1));
			case BUTTON_SHELF_NEXT -> {
				// Only shelf items are counted, not empty slots, so paging stops at the last page
				// that holds items. Example: 10 items → 2 pages, so the highest page index is 1.
				int items = 0;
				for (int i = 0; i < 36; i++)
					if (shelfItem(clicker.getInventory().getItem(i)))
						items++;
				shelfPage.set(Math.min(shelfPages(items) - 1, shelfPage.get() + 1));
			}
			case BUTTON_SWAP -> swapWithWorn(clicker);
			default -> {
				return false;
			}
		}
		return true;
	}

	/** 把配置台上的四件与玩家身上穿戴的装备互换。 */
	public void swapWithWorn(Player clicker) {
		// Needs setStackInSlot, which only ItemStackHandler offers here; otherwise nothing
		// happens.
		if (!(pieces instanceof ItemStackHandler handler))
			return;
		boolean swapped = false;
		for (int i = 0; i < ExosuitTableBlockEntity.PIECES; i++) {
			ItemStack worn = clicker.getItemBySlot(WORN[i]);
			ItemStack stored = handler.getStackInSlot(i);
			// Skips a piece when the worn item does not fit that slot, when both sides are empty,
			// or, outside creative mode, when the worn item carries an armor-change-preventing
			// enchantment.
			if (!worn.isEmpty() && !ExosuitTableBlockEntity.isPieceFor(i, worn))
				continue;
			if (worn.isEmpty() && stored.isEmpty())
				continue;
			if (!clicker.isCreative() && EnchantmentHelper.has(worn, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE))
				continue; // 绑定诅咒不可脱下
			// Copies keep the player and the handler from sharing one stack instance.
			clicker.setItemSlot(WORN[i], stored.copy());
			handler.setStackInSlot(i, worn.copy());
			swapped = true;
		}
		if (swapped && table != null && table.getLevel() != null)
			table.getLevel().playSound(null, pos, SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
					SoundSource.BLOCKS, 0.8F, 1.1F);
	}

	/** Shift 点击：菜单槽 → 回收进背包；外骨骼件 → 对应套装件槽；模块 → 自动寻位安装。 */
	@Override
	public ItemStack quickMoveStack(Player taker, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		// Table slots are emptied into the inventory. If add fails, nothing is removed. Returning
		// EMPTY in every branch stops vanilla from repeating the move.
		if (index < SLOT_SHELF) { // 本菜单视图区 → 回收
			ItemStack moving = stack.copy();
			if (!taker.getInventory().add(moving))
				return ItemStack.EMPTY;
			slot.remove(1);
			slot.setChanged();
		} else if (stack.getItem() instanceof ExosuitArmorItem armor) {
			// Armor goes only into its own piece slot, and only if that slot is empty.
			Slot target = slots.get(SLOT_PIECES + armor.pieceIndex());
			if (!target.hasItem() && target.mayPlace(stack)) {
				target.set(slot.remove(1));
				slot.setChanged();
			}
		} else {
			// Other shelf items are treated as modules and installed where findInstall finds room.
			Install install = findInstall(stack);
			if (install != null) {
				ExosuitTableLayout.put(piece(install.piece()), install.key(), stack.copyWithCount(1));
				slot.remove(1);
				view.setChanged();
				slot.setChanged();
				playSound(true);
			}
		}
		return ItemStack.EMPTY;
	}

	private record Install(int piece, ExosuitTableLayout.Key key) {}

	/** 自动寻位次序：选中件优先，其余件按穿戴序兜底——与鼠标安装同一 {@link ExosuitTableLayout#check} 准入。 */
	@Nullable
	private Install findInstall(ItemStack module) {
		// Starts at the selected piece and wraps around. Example: selected 2 → pieces 2, 3, 0, 1.
		int first = selected.get();
		for (int n = 0; n < ExosuitTableBlockEntity.PIECES; n++) {
			int p = (first + n) % ExosuitTableBlockEntity.PIECES;
			ItemStack piece = piece(p);
			if (piece.isEmpty())
				continue;
			List<ExosuitTableLayout.Key> keys = new ArrayList<>();
			for (ModuleType type : ExosuitTableLayout.TYPED[p])
				keys.add(ExosuitTableLayout.Key.of(type));
			for (ResourceLocation effect : ExosuitTableLayout.effects(baseEffects, piece))
				keys.add(ExosuitTableLayout.Key.of(effect));
			// Typed keys are tried before effect keys, and the first key that matches, is free and
			// passes check wins.
			for (ExosuitTableLayout.Key key : keys)
				if (key.matches(module) && ExosuitTableLayout.installed(piece, key) == null
						&& ExosuitTableLayout.check(piece, key, module) == null)
					return new Install(p, key);
		}
		return null;
	}

	@Override
	public void broadcastChanges() {
		super.broadcastChanges();
		// 存放区映射到玩家背包，顺带同步背包菜单。
		if (player instanceof ServerPlayer serverPlayer && serverPlayer.containerMenu == this)
			serverPlayer.inventoryMenu.broadcastChanges();
	}

	@Override
	public boolean stillValid(Player checker) {
		// Client copies are always valid. On the server, the block must not be removed and the
		// player must be within 96 squared distance (about 9.8 blocks) of its centre; the && binds
		// tighter than the ||.
		return table == null || !table.isRemoved()
				&& checker.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 96;
	}

	/** 槽位拒绝放入时的原因（该槽没有模块条目时为 null）。 */
	@Nullable
	public Component whyNot(ModuleSlot slot, ItemStack carried) {
		ExosuitTableLayout.Key key = slot.key();
		// Returns null both for an inactive slot and for an item that check accepts.
		return key == null ? null : ExosuitTableLayout.check(piece(slot.piece()), key, carried);
	}
}
