/*
 * Client screen for the arcane infuser, with two inner tabs that share the XP and energy bars and
 * the six XP transfer buttons. The library tab lists every stored enchantment level with its copy
 * count, a search filter and a retrieve action; the enchant tab lists the library enchantments
 * that can go on the item in the item slot, with a level picker and its XP and FE cost. Row lists
 * are rebuilt from the block entity's library in containerTick, and library rows also during
 * background render, then read by the drawing, tooltip, click, drag and wheel handlers through the
 * shared scroll offsets. Selections are kept by id (and level), not by index, so they survive
 * re-sorting. XP buttons reach the server through handleInventoryButtonClick with ids 0 to 5;
 * retrieve and enchant send an InfuserActionPayload with action code 0 or 1.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.infuser.ArcaneInfuserMenu;
import brinotro.infuser.EnchantLibrary;
import brinotro.infuser.XpMath;
import brinotro.machine.TierColors;
import brinotro.network.InfuserActionPayload;

public class ArcaneInfuserScreen extends PoeScreen<ArcaneInfuserMenu> {
    /**
     * Plain RGB without alpha, so it goes through PoeGui.argb or TierColors.opaque before filling;
     * the TEXT_* colors already carry full alpha.
     */
    private static final int ACCENT = 0xB04CFF;
    private static final int XP_COLOR = 0x8CFF3A;
    private static final int TEXT_ENCHANT = 0xFFD9C6FF;
    private static final int TEXT_CURSE = 0xFFFF6B6B;
    private static final int TEXT_DIM = 0xFF6E7781;
    private static final int TEXT_COUNT = 0xFFAEB7C0;

    /**
     * Inner-tab button geometry, relative to leftPos/topPos like every layout constant here.
     */
    private static final int TAB_Y = 18;
    private static final int TAB_H = 13;
    private static final int TAB_W = 72;

    /**
     * Both bars share BAR_Y, BAR_W and BAR_H, and hoverTooltip hit-tests with the same constants,
     * so moving a bar here moves its tooltip area too.
     */
    private static final int XP_BAR_X = 182;
    private static final int FE_BAR_X = 204;
    private static final int BAR_Y = 36;
    private static final int BAR_W = 12;
    private static final int BAR_H = 66;

    /**
     * Two columns of three buttons at a 12 px pitch; init and hoverTooltip both derive positions
     * from these values, so the tooltip key index matches the button id.
     */
    private static final int XP_BTN_Y = 106;
    private static final int XP_BTN_H = 11;
    private static final int XP_BTN_W = 22;
    private static final int DEPOSIT_X = 178;
    private static final int WITHDRAW_X = 202;

    private static final int LIST_X = 8;
    private static final int ROW_H = 11;

    /**
     * The library list is LIB_ROWS * ROW_H = 8 * 11 = 88 px tall; the scrollbar and hit tests use
     * the same product.
     */
    private static final int LIB_LIST_Y = 52;
    private static final int LIB_LIST_W = 118;
    private static final int LIB_ROWS = 8;

    /**
     * The enchant list shows 6 rows, so it is 6 * 11 = 66 px tall.
     */
    private static final int ENC_LIST_Y = 60;
    private static final int ENC_LIST_W = 160;
    private static final int ENC_ROWS = 6;

    private static final int LEVEL_Y = 129;
    private static final int SCROLL_W = 4;

    private EditBox search;
    private final List<AbstractButton> libraryWidgets = new ArrayList<>();
    private final List<AbstractButton> enchantWidgets = new ArrayList<>();
    private FlatButton retrieveButton;
    private FlatButton enchantButton;

    /**
     * Index of the first visible row in each list; every writer clamps it to [0, rows - visible
     * rows].
     */
    private int libScroll;
    private int encScroll;
    /**
     * A library row counts as selected only when both libSelId and libSelLevel match it, because
     * one enchantment can appear once per stored level.
     */
    @Nullable
    private ResourceLocation libSelId;
    /**
     * encSelId picks an enchant row by id; encLevel is the target level sent with the enchant
     * action and shown in the level picker.
     */
    @Nullable
    private ResourceLocation encSelId;
    private int libSelLevel;
    private int encLevel;
    /**
     * Set by a press on a scrollbar strip; mouseReleased and setInnerTab clear it, so a drag never
     * carries over to the other list.
     */
    private boolean draggingScroll;

    /**
     * The library version and search text that libRows was last built from; refreshLibraryRows
     * skips the rebuild while both still match.
     */
    private int cachedVersion = -1;
    private String cachedFilter = "";
    private List<LibRow> libRows = List.of();
    private List<EncRow> encRows = List.of();

    /**
     * One entry per stored (enchantment, level) pair. The holder is empty when the registry is
     * missing or does not know the id. base is the unleveled name used for filtering and sorting,
     * and name is the display text with the level.
     */
    private record LibRow(ResourceLocation id, Optional<Holder.Reference<Enchantment>> holder,
            int level, int count, String base, String name, boolean curse) {
    }

    /**
     * maxStored is the highest level held in the library; current is the level already on the
     * item, which is 0 when the item lacks the enchantment.
     */
    private record EncRow(ResourceLocation id, Holder<Enchantment> holder,
            int maxStored, int current, String name, boolean curse) {
        /**
         * For example, stored 3 against item level 2 is upgradable; stored 3 against item level 3
         * is not.
         */
        boolean upgradable() {
            return maxStored > current;
        }
    }

    public ArcaneInfuserScreen(ArcaneInfuserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, ArcaneInfuserMenu.WIDTH, 252);
        inventoryLabelX = 35;
        inventoryLabelY = 160;
        separatorY = 157;
        // this::info is passed as a supplier, so the info panel reads live menu values each time
        // it is built instead of a snapshot.
        addMachineTabs(menu.getInfuser(), menu.getUiData(), () -> 0, separatorY, this::info);
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    /**
     * Builds the info panel lines from library usage against the configured capacity, stored XP
     * against XP capacity, and energy against energy capacity.
     */
    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("arcane_infuser", List.of(
                InfoPanel.Line.of(Component.translatable("gui.brinotro.infuser.capacity",
                        String.format("%,d", library().total()),
                        String.format("%,d", PoeConfig.INFUSER_LIBRARY_CAPACITY.get()))),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.infuser.xp",
                        String.format("%,d", menu.getXp()),
                        String.format("%,d", menu.getXpCapacity()))),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.energy_long",
                        PoeGui.number(menu.getEnergy()),
                        PoeGui.number(menu.getEnergyCapacity())))), menu.getUiData());
    }

    @Override
    protected void init() {
        super.init();
        libraryWidgets.clear();
        enchantWidgets.clear();
        addRenderableWidget(new FlatButton(6, TAB_Y, TAB_W, TAB_H,
                () -> Component.translatable("gui.brinotro.infuser.tab.library"),
                () -> menu.tab == ArcaneInfuserMenu.TAB_LIBRARY ? ACCENT : 0x7A838C, () -> setInnerTab(ArcaneInfuserMenu.TAB_LIBRARY)));
        addRenderableWidget(new FlatButton(80, TAB_Y, TAB_W, TAB_H,
                () -> Component.translatable("gui.brinotro.infuser.tab.enchant"),
                () -> menu.tab == ArcaneInfuserMenu.TAB_ENCHANT ? ACCENT : 0x7A838C, () -> setInnerTab(ArcaneInfuserMenu.TAB_ENCHANT)));

        // The loop index i is both the caption index and the button id sent to the server: ids 0
        // to 2 form the left column, 3 to 5 the right.
        String[] caps = { "+1", "+10", "+\u221e", "-1", "-10", "-\u221e" };
        for (int i = 0; i < 6; i++) {
            int id = i;
            int px = i < 3 ? DEPOSIT_X : WITHDRAW_X;
            // For example, i = 4 gives the right column at y = 106 + (4 % 3) * 12 = 118.
            int py = XP_BTN_Y + (i % 3) * 12;
            addRenderableWidget(new FlatButton(px, py, XP_BTN_W, XP_BTN_H,
                    () -> Component.literal(caps[id]),
                    () -> id < 3 ? XP_COLOR : 0xFFC83A, () -> clickButton(id)));
        }

        search = new EditBox(font, leftPos + 10, topPos + 38, 104, 10,
                Component.translatable("gui.brinotro.infuser.search"));
        search.setBordered(false);
        search.setMaxLength(50);
        search.setTextColor(0xFFE3E9F0);
        search.setHint(Component.translatable("gui.brinotro.infuser.search").withStyle(ChatFormatting.DARK_GRAY));
        // Each edit of the search text jumps the library list back to its first row;
        // refreshLibraryRows then rebuilds for the new filter.
        search.setResponder(text -> libScroll = 0);
        addRenderableWidget(search);

        // The retrieve button goes only into libraryWidgets and the enchant button only into
        // enchantWidgets; updateVisibility toggles the two groups against each other.
        retrieveButton = new FlatButton(92 + 30, 35, 50, 14,
                () -> Component.translatable("gui.brinotro.infuser.retrieve"),
                () -> ACCENT, this::retrieve);
        libraryWidgets.add(addRenderableWidget(retrieveButton));
        enchantButton = new FlatButton(98 + 22, 37, 52, 16,
                () -> Component.translatable("gui.brinotro.infuser.enchant"),
                () -> ACCENT, this::enchant);
        enchantWidgets.add(addRenderableWidget(enchantButton));

        // The level stepper; changeLevel clamps the result against the selected row, so a press
        // with nothing selected does nothing.
        enchantWidgets.add(addRenderableWidget(new FlatButton(LIST_X, LEVEL_Y, 12, 11,
                () -> Component.literal("<"), () -> 0x3AD7FF, () -> changeLevel(-1))));
        enchantWidgets.add(addRenderableWidget(new FlatButton(72, LEVEL_Y, 12, 11,
                () -> Component.literal(">"), () -> 0x3AD7FF, () -> changeLevel(1))));

        // Must run after search is created and both widget lists are filled, or the initial tab
        // would show widgets from both groups.
        updateVisibility();
    }

    /**
     * Switches the tab on the client menu object only and cancels any scrollbar drag so it cannot
     * drive the other list.
     */
    private void setInnerTab(int tab) {
        menu.tab = tab;
        draggingScroll = false;
        updateVisibility();
    }

    private void updateVisibility() {
        boolean library = menu.tab == ArcaneInfuserMenu.TAB_LIBRARY;
        search.visible = library;
        // Dropping focus here keeps the hidden search box from holding keyboard focus on the
        // enchant tab.
        if (!library)
            search.setFocused(false);
        libraryWidgets.forEach(w -> w.visible = library);
        enchantWidgets.forEach(w -> w.visible = !library);
    }

    /**
     * Sends the button index to the open container on the server; when the client has no game mode
     * yet, the click is ignored.
     */
    private void clickButton(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Sends action 0 with the selected id and level. The retrieveProblem checks only decide
     * whether the button is active; the outcome comes from the server.
     */
    private void retrieve() {
        if (libSelId != null) {
            PacketDistributor.sendToServer(new InfuserActionPayload(menu.containerId, 0, libSelId, libSelLevel));
        }
    }

    /**
     * Sends action 1 with the selected enchantment and the level currently shown in the picker.
     */
    private void enchant() {
        if (encSelId != null) {
            PacketDistributor.sendToServer(new InfuserActionPayload(menu.containerId, 1, encSelId, encLevel));
        }
    }

    private void changeLevel(int delta) {
        EncRow row = selectedEncRow();
        if (row != null) {
            // The upper bound maxStored is applied first and the lower bound max(1, current + 1)
            // last, so the lower bound wins if they cross. Example: current 2, maxStored 5,
            // encLevel 3 with delta -1 gives min(5, 2) = 2, then max(3, 2) = 3.
            encLevel = Math.max(Math.max(1, row.current() + 1), Math.min(row.maxStored(), encLevel + delta));
        }
    }

    /**
     * Returns null until a client level exists; callers treat null as no registry at all, not as
     * an error.
     */
    @Nullable
    private Registry<Enchantment> registry() {
        return minecraft != null && minecraft.level != null
                ? minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                : null;
    }

    private EnchantLibrary library() {
        return menu.getInfuser().getLibrary();
    }

    private ItemStack item() {
        return menu.slots.get(ArcaneInfuserBlockEntity.SLOT_ITEM).getItem();
    }

    /**
     * Rebuilds libRows from the library only when its version or the trimmed, lowercased search
     * text has changed since the last build. Rows whose localized base name or raw id contain the
     * filter are kept; for example, the filter "sharp" keeps every stored level of an enchantment
     * named Sharpness.
     */
    private void refreshLibraryRows() {
        EnchantLibrary library = library();
        String filter = search.getValue().trim().toLowerCase(Locale.ROOT);
        if (library.version() == cachedVersion && filter.equals(cachedFilter))
            return;
        cachedVersion = library.version();
        cachedFilter = filter;
        Registry<Enchantment> registry = registry();
        List<LibRow> rows = new ArrayList<>();
        for (Map.Entry<ResourceLocation, TreeMap<Integer, Integer>> entry : library.entries().entrySet()) {
            ResourceLocation id = entry.getKey();
            // Ids unknown to the registry still produce rows, named from the id string, so their
            // stored copies stay visible and dimmed.
            Optional<Holder.Reference<Enchantment>> holder = registry == null ? Optional.empty()
                    : registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id));
            String base = holder
                    .map(h -> h.value().description().getString())
                    .orElse(id.toString());
            if (!filter.isEmpty() && !base.toLowerCase(Locale.ROOT).contains(filter)
                    && !id.toString().contains(filter))
                continue;
            boolean curse = holder.map(h -> h.is(EnchantmentTags.CURSE)).orElse(false);
            // The inner map goes from level to copy count; walking it in descending order adds the
            // highest level of each enchantment first.
            for (Map.Entry<Integer, Integer> level : entry.getValue().descendingMap().entrySet()) {
                String name = holder
                        .map(h -> fullName(h, level.getKey()))
                        .orElse(base + " " + level.getKey());
                rows.add(new LibRow(id, holder, level.getKey(), level.getValue(), base, name, curse));
            }
        }
        // The final order is by base name, then level from high to low, for example Sharpness V,
        // Sharpness IV, Unbreaking III, independent of the library's map order.
        rows.sort(Comparator.comparing(LibRow::base).thenComparing(LibRow::level, Comparator.reverseOrder()));
        libRows = rows;
        // Keeps the offset valid when the list shrinks: 20 rows allow offsets up to 12, and after
        // a filter leaves 5 rows the offset drops to 0.
        libScroll = Math.min(libScroll, Math.max(0, libRows.size() - LIB_ROWS));
    }

    /**
     * Rebuilds encRows every call without caching; an empty item slot or a missing registry yields
     * an empty list.
     */
    private void refreshEnchantRows() {
        ItemStack stack = item();
        Registry<Enchantment> registry = registry();
        if (stack.isEmpty() || registry == null) {
            encRows = List.of();
            return;
        }
        ItemEnchantments current = stack.getTagEnchantments();
        boolean ignoreIncompatible = PoeConfig.INFUSER_IGNORE_INCOMPATIBLE.get();
        List<EncRow> rows = new ArrayList<>();
        for (Map.Entry<ResourceLocation, TreeMap<Integer, Integer>> entry : library().entries().entrySet()) {
            Optional<Holder.Reference<Enchantment>> found = registry
                    .getHolder(ResourceKey.create(Registries.ENCHANTMENT, entry.getKey()));
            // Skips ids the registry does not know, ids with no stored levels, and enchantments
            // the item cannot take.
            if (found.isEmpty() || entry.getValue().isEmpty()
                    || !stack.supportsEnchantment(found.get()))
                continue;
            Holder<Enchantment> holder = found.get();

            // Each enchantment already on the item must either be this same enchantment, so an
            // existing level can be raised, or be compatible with it; the config flag turns the
            // check off.
            boolean compatible = ignoreIncompatible
                    || current.keySet().stream().allMatch(other -> other.equals(holder)
                            || Enchantment.areCompatible(other, holder));
            if (!compatible)
                continue;
            // The level map is a TreeMap in ascending key order, so lastKey() is the highest
            // stored level.
            rows.add(new EncRow(entry.getKey(), holder, entry.getValue().lastKey(),
                    current.getLevel(holder), holder.value().description().getString(),
                    holder.is(EnchantmentTags.CURSE)));
        }
        // Boolean comparison puts false before true, so reversed() lists upgradable rows first,
        // then sorts by display name.
        rows.sort(Comparator.comparing(EncRow::upgradable).reversed().thenComparing(EncRow::name));
        encRows = rows;
        encScroll = Math.min(encScroll, Math.max(0, encRows.size() - ENC_ROWS));
        // Drops the selection when its row has left the list, for example after the item changed;
        // otherwise it re-clamps encLevel the same way changeLevel does.
        EncRow selected = selectedEncRow();
        if (selected == null) {
            encSelId = null;
        } else {
            encLevel = Math.max(Math.max(1, selected.current() + 1), Math.min(selected.maxStored(), encLevel));
        }
    }

    /**
     * Looks the row up by id because sorting and filtering shift indexes between ticks.
     */
    @Nullable
    private EncRow selectedEncRow() {
        for (EncRow row : encRows)
            if (row.id().equals(encSelId))
                return row;
        return null;
    }

    @Nullable
    private LibRow selectedLibRow() {
        for (LibRow row : libRows)
            if (row.id().equals(libSelId) && row.level() == libSelLevel)
                return row;
        return null;
    }

    /**
     * A level-1 enchantment whose maximum level is 1 shows its bare name; every other case appends
     * the level, for example "Unbreaking III".
     */
    private static String fullName(Holder<Enchantment> holder, int level) {
        String name = holder.value().description().getString();
        return level == 1 && holder.value().getMaxLevel() == 1 ? name : name + " " + roman(level);
    }

    /**
     * Uses the game's enchantment.level.N translation when the language defines it, and plain
     * digits otherwise.
     */
    private static String roman(int level) {
        String key = "enchantment.level." + level;
        return I18n.exists(key) ? I18n.get(key) : Integer.toString(level);
    }

    /**
     * Examples: 9999 gives "9,999", 12345 gives "12.3k", 2500000 gives "2.50M"; the separators and
     * decimal mark follow the default locale.
     */
    private static String compact(long value) {
        if (value < 10_000)
            return String.format("%,d", value);
        if (value < 1_000_000)
            return String.format("%.1fk", value / 1000.0);
        return String.format("%.2fM", value / 1_000_000.0);
    }

    /**
     * Returns the suffix of a gui.brinotro.infuser.reason.* key, or null when enchanting can go
     * ahead. The empty item and missing selection are checked here; the remaining checks go to
     * ArcaneInfuserBlockEntity.checkEnchant with the client's synced XP and energy.
     */
    @Nullable
    private String enchantProblem() {
        EncRow row = selectedEncRow();
        if (item().isEmpty())
            return "no_item";
        if (row == null)
            return "no_selection";
        return ArcaneInfuserBlockEntity.checkEnchant(item(), row.holder(), row.id(), encLevel,
                library(), menu.getXp(), menu.getEnergy());
    }

    /**
     * Checks in a fixed order, and the tooltip shows the first failure: no selection, unknown
     * enchantment, no plain book in the book slot, then an occupied output slot.
     */
    @Nullable
    private String retrieveProblem() {
        LibRow row = selectedLibRow();
        if (row == null)
            return "no_selection";
        if (row.holder().isEmpty())
            return "missing_mod";
        if (!menu.slots.get(ArcaneInfuserBlockEntity.SLOT_BOOKS).getItem().is(Items.BOOK))
            return "no_book";
        return menu.slots.get(ArcaneInfuserBlockEntity.SLOT_OUTPUT).hasItem() ? "output_full" : null;
    }

    /**
     * Rebuilds both row lists on every client tick, then sets each action button's active flag
     * from its problem check; a disabled button explains itself through its tooltip.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        refreshLibraryRows();
        refreshEnchantRows();
        retrieveButton.active = retrieveProblem() == null;
        enchantButton.active = enchantProblem() == null;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Refreshed again here so a search edit shows in the frame being drawn instead of waiting
        // for the next tick.
        refreshLibraryRows();
        int x = leftPos;
        int y = topPos;
        PoeGui.segmentBarVertical(g, x + XP_BAR_X, y + BAR_Y, BAR_W, BAR_H, menu.getXp(),
                menu.getXpCapacity(), XP_COLOR, ACCENT);
        PoeGui.energyBarVertical(g, x + FE_BAR_X, y + BAR_Y, BAR_W, BAR_H, menu.getEnergy(),
                Math.max(1, menu.getEnergyCapacity()), ACCENT);
        if (menu.tab == ArcaneInfuserMenu.TAB_LIBRARY)
            renderLibrary(g, mouseX, mouseY);
        else
            renderEnchant(g, mouseX, mouseY);
    }

    /**
     * Draws the search frame, the library rows with counts and scrollbar, and the three library
     * slots. Each slot shows a ghost icon while it is empty.
     */
    private void renderLibrary(GuiGraphics g, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        frame(g, x + LIST_X, y + 24 + 12, 110, 12);
        int listX = x + LIST_X;
        int listY = y + LIB_LIST_Y;
        frame(g, listX, listY, LIB_LIST_W + 6, LIB_ROWS * ROW_H);
        // Tells an empty library apart from a filter that matches nothing.
        if (libRows.isEmpty()) {
            Component empty = Component.translatable(
                    library().isEmpty() ? "gui.brinotro.infuser.library_empty"
                            : "gui.brinotro.infuser.no_match");
            PoeGui.textWrapped(g, font, empty, listX + 4, listY + 4, 110, TEXT_DIM);
        }
        listY = y + LIB_LIST_Y;
        // Draws at most LIB_ROWS rows, starting from libScroll, and stops early at the end of the
        // list.
        for (int i = 0; i < LIB_ROWS && libScroll + i < libRows.size(); i++) {
            LibRow row = libRows.get(libScroll + i);
            int rowY = listY + i * ROW_H;
            boolean selected = row.id().equals(libSelId) && row.level() == libSelLevel;
            boolean hovered = isIn(mouseX, mouseY, listX, rowY, LIB_LIST_W, ROW_H);
            rowBackground(g, listX, rowY, LIB_LIST_W, i, selected, hovered);
            String count = "x" + row.count();
            // The count is measured first so the name can be trimmed to the width that remains
            // beside it.
            int countW = PoeGui.width(font, Component.literal(count));
            // Unknown enchantments are dimmed; known curses are red; everything else uses the
            // enchant color.
            int color = row.holder().isEmpty() ? TEXT_DIM : row.curse() ? TEXT_CURSE : TEXT_ENCHANT;
            PoeGui.text(g, font, Component.literal(trim(row.name(), LIB_LIST_W - countW - 8)),
                    listX + 3, rowY + 3, color);
            PoeGui.textRight(g, font, Component.literal(count), listX + LIB_LIST_W - 2, rowY + 3,
                    TEXT_COUNT);
        }
        scrollbar(g, listX + LIB_LIST_W + 1, listY, LIB_ROWS * ROW_H, libScroll, libRows.size(),
                LIB_ROWS);

        int slotX = x + ArcaneInfuserMenu.LIB_SLOT_X;
        PoeGui.accentSlot(g, slotX, y + ArcaneInfuserMenu.INPUT_Y, ACCENT);

        PoeGui.slot(g, slotX, y + ArcaneInfuserMenu.BOOKS_Y, ACCENT);

        PoeGui.accentSlot(g, slotX, y + ArcaneInfuserMenu.OUTPUT_Y, 0xFFC83A);
        ghost(g, ArcaneInfuserBlockEntity.SLOT_INPUT, new ItemStack(Items.ENCHANTED_BOOK));
        ghost(g, ArcaneInfuserBlockEntity.SLOT_BOOKS, new ItemStack(Items.BOOK));
        ghost(g, ArcaneInfuserBlockEntity.SLOT_OUTPUT, new ItemStack(Items.ENCHANTED_BOOK));
        arrow(g, slotX + 6, y + ArcaneInfuserMenu.INPUT_Y + 19);
    }

    /**
     * Draws the item summary or a placeholder, the applicable enchantments with scrollbar, and the
     * level picker with its XP and FE cost when a row is selected.
     */
    private void renderEnchant(GuiGraphics g, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        PoeGui.accentSlot(g, x + ArcaneInfuserMenu.ITEM_X, y + ArcaneInfuserMenu.ITEM_Y, ACCENT);
        ItemStack stack = item();
        if (stack.isEmpty()) {
            ghost(g, ArcaneInfuserBlockEntity.SLOT_ITEM, new ItemStack(Items.DIAMOND_SWORD));
            PoeGui.text(g, font,
                    Component.literal(trim(Component.translatable("gui.brinotro.infuser.put_item").getString(), 84)),
                    x + 32, y + 42, TEXT_DIM);
        } else {
            PoeGui.text(g, font, Component.literal(trim(stack.getHoverName().getString(), 84)),
                    x + 32, y + 37, 0xFFE6EEF6);
            int count = stack.getTagEnchantments().size();
            PoeGui.text(g, font,
                    Component.translatable("gui.brinotro.infuser.item_enchants", count),
                    x + 32, y + 47, TEXT_COUNT);
        }

        int listX = x + LIST_X;
        int listY = y + ENC_LIST_Y;
        frame(g, listX, listY, ENC_LIST_W + 6, ENC_ROWS * ROW_H);
        if (encRows.isEmpty()) {
            Component hint = Component.translatable(stack.isEmpty() ? "gui.brinotro.infuser.hint_item"
                    : "gui.brinotro.infuser.hint_none");
            PoeGui.textWrapped(g, font, hint, listX + 4, listY + 4, ENC_LIST_W - 8, TEXT_DIM);
        }
        for (int i = 0; i < ENC_ROWS && encScroll + i < encRows.size(); i++) {
            EncRow row = encRows.get(encScroll + i);
            int rowY = listY + i * ROW_H;
            boolean selected = row.id().equals(encSelId);
            boolean hovered = isIn(mouseX, mouseY, listX, rowY, ENC_LIST_W, ROW_H);
            rowBackground(g, listX, rowY, ENC_LIST_W, i, selected, hovered);
            // Upgradable rows show the highest stored level on the right; other rows show the
            // level the item already has and are drawn dimmed.
            String right = row.upgradable()
                    ? Component.translatable("gui.brinotro.infuser.up_to", roman(row.maxStored())).getString()
                    : Component.translatable("gui.brinotro.infuser.has", roman(row.current())).getString();
            int rightW = PoeGui.width(font, Component.literal(right));
            int color = !row.upgradable() ? TEXT_DIM : row.curse() ? TEXT_CURSE : TEXT_ENCHANT;
            // When upgrading an enchantment the item already has, its current level is shown in
            // brackets, for example "Sharpness (II)" beside "up to V".
            String name = row.current() > 0 && row.upgradable() ? row.name() + " (" + roman(row.current()) + ")"
                    : row.name();
            PoeGui.text(g, font, Component.literal(trim(name, ENC_LIST_W - rightW - 8)),
                    listX + 3, rowY + 3, color);
            PoeGui.textRight(g, font, Component.literal(right), listX + ENC_LIST_W - 2, rowY + 3,
                    row.upgradable() ? TEXT_COUNT : TEXT_DIM);
        }
        scrollbar(g, listX + ENC_LIST_W + 1, listY, ENC_ROWS * ROW_H, encScroll, encRows.size(), ENC_ROWS);

        EncRow row = selectedEncRow();
        Component level = row == null ? Component.literal("-")
                : Component.translatable("gui.brinotro.infuser.level", roman(encLevel));
        PoeGui.textCentered(g, font, level, x + LIST_X + 38, y + LEVEL_Y + 2, 0xFFE6EEF6);
        if (row != null) {
            // XP comes from ArcaneInfuserBlockEntity.totalXpCost for this item, enchantment and
            // level, and XpMath.feCost turns it into FE. Each figure turns red when the synced
            // stored amount is below it.
            int xp = ArcaneInfuserBlockEntity.totalXpCost(stack, row.holder(), encLevel);
            long fe = XpMath.feCost(xp);

            int costX = x + LIST_X + 82;
            String xpText = compact(xp) + " XP";
            PoeGui.text(g, font, Component.literal(xpText), costX, y + LEVEL_Y + 2,
                    menu.getXp() >= xp ? 0xFF8CFF3A : TEXT_CURSE);
            PoeGui.text(g, font, Component.literal(compact(fe) + " FE"),
                    costX + PoeGui.width(font, Component.literal(xpText)) + 6, y + LEVEL_Y + 2,
                    menu.getEnergy() >= fe ? 0xFFFF8A8A : TEXT_CURSE);
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        Component capacity = Component.translatable("gui.brinotro.infuser.capacity",
                String.format("%,d", library().total()),
                String.format("%,d", PoeConfig.INFUSER_LIBRARY_CAPACITY.get()));
        PoeGui.textRight(g, font, capacity, imageWidth - 10, 8, 0xFFC9A2FF);

        // 188 is XP_BAR_X 182 plus half of BAR_W 12, which centers the label over the XP bar; 210
        // does the same for the FE bar at 204.
        PoeGui.textCentered(g, font, Component.literal("XP"), 188, 26, 0xFF8CFF3A);

        PoeGui.textCentered(g, font, Component.literal("FE"), 210, 26, 0xFFFF6A6A);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        List<Component> tip = hoverTooltip(mouseX, mouseY);
        if (!tip.isEmpty())
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    /**
     * Gathers lines from the bars, the XP buttons and the active tab's list or action button; an
     * empty result means renderMainTooltips draws nothing.
     */
    private List<Component> hoverTooltip(int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        if (isHovering(XP_BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            tip.add(Component.translatable("gui.brinotro.infuser.xp",
                    String.format("%,d", menu.getXp()), String.format("%,d", menu.getXpCapacity())));
            tip.add(Component.translatable("gui.brinotro.infuser.xp_level",
                    XpMath.levelForPoints(menu.getXp())).withStyle(ChatFormatting.GREEN));
            // Multiplied as long so a large XP total cannot overflow int.
            tip.add(Component.translatable("gui.brinotro.infuser.xp_mb",
                    String.format("%,d", menu.getXp() * 20L)).withStyle(ChatFormatting.GRAY));
        } else if (isHovering(FE_BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            tip.add(Component.translatable("gui.brinotro.energy_long",
                    GuiHelper.formatNumber(menu.getEnergy()), GuiHelper.formatNumber(menu.getEnergyCapacity())));
        }
        // Uses the same position math as init, so tooltip key xp_button.i describes the button
        // with id i.
        for (int i = 0; i < 6; i++) {
            int bx = i < 3 ? DEPOSIT_X : WITHDRAW_X;
            int by = XP_BTN_Y + (i % 3) * 12;
            if (isHovering(bx, by, XP_BTN_W, XP_BTN_H, mouseX, mouseY))
                tip.add(Component.translatable("gui.brinotro.infuser.xp_button." + i));
        }
        if (menu.tab == ArcaneInfuserMenu.TAB_LIBRARY)
            libraryTooltip(tip, mouseX, mouseY);
        else
            enchantTooltip(tip, mouseX, mouseY);
        return tip;
    }

    /**
     * A hovered row shows its name, copy count, a missing-enchantment notice when the id is
     * unknown, and the raw id. Otherwise, hovering the retrieve button explains it and gives the
     * first reason it is disabled.
     */
    private void libraryTooltip(List<Component> tip, int mouseX, int mouseY) {
        int row = rowAt(mouseX, mouseY, LIB_LIST_Y, LIB_LIST_W, LIB_ROWS);
        if (row >= 0 && libScroll + row < libRows.size()) {
            LibRow r = libRows.get(libScroll + row);
            tip.add(Component.literal(r.name()).withColor(r.curse() ? TEXT_CURSE : TEXT_ENCHANT));
            tip.add(Component.translatable("gui.brinotro.infuser.copies", r.count())
                    .withStyle(ChatFormatting.GRAY));
            if (r.holder().isEmpty())
                tip.add(Component.translatable("gui.brinotro.infuser.reason.missing_mod")
                        .withStyle(ChatFormatting.RED));
            tip.add(Component.literal(r.id().toString()).withStyle(ChatFormatting.DARK_GRAY));
        } else if (retrieveButton.isHovered()) {
            tip.add(Component.translatable("gui.brinotro.infuser.retrieve.tooltip"));
            String problem = retrieveProblem();
            if (problem != null)
                tip.add(Component.translatable("gui.brinotro.infuser.reason." + problem)
                        .withStyle(ChatFormatting.RED));
        }
        emptySlotTip(tip, mouseX, mouseY, ArcaneInfuserBlockEntity.SLOT_INPUT, "input");
        emptySlotTip(tip, mouseX, mouseY, ArcaneInfuserBlockEntity.SLOT_BOOKS, "books");
        emptySlotTip(tip, mouseX, mouseY, ArcaneInfuserBlockEntity.SLOT_OUTPUT, "output");
    }

    /**
     * A hovered row shows the highest stored level and any level the item already has. Hovering
     * the enchant button shows either its description or the reason from enchantProblem.
     */
    private void enchantTooltip(List<Component> tip, int mouseX, int mouseY) {
        int row = rowAt(mouseX, mouseY, ENC_LIST_Y, ENC_LIST_W, ENC_ROWS);
        if (row >= 0 && encScroll + row < encRows.size()) {
            EncRow r = encRows.get(encScroll + row);
            tip.add(Component.literal(r.name()).withColor(r.curse() ? TEXT_CURSE : TEXT_ENCHANT));
            tip.add(Component.translatable("gui.brinotro.infuser.stored_max", roman(r.maxStored()))
                    .withStyle(ChatFormatting.GRAY));
            if (r.current() > 0)
                tip.add(Component.translatable("gui.brinotro.infuser.item_has", roman(r.current()))
                        .withStyle(ChatFormatting.GRAY));
        } else if (enchantButton.isHovered()) {
            String problem = enchantProblem();
            if (problem == null) {
                tip.add(Component.translatable("gui.brinotro.infuser.enchant.tooltip"));
                if (PoeConfig.INFUSER_INFINITE_LIBRARY.get())
                    tip.add(Component.translatable("gui.brinotro.infuser.infinite")
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            } else {
                tip.add(Component.translatable("gui.brinotro.infuser.reason." + problem)
                        .withStyle(ChatFormatting.RED));
            }
        }
        emptySlotTip(tip, mouseX, mouseY, ArcaneInfuserBlockEntity.SLOT_ITEM, "item");
    }

    /**
     * Slot x/y are relative to the screen origin, as isHovering expects; the hint only appears
     * while the slot is empty.
     */
    private void emptySlotTip(List<Component> tip, int mouseX, int mouseY, int slot, String key) {
        Slot s = menu.slots.get(slot);
        if (!s.hasItem() && isHovering(s.x, s.y, 16, 16, mouseX, mouseY))
            tip.add(Component.translatable("gui.brinotro.infuser.slot." + key));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // List and scrollbar clicks are handled only for the left button and only when isMainTab()
        // holds; everything else goes to the superclass.
        if (button == 0 && isMainTab()) {
            boolean library = menu.tab == ArcaneInfuserMenu.TAB_LIBRARY;
            int listY = library ? LIB_LIST_Y : ENC_LIST_Y;
            int listW = library ? LIB_LIST_W : ENC_LIST_W;
            int rows = library ? LIB_ROWS : ENC_ROWS;
            // rowAt checks only the list rectangle, so the index can point past the last row;
            // selectRow bounds-checks it against the list size.
            int row = rowAt((int) mouseX, (int) mouseY, listY, listW, rows);
            if (row >= 0) {
                selectRow(library, row);
                search.setFocused(false);
                return true;
            }
            // This strip starts at LIST_X + listW + 1, the same x that scrollbar is drawn at, so
            // the hit area matches the drawn bar.
            if (isHovering(LIST_X + listW + 1, listY, SCROLL_W, rows * ROW_H, mouseX, mouseY)) {
                draggingScroll = true;
                dragScroll(mouseY);
                return true;
            }
            // A click elsewhere drops search focus but still reaches the superclass, so slot
            // clicks keep working.
            if (search.visible && !search.isMouseOver(mouseX, mouseY))
                search.setFocused(false);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Choosing an enchant row starts the picker at the highest stored level; the next refresh
     * clamps it against the item's current level.
     */
    private void selectRow(boolean library, int row) {
        if (library) {
            if (libScroll + row < libRows.size()) {
                LibRow r = libRows.get(libScroll + row);
                libSelId = r.id();
                libSelLevel = r.level();
            }
        } else if (encScroll + row < encRows.size()) {
            EncRow r = encRows.get(encScroll + row);
            encSelId = r.id();
            encLevel = r.maxStored();
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Keeps scrolling while the flag is set, even once the pointer has left the scrollbar
        // strip.
        if (draggingScroll) {
            dragScroll(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button release, whatever was pressed.
        draggingScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's position along the list height to a scroll offset, clamped to [0, max].
     */
    private void dragScroll(double mouseY) {
        boolean library = menu.tab == ArcaneInfuserMenu.TAB_LIBRARY;
        int listY = topPos + (library ? LIB_LIST_Y : ENC_LIST_Y);
        int rows = library ? LIB_ROWS : ENC_ROWS;
        int max = Math.max(0, (library ? libRows.size() : encRows.size()) - rows);
        // Example: 20 library rows give max 12, and a pointer 44 px into the 88 px list gives
        // round(0.5 * 12) = 6.
        int value = (int) Math.round((mouseY - listY) / (rows * (double) ROW_H) * max);
        if (library)
            libScroll = Math.max(0, Math.min(max, value));
        else
            encScroll = Math.max(0, Math.min(max, value));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up (positive scrollY) moves toward the top by one row; wheel down moves one row
        // toward the end.
        int step = scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
        if (!isMainTab())
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // The wheel area is the list width plus 6, so it also covers the scrollbar strip.
        if (menu.tab == ArcaneInfuserMenu.TAB_LIBRARY && isHovering(LIST_X, LIB_LIST_Y, LIB_LIST_W + 6, LIB_ROWS * ROW_H, mouseX,
                mouseY)) {
            libScroll = Math.max(0, Math.min(Math.max(0, libRows.size() - LIB_ROWS), libScroll + step));
            return true;
        }
        if (menu.tab == ArcaneInfuserMenu.TAB_ENCHANT && isHovering(LIST_X, ENC_LIST_Y, ENC_LIST_W + 6, ENC_ROWS * ROW_H, mouseX,
                mouseY)) {
            encScroll = Math.max(0, Math.min(Math.max(0, encRows.size() - ENC_ROWS), encScroll + step));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search box has focus it takes every key except Escape, so typed letters such
        // as the inventory key do not close the screen; Escape still reaches the superclass.
        if (search.visible && search.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returns the visible row index under the pointer, or -1 outside the list. Example: topPos 40,
     * listY 52 and mouseY 120 give (120 - 40 - 52) / 11 = 2.
     */
    private int rowAt(int mouseX, int mouseY, int listY, int listW, int rows) {
        if (!isHovering(LIST_X, listY, listW, rows * ROW_H, mouseX, mouseY))
            return -1;
        return (mouseY - topPos - listY) / ROW_H;
    }

    /**
     * Takes absolute coordinates; the right and bottom edges are exclusive.
     */
    private static boolean isIn(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private String trim(String text, int width) {
        // text is drawn scaled, so convert the target width to unscaled font units
        width = (int) (width / PoeGui.textScale());
        if (font.width(text) <= width)
            return text;
        // Keeps the longest prefix that still leaves room for the ellipsis inside the converted
        // width.
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }

    /**
     * A one-pixel translucent accent border around a dark fill of exactly w by h.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PoeGui.argb(112, ACCENT));
        g.fill(x, y, x + w, y + h, 0xF0060A0F);
    }

    /**
     * Priority goes selected, then hovered, then a faint stripe on even rows; odd rows that are
     * neither selected nor hovered get no fill.
     */
    private static void rowBackground(GuiGraphics g, int x, int y, int w, int index, boolean selected, boolean hovered) {
        if (selected) {
            g.fill(x, y, x + w, y + ROW_H, 0x70B04CFF);
            g.fill(x, y, x + 1, y + ROW_H, TierColors.opaque(ACCENT));
        } else if (hovered) {
            g.fill(x, y, x + w, y + ROW_H, 0x30FFFFFF);
        } else if (index % 2 == 0) {
            g.fill(x, y, x + w, y + ROW_H, 0x10ffffff);
        }
    }

    /**
     * The track is always drawn, but the thumb only when the rows do not all fit. Example: height
     * 88, 8 visible of 20 gives a thumb of 88 * 8 / 20 = 35 px, whose top sits (88 - 35) * scroll
     * / 12 px down the track.
     */
    private static void scrollbar(GuiGraphics g, int x, int y, int height, int scroll, int total, int visible) {
        g.fill(x, y, x + SCROLL_W, y + height, 0xFF181C22);
        if (total <= visible)
            return;
        int thumb = Math.max(8, height * visible / total);
        int top = y + (height - thumb) * scroll / Math.max(1, total - visible);
        g.fill(x, top, x + SCROLL_W, top + thumb, TierColors.opaque(TierColors.dim(ACCENT, 0.8f)));
        g.fill(x, top, x + 1, top + thumb, 0xFFE0C6FF);
    }

    /**
     * The fill height is proportional to value, capped at max, and computed in long to avoid
     * overflow. Example: 30 of 120 fills 66 * 30 / 120 = 16 px from the bottom; tick marks sit at
     * quarter heights 16, 33 and 49.
     */
    private static void drawVerticalBar(GuiGraphics g, int x, int y, int value, int max, int rgb) {
        g.fill(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, 0xFF3A424D);
        g.fill(x - 1, y - 1, x + BAR_W, y + BAR_H, 0xFF08090B);
        g.fill(x, y, x + BAR_W, y + BAR_H, 0xFF0A0C10);
        int filled = max > 0 ? (int) ((long) BAR_H * Math.min(value, max) / max) : 0;
        if (filled > 0) {
            g.fillGradient(x, y + BAR_H - filled, x + BAR_W, y + BAR_H,
                    TierColors.opaque(rgb), TierColors.opaque(TierColors.dim(rgb, 0.5f)));
            g.fill(x, y + BAR_H - filled, x + 1, y + BAR_H, 0xc0ffffff);
        }
        for (int i = 1; i < 4; i++)
            g.fill(x + BAR_W - 3, y + BAR_H * i / 4, x + BAR_W, y + BAR_H * i / 4 + 1, 0x80ffffff);
    }

    /**
     * Draws a faint icon at the slot position only while the slot is empty.
     */
    private void ghost(GuiGraphics g, int slot, ItemStack icon) {
        Slot s = menu.slots.get(slot);
        if (s.hasItem())
            return;
        PoeGui.ghost(g, icon, leftPos + s.x, topPos + s.y);
    }

    /**
     * Three small fills in a dimmed accent color form the marker drawn just below the input slot.
     */
    private static void arrow(GuiGraphics g, int x, int y) {
        int color = TierColors.opaque(TierColors.dim(ACCENT, 0.85f));
        g.fill(x + 1, y, x + 3, y + 5, color);
        g.fill(x, y + 5, x + 4, y + 6, color);
        g.fill(x + 1, y + 6, x + 3, y + 7, color);
    }

    /**
     * A button whose label and color come from suppliers, so tab highlighting and translated text
     * follow live state without the widgets being rebuilt.
     */
    private class FlatButton extends AbstractButton {
        private final Supplier<Component> label;
        private final IntSupplier color;
        private final Runnable action;

        FlatButton(int x, int y, int width, int height, Supplier<Component> label, IntSupplier color, Runnable action) {
            // The offset is added once here, which is why init rebuilds every FlatButton instead
            // of moving existing ones.
            super(leftPos + x, topPos + y, width, height, Component.empty());
            this.label = label;
            this.color = color;
            this.action = action;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The label is re-read every frame, which also keeps the narration message current.
            setMessage(label.get());
            // The hover highlight appears only when the button is active; disabled buttons are
            // drawn with the inactive style.
            PoeGui.button(g, font, getX(), getY(), width, height, getMessage(), color.getAsInt(),
                    active && isHoveredOrFocused(), false, active);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
