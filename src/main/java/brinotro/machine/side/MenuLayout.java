package brinotro.machine.side;

import java.util.function.Function;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Posição do inventário do jogador nas telas de máquina de tamanho padrão (204x252), logo
 * abaixo do rótulo do inventário.
 */
public final class MenuLayout {

    private static final int INVENTORY_X = 21;
    private static final int INVENTORY_Y = 170;
    /** A hotbar fica 4 pixels abaixo das três linhas da mochila. */
    private static final int HOTBAR_Y = INVENTORY_Y + 58;

    private MenuLayout() {}

    /** Adiciona os 36 slots do jogador: mochila (9 a 35) e depois a hotbar (0 a 8). */
    public static void addPlayerInventory(Function<Slot, Slot> addSlot, Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot.apply(new Slot(inventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot.apply(new Slot(inventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }
}
