/*
 * Client screen for the reactor controller: it draws the menu's synced values (energy, startup,
 * fuel tank and burn, heat, coolant, structure) as bars and text, and offers two buttons that send
 * menu button ids to the server. Each frame the background pass draws gauges, the label pass draws
 * text over them, and the tooltip pass shows at most one tooltip, for the first hovered region in
 * a fixed order. The constructor adds a structure tab and a plasma-linker links tab after the
 * machine tabs. `status()` is shared by the header text and the info panel, so both always show
 * the same state.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.LinksPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorMenu;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;

/**
 * Reactor: energy bar, fuel slot + burn progress, a heat gauge with alarm /
 * danger thresholds and coolant readout, status with startup progress,
 * the validated size, plus turn on/off and emergency shutdown.
 */
public class ReactorScreen extends PoeScreen<ReactorMenu> {
    /**
     * Shared purple accent for bars, slot frame, separators and the links panel; the same value is
     * returned by `accent()` for the base screen.
     */
    private static final int ACCENT = 0x9A6BFF;

    /**
     * Layout offsets are relative to the screen origin; the drawing code adds `leftPos`/`topPos`,
     * while `isHovering` in the tooltip pass takes them as they are. The energy bar spans x 12 to
     * 194.
     */
    private static final int ENERGY_X = 12, ENERGY_Y = 42, ENERGY_W = 182, ENERGY_H = 8;
    /**
     * Two buttons of 89 with a 4 pixel gap fill exactly the energy bar width: 12 + 89 + 4 + 89 =
     * 194.
     */
    private static final int BUTTON_Y = 56, BUTTON_W = 89;
    /**
     * Fuel tank bar; the burn-progress bar is drawn 7 pixels lower, and the tank tooltip region is
     * 3 pixels taller than this bar to reach toward it.
     */
    private static final int TANK_X = 36, TANK_Y = 92, TANK_W = 158, TANK_H = 5;
    private static final int HEAT_Y = 106, HEAT_BAR_Y = 116, HEAT_BAR_H = 6;
    private static final int COOLANT_Y = 127;
    private static final int SUMMARY_Y = 141;

