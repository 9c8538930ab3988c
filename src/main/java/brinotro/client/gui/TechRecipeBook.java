/*
 * Builds and draws a recipe-book panel for a container screen, which forwards its render, tooltip,
 * mouse, scroll, key and character events here. refresh rebuilds the entry list from every
 * tech-table recipe, splitting results by research state into the two tabs, then filtering by
 * search text and the only-available toggle. canMake and take simulate spending the player's
 * inventory plus extraStock to decide availability, and recipeLines colours each requirement the
 * same way. The fields open, lockedTab, selected, page and entries are shared by rendering and
 * input, and resetting lastRefresh forces the next refresh. init must run before the panel is
 * rendered or clicked, since search is dereferenced there without a null check.
 */
package brinotro.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import brinotro.capture.ContainmentSphereItem;
import brinotro.compat.jei.PoeJeiPlugin;
import brinotro.registry.ModRecipes;
import brinotro.research.ClientResearch;
import brinotro.research.Research;
import brinotro.research.ResearchTree;
import brinotro.techtable.TechTableRecipe;

/**
 * The tech table's recipe book, drawn as a panel beside the screen.
 *
 * <p>The first tab lists the tech-table recipes whose results research already
 * allows; the second lists the locked ones, ordered by the research tree. A
 * locked entry opens a research page with its node, description, cost and the
 * parent research still missing.
 */
public class TechRecipeBook {
    /**
     * Panel width in pixels; also sets the panel placement and the search box width (W - 14).
     */
    public static final int W = 136;
    public static final int BUTTON = 16;

    /**
     * Slot pitch of the result grid; each slot is drawn 17 pixels wide, leaving a 1-pixel gap.
     */
    private static final int CELL = 18;
    /**
     * Seven columns of 18 pixels (126) plus the 5-pixel left offset fit inside the 136-pixel
     * panel.
     */
    private static final int COLS = 7;
    /**
     * Offset from the panel top to the grid, below the title, tabs, search box and filter row.
     */
    private static final int GRID_TOP = 64;
    /**
     * Height kept free at the bottom for the page buttons.
     */
    private static final int FOOTER = 18;
    /**
     * Minimum game-tick gap between rebuilds when neither the query nor a forced refresh changes.
     */
    private static final int REFRESH_TICKS = 10;
    private static final int LOCK = 0xFFFF7070;

    /**
     * available means the current stock covers the recipe; node is only looked up for locked
     * results and can still be null.
     */
    private record Entry(TechTableRecipe recipe, ItemStack result, boolean available,
                         @Nullable ResearchTree.Node node) {}

    private final AbstractContainerScreen<?> screen;
    private final int accent;
    private final Supplier<List<ItemStack>> extraStock;
    /**
     * Button offsets are relative to the screen's gui left and top, not absolute coordinates.
     */
    private final int buttonX;
    private final int buttonY;

    /**
     * visible is set by the host; otherTab hides the book without closing it, so both must allow
     * it for shown() to be true.
     */
    private boolean visible = true;
    private boolean otherTab;
    private boolean open;
    private boolean lockedTab;
    private boolean onlyAvailable;
    private int page;
    private EditBox search;

    private List<Entry> entries = List.of();
    /** Recipe counts per tab, from the last refresh. */
    private int unlockedCount;
    private int lockedCount;

    /**
     * When non-null, the research page for this entry replaces the grid and search box.
     */
    private @Nullable Entry selected;

    /**
     * Long.MIN_VALUE is the sentinel that makes the next refresh rebuild regardless of time or
     * query.
     */
    private long lastRefresh = Long.MIN_VALUE;
    private String lastQuery = "";

    public TechRecipeBook(AbstractContainerScreen<?> screen, int accent,
                          int buttonX, int buttonY, Supplier<List<ItemStack>> extraStock) {
        this.screen = screen;
        this.accent = accent;
        this.buttonX = buttonX;
        this.buttonY = buttonY;
        this.extraStock = extraStock;
    }

