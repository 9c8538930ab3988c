/*
 * Draws the research tree from ClientResearch onto a clipped canvas that can be panned and zoomed,
 * and beside it the selected node's cost, the lab's slots and its energy and progress bars. The
 * selected index, pan offsets and zoom are shared screen state. The mouse handlers change them,
 * and renderTree and nodeAt map grid positions through the same SPACING, pan and zoom, so a click
 * lands on the node drawn under it. stateColor picks each node's state, and that result also
 * drives canStart and the state label. The start button passes the selected index to the server as
 * a menu button click.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.machine.MachineReport;
import brinotro.registry.ModItems;
import brinotro.research.ClientResearch;
import brinotro.research.Research;
import brinotro.research.ResearchLabBlockEntity;
import brinotro.research.ResearchLabMenu;
import brinotro.research.ResearchTree;

/** Research lab screen: the tech tree on the left (drag to pan, scroll
 *  to zoom, click a node to select it), each node linked to its
 *  parents; the right panel shows the selected node's cost with the
 *  start and guide buttons, below it the slots, energy and progress.
 * <p>
 *  Node colors follow its state: grey = locked, cyan = available,
 *  green = done, purple = running. Starting sends button id
 *  2000+index to the server.
 */
public class ResearchLabScreen extends PoeScreen<ResearchLabMenu> {

    /**
     * Used only while the lab's tier is 0 or below; positive tiers take their accent from
     * tierAccent.
     */
    private static final int ACCENT = 0x7FE0FF; // accent when the lab has no tier

    // The canvas of the tree (local coords within the panel)
    private static final int CANVAS_X = 6;
    private static final int CANVAS_Y = 16;
    private static final int CANVAS_W = 196;
    private static final int CANVAS_H = 126;
    /**
     * A node at grid cell (2,1) sits at (68,34) in tree space, before pan and zoom are applied.
     */
    private static final int SPACING = 34;  // px between columns/rows at zoom 1
    /**
     * 22 leaves a 3 px margin around the 16 px item icon drawn at offset (+3,+3).
     */
    private static final int NODE = 22;     // side of a node

    // Right panel
    private static final int PANEL_X = 206;
    /**
     * Matches the width of both panel buttons.
     */
    private static final int PANEL_W = 88;
    /**
     * BAR_X + BAR_W = 294 = PANEL_X + PANEL_W, so the bars end flush with the right panel.
     */
    private static final int BAR_X = 150;
    private static final int BAR_W = 144;

    /**
     * The four state colors also serve as state tags: canStart and renderMainLabels compare
     * stateColor results against them, so they must stay distinct values.
     */
    private static final int DONE = 0x39FF6A;

    private static final int AVAILABLE = 0x4AD8FF;

    private static final int LOCKED = 0x5A6270;

    private static final int RUNNING = 0xC07AFF;

    /**
     * Pan is in screen pixels and is applied before scaling, so it is not multiplied by zoom.
     */
    private float panX = 10f;
    private float panY = 6f;
    /**
     * Kept within 0.5 to 2.0 by mouseScrolled.
     */
    private float zoom = 1f;
    /**
     * Index into nodes(); selectedNode returns null when it is out of range, for example with an
     * empty tree.
     */
    private int selected = 0;
    /**
     * Set only by a left press on empty canvas, and cleared by any mouse release.
     */
    private boolean dragging;

