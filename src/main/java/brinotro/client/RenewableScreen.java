/*
 * Draws a solar or wind generator's state from values the menu supplies, and picks colors and text
 * by the generator's isSolar flag. The background pass paints a generation well with a flow bar of
 * rate against max output, plus a vertical buffer bar. The label pass writes the rate, a status
 * line, a lens or height line and a hint. The tooltip pass checks the buffer bar before the flow
 * bar. condition() turns the menu's status code into a colored line that labels, tooltips and the
 * info panel built by info() all reuse; the constructor hands info to the machine tabs.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.renewable.RenewableBlockEntity;
import brinotro.renewable.RenewableMenu;

/**
 * Shared GUI for the solar and wind generators: a big generation gauge whose fill follows
 * the produced rate against the max output, the internal buffer, and a status line
 * describing why the rate is what it is.
 */
public class RenewableScreen extends PoeScreen<RenewableMenu> {

    /**
     * ENERGY_* feed both the drawn buffer bar and its tooltip hit box, so changing one moves both.
     * RATE_Y anchors the well top (44 - 18 = 26), the flow bar and the rate tooltip box (44 - 2 =
     * 42).
     */
    private static final int BOTTOM = 156;
    private static final int ENERGY_X = 182;
    private static final int ENERGY_Y = 26;
    private static final int ENERGY_W = 12;
    private static final int ENERGY_H = 120;
    private static final int RATE_Y = 44;

    public RenewableScreen(RenewableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The tier is passed as a supplier instead of a value, and info as a method reference, so
        // both are produced by those calls rather than fixed here.
        addMachineTabs(menu.getGenerator(), menu.getUiData(),
                () -> menu.getGenerator().tier(), BOTTOM, this::info);
    }

    /** Sun gold for solar panels, sky blue for wind turbines. */
    @Override
    protected int accent() {
        return menu.getGenerator().isSolar() ? 0xFFC83A : 0x7AD7FF;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos;
        int y = topPos;
        int a = accent();
        // Generation well with a wave flow bar showing current rate vs. max output.
        PoeGui.well(g, x + 12, y + RATE_Y - 18, 162, 120, a);
        // Math.max(1, ...) keeps the bar's maximum at least 1, so a max output of 0 is passed as 1
        // with the rate still 0. The last argument turns the wave on only while the rate is above
        // zero.
        PoeGui.flowBar(g, x + 18, y + RATE_Y, 150, 8,
                menu.getRate(), Math.max(1, menu.getMax()), a, menu.getRate() > 0);

        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), a);
    }

    private Component condition() {
        boolean solar = menu.getGenerator().isSolar();
        // Any status code not matched here falls to default. There solar shows the sun factor, and
        // wind shows the speed divided by ten to one decimal, so a raw 37 reads "3.7".
        return switch (menu.getStatus()) {
            case RenewableBlockEntity.STATUS_NIGHT ->
                    Component.translatable("gui.brinotro.renewable.night").withStyle(ChatFormatting.DARK_AQUA);
            case RenewableBlockEntity.STATUS_NO_SKY ->
                    Component.translatable("gui.brinotro.renewable.no_sky").withStyle(ChatFormatting.RED);
            case RenewableBlockEntity.STATUS_BLOCKED ->
                    Component.translatable("gui.brinotro.renewable.blocked").withStyle(ChatFormatting.RED);
            case RenewableBlockEntity.STATUS_NO_WIND ->
                    Component.translatable("gui.brinotro.renewable.no_wind").withStyle(ChatFormatting.RED);
            case RenewableBlockEntity.STATUS_MOON ->
                    Component.translatable("gui.brinotro.renewable.moon", menu.getFactor())
                            .withStyle(ChatFormatting.LIGHT_PURPLE);
            default -> solar
                    ? Component.translatable("gui.brinotro.renewable.sun", menu.getFactor())
                            .withStyle(ChatFormatting.GOLD)
                    : Component.translatable("gui.brinotro.renewable.wind_speed",
                            String.format("%.1f", menu.getWindSpeed() / 10.0), menu.getFactor())
                            .withStyle(ChatFormatting.AQUA);
        };
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mx, int my) {
        drawTierBadge(g, menu.getGenerator().tier());
        boolean solar = menu.getGenerator().isSolar();

        PoeGui.text(g, font, Component.translatable("gui.brinotro.stat.generation"),
                18, 32, PoeGui.TEXT_DIM);
        PoeGui.textRight(g, font,
                Component.translatable("gui.brinotro.renewable.rate",
                        PoeGui.number(menu.getRate()), PoeGui.number(menu.getMax())),
                168, 32, menu.getRate() > 0 ? PoeGui.GOOD : PoeGui.TEXT_DIM);

        // Lines sit line height plus 5 apart. The status line is at 60, the lens or height line at
        // 60 + lh, and the hint starts 4 pixels further down after another lh.
        int lh = PoeGui.lineHeight() + 5;
        int ty = 60;
        PoeGui.text(g, font, condition(), 18, ty, PoeGui.TEXT);
        ty += lh;
        if (solar) {
            PoeGui.text(g, font,
                    Component.translatable(menu.hasLunarLens()
                            ? "gui.brinotro.renewable.lunar_on"
                            : "gui.brinotro.renewable.lunar_off")
                            .withStyle(menu.hasLunarLens() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY),
                    18, ty, PoeGui.TEXT_DIM);
        } else {
            PoeGui.text(g, font,
                    Component.translatable("gui.brinotro.renewable.height",
                            menu.getHeight(), menu.getHeightFactor()).withStyle(ChatFormatting.GRAY),
                    18, ty, PoeGui.TEXT_DIM);
        }
        ty += lh + 4;
        PoeGui.textWrapped(g, font, Component.translatable(solar
                ? "gui.brinotro.renewable.solar_hint"
                : "gui.brinotro.renewable.wind_hint"), 18, ty, 150, PoeGui.TEXT_FAINT);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mx, int my) {
        // The hit box is one pixel wider on every side than the bar, covering x 181 to 195 and y
        // 25 to 147. The else-if means only one tooltip shows, with the buffer bar winning.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mx, my)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(),
                    menu.getRate()), mx, my);
        } else if (isHovering(18, RATE_Y - 2, 150, 12, mx, my)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.renewable.rate",
                            PoeGui.number(menu.getRate()), PoeGui.number(menu.getMax())),
                    condition()), mx, my);
        }
    }

    /**
     * The panel gets a "solar" or "wind" key plus three lines: rate over max, the condition line
     * and buffer capacity. They are rebuilt from the menu on each call.
     */
    private List<InfoPanel.Line> info() {
        boolean solar = menu.getGenerator().isSolar();
        return InfoPanel.machineInfo(solar ? "solar" : "wind",
                List.of(InfoPanel.Line.of(Component.translatable("gui.brinotro.renewable.rate",
                        PoeGui.number(menu.getRate()), PoeGui.number(menu.getMax()))),
                        InfoPanel.Line.of(condition()),
                        InfoPanel.Line.of(Component.translatable("gui.brinotro.info.buffer",
                                PoeGui.number(menu.getCapacity())))),
                menu.getUiData());
    }
}
