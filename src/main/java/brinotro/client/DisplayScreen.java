package brinotro.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.display.DisplayKind;
import brinotro.display.DisplayMenu;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModItems;

/**
 * Display block GUI: one framed slot per slot of the display kind, with ghost items on the empty
 * ones, an energy bar for powered kinds and, for armour, a swap button.
 * <p>
 * The frame and the labels are {@link PoeScreen}.
 */
public class DisplayScreen extends PoeScreen<DisplayMenu> {

    private static final int ACCENT = 0x4FA8FF;

    /** The energy bar — only the power-drawing kinds draw it at all. */
    private static final int BAR_X = 152;
    private static final int BAR_Y = 22;
    private static final int BAR_W = 12;
    private static final int BAR_H = 52;

    /** The armour swap button, spanning the row of slots. */
    private static final int SWAP_Y = 62;
    private static final int SWAP_H = 14;

    public DisplayScreen(DisplayMenu menu, Inventory inventory, Component title) {
        // 176 × 172 is the GUI's width and height.
        super(menu, inventory, title, 176, 172);
        // The inventory label and separator sit below the display row and the swap button, which
        // ends at 62 + 14 = 76.
        inventoryLabelY = 80;
        separatorY = 77;
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    private DisplayKind kind() {
        return menu.kind();
    }

    /** What each slot takes, for the ghost item shown on an empty slot — a suggestion, not a gate. */
    private static ItemStack ghost(final DisplayKind kind, final int slot) {
        // The switch has no default, so adding a DisplayKind will not compile until it has a ghost
        // here.
        return switch (kind) {
            case ARMOR -> new ItemStack(switch (slot) {
                case 0 -> Items.IRON_HELMET;
                case 1 -> Items.IRON_CHESTPLATE;
                case 2 -> Items.IRON_LEGGINGS;
                // Any slot past 2 falls to boots, which covers slot 3.
                default -> Items.IRON_BOOTS;
            });
            case WEAPONS -> new ItemStack(slot == 0
                    ? Items.IRON_SWORD
                    : Items.BOW);
            case DRONE ->
                new ItemStack(ModItems.DRONES.get(PoeMaterial.VOLTIUM).get());
            case ITEMS -> ItemStack.EMPTY; // free-form slots, no suggestion
        };
    }

    /** The run of slots the armour switch spans, to the pixel, so it looks attached to them. */
    private int swapX() {
        return DisplayMenu.slotX(kind(), 0) - 1;
    }

    private int swapW() {
        // The button runs from one pixel left of the first slot to 19 past the last slot's x. If
        // the first slot were at 44 and the last at 98, it would start at 43 and be 98 + 19 − 43 =
        // 74 wide.
        return DisplayMenu.slotX(kind(), kind().slots() - 1) + 19 - swapX();
    }

    @Override
    protected void renderMainBg(final GuiGraphics g, final float partialTick, final int mouseX, final int mouseY) {
        final int x = leftPos, y = topPos;

        // The menu already placed each slot for this kind; draw a frame over every one and a ghost
        // item over those that are still empty.
        for (int i = 0; i < kind().slots(); i++) {
            final int sx = x + DisplayMenu.slotX(kind(), i), sy = y + DisplayMenu.SLOT_Y;
            PoeGui.accentSlot(g, sx, sy, ACCENT);
            final ItemStack ghost = ghost(kind(), i);
            // ITEMS returns an empty ghost, so its slots get a frame and nothing else.
            if (!menu.getSlot(i).hasItem() && !ghost.isEmpty()) {
                PoeGui.ghost(g, ghost, sx, sy);
            }
        }

        if (kind().powered()) {
            PoeGui.energyBarVertical(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H,
                    menu.energy(), menu.capacity(), ACCENT);
        }

        if (kind() == DisplayKind.ARMOR) {
            // hovering is given GUI-relative coordinates, while the drawing below adds leftPos and
            // topPos itself.
            final boolean hover = hovering(swapX(), SWAP_Y, swapW(), SWAP_H, mouseX, mouseY);
            PoeGui.button(g, font, x + swapX(), y + SWAP_Y, swapW(), SWAP_H,
                    Component.translatable("gui.brinotro.display.swap"), ACCENT, hover, false, true);
        }
    }

    @Override
    protected void renderMainLabels(final GuiGraphics g, final int mouseX, final int mouseY) {
        PoeGui.text(g, font, Component.translatable(
                "gui.brinotro.display." + kind().name().toLowerCase(Locale.ROOT)),
                8, 22, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(final GuiGraphics g, final int mouseX, final int mouseY) {
        // A hint for what belongs in each empty slot.
        for (int i = 0; i < kind().slots(); i++) {
            if (!menu.getSlot(i).hasItem()
                    && hovering(DisplayMenu.slotX(kind(), i), DisplayMenu.SLOT_Y, 16, 16, mouseX, mouseY)) {
                final String key = "gui.brinotro.display.hint."
                        + kind().name().toLowerCase(Locale.ROOT)
                        + (kind() == DisplayKind.ARMOR ? "." + i : "");
                g.renderComponentTooltip(font, List.of(Component.translatable(key)), mouseX, mouseY);
            }
        }
        if (kind().powered() && hovering(BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            // DisplayMenu carries no production figure, so pass 0.
            g.renderComponentTooltip(font,
                    energyTooltip(menu.energy(), menu.capacity(), 0L), mouseX, mouseY);
        }
        if (kind() == DisplayKind.ARMOR && hovering(swapX(), SWAP_Y, swapW(), SWAP_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(Component.translatable(
                    "gui.brinotro.display.swap.hint")), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // The click is only handled on the main tab and for the left button. The mouse coordinates
        // are truncated to whole pixels to match hovering.
        if (isMainTab() && button == 0 && kind() == DisplayKind.ARMOR
                && hovering(swapX(), SWAP_Y, swapW(), SWAP_H, (int) mouseX, (int) mouseY)) {
            sendButton(DisplayMenu.BUTTON_SWAP_ARMOR);
            playClick();
            // Returning true consumes the click, so super never also treats it as a slot click.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
