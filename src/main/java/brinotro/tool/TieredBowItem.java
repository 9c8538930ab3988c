/*
 * Bow that scales how fast it draws and how hard its arrows hit by the RangedStats of its
 * material, and takes its enchantability and repair ingredient from the given Tier. releaseUsing
 * replaces vanilla's release: it multiplies the ticks held by drawSpeed before the vanilla power
 * curve. When ToolAbilities reports the special ability on, it fires one copy of the ammo without
 * using any and raises launch speed. customArrow runs for each arrow created during the shot and
 * multiplies its base damage by the material factor, and by the configured bonus when the special
 * ability is on.
 */
package brinotro.tool;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;

/**
 * A Power of Energy bow. Vanilla bow behavior with a faster draw and a higher damage multiplier per
 * material, and a configurable speed and damage bonus when the special ability is active.
 */
public class TieredBowItem extends BowItem {

    private final PoeMaterial material;
    private final Tier tier;
    /**
     * Looked up once at construction; NYXIUM, for example, gives drawSpeed 2.0 and damage 4.5.
     */
    private final RangedStats stats;

    public TieredBowItem(PoeMaterial material, Tier tier, Item.Properties properties) {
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

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!(livingEntity instanceof Player player)) {
            return;
        }
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) {
            return;
        }
        // Ticks the bow was held: the full use duration minus the ticks that were still left.
        int charge = getUseDuration(stack, livingEntity) - timeLeft;
        // NeoForge handlers may change the charge here; a negative result means the shot was
        // cancelled.
        charge = EventHooks.onArrowLoose(stack, level, player, charge, true);
        if (charge < 0) {
            return;
        }

        // Held ticks are sped up before the vanilla curve, which reaches full power 1.0 at 20
        // ticks: with drawSpeed 2.0, 10 ticks held become 20, so the draw is already full. Below
        // 0.1 power nothing is fired.
        float power = getPowerForTime(Math.round(charge * stats.drawSpeed()));
        if (power < 0.1f) {
            return;
        }
        boolean infinite = ToolAbilities.specialOn(stack);
        // The special path never calls draw, so the ammo stack is left untouched and exactly one
        // arrow is fired; draw uses up ammo as vanilla does.
        List<ItemStack> arrows = infinite ? List.of(ammo.copyWithCount(1)) : draw(stack, ammo, player);
        float speedBonus = infinite
                ? ToolAbilities.projectileBonus(material.tier(), PoeConfig.PROJECTILE_SPEED.get())
                : 1f;
        // Arrows spawn only on the server; full vanilla velocity 3.0 is multiplied by the bonus,
        // and only a full-power shot is critical.
        if (level instanceof ServerLevel server && !arrows.isEmpty()) {
            shoot(server, player, player.getUsedItemHand(), stack, arrows,
                    power * 3f * speedBonus, 1f, power == 1f, null);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f,
                1f / (level.getRandom().nextFloat() * 0.4f + 1.2f) + power * 0.5f);
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack ammo, ItemStack weapon) {
        float damage = stats.damage();
        if (ToolAbilities.specialOn(weapon)) {
            damage *= ToolAbilities.projectileBonus(material.tier(), PoeConfig.PROJECTILE_DAMAGE.get());
            // Arrows of ammo-free volleys are unpickable, creative-style.
            arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        // Scales the arrow's current damage, e.g. base 2.0 with factor 4.5 gives 9.0.
        arrow.setBaseDamage(arrow.getBaseDamage() * damage);
        return arrow;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        // Enchantability comes from the tier instead of the bow's default.
        return tier.getEnchantmentValue();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return tier.getRepairIngredient().test(repairCandidate);
    }
}
