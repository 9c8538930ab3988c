/*
 * Lists each worn exosuit piece with its energy and modules, and sends a toggle packet to the
 * server when a module's button is pressed. init lays out the rows and places the buttons, and
 * render draws the row contents with the same row heights and scroll offset, so the two layouts
 * must change together. Both tick and mouse scrolling rebuild through init. tick does so when the
 * worn modules differ from init's snapshot, and scrolling does so because button positions are
 * fixed when the buttons are created.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.client.gui.PoeGui;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.network.ExosuitTogglePayload;

/** The Exotraje's modules panel: each worn piece with its energy and installed modules,
 *  with an on/off toggle per module. The content scrolls with the mouse wheel. */
public class ExosuitModulesScreen extends Screen {

    /** The worn pieces; a toggle sends the index of its piece in this array. */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static final int WIDTH = 280;
    /**
     * Heights shared by init and render: 24 per piece header, 20 per module line or empty notice,
     * and 6 between pieces.
     */
    private static final int ROW = 20;
    private static final int HEADER = 24;

    /**
     * Snapshot of each slot's modules from the last init, one entry per SLOTS index; tick compares
     * against it.
     */
    private final List<List<InstalledModule>> shown = new ArrayList<>();
    /**
     * Pixels scrolled down, kept between 0 and the overflow limit computed in mouseScrolled.
     */
    private int scroll;
    private int contentHeight;

    public ExosuitModulesScreen() {
        super(Component.translatable("gui.brinotro.exosuit_modules"));
    }

    private int left() {
        return (this.width - WIDTH) / 2;
    }

    private int top() {
        return 30;
    }

    @Override
    protected void init() {
        // init runs again on every scroll and module change, so old widgets and the old snapshot
        // are dropped first.
        clearWidgets();
        shown.clear();
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        int y = top() - this.scroll;
        for (int piece = 0; piece < SLOTS.length; piece++) {
            ItemStack stack = player.getItemBySlot(SLOTS[piece]);
            // Slots without an exosuit piece still add an empty list, so shown's indices stay
            // aligned with SLOTS.
            List<InstalledModule> modules = stack.getItem() instanceof ExosuitArmorItem ? ModularItem.modules(stack) : List.of();
            this.shown.add(modules);
            if (!(stack.getItem() instanceof ExosuitArmorItem)) continue;
            y += HEADER;
            if (modules.isEmpty()) y += ROW;
            for (int i = 0; i < modules.size(); i++) {
                InstalledModule module = modules.get(i);
                // Fixed copies for the lambda, because piece and i keep changing.
                int p = piece, index = i;
                Component label = Component.translatable(module.enabled() ? "gui.brinotro.module_on" : "gui.brinotro.module_off")
                        .withStyle(module.enabled() ? ChatFormatting.GREEN : ChatFormatting.RED);
                // Buttons only for rows inside the visible area.
                if (y > top() - 4 && y < this.height - 30) {
                    addRenderableWidget(new PoeButton(left() + WIDTH - 74, y + 1, 68, 16, label,
                            module.enabled() ? 0x3DDC6A : 0xFF5D5D, module.enabled(),
                            () -> PacketDistributor.sendToServer(new ExosuitTogglePayload(p, index))));
                }
                y += ROW;
            }
            y += 6;
        }
        // Adding scroll back cancels the offset, so contentHeight is the full layout height; one
        // piece with two modules gives 24 + 40 + 6 = 70.
        this.contentHeight = y + this.scroll - top();
        // The Done button is always added, at a fixed spot that scrolling does not move.
        addRenderableWidget(new PoeButton(this.width / 2 - 50, this.height - 26, 100, 18,
                Component.translatable("gui.done"), 0x2FE6FF, false, this::onClose));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        PoeGui.panel(graphics, left() - 10, 6, WIDTH + 20, this.height - 38, 0x2FE6FF);
    }

    /** Button drawn in the mod's style; a click runs its action. */
    private class PoeButton extends AbstractButton {
        private final int color;
        private final boolean selected;
        private final Runnable action;