    /**
     * Recreates the search box while keeping any text typed before; its position is set on every
     * render, so 0,0 here is a placeholder.
     */
    public void init() {
        var font = Minecraft.getInstance().font;
        String old = this.search == null ? "" : this.search.getValue();
        this.search = new EditBox(font, 0, 0, W - 14, 12,
                Component.translatable("gui.brinotro.recipe_book.search"));
        this.search.setHint(Component.translatable("gui.brinotro.recipe_book.search")
                .withStyle(ChatFormatting.DARK_GRAY));
        this.search.setMaxLength(40);
        this.search.setValue(old);
        this.search.setBordered(true);
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setOtherTab(boolean otherTab) {
        this.otherTab = otherTab;
        // Unfocusing here keeps the box from holding focus when the book becomes shown again.
        if (otherTab && this.search != null) {
            this.search.setFocused(false);
        }
    }

    private boolean shown() {
        return this.visible && !this.otherTab;
    }

    public void open(boolean locked) {
        // Ignored while hidden; otherwise clears any research page and forces a rebuild for the
        // chosen tab.
        if (!this.visible) {
            return;
        }
        this.open = true;
        this.lockedTab = locked;
        this.selected = null;
        this.lastRefresh = Long.MIN_VALUE;
    }

    public void open() {
        open(false);
    }

    /**
     * Selects the first entry of the Locked tab, showing its research page.
     * Does nothing unless the Locked tab is active and has entries.
     */
    public void selectFirstLocked() {
        // Refresh first so entries belong to the current tab; if the Unlocked tab is active
        // nothing is selected.
        refresh();
        if (this.lockedTab && !this.entries.isEmpty()) {
            this.selected = this.entries.getFirst();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding also closes the panel, so reshowing needs an explicit open.
        if (!visible) {
            this.open = false;
        }
    }

    // ---------- layout -------------------------------------------------

    private int panelX() {
        // Prefers the right of the screen with a 6-pixel gap, else flips left with a 30-pixel gap,
        // clamped to 2; e.g. guiLeft 100, xSize 176, width 400 gives right 282, 282+136 > 400, so
        // max(2, -66) = 2.
        int right = this.screen.getGuiLeft() + this.screen.getXSize() + 6;
        return right + W <= this.screen.width
                ? right
                : Math.max(2, this.screen.getGuiLeft() - W - 30);
    }

    private int panelY() {
        return this.screen.getGuiTop();
    }

    private int panelH() {
        // Never shorter than 172 pixels, so the grid has at least a few rows on small screens.
        return Math.max(172, this.screen.getYSize());
    }

    /** Areas other GUI mods must avoid while the book is open. */
    public List<Rect2i> areas() {
        // Padded by 4 pixels on each side around the panel.
        return this.open && shown()
                ? List.of(new Rect2i(panelX() - 4, panelY() - 4, W + 8, panelH() + 8))
                : List.of();
    }

    private boolean overButton(double mx, double my) {
        int x = this.screen.getGuiLeft() + this.buttonX;
        int y = this.screen.getGuiTop() + this.buttonY;
        // Half-open bounds, so a 16-pixel button covers exactly 16 pixel columns.
        return mx >= x && mx < x + BUTTON && my >= y && my < y + BUTTON;
    }

    // ---------- data ---------------------------------------------------

    private void refresh() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player there are no recipes; lastRefresh is untouched so the next
        // call tries again.
        if (mc.level == null || mc.player == null) {
            this.entries = List.of();
            return;
        }
        // Trimmed and lower-cased with Locale.ROOT so matching is case-insensitive and
        // locale-independent.
        String query = (this.search == null ? "" : this.search.getValue().trim())
                .toLowerCase(Locale.ROOT);
        // Skips the rebuild only when a previous one happened, fewer than 10 ticks ago, with the
        // same query.
        if (this.lastRefresh != Long.MIN_VALUE
                && mc.level.getGameTime() - this.lastRefresh < REFRESH_TICKS
                && query.equals(this.lastQuery)) {
            return;
        }
        this.lastRefresh = mc.level.getGameTime();
        this.lastQuery = query;

        // Stock is gathered once per rebuild and shared by every canMake call below.
        List<ItemStack> stock = stock();
        List<Entry> list = new ArrayList<>();
        // Both counts cover all recipes with a result, before tab, search and filter are applied.
        this.unlockedCount = 0;
        this.lockedCount = 0;
        for (RecipeHolder<TechTableRecipe> holder : mc.level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            ItemStack result = holder.value().getResultItem(mc.level.registryAccess());
            if (result.isEmpty()) {
                continue;
            }
            boolean unlocked = Research.canCraft(mc.player, result);
            if (unlocked) {
                this.unlockedCount++;
            } else {
                this.lockedCount++;
            }
            // An unlocked recipe while on the Locked tab, or a locked one on the Unlocked tab,
            // belongs to the other tab.
            if (unlocked == this.lockedTab) {
                continue;
            }
            // Search matches a substring of the result's display name only.
            if (!query.isEmpty() && !result.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            boolean available = canMake(holder.value(), stock);
            // The only-available filter applies to the Unlocked tab; locked entries are kept even
            // if makeable.
            if (!this.lockedTab && this.onlyAvailable && !available) {
                continue;
            }
            list.add(new Entry(holder.value(), result, available,
                    unlocked ? null : Research.requiredNode(mc.player, result)));
        }
        if (this.lockedTab) {
            // Locked entries sort by node level, then node id, then item id; a missing node counts
            // as level 99 with an empty id.
            list.sort(Comparator
                    .comparingInt((Entry entry) -> entry.node() == null ? 99 : entry.node().level())
                    .thenComparing(entry -> entry.node() == null ? "" : entry.node().id())
                    .thenComparing(entry -> BuiltInRegistries.ITEM.getKey(entry.result().getItem()).toString()));
        } else {
            // Booleans sort false first, so available recipes (where !available is false) come
            // before the rest, then by item id.
            list.sort(Comparator.comparing((Entry entry) -> !entry.available())
                    .thenComparing(entry -> BuiltInRegistries.ITEM.getKey(entry.result().getItem()).toString()));
        }
        this.entries = list;
        // Keeps page in range after the list shrinks; e.g. 30 entries with 35 per page gives one
        // page, so page becomes 0.
        this.page = Math.min(this.page, Math.max(0, pages() - 1));
    }

    /**
     * Holds the inventory's own stacks; callers only read their counts and never change them.
     */
    private List<ItemStack> stock() {
        List<ItemStack> stock = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            for (ItemStack stack : mc.player.getInventory().items) {
                if (!stack.isEmpty()) {
                    stock.add(stack);
                }
            }
        }
        stock.addAll(this.extraStock.get());
        return stock;
    }

    /** Greedy check that the stock covers the base and every ingredient; full containment spheres don't count. */
    private static boolean canMake(TechTableRecipe recipe, List<ItemStack> stock) {
        int[] left = new int[stock.size()];
        for (int i = 0; i < stock.size(); i++) {
            left[i] = stock.get(i).getCount();
        }
        if (recipe.base().isPresent() && take(recipe.base().get(), 1, stock, left) > 0) {
            return false;
        }
        for (SizedIngredient needed : recipe.ingredients()) {
            if (take(needed.ingredient(), needed.count(), stock, left) > 0) {
                return false;
            }
        }
        return true;
    }

    /** Returns how many are still missing after consuming from stock. */
    private static int take(Ingredient ingredient, int count, List<ItemStack> stock, int[] left) {
        // Walks stock in order and stops once the need is met; left is changed in place, so later
        // calls see the reduced counts.
        for (int i = 0; i < stock.size() && count > 0; i++) {
            ItemStack stack = stock.get(i);
            // Exhausted slots and full containment spheres are never counted toward any
            // ingredient.
            if (left[i] <= 0 || ContainmentSphereItem.isFull(stack)) {
                continue;
            }
            if (ingredient.test(stack)) {
                // E.g. count 5 with matching stacks of 3 and 4: takes 3, then 2, leaving 0 and 2
                // and returning 0.
                int used = Math.min(left[i], count);
                left[i] -= used;
                count -= used;
            }
        }
        return count;
    }

    private int rows() {
        // At the minimum height, (172 - 64 - 18) / 18 = 5 rows, so 35 entries per page.
        return Math.max(1, (panelH() - GRID_TOP - FOOTER) / CELL);
    }

    private int perPage() {
        return rows() * COLS;
    }

    private int pages() {
        // Ceiling division with at least one page; e.g. 36 entries at 35 per page gives (36 + 34)
        // / 35 = 2.
        return Math.max(1, (this.entries.size() + perPage() - 1) / perPage());
    }

    // ---------- render -------------------------------------------------

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        if (!shown()) {
            return;
        }
        Font font = Minecraft.getInstance().font;

        int bx = this.screen.getGuiLeft() + this.buttonX;
        int by = this.screen.getGuiTop() + this.buttonY;
        boolean hover = overButton(mouseX, mouseY);
        g.fill(bx - 1, by - 1, bx + BUTTON + 1, by + BUTTON + 1,
                PoeGui.argb(this.open || hover ? 0xFF : 0x90, this.accent));
        g.fill(bx, by, bx + BUTTON, by + BUTTON, 0xF00A0F16);
        g.renderItem(new ItemStack(Items.KNOWLEDGE_BOOK), bx, by);

        if (!this.open) {
            return;
        }
        // Runs only while open, so a closed book never builds its list.
        refresh();

        int x = panelX();
        int y = panelY();
        int w = W;
        int h = panelH();

        // Draw the book above the screen's own widgets.
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);

