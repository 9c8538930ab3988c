/*
 * Client screen for the plasma alchemist menu. It draws a filtered, scrollable list of base
 * potions from the level's brewing registry, a row of three form buttons above a row of three
 * potency buttons, the PotionPlanner chain for the current target, brew progress, machine slots
 * and the water and energy bars. Choices are not applied locally: clicking a list row or a button
 * sends an AlchemistSelectPayload, and each frame the screen reads the target back from the block
 * entity. Synced menu data (progress, step, batch, missing ingredient, pending) drives the chain
 * highlighting and the status line. The list is rebuilt lazily from renderMainBg, so rendering,
 * tooltips and mouse handlers share the potions, filter and scroll state.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.alchemy.PlasmaAlchemistMenu;
import brinotro.alchemy.PotionPlanner;
import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.TierColors;
import brinotro.network.AlchemistSelectPayload;
import brinotro.registry.ModItems;

/**
 * Plasma alchemist GUI: a searchable potion list, form and potency selectors, the brewing
 * chain of the current target, brew progress, and the water/energy bars.
 */
public class PlasmaAlchemistScreen extends PoeScreen<PlasmaAlchemistMenu> {

    /**
     * Plain RGB with no alpha byte; fills that need it opaque or translucent go through
     * TierColors.opaque or PoeGui.argb.
     */
    private static final int ACCENT = 0xFF5AD2;
    // Potion selector list.
    private static final int LIST_X = 8;
    /**
     * Offsets are relative to leftPos/topPos; the visible list is ROWS * ROW_H = 77 pixels tall,
     * with the SCROLL_W column just right of the rows.
     */
    private static final int LIST_Y = 34;
    private static final int LIST_W = 96;
    private static final int ROWS = 7;
    private static final int ROW_H = 11;
    private static final int SCROLL_W = 4;
    // Brew target + selector.
    private static final int RIGHT_X = 116;
    /**
     * The chain row holds up to five 18-pixel boxes from RIGHT_X, 90 pixels in all, which is the
     * width of the chain tooltip hit area.
     */
    private static final int CHAIN_Y = 80;
    private static final int PROGRESS_Y = 99;
    private static final int PROGRESS_W = 92;
    // Water tank and energy bar columns.
    private static final int WATER_X = 214;
    private static final int ENERGY_X = 226;
    private static final int BAR_Y = 18;
    private static final int BAR_W = 8;
    private static final int BAR_H = 126;

    private EditBox search;
    /**
     * Starts empty so that refreshList builds the list on the first frame even though the empty
     * filter already equals the starting needle.
     */
    private List<Holder<Potion>> potions = List.of();
    /**
     * Normalized needle the current list was built from; compared with the search text on every
     * frame.
     */
    private String filter = "";
    /**
     * Index of the first visible row, kept within 0..max(0, potions.size() - ROWS).
     */
    private int scroll;
    /**
     * Set by a press in the scrollbar column and cleared on any mouse release.
     */
    private boolean dragging;

