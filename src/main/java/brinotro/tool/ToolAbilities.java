/*
 * Implements the tool abilities: it resolves which material and kind a held stack is, decides from
 * tier and kind which abilities it unlocks, and reads or flips per-stack ToolModes stored as a
 * data component. toggle writes those modes, and the event handlers read them when blocks break,
 * drop items, slow the player's mining or take damage. Area and vein mining break extra blocks
 * through the player's own break path. A static flag keeps those extra breaks from re-entering the
 * handler. A static tick stamp limits the smelt sound to one per game tick.
 */
package brinotro.tool;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;
import brinotro.registry.ModTools;

/** The Power of Energy tool abilities: area mining, vein mining, auto smelt, lifesteal and instant break. */
public final class ToolAbilities {

    /** Ability indices for {@link #toggle}. */
    public static final int AREA = 0;
    public static final int VEIN = 1;
    public static final int SMELT = 2;
    public static final int SPECIAL = 3;

    private ToolAbilities() {
    }

    /** Resolved identity of a Power of Energy tool. */
    public record ToolInfo(PoeMaterial material, ToolKind kind) {
        public int tier() {
            return material.tier();
        }
    }

    /** Looks up the Power of Energy tool an item stack holds, if it is one of them. */
    @Nullable
    public static ToolInfo info(ItemStack stack) {
        // An empty stack returns null without scanning.
        if (stack.isEmpty()) {
            return null;
        }
        Item item = stack.getItem();
        // Scans every material and kind pair and compares each by identity with the registered
        // item; the first match wins. Each handler call pays for this scan.
        for (PoeMaterial material : PoeMaterial.values()) {
            for (ToolKind kind : ToolKind.values()) {
                if (ModTools.get(material, kind) == item) {
                    return new ToolInfo(material, kind);
                }
            }
        }
        return null;
    }

    public static ToolModes modes(ItemStack stack) {
        // Stacks that never had their modes set read as ToolModes.DEFAULT.
        return stack.getOrDefault(ModDataComponents.TOOL_MODES.get(), ToolModes.DEFAULT);
    }

    /** Whether the material unlocks the ability for this tool kind. */
    public static boolean has(ToolInfo info, int ability) {
        // Nothing unlocks below tier 3. A tier-3 pickaxe gets only AREA, tier 4 adds SMELT, and
        // tier 5 adds VEIN. Shears and shields never unlock anything, and unknown indices return
        // false.
        if (info == null || info.tier() < 3) {
            return false;
        }
        return switch (ability) {
            case AREA -> info.kind() == ToolKind.PICKAXE || info.kind() == ToolKind.SHOVEL
                    || info.kind() == ToolKind.PAXEL;
            case VEIN -> info.tier() >= 5 && (info.kind() == ToolKind.PICKAXE || info.kind() == ToolKind.PAXEL);
            case SMELT -> info.tier() >= 4 && (info.kind() == ToolKind.PICKAXE || info.kind() == ToolKind.SHOVEL
                    || info.kind() == ToolKind.AXE || info.kind() == ToolKind.PAXEL || info.kind() == ToolKind.HOE);
            case SPECIAL -> info.kind() == ToolKind.SWORD || info.kind() == ToolKind.BOW
                    || info.kind() == ToolKind.CROSSBOW || info.kind() == ToolKind.PLASMA_GUN;
            default -> false;
        };
    }

    /** Whether the special ability is switched on for this tool. */
    public static boolean specialOn(ItemStack stack) {
        ToolInfo info = info(stack);
        // Both the unlock and the stored mode must hold, so a switched-on mode on a stack that
        // lost the unlock has no effect.
        return has(info, SPECIAL) && modes(stack).special();
    }

    /** Tier of the held tool, or zero when the stack is not a PoE tool. */
    public static int tier(ItemStack stack) {
        ToolInfo info = info(stack);
        return info == null ? 0 : info.tier();
    }