        PoeGui.panel(g, x, y, w, h, this.accent);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.recipe_book.title"),
                x + 7, y + 6, 0xFFE6EEF6);

        // Each tab is (136 - 16) / 2 = 60 pixels wide, at x + 7 and x + 69 with a 2-pixel gap;
        // mouseClicked uses the same bounds.
        int tw = (w - 16) / 2;
        PoeGui.button(g, font, x + 7, y + 17, tw, 13,
                Component.translatable("gui.brinotro.recipe_book.tab.unlocked"), this.accent,
                inside(mouseX, mouseY, x + 7, y + 17, tw, 13), !this.lockedTab, true);
        PoeGui.button(g, font, x + 9 + tw, y + 17, tw, 13,
                Component.translatable("gui.brinotro.recipe_book.tab.locked"), 0xFF7070,
                inside(mouseX, mouseY, x + 9 + tw, y + 17, tw, 13), this.lockedTab, true);

        // node detail
        if (this.selected != null) {
            renderResearch(g, font, x, y, w, h, mouseX, mouseY);
            // The pose must be popped before this early return to keep the push at the top
            // balanced.
            g.pose().popPose();
            return;
        }

        // Positioned every frame; mouseClicked hit-tests the box using these coordinates.
        this.search.setX(x + 7);
        this.search.setY(y + 33);
        this.search.render(g, mouseX, mouseY, partialTicks);
        if (this.lockedTab) {
            PoeGui.text(g, font,
                    Component.translatable("gui.brinotro.recipe_book.locked_hint", this.lockedCount),
                    x + 8, y + 50, 0xFF8C9AAB);
        } else {
            // Only-available filter, only meaningful for unlocked recipes.
            PoeGui.button(g, font, x + 7, y + 48, w - 14, 12,
                    Component.translatable(this.onlyAvailable
                            ? "gui.brinotro.recipe_book.only_available"
                            : "gui.brinotro.recipe_book.all"),
                    this.accent, inside(mouseX, mouseY, x + 7, y + 48, w - 14, 12), this.onlyAvailable, true);
        }

        int gx = x + 5;
        int gy = y + GRID_TOP;
        // First entry index on this page; e.g. page 1 at 35 per page starts at 35.
        int start = this.page * perPage();
        for (int i = 0; i < perPage() && start + i < this.entries.size(); i++) {
            Entry e = this.entries.get(start + i);
            // Fills row by row; e.g. i = 8 lands in column 1, row 1.
            int cx = gx + (i % COLS) * CELL;
            int cy = gy + (i / COLS) * CELL;
            // Only available unlocked recipes get the green slot; locked slots use a red tint and
            // a dark overlay.
            boolean lit = !this.lockedTab && e.available();
            g.fill(cx, cy, cx + 17, cy + 17, this.lockedTab ? 0xFF3A1E22 : (lit ? 0xFF1F4A2E : 0xFF1A2028));
            g.fill(cx + 1, cy + 1, cx + 16, cy + 16, this.lockedTab ? 0xF0180C0E : (lit ? 0xF0102A1A : 0xF00A0E14));
            g.renderItem(e.result(), cx, cy);
            g.renderItemDecorations(font, e.result(), cx, cy);
            if (!lit) {
                g.fill(cx, cy, cx + 17, cy + 17, this.lockedTab ? 0x90000000 : 0x70000000);
            }
            if (this.lockedTab) {
                lockIcon(g, cx + 10, cy + 9);
            }
            if (inside(mouseX, mouseY, cx, cy, 17, 17)) {
                g.fill(cx, cy, cx + 17, cy + 17, 0x40FFFFFF);
            }
        }
        if (this.entries.isEmpty()) {
            PoeGui.textCentered(g, font,
                    Component.translatable(this.lockedTab
                            ? "gui.brinotro.recipe_book.all_researched"
                            : "gui.brinotro.recipe_book.empty"),
                    x + w / 2f, gy + 20, 0xFF8C9AAB);
        }

        int py = y + h - 14;
        PoeGui.button(g, font, x + 7, py, 14, 11, Component.literal("<"), this.accent,
                inside(mouseX, mouseY, x + 7, py, 14, 11), false, this.page > 0);
        PoeGui.button(g, font, x + w - 21, py, 14, 11, Component.literal(">"), this.accent,
                inside(mouseX, mouseY, x + w - 21, py, 14, 11), false, this.page < pages() - 1);
        PoeGui.textCentered(g, font, (this.page + 1) + "/" + pages(), x + w / 2f, py + 2, 0xFF8C9AAB);

        g.pose().popPose();
    }

    /** A small padlock drawn from fills — no texture needed. */
    private static void lockIcon(GuiGraphics g, int x, int y) {
        // Draws a 6 by 7 pixel padlock: a shackle from three fills, a solid body, and a dark
        // keyhole.
        int c = LOCK;
        g.fill(x + 1, y, x + 5, y + 1, c);
        g.fill(x + 1, y, x + 2, y + 3, c);
        g.fill(x + 4, y, x + 5, y + 3, c);
        g.fill(x, y + 3, x + 6, y + 7, c);
        g.fill(x + 2, y + 4, x + 4, y + 6, 0xFF2A0E10);
    }

    /**
     * Only called while selected is non-null; draws top-down, each wrapped block's return value
     * becoming the next y.
     */
    private void renderResearch(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        Entry e = this.selected;
        ResearchTree.Node node = e.node();
        int tx = x + 8;
        int ty = y + 33;
        int tw = w - 16;

        g.renderItem(e.result(), tx, ty);
        PoeGui.textWrapped(g, font, e.result().getHoverName(), tx + 20, ty + 4, tw - 20, 0xFFFFFFFF);
        ty += 22;

        // Locked entries with no required node show a notice instead of research details.
        if (node == null) {
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.recipe_book.no_node"),
                    tx, ty, tw, 0xFF8C9AAB);
        } else {
            ResearchTree tree = ClientResearch.tree();
            Set<String> done = ClientResearch.completed();
            PoeGui.text(g, font, Component.translatable("gui.brinotro.recipe_book.research"),
                    tx, ty, 0xFF8C9AAB);
            ty += PoeGui.lineHeight() + 1;
            ty = PoeGui.textWrapped(g, font, Research.name(node), tx, ty, tw, 0xFFFF9A9A) + 3;
            String descKey = "research.brinotro." + node.id() + ".desc";
            // The description is shown only when a translation exists for this node's key.
            if (I18n.exists(descKey)) {
                ty = PoeGui.textWrapped(g, font, Component.translatable(descKey), tx, ty, tw, 0xFFB8C2CE) + 4;
            }
            ResearchTree.LevelCost cost = tree.costFor(node);
            PoeGui.text(g, font, Component.translatable("gui.brinotro.recipe_book.cost"),
                    tx, ty, 0xFF8C9AAB);
            ty += PoeGui.lineHeight() + 1;
            for (ResearchTree.ItemCost item : cost.items()) {
                ty = PoeGui.textWrapped(g, font, Component.literal(item.count() + "x ").append(itemName(item)),
                        tx + 4, ty, tw - 4, 0xFFFFD9A8) + 1;
            }
            if (cost.fe() > 0) {
                ty = PoeGui.textWrapped(g, font, Component.literal(PoeGui.number(cost.fe()) + " FE"),
                        tx + 4, ty, tw - 4, 0xFFFFD9A8) + 1;
            }
            if (cost.seconds() > 0) {
                ty = PoeGui.textWrapped(g, font,
                        Component.translatable("gui.brinotro.recipe_book.seconds", cost.seconds()),
                        tx + 4, ty, tw - 4, 0xFFFFD9A8) + 1;
            }

            List<Component> missing = new ArrayList<>();
            // A parent counts as missing only when the tree knows it and it is not completed;
            // unknown ids are skipped.
            for (String parent : node.parents()) {
                ResearchTree.Node p = tree.node(parent);
                if (p != null && !done.contains(parent)) {
                    missing.add(Research.name(p));
                }
            }
            ty += 3;
            if (missing.isEmpty()) {
                ty = PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.recipe_book.ready"),
                        tx, ty, tw, 0xFF7CFF9A) + 2;
            } else {
                PoeGui.text(g, font, Component.translatable("gui.brinotro.recipe_book.before"),
                        tx, ty, 0xFF8C9AAB);
                ty += PoeGui.lineHeight() + 1;
                for (Component name : missing) {
                    ty = PoeGui.textWrapped(g, font, Component.literal("\u2022 ").append(name),
                            tx + 4, ty, tw - 4, 0xFFFF9A9A) + 1;
                }
            }
            ty += 3;
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.recipe_book.go_lab"), tx, ty, tw,
                    0xFF7FD6EE);
        }

        // Back button position must match the research-page branch of mouseClicked.
        int py = y + h - 16;
        PoeGui.button(g, font, x + 7, py, w - 14, 12, Component.translatable("gui.brinotro.recipe_book.back"),
                this.accent, inside(mouseX, mouseY, x + 7, py, w - 14, 12), false, true);
    }

    /**
     * Unparsable ids show the raw item string; a tag shows its first member's name, or "#id" when
     * empty or unknown; otherwise the registry item name.
     */
    private static Component itemName(ResearchTree.ItemCost cost) {
        ResourceLocation id = ResourceLocation.tryParse(cost.id());
        if (id == null) {
            return Component.literal(cost.item());
        }
        if (cost.isTag()) {
            Optional<HolderSet.Named<Item>> tag = BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, id));
            if (tag.isPresent() && tag.get().size() > 0) {
                return tag.get().get(0).value().getDescription();
            }
            return Component.literal("#" + id);
        }
        return BuiltInRegistries.ITEM.get(id).getDescription();
    }

    /** Renders the book's tooltips; returns true while the mouse is over the button or the open panel. */
    public boolean renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (!shown()) {
            return false;
        }
        Font font = Minecraft.getInstance().font;
        if (overButton(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.recipe_book.button"),
                    Component.translatable("gui.brinotro.recipe_book.button.hint")
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
            return true;
        }
        if (!this.open) {
            return false;
        }
        // The research page shows no grid tooltips, since the grid is not drawn then.
        Entry e = this.selected == null ? entryAt(mouseX, mouseY) : null;
        if (e == null) {
            return inside(mouseX, mouseY, panelX(), panelY(), W, panelH());
        }
        g.renderComponentTooltip(font, recipeLines(e), mouseX, mouseY);
        return true;
    }

    /**
     * Simulates spending a fresh stock snapshot in the same order as canMake, so each requirement
     * turns green only if it is still covered after the earlier ones.
     */
    private List<Component> recipeLines(Entry e) {
        List<ItemStack> stock = stock();
        int[] left = new int[stock.size()];
        for (int i = 0; i < stock.size(); i++) {
            left[i] = stock.get(i).getCount();
        }
        List<Component> lines = new ArrayList<>();
        lines.add(e.result().getHoverName().copy().withStyle(ChatFormatting.WHITE));
        // Prefixes the count only when the recipe yields more than one item.
        if (e.result().getCount() > 1) {
            lines.set(0, Component.literal(e.result().getCount() + "x ").append(lines.get(0)));
        }
        if (e.node() != null) {
            lines.add(Component.translatable("gui.brinotro.recipe_book.needs",
                    Research.name(e.node())).withStyle(ChatFormatting.RED));
        }

        if (e.recipe().base().isPresent()) {
            boolean have = take(e.recipe().base().get(), 1, stock, left) == 0;
            lines.add(Component.translatable("gui.brinotro.recipe_book.base",
                    name(e.recipe().base().get())).withStyle(have ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        for (SizedIngredient needed : e.recipe().ingredients()) {
            boolean have = take(needed.ingredient(), needed.count(), stock, left) == 0;
            lines.add(Component.literal(needed.count() + "x ").append(name(needed.ingredient()))
                    .withStyle(have ? ChatFormatting.GREEN : ChatFormatting.RED));
        }

        // First matching case wins: a research node, then JEI being loaded, then availability.
        String hint = e.node() != null ? "gui.brinotro.recipe_book.click_research"
                : jeiLoaded() ? "gui.brinotro.recipe_book.click_jei"
                : e.available() ? "gui.brinotro.recipe_book.can_make"
                : "gui.brinotro.recipe_book.missing";
        lines.add(Component.translatable(hint).withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /**
     * Shows the first matching stack's name, wrapped as "or similar" when the ingredient accepts
     * several; "?" when it lists none.
     */
    private static Component name(Ingredient ingredient) {
        ItemStack[] options = ingredient.getItems();
        if (options.length == 0) {
            return Component.literal("?");
        }
        Component first = options[0].getHoverName();
        return options.length > 1
                ? Component.translatable("gui.brinotro.recipe_book.or_similar", first)
                : first;
    }

    private Entry entryAt(double mx, double my) {
        int x = panelX();
        int gx = x + 5;
        int gy = panelY() + GRID_TOP;
        // Needed before the casts, since truncation toward zero would map a point just left of or
        // above the grid into column or row 0.
        if (mx < gx || my < gy) {
            return null;
        }
        int col = (int) ((mx - gx) / CELL);
        int row = (int) ((my - gy) / CELL);
        // Beyond the last column or row is outside the grid even though it may be inside the
        // panel.
        if (col >= COLS || row >= rows()) {
            return null;
        }
        int index = this.page * perPage() + row * COLS + col;
        return index < this.entries.size() ? this.entries.get(index) : null;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static boolean jeiLoaded() {
        return ModList.get().isLoaded("jei");
    }

    // ---------- input --------------------------------------------------

    public boolean mouseClicked(double mx, double my, int button) {
        // Checks run in order: toggle button, outside panel, tabs, research page, search box,
        // grid, filter, paging; any click inside the panel is reported as handled.
        if (!shown()) {
            return false;
        }
        if (overButton(mx, my)) {
            this.open = !this.open;
            this.selected = null;
            if (!this.open) {
                this.search.setFocused(false);
            }
            // Opening or closing forces a rebuild so the list is current the next time it is
            // drawn.
            this.lastRefresh = Long.MIN_VALUE;
            click();
            return true;
        }
        if (!this.open) {
            return false;
        }

        int x = panelX();
        int y = panelY();
        int w = W;
        int h = panelH();
        // Clicks outside the panel only drop search focus and pass through to the screen.
        if (!inside(mx, my, x, y, w, h)) {
            this.search.setFocused(false);
            return false;
        }

        int tw = (w - 16) / 2;
        if (inside(mx, my, x + 7, y + 17, tw, 13) || inside(mx, my, x + 9 + tw, y + 17, tw, 13)) {
            // Points right of x + 9 + tw pick Locked; clicking the active tab still returns from a
            // research page.
            boolean locked = mx >= x + 9 + tw;
            if (locked != this.lockedTab || this.selected != null) {
                this.lockedTab = locked;
                this.selected = null;
                this.page = 0;
                this.lastRefresh = Long.MIN_VALUE;
                click();
            }
            return true;
        }

        // While a research page is shown, only the back button acts; other clicks inside the panel
        // are absorbed.
        if (this.selected != null) {
            if (inside(mx, my, x + 7, y + h - 16, w - 14, 12)) {
                this.selected = null;
                click();
            }
            return true;
        }

        if (inside(mx, my, this.search.getX(), this.search.getY(), this.search.getWidth(), this.search.getHeight())) {
            this.search.setFocused(true);
            this.search.mouseClicked(mx, my, button);
            return true;
        }
        this.search.setFocused(false);

        Entry e = entryAt(mx, my);
        if (e != null) {
            // Any entry on the Locked tab opens its page even without a node, which then shows the
            // no-node notice.
            if (e.node() != null || this.lockedTab) {
                // Locked entries open their research page.
                this.selected = e;
                click();
            } else if (jeiLoaded()) {
                PoeJeiPlugin.showRecipes(e.result());
            }
            return true;
        }

        // The filter row only exists on the Unlocked tab, so its area is ignored on the Locked
        // tab.
        if (!this.lockedTab && inside(mx, my, x + 7, y + 48, w - 14, 12)) {
            this.onlyAvailable = !this.onlyAvailable;
            this.page = 0;
            this.lastRefresh = Long.MIN_VALUE;
            click();
            return true;
        }
        if (inside(mx, my, x + 7, y + h - 14, 14, 11) && this.page > 0) {
            this.page--;
            click();
        } else if (inside(mx, my, x + w - 21, y + h - 14, 14, 11) && this.page < pages() - 1) {
            this.page++;
            click();
        }
        return true;
    }

    public boolean mouseScrolled(double mx, double my, double scrollY) {
        if (!this.open || !shown() || this.selected != null
                || !inside(mx, my, panelX(), panelY(), W, panelH())) {
            return false;
        }
        // Scrolling up (positive) goes back one page, clamped to range; e.g. scrollY 1 on page 2
        // gives page 1.
        this.page = Math.max(0, Math.min(pages() - 1, this.page - (int) Math.signum(scrollY)));
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        // While the search box has focus, every key is reported as handled, and Escape only drops
        // focus.
        if (this.open && shown() && this.search.isFocused()) {
            if (key == InputConstants.KEY_ESCAPE) {
                this.search.setFocused(false);
                return true;
            }
            this.search.keyPressed(key, scan, modifiers);
            // Returns to the first page; the changed query makes the next refresh rebuild despite
            // the tick throttle.
            this.page = 0;
            return true;
        }
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        if (this.open && shown() && this.search.isFocused()) {
            this.search.charTyped(c, modifiers);
            this.page = 0;
            return true;
        }
        return false;
    }

    /**
     * Plays the page-turn sound as UI feedback for state-changing clicks.
     */
    private static void click() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }
}
