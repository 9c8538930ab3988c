/*
 * Draws and handles the tech table screen, whose two tabs are chosen by the menu's current tab
 * value. Each frame, render first sets whether the install button and the recipe grid are visible,
 * then the parent screen calls the background, label and tooltip hooks, and each hook branches on
 * the same tab. Clicks become container button ids sent through the game mode: tab switches,
 * install, and removal of a listed module by row. The module list, its click hit tests and its
 * tooltips all share the row geometry constants and the limit of 8 rows.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.client.gui.TechRecipeBook;
import brinotro.machine.TierColors;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.techtable.TechTableMenu;

/**
 * UI de la Estacion de Tecnologia.
 *
 *  - Pestana 0 -> fabricacion, con la grilla de recetas.
 *  - Pestana 1 -> mejoras: lista de modulos de la pieza, slots de la pieza y del
 *    modulo a instalar + boton INSTALAR.
 */
public class TechTableScreen extends PoeScreen<TechTableMenu> {

    private static final int ACCENT = 0x3FD8E8;
    // Layout de la pestana de mejoras.
    private static final int TAB_Y = 16, TAB_H = 14;
    /**
     * Module rows start at LIST_Y and step by ROW_H, so row i sits at 47 + 8*i; for example, row 3
     * is at 71, in panel-relative coordinates.
     */
    private static final int LIST_X = 80, LIST_Y = 47;
    private static final int ROW_H = 8, LIST_W = 88;
    /**
     * Shared by the bar drawn in renderMainBg and the hover test in renderMainTooltips, so both
     * move together if changed.
     */
    private static final int ENERGY_X = 12, ENERGY_Y = 62, ENERGY_W = 56, ENERGY_H = 6;

    /**
     * Assigned in init; render reads it without a null check, so render relies on init having run.
     */
    private InstallButton installButton;