    /** Toggles or cycles one ability, announced in the action bar. */
    public static void toggle(ServerPlayer player, int ability) {
        // Only the main-hand item is toggled.
        ItemStack stack = player.getMainHandItem();
        ToolInfo info = info(stack);
        // The failure message key ends in the ability index and, like the other messages, goes to
        // the action bar.
        if (!has(info, ability)) {
            player.displayClientMessage(
                    Component.translatable("message.brinotro.ability.unavailable." + ability)
                            .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        ToolModes modes = modes(stack);
        Component state;
        switch (ability) {
            case AREA -> {
                // Area mode cycles 0, 1, 0 at tier 3 and 0, 1, 2, 0 from tier 4; at tier 4 a
                // stored 2 becomes (2 + 1) % 3 = 0.
                int max = info.tier() >= 4 ? 2 : 1;
                int next = (modes.area() + 1) % (max + 1);
                modes = modes.withArea(next);
                state = Component.translatable("message.brinotro.ability.area." + next);
            }
            case VEIN -> {
                modes = modes.withVein(!modes.vein());
                state = onOff(modes.vein());
            }
            case SMELT -> {
                modes = modes.withSmelt(!modes.smelt());
                state = onOff(modes.smelt());
            }
            // has already rejected other indices, so only SPECIAL reaches this branch.
            default -> {
                modes = modes.withSpecial(!modes.special());
                state = onOff(modes.special());
            }
        }
        // The with calls only take effect once the result is stored back on the stack.
        stack.set(ModDataComponents.TOOL_MODES.get(), modes);
        // Area counts as on for any radius above zero; this picks the on or off sound.
        boolean on = switch (ability) {
            case AREA -> modes.area() > 0;
            case VEIN -> modes.vein();
            case SMELT -> modes.smelt();
            default -> modes.special();
        };
        player.level().playSound(null, player.blockPosition(),
                (on ? ModSounds.TOOL_ABILITY_ON : ModSounds.TOOL_ABILITY_OFF).get(),
                SoundSource.PLAYERS, 0.6f, 1f);
        player.displayClientMessage(
                Component.translatable("message.brinotro.ability.name." + ability)
                        .append(": ").append(state), true);
    }

    private static Component onOff(boolean on) {
        return Component.translatable(on ? "message.brinotro.ability.on" : "message.brinotro.ability.off")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    // ---- Area and vein mining ----

    /** Guard against the extra breaks below re-triggering the handler for every block removed. */
    private static boolean breakingExtra;

    public static void onBreak(BlockEvent.BreakEvent event) {
        // The early return for breakingExtra stops nested breaks from starting their own sweeps.
        // Client-side breaks and non-player breaks are ignored.
        if (breakingExtra || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        ToolInfo info = info(stack);
        // Sneaking breaks just the one block, with both abilities skipped.
        if (info == null || player.isShiftKeyDown()) {
            return;
        }
        ToolModes modes = modes(stack);
        BlockPos origin = event.getPos();
        BlockState state = event.getState();
        breakingExtra = true;
        try {
            // Vein mining wins for ores. A block that isn't an ore falls through to area mining
            // when both modes are set.
            if (PoeConfig.VEIN_MINING.get() && has(info, VEIN) && modes.vein()
                    && state.is(Tags.Blocks.ORES)) {
                int vein = veinMine(player, origin, state);
                // The vein sound plays only if at least one extra block broke.
                if (vein > 0) {
                    level.playSound(null, origin, ModSounds.TOOL_VEIN.get(), SoundSource.BLOCKS, 0.8f, 1f);
                }
            } else if (PoeConfig.AREA_MINING.get() && has(info, AREA) && modes.area() > 0) {
                // Clamps the stored mode to the tier's limit, so a tier-3 tool with area 2 stored
                // still mines radius 1.
                int radius = Math.min(modes.area(), info.tier() >= 4 ? 2 : 1);
                areaMine(player, level, stack, origin, state, radius);
            }
        } finally {
            // Cleared in finally so a failure mid sweep cannot leave every later break ignored.
            breakingExtra = false;
        }
    }

    /** Breaks a square of blocks around the targeted face, skipping blocks much harder than the origin. */
    private static void areaMine(ServerPlayer player, ServerLevel level, ItemStack stack,
            BlockPos origin, BlockState originState, int radius) {
        // The square lies across the face's axis: radius 1 gives a 3 by 3 square with 8 extra
        // blocks, and radius 2 gives 5 by 5 with 24.
        Direction face = lookedFace(player, origin);
        float originHardness = originState.getDestroySpeed(level, origin);
        for (int a = -radius; a <= radius; a++) {
            for (int b = -radius; b <= radius; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                BlockPos pos = switch (face.getAxis()) {
                    case X -> origin.offset(0, a, b);
                    case Y -> origin.offset(a, 0, b);
                    case Z -> origin.offset(a, b, 0);
                };
                BlockState state = level.getBlockState(pos);
                float hardness = state.getDestroySpeed(level, pos);
                // Air and unbreakable blocks (negative hardness) are skipped, as are blocks harder
                // than three times the origin plus 1.5. Stone at 1.5 allows up to 6.0, so obsidian
                // at 50 stays.
                if (state.isAir() || hardness < 0 || hardness > originHardness * 3f + 1.5f) {
                    continue;
                }
                // Only blocks this tool can harvest for drops are broken.
                if (!stack.isCorrectToolForDrops(state)) {
                    continue;
                }
                // Each break costs durability, and a worn-out tool becomes an empty stack, so the
                // sweep stops there.
                if (stack.isEmpty()) {
                    return; // The tool broke mid sweep.
                }
                // Goes through the player's normal break path, so drops, durability and break
                // events apply to each extra block.
                player.gameMode.destroyBlock(pos);
            }
        }
    }

    /** Breaks connected blocks of the same type around an already broken ore. */
    private static int veinMine(ServerPlayer player, BlockPos origin, BlockState state) {
        ServerLevel level = player.serverLevel();
        // A max of zero or less stops the search before any block breaks.
        int max = PoeConfig.VEIN_MAX_BLOCKS.get();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The origin is marked seen so it is never broken here; the ongoing break removes it.
        seen.add(origin);
        queue.add(origin);
        int broken = 0;
        while (!queue.isEmpty() && broken < max) {
            BlockPos pos = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        // seen.add returns false on repeats, so each position, matching or not, is
                        // checked once. Matching is by block type, ignoring state.
                        if (!seen.add(next) || !level.getBlockState(next).is(state.getBlock())) {
                            continue;
                        }
                        // Queued before breaking so the search spreads from this position even
                        // once it is air.
                        queue.add(next);
                        // Reads the main hand again because a tool that broke leaves an empty
                        // stack there.
                        if (player.getMainHandItem().isEmpty()) {
                            return broken;
                        }
                        player.gameMode.destroyBlock(next);
                        // Counts each break attempt, so at most max blocks are broken in total.
                        if (++broken >= max) {
                            return broken;
                        }
                    }
                }
            }
        }
        return broken;
    }

    /** The face of the targeted block, or a guessed one derived from the player's facing. */
    private static Direction lookedFace(Player player, BlockPos pos) {
        Vec3 eye = player.getEyePosition();
        // Casts one block past reach along the view to find which face of the origin the player
        // hit.
        Vec3 end = eye.add(player.getViewVector(1f).scale(player.blockInteractionRange() + 1));
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(pos)) {
            return hit.getDirection();
        }
        // Fallback: the direction the player looks along most, reversed; looking down gives DOWN,
        // so the top face UP.
        return Direction.orderedByNearest(player)[0].getOpposite();
    }

