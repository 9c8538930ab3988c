/*
 * Runs a two-tab workbench menu on the server and mirrors it to the client. On the fabrication
 * tab, every edit to the base or ingredient slots re-queries the recipe manager, and the match
 * fills the result slot. Taking the result consumes the inputs that the matched recipe assigned.
 * On the upgrades tab, button clicks install the staged module onto the staged modular item, or
 * strip one module back into the player's inventory. The fabrication container reports each edit
 * through slotsChanged, which stores the matched recipe in currentRecipe for consume to use later.
 * The synced tab value decides which slots are active and where shift-clicks send items.
 */
package brinotro.techtable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.module.EffectModuleItem;
import brinotro.module.ExoModuleItem;
import brinotro.module.ModularItem;
import brinotro.module.ModuleItem;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModMenus;
import brinotro.registry.ModRecipes;
import brinotro.research.ResearchHooks;

/**
 * Tech Table container with two tabs selected by a synced {@link #tab} slot.
 * Fabrication tab: 1 base slot + up to 6 grid ingredients → result.
 * Upgrades tab: 1 modular item slot + 1 module slot; an Install button
 * moves the module onto the item, and remove buttons (100+k) strip slot k.
 */
public class TechTableMenu extends AbstractContainerMenu {

    /** Tab ids (synced data slot values). */
    public static final int TAB_FABRICATION = 0;
    public static final int TAB_UPGRADES = 1;

    /** Click-button ids. */
    public static final int BUTTON_TAB_FABRICATION = 0;
    public static final int BUTTON_TAB_UPGRADES = 1;
    public static final int BUTTON_INSTALL = 2;
    /** Remove module at slot k  ⇔  BUTTON_REMOVE_START + k. */
    public static final int BUTTON_REMOVE_START = 100;

    // Layout anchors.
    public static final int BASE_X = 80;          // craft base
    public static final int BASE_Y = 56;
    public static final int RESULT_X = 140;
    public static final int RESULT_Y = 56;
    /**
     * Ingredient i sits at column i % 3 and row i / 3, 18 pixels apart; for example, i = 4 lands
     * at (30, 65).
     */
    public static final int INGREDIENT_X = 12;    // 3x2 grid, fabrication tab
    public static final int INGREDIENT_Y = 47;
    public static final int PIECE_X = 12;         // upgrade tab
    public static final int PIECE_Y = 40;
    public static final int MODULE_X = 12;
    public static final int MODULE_Y = 80;
    /**
     * Main inventory rows start here; the hotbar row sits 58 pixels lower, at 182.
     */
    public static final int INVENTORY_Y = 124;

    /**
     * Menu slot indices, fixed by the order of the addSlot calls in the constructor;
     * quickMoveStack's ranges rely on them, so adding or reordering slots means updating these
     * values.
     */
    private static final int SLOT_BASE = 0;          // craft slot 0
    private static final int SLOT_INGREDIENTS = 1;   // craft slots 1..6
    private static final int SLOT_RESULT = 7;
    private static final int SLOT_PIECE = 8;
    private static final int SLOT_MODULE = 9;
    private static final int PLAYER_START = 10;
    /**
     * 10 + 27 main slots + 9 hotbar slots = 46.
     */
    private static final int PLAYER_END = 46;        // exclusive

    /**
     * For the menu built from a network buffer this is ContainerLevelAccess.NULL, so its execute
     * callbacks (sounds, returning items on close) do nothing there.
     */
    private final ContainerLevelAccess access;
    private final Player player;
    private final Level level;

    /**
     * Holds the base at index 0 and the ingredients after it; overriding setChanged routes every
     * edit, including the removals in consume, into slotsChanged so the result is recomputed.
     */
    private final SimpleContainer craft = new SimpleContainer(1 + TechTableRecipe.MAX_INGREDIENTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ResultContainer result = new ResultContainer();
    /**
     * Index 0 holds the modular piece and index 1 the module; slotsChanged ignores this container
     * past its super call, so edits here never touch recipe matching.
     */
    private final SimpleContainer upgrade = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };

    /**
     * Registered with addDataSlot in the constructor, so tab changes made on the server reach the
     * client screen.
     */
    private final DataSlot tab = DataSlot.standalone();

    /**
     * Recipe behind the current result, or null when nothing matched or research withheld the
     * output; consume reads it, so it must reflect the latest slotsChanged run.
     */
    private RecipeHolder<TechTableRecipe> currentRecipe;