    public ReactorScreen(ReactorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The structure and links tabs are inserted at indices 1 and 2 below, which assumes this
        // call has already put at least one tab in the list.
        addMachineTabs(menu.getReactor(), menu.getUiData(), () -> 0, separatorY, this::info);
        // The structure / validation panel, then the plasma-linker links panel.
        tabs.add(1, new Tab(Component.translatable("gui.brinotro.tab.structure"),
                new ItemStack((ItemLike) ModBlocks.REACTOR_CASING.get()), new StructurePanel()));
        // The links panel is given the reactor, its position, the first unlink button id, menu
        // slot 1 and the accent colour.
        tabs.add(2, new Tab(Component.translatable("gui.brinotro.tab.links"),
                new ItemStack((ItemLike) ModItems.PLASMA_LINKER.get()),
                new LinksPanel(this, menu.getReactor(), menu.getReactor().getBlockPos(), ReactorMenu.BUTTON_UNLINK_START,
                        menu.slots.get(1), () -> ACCENT, Component.translatable("gui.brinotro.reactor.links.hint"))));
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    @Override
    protected void init() {
        // `super.init()` must run first because it computes `leftPos` and `topPos`, which position
        // the buttons below.
        super.init();
        // Run toggle; its label and colour are read from the menu on every render, so they follow
        // server state without rebuilding the widget.
        addRenderableWidget(new ThemedButton(leftPos + ENERGY_X, topPos + BUTTON_Y, BUTTON_W, 14, ReactorMenu.BUTTON_TOGGLE) {
            @Override
            Component label() {
                return Component.translatable(menu.isRunning()
                        ? "gui.brinotro.reactor.turn_off" : "gui.brinotro.reactor.turn_on");
            }

            @Override
            int color() {
                // Greyed whenever the structure is not formed, whatever the running flag says.
                if (!menu.isFormed()) return 0x6A6F75;
                return menu.isRunning() ? 0xFF5A5A : 0x4CFF7A;
            }
        });
        addRenderableWidget(new ThemedButton(leftPos + ENERGY_X + BUTTON_W + 4, topPos + BUTTON_Y, BUTTON_W, 14, ReactorMenu.BUTTON_EMERGENCY) {
            @Override
            Component label() {
                return Component.translatable(menu.isEmergency()
                        ? "gui.brinotro.reactor.emergency.on" : "gui.brinotro.reactor.emergency");
            }

            @Override
            int color() {
                // Falls back to time 0 when no level is loaded, which freezes the flashing on the
                // red phase.
                long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
                if (menu.isEmergency()) {
                    // Alternates every 10 game ticks: times 0 to 9 give red, 10 to 19 amber, and
                    // so on.
                    return (time / 10) % 2 == 0 ? 0xFF3030 : 0xFFC83A;
                }
                return 0xFF6A3A;
            }
        });
    }

    /** Heat-bar colour, escalating with the configured thresholds. */
    private static int heatColor(int permille) {
        // Integer division truncates, so 749 permille counts as 74 percent. Danger is tested
        // before alarm, so with an alarm of 75 and a danger of 90, 800 permille (80 percent) gives
        // orange and 950 gives red. Below the alarm the fixed 25 percent step splits green from
        // blue. Returns RGB without alpha.
        int percent = permille / 10;
        if (percent >= PoeConfig.REACTOR_DANGER_PERCENT.get()) return 0xFF3030;
        if (percent >= PoeConfig.REACTOR_ALARM_PERCENT.get()) return 0xFF9A2E;
        if (percent >= 25) return 0x4CFF7A;
        return 0x3AB8FF;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        PoeGui.energyBarHorizontal(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), ACCENT);

        // Startup progress bar while the reactor warms up.
        int startup = PoeConfig.REACTOR_STARTUP_TICKS.get();
        // Startup bar only while active and still warming up; it sits at y 73, just under the
        // 14-high button row that starts at 56.
        if (menu.isActive() && menu.getStartupTicks() < startup) {
            PoeGui.flowBar(g, x + ENERGY_X, y + BUTTON_Y + 17, ENERGY_W, 2,
                    menu.getStartupTicks(), startup, ACCENT, true);
        }

        // Fuel slot at (14, 82), with a ghost item while empty.
        PoeGui.accentSlot(g, x + ReactorMenu.FUEL_X, y + ReactorMenu.FUEL_Y, ACCENT);
        // A blaze rod ghost marks slot 0 as the fuel slot while it is empty.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(Items.BLAZE_ROD), x + ReactorMenu.FUEL_X, y + ReactorMenu.FUEL_Y);
        }
        // The maximum is clamped to at least 1, so a zero tank capacity still passes a positive
        // maximum; the bar animates only while the reactor is active.
        PoeGui.flowBar(g, x + TANK_X, y + TANK_Y, TANK_W, TANK_H,
                menu.getTankCount(), Math.max(1, menu.getTankCapacity()), 0xFFB347, menu.isActive());
        PoeGui.flowBar(g, x + TANK_X, y + TANK_Y + 7, TANK_W, 2,
                menu.getBurnTime(), Math.max(1, menu.getBurnDuration()), 0xFF7A1A, menu.isActive());

        // Separator above the heat gauge.
        PoeGui.separator(g, x + 10, y + HEAT_Y - 5, imageWidth - 20, ACCENT);