    public PlasmaAlchemistScreen(PlasmaAlchemistMenu menu, Inventory inv, Component title) {
        // 262 is the image height; the label and separator positions below put the player
        // inventory under the status line drawn at y 139.
        super(menu, inv, title, PlasmaAlchemistMenu.WIDTH, 262);
        this.inventoryLabelX = 39;
        this.inventoryLabelY = 170;
        this.separatorY = 167;
        // The tier supplier and the info method reference are evaluated lazily, so the tabs follow
        // the live block entity.
        addMachineTabs(
                menu.getAlchemist(),
                menu.getUiData(),
                () -> menu.getAlchemist().getTier(),
                this.separatorY,
                this::info);
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    /**
     * Info panel lines: target name or the choose prompt, the synced batch size, then water
     * against tank capacity.
     */
    private List<InfoPanel.Line> info() {
        ItemStack target = menu.getAlchemist().targetStack();
        return InfoPanel.machineInfo("plasma_alchemist", List.of(
                InfoPanel.Line.of(target.isEmpty()
                        ? Component.translatable("gui.brinotro.alchemist.choose")
                        : target.getHoverName()),
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.alchemist.batch", menu.get(PlasmaAlchemistMenu.DATA_BATCH_SIZE))),
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.alchemist.water",
                        PoeGui.number(menu.getWater()),
                        PoeGui.number(menu.getTank())))), menu.getUiData());
    }

    /** The vanilla brewing registry, or null when no level is loaded. */
    @Nullable
    private PotionBrewing brewing() {
        // Potion brewing recipes live on the level, so without a client level the list, the
        // availability checks and the chain all stay empty.
        return minecraft != null && minecraft.level != null ? minecraft.level.potionBrewing() : null;
    }

    @Override
    protected void init() {
        super.init();
        // Sits inside the small frame drawn at LIST_Y - 16 with height 12, just above the list.
        search = new EditBox(font, leftPos + LIST_X + 2, topPos + LIST_Y - 14, LIST_W, 10,
                Component.translatable("gui.brinotro.alchemist.search"));
        search.setBordered(false);
        search.setMaxLength(40);
        search.setTextColor(0xFFE3E9F0);
        search.setHint(Component.translatable("gui.brinotro.alchemist.search")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Any text change jumps back to the top; the filtered list itself is rebuilt on the next
        // render, where scroll is clamped again.
        search.setResponder(text -> scroll = 0);
        addRenderableWidget(search);
        // Target selector: three form buttons, then three potency buttons. Combinations that
        // cannot be brewed are greyed out.
        Item[] forms = {Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION};
        Item[] potencies = {Items.POTION, Items.REDSTONE, Items.GLOWSTONE_DUST};
        // The index i means the form for the first button and the potency for the second: forms
        // 0..2 are plain, splash and lingering, potencies 0..2 are plain, redstone and glowstone.
        // Buttons are 20 wide and 22 apart.
        for (int i = 0; i < 3; i++) {
            final int form = i;
            // A form button keeps the current potion and potency and changes only the form; it is
            // available when that form exists with the current potency.
            addRenderableWidget(new IconButton(RIGHT_X + i * 22, 38,
                    () -> iconFor(forms[form]),
                    () -> menu.getAlchemist().getTargetForm() == form,
                    () -> exists(form, menu.getAlchemist().getTargetPotency()),
                    () -> send(menu.getAlchemist().getTargetPotion(), form,
                            menu.getAlchemist().getTargetPotency()),
                    Component.translatable("gui.brinotro.alchemist.form." + i)));
            // Here the captured index is the potency: it keeps the current potion and form and
            // only changes the potency.
            addRenderableWidget(new IconButton(RIGHT_X + i * 22, 58,
                    () -> form == 0 ? iconFor(Items.POTION) : new ItemStack(potencies[form]),
                    () -> menu.getAlchemist().getTargetPotency() == form,
                    () -> exists(menu.getAlchemist().getTargetForm(), form),
                    () -> send(menu.getAlchemist().getTargetPotion(),
                            menu.getAlchemist().getTargetForm(), form),
                    Component.translatable("gui.brinotro.alchemist.potency." + form)));
        }
    }

    /** The currently selected target potion. */
    @Nullable
    private Holder<Potion> target() {
        // Null when no level is loaded or when targetHolder gives no potion.
        return minecraft != null && minecraft.level != null
                ? menu.getAlchemist().targetHolder(minecraft.level) : null;
    }

    /** A real potion stack for the selected potion+variant button icon. */
    private ItemStack iconFor(Item base) {
        Holder<Potion> potion = target();
        // With no target potion the bare item is shown, so buttons still have an icon before
        // anything is chosen.
        return potion == null ? new ItemStack(base) : PotionContents.createItemStack(base, potion);
    }

    /** Whether this (form, potency) chain exists in the vanilla brewing table. */
    private boolean exists(int form, int potency) {
        Holder<Potion> target = target();
        PotionBrewing brewing = brewing();
        // False with no level or no target, which greys out all six buttons until a potion is
        // picked.
        return target != null && brewing != null
                && PotionPlanner.exists(brewing, target, form, potency);
    }

    /** Sends the selected target, form and potency to the server. */
    private void send(@Nullable ResourceLocation potion, int form, int potency) {
        // A null potion sends nothing, so the form and potency buttons do nothing before a potion
        // has been chosen.
        if (potion != null) {
            PacketDistributor.sendToServer(
                    new AlchemistSelectPayload(menu.containerId, potion, form, potency));
        }
    }

    /** Collects vanilla potions matching the filter; rebuilds only when the filter changes. */
    private void refreshList() {
        PotionBrewing brewing = brewing();
        // Trimmed and lowercased in the root locale, so "  Swift " and "swift" give the same
        // needle.
        String needle = search.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        // Skips the rebuild when there is no level, or when a list exists and the needle is
        // unchanged; an empty result leaves potions empty, so it is scanned again on the next
        // frame.
        if (brewing == null || (!potions.isEmpty() && needle.equals(filter))) return;
        filter = needle;
        List<Holder<Potion>> next = new ArrayList<>();
        for (Holder<Potion> potion : PotionPlanner.basePotions(brewing)) {
            // A potion matches on the lowercased display name of its plain bottle or on the text
            // of PotionPlanner.id; an empty needle keeps every base potion.
            String name = PotionContents.createItemStack(Items.POTION, potion)
                    .getHoverName().getString().toLowerCase(java.util.Locale.ROOT);
            if (needle.isEmpty() || name.contains(needle)
                    || String.valueOf(PotionPlanner.id(potion)).contains(needle)) {
                next.add(potion);
            }
        }
        potions = next;
        // Clamps scroll to the new size: with 12 matches and 7 rows the maximum is 5, so scroll 9
        // becomes 5; with fewer than 7 matches size - ROWS is negative and scroll becomes 0.
        scroll = Math.max(0, Math.min(scroll, potions.size() - ROWS));
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Runs before drawing so the rows, tooltips and clicks of this frame all use the same
        // list.
        refreshList();
        int x = leftPos, y = topPos;
        frame(g, x + LIST_X, y + LIST_Y - 16, LIST_W + 6, 12);
        // Potion list itself.
        frame(g, x + LIST_X, y + LIST_Y, LIST_W + SCROLL_W + 2, ROWS * ROW_H);
        Holder<Potion> chosen = target();
        // Stops at ROWS or at the end of the list, whichever comes first.
        for (int row = 0; row < ROWS && scroll + row < potions.size(); row++) {
            Holder<Potion> potion = potions.get(scroll + row);
            int ry = y + LIST_Y + row * ROW_H;
            // Holder equality against the synced target; a null target highlights no row.
            boolean selected = potion.equals(chosen);
            boolean hovered = mouseX >= x + LIST_X && mouseX < x + LIST_X + LIST_W
                    && mouseY >= ry && mouseY < ry + ROW_H;
            if (selected) {
                g.fill(x + LIST_X, ry, x + LIST_X + LIST_W, ry + ROW_H, 0x70FF5AD2);
            } else if (hovered) {
                g.fill(x + LIST_X, ry, x + LIST_X + LIST_W, ry + ROW_H, 0x30FFFFFF);
            }
            ItemStack swatch = PotionContents.createItemStack(Items.POTION, potion);
            // The potion colour has no alpha, so OR-ing 0xFF000000 makes the swatch opaque; EMPTY
            // stands in when the component is absent.
            int hue = 0xFF000000 | swatch.getOrDefault(
                    DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getColor();
            g.fill(x + LIST_X + 2, ry + 3, x + LIST_X + 6, ry + 8, hue);
            // LIST_W - 12 = 84 pixels leaves room for the 4-pixel swatch and the gap before the
            // text at x + 9.
            PoeGui.text(g, font,
                    Component.literal(trim(swatch.getHoverName().getString(), LIST_W - 12)),
                    x + LIST_X + 9, ry + 3, 0xFFE6EEF6);
        }
        scrollbar(g, x + LIST_X + LIST_W + 1, y + LIST_Y, ROWS * ROW_H);

        // Target plan.
        ItemStack targetStack = menu.getAlchemist().targetStack();
        if (!targetStack.isEmpty()) {
            g.renderItem(targetStack, x + RIGHT_X, y + 17);
        }
        // Brewing chain of the current target.
        renderChain(g, x, y);
        // Brew progress.
        PoeGui.flowBar(g, x + RIGHT_X, y + PROGRESS_Y, PROGRESS_W, 5,
                menu.get(PlasmaAlchemistMenu.DATA_PROGRESS), Math.max(1, menu.get(PlasmaAlchemistMenu.DATA_STEP_TIME)), ACCENT,
                menu.getStatus() == PlasmaAlchemistBlockEntity.Status.WORKING);

        // Machine slots: bottle input, ingredients, tier core and cards.
        PoeGui.accentSlot(g, x + PlasmaAlchemistMenu.BOTTLE_X, y + PlasmaAlchemistMenu.BOTTLE_Y, 0x7FE6FF);
        PoeGui.accentSlot(g, x + PlasmaAlchemistMenu.CORE_X, y + PlasmaAlchemistMenu.CORE_Y, ACCENT);
        // Index 0 is not drawn here, and SLOT_CORE is skipped because it already got the accent
        // slot above.
        for (int i = 1; i < PlasmaAlchemistBlockEntity.SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            if (i == PlasmaAlchemistBlockEntity.SLOT_CORE) continue;
            PoeGui.slot(g, x + slot.x, y + slot.y, ACCENT);
        }
        // Placeholder icons only show in empty slots, hinting at what belongs there.
        if (!menu.slots.get(PlasmaAlchemistBlockEntity.SLOT_BOTTLES).hasItem()) {
            ghost(g, x + PlasmaAlchemistMenu.BOTTLE_X, y + PlasmaAlchemistMenu.BOTTLE_Y, new ItemStack(Items.GLASS_BOTTLE));
        }
        if (!menu.slots.get(PlasmaAlchemistBlockEntity.SLOT_CORE).hasItem()) {
            ghost(g, x + PlasmaAlchemistMenu.CORE_X, y + PlasmaAlchemistMenu.CORE_Y, new ItemStack(ModItems.TIER_CORE_1.get()));
        }
        // The FluidStack only picks the fluid to draw; the fill comes from menu.getWater() against
        // the tank size clamped to at least 1.
        GuiHelper.drawFluidTank(g, x + WATER_X, y + BAR_Y, BAR_W, BAR_H,
                new FluidStack(Fluids.WATER, 1), menu.getWater(), Math.max(1, menu.getTank()));
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + BAR_Y, BAR_W, BAR_H,
                menu.getEnergy(), Math.max(1, menu.getCapacity()), ACCENT);
    }

    /** The brewing chain as icon boxes: current step highlighted, finished steps dimmed. */
    private void renderChain(GuiGraphics g, int x, int y) {
        Holder<Potion> target = target();
        PotionBrewing brewing = brewing();
        // Null when there is no level or target, or when the planner finds no chain, in which case
        // nothing is drawn.
        PotionPlanner.Node node = target == null || brewing == null ? null : PotionPlanner.resolve(
                brewing, target, menu.getAlchemist().getTargetForm(),
                menu.getAlchemist().getTargetPotency());
        if (node == null) {
            return;
        }
        // Step highlighting only applies while a batch count is synced above zero.
        boolean running = menu.get(PlasmaAlchemistMenu.DATA_BATCH) > 0;
        int step = menu.get(PlasmaAlchemistMenu.DATA_STEP);
        int missingId = menu.get(PlasmaAlchemistMenu.DATA_MISSING);
        // A negative id means no missing ingredient; otherwise the raw item registry id is looked
        // up.
        Item missing = missingId >= 0 ? BuiltInRegistries.ITEM.byId(missingId) : null;
        List<PotionPlanner.Step> steps = node.steps();
        // At most five boxes at 18-pixel spacing; further steps are not shown, but the tooltip
        // code bounds its index the same way.
        for (int i = 0; i < Math.min(5, steps.size()); i++) {
            int sx = x + RIGHT_X + i * 18, sy = y + CHAIN_Y;
            Item ingredient = steps.get(i).ingredient();
            int border;
            // While running, the current step is red if its ingredient is the missing item and
            // accent-coloured otherwise; earlier steps get a dark border. For step 2: boxes 0 and
            // 1 are dimmed, box 2 is highlighted, 3 and 4 are plain.
            if (running && i == step) {
                border = ingredient == missing ? 0xFFFF4040 : TierColors.opaque(ACCENT);
            } else {
                border = running && i < step ? 0xFF2A3038 : 0xFF243040;
            }
            g.fill(sx - 1, sy - 1, sx + 17, sy + 17, border);
            g.fill(sx, sy, sx + 16, sy + 16, 0xF0070A0E);
            g.renderItem(new ItemStack(ingredient), sx, sy);
            if (running && i < step) {
                g.pose().pushPose();
                // Item rendering draws above plain fills, so the dimming overlay is pushed forward
                // in z to cover the icon.
                g.pose().translate(0, 0, 300);
                g.fill(sx, sy, sx + 16, sy + 16, 0x90111418);
                g.pose().popPose();
            }
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        ItemStack target = menu.getAlchemist().targetStack();
        Component name = target.isEmpty()
                ? Component.translatable("gui.brinotro.alchemist.choose")
                        .withStyle(ChatFormatting.DARK_GRAY)
                : target.getHoverName();
        // Name is trimmed to 92 pixels and placed to the right of the target item icon drawn at
        // RIGHT_X.
        PoeGui.text(g, font, Component.literal(trim(name.getString(), 92)),
                RIGHT_X + 20, 22, target.isEmpty() ? 0xFF6E7781 : 0xFFFFC6F0);
        PoeGui.text(g, font,
                Component.translatable("gui.brinotro.alchemist.batch", menu.get(PlasmaAlchemistMenu.DATA_BATCH_SIZE)),
                66, PROGRESS_Y + 24, 0xFF8C9AAB);
        // Status sentence; a missing ingredient is named.
        PlasmaAlchemistBlockEntity.Status status = menu.getStatus();
        int missingId = menu.get(PlasmaAlchemistMenu.DATA_MISSING);
        // The missing item's name is the first argument of the status text; an empty component is
        // passed when nothing is missing.
        Component missing = missingId >= 0
                ? BuiltInRegistries.ITEM.byId(missingId).getDescription() : Component.empty();
        // The key comes from the status name, e.g. NO_WATER gives
        // "gui.brinotro.alchemist.status.no_water"; arguments are the missing item, the batch, the
        // 1-based step and the step count.
        Component text = Component.translatable(
                "gui.brinotro.alchemist.status." + status.name().toLowerCase(java.util.Locale.ROOT),
                missing, menu.get(PlasmaAlchemistMenu.DATA_BATCH), menu.get(PlasmaAlchemistMenu.DATA_STEP) + 1, menu.get(PlasmaAlchemistMenu.DATA_STEPS));
        // Green while working, amber for water, bottle and output states, grey when no target is
        // set, red for any other status.
        int color = switch (status) {
            case WORKING -> 0xFF39FF6A;
            case NO_WATER, NO_BOTTLES, OUTPUT_FULL -> 0xFFFFC83A;
            case NO_TARGET -> 0xFF9AA5B1;
            default -> 0xFFFF6A6A;
        };
        PoeGui.text(g, font, Component.literal(trim(text.getString(), 200)), 8, 139, color);
        // The pending count shares the status line, right-aligned, and only appears when positive.
        int pending = menu.get(PlasmaAlchemistMenu.DATA_PENDING);
        if (pending > 0) {
            PoeGui.textRight(g, font, Component.translatable(
                            "gui.brinotro.alchemist.pending", pending),
                    imageWidth - 10, 139, 0xFFFFC83A);
        }
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        List<Component> tip = new ArrayList<>();
        // The first region that matches the mouse wins: list row, water bar, energy bar, chain,
        // then empty slot hints; button tooltips are appended afterwards.
        int row = rowAt(mouseX, mouseY);
        if (row >= 0 && scroll + row < potions.size()) {
            tip.addAll(getTooltipFromItem(minecraft,
                    PotionContents.createItemStack(Items.POTION, potions.get(scroll + row))));
        } else if (isHovering(WATER_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            tip.add(Component.translatable("gui.brinotro.alchemist.water",
                    GuiHelper.formatNumber(menu.getWater()), GuiHelper.formatNumber(menu.getTank())));
            tip.add(Component.translatable("gui.brinotro.alchemist.water_hint")
                    .withStyle(ChatFormatting.GRAY));
        } else if (isHovering(ENERGY_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            tip.addAll(energyTooltip(menu.getEnergy(), menu.getCapacity(), 0L));
        } else if (isHovering(RIGHT_X, CHAIN_Y, 90, 16, mouseX, mouseY)) {
            // Column from the x offset: 40 pixels right of RIGHT_X gives 40 / 18 = step 2; the
            // 90-pixel hit area limits it to 0..4, and the size check below drops columns past the
            // chain's end.
            int step = (mouseX - leftPos - RIGHT_X) / 18;
            Holder<Potion> target = target();
            PotionBrewing brewing = brewing();
            PotionPlanner.Node node = target == null || brewing == null ? null : PotionPlanner.resolve(
                    brewing, target, menu.getAlchemist().getTargetForm(),
                    menu.getAlchemist().getTargetPotency());
            if (node != null && step < node.steps().size()) {
                PotionPlanner.Step s = node.steps().get(step);
                tip.add(Component.translatable("gui.brinotro.alchemist.step", step + 1,
                        new ItemStack(s.ingredient()).getHoverName(), s.result().getHoverName()));
                // Cost line scales with the batch size, clamped to at least 1, and the configured
                // bottles per ingredient.
                tip.add(Component.translatable("gui.brinotro.alchemist.step_cost",
                                PotionPlanner.ingredientsFor(Math.max(1, menu.get(PlasmaAlchemistMenu.DATA_BATCH_SIZE)),
                                        PoeConfig.ALCHEMIST_BOTTLES_PER_INGREDIENT.get()))
                        .withStyle(ChatFormatting.GRAY));
            }
        } else if (isHovering(PlasmaAlchemistMenu.BOTTLE_X, PlasmaAlchemistMenu.BOTTLE_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(PlasmaAlchemistBlockEntity.SLOT_BOTTLES).hasItem()) {
            tip.add(Component.translatable("gui.brinotro.alchemist.slot.bottles"));
        } else if (isHovering(PlasmaAlchemistMenu.INGREDIENT_X, PlasmaAlchemistMenu.INGREDIENT_Y, 54, 34, mouseX, mouseY)) {
            // The 54 x 34 hit area gives cx 0..2 and cy 0..1; 20 pixels right and 20 down gives cx
            // 1, cy 1, slot FIRST_INGREDIENT + 4.
            int cx = (mouseX - leftPos - PlasmaAlchemistMenu.INGREDIENT_X) / 18, cy = (mouseY - topPos - PlasmaAlchemistMenu.INGREDIENT_Y) / 18;
            if (!menu.slots.get(PlasmaAlchemistBlockEntity.FIRST_INGREDIENT + cy * 3 + cx).hasItem()) {
                tip.add(Component.translatable("gui.brinotro.alchemist.slot.ingredients"));
            }
        } else if (isHovering(PlasmaAlchemistMenu.CORE_X, PlasmaAlchemistMenu.CORE_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(PlasmaAlchemistBlockEntity.SLOT_CORE).hasItem()) {
            tip.add(Component.translatable("gui.brinotro.alchemist.slot.core"));
        } else if (isHovering(PlasmaAlchemistMenu.CARD_X, PlasmaAlchemistMenu.CORE_Y, 34, 16, mouseX, mouseY)) {
            // The 34-pixel width gives card 0 or 1, counted from FIRST_CARD.
            int card = (mouseX - leftPos - PlasmaAlchemistMenu.CARD_X) / 18;
            if (!menu.slots.get(PlasmaAlchemistBlockEntity.FIRST_CARD + card).hasItem())
                tip.add(Component.translatable("gui.brinotro.alchemist.slot.card"));
        }
        // IconButtons carry their tooltip text themselves; it is shown here, with a red note when
        // the combination cannot be brewed.
        for (var child : children()) {
            if (child instanceof IconButton button && button.isHovered()) {
                tip.add(button.tooltip);
                if (!button.active) {
                    tip.add(Component.translatable("gui.brinotro.alchemist.unavailable")
                            .withStyle(ChatFormatting.RED));
                }
            }
        }
        if (!tip.isEmpty()) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    private int rowAt(double mouseX, double mouseY) {
        if (!isHovering(LIST_X, LIST_Y, LIST_W, ROWS * ROW_H, mouseX, mouseY)) {
            return -1;
        }
        // The int cast truncates the offset before dividing: 25 pixels below LIST_Y gives row 2.
        return (int) (mouseY - topPos - LIST_Y) / ROW_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Row clicks and scrollbar drags are handled only for the left button on the main tab.
        if (button == 0 && isMainTab()) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0 && scroll + row < potions.size()) {
                Holder<Potion> potion = potions.get(scroll + row);
                PotionBrewing brewing = brewing();
                int form = menu.getAlchemist().getTargetForm();
                int potency = menu.getAlchemist().getTargetPotency();
                // Keeps the current form and potency if the new potion has that chain; otherwise
                // tries potency 0, then also form 0. The final pair is not checked again, and with
                // no level the current pair is sent unchanged.
                if (brewing != null && !PotionPlanner.exists(brewing, potion, form, potency)) {
                    potency = 0;
                    if (!PotionPlanner.exists(brewing, potion, form, potency)) {
                        form = 0;
                    }
                }
                send(PotionPlanner.id(potion), form, potency);
                // Unfocusing the search returns key presses to the screen, since keyPressed routes
                // every key but Escape to a focused search box.
                search.setFocused(false);
                return true;
            }
            // A press in the scrollbar column jumps there at once and keeps scrolling while
            // dragged.
            if (isHovering(LIST_X + LIST_W + 1, LIST_Y, SCROLL_W, ROWS * ROW_H, mouseX, mouseY)) {
                dragging = true;
                drag(mouseY);
                return true;
            }
            // Clicks on the box itself reach super, which focuses it.
            if (!search.isMouseOver(mouseX, mouseY)) {
                search.setFocused(false);
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (dragging) {
            drag(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button so a drag cannot outlive its press.
        dragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void drag(double mouseY) {
        int max = Math.max(0, potions.size() - ROWS);
        // Position as a fraction of the list height: with 50 potions (max 43) and the mouse 38.5
        // pixels down, t is 0.5 and scroll rounds 21.5 to 22; positions outside the list are
        // clamped to 0..max.
        double t = (mouseY - topPos - LIST_Y) / (double) (ROWS * ROW_H);
        scroll = Math.max(0, Math.min(max, (int) Math.round(t * max)));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isMainTab() && isHovering(LIST_X, LIST_Y, LIST_W + SCROLL_W + 2, ROWS * ROW_H, mouseX, mouseY)) {
            // One row per wheel event whatever its size; a positive scrollY moves toward the top.
            scroll = Math.max(0, Math.min(Math.max(0, potions.size() - ROWS),
                    scroll + (scrollY > 0 ? -1 : 1)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key; every other key goes to the focused search box, so typed
        // letters cannot trigger screen shortcuts.
        if (search.visible && search.isFocused() && keyCode != 256) {
            search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private String trim(String text, int width) {
        // The limit is divided by PoeGui.textScale so it is measured in the font's own units
        // before comparing with font.width.
        width = (int) (width / PoeGui.textScale());
        if (font.width(text) <= width) return text;
        // Leaves room for the ellipsis so the cut text plus "..." fits within the limit.
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }

    private static void frame(GuiGraphics g, int x, int y, int w, int h) {
        // A one-pixel accent border at alpha 0x70, then the dark interior over it.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PoeGui.argb(0x70, ACCENT));
        g.fill(x, y, x + w, y + h, 0xF0060A0F);
    }

    private void scrollbar(GuiGraphics g, int x, int y, int height) {
        g.fill(x, y, x + SCROLL_W, y + height, 0xFF181C22);
        if (potions.size() <= ROWS) return;
        // Knob height is proportional with an 8-pixel minimum: 77 pixels and 20 potions give 77 *
        // 7 / 20 = 26; its top moves across the remaining 51 pixels as scroll goes from 0 to 13.
        int knob = Math.max(8, height * ROWS / potions.size());
        int top = y + (height - knob) * scroll / Math.max(1, potions.size() - ROWS);
        g.fill(x, top, x + SCROLL_W, top + knob, TierColors.opaque(TierColors.dim(ACCENT, 0.8F)));
    }

    /** Draws a faded placeholder item in an empty slot. */
    private void ghost(GuiGraphics g, int slotX, int slotY, ItemStack item) {
        PoeGui.ghost(g, item, slotX, slotY);
    }

    /** Selector button with an item icon, a selected state, and greying when unavailable. */
    private class IconButton extends AbstractButton {
        /**
         * Suppliers are read on every render, so the icon, selection and availability follow the
         * target without rebuilding the button.
         */
        private final Supplier<ItemStack> icon;
        private final BooleanSupplier selected;
        private final BooleanSupplier available;
        private final Runnable action;
        /**
         * Kept visible to the screen, which draws it in renderMainTooltips.
         */
        final Component tooltip;

        IconButton(int x, int y, Supplier<ItemStack> icon, BooleanSupplier selected,
                   BooleanSupplier available, Runnable action, Component tooltip) {
            // Converted to screen coordinates once; the buttons are created in init, so this is
            // redone when the screen is initialized again.
            super(leftPos + x, topPos + y, 20, 18, tooltip);
            this.icon = icon;
            this.selected = selected;
            this.available = available;
            this.action = action;
            this.tooltip = tooltip;
        }

        @Override
        public void onPress() {
            this.action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Refreshed every frame; an inactive AbstractButton ignores clicks, so an unbrewable
            // combination cannot be sent from the button.
            this.active = available.getAsBoolean();
            PoeGui.button(g, font, getX(), getY(), width, height, Component.empty(), ACCENT,
                    isHovered() && active, selected.getAsBoolean(), active);
            g.renderItem(icon.get(), getX() + 2, getY() + 1);
            if (!active) {
                g.pose().pushPose();
                // Pushed forward in z so the grey overlay covers the item icon drawn just before
                // it.
                g.pose().translate(0, 0, 300);
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1,
                        0xB0111418);
                g.pose().popPose();
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // The narration message is the same component as the tooltip passed to the
            // constructor.
            this.defaultButtonNarrationText(output);
        }
    }
}