    // ---- Auto smelt ----

    public static void onDrops(BlockDropsEvent event) {
        ItemStack tool = event.getTool();
        ToolInfo info = info(tool);
        // A drop with no tool resolves to null info and fails the has check.
        if (!PoeConfig.AUTO_SMELT.get() || !has(info, SMELT) || !modes(tool).smelt()) {
            return;
        }
        ServerLevel level = event.getLevel();
        // A one-element array because the lambda below cannot assign a local variable.
        boolean[] smelted = {false};
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // Each drop is matched against smelting recipes; drops with no recipe are left as they
            // are.
            Optional<RecipeHolder<SmeltingRecipe>> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level);
            recipe.ifPresent(r -> {
                smelted[0] = true;
                ItemStack result = r.value().getResultItem(level.registryAccess()).copy();
                // Output is the result count times the drop count, capped at the max stack size: 3
                // raw iron become 3 iron ingots.
                result.setCount(Math.min(result.getMaxStackSize(), result.getCount() * stack.getCount()));
                drop.setItem(result);
            });
        }
        // Many blocks broken in one tick by area or vein mining play a single smelt sound.
        if (smelted[0] && level.getGameTime() != lastSmeltSound) {
            lastSmeltSound = level.getGameTime();
            level.playSound(null, event.getPos(), ModSounds.TOOL_SMELT.get(),
                    SoundSource.BLOCKS, 0.6f, 0.9f + level.random.nextFloat() * 0.2f);
        }
    }

    /**
     * Starts at the lowest long so the first smelt always plays its sound.
     */
    private static long lastSmeltSound = Long.MIN_VALUE;

    // ---- Instant break and lifesteal ----

    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack stack = event.getEntity().getMainHandItem();
        // Applies from tier 5 to any block the tool harvests, regardless of the stored modes; the
        // configured factor multiplies the current speed.
        if (tier(stack) >= 5 && stack.isCorrectToolForDrops(event.getState())) {
            event.setNewSpeed((float) (event.getNewSpeed() * PoeConfig.INSTANT_BREAK.get()));
        }
    }

    public static void onDamage(LivingDamageEvent.Post event) {
        // Only direct hits heal: for a shot arrow the direct entity is the arrow, not the player.
        if (!(event.getSource().getEntity() instanceof Player player)
                || event.getSource().getDirectEntity() != player) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        ToolInfo info = info(stack);
        if (info == null || info.kind() != ToolKind.SWORD || !has(info, SPECIAL) || !modes(stack).special()) {
            return;
        }
        // Tier 3 reads index 0, tier 4 index 1, and tier 5 or higher index 2; has already ensures
        // tier 3 or more. 8 damage at a fraction of 0.25 heals 2.
        double fraction = PoeConfig.LIFESTEAL[Math.min(2, info.tier() - 3)].get();
        if (fraction > 0) {
            // Uses the damage left after reductions, since this runs after damage is applied.
            player.heal((float) (event.getNewDamage() * fraction));
        }
    }

    /**
     * Damage or speed multiplier for special-ability ranged weapons: the configured base from tier 4,
     * with its bonus doubled from tier 5.
     */
    public static float projectileBonus(int tier, double base) {
        if (tier < 4) {
            return 1f;
        }
        // With base 1.5, tier 4 gives 1.5 and tier 5 gives 1 + 0.5 × 2 = 2.0; tier 3 gets 1 even
        // with the ability on.
        return (float) (tier >= 5 ? 1 + (base - 1) * 2 : base);
    }
}