    public ResearchLabScreen(ResearchLabMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, ResearchLabMenu.WIDTH, 260);
        this.inventoryLabelX = 69;
        this.inventoryLabelY = 168;
        this.separatorY = 165;
        // The tier supplier is read lazily, so the tabs follow tier changes while the screen is
        // open.
        addMachineTabs(menu.getLab(), menu.getUiData(), () -> menu.getLab().getTier(), separatorY,
            this::info);
    }

    @Override
    protected int accent() { // research lab shines in tier color
        int tier = menu.getLab().getTier();
        // For example, a tier-2 lab uses tierAccent(2) for frames, slots and the energy bar.
        return tier > 0 ? tierAccent(tier) : ACCENT;
    }

    private List<InfoPanel.Line> info() {
        // Adds one line, "completed of total", to the standard machine info; the count is the size
        // of the completed set over the size of the node list.
        return InfoPanel.machineInfo("research_lab", List.of(InfoPanel.Line.of(
            Component.translatable("gui.brinotro.research.done_count",
                ClientResearch.completed().size(), nodes().size()))), menu.getUiData());
    }

    @Override
    protected void init() {
        super.init();

        // Placed 32 px above the canvas bottom (y = 110). The guide button below it sits at 126,
        // so the two 14 px buttons stack with a 2 px gap.
        addRenderableWidget(new AbstractButton(leftPos + PANEL_X, topPos + CANVAS_Y + CANVAS_H - 32,
                PANEL_W, 14, Component.translatable("gui.brinotro.research.start")) {
            @Override public void onPress() {
                // Only the selection is checked here; the button is drawn enabled only when
                // canStart holds, and the server receives the request through the menu button id.
                if (minecraft != null && minecraft.gameMode != null && selectedNode() != null) {
                    // 2000+index = start this research
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ResearchLabMenu.BUTTON_START + selected);
                }
            }
            @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
                // canStart is evaluated on every frame, so the button lights up as soon as a
                // running research ends or a parent completes.
                PoeGui.button(g, font, getX(), getY(), width, height, getMessage(), DONE,
                        isHoveredOrFocused() && canStart(), false, canStart());
            }
            @Override protected void updateWidgetNarration(NarrationElementOutput o) {
                defaultButtonNarrationText(o);
            }
        });

        // Opens the guide entry of the selected node, if it has one
        addRenderableWidget(new AbstractButton(leftPos + PANEL_X, topPos + CANVAS_Y + CANVAS_H - 16,
                PANEL_W, 14, Component.translatable("gui.brinotro.research.guide")) {
            @Override public void onPress() {
                ResearchTree.Node node = selectedNode();
                // A node without a guide id leaves the button dark and makes presses do nothing.
                if (node == null || node.guide() == null) {
                    return;
                }
                net.minecraft.resources.ResourceLocation entry =
                        net.minecraft.resources.ResourceLocation.tryParse(node.guide());
                if (entry != null) {
                    GuideClient.openEntry(entry);
                }
            }
            @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
                ResearchTree.Node node = selectedNode();
                boolean on = node != null && node.guide() != null;
                PoeGui.button(g, font, getX(), getY(), width, height, getMessage(), 0xFFC83A,
                        on && isHoveredOrFocused(), false, on);
            }
            @Override protected void updateWidgetNarration(NarrationElementOutput o) {
                defaultButtonNarrationText(o);
            }
        });
    }

    private List<ResearchTree.Node> nodes() {
        // The order of this list defines every index used here: selection, button ids, the running
        // index and the tooltip lookup.
        return ClientResearch.nodes();
    }

    private ResearchTree.Node selectedNode() {
        List<ResearchTree.Node> n = nodes();
        return selected >= 0 && selected < n.size() ? n.get(selected) : null;
    }

    /** Color of a node = its state. */
    private int stateColor(ResearchTree.Node node, int index) {
        Set<String> done = ClientResearch.completed();
        ResearchTree tree = ClientResearch.tree();
        if (index == menu.getRunning()) {
            return RUNNING;
        }
        if (tree.isDone(node, done)) {
            return DONE;
        }
        return tree.parentsDone(node, done) ? AVAILABLE : LOCKED;
    }

    private boolean canStart() {
        ResearchTree.Node node = selectedNode();
        // Starting needs a selected node, no research currently running (the running index is
        // negative) and an available state.
        return node != null && menu.getRunning() < 0 && stateColor(node, selected) == AVAILABLE;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // frame + faint grid of the canvas
        g.fill(x + CANVAS_X - 1, y + CANVAS_Y - 1, x + CANVAS_X + CANVAS_W + 1, y + CANVAS_Y + CANVAS_H + 1,
            PoeGui.argb(0x70, accent()));
        g.fill(x + CANVAS_X, y + CANVAS_Y, x + CANVAS_X + CANVAS_W, y + CANVAS_Y + CANVAS_H, 0xF0_060A10);
        // Faint grid lines start 8 px in and repeat every 12 px in both directions, at alpha 0x0C.
        for (int gx = CANVAS_X + 8; gx < CANVAS_X + CANVAS_W; gx += 12) {
            g.fill(x + gx, y + CANVAS_Y, x + gx + 1, y + CANVAS_Y + CANVAS_H, 0x0CFFFFFF);
        }
        for (int gy = CANVAS_Y + 8; gy < CANVAS_Y + CANVAS_H; gy += 12) {
            g.fill(x + CANVAS_X, y + gy, x + CANVAS_X + CANVAS_W, y + gy + 1, 0x0CFFFFFF);
        }

        // Drawn after the background fill and before the panel, so the tree sits on the grid.
        renderTree(g, x + CANVAS_X, y + CANVAS_Y, mouseX, mouseY);

        // board of the selected node
        PoeGui.well(g, x + PANEL_X - 4, y + CANVAS_Y - 1, 96, 104 + 24, accent());
        PoeGui.accentSlot(g, x + ResearchLabMenu.CORE_X, y + ResearchLabMenu.SLOTS_Y, accent());
        // When the core slot (slot 0) is empty, a ghost tier-1 core hints at what belongs there.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + ResearchLabMenu.CORE_X, y + ResearchLabMenu.SLOTS_Y);
        }
        for (int i = 0; i < ResearchLabBlockEntity.SLOTS; i++) {
            PoeGui.slot(g, x + ResearchLabMenu.COST_X + i * 18, y + ResearchLabMenu.SLOTS_Y, accent());
        }

        // energy and progress bars
        PoeGui.energyBarHorizontal(g, x + BAR_X, y + ResearchLabMenu.SLOTS_Y - 1, BAR_W, 6,
            menu.getEnergy(), Math.max(1, menu.getCapacity()), accent());
        // Progress is on a 0–1000 scale; the bar animates only while the lab reports
        // STATUS_WORKING.
        PoeGui.flowBar(g, x + BAR_X, y + ResearchLabMenu.SLOTS_Y + 9, BAR_W, 6,
            menu.getProgress(), 1000, RUNNING, menu.getStatus() == ResearchLabBlockEntity.STATUS_WORKING);
    }

    private void renderTree(GuiGraphics g, int cx, int cy, int mouseX, int mouseY) {
        List<ResearchTree.Node> nodes = nodes();
        // The scissor clips panned or zoomed nodes to the canvas rectangle. It is removed after
        // popPose, in reverse order of setup.
        g.enableScissor(cx, cy, cx + CANVAS_W, cy + CANVAS_H);
        g.pose().pushPose();
        // Translating before scaling means that tree coordinates are scaled by zoom and then
        // offset by pan in screen pixels. nodeAt inverts exactly this order.
        g.pose().translate(cx + panX, cy + panY, 0);
        g.pose().scale(zoom, zoom, 1f);

        ResearchTree tree = ClientResearch.tree();
        for (ResearchTree.Node node : nodes) {
            for (String parentId : node.parents()) {
                ResearchTree.Node parent = tree.node(parentId);
                // A parent id that is missing from the tree draws no rail and is skipped silently.
                if (parent == null) {
                    continue;
                }
                // A rail is lit when its parent is completed or free, so the rails leaving a root
                // are lit from the start.
                boolean ok = ClientResearch.completed().contains(parentId) || parent.free();
                int col = ok ? 0xFF3A8A5A : 0xFF3A4450; // rail lit or dark
                int ax = parent.x() * SPACING + NODE;
                int ay = parent.y() * SPACING + NODE / 2;
                int bx = node.x() * SPACING;
                int by = node.y() * SPACING + NODE / 2;
                // The rail runs from the parent's right edge at mid-height to the child's left
                // edge, with an elbow at the midpoint. For a parent at (0,0) and a child at (1,1):
                // ax=22, ay=11, bx=34, by=45, mid=28.
                int mid = (ax + bx) / 2;
                hLine(g, ax, mid, ay, col);
                vLine(g, mid, ay, by, col);
                hLine(g, mid, bx, by, col);
            }
        }

        // Nodes are drawn after all rails, so their bodies cover the rail ends.
        for (int i = 0; i < nodes.size(); i++) {
            ResearchTree.Node node = nodes.get(i);
            int nx = node.x() * SPACING;
            int ny = node.y() * SPACING;
            int color = stateColor(node, i);
            // beveled node + state border (white when selected)
            PoeGui.chamfer(g, nx, ny, NODE, NODE, 3, 0xF0_11161E);
            // Selection turns the outline white, but the strip at the base keeps the state color,
            // so the state stays visible.
            PoeGui.chamferOutline(g, nx, ny, NODE, NODE, 3, 0xFF_000000 | (i == selected ? 0xFFFFFF : color));
            // state strip at the base
            g.fill(nx + 3, ny + NODE - 2, nx + NODE - 3, ny + NODE - 1, 0xFF_000000 | color);
            g.renderItem(icon(node.icon()), nx + 3, ny + 3);
        }
        g.pose().popPose();
        g.disableScissor();
    }

    private static void hLine(GuiGraphics g, int x0, int x1, int y, int color) {
        // Min/max make the line independent of endpoint order, and the +1 includes both endpoints.
        g.fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, color);
    }

    private static void vLine(GuiGraphics g, int x, int y0, int y1, int color) {
        g.fill(x, Math.min(y0, y1), x + 1, Math.max(y0, y1) + 1, color);
    }

    /** Icon of a node: its ResourceLocation as item, or the book. */
    private static ItemStack icon(String id) {
        net.minecraft.resources.ResourceLocation rl =
            net.minecraft.resources.ResourceLocation.tryParse(id);
        // A malformed id falls back to the book, and so does an id the registry resolves to air.
        Item item = rl != null ? BuiltInRegistries.ITEM.get(rl) : Items.BOOK;
        return new ItemStack(item == Items.AIR ? Items.BOOK : item);
    }

    /** Icon of an item cost: the item, or the first item of the tag; a barrier if unknown. */
    private static ItemStack costIcon(ResearchTree.ItemCost cost) {
        net.minecraft.resources.ResourceLocation rl =
            net.minecraft.resources.ResourceLocation.tryParse(cost.id());
        if (rl == null) {
            return new ItemStack(Items.BARRIER);
        }
        // For a tag, the first entry of the tag is shown with the cost's count. A tag that is
        // absent or empty shows a barrier.
        if (cost.isTag()) {
            return BuiltInRegistries.ITEM.getTag(net.minecraft.tags.TagKey.create(
                    net.minecraft.core.registries.Registries.ITEM, rl))
                .flatMap(holders -> holders.stream().findFirst())
                .map(h -> new ItemStack(h.value(), cost.count()))
                .orElse(new ItemStack(Items.BARRIER));
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(rl), cost.count());
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        ResearchTree.Node node = selectedNode();
        int py = CANVAS_Y + 3;
        if (node != null) {
            py = PoeGui.textWrapped(g, font, Research.name(node), PANEL_X, py, PANEL_W, 0xFFE6EEF6);

            // The state string chooses a translation key, gui.brinotro.research.node.<state>, and
            // the matching color tints it.
            String state = stateColor(node, selected) == DONE ? "done"
                : stateColor(node, selected) == RUNNING ? "running"
                : stateColor(node, selected) == AVAILABLE ? "available" : "locked";
            PoeGui.text(g, font,
                Component.translatable("gui.brinotro.research.node." + state),
                PANEL_X, py + 1, 0xFF_000000 | stateColor(node, selected));
            py += 11;

            // Free nodes show no level, items, energy or time.
            if (node.free()) {
                // root: nothing to pay
            } else {
                ResearchTree.LevelCost cost = ClientResearch.tree().costFor(node);
                PoeGui.text(g, font, Component.translatable(
                    "gui.brinotro.research.level", node.level()), PANEL_X, py, 0xFF8C9AAB);
                py += 9;
                int ix = PANEL_X;
                for (ResearchTree.ItemCost item : cost.items()) {
                    // the item, or the first item of its tag
                    ItemStack stack = costIcon(item);
                    g.renderItem(stack, ix, py);
                    g.renderItemDecorations(font, stack, ix, py);
                    // Item icons run left to right, 18 px apart, on a single row.
                    ix += 18;
                }
                py += 18;
                PoeGui.text(g, font, Component.literal(
                    MachineReport.formatNumber(cost.fe()) + " FE"), PANEL_X, py, 0xFFFF9A9A);
                py += 9;
                // For example, 300 s at tier 2 gives 300 / 3 = 100 s, shown as "1 min 40 s"; tier
                // 0 keeps the full time.
                int seconds = cost.seconds() / (1 + menu.getLab().getTier()); // tiers research faster
                PoeGui.text(g, font, Component.translatable(
                    "gui.brinotro.research.time", formatTime(seconds)), PANEL_X, py, 0xFF8C9AAB);
            }
        }

        Component status = switch (menu.getStatus()) {
            case ResearchLabBlockEntity.STATUS_WORKING -> runningLabel();
            case ResearchLabBlockEntity.STATUS_NO_ENERGY ->
                Component.translatable("gui.brinotro.machine.status.no_energy")
                    .withStyle(ChatFormatting.RED);
            case ResearchLabBlockEntity.STATUS_OFF ->
                Component.translatable("gui.brinotro.machine.status.off")
                    .withStyle(ChatFormatting.GRAY);
            // Any other status counts as idle, or as disabled when research is turned off on the
            // client.
            default -> Component.translatable(ClientResearch.enabled()
                    ? "gui.brinotro.research.status.idle"
                    : "gui.brinotro.research.status.disabled").withStyle(ChatFormatting.GRAY);
        };
        // Drawn at y 168, on the same row as the inventory label.
        PoeGui.text(g, font, status, BAR_X, 168, 0xFFE6EEF6);

        PoeGui.text(g, font, Component.translatable("gui.brinotro.research.items"), ResearchLabMenu.COST_X,
            ResearchLabMenu.SLOTS_Y - 9, 0xFF8C9AAB);
    }

    private Component runningLabel() {
        int index = menu.getRunning();
        List<ResearchTree.Node> nodes = nodes();
        // An index outside the node list, for example a stale value from the server, shows "?".
        Component name = index >= 0 && index < nodes.size() ? Research.name(nodes.get(index))
            : Component.literal("?");
        // Turns the 0–1000 progress into a percentage; 455 becomes 45.
        int percent = menu.getProgress() / 10;
        return Component.translatable("gui.brinotro.research.status.running", name, percent)
            .withStyle(ChatFormatting.LIGHT_PURPLE);
    }

    private static String formatTime(int seconds) {
        // 45 gives "45 s", 120 gives "2 min", and 100 gives "1 min 40 s".
        return seconds >= 60 ? (seconds / 60) + " min"
            + (seconds % 60 > 0 ? " " + (seconds % 60) + " s" : "") : seconds + " s";
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // A node tooltip takes priority and returns early. The bar and core tooltips are shown
        // only when no node is hovered.
        int hovered = nodeAt(mouseX, mouseY);
        if (hovered >= 0) {
            ResearchTree.Node node = nodes().get(hovered);
            List<Component> lines = new ArrayList<>();
            lines.add(Research.name(node));
            // The description key is built from the node id as research.brinotro.<id>.desc.
            lines.add(Component.translatable("research.brinotro." + node.id() + ".desc")
                .withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        if (isHovering(BAR_X, ResearchLabMenu.SLOTS_Y - 1, BAR_W, 6,
                mouseX, mouseY)) {
            // Passes 0 as the third energy value.
            g.renderComponentTooltip(font, energyTooltip(
                menu.getEnergy(), menu.getCapacity(), 0L), mouseX, mouseY);
        } else if (isHovering(ResearchLabMenu.CORE_X, ResearchLabMenu.SLOTS_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(0).hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.research.core_hint"),
                mouseX, mouseY);
        }
    }

    // --- pan and zoom ------------------------------------------------

    private boolean inCanvas(double mouseX, double mouseY) {
        // Only the main tab accepts canvas input. The bounds are half-open, matching the drawn
        // canvas width and height.
        return isMainTab() && mouseX >= leftPos + CANVAS_X && mouseX < leftPos + CANVAS_X + CANVAS_W
            && mouseY >= topPos + CANVAS_Y && mouseY < topPos + CANVAS_Y + CANVAS_H;
    }

    /** Index in nodes() of the node under the mouse, or -1. */
    private int nodeAt(double mouseX, double mouseY) {
        if (!inCanvas(mouseX, mouseY)) {
            return -1;
        }
        // Inverts renderTree's transform by removing the canvas origin and pan, then dividing by
        // zoom. With zoom 2, pan 10 and a mouse offset of 80: tx = 35, which falls in column 1 (34
        // to 56).
        double tx = (mouseX - leftPos - CANVAS_X - panX) / zoom;
        double ty = (mouseY - topPos - CANVAS_Y - panY) / zoom;
        List<ResearchTree.Node> nodes = nodes();
        for (int i = 0; i < nodes.size(); i++) {
            int nx = nodes.get(i).x() * SPACING;
            int ny = nodes.get(i).y() * SPACING;
            // Nodes do not overlap at the fixed spacing, and the first match in list order wins.
            if (tx >= nx && tx < nx + NODE && ty >= ny && ty < ny + NODE) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking a node selects it with any mouse button and does not start a drag.
        int node = nodeAt(mouseX, mouseY);
        if (node >= 0) {
            selected = node;
            return true;
        }
        if (inCanvas(mouseX, mouseY) && button == 0) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // Drag deltas are screen pixels and pan is in screen pixels, so no zoom correction is
            // needed.
            panX += (float) dragX;
            panY += (float) dragY;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on every release, even outside the canvas, so a drag never sticks.
        dragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inCanvas(mouseX, mouseY)) {
            float old = zoom;
            // Each notch scales zoom by 1.12 or its inverse. At a clamp limit zoom equals old, so
            // pan stays the same.
            zoom = Mth.clamp(zoom * (scrollY > 0 ? 1.12f : 1f / 1.12f), 0.5f, 2.0f);
            // keep the point under the mouse still
            double mx = mouseX - leftPos - CANVAS_X;
            double my = mouseY - topPos - CANVAS_Y;
            // The tree point under the mouse is (mx - pan) / old. Solving mx = pan' + point * zoom
            // gives this. With mx=100, pan=10, old=1 and zoom=1.12: pan' = -0.8, and -0.8 + 90 ×
            // 1.12 = 100.
            panX = (float) (mx - (mx - panX) * zoom / old);
            panY = (float) (my - (my - panY) * zoom / old);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
