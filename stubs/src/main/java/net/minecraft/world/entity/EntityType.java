// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5f, 1.975f));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));
    public static final EntityType<Cow> COW = register("cow", Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Pig> PIG = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9f, 0.9f));
    /**
     * These types build bare anonymous subclasses, so their entities carry none of the behavior or
     * data of the vanilla classes.
     */
    public static final EntityType<Animal> CHICKEN = animal("chicken", 0.4f, 0.7f);
    public static final EntityType<Animal> SHEEP = animal("sheep", 0.9f, 1.3f);
    public static final EntityType<Animal> RABBIT = animal("rabbit", 0.4f, 0.5f);
    public static final EntityType<Animal> BEE = animal("bee", 0.7f, 0.6f);
    public static final EntityType<Animal> TURTLE = animal("turtle", 1.2f, 0.4f);
    /**
     * All four use WATER_CREATURE here; in vanilla cod and salmon are WATER_AMBIENT and the glow
     * squid is UNDERGROUND_WATER_CREATURE.
     */
    public static final EntityType<PathfinderMob> SQUID = water("squid", 0.8f, 0.8f);
    public static final EntityType<PathfinderMob> GLOW_SQUID = water("glow_squid", 0.8f, 0.8f);
    public static final EntityType<PathfinderMob> COD = water("cod", 0.5f, 0.3f);
    public static final EntityType<PathfinderMob> SALMON = water("salmon", 0.7f, 0.4f);
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6f, 1.95f));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4f, 2.7f));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Husk> HUSK = register("husk", Builder.of(Husk::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Monster> DROWNED = monster("drowned", 0.6f, 1.95f);
    public static final EntityType<Spider> SPIDER = register("spider", Builder.of(Spider::new, MobCategory.MONSTER).sized(1.4f, 0.9f));
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6f, 1.99f);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 0.7f, 2.4f);
    public static final EntityType<Monster> CREEPER = monster("creeper", 0.6f, 1.7f);
    public static final EntityType<Monster> ENDERMAN = monster("enderman", 0.6f, 2.9f);
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6f, 1.8f);
    public static final EntityType<Monster> BREEZE = monster("breeze", 0.6f, 1.77f);
    public static final EntityType<Monster> GUARDIAN = monster("guardian", 0.85f, 0.85f);
    public static final EntityType<Monster> EVOKER = monster("evoker", 0.6f, 1.95f);
    /**
     * Ghast, phantom, slime, magma cube and shulker are Monster entities here, though none of
     * their vanilla classes extends Monster.
     */
    public static final EntityType<Monster> GHAST = monster("ghast", 4f, 4f);
    public static final EntityType<Monster> PHANTOM = monster("phantom", 0.9f, 0.5f);
    public static final EntityType<Monster> SLIME = monster("slime", 0.52f, 0.52f);
    public static final EntityType<Monster> MAGMA_CUBE = monster("magma_cube", 0.52f, 0.52f);
    public static final EntityType<Monster> SHULKER = monster("shulker", 1f, 1f);
    // monstros vanilla que a mod só nomeia pelo id (regras de captura em JSON)
    public static final EntityType<Monster> WARDEN = register("warden", Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MONSTER).sized(0.9f, 2.9f));
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MONSTER).sized(2.0f, 2.0f));
    public static final EntityType<WitherBoss> WITHER = register("wither", Builder.of(WitherBoss::new, MobCategory.MONSTER).sized(0.9f, 3.5f));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.of(EnderDragon::new, MobCategory.MONSTER).sized(16f, 8f));

    // A flecha que os arcos e bestas atiram (ProjectileWeaponItem a cria pelo id).
    static { register("arrow", Builder.<AbstractArrow>of((t, l) -> new AbstractArrow(t, l) {}, MobCategory.MISC).sized(0.5f, 0.5f)); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;

    private final boolean serialize;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean serialize) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.serialize = serialize;
    }

    public boolean canSerialize() { return serialize; }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }
    private static EntityType<Animal> animal(String id, float w, float h) {
        return register(id, Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(w, h));
    }
    private static EntityType<PathfinderMob> water(String id, float w, float h) {
        return register(id, Builder.<PathfinderMob>of((t, l) -> new PathfinderMob(t, l) {}, MobCategory.WATER_CREATURE).sized(w, h));
    }
    private static EntityType<Monster> monster(String id, float w, float h) {
        return register(id, Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MONSTER).sized(w, h));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    @Nullable
    public T create(Level level) { return factory.create(this, level); }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(t -> t.create(level)).map(e -> { e.load(tag); return e; });
    }

    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        // Only the top entity is built; vanilla also reads the Passengers list and mounts each
        // loaded passenger.
        return create(tag, level).map(after).orElse(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public T tryCast(Entity entity) { return entity.getType() == this ? (T) entity : null; }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Holder<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }
    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    @Override
    public String toString() { return String.valueOf(getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * Tracking range and update interval are ignored here; vanilla keeps them for network
         * tracking.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSave() { serialize = false; return this; }

        /**
         * The id is unused here; vanilla uses it to look up the data-fixer type when the entity
         * can be saved.
         */
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, serialize); }
    }
}
