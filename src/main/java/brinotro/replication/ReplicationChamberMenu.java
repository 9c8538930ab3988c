/*
 * A container menu linking a player to a replication chamber block entity. It adds the machine
 * slots (sphere, core, cards, output grid) over the chamber's item handler, then the player
 * inventory, then two ContainerData blocks whose synced values the getters read back. On the
 * client, the chamber is found from a position read from the open buffer, and the data starts
 * empty until sync fills it. Shift-click sends machine items to the player and player items to the
 * first empty input slot that accepts them.
 */
package brinotro.replication;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.registry.ModMenus;

/**
 * Menu da Câmara de Replicação: esfera, núcleo, cinco cartões e a grade de saída.
 *
 * <p>Valores de 32 bits (energia, capacidade, custo) vão em dois slots de 16 bits cada, porque o
 * sync do {@link ContainerData} só transmite 16 bits por slot.</p>
 */
public class ReplicationChamberMenu extends AbstractContainerMenu {
    /** Índices dos slots servidos pelo {@link ContainerData} dos contadores. */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_PROGRESS = 4;
    public static final int DATA_MAX_PROGRESS = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_XP = 7;
    public static final int DATA_COST_LOW = 8;
    public static final int DATA_COST_HIGH = 9;
    public static final int DATA_REQUIRED = 10;
    public static final int DATA_PENDING = 11;
    /**
     * Size of the counter data; the client constructor sizes its empty container with it, so it
     * must stay one past the highest index.
     */
    public static final int DATA_COUNT = 12;

    /** Posições dos slots na tela. */
    public static final int SPHERE_X = 16;
    public static final int SPHERE_Y = 32;
    public static final int CORE_X = 16;
    public static final int CORE_Y = 74;
    /** Primeiro slot de cartão; os demais seguem a cada 18 px. */
    public static final int CARD_X = 52;
    public static final int CARD_Y = 74;
    /** Grade de saída: duas fileiras de nove. */
    public static final int OUTPUT_X = 12;
    public static final int OUTPUT_Y = 108;
    /**
     * Quick move treats menu slots below this as machine slots, which holds because the machine
     * slots are added first, in handler order.
     */
    private static final int MACHINE_SLOTS = ReplicationChamberBlockEntity.SLOTS;
    /**
     * Exclusive end of the player slot range used by quick move; it assumes MenuLayout adds its
     * slots right after the machine slots.
     */
    private static final int PLAYER_END = 61;

    private final ReplicationChamberBlockEntity chamber;
    private final ContainerData data;
    private final ContainerData uiData;

    public ReplicationChamberMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client side: both data containers start at zero and are filled by the server's sync.
        this(id, inventory, get(inventory, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public ReplicationChamberMenu(int id, Inventory inventory, ReplicationChamberBlockEntity chamber,
                                  ContainerData data, ContainerData uiData) {
        super((MenuType) ModMenus.REPLICATION_CHAMBER.get(), id);
        this.chamber = chamber;
        this.data = data;
        this.uiData = uiData;

        addSlot(new SlotItemHandler(chamber.getItems(), ReplicationChamberBlockEntity.SLOT_SPHERE, SPHERE_X, SPHERE_Y));
        addSlot(new SlotItemHandler(chamber.getItems(), ReplicationChamberBlockEntity.SLOT_CORE, CORE_X, CORE_Y));
        // cartões além do tier da câmara recusam item
        for (int i = 0; i < ReplicationChamberBlockEntity.CARDS; i++) {
            // Copied into an effectively final local so the anonymous slot can capture it.
            int card = i;
            addSlot(new SlotItemHandler(chamber.getItems(), ReplicationChamberBlockEntity.FIRST_CARD + i, CARD_X + i * 18, CARD_Y) {
                @Override public boolean mayPlace(ItemStack stack) {
                    // The tier is read on every call, so a tier 2 chamber accepts cards 0 and 1
                    // and refuses 2 to 4.
                    return card < chamber.getTier() && super.mayPlace(stack);
                }
            });
        }
        for (int i = 0; i < ReplicationChamberBlockEntity.OUTPUTS; i++) {
            // Output i sits at column i % 9 and row i / 9; for example, i = 10 gives x = 30 and y
            // = 126.
            addSlot(new SlotItemHandler(chamber.getItems(), ReplicationChamberBlockEntity.FIRST_OUTPUT + i,
                    OUTPUT_X + (i % 9) * 18, OUTPUT_Y + (i / 9) * 18));
        }
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // The data slots are registered after the item slots, counters before UI data, so their
        // indices line up on both sides.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Dados da interface lateral, lidos pela tela. */
    public ContainerData getUiData() {
        return uiData;
    }

    /** Repassa os botões da tela para a configuração lateral e o controle da câmara. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Runs on the server when the screen sends a button id; MachineUiData decides what the id
        // changes.
        return MachineUiData.handleButton(id, chamber.getSideConfig(), chamber.getControl());
    }

    private static ReplicationChamberBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the position written when the menu was opened and throws if no chamber is there on
        // the client.
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof ReplicationChamberBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Câmara de Replicação não encontrada no cliente");
    }

    public ReplicationChamberBlockEntity getChamber() {
        return chamber;
    }

    private int combine(int low, int high) {
        // Masking drops any sign extension from the 16-bit sync. For example, low 0x1234 and high
        // 0x0002 give 0x00021234, which is 136756.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
    }

    public int getCostPerTick() {
        return combine(DATA_COST_LOW, DATA_COST_HIGH);
    }

    public int getProgress() {
        return data.get(DATA_PROGRESS);
    }

    /** Nunca menos de 1, para a barra de progresso não dividir por zero. */
    public int getMaxProgress() {
        return Math.max(1, data.get(DATA_MAX_PROGRESS));
    }

    public ReplicationStatus getStatus() {
        // byId clamps out-of-range ids, so a bad value shows the first or last status instead of
        // failing.
        return ReplicationStatus.byId(data.get(DATA_STATUS));
    }

    public int getXpMb() {
        return data.get(DATA_XP);
    }

    public int getRequiredTier() {
        return data.get(DATA_REQUIRED);
    }

    public int getPending() {
        return data.get(DATA_PENDING);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The copy is returned so the caller can tell a move happened; returning EMPTY ends the
        // shift-click.
        ItemStack original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // da máquina para o inventário do jogador
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else {
            // do jogador: primeiro slot de entrada vazio que aceite o item
            boolean moved = false;
            // Only slots below FIRST_OUTPUT are tried, so the output grid never receives
            // shift-clicked items. The loop stops after the first successful move.
            for (int i = 0; i < ReplicationChamberBlockEntity.FIRST_OUTPUT && !moved; i++) {
                // The empty check means a partly filled input slot is never topped up.
                if (slots.get(i).mayPlace(stack) && !slots.get(i).hasItem()) {
                    moved = moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied source slot is cleared; otherwise it is marked changed so the reduced count
        // is saved and synced.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the menu closes once the player is more than 8 blocks from the
        // block's center.
        return !chamber.isRemoved()
                && player.distanceToSqr(chamber.getBlockPos().getCenter()) <= 64.0;
    }
}
