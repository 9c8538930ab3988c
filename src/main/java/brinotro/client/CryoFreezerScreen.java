/*
 * Drives the freezer's menu in three passes, plus click handling. The background pass draws the
 * product buttons, both fluid tanks, the progress arrow, the output slot frames, the info well and
 * the energy bar, all from values read through the menu. The label pass writes the product name,
 * the status line and the batch line. The tooltip pass checks which region the mouse is over. A
 * click on a product button sends a numbered button id instead of changing anything locally.
 * Button positions are computed as BUTTON_X plus ordinal times BUTTON_STEP in drawing, tooltips
 * and clicks alike, so the three must change together.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.freezer.CryoFreezerMenu;
import brinotro.registry.ModFluids;

/**
 * The freezing unit: product selector, water and cryofluid tanks, cycle progress, output slots
 * and energy. When it cannot run it says why, coloured by whether that is a failure.
 */
public class CryoFreezerScreen extends PoeScreen<CryoFreezerMenu> {

    private static final int ACCENT = 0x6FD8FF;

    // Product selector.
    private static final int BUTTON_X = 44;
    private static final int BUTTON_Y = 24;
    private static final int BUTTON_STEP = 22;
    private static final int BUTTON_SIZE = 20;

    // Tanks flank the unit.
    private static final int WATER_X = 44;
    private static final int CRYO_X = 160;
    private static final int TANK_Y = 52;
    private static final int TANK_W = 14;
    private static final int TANK_H = 58;

    // Progress arrow towards the output slots.
    private static final int FLOW_X = 64;
    private static final int FLOW_Y = 72;
    private static final int FLOW_W = 46;

    private static final int ENERGY_X = 182;
    private static final int ENERGY_Y = 26;
    private static final int ENERGY_W = 12;
    private static final int ENERGY_H = 120;

    private static final int INFO_X = 12;
    private static final int INFO_Y = 116;
    private static final int INFO_W = 162;
    private static final int INFO_H = 30;

    public CryoFreezerScreen(CryoFreezerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The info tab gets a method reference, so its lines are rebuilt from the freezer's
        // current values each time the tab calls it.
        addMachineTabs(menu.getFreezer(), menu.getUiData(),
                () -> 0,
                separatorY, this::info);
        enableSoundButton(menu.getFreezer());
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    /**
     * True only for STATUS_WORKING; the progress bar receives it as its last argument.
     */
    private boolean working() {
        return menu.getStatus() == CryoFreezerBlockEntity.STATUS_WORKING;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        drawMachineSlots(g);

        CryoFreezerBlockEntity freezer = menu.getFreezer();

        // Product selector — locked ones are dimmed, the chosen one is framed.
        for (CryoFreezerBlockEntity.Product p : CryoFreezerBlockEntity.Product.values()) {
            // With a step of 22 and a size of 20, buttons are separated by a 2-pixel gap. For
            // example, ordinal 2 spans x+88 to x+108.
            int bx = x + BUTTON_X + p.ordinal() * BUTTON_STEP;
            int by = y + BUTTON_Y;
            boolean chosen = menu.getProduct() == p;
            boolean unlocked = freezer.unlocked(p);
            // The outer fill acts as a one-pixel frame, accent-coloured when chosen, and the inset
            // fill is the face. The 16-pixel icon sits 2 pixels in.
            g.fill(bx, by, bx + BUTTON_SIZE, by + BUTTON_SIZE, chosen ? PoeGui.argb(192, ACCENT) : 0xFF1A1E24);
            g.fill(bx + 1, by + 1, bx + BUTTON_SIZE - 1, by + BUTTON_SIZE - 1, chosen ? 0xFF14303C : 0xFF0E1116);
            g.renderItem(p.icon(), bx + 2, by + 2);
            // Drawn after the icon so the translucent dark layer covers the item as well as the
            // face.
            if (!unlocked) g.fill(bx + 1, by + 1, bx + BUTTON_SIZE - 1, by + BUTTON_SIZE - 1, 0xA0000000);
        }

        // The two tanks: raw water in, cryofluid out.
        GuiHelper.drawFluidTank(g, x + WATER_X, y + TANK_Y, TANK_W, TANK_H,
                new FluidStack(Fluids.WATER, 1), menu.getWater(),
                Math.max(1, PoeConfig.FREEZER_WATER_TANK.get()));
        GuiHelper.drawFluidTank(g, x + CRYO_X, y + TANK_Y, TANK_W, TANK_H,
                new FluidStack(ModFluids.CRYOFLUID.get(), 1), menu.getCryofluid(),
                Math.max(1, PoeConfig.FREEZER_CRYOFLUID_TANK.get()));

        // Cycle progress bar with an arrow head.
        PoeGui.flowBar(g, x + FLOW_X, y + FLOW_Y, FLOW_W, 3, menu.getProgress(), menu.getCycle(), ACCENT, working());
        // Four one-pixel columns shrink from 7 pixels tall to 1 (i=0 spans FLOW_Y-2 to FLOW_Y+5,
        // i=3 spans FLOW_Y+1 to FLOW_Y+2). Together they form a right-pointing head at the bar's
        // end.
        for (int i = 0; i < 4; i++) {
            g.fill(x + FLOW_X + FLOW_W + i, y + FLOW_Y - 2 + i,
                    x + FLOW_X + FLOW_W + i + 1, y + FLOW_Y + 5 - i, PoeGui.opaque(ACCENT));
        }

        // The four output slots.
        for (int i = 0; i < CryoFreezerBlockEntity.OUTPUTS; i++) {
            // Two slots per row with an 18-pixel pitch: i%2 picks the column and i/2 the row, so
            // i=3 lands at (+18, +18).
            PoeGui.accentSlot(g, x + CryoFreezerMenu.OUTPUT_X + (i % 2) * 18, y + CryoFreezerMenu.OUTPUT_Y + (i / 2) * 18, ACCENT);
        }

        PoeGui.well(g, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, ACCENT);
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H, menu.getEnergy(), menu.getCapacity(), ACCENT);
    }

