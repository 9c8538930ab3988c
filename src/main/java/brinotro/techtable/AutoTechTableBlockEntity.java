/*
 * Runs a self-driven tech-table machine that takes its base slot and six input slots, asks
 * AutoTechTableMatcher for the largest recipe it can make, then spends energy, removes the matched
 * counts and adds the result to the output slot. serverTick refreshes energy capacity and runs
 * neighbour item transfer once every eight ticks. It then either drops to the off state when the
 * switch or redstone forbids it, or counts ticks and calls tryCraft once per interval. Every
 * outcome becomes a status code, which feeds the light, the panel report and the menu data. Owner,
 * last result, locked node and status go both into the save and into the client update tag, and
 * changes to items, status or locked node send a block update.
 */
package brinotro.techtable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.MachineReport;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.registry.ModBlockEntities;
import brinotro.research.Research;
import brinotro.research.ResearchData;
import brinotro.research.ResearchTree;

/**
 * 自动化科技桌：无需玩家操作。
 * 从基座槽和 6 个原料槽里找出能做的最复杂的科技桌配方做掉，
 * 成品进输出槽，原料自动扣除。
 */
public class AutoTechTableBlockEntity extends CoreMachineBlockEntity
        implements TwoByTwoMachineBlock.Contents {
    /// 槽位布局
    public static final int SLOT_BASE = 0;
    /**
     * Input slots are 1 through 6, directly after the base slot.
     */
    public static final int FIRST_INPUT = 1;
    public static final int INPUTS = 6;
    /**
     * Derived layout: SLOT_OUTPUT = 1 + 6 = 7 and SLOTS = 8, so the slot indices run 0 to 7.
     */
    public static final int SLOT_OUTPUT = FIRST_INPUT + INPUTS;
    public static final int SLOTS = SLOT_OUTPUT + 1;
    /// 机器状态（同步给灯和面板）
    public static final int STATUS_IDLE = 0;          // 空闲：槽里没原料
    /**
     * Stored in status and read by light, statusKey, report and the menu data; values outside 0–7
     * fall to the defaults of those switches.
     */
    public static final int STATUS_WORKING = 1;       // 工作中
    public static final int STATUS_LOCKED = 2;        // 持有者没解锁所需科技
    public static final int STATUS_NO_ENERGY = 3;     // 缺能量
    public static final int STATUS_OUTPUT_FULL = 4;   // 成品出不来
    public static final int STATUS_OFF = 5;           // 待机（开关 / 红石）
    public static final int STATUS_NO_RECIPE = 6;     // 原料凑不出配方
    public static final int STATUS_DONE = 7;          // 做完了、静待取走

    /// 状态灯相位
    public static final int LIGHT_OFF = 0;
    /**
     * Phases returned by light(int); LIGHT_RED also marks the failure states checked by
     * failed(int).
     */
    public static final int LIGHT_AMBER = 1;
    public static final int LIGHT_GREEN = 2;
    public static final int LIGHT_RED = 3;
    /// 出活后保持工作状态的时长（tick）
    private static final int WORKING_HOLD = 60;
    /// 物流扫描间隔（tick）
    private static final int TRANSFER_INTERVAL = 8;

    /// 服务端物品容器：基座 + 6 原料 + 成品
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change, from the menu, automation or tryCraft, is saved and pushed to
            // clients so the panel follows the slots.
            setChanged();
            sync();
        }
    };
    /// 安装者：科技解锁按此身份判定
    @Nullable
    private String owner;
    /**
     * Display name only; research checks use the owner key.
     */
    private String ownerName = "";

    /// 最近一单成品（供面板显示）
    private ItemStack lastResult = ItemStack.EMPTY;
    /// 被科技锁住的目标（空 = 没被锁）
    private String lockedNode = "";
    /**
     * Changed only through setStatus, so setting a value it already holds sends no update.
     */
    private int status = STATUS_IDLE;
    /**
     * Counts enabled ticks toward interval(); written to the save but not to the client update
     * tag.
     */
    private int timer;
    /// 最近一次出活时刻（游戏时间），驱动工作灯
    private long lastCraft = -1_000L;
    /**
     * Exposes status, timer and the current interval to the menu as synced data slots.
     */
    private final ContainerData data = CoreMachineMenu.data(
            this, () -> status, () -> timer, this::interval);

    public AutoTechTableBlockEntity(BlockPos pos, BlockState state) {
        // The capacity comes from a config supplier; serverTick re-reads it each tick through
        // refreshCapacity.
        super(ModBlockEntities.AUTOMATED_TECH_TABLE.get(), pos, state, PoeConfig.AUTO_TECH_TABLE_ENERGY_CAPACITY::get);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ContainerData getData() {
        return data;
    }

    /// 物品面：可选 INPUT / OUTPUT / BOTH，默认除一面只进外都是 BOTH。
    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Each item face may be set to input, output or both; the six defaults that follow are
        // given in the order that SideConfig.add expects.
        var any = EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH);
        return sides
                .add(ResourceType.ITEMS, any, SideMode.BOTH, SideMode.BOTH, SideMode.BOTH, SideMode.BOTH, SideMode.INPUT, SideMode.BOTH)
                // 出厂的物品自动化开关
                .autoByDefault(ResourceType.ITEMS, true, false);
    }

    @Override
    protected net.neoforged.neoforge.items.IItemHandler automationItems() {
        // Side transfers and capabilities see the filtered view below, not the raw handler.
        return automation;
    }

    /// 物流由本类的 transferItems 按面配置处理。
    @Override protected boolean autoTransfersItemsHere() { return false; }

    /// 外部自动化视图：输出槽只许取，基座 / 原料槽只许送；
    /// 基座槽只收能做某配方基座、且和槽里现有物品相同的东西。
    private final net.neoforged.neoforge.items.IItemHandler automation = new net.neoforged.neoforge.items.IItemHandler() {
        // Same slot count and contents as items; only insert, extract and validity are restricted.
        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returning the stack unchanged means nothing was inserted: the output slot and
            // rejected items are refused.
            if (slot == SLOT_OUTPUT || !isItemValid(slot, stack)) return stack;
            return items.insertItem(slot, stack, simulate);
        }
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only the output slot can be extracted from; other slots return EMPTY, so inputs
            // cannot be pulled back out.
            return slot == SLOT_OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_OUTPUT) return false;
            // The base slot accepts a stack only while a level is loaded, when the slot is empty
            // or holds the same item with the same components, and when some recipe takes the
            // stack as its base. For example, if the slot holds X, offering Y is refused even if Y
            // is a valid base.
            if (slot == SLOT_BASE) {
                ItemStack base = items.getStackInSlot(SLOT_BASE);
                return level != null && (base.isEmpty() || ItemStack.isSameItemSameComponents(base, stack))
                        && AutoTechTableMatcher.isBase(level, stack);
            }
            // Input slots accept anything; whether the items make a recipe is decided later by the
            // matcher.
            return true;
        }
    };

    /// 记录安装者
    public void setOwner(Player player) {
        // The research key is the identity checked in ownerCanCraft; the profile name is stored
        // only for display.
        owner = Research.ownerKey(player);
        ownerName = player.getGameProfile().getName();
        setChanged();
    }

    @Nullable
    public String getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /// 持有者能不能做这个物品（按科技判定）；
    /// 无主时按未完成任何研究算，研究关闭时一律放行
    public boolean ownerCanCraft(ItemStack result) {
        // Permissive fallbacks: an empty result, research turned off, or no server (the client
        // side) all allow the craft.
        if (result.isEmpty() || !Research.enabled() || level == null || level.getServer() == null) return true;
        var server = level.getServer();
        // With no owner the completed set is empty, so any item the tree locks stays locked.
        Set<String> done = owner == null ? Set.of() : ResearchData.get(server).completed(owner);
        return !Research.tree().isLocked(BuiltInRegistries.ITEM.getKey(result.getItem()).toString(), done);
    }

    /// 结果物品对应的科技节点（没有则 null）
    @Nullable
    private String missingNode(ItemStack result) {
        // Null when the tree has no node for the item; tryCraft then shows "?".
        return Research.tree().nodeFor(BuiltInRegistries.ITEM.getKey(result.getItem()).toString());
    }

    public int interval() {
        // Upgrades scale the configured interval. The result is clamped to at least 1, so crafting
        // can at most happen every enabled tick; for example, a scaled value of 0 becomes 1.
        return Math.max(1, upgrades.ticks(PoeConfig.AUTO_TECH_TABLE_INTERVAL.get()));
    }

    public int energyPerCraft() {
        // Energy cost per craft, after upgrades scale the configured amount.
        return upgrades.energy(PoeConfig.AUTO_TECH_TABLE_ENERGY_PER_CRAFT.get());
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Runs before anything else so that a config change to capacity takes effect even while
        // the machine is off.
        refreshCapacity();
        // 物流：按位置错开扫描时刻
        if ((level.getGameTime() + worldPosition.asLong()) % TRANSFER_INTERVAL == 0) {
            // Adding the position to the game time spreads machines across the eight phases
            // instead of having them all scan on the same tick.
            transferItems(level);
        }

        // 开关或红石不允许时待机
        if (!control.isEnabled() || !control.allows(level.hasNeighborSignal(worldPosition))) {
            // Returning before the timer means the timer freezes while off and resumes where it
            // stopped.
            setStatus(STATUS_OFF);
            setActive(level, false);
            return;
        }

        // For example, with interval 20 the machine tries once every 20th enabled tick; the
        // counter resets whether or not the craft succeeds.
        if (++timer >= interval()) {
            timer = 0;
            tryCraft(level);
        }
        // Counts as active for 60 ticks after each craft, so a long interval lets the light drop
        // between crafts.
        setActive(level, level.getGameTime() - lastCraft < WORKING_HOLD);
    }

    /// 试做一单：原料空 = 静待（上一单成品留着），凑不出 = 等料，
    /// 凑得出 = 科技放行 + 电到位 + 成品槽装得下才出活。
    public boolean tryCraft(ServerLevel level) {
        // Built from slot 0 up to slot 6, so each list index equals its slot number; the take
        // array from the matcher is later used directly as slot indices.
        List<ItemStack> inputs = new ArrayList<>(INPUTS + 1);
        for (int i = SLOT_BASE; i < SLOT_OUTPUT; i++) {
            inputs.add(items.getStackInSlot(i));
        }
        // With nothing left to use, the machine shows DONE if it has made something before,
        // otherwise IDLE, and clears any lock.
        boolean empty = inputs.stream().allMatch(ItemStack::isEmpty);
        if (empty) {
            setLocked("");
            setStatus(lastResult.isEmpty() ? STATUS_IDLE : STATUS_DONE);
            return false;
        }

        // lockedOut receives every recipe the predicate refused; outputFull keeps those refused
        // only because the output slot is full.
        List<AutoTechTableMatcher.Match> lockedOut = new ArrayList<>();
        List<AutoTechTableMatcher.Match> outputFull = new ArrayList<>();
        // The gate combines the research check and room in the output slot; the matcher only picks
        // the best among recipes that pass both.
        var match = AutoTechTableMatcher.find(level, inputs, result -> {
            if (!ownerCanCraft(result)) return false;
            return fits(result);
        }, lockedOut);
        if (match == null) {
            // 被挡的候选里先报科技锁，其余都是成品槽装不下
            for (var locked : lockedOut) {
                // The research check runs again to tell the two refusal reasons apart. The first
                // candidate refused by research wins and reports its node, even if other
                // candidates were refused only for lack of space.
                if (!ownerCanCraft(locked.result())) {
                    String node = missingNode(locked.result());
                    setLocked(node == null ? "?" : node);
                    setStatus(STATUS_LOCKED);
                    return false;
                }
                outputFull.add(locked);
            }
            setLocked("");
            // OUTPUT_FULL when some recipe matched but had no room; NO_RECIPE when no recipe
            // matched at all.
            setStatus(!outputFull.isEmpty() ? STATUS_OUTPUT_FULL : STATUS_NO_RECIPE);
            return false;
        }
        // Energy is checked only after a match is found, so NO_ENERGY means a craft was ready, and
        // nothing has been consumed yet.
        int cost = energyPerCraft();
        if (energy.getEnergyStored() < cost) {
            setLocked("");
            setStatus(STATUS_NO_ENERGY);
            return false;
        }

        // Energy is paid first and then each slot loses exactly the count the matcher reserved for
        // it.
        energy.consumeInternal(cost);
        for (int i = 0; i < match.take().length; i++) {
            if (match.take()[i] > 0) items.extractItem(i, match.take()[i], false);
        }
        ItemStack out = items.getStackInSlot(SLOT_OUTPUT);
        // fits() already guaranteed room. An empty slot takes a copy; otherwise the stack is grown
        // and set back so the handler reports the change.
        if (out.isEmpty()) {
            items.setStackInSlot(SLOT_OUTPUT, match.result().copy());
        } else {
            out.grow(match.result().getCount());
            items.setStackInSlot(SLOT_OUTPUT, out);
        }
        // A single copy is kept only to name the result on the panel and in the report.
        lastResult = match.result().copyWithCount(1);
        lastCraft = level.getGameTime();
        setLocked("");
        setStatus(STATUS_WORKING);
        // An extra sync is needed because consecutive crafts keep the status at WORKING, and
        // setStatus would send nothing.
        sync();
        return true;
    }

    /// 成品能不能进输出槽（空位 or 同物堆叠得下）
    private boolean fits(ItemStack result) {
        // The && binds tighter than ||: the result fits if the slot is empty, or if it holds the
        // same item and the sum stays within the stack size. For example, 60 plus 4 with a maximum
        // of 64 fits, but 60 plus 5 does not.
        ItemStack out = items.getStackInSlot(SLOT_OUTPUT);
        return out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    private void setStatus(int value) {
        // Only a real change marks the block dirty and sends an update, so idle ticks cost
        // nothing.
        if (status != value) {
            status = value;
            setChanged();
            sync();
        }
    }

    private void setLocked(String node) {
        // The same change-only rule as setStatus; an empty string means not locked.
        if (!lockedNode.equals(node)) {
            lockedNode = node;
            setChanged();
            sync();
        }
    }

    // ---- 只读访问器 ----

    public int getStatus() {
        return status;
    }

    public ItemStack getLastResult() {
        return lastResult;
    }

    public String getLockedNode() {
        return lockedNode;
    }

    /// 被锁科技的显示名（树里有名取名，没名露 id）
    public Component lockedName() {
        // An empty id or one the tree does not know (such as "?") is shown as the literal id; a
        // known node uses its proper name.
        ResearchTree.Node node = lockedNode.isEmpty() ? null : Research.tree().node(lockedNode);
        return node == null ? Component.literal(lockedNode) : Research.name(node);
    }

    /// 最近一次出活的游戏时间
    public long getLastCraft() {
        return lastCraft;
    }

    /// 物流：按各面的物品模式，把成品推给相邻容器，
    /// 并从相邻容器拉料进基座 / 原料槽
    private void transferItems(ServerLevel level) {
        // Both flags come from the per-machine side configuration; with both off, no neighbour is
        // even looked up.
        boolean eject = sideConfig.isAutoEject(ResourceType.ITEMS);
        boolean pull = sideConfig.isAutoPull(ResourceType.ITEMS);
        if (!eject && !pull) return;
        var facing = getFrontFacing();
        // The machine covers several block positions; each face of each cell is checked, but
        // neighbours that are themselves part of the structure are skipped.
        List<BlockPos> shell = AutoTechTableBlock.allPositions(worldPosition, facing);
        for (BlockPos cell : shell) {
            for (Direction world : Direction.values()) {
                BlockPos neighbor = cell.relative(world);
                if (shell.contains(neighbor)) continue;
                // The world direction is mapped back to a face relative to the machine's front, so
                // the side settings turn with the block.
                SideMode mode = sideConfig.get(ResourceType.ITEMS, relative(world, facing));
                // The neighbour's handler is queried on its face that points back at this cell.
                var neighborItems = level.getCapability(Capabilities.ItemHandler.BLOCK, neighbor, world.getOpposite());
                if (neighborItems == null) continue;
                // The whole output stack is offered as a copy, and the slot is rewritten only when
                // part of it actually moved.
                if (eject && mode.canOutput() && !items.getStackInSlot(SLOT_OUTPUT).isEmpty()) {
                    ItemStack out = items.getStackInSlot(SLOT_OUTPUT);
                    ItemStack rest = ItemHandlerHelper.insertItemStacked(neighborItems, out.copy(), false);
                    if (rest.getCount() != out.getCount()) items.setStackInSlot(SLOT_OUTPUT, rest);
                }
                if (pull && mode.canInput()) {
                    for (int s = 0; s < neighborItems.getSlots(); s++) {
                        // A two-step move. First, up to 64 items are simulated out of the
                        // neighbour and through the automation view, so the base and output rules
                        // apply. Then exactly the count that would fit is really extracted and
                        // inserted.
                        ItemStack offered = neighborItems.extractItem(s, 64, true);
                        if (offered.isEmpty()) continue;
                        ItemStack rest = ItemHandlerHelper.insertItemStacked(automation, offered, true);
                        int moved = offered.getCount() - rest.getCount();
                        if (moved > 0) {
                            ItemHandlerHelper.insertItemStacked(automation,
                                    neighborItems.extractItem(s, moved, false), false);
                        }
                    }
                }
            }
        }
    }

    /// 世界方向 → 相对面（找不到时按前面算）
    private static RelativeSide relative(Direction world, Direction facing) {
        for (RelativeSide side : RelativeSide.values()) {
            // Falls back to FRONT when no relative face maps to the world direction.
            if (side.toDirection(facing) == world) return side;
        }
        return RelativeSide.FRONT;
    }

    // ---- 快照 ----

    @Override
    public MachineReport report() {
        // The suffix comes from statusKey, for example STATUS_NO_ENERGY gives
        // "...status.no_energy".
        Component statusName = Component.translatable("gui.brinotro.automated_tech_table.status." + statusKey(status));
        Component result = lastResult.isEmpty()
                ? Component.translatable("gui.brinotro.automated_tech_table.none")
                : lastResult.getHoverName();
        // Working and done count as good states; failed marks the red-light states.
        return new MachineReport(
                energy.getEnergyStored(),
                energy.getMaxEnergyStored(),
                statusName,
                MachineReport.severity(status == STATUS_WORKING || status == STATUS_DONE, failed(status)),
                result);
    }

    /// 状态 → 灯相位
    public static int light(int status) {
        // IDLE, OFF and any unknown value give no light.
        return switch (status) {
            case STATUS_WORKING -> LIGHT_AMBER;
            case STATUS_DONE -> LIGHT_GREEN;
            case STATUS_LOCKED, STATUS_NO_ENERGY, STATUS_OUTPUT_FULL, STATUS_NO_RECIPE -> LIGHT_RED;
            default -> LIGHT_OFF;
        };
    }

    /// 红灯状态即故障
    public static boolean failed(int status) {
        // True for LOCKED, NO_ENERGY, OUTPUT_FULL and NO_RECIPE.
        return light(status) == LIGHT_RED;
    }

    /// 状态 → 面板翻译键后缀
    public static String statusKey(int status) {
        // Unknown values fall back to "idle", matching the light's default.
        return switch (status) {
            case STATUS_WORKING -> "working";
            case STATUS_LOCKED -> "locked";
            case STATUS_NO_ENERGY -> "no_energy";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_OFF -> "off";
            case STATUS_NO_RECIPE -> "no_recipe";
            case STATUS_DONE -> "done";
            default -> "idle";
        };
    }

    @Override
    public List<Component> upgradeEffects() {
        // Shows the interval and energy per craft as scaled by the installed upgrades.
        return List.of(Component.translatable("gui.brinotro.automated_tech_table.upgrade",
                interval(), energyPerCraft()));
    }

    // ---- 交互与容器 ----

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new AutoTechTableMenu(containerId, inventory, this);
    }

    @Override
    public void dropContents() {
        // Drops each stack at the block centre, 1.1 blocks up, then empties the slot so a repeated
        // call cannot drop items twice.
        if (level == null) return;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5, stack.copy());
                items.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    // ---- 同步 & 存档 ----

    private void sync() {
        // Server side only; the flag sends the new data to clients without a neighbour update.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The timer is saved here only; clients never receive it through the update tag.
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        saveClientData(tag, registries);
        tag.putInt("Timer", timer);
    }

    /// 存档和同步包共用的字段
    private void saveClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // Owner is written only when set, so loading can tell "no owner" from an empty key.
        if (owner != null) tag.putString("Owner", owner);
        tag.putString("OwnerName", ownerName);
        if (!lastResult.isEmpty()) tag.put("LastResult", lastResult.save(registries));
        tag.putString("Locked", lockedNode);
        tag.putInt("Status", status);
        tag.putLong("LastCraft", lastCraft);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        // A missing key restores the no-owner state (null) rather than an empty string.
        owner = tag.contains("Owner") ? tag.getString("Owner") : null;
        ownerName = tag.getString("OwnerName");
        lastResult = tag.contains("LastResult")
                ? ItemStack.parseOptional(registries, tag.getCompound("LastResult"))
                : ItemStack.EMPTY;
        lockedNode = tag.getString("Locked");
        status = tag.getInt("Status");
        // Falls back to the same past value as the field default, so an old save never lights up
        // on load.
        lastCraft = tag.contains("LastCraft") ? tag.getLong("LastCraft") : -1_000L;
        timer = tag.getInt("Timer");
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Items go into the update tag as well, so clients can show slot contents outside an open
        // menu.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.put("Items", items.serializeNBT(registries));
        saveClientData(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so each sync carries the same data as the initial
        // chunk load.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
