/*
 * Renders the drone's container screen as a 98 px left column and a 176 px right panel. The left
 * column holds health, an energy bar, a module count, three movement buttons and a plasma target
 * cycler; the right panel holds the menu's item slots. Each button draws itself through GuiHelper
 * and only sends its index to the server through the container button-click packet. Every frame
 * the screen reads state back from the menu getters. In render, after the normal item tooltip, at
 * most one extra tooltip is chosen by hover position: the energy bar, then the target button, then
 * empty module slots.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import brinotro.client.gui.PoeGui;
import brinotro.drone.DroneEntity;
import brinotro.drone.DroneMenu;
import brinotro.drone.DroneModule;

/** Drone inventory: energy bar, module-slot accents, mode palette and plasma target selector. */
public class DroneScreen extends AbstractContainerScreen<DroneMenu> {
    private static final int ACCENT = 0x3AD8FF;
    private static final int SIDE_H = 132;
    private static final int BAR_X = 5, BAR_Y = 18, BAR_W = 88, BAR_H = 6;
    private static final int BUTTON_X = 5, BUTTON_W = 88, BUTTON_H = 13;
    /**
     * Offsets from topPos: the first three rows are follow, stay and recall, and the fourth is the
     * plasma target button, whose caption renderLabels draws 9 px above it.
     */
    private static final int[] BUTTON_Y = {64, 79, 94, 113};
    /**
     * Indexed by the target mode after floorMod by DroneEntity.TARGETS, so it needs at least
     * TARGETS entries.
     */
    private static final int[] TARGET_COLORS = {0xFF5A5A, 0x39FF6A, 0xFFC83A, 0x9AA0A6};

    public DroneScreen(DroneMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 276 = 98 px left panel + 2 px gap + 176 px right panel, as drawn in renderBg; the labels
        // start at x 108 so they sit inside the right panel.
        this.imageWidth = 276;
        this.imageHeight = 222;
        this.titleLabelX = 108;
        this.inventoryLabelX = 108;
        this.inventoryLabelY = 129;
    }