        // The heat gauge, with threshold marks for the alarm and danger levels.
        int heat = menu.getHeatPermille();
        // Heat runs on a 0 to 1000 scale and animates only when it is above zero.
        PoeGui.flowBar(g, x + ENERGY_X, y + HEAT_BAR_Y, ENERGY_W, HEAT_BAR_H, heat, 1000, heatColor(heat), heat > 0);
        for (int mark : new int[] {PoeConfig.REACTOR_ALARM_PERCENT.get(), PoeConfig.REACTOR_DANGER_PERCENT.get()}) {
            // Multiplying before dividing keeps integer precision: a mark at 75 gives 182 * 75 /
            // 100 = 136, i.e. `x + 148`.
            int mx = x + ENERGY_X + (ENERGY_W * mark / 100);
            // Marks span 2 pixels above and below the bar. A mark is orange only when it equals
            // the alarm value, so if alarm and danger are equal both marks are orange.
            g.fill(mx, y + HEAT_BAR_Y - 2, mx + 1, y + HEAT_BAR_Y + HEAT_BAR_H + 2,
                    mark == PoeConfig.REACTOR_ALARM_PERCENT.get() ? 0xFFFF9A2E : 0xFFFF3030);
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Status right-aligned at the top, 10 pixels in from the right edge.
        PoeGui.textRight(g, font, status(), imageWidth - 10, 8, 0xFF8C9AAB);

        int size = menu.getSize();
        // A size of 0 means no validated structure. Otherwise the key embeds the size, e.g. size 5
        // gives `gui.brinotro.reactor.size.5`, and it passes the size three times.
        Component sizeText = size == 0
                ? Component.translatable("gui.brinotro.reactor.size.none")
                : Component.translatable("gui.brinotro.reactor.size." + size, size, size, size);
        PoeGui.text(g, font, sizeText, ENERGY_X, 23, 0xFF8C9AAB);

        // Expected FE/t is the configured rate for the size times the fuel multiplier, where
        // multipliers under 1.0 count as 1.0; e.g. 100 at x1.5 gives 150. The product is capped at
        // `Integer.MAX_VALUE` before the int cast.
        int expected = size == 0 ? 0
                : (int) Math.min(Integer.MAX_VALUE,
                        PoeConfig.reactorFePerTick(size) * Math.max(1.0, menu.getMultiplier()));
        PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.generation",
                PoeGui.number(menu.getGenerated()), PoeGui.number(expected)), ENERGY_X, 32, 0xFFE6EEF6);

        // Tank and burn readouts next to the fuel-tank gauges.
        ReactorControllerBlockEntity reactor = menu.getReactor();
        // A fuel name is shown only if the tank holds items and its item is not air; otherwise the
        // empty text is shown.
        Component fuelName = menu.getTankCount() > 0 && reactor.getTankItem() != Items.AIR
                ? reactor.getTankItem().getDescription()
                : Component.translatable("gui.brinotro.reactor.fuel.empty");
        PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.fuel", fuelName),
                TANK_X, TANK_Y - 10, 0xFF8C9AAB);
        PoeGui.textRight(g, font, Component.literal(menu.getTankCount() + "/" + menu.getTankCapacity()),
                TANK_X + TANK_W, TANK_Y - 10, 0xFF8C9AAB);
        // The multiplier appears only while fuel is burning, at a fixed x of 154 on the tank
        // caption row.
        if (menu.getBurnTime() > 0) {
            PoeGui.textRight(g, font,
                    Component.literal("x" + String.format("%.2f", menu.getMultiplier())),
                    154, TANK_Y - 10, 0xFFFFB347);
        }

        // Heat - rendered as a temperature plus a percentage, with colour escalation.
        int permille = menu.getHeatPermille();
        // Maps 0 to 1000 permille linearly onto 20 to 2000 degrees; 500 permille gives 20 + 990 =
        // 1010.
        int temperature = 20 + (int) Math.round(permille / 1000.0 * 1980);
        Component heatText = !PoeConfig.REACTOR_HEAT_ENABLED.get()
                ? Component.translatable("gui.brinotro.reactor.heat.disabled")
                : Component.translatable("gui.brinotro.reactor.heat", temperature, permille / 10);
        // A locked reactor overrides the heat colour with red. The alpha bits are OR-ed on because
        // `heatColor` returns plain RGB.
        PoeGui.text(g, font, heatText, ENERGY_X, HEAT_Y, menu.isLocked() ? 0xFFFF5A5A : (0xFF000000 | heatColor(permille)));

        // Coolant readout.
        Component coolant = Component.translatable("gui.brinotro.reactor.coolant",
                menu.getCoolantCount(), PoeGui.number(menu.getCoolantMb()));
        // Warning orange only when both the coolant count and the mB are zero or below.
        PoeGui.text(g, font, coolant, ENERGY_X, COOLANT_Y,
                menu.getCoolantCount() <= 0 && menu.getCoolantMb() <= 0 ? 0xFFFFA05A : 0xFF8C9AAB);

        // Link count when formed, otherwise the problem count, plus a pointer to the structure tab.
        Component summary = menu.isFormed()
                ? Component.translatable("gui.brinotro.links.count",
                        menu.getReactor().getLinks().size(), menu.getReactor().getLinkLimit())
                : Component.translatable("gui.brinotro.reactor.problems", menu.getErrorCount()).withStyle(ChatFormatting.RED);
        PoeGui.text(g, font, summary, ENERGY_X, SUMMARY_Y, 0xFFE6EEF6);
        PoeGui.textRight(g, font, Component.translatable("gui.brinotro.reactor.see_structure"),
                imageWidth - 10, SUMMARY_Y, 0xFF5D6877);
    }

    /**
     * Checks run in priority order and the first match wins; e.g. a running reactor that is
     * redstone-blocked and also out of fuel shows the redstone status, and a locked reactor shows
     * locked even while in emergency.
     */
    private Component status() {
        if (menu.isLocked()) return Component.translatable("gui.brinotro.reactor.status.locked").withStyle(ChatFormatting.RED);
        if (menu.isEmergency()) return Component.translatable("gui.brinotro.reactor.status.emergency").withStyle(ChatFormatting.GOLD);
        if (!menu.isFormed()) return Component.translatable("gui.brinotro.reactor.status.incomplete").withStyle(ChatFormatting.RED);
        if (!menu.isRunning()) return Component.translatable("gui.brinotro.reactor.status.off").withStyle(ChatFormatting.GRAY);
        if (menu.isRedstoneBlocked()) return Component.translatable("gui.brinotro.reactor.status.redstone").withStyle(ChatFormatting.RED);
        if (!menu.isActive()) return Component.translatable("gui.brinotro.reactor.status.no_fuel").withStyle(ChatFormatting.GOLD);
        if (menu.getStartupTicks() < PoeConfig.REACTOR_STARTUP_TICKS.get())
            return Component.translatable("gui.brinotro.reactor.status.starting").withStyle(ChatFormatting.LIGHT_PURPLE);
        return Component.translatable("gui.brinotro.reactor.status.online").withStyle(ChatFormatting.GREEN);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Regions are tested in order and only the first hit shows a tooltip; the toggle button
        // has no tooltip of its own.
        if (isHovering(ENERGY_X, ENERGY_Y - 1, ENERGY_W, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), menu.getGenerated()), mouseX, mouseY);
        } else if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H + 3, mouseX, mouseY)) {
            // Burn time is in ticks at 20 per second, so 250 ticks shows as 12.5.
            g.renderTooltip(font, Component.translatable("gui.brinotro.burn_time",
                    String.format("%.1f", menu.getBurnTime() / 20.0)), mouseX, mouseY);
        } else if (isHovering(ENERGY_X, HEAT_BAR_Y - 2, ENERGY_W, HEAT_BAR_H + 4, mouseX, mouseY)) {
            // The meltdown line builds its key from the lower-cased enum constant name of the
            // configured mode.
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.reactor.heat.tooltip.1"),
                    Component.translatable("gui.brinotro.reactor.heat.tooltip.2", PoeConfig.REACTOR_ALARM_PERCENT.get(),
                            PoeConfig.REACTOR_DANGER_PERCENT.get()).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.reactor.heat.tooltip.3",
                            Component.translatable("gui.brinotro.reactor.meltdown."
                                    + PoeConfig.REACTOR_MELTDOWN_MODE.get().name().toLowerCase()))
                            .withStyle(ChatFormatting.DARK_RED)), mouseX, mouseY);
        } else if (isHovering(ENERGY_X, COOLANT_Y - 1, ENERGY_W, 10, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.reactor.coolant.tooltip.1"),
                    Component.translatable("gui.brinotro.reactor.coolant.tooltip.2").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else if (isHovering(ENERGY_X + BUTTON_W + 4, BUTTON_Y, BUTTON_W, 14, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.reactor.emergency.tooltip"), mouseX, mouseY);
        } else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.reactor.fuel_slot"), mouseX, mouseY);
        }
    }

    /** Lines for the machine info panel. */
    private List<InfoPanel.Line> info() {
        // Unlike the main label, the generation line here uses the base rate for the size without
        // the fuel multiplier.
        int size = menu.getSize();
        List<InfoPanel.Line> now = new ArrayList<>();
        now.add(InfoPanel.Line.of(status()));
        now.add(InfoPanel.Line.of(size == 0
                ? Component.translatable("gui.brinotro.reactor.size.none")
                : Component.translatable("gui.brinotro.reactor.size." + size, size, size, size)));
        now.add(InfoPanel.Line.of(Component.translatable("gui.brinotro.reactor.generation",
                PoeGui.number(menu.getGenerated()), PoeGui.number(size == 0 ? 0L : PoeConfig.reactorFePerTick(size)))));
        // Passes the "reactor" key, the current-state lines and the menu UI data to the shared
        // info panel builder.
        return InfoPanel.machineInfo("reactor", now, menu.getUiData());
    }

    /** The structure / validation panel tab. */
    private class StructurePanel implements TabPanel {
        /**
         * `ROW_H` is the pixel pitch between problem lines; `TOP` is the panel's first text row.
         */
        private static final int ROW_H = 11, TOP = 26;

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = leftPos, y = topPos;
            // The well runs from 4 pixels above `TOP` down to just above `separatorY`.
            PoeGui.well(g, x + 8, y + TOP - 4, imageWidth - 16, separatorY - TOP - 2, ACCENT);
            if (menu.isFormed()) {
                int size = menu.getSize();
                PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.structure_ok").withStyle(ChatFormatting.GREEN),
                        x + 12, y + TOP, 0xFFE6EEF6);
                PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.size." + size, size, size, size),
                        x + 12, y + TOP + 14, 0xFF8C9AAB);
                PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.reactor.structure_ok.hint"),
                        x + 12, y + TOP + 28, imageWidth - 26, 0xFF8C9AAB);
            } else {
                // Formed and unformed states are exclusive: one draws the confirmation, size and
                // hint, the other draws the error count and one line per problem.
                List<ReactorMenu.ShownProblem> problems = menu.getProblems();
                PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.problems", menu.getErrorCount())
                        .withStyle(ChatFormatting.RED), x + 12, y + TOP, 0xFFE6EEF6);
                int row = 0;
                for (ReactorMenu.ShownProblem problem : problems) {
                    // Each line names the expected block and the world coordinates where it was
                    // wanted.
                    PoeGui.text(g, font, Component.translatable("gui.brinotro.reactor.problem_line",
                            problem.expected().getName(), problem.pos().getX(), problem.pos().getY(), problem.pos().getZ()),
                            x + 14, y + TOP + 14 + row * ROW_H, 0xFFC8A0A0);
                    row++;
                }
                // With no listed problems the general hint takes the first row, because `row` is
                // still 0.
                if (problems.isEmpty()) {
                    PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.reactor.hint"),
                            x + 14, y + TOP + 14 + row * ROW_H, imageWidth - 28, 0xFF8C9AAB);
                }
            }
        }
    }

    /** A menu button whose label and colour follow the reactor state. */
    private abstract class ThemedButton extends AbstractButton {
        /**
         * Id sent to the menu on press; the reactor menu decides what the id does.
         */
        private final int buttonId;

        ThemedButton(int x, int y, int width, int height, int buttonId) {
            // Starts with an empty message, because the real label is set on every render.
            super(x, y, width, height, Component.empty());
            this.buttonId = buttonId;
        }

        abstract Component label();

        abstract int color();

        @Override
        public void onPress() {
            sendButton(buttonId);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Refreshing the message each frame keeps both the drawn text and the narration in
            // step with reactor state.
            setMessage(label());
            PoeGui.button(g, font, getX(), getY(), width, height, getMessage(),
                    color(), isHoveredOrFocused(), false, true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narration uses the message most recently set by `renderWidget`.
            defaultButtonNarrationText(output);
        }
    }
}
