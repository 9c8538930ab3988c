/*
 * Draws the ore refinery's main tab. It shows four processing lines, each a row of lane bars that
 * fill with progress, plus a half-size icon of the first occupied lane's item, energy and oxygen
 * bars, level blocks and a two-line status footer. Values come from the menu's synced fields and
 * from the block entity's lanes and queue counts. The constructor adds the shared machine tabs and
 * then inserts a filter tab before the last one; that panel draws one toggle row per pull-filter
 * bit and sends a button id when a row is clicked. Tooltips are checked in a fixed order, and the
 * first match returns, so only one tooltip shows per frame.
 */
package brinotro.client;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.TierColors;
import brinotro.material.PoeMaterial;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryMenu;
import brinotro.refinery.OreRefineryStructure;
import brinotro.refinery.OreRefiningRecipe;
import brinotro.refinery.ProductionChipItem;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;

/** 矿石精炼厂 GUI：四条产线，每线若干并行车道。 */
public class OreRefineryScreen extends PoeScreen<OreRefineryMenu> {

    /**
     * Stored as RGB with no alpha; fills pass it through PoeGui.opaque or PoeGui.argb to add one.
     */
    private static final int ACCENT = 0x3FD9FF;
    private static final int WAIT = 0xFFB03B;                        // 等输出空位 = 警示

