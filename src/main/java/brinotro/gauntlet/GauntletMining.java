/*
 * Breaks a sphere of blocks for the gauntlet and pays a card-adjusted energy cost for each broken
 * block, taken from the gauntlet's ENERGY component. radius turns the firing mode and charge into
 * a reach, and mine walks every offset inside it. breakBlock checks each position against canMine,
 * protection rules and the NeoForge break event, then spawns the loot itself. Drops come from a
 * paxel of the gauntlet's material that carries the card's silk touch or fortune, and they are
 * smelted when a smelter card is installed. Energy is tracked locally and written back when the
 * walk ends or the energy runs out.
 */
package brinotro.gauntlet;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

import brinotro.config.PoeConfig;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;

/**
 * The gauntlet's strip-mining effect: an area break that spends the
 * gauntlet's own energy per block.
 */
public final class GauntletMining {

    private GauntletMining() {}

    public static boolean isEnabled(ItemStack gauntlet) {
        // An absent flag counts as enabled.
        return gauntlet.getOrDefault(ModDataComponents.GAUNTLET_MINING.get(), true);
    }

    /**
     * How far a break should reach, from the equipped mode and how charged the
     * shot was. Negative means mining is switched off.
     */
    public static double radius(ItemStack gauntlet, GauntletStats stats, int mode, double charge) {
        if (!isEnabled(gauntlet)) {
            return -1D;
        }
        return switch (mode) {
            // Example: a full charge of 1.0 gives 1.5, and half a charge gives 0.75.
            case PlasmaGauntletItem.MODE_CHARGED -> 1.5D * charge;
            case PlasmaGauntletItem.MODE_AREA -> stats.areaRadius() * 0.5D;
            // Radius 0 still reaches the centre block, since mine's distance test accepts offset
            // 0,0,0.
            default -> 0D;
        };
    }

    /** The gauntlet in {@code player}'s main hand, else off hand, or empty if neither holds one. */
    public static ItemStack heldGauntlet(Player player) {
        if (player.getMainHandItem().getItem() instanceof PlasmaGauntletItem) {
            return player.getMainHandItem();
        }
        if (player.getOffhandItem().getItem() instanceof PlasmaGauntletItem) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Mines a sphere of blocks around {@code center}, spending energy per block.
     *
     * @return how many blocks were broken
     */
    public static int mine(ServerLevel level, Player player, ItemStack gauntlet, BlockPos center, double radius) {
        if (radius < 0D || !(gauntlet.getItem() instanceof PlasmaGauntletItem gauntletItem)) {
            return 0;
        }
        var cards = GauntletCards.of(gauntlet);
        var tool = tool(level, gauntletItem, cards);
        // Players in instant-build mode mine without needing or spending energy.
        boolean free = player.getAbilities().instabuild;
        int blockCost = cards.cost(PoeConfig.GAUNTLET_BLOCK_COST.get());
        int energy = PlasmaGauntletItem.getEnergy(gauntlet);
        // Players that are not server players fall back to survival rules for the restriction
        // checks.
        var gameMode = player instanceof ServerPlayer serverPlayer ? serverPlayer.gameMode.getGameModeForPlayer() : GameType.SURVIVAL;
        // Example: radius 1.5 gives range 2, a 5×5×5 cube of offsets that the sphere test then
        // filters.
        int range = (int) Math.ceil(radius);
        int broken = 0;

        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    // The 0.01 margin keeps offsets lying exactly on the surface; at radius 1.5
                    // the bound is 2.26, so face and edge neighbours (squared distances 1 and 2)
                    // pass and corners (3) do not.
                    if (x * x + y * y + z * z > radius * radius + 0.01D) {
                        continue;
                    }
                    // Checked before every position, including those that will not break, and the
                    // energy left is saved before the early return.
                    if (!free && energy < blockCost) {
                        gauntlet.set(ModDataComponents.ENERGY.get(), energy);
                        return broken;
                    }
                    var pos = center.offset(x, y, z);
                    if (breakBlock(level, player, gameMode, pos, tool, cards.smelter())) {
                        broken++;
                        if (!free) {
                            // Energy is charged only for blocks that actually broke.
                            energy -= blockCost;
                        }
                    }
                }
            }
        }
        gauntlet.set(ModDataComponents.ENERGY.get(), energy);
        return broken;
    }

    public static boolean canMine(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        // Air, any block holding fluid (waterlogged ones included) and any block with a block
        // entity are never mined.
        if (state.isAir() || !state.getFluidState().isEmpty() || level.getBlockEntity(pos) != null) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        // A negative hardness marks an unbreakable block.
        return hardness >= 0F && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
    }

    private static boolean breakBlock(ServerLevel level, Player player, GameType gameType, BlockPos pos, ItemStack tool, boolean smelter) {
        var state = level.getBlockState(pos);
        // Only server players fire the break event, and a cancelled event leaves the block in
        // place.
        if (!canMine(level, pos, state, tool) || !level.mayInteract(player, pos) || player.blockActionRestricted(level, pos, gameType)
                || player instanceof ServerPlayer serverPlayer && CommonHooks.fireBlockBreak(level, gameType, serverPlayer, pos, state).isCanceled()) {
            return false;
        }

        // Drops and experience are computed with the stand-in tool before the block is removed.
        var drops = Block.getDrops(state, level, pos, null, player, tool);
        int xp = state.getExpDrop(level, pos, null, player, tool);
        state.spawnAfterBreak(level, pos, tool, false);
        // Breaking with drops off lets the drops collected above pass through the smelter before
        // they are spawned.
        level.destroyBlock(pos, false, player);
        for (var drop : drops) {
            Block.popResource(level, pos, smelter ? smelted(level, drop) : drop);
        }
        if (xp > 0) {
            state.getBlock().popExperience(level, pos, xp);
        }
        return true;
    }

    static ItemStack tool(ServerLevel level, PlasmaGauntletItem gauntlet, GauntletCards cards) {
        var tool = new ItemStack(ModTools.get(gauntlet.getMaterial(), ToolKind.PAXEL));
        // Silk touch takes precedence; fortune applies only without it and is capped at 255.
        if (cards.silkTouch()) {
            tool.enchant(enchantment(level, Enchantments.SILK_TOUCH), 1);
        } else if (cards.fortune() > 0) {
            tool.enchant(enchantment(level, Enchantments.FORTUNE), Math.min(255, cards.fortune()));
        }
        return tool;
    }

    private static Holder<Enchantment> enchantment(ServerLevel level, ResourceKey<Enchantment> key) {
        // Throws if the enchantment is absent from the level's registry.
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    static ItemStack smelted(ServerLevel level, ItemStack stack) {
        Optional<RecipeHolder<SmeltingRecipe>> recipe =
                level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level);
        if (recipe.isEmpty()) {
            return stack;
        }
        ItemStack result = recipe.get().value().getResultItem(level.registryAccess()).copy();
        // The result count is multiplied by the drop's count and capped at the result's stack
        // size; for example, three drops that each smelt to one item give three.
        result.setCount(Math.min(result.getMaxStackSize(), result.getCount() * stack.getCount()));
        return result;
    }
}
