/*
 * Implements a single-stack plasma weapon that reads its firing mode and energy from data
 * components and spends energy for each bolt. use() routes the action: sneaking opens
 * GauntletMenu, area mode fires at once and adds a cooldown, and rapid and charged modes check
 * energy and then start a hold. While the hold lasts, onUseTick fires rapid bolts at the
 * card-adjusted interval, and releaseUsing fires one charged bolt whose strength depends on how
 * long the item was held. All firing goes through fire(), which prices the shot with cost(),
 * checks energy, applies enchantments, spawns the bolt and deducts energy. The server does the
 * firing; the client only runs clientFailHook when it sees too little energy.
 */
package brinotro.gauntlet;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * Plasma gauntlet — energy-powered weapon with three modes:
 *
 * <ul>
 *   <li><b>Rapid fire</b> — hold use: a stream of cheap plasma bolts.</li>
 *   <li><b>Charged shot</b> — hold and release use: the longer the charge,
 *       the stronger and more expensive the bolt.</li>
 *   <li><b>Area shot</b> — use: a heavy bolt that damages everything around
 *       its impact point.</li>
 * </ul>
 *
 * Stats come from the material; installed cards adjust timing and cost. The
 * chosen mode and the energy are stored in item components. Shift + use
 * opens {@link GauntletMenu}.
 */
public class PlasmaGauntletItem extends Item {

    /**
     * Values stored in the mode component; MODES is the count, used to wrap cycling and to bring
     * stored values back into range.
     */
    public static final int MODE_RAPID = 0;
    public static final int MODE_CHARGED = 1;
    public static final int MODE_AREA = 2;
    public static final int MODES = 3;

    /** Client hook, called when a shot fails for lack of energy. */
    public static Consumer<Player> clientFailHook = p -> {
    };

    /**
     * Supplies the bolt and bar colour and the tier used for enchantability and the card line of
     * the tooltip.
     */
    private final PoeMaterial material;
    private final GauntletStats stats;

    public PlasmaGauntletItem(PoeMaterial material, Properties properties) {
        // Limits stacks to one gauntlet, so each stack carries its own energy and mode components.
        super(properties.stacksTo(1));
        this.material = material;
        // Derived once per item instance, so every stack of this item shares the same base
        // numbers.
        this.stats = GauntletStats.of(material);
    }

    public PoeMaterial getMaterial() {
        return material;
    }

    public GauntletStats getStats() {
        return stats;
    }

    public static int getEnergy(ItemStack stack) {
        // A missing component reads as 0, so a stack with no stored energy counts as empty.
        return stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
    }

    public static int getMode(ItemStack stack) {
        // floorMod keeps any stored value in 0..2, so 5 reads as 2 and -1 also reads as 2.
        return Math.floorMod(stack.getOrDefault(ModDataComponents.GAUNTLET_MODE.get(), 0), MODES);
    }

