/*
 * Shows the cryo freezer's freeze products in JEI, with each Product value as one recipe.
 * setRecipe lays out a water input, adds a tier core catalyst when the product needs a minimum
 * tier, and sets the output. The output is the configured cryofluid amount for the cryofluid
 * product, or the product's item otherwise. draw adds the arrow, the water and energy cost and the
 * required tier, and both methods read only the product passed in.
 */
package brinotro.compat.jei;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import brinotro.config.PoeConfig;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/** JEI category for the cryo freezer's per-cycle freeze products (fed by {@link CryoFreezerBlockEntity.Product}). */
public class CryoFreezerCategory implements IRecipeCategory<CryoFreezerBlockEntity.Product> {
    /**
     * The Product class itself is the recipe class, so JEI is fed Product values directly.
     */
    public static final RecipeType<CryoFreezerBlockEntity.Product> TYPE =
            RecipeType.create("brinotro", "cryo_freezer", CryoFreezerBlockEntity.Product.class);

    private final IDrawable icon;

    public CryoFreezerCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(ModItems.CRYO_FREEZER.get()));
    }

    @Override public RecipeType<CryoFreezerBlockEntity.Product> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.brinotro.cryo_freezer"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 150; }
    @Override public int getHeight() { return 40; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CryoFreezerBlockEntity.Product product, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 10).setStandardSlotBackground()
                .addFluidStack(Fluids.WATER, product.water());
        // A minimum tier of 0 or lower means no core slot is added, and draw likewise omits the
        // tier text.
        if (product.minTier() > 0) {
            builder.addSlot(RecipeIngredientRole.CATALYST, 24, 10).setStandardSlotBackground()
                    .addItemStack(core(product.minTier()));
        }
        var out = builder.addSlot(RecipeIngredientRole.OUTPUT, 128, 10).setOutputSlotBackground();
        // The cryofluid amount comes from config at layout time rather than from the product;
        // every other product shows its item.
        if (product == CryoFreezerBlockEntity.Product.CRYOFLUID) {
            out.addFluidStack(ModFluids.CRYOFLUID.get(), PoeConfig.FREEZER_CRYOFLUID_PER_CYCLE.get());
        } else {
            out.addItemStack(product.item());
        }
    }

    private static ItemStack core(int tier) {
        // Tiers 1 to 4 map to their own cores, and any other value, including ones above 5, falls
        // to the tier 5 core. setRecipe calls this only for tiers above 0.
        var item = switch (tier) {
            case 1 -> ModItems.TIER_CORE_1.get();
            case 2 -> ModItems.TIER_CORE_2.get();
            case 3 -> ModItems.TIER_CORE_3.get();
            case 4 -> ModItems.TIER_CORE_4.get();
            default -> ModItems.TIER_CORE_5.get();
        };
        return new ItemStack(item);
    }

    @Override
    public void draw(CryoFreezerBlockEntity.Product product, IRecipeSlotsView slots, GuiGraphics g,
                     double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        g.drawString(font, "→", 100, 14, 0xFF606060, false);
        // The cost line under the slots shows the product's raw water and energy values, with no
        // number formatting.
        g.drawString(font, Component.translatable("jei.brinotro.cryo_freezer.cost",
                product.water(), product.energy()), 1, 30, 0xFF606060, false);
        if (product.minTier() > 0) {
            // The tier text is drawn between the catalyst slot at x 24 and the arrow at x 100.
            g.drawString(font, Component.translatable("jei.brinotro.cryo_freezer.tier", product.minTier()),
                    46, 14, 0xFF4FA3C7, false);
        }
    }
}
