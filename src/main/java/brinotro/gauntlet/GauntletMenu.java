/*
 * Server and client menu for editing the cards in a held gauntlet. The card slots sit over a
 * SimpleContainer that writes back into the gauntlet stack on the server whenever it changes.
 * Energy and the mining flag reach the client through three synced data values. Slots are added in
 * a fixed order, five card slots, then 27 inventory slots, then nine hotbar slots, and
 * quickMoveStack relies on this order. The hotbar slot holding the gauntlet is frozen, and
 * stillValid closes the menu once the hand no longer holds that exact stack.
 */
package brinotro.gauntlet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import brinotro.item.CardMath;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModMenus;

/**
 * The gauntlet's card panel: its upgrade card slots, its energy and the
 * mining toggle.
 */
public class GauntletMenu extends AbstractContainerMenu {

    /**
     * Energy is split into two 16-bit halves, and getEnergy joins them back together.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_MINING = 2;
    public static final int DATA_COUNT = 3;

    /**
     * Button id sent by the screen to flip the mining toggle.
     */
    public static final int BUTTON_MINING = 0;

    public static final int CARD_X = 44;
    public static final int CARD_Y = 34;

    public static final int INVENTORY_Y = 118;

    private final Player player;
    private final InteractionHand hand;
    private final ItemStack gauntlet;
    private final int tier;
    private final SimpleContainer cards;
    private final ContainerData data;
    /**
     * Hotbar index of a main-hand gauntlet, or -1 for the off hand, which matches no hotbar slot.
     */
    private final int lockedSlot;

    /** Client constructor, reading the hand from the open-menu packet. */
    public GauntletMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // The hand must be the value written to the open-menu buffer, since it is the only value
        // read here.
        this(containerId, playerInventory, buffer.readEnum(InteractionHand.class));
    }

    public GauntletMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(ModMenus.GAUNTLET.get(), containerId);
        this.player = playerInventory.player;
        this.hand = hand;
        this.gauntlet = player.getItemInHand(hand);
        // A stack that is not a gauntlet gets tier 0, which closes every card slot.
        this.tier = gauntlet.getItem() instanceof PlasmaGauntletItem gauntletItem ? gauntletItem.getMaterial().tier() : 0;
        this.lockedSlot = hand == InteractionHand.MAIN_HAND ? playerInventory.selected : -1;

        this.cards = new SimpleContainer(GauntletCards.SLOTS) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Only the server writes the cards back; the client copy is only for display.
                if (!player.level().isClientSide()) {
                    GauntletCards.save(gauntlet, getItems());
                }
            }
        };

        // Copies the stored cards in, so slot edits start from the gauntlet's current contents.
        var stored = GauntletCards.slots(gauntlet);
        for (int i = 0; i < GauntletCards.SLOTS; i++) {
            cards.setItem(i, stored.get(i));
        }

        // The client holds plain values filled in by synchronisation, while the server reads the
        // gauntlet on every get; set does nothing because nothing is written through it.
        this.data = player.level().isClientSide() ? new SimpleContainerData(DATA_COUNT) : new ContainerData() {
            @Override
            public int get(int id) {
                int energy = PlasmaGauntletItem.getEnergy(gauntlet);
                return switch (id) {
                    // Example: energy 200000 is 0x30D40, which gives a low half of 0x0D40 (3392)
                    // and a high half of 3.
                    case DATA_ENERGY_LOW -> energy & 0xFFFF;
                    case DATA_ENERGY_HIGH -> energy >>> 16;
                    case DATA_MINING -> GauntletMining.isEnabled(gauntlet) ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int id, int value) {}

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };

        for (int i = 0; i < GauntletCards.SLOTS; i++) {
            // Copied into an effectively final local so the anonymous slot can capture it.
            int card = i;
            addSlot(new Slot(cards, i, CARD_X + i * 18, CARD_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Slots at or above the tier are closed, so a tier-2 gauntlet takes cards only
                    // in slots 0 and 1.
                    return card < tier && GauntletCards.canAccept(cardList(), card, stack);
                }

                @Override
                public int getMaxStackSize(ItemStack stack) {
                    return CardMath.slotLimit(stack);
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the three main rows, laid out 18 pixels apart.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            int hotbar = col;
            addSlot(new Slot(playerInventory, col, 8 + col * 18, INVENTORY_Y + 58) {
                @Override
                public boolean mayPickup(Player player) {
                    // Freezing the gauntlet's own hotbar slot keeps it in hand, which stillValid
                    // depends on.
                    return hotbar != lockedSlot;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return hotbar != lockedSlot;
                }
            });
        }

        addDataSlots(data);
    }

    private List<ItemStack> cardList() {
        var list = new ArrayList<ItemStack>();
        for (int i = 0; i < GauntletCards.SLOTS; i++) {
            list.add(cards.getItem(i));
        }
        return list;
    }

    public GauntletCards effects() {
        return GauntletCards.of(cardList(), tier);
    }

    public int getTier() {
        return tier;
    }

    public ItemStack getGauntlet() {
        return gauntlet;
    }

    public int getEnergy() {
        // Masks both halves before joining them; for 3392 and 3, this gives 3392 | 3 << 16 =
        // 200000.
        return (data.get(DATA_ENERGY_LOW) & 0xFFFF) | ((data.get(DATA_ENERGY_HIGH) & 0xFFFF) << 16);
    }

    public boolean isMining() {
        return data.get(DATA_MINING) != 0;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A SWAP click's button names the hotbar index, or the off-hand slot, to exchange with;
        // refusing the holding hand's index keeps the gauntlet from being swapped out of that
        // hand.
        if (clickType == ClickType.SWAP && (button == lockedSlot || (button == Inventory.SLOT_OFFHAND && hand == InteractionHand.OFF_HAND))) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == BUTTON_MINING) {
            // Flips the stored flag; an absent flag reads as enabled, so the first press turns
            // mining off.
            gauntlet.set(ModDataComponents.GAUNTLET_MINING.get(), !GauntletMining.isEnabled(gauntlet));
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }

        var stack = slot.getItem();
        var original = stack.copy();
        // A stack in a card slot moves to the inventory range, searched from its end so the hotbar
        // is tried first; anything else goes into the card slots, where mayPlace and the stack
        // limit decide.
        if (index < GauntletCards.SLOTS) {
            if (!moveItemStackTo(stack, GauntletCards.SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, GauntletCards.SLOTS, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            // For a card slot, either branch ends in the container's setChanged, which saves the
            // cards on the server.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Compares by identity, so replacing the held stack with a copy or with another item
        // closes the menu.
        return player.getItemInHand(hand) == gauntlet && gauntlet.getItem() instanceof PlasmaGauntletItem;
    }
}
