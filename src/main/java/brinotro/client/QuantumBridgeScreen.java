/*
 * Client screen for the bridge's menu: it draws an energy bar, a core slot, a three-column filter
 * grid, mode, filter and clear buttons, and a row of six side buttons, and adds a links tab beside
 * the machine tabs. Every value shown is read from the menu and its bridge block entity while
 * drawing, so labels, colours and locks follow changes without reopening the screen. Each button
 * click only sends an integer id with the menu's container id through the game mode. Tooltips are
 * chosen in a fixed priority order: side buttons first, then energy bar, filter grid, mode button
 * and core slot.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import brinotro.bridge.BridgeMath;
import brinotro.bridge.QuantumBridgeBlock;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.bridge.QuantumBridgeMenu;
import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.LinksPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.TierColors;
import brinotro.registry.ModItems;

public class QuantumBridgeScreen extends PoeScreen<QuantumBridgeMenu> {

    /**
     * Accent colours are plain 24-bit RGB with no alpha byte; drawing code passes them through
     * opaque or argb before use, and accent() picks one per frame from the receiver flag.
     */
    private static final int EMITTER = 0xFF9A2E;
    private static final int RECEIVER = 0x3AB8FF;

    /**
     * Offsets are relative to leftPos and topPos; the energy bar constants are reused by the hover
     * test in renderMainTooltips, so changing them moves both the bar and its tooltip region.
     */
    private static final int ENERGY_X = 12, BAR_Y = 24, BAR_W = 12, BAR_H = 72;
    /**
     * MODE_Y also sets the row of the filter mode button, so both buttons sit on one line.
     */
    private static final int MODE_X = 32, MODE_Y = 24, MODE_W = 80;
    private static final int BUTTON_H = 13;
    private static final int FILTER_BUTTON_X = 126, FILTER_BUTTON_W = 58;
    private static final int CLEAR_X = 32, CLEAR_Y = 84, CLEAR_W = 56;

    public QuantumBridgeScreen(QuantumBridgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // tabs.add(1, ...) inserts the links tab at index 1, after the first machine tab, shifting
        // any later tabs one place right; the links panel gets BUTTON_UNLINK_START as its base
        // button id.
        addMachineTabs(menu.getBridge(), menu.getUiData(), () -> menu.getBridge().getTier(), separatorY, this::info);
        tabs.add(1, new Tab(Component.translatable("gui.brinotro.tab.links"), new ItemStack(ModItems.PLASMA_LINKER.get()),
                new LinksPanel(this, menu.getBridge(), menu.getBridge().getBlockPos(), QuantumBridgeBlockEntity.BUTTON_UNLINK_START, null, this::accent,
                        Component.translatable("gui.brinotro.bridge.links.hint"))));
    }

    @Override
    protected int accent() {
        // Evaluated on every call, so toggling the mode recolours the whole screen on the next
        // frame.
        return menu.isReceiver() ? RECEIVER : EMITTER;
    }

    /**
     * Builds the info lines from the menu's current values each time it runs, so the mode, status
     * and per-minute totals are never cached here.
     */
    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("quantum_bridge", List.of(
                InfoPanel.Line.of(Component.translatable(menu.isReceiver()
                        ? "gui.brinotro.bridge.receiver" : "gui.brinotro.bridge.emitter")),
                InfoPanel.Line.of(QuantumBridgeBlockEntity.statusText(menu.getStatus())),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.bridge.last_minute",
                        PoeGui.number(menu.getItemsPerMinute()), PoeGui.number(menu.getFluidPerMinute())))
        ), menu.getUiData());
    }

    @Override
    protected void init() {
        // super.init() comes first because it sets leftPos and topPos, which the button factory
        // and side buttons use as their origin.
        super.init();
        // The label supplier is stored in the button and re-read at each render, so the text
        // switches between receiver and emitter without rebuilding widgets.
        addRenderableWidget(button(MODE_X, MODE_Y, MODE_W, QuantumBridgeBlockEntity.BUTTON_MODE,
                () -> Component.translatable(menu.isReceiver()
                        ? "gui.brinotro.bridge.receiver" : "gui.brinotro.bridge.emitter"),
                this::accent));
        addRenderableWidget(button(FILTER_BUTTON_X, MODE_Y, FILTER_BUTTON_W, QuantumBridgeBlockEntity.BUTTON_FILTER_MODE,
                () -> Component.translatable(menu.isWhitelist()
                        ? "gui.brinotro.bridge.whitelist" : "gui.brinotro.bridge.blacklist"),
                () -> menu.isWhitelist() ? 0xFFFFFF : 0x9AA5B1));
        addRenderableWidget(button(CLEAR_X, CLEAR_Y, CLEAR_W, QuantumBridgeBlockEntity.BUTTON_CLEAR_LINKS,
                () -> Component.translatable("gui.brinotro.bridge.clear"), () -> 0xFF5A5A));

        // Side buttons are 24 wide on a 26-pixel pitch, leaving a 2-pixel gap; the sixth (i = 5)
        // starts at PORT_X + 130 = 155 and ends at 179, 124 pixels below the top.
        for (int i = 0; i < PORT_ORDER.length; i++) {
            addRenderableWidget(new PortButton(leftPos + PORT_X + i * 26, topPos + 124, PORT_ORDER[i]));
        }
    }

    /**
     * Only the left-to-right placement comes from this array; the id a button sends uses the
     * direction's 3D data value, so reordering here does not change what the server receives.
     */
    private static final Direction[] PORT_ORDER = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN};
    private static final int PORT_W = 24, PORT_H = 26;
    private static final int PORT_X = 25;

    /**
     * One clickable side of the bridge; it draws the neighbouring block, a container status dot
     * and a short direction letter, and highlights itself when its side is the bridge's current
     * port.
     */
    private class PortButton extends AbstractButton {
        private final Direction dir;

        PortButton(int x, int y, Direction dir) {
            super(x, y, PORT_W, PORT_H, Component.translatable("gui.brinotro.dir." + dir.getName()));
            this.dir = dir;
        }

        /**
         * The neighbour in this button's direction, e.g. NORTH gives the block one step north of
         * the bridge.
         */
        private BlockPos target() {
            return menu.getBridge().getBlockPos().relative(dir);
        }

        /**
         * Checks the neighbour's face that points back at the bridge (the opposite direction);
         * with no level loaded it reports false.
         */
        private boolean hasContainer() {
            Level level = menu.getBridge().getLevel();
            return level != null && QuantumBridgeBlock.hasContainer(level, target(), dir.getOpposite());
        }

        @Override
        public void onPress() {
            if (minecraft != null && minecraft.gameMode != null) {
                // Id is BUTTON_PORT_BASE plus the direction's 3D data value (DOWN 0, UP 1, NORTH
                // 2, SOUTH 3, WEST 4, EAST 5), so EAST sends base + 5; nothing is sent while the
                // client has no game mode.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, QuantumBridgeBlockEntity.BUTTON_PORT_BASE + dir.get3DDataValue());
            }
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean selected = menu.getBridge().getPort() == dir;
            int accent = accent();
            int x = getX(), y = getY();
            // A selected side gets a translucent accent fill (alpha 80), others a dark fixed fill;
            // the outline then shows selected, hovered or idle state in that priority.
            PoeGui.chamfer(g, x, y, width, height, 3, selected ? PoeGui.argb(80, accent) : 0xE00A0E14);
            PoeGui.chamferOutline(g, x, y, width, height, 3,
                    selected ? PoeGui.opaque(accent) : isHoveredOrFocused() ? 0xFF8A93A0 : PoeGui.argb(96, accent));

            Level level = menu.getBridge().getLevel();
            // Blocks with no item form, such as air, give an empty stack, and the button then
            // shows a grey dot instead of an icon.
            ItemStack icon = level == null ? ItemStack.EMPTY : new ItemStack(level.getBlockState(target()).getBlock().asItem());
            if (!icon.isEmpty()) {
                g.renderItem(icon, x + 4, y + 3);
            } else {
                PoeGui.textCentered(g, font, Component.literal("·"), x + width / 2.0F, y + 7, 0xFF4A5560);
            }

            // Status dot in the corner: does the port aim at a container?
            g.fill(x + width - 5, y + 3, x + width - 2, y + 6, hasContainer() ? 0xFF39FF6A : 0xFF3A424C);

            // The short letter is coloured with the accent only on the selected side.
            Component letter = Component.translatable("gui.brinotro.dir.short." + dir.getName());
            PoeGui.textCentered(g, font, letter, x + width / 2.0F, y + 18,
                    selected ? TierColors.opaque(accent) : 0xFF9AA5B1);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }

        /**
         * Three lines: side name with the neighbour's block name, whether a container is there
         * (green or yellow), and whether this side is current or can be clicked; with no level the
         * block name is empty.
         */
        List<Component> tooltip() {
            Level level = menu.getBridge().getLevel();
            Component block = level == null ? Component.empty() : level.getBlockState(target()).getBlock().getName();
            return List.of(
                    Component.translatable("gui.brinotro.bridge.side",
                            Component.translatable("gui.brinotro.dir." + dir.getName()), block),
                    Component.translatable(hasContainer()
                            ? "gui.brinotro.bridge.side.ok" : "gui.brinotro.bridge.side.empty")
                            .withStyle(hasContainer() ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                    Component.translatable(menu.getBridge().getPort() == dir
                            ? "gui.brinotro.bridge.side.current" : "gui.brinotro.bridge.side.click").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Builds a mode-style button at panel-relative coordinates that sends a fixed id on click; the
     * text supplier is read once for the first message and again on each render, and the colour
     * supplier on each render.
     */
    private AbstractButton button(int x, int y, int width, int id, Supplier<Component> text, IntSupplier color) {
        return new AbstractButton(leftPos + x, topPos + y, width, BUTTON_H, text.get()) {
            @Override
            public void onPress() {
                if (minecraft != null && minecraft.gameMode != null) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                }
            }

            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // Refreshing the message every frame also keeps narration, which reads the
                // message, in step with the menu state.
                setMessage(text.get());
                PoeGui.button(g, font, getX(), getY(), this.width, height, getMessage(), color.getAsInt(), isHoveredOrFocused(), false, true);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                this.defaultButtonNarrationText(output);
            }
        };
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        int accent = accent();

        // The capacity is clamped to at least 1, so a reported capacity of 0 reaches the bar as 1.
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + BAR_Y, BAR_W, BAR_H, menu.getEnergy(),
                Math.max(1, menu.getCapacity()), accent);

        PoeGui.accentSlot(g, x + QuantumBridgeMenu.CORE_X, y + QuantumBridgeMenu.CORE_Y, accent);
        // Slot 0 is the core slot; a faint tier-one core is drawn as a hint only while it is
        // empty.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + QuantumBridgeMenu.CORE_X, y + QuantumBridgeMenu.CORE_Y);
        }

        for (int i = 0; i < QuantumBridgeBlockEntity.FILTER_SLOTS; i++) {
            // Filter slots fill three columns on an 18-pixel pitch, so slot 4 is column 1, row 1,
            // at FILTER_X + 18 and FILTER_Y + 18.
            int sx = x + QuantumBridgeMenu.FILTER_X + (i % 3) * 18;
            int sy = y + QuantumBridgeMenu.FILTER_Y + (i / 3) * 18;
            // White slot frames mark whitelist mode; blacklist mode uses the accent colour.
            PoeGui.slot(g, sx, sy, menu.isWhitelist() ? 0xFFFFFF : accent);
            // Filter slots only work on the emitter.
            if (menu.isReceiver()) PoeGui.lockedSlot(g, sx, sy);
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        QuantumBridgeBlockEntity bridge = menu.getBridge();

        // Which side this end points at, and whether it actually has something.
        if (bridge.getLevel() != null) {
            Direction facing = bridge.getPort();
            BlockPos front = bridge.getBlockPos().relative(facing);
            boolean ok = QuantumBridgeBlock.hasContainer(bridge.getLevel(), front, facing.getOpposite());
            Component port = Component.translatable("gui.brinotro.bridge.port",
                    bridge.getLevel().getBlockState(front).getBlock().getName());
            // Space left for the port text is the panel width minus the title and a 30-pixel
            // margin, divided by the text scale because the font measures unscaled width; e.g. 110
            // free pixels at scale 0.5 allow 220 font units.
            int room = (int) ((imageWidth - 30 - PoeGui.width(font, title)) / PoeGui.textScale());
            String text = font.plainSubstrByWidth(port.getString(), room);
            // Drawn green when the facing side has a container and amber when it does not,
            // right-aligned 10 pixels from the panel edge.
            PoeGui.textRight(g, font, Component.literal(text), imageWidth - 10, 8, ok ? 0xFF39FF6A : 0xFFFFC83A);
        }

        int tier = bridge.getTier();
        int textX = 54;
        // Emitters show per-tier rates from config; the item rate is rounded to a whole number per
        // second before formatting.
        if (!menu.isReceiver()) {
            int items = PoeConfig.byTier(PoeConfig.BRIDGE_ITEMS, tier);
            int period = PoeConfig.byTier(PoeConfig.BRIDGE_PERIOD, tier);
            PoeGui.text(g, font, Component.translatable("gui.brinotro.bridge.item_rate",
                    PoeGui.number(Math.round(BridgeMath.itemsPerSecond(items, period)))), textX, 45, 0xFFE6EEF6);
            PoeGui.text(g, font, Component.translatable("gui.brinotro.bridge.fluid_rate",
                    PoeGui.number(PoeConfig.byTier(PoeConfig.BRIDGE_FLUID, tier))), textX, 54, 0xFF6FD8FF);
            PoeGui.text(g, font, Component.translatable("gui.brinotro.links.count",
                    menu.getLinkCount(), menu.getBridge().getLinkLimit()), 32, 74, 0xFF8C9AAB);
        } else {
            // Wrap width is 126 - 54 - 6 = 66 pixels, so the receiver hint ends 6 pixels before
            // the filter button's column.
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.bridge.receiver_hint"),
                    textX, 46, 126 - textX - 6, 0xFF8C9AAB);
        }

        QuantumBridgeBlockEntity.Status status = menu.getStatus();
        // Any status not named in the first two cases, including ones added later, falls to the
        // red default.
        int color = switch (status) {
            case WORKING, RECEIVING -> 0xFF39FF6A;
            case WAITING, NO_LINK, NO_SOURCE, NOTHING_TO_SEND -> 0xFF9AA5B1;
            default -> 0xFFFF5A5A;
        };
        PoeGui.text(g, font, QuantumBridgeBlockEntity.statusText(status), 96, 87, color);

        // Title above the port row.
        PoeGui.text(g, font, Component.translatable(menu.isReceiver()
                ? "gui.brinotro.bridge.port_title.receiver"
                : "gui.brinotro.bridge.port_title.emitter"), PORT_X, 115, 0xFF8C9AAB);

        // The last-minute totals appear here only on emitters; the info tab shows them for both
        // modes.
        if (!menu.isReceiver()) {
            PoeGui.text(g, font, Component.translatable("gui.brinotro.bridge.last_minute",
                    PoeGui.number(menu.getItemsPerMinute()), PoeGui.number(menu.getFluidPerMinute())),
                    32, 102, 0xFF8C9AAB);
        }
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // A hovered side button wins and returns at once, so at most one tooltip is drawn per
        // frame.
        for (GuiEventListener child : children()) {
            if (child instanceof PortButton port && port.isMouseOver(mouseX, mouseY)) {
                g.renderComponentTooltip(font, port.tooltip(), mouseX, mouseY);
                return;
            }
        }

        if (isHovering(ENERGY_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>(energyTooltip(menu.getEnergy(), menu.getCapacity(), 0));
            // Per-item and per-bucket energy costs are listed only when the config requires energy
            // for the bridge.
            if (PoeConfig.BRIDGE_REQUIRE_ENERGY.get()) {
                lines.add(Component.translatable("gui.brinotro.bridge.cost",
                        PoeConfig.BRIDGE_FE_PER_ITEM.get(), PoeConfig.BRIDGE_FE_PER_BUCKET.get())
                        .withStyle(ChatFormatting.GRAY));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else if (isHovering(QuantumBridgeMenu.FILTER_X, QuantumBridgeMenu.FILTER_Y, 54, 54, mouseX, mouseY)
                && menu.getCarried().isEmpty() && (hoveredSlot == null || !hoveredSlot.hasItem())) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.bridge.filter"),
                    Component.translatable("gui.brinotro.bridge.filter.help").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.bridge.filter.fluid").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isHovering(MODE_X, MODE_Y, MODE_W, BUTTON_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.bridge.mode.help.1"),
                    Component.translatable("gui.brinotro.bridge.mode.help.2").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.bridge.mode.help.3").withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(QuantumBridgeMenu.CORE_X, QuantumBridgeMenu.CORE_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(0).hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.bridge.core_hint"), mouseX, mouseY);
        }
    }
}