    public TechTableScreen(TechTableMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 176, 206);
        this.inventoryLabelY = 114;
        this.separatorY = 111;
        // Grilla de recetas de la pestana de fabricacion.
        this.recipeBook = new TechRecipeBook(this, ACCENT,
            141, 82,
            List::of);
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos, y = topPos;
        // Each tab is 78 wide: one spans 8..86 and the other 90..168, leaving a 4 px gap and an 8
        // px right margin in the 176-wide panel.
        addRenderableWidget(new TabButton(x + 8, y + TAB_Y, 78, TechTableMenu.TAB_FABRICATION, TechTableMenu.BUTTON_TAB_FABRICATION,
            Component.translatable("gui.brinotro.tech_table.tab.fabrication")));
        addRenderableWidget(new TabButton(x + 90, y + TAB_Y, 78, TechTableMenu.TAB_UPGRADES, TechTableMenu.BUTTON_TAB_UPGRADES,
            Component.translatable("gui.brinotro.tech_table.tab.upgrades")));
        // A la derecha del slot del modulo.
        installButton = addRenderableWidget(
            new InstallButton(x + ENERGY_X + 22, y + TechTableMenu.MODULE_Y - 1));
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        drawMachineSlots(g);
        if (menu.getTab() == TechTableMenu.TAB_FABRICATION) {
            // FABRICACION: cruz junto a la entrada del material y flecha de flujo.
            int py = y + TechTableMenu.BASE_Y + 7;
            g.fill(x + 69, py, x + 76, py + 1, PoeGui.opaque(ACCENT));
            g.fill(x + 72, py - 3, x + 73, py + 4, PoeGui.opaque(ACCENT));
            int ax = x + LIST_X + 22;
            int aw = 30;
            PoeGui.flowBar(g, ax, py - 1, aw, 3, 1, 1, ACCENT, true);
            // Arrow head after the flow bar: column i runs from py-3+i to py+4-i, giving heights
            // 7, 5, 3 and 1, which forms a triangle pointing right.
            for (int i = 0; i < 4; i++)
                g.fill(ax + aw + i, py - 3 + i, ax + aw + i + 1, py + 4 - i, TierColors.opaque(ACCENT));
        } else {
            // MEJORAS: energia de la pieza + cuadro de la lista.
            ItemStack piece = menu.getPiece();
            // energy is null when there is no piece or the piece exposes no item energy storage;
            // both cases draw an empty bar of 0 out of 1.
            var energy = piece.isEmpty() ? null
                : piece.getCapability(Capabilities.EnergyStorage.ITEM);
            // The Math.max(1, ...) keeps the maximum at least 1, so a storage reporting 0 capacity
            // still gives a nonzero denominator.
            PoeGui.energyBarHorizontal(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                energy == null ? 0L : energy.getEnergyStored(),
                energy == null ? 1L : Math.max(1, energy.getMaxEnergyStored()), ACCENT);
            // The 92x69 well frames the list with a 3 px margin: 88 wide plus margins, and 8 rows
            // of 8 px plus margins.
            PoeGui.well(g, x + LIST_X - 3, y + LIST_Y - 3,
                92, 69, ACCENT);
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        if (menu.getTab() != TechTableMenu.TAB_UPGRADES) return;
        ItemStack piece = menu.getPiece();
        // An empty or non-modular piece shows only the insert prompt, so nothing below runs
        // without a ModularItem.
        if (!(piece.getItem() instanceof ModularItem modular)) {
            PoeGui.text(g, font,
                Component.translatable("gui.brinotro.tech_table.insert_piece"),
                LIST_X, LIST_Y - 11, 0xFF8C9AAB);
            return;
        }
        var list = ModularItem.modules(piece);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.tech_table.slots",
            list.size(), modular.moduleSlots(piece), modular.maxModuleLevel(piece)),
            LIST_X, LIST_Y - 11, 0xFF8C9AAB);
        // At most 8 rows are drawn to fit the well, and mouseClicked and renderMainTooltips use
        // the same limit, so hit tests match the drawn rows.
        for (int i = 0; i < list.size() && i < 8; i++) {
            InstalledModule installed = list.get(i);
            installed.module();
            Component name = installed.displayName();
            int rowY = LIST_Y + i * ROW_H;
            // The width budget is 76 px divided by the text scale, so the scaled name still fits
            // 76 px; at scale 0.5 that allows 152 unscaled units. Disabled modules are drawn grey.
            PoeGui.text(g, font, Component.literal(
                    font.plainSubstrByWidth(name.getString(), (int) (76.0f / PoeGui.textScale()))),
                LIST_X, rowY + 1, installed.enabled() ? 0xFFDDF6FA : 0xFF6B7480);
            boolean dx = isRemoveHovered(i, mouseX, mouseY);
            PoeGui.text(g, font, Component.literal("\u2715"),
                LIST_X + LIST_W - 8, rowY + 1, dx ? 0xFFFF6060 : 0xFFB04040);
        }
    }

    /** Cruz de la fila i en coords relativas al panel. */
    private boolean isRemoveHovered(int i, double mouseX, double mouseY) {
        // The hit box starts 2 px left of the cross glyph drawn at LIST_X + LIST_W - 8 and 1 px
        // above the row, covering 9x8 px.
        return isHovering(LIST_X + LIST_W - 10, LIST_Y + i * ROW_H - 1, 9, 8, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (menu.getTab() == TechTableMenu.TAB_UPGRADES && minecraft != null && minecraft.gameMode != null) {
            int count = ModularItem.modules(menu.getPiece()).size();
            for (int i = 0; i < count && i < 8; i++) {
                if (isRemoveHovered(i, mouseX, mouseY)) {
                    // Ids de boton 100 + i: quitar el modulo de la fila i.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                        TechTableMenu.BUTTON_REMOVE_START + i);
                    // Returning true consumes the click, so the parent screen does not also treat
                    // it as a slot or widget click.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Visibility is reset every frame before super.render, and a hidden widget is neither
        // drawn nor clickable.
        installButton.visible = menu.getTab() == TechTableMenu.TAB_UPGRADES;
        // La grilla de recetas solo se muestra en la pestana de fabricacion.
        recipeBook.setVisible(menu.getTab() == TechTableMenu.TAB_FABRICATION);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        if (menu.getTab() != TechTableMenu.TAB_UPGRADES) {
            // On the fabrication tab, the only tooltip is for the empty base slot, which is found
            // by its position rather than its index.
            if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.isActive()
                && hoveredSlot.x == TechTableMenu.BASE_X && hoveredSlot.y == TechTableMenu.BASE_Y)
                g.renderTooltip(font, Component.translatable("gui.brinotro.tech_table.base_slot"), mouseX, mouseY);
            return;
        }
        ItemStack piece = menu.getPiece();
        // The energy bar hover is checked first, then the empty piece and module slots, then the
        // removal crosses; only the first match shows a tooltip.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mouseX, mouseY) && !piece.isEmpty()) {
            var energy = piece.getCapability(Capabilities.EnergyStorage.ITEM);
            if (energy != null)
                g.renderTooltip(font, Component.translatable("gui.brinotro.energy",
                    GuiHelper.formatNumber(energy.getEnergyStored()),
                    GuiHelper.formatNumber(energy.getMaxEnergyStored())), mouseX, mouseY);
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.isActive()) {
            // The slots are told apart by their coordinates, which must match the positions the
            // menu uses.
            if (hoveredSlot.x == TechTableMenu.PIECE_X && hoveredSlot.y == TechTableMenu.PIECE_Y)
                g.renderTooltip(font, Component.translatable("gui.brinotro.tech_table.piece_slot"), mouseX, mouseY);
            else if (hoveredSlot.x == TechTableMenu.MODULE_X && hoveredSlot.y == TechTableMenu.MODULE_Y)
                g.renderTooltip(font, Component.translatable("gui.brinotro.tech_table.module_slot"), mouseX, mouseY);
        } else {
            int count = ModularItem.modules(piece).size();
            for (int i = 0; i < count && i < 8; i++)
                if (isRemoveHovered(i, mouseX, mouseY))
                    g.renderTooltip(font, Component.translatable("gui.brinotro.tech_table.remove").withStyle(ChatFormatting.RED), mouseX, mouseY);
        }
    }

    /** Pestana superior: cambia de pestana en cliente y servidor. */
    private class TabButton extends AbstractButton {
        /**
         * Compared with the menu's tab to draw this button as the open one.
         */
        private final int tab;
        private final int buttonId;

        TabButton(int x, int y, int w, int tab, int buttonId, Component label) {
            super(x, y, w, TAB_H, label);
            this.tab = tab;
            this.buttonId = buttonId;
        }

        @Override
        public void onPress() {
            // The player is needed for the local clickMenuButton call below.
            if (minecraft == null || minecraft.gameMode == null || minecraft.player == null)
                return;
            // Se aplica en cliente al momento y ademas se envia al servidor.
            menu.clickMenuButton(minecraft.player, buttonId);
            // Without this the server menu would stay on the old tab while the client had already
            // switched.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean open = menu.getTab() == tab;
            PoeGui.button(g, font, getX(), getY(), width, height, getMessage(),
                ACCENT, isHoveredOrFocused(), open, true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /** Confirmar un upgrade: activo solo con pieza + modulo puestos. */
    private class InstallButton extends AbstractButton {
        /**
         * 46x18 px, placed in init to the right of the module slot.
         */
        InstallButton(int x, int y) {
            super(x, y, 46, 18, Component.translatable("gui.brinotro.tech_table.install"));
        }

        @Override
        public void onPress() {
            if (minecraft == null || minecraft.gameMode == null) return;
            // Sent whether or not both stacks are present; readiness only changes how the button
            // looks.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, TechTableMenu.BUTTON_INSTALL);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // ready affects both the enabled look and the hover highlight, which appears only when
            // ready is true.
            boolean ready = !menu.getPiece().isEmpty() && !menu.getModuleStack().isEmpty();
            PoeGui.button(g, font, getX(), getY(), width, height, getMessage(),
                0x3FC86A, isHoveredOrFocused() && ready, false, ready);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
