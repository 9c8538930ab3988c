// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = LivingEntity.createLivingAttributes().build();
    // vida, armadura, velocidade e resistência a empurrão dos mobs do vanilla que o mod nomeia
    private static final Map<EntityType<?>, double[]> VANILLA = Map.ofEntries(
            Map.entry(EntityType.COW, new double[]{10, 0, 0.2, 0}), Map.entry(EntityType.PIG, new double[]{10, 0, 0.25, 0}),
            Map.entry(EntityType.CHICKEN, new double[]{4, 0, 0.25, 0}), Map.entry(EntityType.SHEEP, new double[]{8, 0, 0.23, 0}),
            Map.entry(EntityType.RABBIT, new double[]{3, 0, 0.3, 0}), Map.entry(EntityType.VILLAGER, new double[]{20, 0, 0.5, 0}),
            Map.entry(EntityType.IRON_GOLEM, new double[]{100, 0, 0.25, 1}), Map.entry(EntityType.ZOMBIE, new double[]{20, 2, 0.23, 0}),
            Map.entry(EntityType.HUSK, new double[]{20, 2, 0.23, 0}), Map.entry(EntityType.SPIDER, new double[]{16, 0, 0.3, 0}),
            Map.entry(EntityType.SKELETON, new double[]{20, 0, 0.25, 0}), Map.entry(EntityType.CREEPER, new double[]{20, 0, 0.25, 0}),
            Map.entry(EntityType.WITHER, new double[]{300, 4, 0.6, 0}), Map.entry(EntityType.ENDER_DRAGON, new double[]{200, 0, 0.7, 0}),
            Map.entry(EntityType.ENDERMAN, new double[]{40, 0, 0.3, 0}), Map.entry(EntityType.BLAZE, new double[]{20, 0, 0.23, 0}),
            Map.entry(EntityType.WITHER_SKELETON, new double[]{20, 0, 0.25, 0}), Map.entry(EntityType.GUARDIAN, new double[]{30, 0, 0.5, 0}));
    private static final AttributeSupplier MOB = Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 3.0).build();

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if (type == EntityType.PLAYER) { s = Player.createAttributes().build(); SUPPLIERS.put(type, s); return s; }
        if (type == EntityType.ARMOR_STAND) return LIVING;
        // Any type missing from this table, even a built-in one, shares the single generic
        // supplier.
        double[] v = VANILLA.get(type);
        if (v == null) return MOB;
        // Each listed type also gets attack damage 3 and follow range 16, whatever Minecraft gives
        // that mob.
        s = Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.MAX_HEALTH, v[0]).add(Attributes.ARMOR, v[1])
                .add(Attributes.MOVEMENT_SPEED, v[2]).add(Attributes.KNOCKBACK_RESISTANCE, v[3]).build();
        SUPPLIERS.put(type, s);
        return s;
    }
    /**
     * False for built-in types until getSupplier has cached them, unlike Minecraft, where they
     * always have one.
     */
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    // usado pelo host ao disparar EntityAttributeCreationEvent
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
