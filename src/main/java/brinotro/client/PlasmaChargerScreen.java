/*
 * Draws the charger's panel: framed charge slots with placeholder icons when empty, two status
 * wells, a vertical energy bar, rate and range text, the linked-player list, two buttons and hover
 * tooltips. Button labels, colours and highlight are suppliers read again on every render, so the
 * buttons follow the menu's synced state without being rebuilt. Presses only send a button id
 * through sendButton; the screen never changes charger state itself. Link status is whether the
 * local player's UUID is a key in the charger's linked map, and the listed names are that map's
 * values. The range line depends on the tier and a config flag.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.charger.PlasmaChargerBlockEntity;
import brinotro.charger.PlasmaChargerMenu;
import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.registry.ModItems;

/** Plasma Charger panel: charge slots, wireless and link buttons, rate, range and linked players. */
public class PlasmaChargerScreen extends PoeScreen<PlasmaChargerMenu> {

    /**
     * Energy bar rectangle, relative to the panel origin. renderMainTooltips reuses it with one
     * pixel added on every side, so the hover area is x 181 to 194 and moving the bar means
     * changing only these values.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;

    /**
     * Both buttons share BUTTON_Y, BUTTON_W and BUTTON_H, and the tooltip hit tests reuse them. At
     * x 12 and x 95 the buttons span 12–91 and 95–174, ending where the 162-wide wells end (12 +
     * 162 = 174).
     */
    private static final int STATS_Y = 66, BUTTON_Y = 102, BUTTON_W = 79, BUTTON_H = 14;
    /**
     * The linked well starts 4 px above this, the count heading sits on it, and the wrapped names
     * go one line height plus 2 below.
     */
    private static final int LINKED_Y = 124;

    public PlasmaChargerScreen(PlasmaChargerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The tier and the info lines are passed as method references rather than as values taken
        // at construction.
        addMachineTabs(menu.getCharger(), menu.getUiData(), menu::getTier, separatorY, this::info);
    }

    /**
     * The accent follows the tier, so frames, slots and the bar change colour when the core
     * changes.
     */
    @Override protected int accent() { return tierAccent(menu.getTier()); }

    @Override protected void init() {
        // super.init() must run first because it sets leftPos and topPos, which button() uses to
        // place the widgets.
        super.init();
        // Wireless toggle: its label, its colour (cyan on, grey off) and its selected highlight
        // all come from menu.isWireless(), so the display changes only after the menu reports the
        // new state.
        addRenderableWidget(button(12, PlasmaChargerMenu.BUTTON_WIRELESS,
                () -> Component.translatable(menu.isWireless()
                        ? "gui.brinotro.charger.wireless_on"
                        : "gui.brinotro.charger.wireless_off"),
                () -> menu.isWireless() ? 0x3AD7FF : 0x7A838C,
                () -> menu.isWireless()));
        // Link toggle: red "unlink" while the local player is linked, green "link" otherwise. Its
        // selected supplier is constant false, so it is never drawn highlighted.
        addRenderableWidget(button(95, PlasmaChargerMenu.BUTTON_LINK,
                () -> Component.translatable(isLinked()
                        ? "gui.brinotro.charger.unlink" : "gui.brinotro.charger.link"),
                () -> isLinked() ? 0xE0463A : 0x39FF6A, () -> false));
    }

    private boolean isLinked() {
        // Gives false when there is no client or no player yet, instead of reading a UUID from
        // null.
        return minecraft != null && minecraft.player != null
                && menu.getCharger().getLinked().containsKey(minecraft.player.getUUID());
    }

