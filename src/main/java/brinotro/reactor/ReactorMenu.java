/*
 * Defines the screen-side container for a reactor controller and carries its numeric state between
 * server and client through a ContainerData indexed by the DATA_* constants. On the server the
 * menu is given the controller's live data objects. On the client it reads the controller position
 * from the opening packet, finds the block entity and starts from empty SimpleContainerData that
 * the sync fills in. The getters decode those slots, joining 32-bit values from two 16-bit halves,
 * and getProblems turns packed offsets back into world cells. Slots are added in a fixed order
 * (fuel, Tier Core, player inventory, upgrades), and quickMoveStack relies on that order.
 */
package brinotro.reactor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.RedstoneMode;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/** Menu container do reator: slot de combustível, slot do Tier Core, inventário e upgrades. */
public class ReactorMenu extends AbstractContainerMenu {

    // ===== Índices fixos do ContainerData =====
    public static final int DATA_ENERGY_LOW = 0;
    /**
     * Each LOW/HIGH pair holds one 32-bit value: bits 0–15 at LOW and bits 16–31 at HIGH, joined
     * again by combine.
     */
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2;
    public static final int DATA_CAPACITY_HIGH = 3;
    public static final int DATA_GEN_LOW = 4;
    public static final int DATA_GEN_HIGH = 5;
    /**
     * A zero here makes getProblems return an empty list, because no centre can be derived.
     */
    public static final int DATA_SIZE = 6;
    public static final int DATA_FORMED = 7;
    public static final int DATA_RUNNING = 8;
    public static final int DATA_STARTUP = 9;
    public static final int DATA_ERRORS = 10;
    public static final int DATA_PROBLEM_COUNT = 11;
    /** 0/1 — reator ligado pelo botão. */
    public static final int DATA_ACTIVE = 12;
    public static final int DATA_REDSTONE_MODE = 13;
    public static final int DATA_REDSTONE_BLOCKED = 14;
    public static final int DATA_TANK_COUNT = 15;
    public static final int DATA_TANK_CAPACITY = 16;
    /** Combustível (restante / total) — no formato low/high. */
    public static final int DATA_BURN_LOW = 17;
    public static final int DATA_BURN_HIGH = 18;
    public static final int DATA_BURN_DURATION_LOW = 19;
    public static final int DATA_BURN_DURATION_HIGH = 20;
    /** Multiplicador, em centésimos (100 = 1.00x). */
    public static final int DATA_MULTIPLIER = 21;
    public static final int DATA_HEAT = 22;
    public static final int DATA_COOLANT_COUNT = 23;
    public static final int DATA_COOLANT_MB_LOW = 24;
    public static final int DATA_COOLANT_MB_HIGH = 25;
    public static final int DATA_EMERGENCY = 26;
    /** 0/1 — controlador travado. */
    public static final int DATA_LOCKED = 27;
    /** Até 4 problemas de montagem (pares posição packed / tipo do enum), pra o preview apontar. */
    public static final int DATA_PROBLEMS_START = 28;
    /**
     * The problem pairs take indices 28 to 35 (four pairs of two), so 36 is one past the last
     * index and sets the size of the client-side SimpleContainerData.
     */
    public static final int DATA_COUNT = 36;

    /** IDs dos botões (tratados em clickMenuButton). */
    public static final int BUTTON_TOGGLE = 0;
    public static final int BUTTON_REDSTONE = 1;
    public static final int BUTTON_EMERGENCY = 2;
    /** Botões de desvincular portas I/O: 10+porta. */
    public static final int BUTTON_UNLINK_START = 10;

    public static final int FUEL_X = 14;
    public static final int FUEL_Y = 82;

    private final ReactorControllerBlockEntity reactor;
    /** Primeiro slot de upgrade (-1 = nenhum). */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;

