// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

// Lado do JEI no substituto: guarda categorias, receitas, catalisadores, transferências, páginas de informação e
// tratadores de tela para serem lidos depois; o que só se desenha (fundos das casas) não é guardado.
public class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IRecipeTransferRegistration, IGuiHandlerRegistration, IJeiRuntime, IJeiHelpers, IGuiHelper, IFocusFactory,
        IRecipeManager, IRecipesGui, IRecipeTransferHandlerHelper {

    public record Info(List<?> ingredients, List<Component> lines) {}

    public record Transfer(IRecipeTransferHandler<?, ?> handler, RecipeType<?> type) {}

    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V value) implements IFocus<V> {}

    public record TransferError(Component message, List<IRecipeSlotView> slots) implements IRecipeTransferError {}

    public static class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final List<Object> ingredients = new ArrayList<>();
        public final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        public Slot(RecipeIngredientRole role) { this.role = role; }

        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { ingredients.addAll(stacks); return this; }
        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { ingredients.add(stack); return this; }
        @Override public IRecipeSlotBuilder addIngredients(Ingredient ingredient) { return addItemStacks(Arrays.asList(ingredient.getItems())); }
        @Override public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) { ingredients.add(new FluidStack(fluid, (int) amount)); return this; }
        /**
         * Both slot backgrounds are ignored here because nothing is drawn, while JEI draws a slot
         * frame behind the slot.
         */
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) { tooltips.add(callback); return this; }
        @Override public RecipeIngredientRole getRole() { return role; }

        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            tooltips.forEach(t -> t.onRichTooltip(this, lines::add));
            return lines;
        }
    }

    public static class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();

        @Override public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role);
            slots.add(slot);
            return slot;
        }

        @Override public List<IRecipeSlotView> getSlotViews() { return List.copyOf(slots); }
    }

    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Transfer> transferHandlers = new ArrayList<>();
    public final List<IFocus<?>> shown = new ArrayList<>();
    public final List<Info> info = new ArrayList<>();
    public final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();

    // Ordem de carga do JEI: categorias, receitas, transferência, catalisadores, GUI, runtime.
    public void load(IModPlugin... list) {
        for (IModPlugin p : list) System.out.println("[JEI] Plugin carregado: " + p.getPluginUid() + " (" + p.getClass().getName() + ")");
        // Only these six hooks run here, while JEI also calls others, such as
        // registerItemSubtypes, registerIngredients and registerAdvanced, at their own points in
        // loading.
        for (IModPlugin p : list) p.registerCategories(this);
        for (IModPlugin p : list) p.registerRecipes(this);
        for (IModPlugin p : list) p.registerRecipeTransferHandlers(this);
        for (IModPlugin p : list) p.registerRecipeCatalysts(this);
        for (IModPlugin p : list) p.registerGuiHandlers(this);
        for (IModPlugin p : list) p.onRuntimeAvailable(this);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    // Monta o layout de uma receita pela categoria, como a tela do JEI faria.
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        getCategory(type).setRecipe(layout, recipe, new IFocusGroup() {});
        return layout;
    }

    @Override public void addRecipeCategories(IRecipeCategory<?>... list) {
        // A second category with the same RecipeType replaces the first here, while JEI rejects a
        // duplicate with an exception.
        for (IRecipeCategory<?> c : list) categories.put(c.getRecipeType(), c);
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }

    @Override public <T> void addRecipes(RecipeType<T> type, List<T> list) {
        recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list);
    }

    @Override public <T> void hideRecipes(RecipeType<T> type, Collection<T> list) {
        // Hiding removes the recipes from the stored list for good, and a type that was never
        // registered changes nothing, while JEI keeps hidden recipes registered and can show them
        // again through unhideRecipes.
        recipes.getOrDefault(type, new ArrayList<>()).removeAll(list);
    }

    @Override public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... lines) {
        addIngredientInfo(List.of(ingredient), type, lines);
    }

    @Override public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> type, Component... lines) {
        info.add(new Info(List.copyOf(ingredients), List.of(lines)));
    }

    @Override public void addRecipeCatalysts(RecipeType<?> type, ItemLike... list) {
        for (ItemLike c : list) catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(new ItemStack(c));
    }

    @Override public IRecipeTransferHandlerHelper getTransferHelper() { return this; }

    @Override public <C extends net.minecraft.world.inventory.AbstractContainerMenu, R> void addRecipeTransferHandler(
            IRecipeTransferHandler<C, R> handler, RecipeType<R> type) {
        transferHandlers.add(new Transfer(handler, type));
    }

    @Override public void addGenericGuiContainerHandler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
        guiHandlers.put(screenClass, handler);
    }

    @Override public IRecipeManager getRecipeManager() { return this; }

    @Override public IRecipesGui getRecipesGui() { return this; }

    @Override public IGuiHelper getGuiHelper() { return this; }

    @Override public IFocusFactory getFocusFactory() { return this; }

    /**
     * The returned drawable draws nothing here, while JEI's draws the given stack.
     */
    @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new IDrawable() {}; }

    @Override public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new Focus<>(role, type, ingredient);
    }

    /**
     * Only records the focus for later reading, while JEI opens the recipes screen on it.
     */
    @Override public <V> void show(IFocus<V> focus) { shown.add(focus); }

    @Override public IRecipeTransferError createInternalError() {
        return new TransferError(Component.empty(), List.of());
    }

    @Override public IRecipeTransferError createUserErrorWithTooltip(Component message) {
        return new TransferError(message, List.of());
    }

    @Override public IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> slots) {
        return new TransferError(message, List.copyOf(slots));
    }
}
