/*
 * Server and client build the same menu for a combustion generator: one fuel slot, then the player
 * inventory, then the upgrade slots, added in that order so the fixed index ranges below hold. The
 * server passes the block entity and its live ContainerData. The client constructor reads a block
 * position from the open-menu buffer and starts with blank data that syncing fills in. The getters
 * rebuild 32-bit values split over two 16-bit data slots, quick-move routes shift-clicks, and
 * button clicks go to the shared side and control handling.
 */
package brinotro.combustion;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class CombustionGeneratorMenu extends AbstractContainerMenu {

    // Posicao unica do slot de combustivel.
    public static final int FUEL_X = 30;
    public static final int FUEL_Y = 70;

    private static final int SLOT_FUEL = 0;
    /**
     * These ends assume the fuel slot comes first and the player inventory adds 36 slots right
     * after it; quick-move uses them as exclusive bounds, 0 to 1 for the machine and 1 to 37 for
     * the player.
     */
    private static final int MENU_MACHINE_END  = SLOT_FUEL + 1;   // 1
    private static final int MENU_PLAYER_END   = MENU_MACHINE_END + 36; // 37
    /**
     * Holds the first upgrade slot index returned by MachineUpgrades.addSlots, which quick-move
     * passes back to the upgrade helper.
     */
    private int upgradeStart = -1;

    private final CombustionGeneratorBlockEntity generator;
    private final ContainerData data;
    private final ContainerData uiData;

    public CombustionGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        // On the client, the generator comes from the position in the buffer and both data sets
        // start blank, sized like the server's so synced indices line up.
        this(containerId, playerInventory, getGenerator(playerInventory, extra),
                new SimpleContainerData(CombustionGeneratorBlockEntity.DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public CombustionGeneratorMenu(int containerId, Inventory playerInventory,
                                   CombustionGeneratorBlockEntity generator, ContainerData data,
                                   ContainerData uiData) {
        super(ModMenus.COMBUSTION_GENERATOR.get(), containerId);
        this.generator = generator;
        this.data = data;
        this.uiData = uiData;

        addSlot(new SlotItemHandler(generator.getFuelHandler(), SLOT_FUEL, FUEL_X, FUEL_Y));

        // Inventario do jogador no layout global de menu da maquina.
        MenuLayout.addPlayerInventory(this::addSlot, playerInventory);

        // Slots de upgrade.
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, generator.getUpgrades());

        // Both sides register the data sets in this order, so the client's blank copies get the
        // server's values at matching indices; swapping the two calls would mix them up.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public CombustionGeneratorBlockEntity getGenerator() {
        return generator;
    }
    public ContainerData getUiData() { return uiData; }

    // Botoes de configuracao de lados e controle da maquina.
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // MachineUiData.handleButton decodes the id against this generator's side configuration
        // and control state, and its boolean tells whether the click was handled.
        return MachineUiData.handleButton(id, generator.getSideConfig(),
                generator.getControl());
    }

    private static CombustionGeneratorBlockEntity getGenerator(Inventory playerInventory,
                                                               RegistryFriendlyByteBuf extra) {
        // Reads the position the server wrote when it opened the menu; if the client has no
        // combustion generator there, creating the menu fails with an exception.
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extra.readBlockPos());
        if (blockEntity instanceof CombustionGeneratorBlockEntity combustionGenerator) {
            return combustionGenerator;
        }
        throw new IllegalStateException("Block entity do gerador a combustão não encontrado no cliente");
    }

    // ==== ContainerData ============================================================
    private int combine(int lo, int hi) {
        // Joins two slots into one int, with the low half from lo and the high half from hi;
        // masking stops a half that comes back negative from filling the upper bits. Example: lo
        // 0x1234 and hi 0x0002 give 0x00021234, which is 135732.
        return (data.get(lo) & 0xFFFF) | ((data.get(hi) & 0xFFFF) << 16);
    }

    public int getBurnTime() { return combine(CombustionGeneratorBlockEntity.DATA_BURN_TIME_LOW, CombustionGeneratorBlockEntity.DATA_BURN_TIME_HIGH); }
    public int getBurnDuration() { return combine(CombustionGeneratorBlockEntity.DATA_BURN_DURATION_LOW, CombustionGeneratorBlockEntity.DATA_BURN_DURATION_HIGH); }
    /**
     * Tier fits in one slot, so it is read directly without combining.
     */
    public int getTier() { return data.get(CombustionGeneratorBlockEntity.DATA_TIER); }
    public int getEnergy() { return combine(CombustionGeneratorBlockEntity.DATA_ENERGY_LOW, CombustionGeneratorBlockEntity.DATA_ENERGY_HIGH); }
    public int getCapacity() { return combine(CombustionGeneratorBlockEntity.DATA_CAPACITY_LOW, CombustionGeneratorBlockEntity.DATA_CAPACITY_HIGH); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-null result means the upgrade helper handled this index, so it is returned as is;
        // otherwise the normal routing below runs.
        ItemStack upgradeResult = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgradeResult != null) return upgradeResult;

        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Index 0 moves into the player range 1 to 37, searched from the end; any other index may
        // only go to the fuel slot, and items with no smelting burn time are refused there.
        if (index < MENU_MACHINE_END) {
            // Da GUI para o inventario do jogador.
            if (!moveItemStackTo(stack, MENU_MACHINE_END, MENU_PLAYER_END, true)) return ItemStack.EMPTY;
        } else {
            // So combustivel volta para o slot unico de fuel.
            if (stack.getBurnTime(RecipeType.SMELTING) <= 0) return ItemStack.EMPTY;
            // Slot 0 is the only target; if nothing fits, returning empty ends the transfer.
            if (!moveItemStackTo(stack, SLOT_FUEL, SLOT_FUEL + 1, false)) return ItemStack.EMPTY;
        }

        // A fully moved stack clears the slot, otherwise the slot is only marked changed; if the
        // count did not drop, empty is returned so the caller stops repeating.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the block entity exists and the player is within a squared
        // distance of 64 of the block centre, which is 8 blocks.
        return !generator.isRemoved() && player.distanceToSqr(generator.getBlockPos().getCenter()) <= 64.0;
    }
}
