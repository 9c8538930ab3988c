/*
 * Presents cell factory recipes in JEI on a 150×54 canvas with its own type, title and item icon.
 * For each recipe holder, setRecipe places slots for the item inputs, the optional fluid and the
 * result. draw then paints the arrow, the production line name and the energy and time cost for
 * the same holder. Both methods read only the wrapped recipe.
 */
package brinotro.compat.jei;

import java.util.Arrays;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.factory.CellFactoryRecipe;
import brinotro.registry.ModItems;

/** JEI category for the cell factory's {@link CellFactoryRecipe} recipes. */
public class CellFactoryCategory implements IRecipeCategory<RecipeHolder<CellFactoryRecipe>> {
    /**
     * RecipeHolder is generic, so its raw class is cast through Class<?> to the parameterized
     * Class the RecipeType constructor requires. The cast is unchecked and has no effect at
     * runtime because of erasure.
     */
    public static final RecipeType<RecipeHolder<CellFactoryRecipe>> TYPE = new RecipeType<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "cell_factory"),
            (Class<RecipeHolder<CellFactoryRecipe>>) (Class<?>) RecipeHolder.class);

    private final IDrawable icon;

    public CellFactoryCategory(IGuiHelper gui) {
        // The icon stack of the cell factory item is built once, when the category is created.
        this.icon = gui.createDrawableItemStack(new ItemStack(ModItems.CELL_FACTORY.get()));
    }

    @Override public RecipeType<RecipeHolder<CellFactoryRecipe>> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.brinotro.cell_factory"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 150; }
    @Override public int getHeight() { return 54; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CellFactoryRecipe> holder, IFocusGroup focuses) {
        CellFactoryRecipe recipe = holder.value();
        // Inputs laid out in a two-column grid on the left.
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            SizedIngredient sized = recipe.ingredients().get(i);
            // Slot i sits in column i % 2 and row i / 2 at 18-pixel spacing; for example, the
            // third ingredient (i = 2) lands at x 1, y 19. Every stack the sized ingredient
            // accepts is added to the slot, so JEI cycles through them.
            builder.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 2) * 18, 1 + (i / 2) * 18)
                    .setStandardSlotBackground()
                    .addItemStacks(Arrays.stream(sized.getItems()).toList());
        }
        // The fluid slot is added only when the recipe has a fluid that resolves to at least one
        // stack. Only the first stack's fluid is shown, with the ingredient's amount.
        recipe.fluid().ifPresent(fluid -> {
            FluidStack[] stacks = fluid.getFluids();
            if (stacks.length > 0) {
                builder.addSlot(RecipeIngredientRole.INPUT, 42, 10).setStandardSlotBackground()
                        .addFluidStack(stacks[0].getFluid(), fluid.amount());
            }
        });
        // The output slot sits at x 128, to the right of the arrow drawn at x 100.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 128, 10).setOutputSlotBackground()
                .addItemStack(recipe.result());
    }

    @Override
    public void draw(RecipeHolder<CellFactoryRecipe> holder, IRecipeSlotsView slots, GuiGraphics g,
                     double mouseX, double mouseY) {
        CellFactoryRecipe recipe = holder.value();
        Font font = Minecraft.getInstance().font;
        g.drawString(font, "→", 100, 14, 0xFF606060, false);
        // The production line the recipe belongs to.
        g.drawString(font, Component.translatable(
                "gui.brinotro.cell_factory.line." + recipe.line().getSerializedName()), 64, 2, 0xFF7E57C2, false);
        // Both strings use Locale.ROOT, so grouping and decimals don't depend on the player's
        // locale. For example, energy 40000 gives 40,000, and time 30 gives 30 / 20.0 = 1.5
        // seconds.
        String energy = String.format(Locale.ROOT, "%,d", recipe.energy());
        String seconds = String.format(Locale.ROOT, "%.1f", recipe.time() / 20.0);
        g.drawString(font, Component.translatable("jei.brinotro.cell_factory.cost", energy, seconds),
                1, 42, 0xFF606060, false);
    }
}
