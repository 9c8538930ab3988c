/*
 * Adds a mixin that hooks the crafting grid update shared by the crafting table and the player
 * inventory's 2x2 grid. After the vanilla code has filled the result container, it hands the menu,
 * player and result container to ResearchHooks on the server only.
 */
package brinotro.mixin;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinotro.research.ResearchHooks;

/** Bancada de craft (e a grade 2x2 do inventário): o resultado passa pelo bloqueio da Pesquisa. */
@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {

    /**
     * TAIL runs after the vanilla method has computed and set the result, so the research hook
     * sees and can act on the final result slot.
     */
    @Inject(method = "slotChangedCraftingGrid", at = @At("TAIL"))
    private static void brinotro$afterCraftingGrid(AbstractContainerMenu menu, Level level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots, @Nullable RecipeHolder<CraftingRecipe> recipe,
            CallbackInfo ci) {
        // The crafting result is decided on the server, so the client side skips the hook.
        if (!level.isClientSide) {
            ResearchHooks.afterCraftingGrid(menu, player, resultSlots);
        }
    }
}