    /**
     * Builds a button at a panel-relative x on the shared button row. The message starts empty and
     * is replaced from label on every render.
     */
    private AbstractButton button(int x, int id, Supplier<Component> label,
                                  IntSupplier color, BooleanSupplier selected) {
        return new AbstractButton(leftPos + x, topPos + BUTTON_Y, BUTTON_W, BUTTON_H,
                Component.empty()) {
            @Override public void onPress() { sendButton(id); }

            @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                // Resetting the message each frame keeps the text, and the narration that reads
                // getMessage(), in step with the current state.
                setMessage(label.get());
                PoeGui.button(g, font, getX(), getY(), width, height, getMessage(),
                        color.getAsInt(), isHoveredOrFocused(), selected.getAsBoolean(), true);
            }

            @Override protected void updateWidgetNarration(NarrationElementOutput out) {
                defaultButtonNarrationText(out);
            }
        };
    }

    /**
     * Slot frames are placed from the menu's own slot coordinates, so the layout comes from the
     * menu and not from this screen.
     */
    @Override protected void renderMainBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, a = accent();

        /* placeholder icons for empty slots: four armor pieces, a gauntlet, a drone, the core */
        ItemStack[] ghosts = {
                new ItemStack(Items.IRON_HELMET), new ItemStack(Items.IRON_CHESTPLATE),
                new ItemStack(Items.IRON_LEGGINGS), new ItemStack(Items.IRON_BOOTS),
                new ItemStack(ModItems.GAUNTLETS.values().iterator().next().get()),
                new ItemStack(ModItems.DRONES.values().iterator().next().get()),
                new ItemStack(ModItems.TIER_CORE_1.get())
        };
        // ghosts is indexed by slot index, so slots must stay in the order four armor pieces,
        // gauntlet, drone, core, and SLOTS must not exceed its seven entries.
        for (int i = 0; i < PlasmaChargerBlockEntity.SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            int sx = x + slot.x, sy = y + slot.y;
            // Only the core slot gets the accent frame; every other charger slot uses the plain
            // frame.
            if (i == PlasmaChargerBlockEntity.SLOT_CORE) PoeGui.accentSlot(g, sx, sy, a); else PoeGui.slot(g, sx, sy, a);
            // The placeholder is drawn only under an empty slot, so a real item is never covered.
            if (!slot.hasItem()) PoeGui.ghost(g, ghosts[i], sx, sy);
        }

        /* status wells: readings and linked names get their own bands */
        PoeGui.well(g, x + 12, y + STATS_Y - 4, 162, 32, a);
        PoeGui.well(g, x + 12, y + LINKED_Y - 4, 162, 26, a);

        // The fill is drawn from the menu's energy and capacity values.
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), a);
    }

    /**
     * Chooses the range line by tier. Tier 0 or below gives red "no core". Tier 5 or above gives
     * purple "range_any" only while cross-dimension charging is on, still with the numeric range.
     * Every other case is aqua. So tier 5 with the flag off shows the aqua line, the same as tier
     * 3.
     */
    private Component range() {
        int tier = menu.getTier();
        if (tier <= 0) {
            return Component.translatable("gui.brinotro.charger.no_core")
                    .withStyle(ChatFormatting.RED);
        }
        if (tier >= 5 && PoeConfig.CHARGER_CROSS_DIMENSION.get()) {
            return Component.translatable("gui.brinotro.charger.range_any",
                            PoeConfig.chargerRange(tier))
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
        }
        return Component.translatable("gui.brinotro.charger.range", PoeConfig.chargerRange(tier))
                .withStyle(ChatFormatting.AQUA);
    }

    /**
     * Coordinates here are relative to the panel, unlike the background pass, which adds leftPos
     * and topPos itself.
     */
    @Override protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getTier());

        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.armor"),
                14, 29, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.items"),
                104, 29, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.core"),
                154, 29, 0xFF8C9AAB);

        // Rate is looked up from config by tier. The rate and range rows sit inside the stats
        // well, which spans y 62 to 94.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.rate",
                        PoeGui.number(PoeConfig.chargerRate(menu.getTier())))
                .withStyle(ChatFormatting.GREEN), 18, 68, 0xFFE6EEF6);
        // The range row goes one line height plus 3 below the rate row, which starts at y 68.
        PoeGui.text(g, font, range(), 18, 70 + PoeGui.lineHeight() + 3, 0xFFE6EEF6);

        /* linked players, wrapped */
        List<String> names = new ArrayList<>(menu.getCharger().getLinked().values());
        // The heading shows the count, and the names below it follow the linked map's value
        // iteration order.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.linked", names.size()),
                18, LINKED_Y, 0xFF8C9AAB);
        // Wrapped at 150 px, with a dash when nobody is linked, so the band never renders empty.
        PoeGui.textWrapped(g, font,
                Component.literal(names.isEmpty() ? "-" : String.join(", ", names)),
                18, LINKED_Y + PoeGui.lineHeight() + 2, 150, 0xFFAEB7C0);
    }

    /**
     * The checks run in a fixed order and the first match returns, so at most one tooltip shows
     * per frame. Hit areas use panel-relative coordinates, matching the button offsets 95 and 12.
     */
    @Override protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), 0),
                    mouseX, mouseY);
            return;
        }
        if (isHovering(95, BUTTON_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            g.renderTooltip(font,
                    Component.translatable("gui.brinotro.charger.link.tooltip"), mouseX, mouseY);
            return;
        }
        if (isHovering(12, BUTTON_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            g.renderTooltip(font,
                    Component.translatable("gui.brinotro.charger.wireless.tooltip"), mouseX, mouseY);
            return;
        }
        // An empty slot with an index below SLOTS gets a description: the core slot its own text,
        // the rest a shared charge-slot text.
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < PlasmaChargerBlockEntity.SLOTS) {
            g.renderTooltip(font, Component.translatable(hoveredSlot.index == PlasmaChargerBlockEntity.SLOT_CORE
                            ? "gui.brinotro.core_slot.desc"
                            : "gui.brinotro.charger.slot.desc"), mouseX, mouseY);
        }
    }

    /**
     * Lines for the info tab: the rate, the range (the same text as the panel) and the buffer
     * capacity.
     */
    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("charger", List.of(
                InfoPanel.Line.of(Component.translatable("gui.brinotro.charger.rate",
                        PoeGui.number(PoeConfig.chargerRate(menu.getTier())))),
                InfoPanel.Line.of(range()),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.info.buffer",
                        PoeGui.number(menu.getCapacity())))), menu.getUiData());
    }
}
