/*
 * Draws the force field generator's container screen and fills in its labels and tooltips. It
 * reads all live values from the menu and its field block entity on each frame: tier, radius, cost
 * per tick, status, energy, capacity and repelled count. The background paints panels for the tier
 * core slot, the radius/cost readout, an animated dome preview and a vertical energy bar, all in
 * the tier's accent colour. The same status and stat components feed both the on-screen labels and
 * the info list handed to the machine tabs.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.forcefield.ForceFieldMenu;
import brinotro.registry.ModItems;

/** Tela do gerador de campo de força: energia à direita, modelo do domo. */
public class ForceFieldScreen extends PoeScreen<ForceFieldMenu> {

    /**
     * Offsets are relative to leftPos/topPos: the background adds them to the screen origin, while
     * isHovering takes them unchanged because it works in GUI-relative coordinates.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;
    private static final int DOME_X = 12, DOME_Y = 70, DOME_W = 162, DOME_H = 76;

    public ForceFieldScreen(ForceFieldMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The tier is passed as a supplier, so it is read on each call rather than fixed when the
        // screen opens; this::info supplies the stat lines for the tabs.
        addMachineTabs(menu.getField(), menu.getUiData(), () -> menu.getField().getTier(),
                separatorY, this::info);
    }

    @Override
    protected int accent() { return tierAccent(menu.getField().getTier()); }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The accent is computed once per frame, so every panel in this pass uses the same tier
        // colour.
        int x = leftPos, y = topPos, accent = accent();
        // Slot do núcleo de tier e seu fantasma.
        PoeGui.well(g, x + 12, y + 26, 42, 38, accent);
        PoeGui.accentSlot(g, x + ForceFieldMenu.CORE_X, y + ForceFieldMenu.CORE_Y, accent);
        // Slot 0 is the one drawn at CORE_X/CORE_Y; the ghost tier core shows only while it is
        // empty.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + ForceFieldMenu.CORE_X, y + ForceFieldMenu.CORE_Y);
        }
        // Raio e custo por tick.
        PoeGui.well(g, x + 60, y + 26, 114, 38, accent);
        // Modelo do domo: preview da área protegida.
        PoeGui.well(g, x + DOME_X, y + DOME_Y, DOME_W, DOME_H, accent);
        // The dome's centre is the horizontal middle of its panel, and its floor sits 12 px above
        // the panel bottom, which leaves room for the ground marks and the repelled count below.
        drawDome(g, x + DOME_X + DOME_W / 2, y + DOME_Y + DOME_H - 12, accent);
        // Energia à direita, tema do tier.
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), accent);
    }

    /** Wireframe do domo: arcos semi-esféricos, linha do piso e pulso quando operando. */
    private void drawDome(GuiGraphics g, int cx, int baseY, int accent) {
        // Only STATUS_WORKING counts as running; every other status gets the dim shell, no sweep
        // and a steady core.
        boolean on = menu.getStatus() == ForceFieldBlockEntity.STATUS_WORKING;
        // With r = 48 the floor line spans cx-58 to cx+59, and the ground marks run from i = -56
        // to 52 in steps of 6, giving 19 marks of 3 px each.
        int r = 48;                                        // raio visual do domo
        // Linha do piso (o "chão" do modelo em corte).
        g.fill(cx - r - 10, baseY, cx + r + 11, baseY + 1, PoeGui.argb(0x90, accent));
        // Marcas de chão sob o domo.
        for (int i = -r - 8; i <= r + 8; i += 6) {
            g.fill(cx + i, baseY + 3, cx + i + 3, baseY + 4, PoeGui.argb(0x30, accent));
        }
        // Três arcos concêntricos (casca do domo), que esvaecem para dentro.
        int alpha = on ? 0xD0 : 0x40;
        for (int ring = 0; ring < 3; ring++) {
            // The three shells get radii 48, 34 and 20; when working, their alpha steps from 0xD0
            // to 0xA0 to 0x70, so the inner shells fade.
            int rr = r - ring * 14;
            for (int angle = 0; angle <= 180; angle += 2) {
                double rad = Math.toRadians(angle);
                int px = cx + (int) Math.round(Math.cos(rad) * rr);
                // Heights are squashed to 0.9 of the radius, so each shell is a flattened
                // half-ellipse drawn as one dot every 2 degrees.
                int py = baseY - (int) Math.round(Math.sin(rad) * rr * 0.9);
                g.fill(px, py, px + 1, py + 1, PoeGui.argb(alpha - ring * 0x30, accent));
            }
        }
        // Pulso varrendo o domo enquanto operando.
        if (on && PoeGui.animations()) {
            // The sweep line climbs from the floor to the dome top and then restarts.
            float t = (PoeGui.time() * 0.02F) % 1.0F;      // 0→1
            int wave = (int) (t * r * 0.9F);
            // wave is divided back by 0.9 to undo the squash, so the line's half-width fits the
            // outer shell; for t = 0.5, wave = 21 and half = round(sqrt(2304 - 23.3²)) = 42, with
            // alpha 0xA0 × 0.5 = 80.
            int half = (int) Math.round(Math.sqrt(Math.max(0, r * r - (wave / 0.9) * (wave / 0.9))));
            g.fill(cx - half, baseY - wave, cx + half, baseY - wave + 1,
                    PoeGui.argb((int) (0xA0 * (1.0F - t)), 0xFFFFFF));
        }
        // Núcleo central.
        g.fill(cx - 3, baseY - 4, cx + 3, baseY, PoeGui.opaque(PoeGui.mix(accent, 0xFFFFFF, 0.4F)));
        // When working, the pulse swings between 0.2 and 1.0 of full alpha; when idle it holds at
        // 0.3, that is alpha 76.
        float pulse = on ? 0.6F + 0.4F * Mth.sin(PoeGui.time() * 0.2F) : 0.3F;
        g.fill(cx - 1, baseY - 7, cx + 1, baseY - 4, PoeGui.argb((int) (0xFF * pulse), 0xFFFFFF));
    }

