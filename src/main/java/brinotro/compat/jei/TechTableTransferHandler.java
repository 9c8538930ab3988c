/*
 * Connects JEI's transfer button for tech-table recipes to a server-side fill request.
 * transferRecipe checks, in order, the ingredient cap, the client-side research lock on the result
 * item, and a local TechTableFill plan against the player's stock. Each failed check returns a JEI
 * error. Only when all checks pass and doTransfer is true does it move the menu to the fabrication
 * tab and send a TechTableFillPayload. The menu class and menu type come from the constructor, so
 * one handler type can be registered for any menu.
 */
package brinotro.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.network.TechTableFillPayload;
import brinotro.research.ClientResearch;
import brinotro.techtable.TechTableFill;
import brinotro.techtable.TechTableMenu;
import brinotro.techtable.TechTableRecipe;

/**
 * Click "+" in JEI on a tech_table recipe → asks the server to fill the
 * table from the player's inventory (see {@link TechTableFill}).
 * Highlights the missing ingredient slots when materials are short.
 */
public class TechTableTransferHandler<C extends AbstractContainerMenu>
        implements IRecipeTransferHandler<C, RecipeHolder<TechTableRecipe>> {

    private final Class<C> menuClass;
    private final MenuType<C> menuType;
    private final IRecipeTransferHandlerHelper helper;

    public TechTableTransferHandler(Class<C> menuClass, MenuType<C> menuType,
                                    IRecipeTransferHandlerHelper helper) {
        this.menuClass = menuClass;
        this.menuType = menuType;
        this.helper = helper;
    }

    @Override public Class<? extends C> getContainerClass() { return menuClass; }
    @Override public Optional<MenuType<C>> getMenuType() { return Optional.of(menuType); }
    @Override
    public RecipeType<RecipeHolder<TechTableRecipe>> getRecipeType() {
        return TechTableCategory.TYPE;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
            C container, RecipeHolder<TechTableRecipe> recipe,
            IRecipeSlotsView slots, Player player,
            boolean maxTransfer, boolean doTransfer) {

        TechTableRecipe tt = recipe.value();
        // Oversized recipes end as an internal error rather than a user error, before any stock is
        // read.
        if (tt.ingredients().size() > TechTableRecipe.MAX_INGREDIENTS) {
            return helper.createInternalError();
        }
        // Client-side research gate: a still-locked recipe is rejected right away.
        String resultId = BuiltInRegistries.ITEM.getKey(tt.result().getItem()).toString();
        // The lock is checked only when research is enabled; otherwise the check is skipped
        // entirely.
        if (ClientResearch.enabled()
                && ClientResearch.tree().isLocked(resultId, ClientResearch.completed())) {
            return helper.createUserErrorWithTooltip(Component.translatable(
                    "jei.brinotro.tech_table.transfer_locked"));
        }
        // The plan runs both when JEI only asks whether a transfer is possible and on the actual
        // click. maxTransfer is passed through so the check matches what the server will be asked
        // to do.
        TechTableFill.Plan plan = TechTableFill.plan(tt,
                TechTableFill.stock(player, container), maxTransfer);

        if (!plan.ok()) {
            // Map Plan's missing indices onto JEI's input-slot views so the
            // missing ingredients are highlighted; ingredient slots come first
            // in the category layout.
            List<IRecipeSlotView> inputViews =
                    slots.getSlotViews(RecipeIngredientRole.INPUT);
            List<IRecipeSlotView> missing = new ArrayList<>();
            // Indices past the number of input views are dropped instead of throwing.
            for (int idx : plan.missing()) {
                if (idx < inputViews.size()) missing.add(inputViews.get(idx));
            }
            return helper.createUserErrorForMissingSlots(
                    Component.translatable("jei.brinotro.tech_table.transfer_missing"),
                    missing);
        }

        // When doTransfer is false, JEI is only probing, so returning null without sending
        // anything just marks the transfer as possible.
        if (doTransfer) {
            // Switch to the first tab so the grid is on screen.
            if (container instanceof TechTableMenu tm && tm.getTab() != TechTableMenu.TAB_FABRICATION) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.gameMode != null) {
                    mc.gameMode.handleInventoryButtonClick(container.containerId, TechTableMenu.BUTTON_TAB_FABRICATION);
                }
            }
            // Only the container id, the recipe id and the max flag are sent; the server makes its
            // own plan from them.
            PacketDistributor.sendToServer(
                    new TechTableFillPayload(container.containerId, recipe.id(), maxTransfer));
        }
        return null;
    }
}
