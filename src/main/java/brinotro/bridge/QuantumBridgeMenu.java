package brinotro.bridge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/**
 * Menu da Ponte Quântica: núcleo de link, 3x3 de filtro fantasma, inventário do jogador e portas de upgrade.
 * Os botões são tratados por {@link #clickMenuButton}.
 */
public class QuantumBridgeMenu extends AbstractContainerMenu {
    // Índices do ContainerData (0..11); valores de 32 bits usam duas metades de 16 bits.
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_RECEIVER = 5;
    public static final int DATA_WHITELIST = 6;
    public static final int DATA_LINKS = 7;
    public static final int DATA_ITEMS_LOW = 8;
    public static final int DATA_ITEMS_HIGH = 9;
    public static final int DATA_FLUID_LOW = 10;
    public static final int DATA_FLUID_HIGH = 11;
    public static final int DATA_COUNT = 12;

    // Layout.
    public static final int CORE_X = 34;
    public static final int CORE_Y = 44;
    public static final int FILTER_X = 128;
    public static final int FILTER_Y = 38;
    /** Y da fileira de portas de upgrade. */
    public static final int PORT_Y = 124;
    /** Índice do primeiro slot de filtro fantasma; o inventário do jogador começa em 10. */
    public static final int FIRST_FILTER = 1;
    public static final int PLAYER_START = 10;

    private final QuantumBridgeBlockEntity bridge;
    /** Índice do primeiro slot do bloco de upgrades; -1 se a máquina não tem upgrades. */
    private int upgradeStart = -1;
    private final ContainerData data;
    /** Dados de navegação/UI. */
    private final ContainerData uiData;

    /** Construtor cliente (extraData do registro). */
    public QuantumBridgeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The client starts with blank data holders of the same sizes as the server's, and sync
        // fills them. The sizes must match for the slot indices to line up.
        this(id, inventory, get(inventory, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public QuantumBridgeMenu(int id, Inventory inventory, QuantumBridgeBlockEntity bridge,
                             ContainerData data, ContainerData uiData) {
        super(ModMenus.QUANTUM_BRIDGE.get(), id);
        this.bridge = bridge;
        this.data = data;
        this.uiData = uiData;
        // Slot 0: núcleo de uso de link.
        addSlot(new SlotItemHandler(bridge.getCore(), 0, CORE_X, CORE_Y));
        // Slots 1..9: filtro fantasma 3x3.
        for (int i = 0; i < QuantumBridgeBlockEntity.FILTER_SLOTS; i++) {
            addSlot(new GhostSlot(bridge, i, FILTER_X + (i % 3) * 18, FILTER_Y + (i / 3) * 18));
        }
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Portas de upgrade (final, para não desalinhar o mapeamento shift-click).
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, this.slots, bridge.getUpgrades());
        // The order of these two calls sets the data slot indices, and it must be the same on
        // client and server.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Dados de UI sincronizados. */
    public ContainerData getUiData() {
        return uiData;
    }

    private static QuantumBridgeBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the position the server wrote into extraData. If no bridge is there, the menu
        // cannot open.
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof QuantumBridgeBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Ponte Quântica não encontrada no cliente");
    }

    /** Slot do filtro: guarda um tipo fantasma, nunca consome itens do jogador. */
    public static class GhostSlot extends SlotItemHandler {
        GhostSlot(QuantumBridgeBlockEntity bridge, int index, int x, int y) {
            super(bridge.getFilter(), index, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /** Filtro = tipo fantasma: clicar num slot do filtro define o tipo pelo item no cursor. */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Every click type on slots 1..9 is handled here and never reaches super. The cursor stack
        // is not consumed, and an empty cursor clears the filter entry.
        if (slotId >= FIRST_FILTER && slotId < PLAYER_START) {
            ItemStack carried = getCarried();
            int index = slotId - FIRST_FILTER;
            // Only the item type counts, so the filter keeps a single copy of it.
            bridge.getFilter().setStackInSlot(index, carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /** Botões: navegação/modo/limpar (compartilhados) + específicos da ponte. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The shared handler gets the id first, and the bridge sees it only if the shared handler
        // did not consume it.
        return MachineUiData.handleButton(id, bridge.getSideConfig(), bridge.getControl()) || bridge.handleButton(id);
    }

    /**
     * Shift-click: upgrades primeiro; depois núcleo → inventário do jogador e jogador → núcleo
     * (só TierCore). O filtro fantasma é ignorado.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A null result means the index is not one the upgrade logic handles, so the normal rules
        // below apply.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        // Ghost filter slots never take part in shift-click.
        if (!slot.hasItem() || (index >= FIRST_FILTER && index < PLAYER_START)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == 0) { // núcleo → inventário do jogador
            // Targets slots 10..45, the player's 36 slots, which leaves out the upgrade ports
            // added after them. With reverse set to true, the stack fills from the last slot down.
            if (!this.moveItemStackTo(stack, PLAYER_START, PLAYER_START + 36, true)) {
                return ItemStack.EMPTY;
            }
        } else { // player → núcleo (só TierCore)
            // Slot 0 is the only destination, and only TierCore items may go there. Anything else
            // stays where it is.
            if (!(stack.getItem() instanceof TierCoreItem) || !this.moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty result makes the vanilla caller retry the move, and EMPTY ends the loop.
        return original;
    }

    /** Válido a até 8 blocos da Ponte. */
    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, because the distance is compared squared.
        return !bridge.isRemoved()
                && player.distanceToSqr(bridge.getBlockPos().getCenter()) <= 64.0;
    }

    public QuantumBridgeBlockEntity getBridge() {
        return bridge;
    }

    private int combine(int low, int high) {
        // Each sync slot carries only 16 bits, and a half above 32767 can come back negative, so
        // both halves are masked before joining. Example: 100000 = 0x186A0 is sent as low 0x86A0
        // (34464) and high 0x0001. Values of 2^31 or more come out negative.
        return (this.data.get(low) & 0xFFFF) | ((this.data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
    }

    public QuantumBridgeBlockEntity.Status getStatus() {
        QuantumBridgeBlockEntity.Status[] all = QuantumBridgeBlockEntity.Status.values();
        // The index is clamped so an out-of-range or not-yet-synced value still maps to a valid
        // status. Before the first sync it reads as 0, the first constant.
        return all[Math.max(0, Math.min(all.length - 1, this.data.get(DATA_STATUS)))];
    }

    public boolean isReceiver() {
        return this.data.get(DATA_RECEIVER) != 0;
    }

    public boolean isWhitelist() {
        return this.data.get(DATA_WHITELIST) != 0;
    }

    public int getLinkCount() {
        return this.data.get(DATA_LINKS);
    }

    public int getItemsPerMinute() {
        return combine(DATA_ITEMS_LOW, DATA_ITEMS_HIGH);
    }

    public int getFluidPerMinute() {
        return combine(DATA_FLUID_LOW, DATA_FLUID_HIGH);
    }
}