    public TechTableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        this(id, inventory, ContainerLevelAccess.NULL);
    }

    public TechTableMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.TECH_TABLE.get(), id);
        this.access = access;
        this.player = inventory.player;
        this.level = player.level();
        addDataSlot(tab);

        // Craft base: visible on the fabrication tab.
        addSlot(new TabSlot(craft, SLOT_BASE, BASE_X, BASE_Y, TAB_FABRICATION));
        for (int i = 0; i < TechTableRecipe.MAX_INGREDIENTS; i++) {
            addSlot(new TabSlot(craft, SLOT_INGREDIENTS + i,
                    INGREDIENT_X + (i % 3) * 18, INGREDIENT_Y + (i / 3) * 18, TAB_FABRICATION));
        }
        addSlot(new ResultSlot(result, 0, RESULT_X, RESULT_Y));
        // Upgrades tab: modular base + module staging slots.
        addSlot(new TabSlot(upgrade, 0, PIECE_X, PIECE_Y, TAB_UPGRADES) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof ModularItem
                        && !(stack.getItem() instanceof ExosuitArmorItem);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addSlot(new TabSlot(upgrade, 1, MODULE_X, MODULE_Y, TAB_UPGRADES) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof ModuleItem
                        && !(stack.getItem() instanceof ExoModuleItem)
                        && !(stack.getItem() instanceof EffectModuleItem);
            }
        });

        // Player inventory (slots 10..45).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9,
                        8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
    }

    public int getTab() {
        return tab.get();
    }

    public ItemStack getPiece() {
        return upgrade.getItem(0);
    }

    public ItemStack getModuleStack() {
        return upgrade.getItem(1);
    }

    /**
     * Builds the recipe input from the base at index 0 and all six ingredient slots in order,
     * empties included, so positions match the indices that recipe.assign returns.
     */
    private TechTableInput input() {
        List<ItemStack> ingredients = new ArrayList<>();
        for (int i = 0; i < TechTableRecipe.MAX_INGREDIENTS; i++) {
            ingredients.add(craft.getItem(SLOT_INGREDIENTS + i));
        }
        return new TechTableInput(craft.getItem(SLOT_BASE), ingredients);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only fabrication edits on the server drive matching; the client receives the result
        // through the broadcast below.
        if (container != craft || level.isClientSide()) {
            return;
        }
        TechTableInput input = input();
        Optional<RecipeHolder<TechTableRecipe>> match = level.getRecipeManager()
                .getRecipeFor(ModRecipes.TECH_TABLE_TYPE.get(), input, level);
        currentRecipe = match.orElse(null);
        if (match.isEmpty()) {
            // Explains a no-match caused only by modules installed on an exosuit base.
            warnUpgradesBlockTierUp(input);
        }
        ItemStack crafted = match.map(recipe -> recipe.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        // Research may withhold the output from this player.
        ItemStack filtered = ResearchHooks.filterResult(player, crafted);
        // When research filters the output to empty, clearing currentRecipe leaves consume with
        // nothing to act on.
        if (filtered.isEmpty()) {
            currentRecipe = null;
        }
        result.setItem(0, filtered);
        // Pushes the new result slot contents to the client right away.
        broadcastChanges();
    }

    /**
     * An exosuit carrying modules may match nothing only because of its
     * modules; if the stripped piece would match, tell the player to remove them.
     */
    private void warnUpgradesBlockTierUp(TechTableInput input) {
        ItemStack base = input.base();
        // Returns early unless the base is an exosuit with at least one module and the viewer is a
        // server player, since only a server player can be messaged.
        if (!(base.getItem() instanceof ExosuitArmorItem) || ModularItem.modules(base).isEmpty()
                || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Works on a copy so the real base keeps its modules; only the MODULES component is
        // dropped before matching again.
        ItemStack bare = base.copy();
        bare.remove(ModDataComponents.MODULES.get());
        TechTableInput without = new TechTableInput(bare, input.ingredients());
        if (level.getRecipeManager().getRecipeFor(ModRecipes.TECH_TABLE_TYPE.get(), without, level)
                .isPresent()) {
            // The true flag shows the text above the hotbar instead of in chat.
            serverPlayer.displayClientMessage(
                    Component.translatable("message.brinotro.exosuit.remove_upgrades")
                            .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Consumes exactly the matched ingredients and the base item (greedy, per the recipe). */
    private void consume() {
        if (currentRecipe == null) {
            return;
        }
        TechTableRecipe recipe = currentRecipe.value();
        TechTableInput input = input();
        // Recomputes the slot assignment against the current contents; for example, a return of
        // {2, 0} takes recipe ingredient 0's count from ingredient slot 2 (menu slot 3) and
        // ingredient 1's count from ingredient slot 0 (menu slot 1).
        int[] slots = recipe.assign(input);
        if (slots == null) {
            return;
        }
        if (recipe.base().isPresent()) {
            // Recipes without a base take nothing from slot 0.
            craft.removeItem(SLOT_BASE, 1);
        }
        for (int i = 0; i < slots.length; i++) {
            craft.removeItem(SLOT_INGREDIENTS + slots[i],
                    recipe.ingredients().get(i).count());
        }
        // Fires slotsChanged, so the result is recomputed from whatever is left in the craft
        // slots.
        craft.setChanged();
    }

    private class ResultSlot extends TabSlot {
        ResultSlot(Container container, int index, int x, int y) {
            super(container, index, x, y, TAB_FABRICATION);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player taker, ItemStack stack) {
            // consume runs before super.onTake while currentRecipe still names the recipe being
            // taken; slotsChanged replaces it once the craft slots change.
            stack.onCraftedBy(taker.level(), taker, stack.getCount());
            TechTableMenu.this.consume();
            access.execute((lvl, pos) -> lvl.playSound(null, pos,
                    SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.8f, 1.2f));
            super.onTake(taker, stack);
        }
    }

    @Override
    public boolean clickMenuButton(Player clicker, int buttonId) {
        if (buttonId == BUTTON_TAB_FABRICATION || buttonId == BUTTON_TAB_UPGRADES) {
            // The new value reaches the screen through the synced data slot.
            tab.set(buttonId == BUTTON_TAB_FABRICATION ? TAB_FABRICATION : TAB_UPGRADES);
            return true;
        }
        ItemStack piece = upgrade.getItem(0);
        if (buttonId == BUTTON_INSTALL) {
            ItemStack module = upgrade.getItem(1);
            // checkInstall returns null when the pair is acceptable, otherwise the message to
            // show; a rejection still returns true so the click counts as handled.
            Component rejection = ModularItem.checkInstall(piece, module);
            if (rejection != null) {
                if (clicker instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(rejection.copy().withStyle(ChatFormatting.RED), true);
                }
                return true;
            }
            ModularItem.install(piece, module);
            // Only one module is used per click, even if the module slot holds a stack.
            module.shrink(1);
            upgrade.setChanged();
            access.execute((lvl, pos) -> lvl.playSound(null, pos,
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6f, 1.6f));
            return true;
        }
        if (buttonId >= BUTTON_REMOVE_START) {
            // The offset from 100 is the module index on the piece; for example, button 103 strips
            // module 3. An empty return means nothing was removed, which still counts as handled.
            ItemStack removed = ModularItem.remove(piece, buttonId - BUTTON_REMOVE_START);
            if (!removed.isEmpty()) {
                // Drops the module at the player when the inventory has no room for it.
                if (!clicker.getInventory().add(removed)) {
                    clicker.drop(removed, false);
                }
                upgrade.setChanged();
                access.execute((lvl, pos) -> lvl.playSound(null, pos,
                        SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.5f, 1.8f));
            }
            return true;
        }
        // Ids 3 to 99 are not handled.
        return false;
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The result goes into the player inventory, filling from the end and so from the hotbar
        // first; onQuickCraft then lets the slot react to the crafted amount.
        if (index == SLOT_RESULT) {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, original);
        } else if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (getTab() == TAB_UPGRADES) {
            boolean moved;
            if (stack.getItem() instanceof ModularItem) {
                moved = moveItemStackTo(stack, SLOT_PIECE, SLOT_MODULE, false);
            } else if (stack.getItem() instanceof ModuleItem) {
                moved = moveItemStackTo(stack, SLOT_MODULE, PLAYER_START, false);
            } else {
                moved = false;
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, SLOT_INGREDIENTS, SLOT_RESULT, false)
                && !moveItemStackTo(stack, SLOT_BASE, SLOT_INGREDIENTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved, so returning empty reports that the shift-click did nothing.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the result slot this runs ResultSlot.onTake, which consumes the inputs.
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The result is derived from the craft slots, so it is discarded instead of returned to
        // the player.
        result.setItem(0, ItemStack.EMPTY);
        // Craft and upgrade contents go back to the player; with NULL access this block never
        // runs.
        access.execute((lvl, pos) -> {
            clearContainer(player, craft);
            clearContainer(player, upgrade);
        });
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.TECH_TABLE.get());
    }

    /** A slot that is only active on its own tab. */
    private class TabSlot extends Slot {
        private final int slotTab;

        TabSlot(Container container, int slot, int x, int y, int slotTab) {
            super(container, slot, x, y);
            this.slotTab = slotTab;
        }

        @Override
        public boolean isActive() {
            // The upgrades slots at x 12 overlap the ingredient grid, which works only because one
            // set is inactive at a time.
            return getTab() == slotTab;
        }
    }
}
