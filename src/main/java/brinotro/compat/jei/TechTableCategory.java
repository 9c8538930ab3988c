/*
 * Describes to JEI how a tech-table recipe is shown on a 150×48 page. setRecipe builds the slots
 * for each recipe and draw paints the fixed text on top. Inputs are added in ingredient order,
 * then the optional base slot, then the output. So JEI's list of input slot views has ingredient i
 * at position i, which TechTableTransferHandler uses to highlight missing ingredients.
 */
package brinotro.compat.jei;

import java.util.Arrays;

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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import brinotro.registry.ModItems;
import brinotro.techtable.TechTableRecipe;

/**
 * JEI page for tech_table recipes. Layout:
 *
 *   • Input grid on the left, 3 columns wide, one slot per ingredient
 *   • An arrow and the optional base-machine slot in the middle
 *   • One output slot on the right
 */
public class TechTableCategory implements IRecipeCategory<RecipeHolder<TechTableRecipe>> {

    /**
     * RecipeHolder.class is a raw class, so it is cast through Class<?> to get the parameterized
     * type. The same id and TYPE also key the transfer handler.
     */
    public static final RecipeType<RecipeHolder<TechTableRecipe>> TYPE = new RecipeType<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "tech_table"),
            (Class<RecipeHolder<TechTableRecipe>>) (Class<?>) RecipeHolder.class);

    private final IDrawable icon;

    public TechTableCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(ModItems.TECH_TABLE.get()));
    }

    @Override public RecipeType<RecipeHolder<TechTableRecipe>> getRecipeType() { return TYPE; }

    @Override public Component getTitle() {
        return Component.translatable("container.brinotro.tech_table");
    }

    @Override public IDrawable getIcon() { return icon; }

    @Override public int getWidth()  { return 150; }
    @Override public int getHeight() { return 48; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<TechTableRecipe> holder, IFocusGroup focuses) {
        TechTableRecipe recipe = holder.value();
        // Generic ingredients — 3 columns wide on the left.
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            SizedIngredient si = recipe.ingredients().get(i);
            // Slots sit 18 pixels apart in rows of three. For example, i = 4 gives column 1 and
            // row 1, so x = 19 and y = 24; a seventh ingredient (i = 6) starts a third row at y =
            // 42.
            int x = 1 + (i % 3) * 18;
            int y = 6 + (i / 3) * 18;
            // Every stack the SizedIngredient matches is given to the slot, so the slot shows each
            // alternative.
            builder.addSlot(RecipeIngredientRole.INPUT, x, y)
                    .setStandardSlotBackground()
                    .addItemStacks(Arrays.stream(si.getItems()).toList());
        }
        // Optional base-machine slot — placed just to the right of the input grid.
        recipe.base().ifPresent(b -> builder.addSlot(RecipeIngredientRole.INPUT, 68, 15)
                .setStandardSlotBackground()
                .addIngredients(b));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 128, 15)
                .setOutputSlotBackground()
                .addItemStack(recipe.result());
    }

    @Override
    public void draw(RecipeHolder<TechTableRecipe> holder, IRecipeSlotsView slots,
                     GuiGraphics g, double mouseX, double mouseY) {
        // Text arrow between input grid and output.
        g.drawString(Minecraft.getInstance().font, "→", 100, 19, 0xFF606060, false);
        // The extra line is drawn only for recipes whose copyComponents flag is true.
        if (holder.value().copyComponents()) {
            g.drawString(Minecraft.getInstance().font,
                    Component.translatable("jei.brinotro.tech_table.keeps_data")
                            .withStyle(ChatFormatting.DARK_GREEN),
                    60, 38, 0xFF2E7D32, false);
        }
    }
}
