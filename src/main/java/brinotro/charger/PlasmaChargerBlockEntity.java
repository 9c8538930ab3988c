/*
 * Keeps one energy buffer that fills through a receive-only energy port or through wireless
 * transfers, and drains it into chargeable items. Each server tick it charges the six item slots.
 * On every tenth game tick it also charges the armor, main inventory and offhand of linked
 * players. A tier core in slot 6 sets the tier, which with the speed upgrades and config fixes the
 * per-item rate; the rate times the configured buffer ticks gives the capacity. Automation reaches
 * the items only through a wrapper that hides the core slot and releases only charged items. The
 * linked-player map and wireless flag are saved and also sent to clients in the update tag, while
 * the menu reads energy, capacity, tier and wireless through a read-only ContainerData.
 */
package brinotro.charger;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineReport;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

public class PlasmaChargerBlockEntity extends BlockEntity implements Upgradeable, MenuProvider, ServerTickable,
        WirelessReceiver, ControllableMachine, SideConfigurable {
    /**
     * Both the control and the upgrades get setChanged as their change callback, so the chunk is
     * marked dirty through the same path as the item and energy changes.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    /**
     * Energy sides may only be INPUT, and all sides start as INPUT. Item sides may be INPUT,
     * OUTPUT or BOTH, defaulting to OFF on the first listed side, OUTPUT on the last and INPUT on
     * the four between.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT)
            .add(ResourceType.ITEMS, EnumSet.of(SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH),
                SideMode.OFF, SideMode.INPUT, SideMode.INPUT, SideMode.INPUT, SideMode.INPUT, SideMode.OUTPUT);

    /**
     * Side and control state for the shared machine UI, kept apart from data so the menu registers
     * two data blocks.
     */
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    /**
     * Automation view of the item handler: it forwards to items but enforces its own extraction
     * rule and a limit of one item per slot.
     */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            // Reporting 6 slots exposes only indices 0 to 5, so pipes never see the tier core in
            // slot 6.
            return SLOT_CORE;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Insertion goes straight to items, so its isItemValid check and one-item limit still
            // apply.
            return items.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Só retira itens carregados
            return PlasmaBatteryBlockEntity.isCharged(items.getStackInSlot(slot))
                    ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return items.isItemValid(slot, stack);
        }
    };

    /**
     * Slots 0 to 5 hold items to charge, and slot 6 holds the tier core, for seven in total.
     */
    public static final int SLOT_CORE = 6;
    public static final int SLOTS = 7;

    /**
     * The wireless pass runs only when the game time is a multiple of this period, and its
     * per-item budget is multiplied by the period to make up for the skipped ticks.
     */
    private static final int WIRELESS_PERIOD = 10;

    /**
     * Current buffer. It can exceed capacity() after the core is removed or upgrades change, so
     * serverTick clamps it first.
     */
    private int energy;
    private boolean wireless = true;

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override
    public int getTransferTier() {
        return tier();
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) {
        // Hands out the automation wrapper rather than the raw handler, so the hidden core slot
        // and the charged-only extraction hold on every side.
        return sidedItems(automation, side);
    }

    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        return sidedEnergy(input, side);
    }

    // Lista de jogadores vinculados (UUID -> nome), persistida e replicada
    private final Map<UUID, String> linked = new LinkedHashMap<>();

    /**
     * Countdown behind the ACTIVE block state. It is set to 12 after a wireless pass, raised to at
     * least 2 after any charging, and decremented every tick, so it goes negative while idle.
     */
    private int activeTicks;

    /**
     * Every slot holds at most one item. The core slot accepts only a TierCoreItem, and the other
     * slots accept only items whose energy capability can receive.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            PlasmaChargerBlockEntity.this.setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_CORE) {
                return stack.getItem() instanceof TierCoreItem;
            }
            // A TierCoreItem placed in a charging slot is rejected unless it also carries a
            // receiving energy capability.
            var storage = stack.getCapability(Capabilities.EnergyStorage.ITEM);
            return storage != null && storage.canReceive();
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    // Porta de energia: só recebe, nunca extrai
    private final IEnergyStorage input = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Each call is capped at 16 times the rate, computed in long and clamped to int. For
            // example, with rate 1000, 500 free space and maxReceive 50000, the cap is 16000 and
            // the free space is 500, so 500 is accepted. If energy is above capacity, the outer
            // max turns the negative space into 0.
            long cap = Math.min(Integer.MAX_VALUE, rate() * 16L);
            int accepted = (int) Math.max(0, Math.min(maxReceive,
                    Math.min(cap, (long) capacity() - energy)));
            if (!simulate && accepted > 0) {
                energy += accepted;
                setChanged();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return energy;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    /**
     * Sends each 32-bit value as two 16-bit halves, because container data slots are synced as
     * shorts. For example, energy 100000 (0x186A0) goes out as low 0x86A0 (34464) and high 1.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case PlasmaChargerMenu.DATA_ENERGY_LOW -> energy & 0xFFFF;
                case PlasmaChargerMenu.DATA_ENERGY_HIGH -> energy >>> 16;
                case PlasmaChargerMenu.DATA_CAPACITY_LOW -> capacity() & 0xFFFF;
                case PlasmaChargerMenu.DATA_CAPACITY_HIGH -> capacity() >>> 16;
                case PlasmaChargerMenu.DATA_TIER -> tier();
                case PlasmaChargerMenu.DATA_WIRELESS -> wireless ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return PlasmaChargerMenu.DATA_COUNT;
        }
    };

    @Override
    public MachineControl getControl() {
        return control;
    }

    @Override
    public MachineReport report() {
        // Status is charging while the countdown is positive. Otherwise it is no_energy at zero
        // energy, or waiting_items when energy remains but nothing accepted it.
        boolean charging = activeTicks > 0;
        String key = charging ? "charging" : energy <= 0 ? "no_energy" : "waiting_items";
        return new MachineReport(energy, capacity(),
            Component.translatable("tablet.brinotro.status." + key),
            MachineReport.severity(charging, !charging && energy <= 0),
            Component.translatable("tablet.brinotro.charge_rate", MachineReport.formatNumber(rate())));
    }

    public PlasmaChargerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLASMA_CHARGER.get(), pos, state);
    }

    // Tier vem do núcleo colocado no slot do núcleo
    public int tier() {
        // Returns 0 when the core slot is empty or holds something other than a core, which
        // disables wireless charging.
        return items.getStackInSlot(SLOT_CORE).getItem() instanceof TierCoreItem core ? core.getTier() : 0;
    }

    public int rate() {
        return upgrades.scale(PoeConfig.chargerRate(tier()));
    }

    public int capacity() {
        // The multiplication is done in long so that a large rate times buffer ticks saturates at
        // Integer.MAX_VALUE instead of wrapping. For example, rate 1000 with 40 buffer ticks gives
        // 40000.
        return (int) Math.min(Integer.MAX_VALUE, (long) rate() * PoeConfig.CHARGER_BUFFER_TICKS.get());
    }

    // Recebe energia sem fio
    @Override
    public int receiveWireless(int amount) {
        // Unlike the port, there is no per-call cap, only the free space. The max clamps the
        // result to 0 when the buffer sits above capacity.
        int accepted = Math.max(0, Math.min(amount, capacity() - energy));
        if (accepted > 0) {
            energy += accepted;
            setChanged();
        }
        return accepted;
    }

    public IEnergyStorage getEnergyStorage() {
        return input;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public boolean isWireless() {
        return wireless;
    }

    public Map<UUID, String> getLinked() {
        return linked;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Capacity can shrink between ticks when the core or upgrades change, so excess energy is
        // discarded here.
        if (energy > capacity()) {
            energy = capacity();
        }
        // Each slot gets at most min(rate, energy) per tick. For example, with rate 500, energy
        // 800 and two items that accept everything, slot 0 takes 500, slot 1 takes 300, and the
        // loop stops at 0.
        int perItem = rate();
        boolean charged = false;

        // Carrega os itens dos slots, em ordem, enquanto houver energia
        for (int slot = 0; slot < SLOT_CORE && energy > 0; slot++) {
            int sent = charge(items.getStackInSlot(slot), Math.min(perItem, energy));
            if (sent > 0) {
                energy -= sent;
                charged = true;
            }
        }

        // Sem fio: carrega itens dos jogadores vinculados dentro do alcance
        if (wireless && tier() > 0 && !linked.isEmpty() && level.getGameTime() % WIRELESS_PERIOD == 0
                && energy > 0) {
            // The budget per item is the rate times 10, because this pass runs once every 10
            // ticks.
            int used = chargePlayers(level, (int) Math.min(Integer.MAX_VALUE, (long) perItem * WIRELESS_PERIOD));
            if (used > 0) {
                energy -= used;
                charged = true;
                // Twelve ticks outlasts the 10-tick gap, so ACTIVE stays on between wireless
                // passes.
                activeTicks = 12;
            }
        }

        if (charged) {
            setChanged();
            // Math.max keeps the longer wireless countdown instead of cutting it to 2.
            activeTicks = Math.max(activeTicks, 2);
        }
        SideTransfer.tick(level, worldPosition, this, this::getItemsForSide, this::getEnergyForSide, null);

        // The post-decrement means a countdown of 2 keeps the block active this tick and the next.
        boolean active = activeTicks-- > 0;
        var state = getBlockState();
        active |= ShowcaseActive.forced(level, worldPosition);
        // The block state is written, with flag 3, only when the flag actually differs, which
        // avoids a block update every tick.
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), 3);
        }
    }

    // Move energia para um item com IEnergyStorage; devolve quanto foi usado
    private static int charge(ItemStack stack, int amount) {
        if (stack.isEmpty() || amount <= 0) {
            return 0;
        }
        var storage = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        // This is a real transfer, not a simulation; the amount the item accepts is what the
        // caller subtracts.
        return storage != null && storage.canReceive() ? storage.receiveEnergy(amount, false) : 0;
    }

    private int chargePlayers(ServerLevel level, int perItem) {
        // The range is compared squared against the player's block distance, unless
        // cross-dimension charging skips the check entirely.
        int range = PoeConfig.chargerRange(tier());
        // Tier 5 em diante atravessa dimensões, conforme a config
        boolean anyDimension = tier() >= 5 && PoeConfig.CHARGER_CROSS_DIMENSION.get();
        int used = 0;

        // Players are served in link order, so earlier-linked players drain the budget first.
        // Offline players are skipped.
        for (UUID id : linked.keySet()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player == null || energy - used <= 0) {
                continue;
            }

            boolean sameLevel = player.level() == level;
            if (!anyDimension && (!sameLevel
                    || player.blockPosition().distSqr(worldPosition) > (double) range * range)) {
                continue;
            }

            for (ItemStack armor : player.getArmorSlots()) {
                // charge returns 0 once the remaining amount reaches 0, so the armor and offhand
                // steps need no energy guard of their own.
                used += charge(armor, Math.min(perItem, energy - used));
            }
            var inventory = player.getInventory();
            for (int i = 0; i < inventory.items.size() && energy - used > 0; i++) {
                used += charge(inventory.items.get(i), Math.min(perItem, energy - used));
            }
            used += charge(player.getOffhandItem(), Math.min(perItem, energy - used));
        }
        return used;
    }

    /**
     * Returns false for ids it does not own, so the menu reports an unhandled button.
     */
    public boolean handleButton(int id, Player player) {
        if (id == PlasmaChargerMenu.BUTTON_WIRELESS) {
            wireless = !wireless;
        } else if (id == PlasmaChargerMenu.BUTTON_LINK) {
            // Vincula/desvincula o jogador pelo UUID
            if (linked.remove(player.getUUID()) == null) {
                linked.put(player.getUUID(), player.getGameProfile().getName());
            }
        } else {
            return false;
        }
        setChanged();
        if (level != null) {
            // Pushes a block update so clients receive the new update tag with the linked list and
            // wireless flag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Server-side menu built on the live data blocks; the client builds its own copies from
        // the buffer constructor.
        return new PlasmaChargerMenu(containerId, inventory, this, data, uiData);
    }

    /**
     * Shared by saving and by the client update tag, so the wireless flag travels with the linked
     * list.
     */
    private void writeLinked(CompoundTag tag) {
        var list = new ListTag();
        linked.forEach((id, name) -> {
            var entry = new CompoundTag();
            entry.putUUID("Id", id);
            entry.putString("Name", name);
            list.add(entry);
        });
        tag.put("Linked", list);
        tag.putBoolean("Wireless", wireless);
    }

    private void readLinked(CompoundTag tag) {
        // Missing keys leave the current values untouched. Type 10 selects compound entries.
        if (tag.contains("Linked")) {
            linked.clear();
            var list = tag.getList("Linked", 10);
            for (var element : list) {
                var entry = (CompoundTag) element;
                linked.put(entry.getUUID("Id"), entry.getString("Name"));
            }
        }
        if (tag.contains("Wireless")) {
            wireless = tag.getBoolean("Wireless");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        writeLinked(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.putInt("Energy", energy);
        tag.put("Items", items.serializeNBT(registries));
        writeLinked(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
        if (tag.contains("Energy")) {
            // A negative stored value loads as 0.
            energy = Math.max(0, tag.getInt("Energy"));
        }
        if (tag.contains("Items")) {
            items.deserializeNBT(registries, tag.getCompound("Items"));
        }
        readLinked(tag);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }
}