        PoeButton(int x, int y, int w, int h, Component label, int color, boolean selected, Runnable action) {
            super(x, y, w, h, label);
            this.color = color;
            this.selected = selected;
            this.action = action;
        }

        @Override
        public void onPress() {
            this.action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            PoeGui.button(g, font, getX(), getY(), this.width, this.height, getMessage(),
                    this.color, isHoveredOrFocused(), this.selected, true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    @Override
    public void tick() {
        // Rebuild when the modules of any worn piece change.
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        for (int piece = 0; piece < SLOTS.length; piece++) {
            ItemStack stack = player.getItemBySlot(SLOTS[piece]);
            List<InstalledModule> now = stack.getItem() instanceof ExosuitArmorItem ? ModularItem.modules(stack) : List.of();
            // Any element-wise difference, including a slot gaining or losing an exosuit piece,
            // triggers a full rebuild.
            if (piece >= this.shown.size() || !now.equals(this.shown.get(piece))) {
                init();
                return;
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The visible content height is the screen height minus 70; content of 300 on a 250-high
        // screen gives max 120, and one wheel notch moves 16 pixels.
        int max = Math.max(0, this.contentHeight - (this.height - 70));
        int next = (int) Math.max(0, Math.min(max, this.scroll - scrollY * 16));
        if (next != this.scroll) {
            this.scroll = next;
            init();
        }
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first and the row contents after them.
        super.render(graphics, mouseX, mouseY, partialTick); // widgets (toggles + Done)
        PoeGui.header(graphics, this.font, this.title, left(), 12, WIDTH, 0x2FE6FF);

        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        int x = left();
        int y = top() - this.scroll;
        boolean any = false;

        // Rows are clipped to the band from top - 4 to 30 above the bottom, the same band init
        // places buttons in.
        graphics.enableScissor(0, top() - 4, this.width, this.height - 30);
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ExosuitArmorItem piece)) continue;
            any = true;
            int color = piece.getPoeMaterial().color();
            // Piece header: name + live energy.
            PoeGui.well(graphics, x, y, WIDTH, 20, color);
            graphics.renderItem(stack, x + 4, y + 2);
            PoeGui.text(graphics, this.font, stack.getHoverName(), x + 24, y + 3, 0xFFE6EEF6);
            // Capacity is floored at 1, so the bar and the text never get zero as their maximum.
            int cap = Math.max(1, piece.capacity(stack));
            int energy = ExosuitArmorItem.getEnergy(stack);
            PoeGui.energyBarHorizontal(graphics, x + 24, y + 12, 120, 5, energy, cap, color);
            // %,d groups digits by the default locale, e.g. 12500 prints as 12,500 in English.
            PoeGui.textRight(graphics, this.font,
                    Component.literal(String.format("%,d / %,d FE", energy, cap)),
                    x + WIDTH - 6, y + 4, 0xFF8C9AAB);
            y += HEADER;

            // The installed modules.
            List<InstalledModule> modules = ModularItem.modules(stack);
            if (modules.isEmpty()) {
                PoeGui.text(graphics, this.font, Component.translatable("tooltip.brinotro.exosuit.no_modules"),
                        x + 8, y + 6, 0xFF5D6877);
                y += ROW;
            }
            for (InstalledModule module : modules) {
                graphics.renderItem(module.toStack(), x + 8, y + 1);
                PoeGui.text(graphics, this.font, module.displayName(), x + 28, y + 6,
                        module.enabled() ? 0xFFE6EEF6 : 0xFF6B737C);
                y += ROW;
            }
            y += 6;
        }
        graphics.disableScissor();

        // Shown only when no slot holds an exosuit piece.
        if (!any) {
            PoeGui.textCentered(graphics, this.font,
                    Component.translatable("gui.brinotro.exosuit_modules.none"),
                    this.width / 2f, this.height / 2f - 4, 0xFF8C9AAB);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the panel is open, so energy values keep updating.
        return false;
    }
}
