/*
 * Container menu for a renewable generator. The server builds it with the entity's live
 * ContainerData views; the client builds it from a block position and empty SimpleContainerData
 * that slot sync then fills. Getters decode the synced integers, rejoining 16-bit halves and
 * reading heights as signed 16-bit values. Apart from the player inventory, the only slots are the
 * generator's upgrade slots.
 */
package brinotro.renewable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class RenewableMenu extends AbstractContainerMenu {

    /**
     * Indices into the data view; they must match the switch in RenewableBlockEntity, and
     * DATA_COUNT must cover every one.
     */
    public static final int DATA_ENERGY_LOW = 0, DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2, DATA_CAPACITY_HIGH = 3;
    public static final int DATA_RATE = 4, DATA_MAX = 5, DATA_STATUS = 6;
    /** Fator de geração em %. */
    public static final int DATA_FACTOR = 7;
    /** Altura Y do rotor (y+6). */
    public static final int DATA_HEIGHT = 8;
    /** Fator de altura em %. */
    public static final int DATA_HEIGHT_FACTOR = 9;
    public static final int DATA_WIND_SPEED = 10;
    public static final int DATA_LUNAR = 11;
    public static final int DATA_COUNT = 12;

    private final RenewableBlockEntity generator;
    /**
     * Index of the first upgrade slot, returned by MachineUpgrades.addSlots after the player
     * inventory slots are added.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;


    public RenewableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, getGenerator(inventory, buf), new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    public RenewableMenu(int id, Inventory inventory, RenewableBlockEntity generator, ContainerData data, ContainerData uiData) {
        super(ModMenus.RENEWABLE.get(), id);
        this.generator = generator;
        this.data = data;
        this.uiData = uiData;
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, generator.getUpgrades());
        // data is registered before uiData on both sides, so slot numbering lines up between
        // server and client.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // MachineUiData interprets button ids against the generator's side config and control
        // state.
        return MachineUiData.handleButton(id, generator.getSideConfig(), generator.getControl());
    }

    /**
     * Reads the position written for the client; if no RenewableBlockEntity is there, opening the
     * menu throws.
     */
    private static RenewableBlockEntity getGenerator(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof RenewableBlockEntity be) return be;
        throw new IllegalStateException("Gerador renov\u00e1vel n\u00e3o encontrado no cliente");
    }

    public RenewableBlockEntity getGenerator() {
        return generator;
    }

    public int getEnergy() {
        // On the client, synced values arrive sign-extended from 16 bits, so each half is masked
        // before joining: a low half of 40,000 arrives as -25,536 and masking restores 40,000.
        return (data.get(DATA_ENERGY_LOW) & 0xFFFF) | ((data.get(DATA_ENERGY_HIGH) & 0xFFFF) << 16);
    }

    public int getCapacity() {
        return (data.get(DATA_CAPACITY_LOW) & 0xFFFF) | ((data.get(DATA_CAPACITY_HIGH) & 0xFFFF) << 16);
    }

    public int getRate() {
        return data.get(DATA_RATE);
    }

    public int getMax() {
        return data.get(DATA_MAX);
    }

    public int getStatus() {
        return data.get(DATA_STATUS);
    }

    public int getFactor() {
        return data.get(DATA_FACTOR);
    }

    public int getHeight() {
        // Read as a signed 16-bit value, matching what slot sync carries, so a negative Y stays
        // negative.
        return (short) data.get(DATA_HEIGHT);
    }

    public int getHeightFactor() {
        return data.get(DATA_HEIGHT_FACTOR);
    }

    public boolean hasLunarLens() {
        return data.get(DATA_LUNAR) != 0;
    }

    public int getWindSpeed() {
        return data.get(DATA_WIND_SPEED);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only shift-clicks that MachineUpgrades handles move items; any other index returns EMPTY
        // and the stack stays put.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart,
                (stack, start, end, reverse) -> moveItemStackTo(stack, start, end, reverse));
        if (upgraded != null) return upgraded;
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is a squared distance, so the menu closes beyond 8 blocks from the block centre or
        // once the entity is removed.
        return !generator.isRemoved() && player.distanceToSqr(generator.getBlockPos().getCenter()) <= 64;
    }
}
