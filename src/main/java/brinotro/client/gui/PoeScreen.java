package brinotro.client.gui;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

import brinotro.client.ClientMachineSounds;
import brinotro.item.CardType;
import brinotro.machine.SoundMutable;
import brinotro.machine.TierColors;
import brinotro.machine.side.HiddenSlots;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModItems;
import brinotro.registry.ModSounds;

/**
 * Base screen of the machine GUIs: a framed panel with a vertical rail of
 * {@linkplain Tab tabs} on its left edge. Each tab page is either this screen's
 * main page, drawn by the subclass, or a {@link TabPanel}.
 */
public abstract class PoeScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    /** Geometry shared by every tab rail. */
    public static final int TAB_W = 26, TAB_H = 24, TAB_STEP = 27, TAB_TOP = 24;

    /** A null panel means the main page. */
    public record Tab(Component name, ItemStack icon, @Nullable TabPanel panel) {}

    protected final List<Tab> tabs = new ArrayList<>();
    private int activeTab;
    /** Y offset of the horizontal separator line; {@code < 0} draws none. */
    protected int separatorY = -1;
    /** Whether the base class draws {@code playerInventoryTitle}. Default on. */
    protected boolean showInventoryLabel = true;

    /** Custom frame size. */
    protected PoeScreen(M menu, Inventory playerInventory, Component title, int width, int height) {
        super(menu, playerInventory, title);
        // Set after the super constructor so these sizes replace its defaults. init later centres
        // the frame using them.
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /** Default 204x252 frame: a horizontal separator at y=157 and the player
     *  inventory label just under it. */
    protected PoeScreen(M menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 204, 252);
        this.separatorY = 157;
        this.inventoryLabelX = 21;
        this.inventoryLabelY = 160;
    }

    /** Draws the active slots that do not belong to the player's inventory. */
    protected void drawMachineSlots(GuiGraphics g) {
        for (var slot : menu.slots) {
            // Player inventory slots are skipped because renderBg already draws them on every
            // page.
            if (slot.container instanceof Inventory || !slot.isActive()) continue;
            PoeGui.slot(g, leftPos + slot.x, topPos + slot.y, accent());
        }
    }

    /** Tooltip lines for an energy buffer: stored/capacity, then either the
     *  production and the time until full, or the cost and the remaining autonomy. */
    protected List<Component> energyTooltip(long energy, long capacity, long fePerTick) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.brinotro.energy", PoeGui.number(energy), PoeGui.number(capacity))
                .withStyle(ChatFormatting.RED));
        // A rate of exactly zero adds neither block, leaving only the stored/capacity line.
        if (fePerTick > 0) {
            lines.add(Component.translatable("gui.brinotro.energy.gen", PoeGui.number(fePerTick))
                    .withStyle(ChatFormatting.GREEN));
            if (capacity > energy) {
                lines.add(Component.translatable("gui.brinotro.energy.full_in",
                                PoeGui.duration((capacity - energy) / (double) fePerTick / 20))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        } else if (fePerTick < 0) {
            lines.add(Component.translatable("gui.brinotro.energy_cost", PoeGui.number(-fePerTick))
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.brinotro.energy.autonomy",
                            PoeGui.duration(energy / (double) -fePerTick / 20))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** Tier badge at the top right of the frame; a tier {@code <= 0} shows the
     *  no-tier text. */
    protected void drawTierBadge(GuiGraphics g, int tier) {
        Component tierText = tier > 0 ? Component.translatable("gui.brinotro.tier", tier)
                : Component.translatable("gui.brinotro.no_tier");
        PoeGui.textRight(g, font, tierText, imageWidth - 10, 8, PoeGui.opaque(accent()));
    }

    /** A label/value row: label at {@code x}, value right-aligned at {@code right}. */
    protected void statLine(GuiGraphics g, Component left, Component value, int x, int y, int right) {
        PoeGui.text(g, font, left, x, y, 0xFF8C9AAB);
        PoeGui.textRight(g, font, value, right, y, 0xFFE6EEF6);
    }

    /** Accent of a machine by its tier; a tier {@code <= 0} gets the default accent. */
    protected static int tierAccent(int tier) {
        return tier > 0 ? TierColors.rgb(tier) : 0x2FE6FF;
    }

    // ---- machine tabs -------------------------------------------------------

    /** Adds the {@code [main, upgrades, sides, redstone, info]} rail and enables
     *  the sound button. The upgrades tab needs an upgradeable machine, the sides
     *  tab a supported resource side or a side-configurable machine. */
    protected void addMachineTabs(BlockEntity machine, ContainerData ui, IntSupplier tier, int bottom, Supplier<List<InfoPanel.Line>> info) {
        enableSoundButton(machine);
        // The main tab goes first because activeTab starts at 0, so the screen opens on the main
        // page. The order of the adds below is the order of the rail.
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.main"), new ItemStack(machine.getBlockState().getBlock()), null));
        if (machine instanceof Upgradeable up && up.getUpgrades() != null) {
            tabs.add(new Tab(Component.translatable("gui.brinotro.tab.upgrades"), new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(0).get()),
                    new UpgradesPanel(this, up, imageWidth, bottom)));
        }
        boolean anySupported = false;
        for (ResourceType r : ResourceType.values()) anySupported |= MachineUiData.supports(ui, 0, r);
        if (anySupported || machine instanceof SideConfigurable) {
            tabs.add(new Tab(Component.translatable("gui.brinotro.tab.sides"), new ItemStack(Items.HOPPER),
                    new SidesPanel(this, ui, machine::getBlockState, tier, imageWidth, bottom)));
        }
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.redstone"), new ItemStack(Items.REDSTONE),
                new RedstonePanel(this, ui, () -> machine.getLevel() != null && machine.getLevel().hasNeighborSignal(machine.getBlockPos()), imageWidth)));
        tabs.add(new Tab(Component.translatable("gui.brinotro.tab.info"), new ItemStack(Items.BOOK), new InfoPanel(this, info, imageWidth, bottom)));
    }

    /** Accent colour of this screen. */
    protected abstract int accent();

    /** The main page, only invoked when {@link #isMainTab()}. */
    protected abstract void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** Labels of the main page, only drawn while it is showing. */
    protected abstract void renderMainLabels(GuiGraphics g, int mouseX, int mouseY);

    /** Optional tooltips of the main page; none by default. */
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {}

    /** Called after the active tab changed. */
    protected void onTabChanged(int tab) {}

    public int activeTab() {
        return activeTab;
    }

    /** Whether the main page is showing. */
    public boolean isMainTab() {
        // activeTab stays a valid index: it starts at 0, tabs are only added, and setTab rejects
        // anything out of range.
        return tabs.isEmpty() || tabs.get(activeTab).panel() == null;
    }

    /** Switches page; out-of-range indices and the current tab are ignored. */
    public void setTab(int tab) {
        if (tab < 0 || tab >= tabs.size() || tab == activeTab) return;
        // activeTab changes before applyTabState, since that reads the page through isMainTab and
        // currentPanel. onTabChanged then runs with the slots and widgets already updated.
        activeTab = tab;
        applyTabState();
        onTabChanged(tab);
    }

    /** Restores the hidden widgets on the main page or hides them on a panel,
     *  then hides the machine slots the current page does not show. */
    protected void applyTabState() {
        boolean main = isMainTab();
        if (main) {
            // Put back each widget's remembered visibility, then forget it so the next panel
            // records fresh values.
            hiddenWidgets.forEach((widget, visible) -> widget.visible = visible);
            hiddenWidgets.clear();
        } else hideWidgets();
        TabPanel current = currentPanel();
        // Player inventory slots are never hidden. On the main page, only slots some panel claims
        // are hidden. On a panel, every machine slot that panel does not show is hidden, so a
        // panel with the default showsSlot hides them all.
        HiddenSlots.hide(menu.slots.stream().filter(s -> !(s.container instanceof Inventory))
                .filter(s -> main ? ownedByPanel(s) : current == null || !current.showsSlot(s)).toList());
    }

    private boolean ownedByPanel(Slot slot) {
        for (Tab tab : tabs)
            if (tab.panel() != null && tab.panel().showsSlot(slot)) return true;
        return false;
    }

    /** Widgets hidden while a panel shows, with their previous visibility. */
    private final Map<AbstractWidget, Boolean> hiddenWidgets = new IdentityHashMap<>();

    /** The machine's recipe book, or {@code null} when it has none. */
    @Nullable
    protected TechRecipeBook recipeBook;

    /** Hides the screen's widgets while a panel shows, remembering their visibility. */
    private void hideWidgets() {
        for (GuiEventListener child : children())
            if (child instanceof AbstractWidget w) {
                // putIfAbsent keeps the visibility seen the first time. A second call would
                // otherwise record the false set here and leave the widget hidden after returning
                // to the main page.
                hiddenWidgets.putIfAbsent(w, w.visible);
                w.visible = false;
            }
    }

    /** Clears the hidden slots when the screen closes. */
    @Override
    public void removed() {
        super.removed();
        HiddenSlots.clear();
    }

    /** The accent colour, for widgets outside a {@link TabPanel}. */
    public int accentRgb() {
        return accent();
    }

    /** The frame origin, for panels that draw relative to it. */
    public int left() {
        return leftPos;
    }

    public int top() {
        return topPos;
    }

    public int panelWidth() {
        return imageWidth;
    }

    /** The separator's Y offset inside the frame, or {@code < 0} for none. */
    public int separator() {
        return separatorY;
    }

    /** The screen's font, for panels and widgets. */
    public Font textFont() {
        return font;
    }

    /** Sends a menu button click to the server. */
    public void sendButton(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /** Plays the GUI click sound. */
    public void playClick() {
        if (minecraft != null)
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.GUI_CLICK.get(), 1, 0.8f));
    }

    // ---- init ---------------------------------------------------------------

    @Override
    protected void init() {
        super.init();
        // Center the frame together with the tab column on its left, keeping
        // the column on screen.
        int tabs = this.tabs.isEmpty() ? 0 : TAB_W;
        int total = imageWidth + tabs;
        // Worked example: width 400, frame 204, rail 26 gives a total of 230, so leftPos = (400 -
        // 230) / 2 + 26 = 111 and the rail sits at 85. On a 220 wide screen the formula gives 21,
        // and the max raises it to 26 so the rail starts at x = 0.
        leftPos = Math.max(tabs, (width - total) / 2 + tabs);
        topPos = Math.max(0, (height - imageHeight) / 2);
        applyTabState();
        if (recipeBook != null) recipeBook.init();
    }

    // ---- the recipe book ----------------------------------------------------

    /** Opens the recipe book, if there is one. */
    public void openRecipeBook() {
        openRecipeBook(false, false);
    }

    /** Opens the recipe book with {@code selectLocked}; {@code front} also
     *  selects its first locked entry. */
    public void openRecipeBook(boolean selectLocked, boolean front) {
        if (recipeBook != null) {
            recipeBook.open(selectLocked);
            if (front) recipeBook.selectFirstLocked();
        }
    }

    // ---- the tab rail hugging the left frame edge ---------------------------

    private int tabX() {
        return leftPos - TAB_W;
    }

    private int tabY(int i) {
        // Example: tab 2 starts at topPos + 24 + 2 * 27 = topPos + 78.
        return topPos + TAB_TOP + i * TAB_STEP;
    }

    private int tabAt(double mouseX, double mouseY) {
        for (int i = 0; i < tabs.size(); i++)
            if (mouseX >= tabX() && mouseX < tabX() + TAB_W
                    && mouseY >= tabY(i) && mouseY < tabY(i) + TAB_H) return i;
        return -1;
    }

    /** Areas outside the frame: the recipe book's, plus the tab rail and the
     *  sound button above it. */
    public List<Rect2i> extraAreas() {
        List<Rect2i> areas = new ArrayList<>(recipeBook == null ? List.<Rect2i>of() : recipeBook.areas());
        // With the sound button the area starts at soundY, one pixel below the frame top, and
        // grows by the 23 px gap up to the first tab. Example: 5 tabs give 5 * 27 + 23 = 158 px;
        // without the button it is 5 * 27 = 135.
        if (!tabs.isEmpty()) areas.add(new Rect2i(tabX(), soundMachine != null ? soundY() : tabY(0),
                TAB_W, tabs.size() * TAB_STEP + (soundMachine != null ? tabY(0) - soundY() : 0)));
        return areas;
    }

    // ---- the sound button, above the tab rail --------------------------------
    // A per-machine client setting.

    private static final ItemStack SOUND_ICON = new ItemStack(Items.NOTE_BLOCK);
    private static final int SOUND_W = 24, SOUND_H = 21;
    @Nullable
    private BlockEntity soundMachine;

    /** Enables the sound button for machines that are {@link SoundMutable}. */
    protected void enableSoundButton(BlockEntity machine) {
        if (machine instanceof SoundMutable) this.soundMachine = machine;
    }

    private int soundX() {
        return tabX() + 2;
    }

    private int soundY() {
        return topPos + 1;
    }

    private boolean overSound(double mouseX, double mouseY) {
        return soundMachine != null && mouseX >= soundX() && mouseX < soundX() + SOUND_W
                && mouseY >= soundY() && mouseY < soundY() + SOUND_H;
    }

    private boolean soundMuted() {
        return soundMachine != null && ClientMachineSounds.isMuted(soundMachine);
    }

    private void renderSoundButton(GuiGraphics g, int mouseX, int mouseY) {
        if (soundMachine == null) return;
        int x = soundX(), y = soundY();
        boolean hot = overSound(mouseX, mouseY);
        boolean muted = soundMuted();
        int fill = muted ? 0xFF5A5A : accent();
        PoeGui.chamfer(g, x, y, SOUND_W, SOUND_H, 3, hot ? 0xE0141C26 : 0xD80A0F15);
        PoeGui.chamferOutline(g, x, y, SOUND_W, SOUND_H, 3, PoeGui.argb(hot ? 192 : 112, fill));
        g.renderItem(SOUND_ICON, x + 4, y + 2);
        if (muted) {
            // Diagonal red strike drawn above the item icon.
            g.pose().pushPose();
            // Items render at a raised depth, so the strike is pushed forward to land over the
            // icon.
            g.pose().translate(0, 0, 200);
            // Centre of the 24 x 21 button. Each loop steps 15 pixels along the diagonal from d =
            // -7 to 7.
            int cx = x + 12, cy = y + 10;
            // A dark halo keeps the strike legible over the icon.
            for (int d = -7; d <= 7; d++) g.fill(cx + d - 1, cy + d - 1, cx + d + 1, cy + d + 1, 0xFF1A0A0A);
            for (int d = -7; d <= 7; d++) g.fill(cx + d, cy + d - 1, cx + d + 1, cy + d, 0xFFFF4A4A);
            g.pose().popPose();
        }
    }

    /**
     * Only reached after overSound, which requires soundMachine to be non-null.
     */
    private void clickSound() {
        playClick();
        ClientMachineSounds.toggle(soundMachine.getBlockPos());
    }

    private List<Component> soundTooltip() {
        boolean muted = soundMuted();
        return List.of(
                Component.translatable(muted ? "gui.brinotro.sound.off" : "gui.brinotro.sound.on")
                        .withStyle(muted ? ChatFormatting.RED : ChatFormatting.GREEN),
                Component.translatable(muted ? "gui.brinotro.sound.click_on" : "gui.brinotro.sound.click_off")
                        .withStyle(ChatFormatting.GRAY));
    }

    // ---- template + panel ----------------------------------------------------

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int accent = accent();
        PoeGui.panel(g, leftPos, topPos, imageWidth, imageHeight, accent);
        int hot = tabAt(mouseX, mouseY);
        for (int i = 0; i < tabs.size(); i++)
            PoeGui.tab(g, tabX(), tabY(i), TAB_W, TAB_H, tabs.get(i).icon(), accent, i == activeTab, i == hot);
        renderSoundButton(g, mouseX, mouseY);
        // The active player inventory slots are drawn on every page.
        for (var slot : menu.slots) {
            if (slot.container instanceof Inventory && slot.isActive())
                PoeGui.slot(g, leftPos + slot.x, topPos + slot.y, accent);
        }
        if (separatorY >= 0) PoeGui.separator(g, leftPos + 10, topPos + separatorY, imageWidth - 20, accent);
        TabPanel panel = currentPanel();
        if (panel == null) renderMainBg(g, partialTick, mouseX, mouseY);
        else {
            // Repeated every frame, not just on a tab switch, so widgets added or re-shown after
            // the switch are hidden too.
            hideWidgets();
            panel.render(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // On a panel the heading reads "title › tab name".
        Component heading = isMainTab() || tabs.isEmpty() ? title
                : Component.empty()
                .append(title)
                .append(Component.literal("  ›  ").withStyle(s -> s.withColor(0x5D6877)))
                .append(tabs.get(activeTab).name());
        // Equal 9 px margins on both sides: width is imageWidth - 18.
        PoeGui.header(g, font, heading, 9, 8, imageWidth - 18, accent());
        if (showInventoryLabel)
            PoeGui.text(g, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF8C9AAB);
        // Labels draw relative to the frame, so the main page's labels use frame offsets.
        if (currentPanel() == null) renderMainLabels(g, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        if (recipeBook != null) {
            // The book is told every frame whether a panel is showing, before it renders.
            recipeBook.setOtherTab(!isMainTab());
            recipeBook.render(g, mouseX, mouseY, partialTick);
        }
        // Item tooltips for the hovered slot are drawn first. The checks below then decide whether
        // anything else is drawn on top.
        renderTooltip(g, mouseX, mouseY);
        // No further tooltips while an item is carried.
        if (!menu.getCarried().isEmpty()) return;
        if (recipeBook != null && recipeBook.renderTooltip(g, mouseX, mouseY)) return;
        int tabAt = tabAt(mouseX, mouseY);
        if (tabAt >= 0) {
            g.renderTooltip(font, tabs.get(tabAt).name(), mouseX, mouseY);
            return;
        }
        if (overSound(mouseX, mouseY)) {
            g.renderComponentTooltip(font, soundTooltip(), mouseX, mouseY);
            return;
        }
        // A hovered slot with an item already has its tooltip, so panel and main-page tooltips are
        // skipped there.
        if (hoveredSlot != null && hoveredSlot.hasItem()) return;
        TabPanel panel = currentPanel();
        if (panel == null) renderMainTooltips(g, mouseX, mouseY);
        else {
            List<Component> lines = panel.tooltip(mouseX, mouseY);
            if (lines != null && !lines.isEmpty()) g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    private @Nullable TabPanel currentPanel() {
        return tabs.isEmpty() ? null : tabs.get(activeTab).panel();
    }

    /** The recipe book, the sound button and the tab rail take clicks before the
     *  current panel. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (recipeBook != null && recipeBook.mouseClicked(mouseX, mouseY, button)) return true;
        if (overSound(mouseX, mouseY)) {
            clickSound();
            return true;
        }
        int tabAt = tabAt(mouseX, mouseY);
        if (tabAt >= 0) {
            // Clicking the tab that is already active still consumes the click, without a sound.
            if (tabAt != activeTab) {
                playClick();
                setTab(tabAt);
            }
            return true;
        }
        TabPanel panel = currentPanel();
        if (panel != null && panel.mouseClicked(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        TabPanel panel = currentPanel();
        if (panel != null && panel.mouseDragged(mouseX, mouseY, button, dx, dy)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        TabPanel panel = currentPanel();
        // The panel always sees the release, whatever it returns, and the base screen still gets
        // it too, so drags end in both.
        if (panel != null) panel.mouseReleased(mouseX, mouseY, button);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int modifiers) {
        if (recipeBook != null && recipeBook.keyPressed(key, scancode, modifiers)) return true;
        return super.keyPressed(key, scancode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (recipeBook != null && recipeBook.charTyped(c, modifiers)) return true;
        return super.charTyped(c, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed to the recipe book and panels.
        if (recipeBook != null && recipeBook.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        TabPanel panel = currentPanel();
        if (panel != null && panel.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** The tab rail hangs in the margin outside the frame; without this a
     *  click on a tab would also carry the held item out of the machine. */
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, button)
                && tabAt(mouseX, mouseY) < 0 && !overSound(mouseX, mouseY);
    }

    /** Frame-relative hover test. */
    protected boolean hovering(int x, int y, int w, int h, int mouseX, int mouseY) {
        // Takes coordinates relative to the frame, unlike TabPanel methods, which take absolute
        // ones.
        return isHovering(x, y, w, h, mouseX, mouseY);
    }

    /**
     * A tab page. All methods take <b>absolute screen coordinates</b>.
     */
    public interface TabPanel {
        void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);

        default boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        default boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
            return false;
        }

        default void mouseReleased(double mouseX, double mouseY, int button) {}

        default boolean mouseScrolled(double mouseX, double mouseY, double scroll) {
            return false;
        }

        default @Nullable List<Component> tooltip(int mouseX, int mouseY) {
            return null;
        }

        /** The machine slots this page shows; {@code applyTabState} hides the
         *  others while it is active. */
        default boolean showsSlot(Slot slot) {
            return false;
        }
    }
}
