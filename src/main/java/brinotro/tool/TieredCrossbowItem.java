/*
 * Crossbow whose loading time is shortened by its material's drawSpeed and whose bolts are scaled
 * like the bow's arrows. releaseUsing takes over vanilla loading: once chargeTicks have passed, it
 * stores the loaded projectiles on the stack. performShooting then multiplies launch velocity
 * before vanilla fires, and customArrow multiplies each bolt's damage. Both bonuses apply only
 * while ToolAbilities reports the special ability on. Enchantability and repair ingredient come
 * from the given Tier.
 */
package brinotro.tool;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;

/**
 * A Power of Energy crossbow. A quicker charge per material, with the same damage and speed bonus
 * as the bow when the special ability is active.
 */
public class TieredCrossbowItem extends CrossbowItem {

    private final PoeMaterial material;
    private final Tier tier;
    private final RangedStats stats;

    public TieredCrossbowItem(PoeMaterial material, Tier tier, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.tier = tier;
        this.stats = RangedStats.of(material);
    }

    public PoeMaterial getMaterial() {
        return material;
    }

    public RangedStats getStats() {
        return stats;
    }

    /**
     * Ticks needed to load the crossbow: the vanilla charge duration shortened by the material's draw
     * speed, at least one tick.
     */
    public int chargeTicks(ItemStack stack, LivingEntity shooter) {
        // A 25-tick vanilla duration with drawSpeed 2.0 gives 12.5, which rounds to 13; the floor
        // of one keeps short enchanted durations from rounding to zero ticks.
        return Math.max(1, Math.round(CrossbowItem.getChargeDuration(stack, shooter) / stats.drawSpeed()));
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        int held = this.getUseDuration(stack, shooter) - timeLeft;
        // Loading happens only after enough ticks and only when nothing is loaded yet; releasing
        // early, or while already charged, does nothing.
        if (held >= chargeTicks(stack, shooter) && !isCharged(stack)) {
            ItemStack ammo = shooter.getProjectile(stack);
            // With the special ability on and ammo present, one copy is loaded and no ammo is
            // used. With no ammo, or the ability off, draw takes ammo the vanilla way.
            List<ItemStack> bolts = (ToolAbilities.specialOn(stack) && !ammo.isEmpty())
                    ? List.of(ammo.copyWithCount(1))
                    : draw(stack, ammo, shooter);
            // Nothing was drawn, so the crossbow stays uncharged and no sound plays.
            if (bolts.isEmpty()) {
                return;
            }
            // Storing the projectiles in this component is what marks the crossbow as charged; the
            // later shot fires exactly these.
            stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(bolts));
            level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                    SoundEvents.CROSSBOW_LOADING_END, SoundSource.PLAYERS, 1f,
                    1f / (level.getRandom().nextFloat() * 0.5f + 1f) + 0.2f);
        }
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack ammo, ItemStack weapon) {
        float damage = stats.damage();
        if (ToolAbilities.specialOn(weapon)) {
            damage *= ToolAbilities.projectileBonus(material.tier(), PoeConfig.PROJECTILE_DAMAGE.get());
            // Bolts shot with no ammo are unpickable, creative-style.
            arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        // PYRIUM's 3.75 turns a base damage of 2.0 into 7.5, before any special bonus.
        arrow.setBaseDamage(arrow.getBaseDamage() * damage);
        return arrow;
    }

    @Override
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack stack,
            float velocity, float inaccuracy, @Nullable LivingEntity target) {
        // With a configured base of 1.5 at tier 5 the bonus is 2.0, so bolts leave at twice
        // vanilla's velocity; below tier 4 it stays 1.
        float speedBonus = ToolAbilities.specialOn(stack)
                ? ToolAbilities.projectileBonus(material.tier(), PoeConfig.PROJECTILE_SPEED.get())
                : 1f;
        super.performShooting(level, shooter, hand, stack, velocity * speedBonus, inaccuracy, target);
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        // Enchantability comes from the tier instead of the crossbow's default.
        return tier.getEnchantmentValue();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return tier.getRepairIngredient().test(repairCandidate);
    }
}
