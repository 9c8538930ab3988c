/*
 * Holds the state of one capsule: a one-slot handler for an accepted specimen, plus the liquid,
 * colour and sound settings. Every change made through the slot handler or button() marks the
 * entity for saving and, on the server, asks the level to resend the block, so clients get
 * getUpdateTag's data, which reuses saveAdditional. The ContainerData view gives the menu the
 * three settings read-only, and only button() changes them. dropSpecimen empties the slot through
 * the handler, so the emptied state is saved and synced too.
 */
package brinotro.display;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.capture.ContainmentSphereItem;
import brinotro.registry.ModBlockEntities;

/**
 * One of these on the master part of every capsule: holds the specimen,
 * the liquid toggle, the colour and a sound toggle — all of it persisted
 * to the world save and synced to clients.
 */
public class SpecimenBlockEntity extends BlockEntity implements MenuProvider {

    /** Synced to the menu so the side panel reflects the current state. */
    public static final int DATA_LIQUID = 0;
    public static final int DATA_COLOR = 1;
    public static final int DATA_SOUND = 2;
    /**
     * Number of indices the ContainerData reports; any index outside the cases in get reads as 0.
     */
    public static final int DATA_COUNT = 3;

    /**
     * Single slot whose overrides persist and resync on every content change, admit only what
     * accepts() allows, and cap the slot at one item.
     */
    private final ItemStackHandler specimen = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // setChanged flags the block for saving and sync pushes the new contents to clients;
            // both are needed on every change.
            setChanged();
            sync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Same rule that useItemOn checks before inserting a held item.
            return accepts(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item at most, whatever the stack's own maximum is.
            return 1;
        }
    };

    private boolean liquid;
    /**
     * Stored as a DyeColor id; button() keeps it between 0 and one less than the number of dye
     * colours.
     */
    private int color = DyeColor.LIGHT_BLUE.getId();
    private boolean sound = true;

    @Nullable
    public Object clientCache;

    /**
     * Read-only view for the menu: set ignores writes, so the menu can't change state this way.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_LIQUID -> liquid ? 1 : 0;
                case DATA_COLOR -> color;
                case DATA_SOUND -> sound ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public SpecimenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SpecimenBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.SPECIMEN_CAPSULE.get(), pos, state);
    }

    /**
     * && binds tighter than ||, so isFull only applies to spheres; records are always accepted,
     * and empty passes so the slot can be cleared.
     */
    public static boolean accepts(ItemStack stack) {
        return stack.isEmpty()
                || stack.getItem() instanceof SpecimenRecordItem
                || stack.getItem() instanceof ContainmentSphereItem
                        && ContainmentSphereItem.isFull(stack);
    }

    public ItemStackHandler getSpecimen() {
        return specimen;
    }

    @Nullable
    public net.minecraft.nbt.CompoundTag specimenData() {
        // Reads the captured data of whatever stack is in the slot; the result may be null.
        return ContainmentSphereItem.data(specimen.getStackInSlot(0));
    }

    public boolean liquid() {
        return liquid;
    }

    public int color() {
        return color;
    }

    public boolean sound() {
        return sound;
    }

    public ContainerData getData() {
        return data;
    }

    /** Handles a panel button press: 0 liquid, 1/2 colour next/previous, 3 sound. */
    public void button(int id) {
        switch (id) {
            case DATA_LIQUID -> liquid = !liquid;
            // Wraps forward: with 16 dye colours, 15 becomes 0.
            case 1 -> color = (color + 1) % DyeColor.values().length;
            // Adds the length before subtracting because Java's % keeps the sign: 0 becomes (0 +
            // 16 - 1) % 16 = 15, not -1.
            case 2 -> color = (color + DyeColor.values().length - 1) % DyeColor.values().length;
            case 3 -> sound = !sound;
            default -> {
                // Unknown ids return here, so nothing is marked changed or synced.
                return;
            }
        }
        setChanged();
        sync();
    }

    /** Drops the specimen out next to the capsule and empties
     *  the slot — used when the display is broken. */
    public void dropSpecimen() {
        ItemStack stack = specimen.getStackInSlot(0);
        if (level != null && !stack.isEmpty()) {
            Containers.dropItemStack(level,
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.6,
                    worldPosition.getZ() + 0.5,
                    stack.copy());
            // Goes through the handler, so onContentsChanged saves and syncs the now empty slot.
            specimen.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SpecimenMenu(containerId, inventory, this);
    }

    protected void sync() {
        // Only the server sends; with the same old and new state this resends the block's entity
        // data to clients, and UPDATE_CLIENTS sends no neighbour updates.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Specimen", specimen.serializeNBT(registries));
        tag.putBoolean("Liquid", liquid);
        tag.putInt("Color", color);
        tag.putBoolean("Sound", sound);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Specimen leaves the slot as it is.
        if (tag.contains("Specimen")) {
            specimen.deserializeNBT(registries, tag.getCompound("Specimen"));
        }
        liquid = tag.getBoolean("Liquid");
        // Falls back to the same light blue as the field's initial value.
        color = tag.contains("Color") ? tag.getInt("Color") : DyeColor.LIGHT_BLUE.getId();
        // getBoolean reads a missing key as false, so absence is checked first to keep the default
        // of true.
        sound = !tag.contains("Sound") || tag.getBoolean("Sound");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Writes the full saved state into the update tag, so the client's load sees the specimen
        // and all three settings.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
