/*
 * Builds and lays out the JEI rows for the ore refinery. Each manual recipe becomes a row with one
 * output, placed at its stage's ordinal. Tag-derived rows then cover ores that have no manual
 * crushing recipe and raw material blocks, grouped by material, with the whole refining chain of
 * each group. setRecipe and draw both read a four-entry outputs array indexed by stage ordinal.
 * They skip empty entries, so slots, arrows and labels line up at the same x positions.
 */
package brinotro.compat.jei;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import brinotro.refinery.OreRefining;
import brinotro.refinery.OreRefiningRecipe;
import brinotro.registry.ModItems;
import brinotro.registry.ModRecipes;

/** Displays combine the manual {@code ore_refining} recipes with rows derived from the ore tags
 *  and raw material blocks. */
public class OreRefineryCategory implements IRecipeCategory<OreRefineryCategory.Display> {

    /** Input stacks, one output per refining stage, the required chip tier and an optional byproduct. */
    public record Display(List<ItemStack> inputs, ItemStack[] outputs, int minTier,
                          Optional<OreRefiningRecipe.Byproduct> byproduct) {}

    /**
     * The recipe type that the plugin uses to register these displays and the refinery catalyst.
     */
    public static final RecipeType<Display> TYPE = RecipeType.create("brinotro", "ore_refining", Display.class);

    /**
     * First output slot x. Each further stage is OUT_STEP to the right, so the four stages sit at
     * x = 30, 60, 90 and 120.
     */
    private static final int OUT_X = 30;
    private static final int OUT_STEP = 30;

    private final IDrawable icon;

    public OreRefineryCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(ModItems.ORE_REFINERY.get()));
    }

    public static List<Display> displays(Level level) {
        List<Display> list = new ArrayList<>();

        // Manual recipes first.
        for (RecipeHolder<OreRefiningRecipe> holder : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.ORE_REFINING_TYPE.get())) {
            OreRefiningRecipe r = holder.value();
            // One cell per stage, all set to EMPTY except the recipe's own stage. A manual recipe
            // therefore shows a single output slot.
            ItemStack[] out = new ItemStack[4];
            java.util.Arrays.fill(out, ItemStack.EMPTY);
            out[r.stage().ordinal()] = r.output();
            list.add(new Display(Arrays.asList(r.input().getItems()), out,
                    r.minChipTier(), r.byproduct()));
        }

        // Tag-derived rows: ores without a manual crushing recipe, grouped by material.
        Map<String, List<ItemStack>> ores = new LinkedHashMap<>();
        // If the ores tag is absent, no ore rows are added. Raw blocks are still gathered.
        BuiltInRegistries.ITEM.getTag(OreRefining.tag("ores")).ifPresent(set -> {
            for (Holder<net.minecraft.world.item.Item> h : set) {
                ItemStack ore = new ItemStack(h);
                String m = OreRefining.material(ore, "ores");
                // Ores are skipped when their material is unknown or a manual crushing recipe
                // exists, because that recipe already has its own row. LinkedHashMap keeps
                // materials in the order they were first seen.
                if (m != null && OreRefining.recipe(level, ore, OreRefiningRecipe.Stage.CRUSHING) == null)
                    ores.computeIfAbsent(m, k -> new ArrayList<>()).add(ore);
            }
        });
        // Raw material blocks, grouped by material.
        Map<String, List<ItemStack>> rawBlocks = new LinkedHashMap<>();
        // Scans every registered item, keeping those that OreRefining recognises as a raw material
        // block for some material.
        for (var item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            String m = OreRefining.rawBlockMaterial(stack);
            if (m != null)
                rawBlocks.computeIfAbsent(m, k -> new ArrayList<>()).add(stack);
        }
        List<List<ItemStack>> groups = new ArrayList<>(ores.values());
        groups.addAll(rawBlocks.values());
        for (List<ItemStack> group : groups) {
            // The chain is computed from the group's first stack only, and it stands for every
            // item in the group.
            Map<OreRefiningRecipe.Stage, ItemStack> chain = OreRefining.chain(level, group.get(0));
            if (chain.isEmpty()) continue; // no refining chain
            ItemStack[] out = new ItemStack[4];
            for (OreRefiningRecipe.Stage s : OreRefiningRecipe.Stage.values())
                out[s.ordinal()] = chain.getOrDefault(s, ItemStack.EMPTY);
            // Derived rows use tier 1 and no byproduct, so neither the chip slot nor the chip text
            // appears for them.
            list.add(new Display(group, out, 1, Optional.empty()));
        }
        return list;
    }

    @Override public RecipeType<Display> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.brinotro.ore_refining"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 150; }
    @Override public int getHeight() { return 46; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Display display, IFocusGroup focuses) {
        // The input slot cycles through every stack in the row, such as all ores of one material.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 8)
                .setStandardSlotBackground()
                .addItemStacks(display.inputs());

        for (int i = 0; i < 4; i++) {
            if (display.outputs()[i].isEmpty()) continue;
            builder.addSlot(RecipeIngredientRole.OUTPUT, OUT_X + i * OUT_STEP, 8)
                    .setOutputSlotBackground()
                    .addItemStack(display.outputs()[i]);
        }

        // The byproduct slot sits below the right end of the row, at x = 13 + 30 + 30 * 3 = 133
        // and y = 28.
        display.byproduct().ifPresent(b -> builder
                .addSlot(RecipeIngredientRole.OUTPUT, 13 + OUT_X + OUT_STEP * 3, 28)
                .setStandardSlotBackground()
                .addItemStack(b.item()));

        // Chip required for the recipe's tier.
        if (display.minTier() > 1)
            builder.addSlot(RecipeIngredientRole.CATALYST, 1, 28)
                    .setStandardSlotBackground()
                    .addItemStack(new ItemStack(ModItems.PRODUCTION_CHIPS.get(display.minTier() - 1).get()));
    }

    @Override
    public void draw(Display display, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < 4; i++) {
            if (display.outputs()[i].isEmpty()) continue;
            int x = OUT_X + i * OUT_STEP;
            // The arrow is drawn 9 px left of each output slot. For the first stage it sits at x =
            // 21, between the input and output slots.
            g.drawString(font, "→", x - 9, 12, 0xFF606060, false);
            Component name = Component.translatable(
                    "gui.brinotro.ore_refinery.line." + OreRefiningRecipe.Stage.of(i).getSerializedName());
            // Push and pop keep the half-scale transform local to this label, so later drawing
            // stays unscaled.
            g.pose().pushPose();
            // The stage label sits under its slot at half size, so the name fits the 30 px step.
            g.pose().translate(x - 2, 28, 0);
            g.pose().scale(0.5F, 0.5F, 1.0F);
            g.drawString(font, name, 0, 0, 0xFF4FA3C7, false);
            g.pose().popPose();
        }
        // Required chip tier.
        if (display.minTier() > 1)
            g.drawString(font, Component.translatable("jei.brinotro.ore_refining.chip", display.minTier()),
                    22, 36, 0xFF4FA3C7, false);
        // The chance is shown as a whole percent. For example, 0.25 becomes 25 in the translated
        // text.
        display.byproduct().ifPresent(b -> g.drawString(font,
                Component.translatable("jei.brinotro.ore_refining.byproduct", Math.round(b.chance() * 100)),
                76, 38, 0xFF606060, false));
    }
}
