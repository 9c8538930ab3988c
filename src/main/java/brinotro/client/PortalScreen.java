/*
 * Client screen for the portal machine. It paints wells for the core slot, a target, range and
 * cost readout, and an animated gate view, plus a vertical energy bar, then draws text and hover
 * tooltips. Everything it shows is read each frame from the menu's synced status, energy and
 * capacity, or from the portal block entity the menu holds. The same target, range, cost and
 * status components feed both the main labels and the info tab registered in the constructor. The
 * accent colour follows the machine tier when the tier is above zero and is a fixed purple
 * otherwise.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.MachineReport;
import brinotro.portal.PortalBlockEntity;
import brinotro.registry.ModItems;

public class PortalScreen extends PoeScreen<CoreMachineMenu> {

    /**
     * Energy bar rectangle, relative to the GUI origin; its hover area for the tooltip is this
     * rectangle grown by 1 px on every side.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;
    /**
     * Gate view rectangle; its center anchors the ring animation, and the same rectangle is the
     * zone for the help tooltip.
     */
    private static final int VIEW_X = 12, VIEW_Y = 70, VIEW_W = 162, VIEW_H = 76;

    public PortalScreen(CoreMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Tier and info are passed as a lambda and a method reference, so they are evaluated on
        // demand rather than once here.
        addMachineTabs(menu.getMachine(), menu.getUiData(),
                () -> menu.getMachine().getTier(), separatorY, this::info);
    }

    /**
     * The cast assumes the menu was opened on a PortalBlockEntity; any other machine type would
     * throw ClassCastException here.
     */
    private PortalBlockEntity portal() {
        return (PortalBlockEntity) menu.getMachine();
    }

    @Override
    protected int accent() {
        // The fallback 0x9A6BFF is the same value as the renderer's purple.
        return menu.getMachine().getTier() > 0
                ? tierAccent(menu.getMachine().getTier()) : 0x9A6BFF;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        int accent = accent();

        // Core slot, with a ghost core while empty
        PoeGui.well(g, x + 12, y + 26, 42, 38, accent);
        PoeGui.accentSlot(g, x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y, accent);
        // Slot 0 is the core slot; while it is empty, a faded tier-1 core is drawn there as a
        // hint.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y);
        }

        // Target, range and cost readout
        PoeGui.well(g, x + 60, y + 26, 114, 38, accent);

        // The gate
        PoeGui.well(g, x + VIEW_X, y + VIEW_Y, VIEW_W, VIEW_H, accent);
        // The center lands at x + 93, y + 112: the view's midpoint shifted 4 px down.
        drawRings(g, x + VIEW_X + VIEW_W / 2, y + VIEW_Y + VIEW_H / 2 + 4, accent);

        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), accent);
    }

    /** Three orbits of particles, plus a pulsing glow while the portal is ready. */
    private void drawRings(GuiGraphics g, int cx, int cy, int accent) {
        boolean ready = menu.getStatus() == PortalBlockEntity.STATUS_READY;
        float t = PoeGui.time();
        // The rings widen and deepen outward: ring 0 is 22×6, ring 1 is 30×8 and ring 2 is 38×10.
        // Alpha steps 208, 160, 112 when ready, and 80, 64, 48 otherwise.
        for (int ring = 0; ring < 3; ring++) {
            int rx = 22 + ring * 8, ry = 6 + ring * 2;
            int alpha = ready ? 208 - ring * 48 : 80 - ring * 16;
            for (int a = 0; a < 360; a += 6) {
                // Even rings turn +2° per time unit and the odd ring turns -3°, so the middle ring
                // counter-rotates.
                double rad = Math.toRadians(a + t * (ring % 2 == 0 ? 2 : -3));
                int px = cx + (int) Math.round(Math.cos(rad) * rx);
                // The rings are stacked vertically: ring 0 sits 18 px below the center, ring 1
                // sits 4 px below it, and ring 2 sits 10 px above it.
                int py = cy + 18 - ring * 14 + (int) Math.round(Math.sin(rad) * ry);
                // Each ring has 60 dots, one every 6°, and every fifth dot (one every 30°) is 2 px
                // wide, giving 12 markers per ring.
                g.fill(px, py, px + (a % 30 == 0 ? 2 : 1), py + 1, PoeGui.argb(alpha, accent));
            }
        }
        if (ready) {
            // The pulse swings between 0.6 and 1.0, so the white top of the glow ranges over alpha
            // 48 to 80 and the accent bottom over 86 to 144.
            float pulse = 0.6F + 0.4F * (float) Math.sin(t * 0.2F);
            g.fillGradient(cx - 14, cy - 22, cx + 14, cy + 18,
                    PoeGui.argb((int) (80 * pulse), 0xFFFFFF), PoeGui.argb((int) (144 * pulse), accent));
        }
    }

    private Component status() {
        // Status codes: 0 ready, 1 no link, 2 link lost, 4 off, 5 too far, otherwise no energy
        String key = switch (menu.getStatus()) {
            case PortalBlockEntity.STATUS_READY -> "gui.brinotro.portal.status.ready";
            case PortalBlockEntity.STATUS_NO_LINK -> "gui.brinotro.portal.status.no_link";
            case PortalBlockEntity.STATUS_LINK_LOST -> "gui.brinotro.portal.status.link_lost";
            case PortalBlockEntity.STATUS_OFF -> "gui.brinotro.machine.status.off";
            case PortalBlockEntity.STATUS_TOO_FAR -> "gui.brinotro.portal.status.too_far";
            default -> "gui.brinotro.machine.status.no_energy";
        };
        // Only ready is green and only off is gray; every other status, including no link and too
        // far, is red.
        ChatFormatting color = menu.getStatus() == PortalBlockEntity.STATUS_READY
                ? ChatFormatting.GREEN
                : menu.getStatus() == PortalBlockEntity.STATUS_OFF
                ? ChatFormatting.GRAY : ChatFormatting.RED;
        return Component.translatable(key).withStyle(color);
    }

    private Component target() {
        // A null link means no target is set; when a target exists, only its block coordinates are
        // shown, not its dimension.
        GlobalPos link = portal().getLink();
        return link == null
                ? Component.translatable("gui.brinotro.portal.no_target").withStyle(ChatFormatting.GRAY)
                : Component.translatable("gui.brinotro.portal.target",
                link.pos().getX(), link.pos().getY(), link.pos().getZ());
    }

    private Component range() {
        // Ranges of 30,000,000 or more are shown as the unlimited text rather than as a number.
        int range = portal().range();
        return Component.translatable("gui.brinotro.portal.range",
                range >= 30_000_000 ? Component.translatable("gui.brinotro.portal.unlimited")
                        : Component.literal(MachineReport.formatNumber(range)));
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, portal().getTier());

        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.core"),
                16.0F, 29.0F, 0xFF8C9AAB);

        // Readout rows are spaced by the font line height plus 4 px, starting at y 31, inside the
        // well that begins at y 26.
        int line = PoeGui.lineHeight() + 4;
        PoeGui.text(g, font, target(), 66.0F, 31.0F, 0xFF7FF4FF);
        PoeGui.text(g, font, range(), 66.0F, 31 + line, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.portal.cost",
                MachineReport.formatNumber(portal().tripCost())), 66.0F, 31 + 2 * line, 0xFFFFC83A);

        PoeGui.text(g, font, status(), 17.0F, 74.0F, 0xFFE6EEF6);
        PoeGui.textRight(g, font, Component.translatable("gui.brinotro.portal.how"),
                169.0F, 137.0F, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Hover zones are checked in order, so at most one tooltip shows; the core hint appears
        // only while the core slot is empty.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), 0L),
                    mouseX, mouseY);
        } else if (isHovering(CoreMachineMenu.CORE_X, CoreMachineMenu.CORE_Y, 16, 16, mouseX, mouseY)
                && !menu.slots.get(0).hasItem()) {
            // The table line is filled from config with the tier-0 portal range and the portal
            // dimension tier setting.
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.portal.core_hint"),
                    Component.translatable("gui.brinotro.portal.core_table",
                            MachineReport.formatNumber(
                                    PoeConfig.byTier(PoeConfig.PORTAL_RANGE, 0)),
                            PoeConfig.PORTAL_DIMENSION_TIER.get()).withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else if (isHovering(VIEW_X, VIEW_Y, VIEW_W, VIEW_H, mouseX, mouseY)) {
            // The cooldown setting is divided by 20 to turn ticks into seconds, at 20 ticks per
            // second.
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.portal.help.1"),
                    Component.translatable("gui.brinotro.portal.help.2")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.portal.help.3",
                                    PoeConfig.PORTAL_COOLDOWN.get() / 20)
                            .withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    /**
     * Builds the info tab's lines under the dimensional_portal key from the same target, range,
     * cost and status components as the main view, along with the menu's UI data.
     */
    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("dimensional_portal", List.of(
                InfoPanel.Line.of(target()),
                InfoPanel.Line.of(range()),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.portal.cost",
                        MachineReport.formatNumber(portal().tripCost()))),
                InfoPanel.Line.of(status())
        ), menu.getUiData());
    }
}