    private Component status() {
        return switch (menu.getStatus()) {
            case ForceFieldBlockEntity.STATUS_WORKING -> Component.translatable(
                    "gui.brinotro.force_field.status.working", menu.getField().radius())
                    .withStyle(ChatFormatting.GREEN);
            case ForceFieldBlockEntity.STATUS_OFF -> Component.translatable(
                    "gui.brinotro.force_field.status.off").withStyle(ChatFormatting.GRAY);
            // Any status other than WORKING or OFF is shown as missing energy.
            default -> Component.translatable("gui.brinotro.force_field.status.no_energy")
                    .withStyle(ChatFormatting.RED);
        };
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        ForceFieldBlockEntity ff = menu.getField();
        drawTierBadge(g, ff.getTier());
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.core"), 16, 29, 0xFF8C9AAB);

        // Raio grande, em destaque.
        g.pose().pushPose();
        // The push/pop pair keeps the 1.4× scale to this one string, so after the translate it
        // draws at 0,0.
        g.pose().translate(66, 31, 0);
        g.pose().scale(1.4F, 1.4F, 1.0F);
        g.drawString(font, Component.translatable("gui.brinotro.force_field.radius", ff.radius()),
                0, 0, PoeGui.opaque(accent()), false);
        g.pose().popPose();

        PoeGui.text(g, font, Component.translatable("gui.brinotro.force_field.cost",
                PoeGui.number(ff.costPerTick())), 66, 48, 0xFF8C9AAB);
        PoeGui.text(g, font, status(), 17, 74, 0xFFE6EEF6);
        PoeGui.textRight(g, font, Component.translatable("gui.brinotro.force_field.repelled",
                menu.getRepelled()), 169, 137, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The branches are exclusive, tested in the order energy bar, empty core slot, dome, so at
        // most one tooltip shows; the energy hit box is one pixel wider on every side than the
        // bar.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            boolean on = menu.getStatus() == ForceFieldBlockEntity.STATUS_WORKING;
            // The flow shown is minus the cost per tick while working and zero otherwise.
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(),
                    on ? -menu.getField().costPerTick() : 0), mouseX, mouseY);
        } else if (isHovering(ForceFieldMenu.CORE_X, ForceFieldMenu.CORE_Y, 16, 16, mouseX, mouseY)
                && !menu.slots.get(0).hasItem()) {
            // Raio do campo por tier do núcleo (menor e maior).
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.force_field.core_hint"),
                    Component.translatable("gui.brinotro.force_field.core_table",
                            PoeConfig.byTier(PoeConfig.FORCE_FIELD_RADIUS, 0),
                            PoeConfig.byTier(PoeConfig.FORCE_FIELD_RADIUS, 5))
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isHovering(DOME_X, DOME_Y, DOME_W, DOME_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.force_field.help.1"),
                    Component.translatable("gui.brinotro.force_field.help.2").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.force_field.help.3").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    /**
     * Builds the same radius, cost, status and repelled lines as the labels, so the tab panel and
     * the main view agree.
     */
    private List<InfoPanel.Line> info() {
        ForceFieldBlockEntity ff = menu.getField();
        return InfoPanel.machineInfo("force_field", List.of(
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.force_field.radius", ff.radius())),
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.force_field.cost", PoeGui.number(ff.costPerTick()))),
                InfoPanel.Line.of(status()),
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.force_field.repelled", menu.getRepelled()))),
                menu.getUiData());
    }
}
