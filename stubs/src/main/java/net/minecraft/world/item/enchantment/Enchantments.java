// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private static ResourceKey<Enchantment> key(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id));
    }

    // Host: registra no registro (de dados) dos encantamentos os encantamentos vanilla que a mod nomeia.
    public static void bootstrap(Registry<Enchantment> registry) {
        register(registry, SHARPNESS, ItemTags.SHARP_WEAPON_ENCHANTABLE, 5, 1, List.of());
        register(registry, LOOTING, ItemTags.SWORD_ENCHANTABLE, 3, 4, List.of());
        register(registry, EFFICIENCY, ItemTags.MINING_ENCHANTABLE, 5, 1, List.of());
        register(registry, SILK_TOUCH, ItemTags.MINING_LOOT_ENCHANTABLE, 1, 8, List.of(FORTUNE));
        register(registry, UNBREAKING, ItemTags.DURABILITY_ENCHANTABLE, 3, 2, List.of());
        register(registry, FORTUNE, ItemTags.MINING_LOOT_ENCHANTABLE, 3, 4, List.of(SILK_TOUCH));
        register(registry, POWER, ItemTags.BOW_ENCHANTABLE, 5, 1, List.of());
        register(registry, PUNCH, ItemTags.BOW_ENCHANTABLE, 2, 4, List.of());
        register(registry, FLAME, ItemTags.BOW_ENCHANTABLE, 1, 4, List.of());
        register(registry, INFINITY, ItemTags.BOW_ENCHANTABLE, 1, 8, List.of(MENDING));
        register(registry, MENDING, ItemTags.DURABILITY_ENCHANTABLE, 1, 4, List.of(INFINITY));
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, TagKey<Item> items,
                                 int maxLevel, int anvilCost, List<ResourceKey<Enchantment>> exclusive) {
        HolderSet<Enchantment> exclusiveSet = new LazyExclusive(registry, exclusive);
        // DataComponentMap.EMPTY means every enchantment here has no effects. The definition holds
        // only items, max level and anvil cost, while Minecraft's also sets weight, costs, slots
        // and effects such as extra damage.
        Enchantment e = new Enchantment(
                Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath()),
                new Enchantment.EnchantmentDefinition(BuiltInRegistries.ITEM.getOrCreateTag(items), maxLevel, anvilCost),
                exclusiveSet, DataComponentMap.EMPTY);
        Registry.register(registry, key, e);
    }

    /**
     * Keys are looked up in the registry on each contents call, and keys not yet registered are
     * dropped. It never stands for a tag, so unwrapKey is always empty.
     */
    private static final class LazyExclusive implements HolderSet<Enchantment> {
        private final Registry<Enchantment> registry;
        private final List<ResourceKey<Enchantment>> keys;

        LazyExclusive(Registry<Enchantment> registry, List<ResourceKey<Enchantment>> keys) {
            this.registry = registry;
            this.keys = keys;
        }

        @Override
        public List<Holder<Enchantment>> contents() {
            return keys.stream().<Holder<Enchantment>>flatMap(k -> registry.getHolder(k).stream()).toList();
        }

        @Override
        public java.util.Optional<TagKey<Enchantment>> unwrapKey() {
            return java.util.Optional.empty();
        }

        @Override
        public com.mojang.datafixers.util.Either<TagKey<Enchantment>, List<Holder<Enchantment>>> unwrap() {
            return com.mojang.datafixers.util.Either.right(contents());
        }
    }
}
