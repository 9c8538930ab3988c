/*
 * Displays one scanner pool per category instance in JEI. Each recipe is one page of a tier's
 * drops, laid out in a 9×6 grid below a header row. The constructor takes the JEI type, pool key
 * and machine stack, so several instances can exist side by side. setRecipe places the tier's core
 * as catalyst and one output slot per drop with at least one registered item, each with a tooltip
 * giving chance, amount range and tag source. draw writes the tier and page header.
 */
package brinotro.compat.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import brinotro.network.PoolSyncPayload;
import brinotro.registry.ModItems;

/**
 * JEI category for one scanner pool. Shows every possible drop as a chance-weighted result. Each recipe is one
 * page of a tier's entries, rendered in a grid; the category's {@code RecipeType} is the pool's JEI type id.
 */
public class GenerationCategory implements IRecipeCategory<GenerationRecipe> {
    /** Grid entries per JEI page: 9 columns × 6 rows. */
    public static final int COLUMNS = 9;
    public static final int ROWS = 6;
    /**
     * 9 × 6 = 54 entries fit on one page.
     */
    public static final int PER_PAGE = COLUMNS * ROWS;
    /**
     * The grid starts 22 pixels down, leaving room for the core slot and header text. getHeight
     * adds six 18-pixel rows to this, giving 22 + 108 = 130.
     */
    private static final int GRID_Y = 22;

    private final RecipeType<GenerationRecipe> type;
    private final Component title;
    private final IDrawable icon;

    public GenerationCategory(RecipeType<GenerationRecipe> type, String poolKey, ItemStack machine, IGuiHelper guiHelper) {
        this.type = type;
        this.title = Component.translatable("jei.brinotro.category." + poolKey);
        this.icon = guiHelper.createDrawableItemStack(machine);
    }

    @Override public RecipeType<GenerationRecipe> getRecipeType() { return type; }
    @Override public Component getTitle() { return title; }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return COLUMNS * 18; }
    @Override public int getHeight() { return GRID_Y + ROWS * 18; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GenerationRecipe recipe, IFocusGroup focuses) {
        // The core slot at the top left is the catalyst, and tiers outside 1 to 4 show the tier 5
        // core through coreFor.
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 1).setStandardSlotBackground()
                .addItemStack(new ItemStack(coreFor(recipe.tier())));
        for (int i = 0; i < recipe.entries().size(); i++) {
            PoolSyncPayload.Entry entry = recipe.entries().get(i);
            List<ItemStack> stacks = new ArrayList<>();
            // Each id is looked up in the item registry, and ids with no registered item are
            // dropped. Each stack's count is the entry's minimum, raised to at least 1.
            for (var id : entry.items()) {
                BuiltInRegistries.ITEM.getOptional(id)
                        .ifPresent(item -> stacks.add(new ItemStack(item, Math.max(1, entry.min()))));
            }
            // A skipped entry still uses up its index i, so its grid cell stays empty instead of
            // the following drops shifting left.
            if (stacks.isEmpty()) continue; // unknown/removed drops are skipped
            // The index maps to column i % 9 and row i / 9; for example, i = 10 gives x 19 and y
            // 22 + 18 + 1 = 41.
            int x = (i % COLUMNS) * 18 + 1;
            int y = GRID_Y + (i / COLUMNS) * 18 + 1;
            // The chance is the entry's weight as a percentage of recipe.totalWeight(), so weight
            // 5 of a total of 200 shows 2.50. A total of zero or less shows 0 instead of dividing.
            double chance = recipe.totalWeight() > 0 ? 100.0 * entry.weight() / recipe.totalWeight() : 0;
            builder.addSlot(RecipeIngredientRole.OUTPUT, x, y)
                    .setStandardSlotBackground()
                    .addItemStacks(stacks)
                    .addRichTooltipCallback((view, tooltip) -> {
                        tooltip.add(Component.translatable("jei.brinotro.chance",
                                String.format("%.2f", chance)).withStyle(ChatFormatting.GOLD));
                        // The amount shows a single number when min equals max, and otherwise a
                        // range such as 1-3.
                        tooltip.add(Component.translatable("jei.brinotro.amount",
                                entry.min() == entry.max() ? String.valueOf(entry.min())
                                        : entry.min() + "-" + entry.max()).withStyle(ChatFormatting.GRAY));
                        // Sources beginning with "#" get an extra line naming the tag.
                        if (entry.source().startsWith("#")) {
                            tooltip.add(Component.translatable("jei.brinotro.from_tag", entry.source())
                                    .withStyle(ChatFormatting.DARK_AQUA));
                        }
                    });
        }
    }

    @Override
    public void draw(GenerationRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        // Page numbers appear only when the tier spans more than one page; otherwise only the tier
        // is shown.
        Component text = recipe.pages() > 1
                ? Component.translatable("jei.brinotro.tier_page",
                recipe.tier(), recipe.page(), recipe.pages())
                : Component.translatable("jei.brinotro.tier", recipe.tier());
        // The header at x 22 sits to the right of the 18-pixel core slot.
        g.drawString(Minecraft.getInstance().font, text, 22, 6, 0xFF404040, false);
    }

    private static Item coreFor(int tier) {
        // Tiers 1 to 4 map directly to their cores, and every other value gives the tier 5 core.
        return switch (tier) {
            case 1 -> ModItems.TIER_CORE_1.get();
            case 2 -> ModItems.TIER_CORE_2.get();
            case 3 -> ModItems.TIER_CORE_3.get();
            case 4 -> ModItems.TIER_CORE_4.get();
            default -> ModItems.TIER_CORE_5.get();
        };
    }
}