    /** Why the machine stands: running, or the specific reason it cannot. */
    private Component status() {
        int code = menu.getStatus();
        // Every code except TIER_LOW builds its key from statusKey. TIER_LOW uses a fixed key
        // because its text takes the product's minimum tier as an argument.
        String key = code == CryoFreezerBlockEntity.STATUS_TIER_LOW
                ? "gui.brinotro.cryo_freezer.status.tier_low"
                : "gui.brinotro.cryo_freezer.status." + CryoFreezerBlockEntity.statusKey(code);
        // Aqua when working, red when failed(code) reports a failure, grey for any other idle
        // reason.
        ChatFormatting color = code == CryoFreezerBlockEntity.STATUS_WORKING ? ChatFormatting.AQUA
                : CryoFreezerBlockEntity.failed(code) ? ChatFormatting.RED : ChatFormatting.GRAY;
        return code == CryoFreezerBlockEntity.STATUS_TIER_LOW
                ? Component.translatable(key, menu.getProduct().minTier()).withStyle(color)
                : Component.translatable(key).withStyle(color);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        CryoFreezerBlockEntity freezer = menu.getFreezer();
        // Label coordinates omit leftPos and topPos, unlike the background pass.
        PoeGui.text(g, font, Component.translatable(
                "gui.brinotro.cryo_freezer.product." + menu.getProduct().id()), 44, 46, 0xFFBDEBFF);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.cryo_freezer.output"), 116, 47, 0xFF8C9AAB);

        int tx = INFO_X + 5;
        int ty = INFO_Y + 4;
        PoeGui.text(g, font, status(), tx, ty, 0xFFE6EEF6);
        // The cycle is shown in seconds: ticks divided by 20 with one decimal, so 90 ticks reads
        // 4.5. Locale.ROOT keeps the decimal point a dot in every client language.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.cryo_freezer.batch",
                freezer.batchSize(), String.format(java.util.Locale.ROOT, "%.1f", menu.getCycle() / 20.0),
                PoeGui.number(freezer.energyPerUnit())), tx, ty + PoeGui.lineHeight() + 3, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        CryoFreezerBlockEntity freezer = menu.getFreezer();

        for (CryoFreezerBlockEntity.Product p : CryoFreezerBlockEntity.Product.values()) {
            // isHovering takes coordinates relative to the screen panel, so no leftPos is added
            // here. The method returns after the first hovered button, so no other tooltip is
            // drawn in the same frame.
            if (isHovering(BUTTON_X + p.ordinal() * BUTTON_STEP, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("gui.brinotro.cryo_freezer.product." + p.id()));
                lines.add(Component.translatable("gui.brinotro.cryo_freezer.cost",
                        PoeGui.number(p.water()), PoeGui.number(p.energy())).withStyle(ChatFormatting.GRAY));
                // The tier requirement line is added only for products this freezer has not
                // unlocked.
                if (!freezer.unlocked(p)) {
                    lines.add(Component.translatable("gui.brinotro.cryo_freezer.needs_tier", p.minTier())
                            .withStyle(ChatFormatting.RED));
                }
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
                return;
            }
        }

        // The energy hover area is one pixel larger than the bar on every side.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), 0L), mouseX, mouseY);
        } else if (isHovering(WATER_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("block.minecraft.water"),
                    Component.translatable("gui.brinotro.cryo_freezer.tank",
                            PoeGui.number(menu.getWater()), PoeGui.number(PoeConfig.FREEZER_WATER_TANK.get()))
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.cryo_freezer.water_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(CRYO_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("fluid.brinotro.cryofluid"),
                    Component.translatable("gui.brinotro.cryo_freezer.tank",
                            PoeGui.number(menu.getCryofluid()), PoeGui.number(PoeConfig.FREEZER_CRYOFLUID_TANK.get()))
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.cryo_freezer.cryo_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on the main tab is checked against the product buttons. Anything else,
        // or a click that misses them, falls through to the superclass.
        if (isMainTab() && button == 0) {
            for (CryoFreezerBlockEntity.Product p : CryoFreezerBlockEntity.Product.values()) {
                if (isHovering(BUTTON_X + p.ordinal() * BUTTON_STEP, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
                    // Product buttons are numbered from 100.
                    sendButton(CryoFreezerBlockEntity.BUTTON_PRODUCT + p.ordinal());
                    playClick();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private List<InfoPanel.Line> info() {
        CryoFreezerBlockEntity freezer = menu.getFreezer();
        List<InfoPanel.Line> lines = new ArrayList<>();
        // Only the title line passes true; every other line passes false.
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cryo_freezer.info.title"), true));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cryo_freezer.info.cycle",
                String.format(java.util.Locale.ROOT, "%.1f", freezer.cycleTicks() / 20.0),
                freezer.batchSize()), false));
        for (CryoFreezerBlockEntity.Product p : CryoFreezerBlockEntity.Product.values()) {
            lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cryo_freezer.info.product",
                    Component.translatable("gui.brinotro.cryo_freezer.product." + p.id()),
                    p.minTier(), PoeGui.number(p.water()), PoeGui.number(p.energy())), false));
        }
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cryo_freezer.info.reactor"), false));
        return lines;
    }
}