    @Override
    protected void init() {
        super.init();
        String[] keys = {"gui.brinotro.drone.follow", "gui.brinotro.drone.stay", "gui.brinotro.drone.recall"};
        int[] colors = {0x39FF6A, 0xFFC83A, 0xFF5A5A};
        for (int i = 0; i < 3; i++) {
            // The loop index is copied so the anonymous button can capture it. It serves as the
            // button id sent to the server and as the index into keys and colors.
            int id = i;
            addRenderableWidget(new AbstractButton(leftPos + BUTTON_X, topPos + BUTTON_Y[i], BUTTON_W, BUTTON_H, Component.translatable(keys[i])) {
                @Override
                protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                    // Only follow (0) and stay (1) light up when the synced mode equals their id;
                    // recall (2) lights up only on hover or focus.
                    boolean selected = id < 2 && menu.getMode() == id;
                    GuiHelper.drawButton(g, font, getX(), getY(), width, height, getMessage(), colors[id], selected || isHoveredOrFocused());
                }

                @Override
                public void onPress() {
                    click(id);
                }

                @Override
                protected void updateWidgetNarration(NarrationElementOutput output) {
                    this.defaultButtonNarrationText(output);
                }
            });
        }
        // The message is left empty because the label is rebuilt on every frame from the current
        // target mode.
        addRenderableWidget(new AbstractButton(leftPos + BUTTON_X, topPos + BUTTON_Y[3], BUTTON_W, BUTTON_H, Component.empty()) {
            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // floorMod keeps the index within 0..TARGETS-1 even for a negative synced value,
                // e.g. -1 with TARGETS 4 gives 3.
                int mode = Math.floorMod(menu.getTargetMode(), DroneEntity.TARGETS);
                GuiHelper.drawButton(g, font, getX(), getY(), width, height,
                        Component.translatable("gui.brinotro.drone.target." + mode), TARGET_COLORS[mode], true);
            }

            @Override
            public void onPress() {
                click(3);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                this.defaultButtonNarrationText(output);
            }
        });
    }

    /**
     * Nothing changes locally: the id goes to the server with menu.containerId, and the new mode
     * only shows once the menu data syncs back. The click is dropped if minecraft or gameMode is
     * null.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        GuiHelper.drawPanel(g, x, y, 98, SIDE_H, ACCENT);
        GuiHelper.drawPanel(g, x + 100, y, 176, imageHeight, ACCENT);

        // Capacity is clamped to at least 1 so the bar's fill ratio never divides by zero on a
        // drone with 0 capacity.
        GuiHelper.drawEnergyBarHorizontal(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H, menu.getEnergy(), Math.max(1, menu.getCapacity()));

        // Module slots are the first MODULE_SLOTS menu slots, placed 18 px apart. Those below
        // getModuleSlots are drawn accented and the rest locked, e.g. with 2 unlocked out of 4,
        // slots 0–1 are accented and 2–3 locked.
        for (int i = 0; i < DroneEntity.MODULE_SLOTS; i++) {
            int sx = x + DroneMenu.MODULE_X + i * 18;
            int sy = y + DroneMenu.MODULE_Y;
            if (i < menu.getModuleSlots()) GuiHelper.drawAccentSlot(g, sx, sy, ACCENT);
            else GuiHelper.drawLockedSlot(g, sx, sy);
        }

        // The remaining slots get a plain frame only while active, so disabled slots leave no
        // empty frame behind.
        for (int i = DroneEntity.MODULE_SLOTS; i < menu.slots.size(); i++)
            if (menu.slots.get(i).isActive())
                GuiHelper.drawSlot(g, x + menu.slots.get(i).x, y + menu.slots.get(i).y);

        GuiHelper.drawSeparator(g, x + 100 + 6, y + 140 - 14, 164);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        PoeGui.text(g, font, title, this.titleLabelX, this.titleLabelY, 0xFFE6EEF6);
        PoeGui.text(g, font, playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.drone.health",
                String.format("%.0f", menu.getHealth()), String.format("%.0f", menu.getMaxHealth())),
                5f, 7f, 0xFFFF8A8A);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.drone.modules", menu.installedModules() + "/" + menu.getModuleSlots()),
                5f, 29f, 0xFF7FF4FF);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.drone.plasma"), 5f, BUTTON_Y[3] - 9, 0xFF8C9AAB);
        // The hint is centered on the right panel: 100 + 176/2 = x 188.
        if (!menu.hasCollector())
            PoeGui.textCentered(g, font, Component.translatable("gui.brinotro.drone.no_collector"),
                    100 + (176 / 2f), 94f, 0xFF8C9AAB);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The item tooltip is drawn first. isHovering takes coordinates relative to
        // leftPos/topPos, which is why the same BAR and BUTTON constants used for drawing are
        // reused here.
        renderTooltip(g, mouseX, mouseY);
        if (isHovering(BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.energy_long",
                    GuiHelper.formatNumber(menu.getEnergy()), GuiHelper.formatNumber(menu.getCapacity())), mouseX, mouseY);
        } else if (isHovering(BUTTON_X, BUTTON_Y[3], BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.brinotro.drone.target.help"));
            DroneEntity drone = menu.getDrone();
            // The combat line needs the drone entity on the client, so it is skipped while
            // getDrone returns null.
            if (drone != null && drone.hasClient(DroneModule.COMBAT)) {
                lines.add(Component.translatable("gui.brinotro.drone.target.combat").withStyle(ChatFormatting.GREEN));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else {
            // Only empty module slots get the hint, since occupied ones already show the item
            // tooltip drawn above.
            for (int i = 0; i < DroneEntity.MODULE_SLOTS; i++)
                if (!menu.slots.get(i).hasItem() && isHovering(DroneMenu.MODULE_X + i * 18, DroneMenu.MODULE_Y, 16, 16, mouseX, mouseY)) {
                    g.renderComponentTooltip(font, List.of(i < menu.getModuleSlots()
                            ? Component.translatable("gui.brinotro.drone.module_slot")
                            : Component.translatable("gui.brinotro.drone.module_slot.locked").withStyle(ChatFormatting.RED)), mouseX, mouseY);
                }
        }
    }
}
