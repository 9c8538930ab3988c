// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.action.recipe;

import java.util.ArrayList;
import java.util.List;

import com.blamejared.crafttweaker.api.action.base.IUndoableAction;
import com.blamejared.crafttweaker.api.recipe.manager.base.IRecipeManager;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Põe a receita no RecipeManager do servidor em execução; desfazer a tira de lá.
public class ActionAddRecipe<T extends Recipe<?>> implements IUndoableAction {
    private final IRecipeManager<?> manager;
    private final RecipeHolder<T> holder;

    public ActionAddRecipe(IRecipeManager<?> manager, RecipeHolder<T> holder) {
        this.manager = manager;
        this.holder = holder;
    }

    private static RecipeManager recipes() {
        return ServerLifecycleHooks.getCurrentServer().getRecipeManager();
    }

    @Override
    public void apply() {
        RecipeManager rm = recipes();
        List<RecipeHolder<?>> all = new ArrayList<>(rm.getRecipes());
        all.removeIf(h -> h.id().equals(holder.id()));
        all.add(holder);
        rm.replaceRecipes(all);
    }

    @Override
    public void undo() {
        RecipeManager rm = recipes();
        List<RecipeHolder<?>> all = new ArrayList<>(rm.getRecipes());
        all.removeIf(h -> h.id().equals(holder.id()));
        rm.replaceRecipes(all);
    }

    @Override
    public String describe() {
        return "Adding \"" + holder.id() + "\" recipe to " + manager.getRecipeType();
    }

    @Override
    public String describeUndo() {
        return "Removing \"" + holder.id() + "\" recipe from " + manager.getRecipeType();
    }
}
