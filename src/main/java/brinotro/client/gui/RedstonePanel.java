/*
 * Draws the power tab of a machine screen and handles its clicks. The tab has an enable toggle,
 * one selectable row per redstone mode, and a status line. Each frame, all displayed state is read
 * from slot 0 of the synced container data and from the powered supplier. Clicks never change
 * local state; they send button ids through the screen, so the display changes only once the
 * synced data does. render, mouseClicked and tooltip repeat the same rectangles, so the layout
 * constants must change together.
 */
package brinotro.client.gui;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.machine.RedstoneMode;
import brinotro.machine.side.MachineUiData;

/**
 * The power and redstone tab.
 * <p>
 * Shows the enable toggle and the redstone mode options. The machine runs only
 * while it is <i>enabled</i> <b>and</b> the chosen {@link RedstoneMode} allows the
 * live signal; both gates are spelled out, so the player can tell whether the
 * machine is actually running.
 */
public class RedstonePanel implements PoeScreen.TabPanel {

    /**
     * Y offsets are relative to the gui top; option rows are OPTION_STEP apart, leaving a 2-pixel
     * gap between rows 19 pixels high.
     */
    private static final int TOGGLE_Y = 34;
    private static final int TOGGLE_H = 18;
    private static final int OPTION_Y = 72;
    private static final int OPTION_H = 19;
    private static final int OPTION_STEP = 21;

    private final PoeScreen<?> screen;
    private final ContainerData data;
    /**
     * Live redstone signal at the machine, polled once per frame for the status line.
     */
    private final BooleanSupplier powered;
    /**
     * Panel width in pixels; the toggle and the option rows span it minus a 12-pixel margin on
     * each side.
     */
    private final int width;

    public RedstonePanel(PoeScreen<?> screen, ContainerData data, BooleanSupplier powered, int width) {
        this.screen = screen;
        this.data = data;
        this.powered = powered;
        this.width = width;
    }

    /** The vanilla item icon for each mode. */
    private static ItemStack icon(RedstoneMode mode) {
        // The switch has no default, so a new RedstoneMode constant will not compile until it is
        // given an icon here.
        return new ItemStack(switch (mode) {
            case IGNORE -> Items.GUNPOWDER;
            case HIGH -> Items.REDSTONE_TORCH;
            case LOW -> Items.LEVER;
        });
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Screen y of option row i. For example, row 2 sits at top + 72 + 42 = top + 114. Rows follow
     * enum order, so reordering RedstoneMode moves the rows and the ids they send.
     */
    private int optionY(int i) {
        return screen.getGuiTop() + OPTION_Y + i * OPTION_STEP;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop();
        int acc = screen.accent();

        // Both values reflect the last state the server synced, not a click still in flight.
        boolean enabled = MachineUiData.enabled(data, 0);
        RedstoneMode mode = MachineUiData.redstone(data, 0);

        PoeGui.text(g, font, Component.translatable("gui.brinotro.control.machine"),
                x + 12, y + TOGGLE_Y - 10, 0xFF8C9AAB);
        int tw = width - 24;
        // Green when enabled, red when disabled; the hover flag uses the same rectangle that
        // mouseClicked tests.
        PoeGui.button(g, font, x + 12, y + TOGGLE_Y, tw, TOGGLE_H,
                Component.translatable(enabled
                        ? "gui.brinotro.control.enabled"
                        : "gui.brinotro.control.disabled"),
                enabled ? 0x3DDC6A : 0xFF5D5D,
                in(mouseX, mouseY, x + 12, y + TOGGLE_Y, tw, TOGGLE_H), enabled, true);

        PoeGui.text(g, font, Component.translatable("gui.brinotro.control.redstone"),
                x + 12, y + OPTION_Y - 10, 0xFF8C9AAB);
        for (RedstoneMode option : RedstoneMode.values()) {
            int oy = optionY(option.ordinal());
            boolean active = option == mode;
            boolean hovered = in(mouseX, mouseY, x + 12, oy, tw, OPTION_H);

            // The active row gets an accent fill at alpha 0x40 and a full-alpha rim. A hovered row
            // also gets the full rim, and any other row gets a rim at 0x60.
            PoeGui.chamfer(g, x + 12, oy, tw, OPTION_H, 3, active ? PoeGui.argb(0x40, acc) : 0xD00A0E14);
            PoeGui.chamferOutline(g, x + 12, oy, tw, OPTION_H, 3,
                    PoeGui.argb((active || hovered) ? 0xFF : 0x60, acc));

            g.renderItem(icon(option), x + 15, oy + 1);

            // Translation keys come from the lower-cased constant name, for example HIGH becomes
            // gui.brinotro.redstone.high.name and .desc.
            String key = option.name().toLowerCase();
            PoeGui.text(g, font, Component.translatable("gui.brinotro.redstone." + key + ".name"),
                    x + 36, oy + 2, active ? 0xFFE6EEF6 : 0xFF8C9AAB);
            PoeGui.text(g, font, Component.translatable("gui.brinotro.redstone." + key + ".desc"),
                    x + 36, oy + 10, 0xFF5D6877);
            if (active) {
                // A filled dot, right-aligned 5 pixels inside the row, marks the current mode.
                PoeGui.textRight(g, font, Component.literal("\u25CF"), x + 12 + tw - 5, oy + 6, PoeGui.opaque(acc));
            }
        }

        boolean signal = powered.getAsBoolean();
        // Both gates must pass: a disabled machine reads halted whatever the signal, and an
        // enabled one runs only if the mode accepts the current signal.
        boolean running = enabled && mode.allows(signal);
        // The status line takes the slot one row past the last option; with three modes that is
        // top + 72 + 63 + 2 = top + 137.
        int sy = optionY(RedstoneMode.values().length) + 2;
        PoeGui.text(g, font, Component.translatable("gui.brinotro.control.signal",
                        Component.translatable(signal
                                ? "gui.brinotro.control.signal.on"
                                : "gui.brinotro.control.signal.off")),
                x + 12, sy, signal ? 0xFFFF5D5D : 0xFF8C9AAB);
        PoeGui.textRight(g, font, Component.translatable(running
                        ? "gui.brinotro.control.running"
                        : "gui.brinotro.control.halted"),
                x + width - 12, sy, running ? 0xFF5DFF8F : 0xFFFFC14A);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop();
        int tw = width - 24;
        if (in(mouseX, mouseY, x + 12, y + TOGGLE_Y, tw, TOGGLE_H)) {
            // The toggle sends a fixed id rather than the new value, so the flip is decided from
            // whatever state the server holds.
            screen.sendButton(MachineUiData.BUTTON_TOGGLE_ENABLED);
            screen.playClick();
            return true;
        }
        for (RedstoneMode option : RedstoneMode.values()) {
            if (in(mouseX, mouseY, x + 12, optionY(option.ordinal()), tw, OPTION_H)) {
                // Each mode's id is BUTTON_REDSTONE plus its ordinal, so the receiving side must
                // decode the same ordinals.
                screen.sendButton(MachineUiData.BUTTON_REDSTONE + option.ordinal());
                screen.playClick();
                return true;
            }
        }
        // False means no control of this tab was hit.
        return false;
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop();
        int tw = width - 24;
        if (in(mouseX, mouseY, x + 12, y + TOGGLE_Y, tw, TOGGLE_H)) {
            return List.of(Component.translatable("gui.brinotro.control.toggle.desc")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Only the toggle has a tooltip; null means nothing to show at this point.
        return null;
    }
}
