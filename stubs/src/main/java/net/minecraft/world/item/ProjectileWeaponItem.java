// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getEnchantmentValue() {
        return 1;
    }

    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
                         float velocity, float inaccuracy, boolean crit, @Nullable LivingEntity target) {
        // Spread is fixed at 20 degrees and durability loss at 1. Vanilla derives both from
        // enchantments and from getDurabilityUse.
        float spread = projectiles.size() == 1 ? 0.0F : 20.0F / (projectiles.size() - 1);
        float start = (projectiles.size() - 1) % 2 * spread / 2.0F;
        for (int i = 0; i < projectiles.size(); i++) {
            ItemStack ammo = projectiles.get(i);
            if (ammo.isEmpty()) continue;
            float angle = start + (i + 1) / 2 * spread * (i % 2 == 0 ? -1 : 1);
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (weapon.isEmpty()) break;
        }
    }

    /**
     * Always spawns minecraft:arrow and ignores crit. Vanilla builds the projectile from the
     * ammo's ArrowItem and sets crit.
     */
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("arrow")).create(level);
        if (!(entity instanceof AbstractArrow arrow))
            throw new IllegalStateException("O substituto não tem a entidade minecraft:arrow");
        arrow.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        arrow.setOwner(shooter);
        return customArrow(arrow, ammo, weapon);
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                            float inaccuracy, float angle, @Nullable LivingEntity target);

    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        // Draws only one projectile. Vanilla draws extra copies for multishot.
        if (ammo.isEmpty()) return List.of();
        List<ItemStack> out = new ArrayList<>();
        boolean infinite = shooter instanceof Player p && p.hasInfiniteMaterials();
        out.add(infinite ? ammo.copyWithCount(1) : ammo.split(1));
        return out;
    }

    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }
}