    /** Cliente: lê o controlador via pos enviado no extraData. */
    public ReactorMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client has no live values, so it starts with zeroed containers of the same sizes as
        // the server's, and the sync fills them in.
        this(id, inv, getReactor(inv, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    /** Servidor: o MenuProvider do bloco instancia com o ContainerData vivo. */
    public ReactorMenu(int id, Inventory inv, ReactorControllerBlockEntity be, ContainerData data, ContainerData uiData) {
        super(ModMenus.REACTOR.get(), id);
        this.reactor = be;
        this.data = data;
        this.uiData = uiData;

        // The fuel slot must be index 0 and the Tier Core slot index 1, because quickMoveStack
        // hard-codes the ranges 0–1, 1–2 and 2 onward.
        addSlot(new SlotItemHandler(be.getFuelSlot(), 0, FUEL_X, FUEL_Y));
        /* slot do Tier Core (link) */
        addSlot(new SlotItemHandler(be.getLinkCore(), 0, 180, 26));
        // The player inventory begins at slot index 2.
        MenuLayout.addPlayerInventory(this::addSlot, inv);
        // Upgrade slots are added after the player inventory, so their start index depends on how
        // many slots MenuLayout added.
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, this.slots, be.getUpgrades());
        // Both containers are registered for syncing, and the client's must match the server's in
        // size and order.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Dados de UI da máquina (configuração de lados etc.). */
    public ContainerData getUiData() {
        return this.uiData;
    }

    private static ReactorControllerBlockEntity getReactor(Inventory inv, RegistryFriendlyByteBuf buf) {
        // The position must be the first thing written to the opening packet's extra data.
        BlockPos pos = buf.readBlockPos();
        if (inv.player.level().getBlockEntity(pos) instanceof ReactorControllerBlockEntity be) return be;
        throw new IllegalStateException("Controlador do reator não encontrado no cliente");
    }

    /** Pacote (dx·dy·dz) do offset → um único int no ContainerData (range ±7). Decodificado no preview. */
    public static int packOffset(int dx, int dy, int dz) {
        // Each offset is shifted by 7 into 0..14 and written as three base-15 digits: for example,
        // (1, -2, 3) gives 8·225 + 5·15 + 10 = 1885. The largest value is 3374, which fits in 16
        // bits, but offsets outside ±7 would spill into the neighbouring digit.
        return ((dx + 7) * 225) + ((dy + 7) * 15) + (dz + 7);
    }

    private int combine(int lo, int hi) {
        // Masking drops the sign extension of each half: lo 0x1234 and hi 0x0002 give 0x21234 =
        // 135732, and a high half with bit 15 set gives a negative int.
        return (data.get(lo) & 0xFFFF) | ((data.get(hi) & 0xFFFF) << 16);
    }

    public ReactorControllerBlockEntity getReactor() {
        return this.reactor;
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAPACITY_LOW, DATA_CAPACITY_HIGH);
    }

    public int getGenerated() {
        return combine(DATA_GEN_LOW, DATA_GEN_HIGH);
    }

    public int getSize() {
        return data.get(DATA_SIZE);
    }

    public boolean isFormed() {
        return data.get(DATA_FORMED) != 0;
    }

    public boolean isRunning() {
        return data.get(DATA_RUNNING) != 0;
    }

    public boolean isActive() {
        return data.get(DATA_ACTIVE) != 0;
    }

    public RedstoneMode getRedstoneMode() {
        // The stored integer is turned back into the enum by RedstoneMode.byId.
        return RedstoneMode.byId(data.get(DATA_REDSTONE_MODE));
    }

    public boolean isRedstoneBlocked() {
        return data.get(DATA_REDSTONE_BLOCKED) != 0;
    }

    public int getTankCount() {
        // The value is masked to 16 bits, so it reads as 0..65535.
        return data.get(DATA_TANK_COUNT) & 0xFFFF;
    }

    public int getTankCapacity() {
        return data.get(DATA_TANK_CAPACITY) & 0xFFFF;
    }

    public int getBurnTime() {
        return combine(DATA_BURN_LOW, DATA_BURN_HIGH);
    }

    public int getBurnDuration() {
        return combine(DATA_BURN_DURATION_LOW, DATA_BURN_DURATION_HIGH);
    }

    public double getMultiplier() {
        // A stored 150 reads as 1.5.
        return data.get(DATA_MULTIPLIER) / 100.0;
    }

    public int getHeatPermille() {
        return data.get(DATA_HEAT);
    }

    public int getCoolantCount() {
        return data.get(DATA_COOLANT_COUNT) & 0xFFFF;
    }

    public int getCoolantMb() {
        return combine(DATA_COOLANT_MB_LOW, DATA_COOLANT_MB_HIGH);
    }

    public boolean isEmergency() {
        return data.get(DATA_EMERGENCY) != 0;
    }

    public boolean isLocked() {
        return data.get(DATA_LOCKED) != 0;
    }

    public int getStartupTicks() {
        return data.get(DATA_STARTUP);
    }

    public int getErrorCount() {
        return data.get(DATA_ERRORS);
    }

    /** Um problema a marcar no preview: célula absoluta + o que era esperado ali. */
    public record ShownProblem(BlockPos pos, ReactorValidator.Expected expected) {}

    /**
     * Decodifica os problemas empacotados em células absolutas, derivando o centro a partir do
     * próprio bloco de controlo.
     */
    public List<ShownProblem> getProblems() {
        List<ShownProblem> out = new ArrayList<>();
        int size = getSize();
        if (size == 0) return out;
        // Only offsets are synced, so the centre is rebuilt here from the controller's own
        // position, its facing and the structure size.
        Direction outward = reactor.getBlockState().getValue(AbstractMachineBlock.FACING);
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), outward, size);
        ReactorValidator.Expected[] values = ReactorValidator.Expected.values();
        // The loop stops at the smaller of the synced count and MAX_PROBLEMS, so a large count
        // cannot read past the problem pairs.
        for (int i = 0; i < data.get(DATA_PROBLEM_COUNT) && i < ReactorValidator.MAX_PROBLEMS; i++) {
            int packed = data.get(DATA_PROBLEMS_START + i * 2);
            int typeOrd = data.get(DATA_PROBLEMS_START + i * 2 + 1);
            // These three lines undo packOffset: 1885 / 225 = 8 gives 1, then 1885 / 15 % 15 = 5
            // gives -2, then 1885 % 15 = 10 gives 3.
            int dx = packed / 225 - 7;
            int dy = packed / 15 % 15 - 7;
            int dz = packed % 15 - 7;
            // The ordinal is clamped into the enum's range, so an out-of-range value maps to the
            // first or last constant instead of throwing.
            out.add(new ShownProblem(center.offset(dx, dy, dz), values[Math.max(0, Math.min(values.length - 1, typeOrd))]));
        }
        return out;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The shared side-config handler is tried first, and the reactor's own handler runs only
        // when that one does not take the button.
        return MachineUiData.handleButton(id, reactor.getSideConfig(), reactor) || reactor.handleMenuButton(id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A null result means the upgrade logic did not handle this index, so the checks below run
        // instead.
        ItemStack upgraded = MachineUpgrades.quickMove(this.slots, index, upgradeStart,
                (st, a, b, rev) -> moveItemStackTo(st, a, b, rev));
        if (upgraded != null) return upgraded;
        Slot s = this.slots.get(index);
        if (!s.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = s.getItem();
        ItemStack copy = stack.copy();
        // Items in the fuel or Tier Core slot are moved into every slot from index 2 on, filling
        // from the end.
        if (index <= 1) {
            if (!moveItemStackTo(stack, 2, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof TierCoreItem) {
            if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (PlasmaFuelManager.isFuel(stack) || ReactorCoolants.itemHeat(stack) > 0) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) s.setByPlayer(ItemStack.EMPTY);
        else s.setChanged();
        // Returning EMPTY when nothing moved ends vanilla's repeated shift-click loop.
        return stack.getCount() == copy.getCount() ? ItemStack.EMPTY : copy;
    }

    @Override
    public boolean stillValid(Player player) {
        /* o alcance cresce com o tamanho do reator formado */
        double d = 8.0 + reactor.getFormedSize();
        // The reach grows with the formed size: a size of 5 allows 13 blocks, which is compared as
        // a squared distance of 169.
        return !reactor.isRemoved() && player.distanceToSqr(reactor.getBlockPos().getCenter()) <= d * d;
    }
}