    public OreRefineryScreen(OreRefineryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The filter tab insertion below depends on this call having filled tabs first; with an
        // empty list, index size() - 1 would be -1 and add would throw IndexOutOfBoundsException.
        addMachineTabs(menu.getRefinery(), menu.getUiData(), menu::getLevel, separatorY, this::info);
        // 过滤分页插在最后一个分页之前
        tabs.add(tabs.size() - 1, new PoeScreen.Tab(
                Component.translatable("gui.brinotro.ore_refinery.tab.filter"),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_ORE), new FilterPanel()));
    }

    @Override
    protected int accent() { return ACCENT; }

    /**
     * Maps a line index to its recipe stage through Stage.of and builds the translation key from
     * the stage's serialized name; the line tooltip reuses the same key with a ".desc" suffix.
     */
    private static Component lineName(int line) {
        return Component.translatable("gui.brinotro.ore_refinery.line." + OreRefiningRecipe.Stage.of(line).getSerializedName());
    }

    // ---- 布局（相对于左上角）----
    private static final int LINES_X = 64, LINES_Y = 24, LINE_STEP = 25;   // 四条线
    /**
     * Each lane bar is 4 px wide on a 6 px pitch, leaving a 2 px gap that the 1 px track border on
     * both sides fills; bars are 12 px tall and start 9 px below their line's name row.
     */
    private static final int LANE_W = 4, LANE_STEP = 6, LANE_H = 12, LANE_DY = 9;  // 每条线的并行车道动画
    /**
     * The energy and oxygen bars (y 148) sit inside this info well (y 126 to 154), side by side:
     * energy spans x 12 to 98 and oxygen x 106 to 192.
     */
    private static final int INFO_X = 8, INFO_Y = 126, INFO_W = 188, INFO_H = 28;
    private static final int ENERGY_X = 12, ENERGY_Y = 148, ENERGY_W = 86, ENERGY_H = 3;
    // 氧气条
    private static final int OXY_X = 106, OXY_Y = 148, OXY_W = 86, OXY_H = 3;
    private static final int OXY_COLOR = 0xBFF6FF;                    // 氧气
    /**
     * The level label sits here; the level blocks are drawn 11 px lower, and the hover box covers
     * both.
     */
    private static final int LEVEL_X = 142, LEVEL_Y = 26;

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Background drawing uses absolute screen coordinates, so every position adds leftPos and
        // topPos. The chip slot outline clamps the tier to at least 1, so an empty slot (tier 0)
        // still takes tier 1's colour.
        int x = leftPos, y = topPos;
        OreRefineryBlockEntity refinery = menu.getRefinery();

        // 芯片槽描边取芯片等级色
        PoeGui.accentSlot(g, x + OreRefineryMenu.CHIP_X, y + OreRefineryMenu.CHIP_Y, TierColors.rgb(Math.max(1, menu.getChipTier())));
        // 空芯片槽内显示幽灵提示
        if (refinery.getChip().getStackInSlot(0).isEmpty()) {
            // The hint uses the first registered production chip and is drawn only while chip slot
            // 0 is empty.
            PoeGui.ghost(g, new net.minecraft.world.item.ItemStack(ModItems.PRODUCTION_CHIPS.get(0).get()), x + OreRefineryMenu.CHIP_X, y + OreRefineryMenu.CHIP_Y);
        }
        drawMachineSlots(g);

        // 四条线 + 并行车道
        int count = refinery.laneCount();
        // One operation length is shared by all lanes and serves as the denominator for every
        // lane's progress fill.
        int ticks = refinery.ticksPerOperation();
        for (int line = 0; line < OreRefineryBlockEntity.LINES; line++) {
            int ly = y + LINES_Y + line * LINE_STEP + LANE_DY;
            for (int s = 0; s < count; s++) {
                // Lane s starts at x + 65 + 6s, so lane 0 is at 65 and lane 3 at 83, relative to
                // the left edge.
                int lx = x + LINES_X + 1 + s * LANE_STEP;
                OreRefineryBlockEntity.Lane lane = refinery.lane(line, s);
                // The track is drawn 1 px larger on every side than the inner well, which leaves a
                // border.
                g.fill(lx - 1, ly - 1, lx + LANE_W + 1, ly + LANE_H + 1, 0xFF243040);   // 车道轨道
                g.fill(lx, ly, lx + LANE_W, ly + LANE_H, 0xF0070A0E);
                // Waiting takes precedence over progress: a lane blocked on output fills its whole
                // bar in the warning colour.
                if (lane.waiting()) {
                    g.fill(lx, ly, lx + LANE_W, ly + LANE_H, PoeGui.opaque(WAIT));
                } else if (!lane.item().isEmpty()) {
                    // Example: with ticks 100 and progress 50, 50 * 12 / 100 gives 6 px. The clamp
                    // keeps a just-started lane at 1 px and an overrun at 12, and max(1, ticks)
                    // avoids division by zero.
                    int h = Math.max(1, Math.min(LANE_H, lane.progress() * LANE_H / Math.max(1, ticks)));
                    g.fill(lx, ly + LANE_H - h, lx + LANE_W, ly + LANE_H, PoeGui.opaque(ACCENT));
                    // Draws a one-pixel bright edge on top of the fill.
                    g.fill(lx, ly + LANE_H - h, lx + LANE_W, ly + LANE_H - h + 1, 0xFFE6FBFF);
                }
            }
            // 当前物品示意（半尺寸）
            ItemStack current = currentItem(refinery, line, count);
            // The pose is scaled by 0.5, so the 16 px item draws as 8 px at x + 130, 1 px above
            // the name row. popPose restores the matrix so later drawing is not scaled.
            if (!current.isEmpty()) {
                g.pose().pushPose();
                g.pose().translate(x + LINES_X + 66, y + LINES_Y + line * LINE_STEP - 1, 0);
                g.pose().scale(0.5f, 0.5f, 1f);
                g.renderItem(current, 0, 0);
                g.pose().popPose();
            }
        }

        // 信息悬框背景
        PoeGui.well(g, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, ACCENT);

        // 能量条（横）
        PoeGui.energyBarHorizontal(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), ACCENT);

        // 氧气条（横）：边框 + 底槽 + 充量
        int cap = Math.max(1, PoeConfig.REFINERY_OXYGEN_TANK.get());
        // A translucent oxygen-coloured frame 1 px outside the dark trough.
        g.fill(x + OXY_X - 1, y + OXY_Y - 1, x + OXY_X + OXY_W + 1, y + OXY_Y + OXY_H + 1, PoeGui.argb(0x70, OXY_COLOR));
        g.fill(x + OXY_X, y + OXY_Y, x + OXY_X + OXY_W, y + OXY_Y + OXY_H, 0xF0040608);
        // The multiply is done in long so 86 * oxygen cannot overflow int, and min caps the fill
        // at the bar width if stored oxygen exceeds the configured tank. The tank size is clamped
        // to at least 1 above. Example: tank 10000 and oxygen 2500 give 86 * 2500 / 10000 = 21 px.
        int fill = (int) Math.min(OXY_W, (long) OXY_W * menu.getOxygen() / cap);
        if (fill > 0) {
            g.fill(x + OXY_X, y + OXY_Y, x + OXY_X + fill, y + OXY_Y + OXY_H, PoeGui.opaque(OXY_COLOR));
        }

        // 档位色块
        for (int i = 0; i < OreRefineryBlockEntity.MAX_LEVEL; i++) {
            // Blocks are 9 px wide on an 11 px pitch, 11 px below the level label.
            int px = x + LEVEL_X + i * 11, py = y + LEVEL_Y + 11;
            // The first getLevel() blocks are lit, each in the tier colour of its own position (i
            // + 1).
            boolean on = i < menu.getLevel();
            g.fill(px, py, px + 9, py + 4,
                    on ? PoeGui.opaque(TierColors.rgb(i + 1)) : 0xFF1A1E24);
        }
    }

    /**
     * Returns the first non-empty lane item in lane order, or ItemStack.EMPTY when every lane in
     * the line is idle; it drives the half-size icon.
     */
    private static ItemStack currentItem(OreRefineryBlockEntity refinery, int line, int count) {
        for (int s = 0; s < count; s++) {
            ItemStack item = refinery.lane(line, s).item();
            if (!item.isEmpty()) return item;
        }
        return ItemStack.EMPTY;
    }

    /** 状态文案：按状态码取翻译键。 */
    private Component status() {
        // Colour: aqua while working, red for any status failed() accepts, gray otherwise. The
        // level-low text alone takes the chip tier as an argument; every other status is keyed
        // through statusKey.
        int status = menu.getStatus();
        ChatFormatting color = status == OreRefineryBlockEntity.STATUS_WORKING ? ChatFormatting.AQUA
                : OreRefineryBlockEntity.failed(status) ? ChatFormatting.RED : ChatFormatting.GRAY;
        Component text = status == OreRefineryBlockEntity.STATUS_LEVEL_LOW
                ? Component.translatable("gui.brinotro.ore_refinery.status.level_low", menu.getChipTier())
                : Component.translatable("gui.brinotro.ore_refinery.status." + OreRefineryBlockEntity.statusKey(status));
        // text is typed as Component; copy() yields a MutableComponent that withStyle can change.
        return text.copy().withStyle(color);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label drawing uses coordinates relative to the GUI's top-left, unlike renderMainBg,
        // which adds leftPos and topPos.
        OreRefineryBlockEntity refinery = menu.getRefinery();

        // Both captions sit at y 43, above the input column and the output column.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.ore_refinery.input"), 8, 11 + 32, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.ore_refinery.output"), 142, 11 + 32, 0xFF8C9AAB);
        // The level text takes the tier colour of the current level.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.ore_refinery.level", menu.getLevel()),
                LEVEL_X, LEVEL_Y, PoeGui.opaque(TierColors.rgb(menu.getLevel())));

        // 线名 + 排队角标 + 缺氧警示
        for (int line = 0; line < OreRefineryBlockEntity.LINES; line++) {
            int ly = LINES_Y + line * LINE_STEP;
            PoeGui.text(g, font, Component.literal((line + 1) + " ").append(lineName(line)),
                    LINES_X, ly, 0xFFE6EEF6);
            // 排队数量
            int queued = refinery.clientQueued(line);
            // The oxygen warning applies only to line index 2 (the third line) and shows while
            // stored oxygen is below the configured per-item cost.
            if (line == 2 && menu.getOxygen()
                    < PoeConfig.REFINERY_OXYGEN_PER_ITEM.get()) {
                PoeGui.textRight(g, font, Component.translatable("gui.brinotro.ore_refinery.no_oxygen"), 138, ly, 0xFFFFB03B);
            }
            // 角标画在线名下一行
            if (queued > 0) {
                // The queue badge goes one row below the name (ly + 11), right-aligned at the same
                // x as the oxygen warning, so the two never overlap.
                PoeGui.textRight(g, font, Component.literal("+" + queued), 138, ly + LANE_DY + 2, 0xFF8C9AAB);
            }
        }

        // ---- 底部信息行：状态 + 第二行提示 ----
        int tx = 12, ty = INFO_Y + 3;
        // The second footer line sits one font line plus 2 px below the status line.
        int step = PoeGui.lineHeight() + 2;
        PoeGui.text(g, font, status(), tx, ty, 0xFFE6EEF6);
        int color = 0xFF8C9AAB;
        Component second;
        // Footer priority: structure not formed, then level too low, then no chip, and otherwise
        // the chip's stats.
        if (menu.getStatus() == OreRefineryBlockEntity.STATUS_NOT_FORMED) {
            second = Component.translatable("gui.brinotro.ore_refinery.missing", menu.getMissing());
            int first = menu.getFirstMissing();          // 无位置时只报缺口数
            // A negative index means no position is known. Otherwise the structure index is turned
            // into a world position using the block's facing, and the message names the
            // coordinates.
            if (first >= 0) {
                BlockPos at = OreRefineryStructure.at(refinery.getBlockPos(),
                        refinery.getBlockState().getValue(AbstractMachineBlock.FACING), first);
                second = Component.translatable("gui.brinotro.ore_refinery.first_missing",
                        menu.getMissing(), at.getX(), at.getY(), at.getZ());
            }
            // Both error hints use light red instead of the default gray.
            color = 0xFFFF8A8A;
        } else if (menu.getStatus() == OreRefineryBlockEntity.STATUS_LEVEL_LOW) {
            second = Component.translatable("gui.brinotro.ore_refinery.level_hint", menu.getChipTier());
            color = 0xFFFF8A8A;
        } else if (menu.getChipTier() <= 0) {
            // Chip tier 0 or below means no usable chip is present, so the footer prompts the
            // player to insert one.
            second = Component.translatable("gui.brinotro.ore_refinery.chip_hint");
        } else {
            // The arguments are tier, lanes, batch, seconds per operation and energy per tick.
            // Seconds are ticks / 20 with one decimal in Locale.ROOT, so the decimal point does
            // not vary with locale; for example, 30 ticks gives "1.5".
            second = Component.translatable("gui.brinotro.ore_refinery.chip_line",
                    menu.getChipTier(), refinery.laneCount(), refinery.batchSize(),
                    String.format(Locale.ROOT, "%.1f", refinery.ticksPerOperation() / 20.0),
                    PoeGui.number(menu.getEnergyPerTick()));
        }
        PoeGui.text(g, font, second, tx, ty + step, color);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Every hover test below uses GUI-relative coordinates, and each tooltip returns or ends
        // the chain, so at most one tooltip is drawn.
        OreRefineryBlockEntity refinery = menu.getRefinery();
        int count = refinery.laneCount();
        for (int line = 0; line < OreRefineryBlockEntity.LINES; line++) {
            int ly = LINES_Y + line * LINE_STEP;
            // The line name's hover box is 60 by 8 px on the name row; it shows the stage
            // description and the queue count.
            if (isHovering(LINES_X, ly, 60, 8, mouseX, mouseY)) {
                g.renderComponentTooltip(font, java.util.List.of(
                        lineName(line),
                        Component.translatable("gui.brinotro.ore_refinery.line."
                                + OreRefiningRecipe.Stage.of(line).getSerializedName() + ".desc")
                                .withStyle(ChatFormatting.GRAY),
                        Component.translatable("gui.brinotro.ore_refinery.queue", refinery.clientQueued(line))
                                .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
                return;
            }
            for (int s = 0; s < count; s++) {
                // The lane hover box includes the 1 px track border, so it matches the rectangle
                // drawn in renderMainBg.
                if (isHovering(LINES_X + 1 + s * LANE_STEP - 1, ly + LANE_DY - 1, LANE_W + 2, LANE_H + 2, mouseX, mouseY)) {
                    OreRefineryBlockEntity.Lane lane = refinery.lane(line, s);
                    java.util.List<Component> tip = new java.util.ArrayList<>();
                    tip.add(Component.translatable("gui.brinotro.ore_refinery.lane", lineName(line), s + 1));
                    if (lane.item().isEmpty()) {
                        tip.add(Component.translatable("gui.brinotro.ore_refinery.lane.empty").withStyle(ChatFormatting.DARK_GRAY));
                    } else {
                        tip.add(Component.literal(lane.item().getCount() + "× ").append(lane.item().getHoverName())
                                .withStyle(ChatFormatting.WHITE));
                        // The percentage is integer maths: progress 37 with 80 ticks gives 37 *
                        // 100 / 80 = 46.
                        tip.add((lane.waiting() ? Component.translatable("gui.brinotro.ore_refinery.lane.waiting")
                                : Component.translatable("gui.brinotro.ore_refinery.lane.progress",
                                        lane.progress() * 100 / Math.max(1, refinery.ticksPerOperation())))
                                .withStyle(ChatFormatting.GRAY));
                    }
                    g.renderComponentTooltip(font, tip, mouseX, mouseY);
                    return;
                }
            }
        }
        // These checks run only when no line or lane matched. The oxygen box extends 2 px above
        // and below the thin bar so it is easier to hit.
        if (isHovering(OXY_X - 1, OXY_Y - 2, OXY_W + 2, OXY_H + 4, mouseX, mouseY)) {
            g.renderComponentTooltip(font, java.util.List.of(
                    Component.translatable("fluid.brinotro.oxygen"),
                    Component.translatable("gui.brinotro.ore_refinery.oxygen",
                            PoeGui.number(menu.getOxygen()), PoeGui.number(PoeConfig.REFINERY_OXYGEN_TANK.get()))
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.ore_refinery.oxygen_hint", PoeConfig.REFINERY_OXYGEN_PER_ITEM.get())
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font,
                    energyTooltip(menu.getEnergy(), menu.getCapacity(), -menu.getEnergyPerTick()),
                    mouseX, mouseY);
        } else if (isHovering(LEVEL_X, LEVEL_Y, 11 * OreRefineryBlockEntity.MAX_LEVEL - 1, 16, mouseX, mouseY)) {
            // The level box is 11 * MAX_LEVEL - 1 px wide, covering all blocks, and 16 px tall,
            // covering the label and the blocks. The level-up hint caps the next level at
            // MAX_LEVEL.
            g.renderComponentTooltip(font, java.util.List.of(
                    Component.translatable("gui.brinotro.ore_refinery.level", menu.getLevel()),
                    Component.translatable("gui.brinotro.ore_refinery.level_tip",
                            PoeGui.number(menu.getCapacity()), refinery.bufferSlots(), refinery.upgradeSlots(),
                            menu.getLevel()).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.ore_refinery.level_up_tip", Math.min(OreRefineryBlockEntity.MAX_LEVEL, menu.getLevel() + 1))
                            .withStyle(ChatFormatting.DARK_AQUA)), mouseX, mouseY);
        } else if (isHovering(OreRefineryMenu.CHIP_X, OreRefineryMenu.CHIP_Y, 16, 16, mouseX, mouseY)
                && refinery.getChip().getStackInSlot(0).isEmpty()) {
            // This hint appears only while the chip slot is empty.
            g.renderComponentTooltip(font, java.util.List.of(
                    Component.translatable("gui.brinotro.ore_refinery.chip_slot"),
                    Component.translatable("gui.brinotro.ore_refinery.chip_hint").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }

    // ---- 过滤分页（三个可切换的拉取过滤开关）----

    private class FilterPanel implements PoeScreen.TabPanel {
        /**
         * Rows are 22 px tall on a 26 px pitch; the first starts 44 px below the GUI top.
         */
        private static final int ROW_Y = 44, ROW_H = 22, ROW_STEP = 26;
        private final net.minecraft.world.item.ItemStack[] icons = {
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_ORE),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RAW_IRON),
                new net.minecraft.world.item.ItemStack(ModItems.ORE_REFINERY.get())};
        /**
         * keys[i] pairs with bit i of the pull filter and gives that row's translation key suffix.
         */
        private final String[] keys = {"ores", "raw", "dusts"};

        /**
         * Returns the absolute screen y of row i; rowY(3) is also used to place the hint below the
         * last row.
         */
        private int rowY(int i) { return topPos + ROW_Y + i * ROW_STEP; }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // bw = imageWidth - 24 leaves a 12 px margin on each side of every row.
            int x = leftPos, bw = imageWidth - 24;
            int filter = menu.getPullFilter();
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.ore_refinery.filter.title"),
                    x + 12, topPos + 24, bw, 0xFF8C9AAB);
            for (int i = 0; i < OreRefineryBlockEntity.FILTER_COUNT; i++) {
                // Example: a filter of 0b101 turns rows 0 and 2 on and leaves row 1 off.
                boolean on = (filter & (1 << i)) != 0;
                int y = rowY(i);
                // The same rectangle as mouseClicked's hit test, so the highlighted row is the one
                // a click would hit.
                boolean hover = mouseX >= x + 12 && mouseX < x + 12 + bw && mouseY >= y && mouseY < y + ROW_H;
                PoeGui.chamfer(g, x + 12, y, bw, ROW_H, 3, on ? PoeGui.argb(0x40, ACCENT) : 0xD00A0E14);
                PoeGui.chamferOutline(g, x + 12, y, bw, ROW_H, 3,
                        PoeGui.argb(on || hover ? 0xFF : 0x60, on ? ACCENT : 0x8C9AAB));
                // Row 2's icon is a voltium dust stack from the material registry, built each
                // frame.
                var icon = i == 2 ? new net.minecraft.world.item.ItemStack(
                        ModMaterials.get(PoeMaterial.VOLTIUM).dust().get())
                        : icons[i];
                g.renderItem(icon, x + 16, y + 3);
                PoeGui.text(g, font, Component.translatable("gui.brinotro.ore_refinery.filter." + keys[i]),
                        x + 38, y + 3, on ? 0xFFE6EEF6 : 0xFF8C9AAB);
                PoeGui.text(g, font, Component.translatable("gui.brinotro.ore_refinery.filter." + keys[i] + ".desc"),
                        x + 38, y + 12, 0xFF5D6877);
                PoeGui.textRight(g, font, Component.translatable(on ? "gui.brinotro.ore_refinery.filter.on"
                                : "gui.brinotro.ore_refinery.filter.off"),
                        x + 12 + bw - 6, y + 7, on ? 0xFF5DFF8F : 0xFF5D6877);
            }
            // The hint is placed after the third row, at rowY(3) + 4.
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.ore_refinery.filter.hint"),
                    x + 12, rowY(3) + 4, bw, 0xFF5D6877);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The hit rows mirror render's rows. A click sends BUTTON_FILTER + i; this screen
            // never changes the bit itself, and the new state only shows once getPullFilter
            // reports it.
            int x = leftPos, bw = imageWidth - 24;
            for (int i = 0; i < OreRefineryBlockEntity.FILTER_COUNT; i++) {
                int y = rowY(i);
                if (mouseX >= x + 12 && mouseX < x + 12 + bw && mouseY >= y && mouseY < y + ROW_H) {
                    sendButton(OreRefineryBlockEntity.BUTTON_FILTER + i);
                    playClick();
                    return true;
                }
            }
            // Returning false leaves the click unhandled when it falls outside every row.
            return false;
        }
    }

    /**
     * Builds the info tab's contents each time it is called. Entries flagged true are the title
     * and the starts of the chip, level and card sections.
     */
    private java.util.List<InfoPanel.Line> info() {
        java.util.List<InfoPanel.Line> lines = new java.util.ArrayList<>();
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.title"), true));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.structure"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.lines"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.gems"), false));
        // The extra-oxygen ratio from config is shown as a rounded percentage, so 0.25 becomes 25.
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.oxygen",
                PoeConfig.REFINERY_OXYGEN_PER_ITEM.get(), Math.round(PoeConfig.REFINERY_OXYGEN_EXTRA.get() * 100)), false));  // 数值取自配置
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.chips"), true));
        // Chip tiers 1 through 5 are listed from ProductionChipItem's tables: slots, batch, energy
        // per slot and seconds per operation (ticks / 20).
        for (int t = 1; t <= 5; t++) {
            lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.chip",
                    t, ProductionChipItem.slots(t), ProductionChipItem.batch(t),
                    PoeGui.number(ProductionChipItem.energyPerSlot(t)),
                    String.format(Locale.ROOT, "%.1f", ProductionChipItem.ticks(t) / 20.0)), false));
        }
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.levels"), true));
        // One row per refinery level, showing that level's configured energy, buffer slots and
        // upgrade slots.
        for (int l = 1; l <= OreRefineryBlockEntity.MAX_LEVEL; l++) {
            lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.level",
                    l, PoeGui.number(PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_ENERGY, l)),
                    PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_BUFFER, l),
                    PoeConfig.tierValue(PoeConfig.REFINERY_LEVEL_UPGRADES, l)), false));
        }
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.cards"), true));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.speed"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.fortune"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.efficiency"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.ore_refinery.info.loot"), false));
        return lines;
    }
}