    /** Switches the held gauntlet to the next mode. */
    public static void cycleMode(ServerPlayer player) {
        // Prefers the main hand and falls back to the off hand; if neither hand holds a gauntlet,
        // nothing changes.
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof PlasmaGauntletItem)) {
            stack = player.getOffhandItem();
        }
        if (!(stack.getItem() instanceof PlasmaGauntletItem)) return;
        // Wraps round: rapid to charged to area to rapid.
        int mode = (getMode(stack) + 1) % MODES;
        stack.set(ModDataComponents.GAUNTLET_MODE.get(), mode);
        // Stop any use in progress.
        player.stopUsingItem();
        // Passing true shows the message above the hotbar rather than in chat.
        player.displayClientMessage(Component.translatable("message.brinotro.gauntlet.mode", modeName(mode))
                .withStyle(ChatFormatting.AQUA), true);
        player.level().playSound(null, player.blockPosition(), ModSounds.GAUNTLET_MODE.get(),
                SoundSource.PLAYERS, 0.6f, 1f);
    }

    public static Component modeName(int mode) {
        // The translation key is built from the number, so mode 1 uses "gauntlet.brinotro.mode.1".
        return Component.translatable("gauntlet.brinotro.mode." + mode);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the menu; the hand written to the buffer lets the client side of
        // GauntletMenu find the same stack.
        if (player.isShiftKeyDown()) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new GauntletMenu(id, inventory, hand), stack.getHoverName()),
                        buffer -> buffer.writeEnum(hand));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        int mode = getMode(stack);
        // Area mode needs no hold. The server fires and sets the cooldown, and fire() reports a
        // lack of energy itself; the client only checks energy ahead to run the hook.
        if (mode == MODE_AREA) {
            if (!level.isClientSide()) {
                fire(level, player, stack, MODE_AREA, 1.0);
                // Cooldown after an area shot.
                player.getCooldowns().addCooldown(this, GauntletCards.of(stack).ticks(GauntletStats.AREA_COOLDOWN, 4));
            } else if (!hasEnergy(player, stack, cost(level, stack, MODE_AREA, 1.0))) {
                clientFailHook.accept(player);
            }
            return InteractionResultHolder.consume(stack);
        }
        // Rapid fire and charged shot are both used by holding the item.
        if (!hasEnergy(player, stack, mode == MODE_RAPID
                ? cost(level, stack, MODE_RAPID, 1.0)
                : cost(level, stack, MODE_CHARGED, GauntletStats.MIN_CHARGE))) {
            // Hold modes are gated on the price of one rapid bolt or of a charged shot at
            // MIN_CHARGE; if the player can't afford it, the hold never starts.
            if (!level.isClientSide()) noEnergy(level, player);
            else clientFailHook.accept(player);
            return InteractionResultHolder.fail(stack);
        }
        // Begins the hold; with a 72000-tick use duration it lasts until the player lets go or
        // onUseTick releases it.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (level.isClientSide() || !(entity instanceof Player player)) return;
        if (getMode(stack) != MODE_RAPID) return;
        // Ticks held so far: with 71990 remaining, held is 10, and an interval of 5 fires on that
        // tick.
        int held = getUseDuration(stack, entity) - remainingUseDuration;
        // fire() returns false when energy runs out, and it has already played the empty sound, so
        // releasing here ends the stream; releaseUsing then returns early because the mode is
        // rapid.
        if (held % rapidInterval(stack) == 0 && !fire(level, player, stack, MODE_RAPID, 1.0)) {
            player.releaseUsingItem();
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide() || !(entity instanceof Player player)) return;
        if (getMode(stack) != MODE_CHARGED) return;
        // Charge comes from the held ticks and the card-adjusted charge time, and a release below
        // MIN_CHARGE fires nothing and costs nothing.
        int held = getUseDuration(stack, entity) - timeLeft;
        double charge = GauntletStats.charge(held, chargeTicks(stack));
        if (charge >= GauntletStats.MIN_CHARGE) fire(level, player, stack, MODE_CHARGED, charge);
    }

    /** Fires one shot. Returns {@code false} when out of energy. */
    public boolean fire(Level level, Player player, ItemStack stack, int mode, double charge) {
        // The same charge value drives both the cost and the damage, so a stronger charged shot
        // costs what charged pricing sets for that level.
        int cost = cost(level, stack, mode, charge);
        if (!hasEnergy(player, stack, cost)) {
            noEnergy(level, player);
            return false;
        }
        // POWER level adjusts the mode's base damage through GauntletStats.withPower.
        float damage = GauntletStats.withPower(damage(mode, charge),
                enchant(level, stack, Enchantments.POWER));
        boolean flame = enchant(level, stack, Enchantments.FLAME) > 0;
        int punch = enchant(level, stack, Enchantments.PUNCH);
        // Only the area bolt gets a nonzero radius (stats.areaRadius()); the charged bolt's float
        // argument grows as 0.14 + 0.16 × charge, so charge 0.5 gives 0.22 and 1.0 gives 0.30.
        PlasmaBoltEntity bolt = switch (mode) {
            case MODE_CHARGED -> PlasmaBoltEntity.shoot(level, player, damage, 0f, material.color(),
                    (float) (0.14 + 0.16 * charge), 2.6, flame, punch);
            case MODE_AREA -> PlasmaBoltEntity.shoot(level, player, damage, stats.areaRadius(), material.color(),
                    0.32f, 1.4, flame, punch);
            default -> PlasmaBoltEntity.shoot(level, player, damage, 0f, material.color(), 0.12f, 2.0, flame, punch);
        };
        bolt.setMiningRadius(GauntletMining.radius(stack, stats, mode, charge));
        // Energy is deducted only after the bolt exists, and never for instant-build players. For
        // other players the earlier check ensures energy ≥ cost, so the stored value can't drop
        // below zero here.
        if (!player.getAbilities().instabuild) {
            stack.set(ModDataComponents.ENERGY.get(), getEnergy(stack) - cost);
        }
        // Rapid bolts are quieter and higher-pitched; area shots use the lowest pitch.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.GAUNTLET_SHOOT.get(),
                SoundSource.PLAYERS, mode == MODE_RAPID ? 0.5f : 0.9f,
                mode == MODE_RAPID ? 1.3f : (mode == MODE_AREA ? 0.8f : 1.0f));
        player.awardStat(Stats.ITEM_USED.get(this));
        return true;
    }

    /**
     * Any mode value other than charged or area falls through to rapid damage.
     */
    public float damage(int mode, double charge) {
        return switch (mode) {
            case MODE_CHARGED -> GauntletStats.chargedDamage(stats.chargedDamage(), charge);
            case MODE_AREA -> stats.areaDamage();
            default -> stats.rapidDamage();
        };
    }

    /** Rapid-fire shot interval in ticks, adjusted by the installed cards. */
    public static int rapidInterval(ItemStack stack) {
        // Base interval from GauntletStats, reshaped by the installed cards.
        return GauntletCards.of(stack).ticks(GauntletStats.RAPID_INTERVAL, 1);
    }

    public int chargeTicks(ItemStack stack) {
        return GauntletCards.of(stack).ticks(stats.chargeTicks(), 4);
    }

    /**
     * Card + infinity enchantment applied to the base consumption.
     *
     * @param charge charging level for the charged shot.
     */
    public int cost(Level level, ItemStack stack, int mode, double charge) {
        // Charged cost depends on the charge level; area and rapid costs are fixed per material.
        int base = switch (mode) {
            case MODE_CHARGED -> GauntletStats.chargedCost(stats.chargedCost(), charge);
            case MODE_AREA -> stats.areaCost();
            default -> stats.rapidCost();
        };
        // Cards adjust the base first, and then any Infinity level applies to the card-adjusted
        // amount.
        return GauntletStats.withInfinity(GauntletCards.of(stack).cost(base),
                enchant(level, stack, Enchantments.INFINITY) > 0);
    }

    private static boolean hasEnergy(Player player, ItemStack stack, int amount) {
        // Instant-build players always pass, whatever the stored energy.
        return player.getAbilities().instabuild || getEnergy(stack) >= amount;
    }

    private static void noEnergy(Level level, Player player) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.WEAPON_EMPTY.get(),
                SoundSource.PLAYERS, 0.6f, 1f);
        player.displayClientMessage(Component.translatable("message.brinotro.gauntlet.no_energy")
                .withStyle(ChatFormatting.RED), true);
    }

    /**
     * Resolves the enchantment through the level's registry on every call; getOrThrow throws if
     * the key isn't registered.
     */
    private static int enchant(Level level, ItemStack stack, ResourceKey<Enchantment> key) {
        Holder<Enchantment> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
        return stack.getEnchantmentLevel(holder);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // The bow pose shows only while charging; the other modes hold without an animation.
        return getMode(stack) == MODE_CHARGED ? UseAnim.BOW : UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Effectively unlimited hold time.
        return 72000;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The fraction is clamped to 0..1 and the divisor is at least 1, so zero capacity can't
        // divide by zero; 250 of 1000 gives 13 × 0.25 = 3.25, shown as 3.
        return Math.round(13f * Math.min(1f, Math.max(0f, (float) getEnergy(stack) / Math.max(1, stats.capacity()))));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return material.color();
    }

    /** Don't re-animate the hand on energy/mode updates. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // isSameItem compares only the item type, so component changes on the same gauntlet don't
        // replay the equip animation.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        // Tier 2 gives 10 + 2 × 3 = 16.
        return 10 + material.tier() * 3;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the material's base stats; card and enchantment adjustments are not
        // reflected.
        tooltip.add(Component.translatable(
                "gui.brinotro.energy", format(getEnergy(stack)), format(stats.capacity()))
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.mode", modeName(getMode(stack)))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.rapid",
                        String.format("%.0f", stats.rapidDamage()), format(stats.rapidCost()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.charged",
                        String.format("%.0f", stats.chargedDamage()), format(stats.chargedCost()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.area",
                        String.format("%.0f", stats.areaDamage()), String.format("%.1f", stats.areaRadius()), format(stats.areaCost()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(GauntletMining.isEnabled(stack)
                        ? "tooltip.brinotro.gauntlet.mining.on" : "tooltip.brinotro.gauntlet.mining.off")
                .withStyle(ChatFormatting.GREEN));
        // Counts occupied card slots and shows that count next to the material tier.
        long cards = GauntletCards.slots(stack).stream().filter(s -> !s.isEmpty()).count();
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.cards", cards, material.tier())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.brinotro.gauntlet.controls").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static String format(int value) {
        // With comma grouping, 1234567 is formatted as "1,234,567" and shown as "1.234.567".
        return String.format("%,d", value).replace(',', '.');
    }
}
