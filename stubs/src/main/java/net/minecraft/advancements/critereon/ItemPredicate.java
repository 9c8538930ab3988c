// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemPredicate(Optional<List<Item>> items, Optional<TagKey<Item>> tag, int minCount, int maxCount,
                            List<EnchantmentPredicate> enchantments) {
    // "items": "ns:id" | ["ns:a", ...] | "#ns:tag"; "count": n | {"min": a, "max": b};
    // "predicates": {"minecraft:enchantments": [...]}
    private static final Codec<Either<TagKey<Item>, List<Item>>> ITEMS_CODEC = Codec.either(Codec.STRING, Codec.STRING.listOf()).flatXmap(
            e -> e.map(ItemPredicate::parseOne, ItemPredicate::parseList),
            v -> DataResult.success(v.map(t -> Either.left("#" + t.location()), l -> l.size() == 1
                    ? Either.left(BuiltInRegistries.ITEM.getKey(l.get(0)).toString())
                    : Either.right(l.stream().map(i -> BuiltInRegistries.ITEM.getKey(i).toString()).toList()))));

    private record Count(Optional<Integer> min, Optional<Integer> max) {}
    private static final Codec<Count> COUNT_CODEC = Codec.either(Codec.INT, RecordCodecBuilder.<Count>create(i -> i.group(
            Codec.INT.optionalFieldOf("min").forGetter(Count::min),
            Codec.INT.optionalFieldOf("max").forGetter(Count::max)
    ).apply(i, Count::new))).xmap(e -> e.map(n -> new Count(Optional.of(n), Optional.of(n)), c -> c),
            c -> c.min().isPresent() && c.min().equals(c.max()) ? Either.left(c.min().get()) : Either.right(c));

    /**
     * Only "minecraft:enchantments" inside "predicates" is read, other keys there are silently
     * dropped, and "components" is not read at all, while Minecraft decodes every registered
     * sub-predicate type and a component check.
     */
    public static final Codec<ItemPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEMS_CODEC.optionalFieldOf("items").forGetter(p -> p.tag().<Either<TagKey<Item>, List<Item>>>map(Either::left)
                    .or(() -> p.items().map(Either::right))),
            COUNT_CODEC.optionalFieldOf("count").forGetter(p -> p.minCount() == 1 && p.maxCount() == Integer.MAX_VALUE ? Optional.empty()
                    : Optional.of(new Count(Optional.of(p.minCount()), p.maxCount() == Integer.MAX_VALUE ? Optional.empty() : Optional.of(p.maxCount())))),
            EnchantmentPredicate.CODEC.listOf().optionalFieldOf("minecraft:enchantments", List.of()).codec()
                    .optionalFieldOf("predicates", List.of()).forGetter(ItemPredicate::enchantments)
    ).apply(i, (it, c, ench) -> new ItemPredicate(it.flatMap(e -> e.right()), it.flatMap(e -> e.left()),
            c.flatMap(Count::min).orElse(1), c.flatMap(Count::max).orElse(Integer.MAX_VALUE), ench)));

    private static DataResult<Either<TagKey<Item>, List<Item>>> parseOne(String s) {
        if (s.startsWith("#")) return DataResult.success(Either.left(TagKey.create(Registries.ITEM, ResourceLocation.parse(s.substring(1)))));
        return parseList(List.of(s));
    }

    private static DataResult<Either<TagKey<Item>, List<Item>>> parseList(List<String> ids) {
        List<Item> out = new ArrayList<>();
        for (String id : ids) {
            var item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (item.isEmpty()) return DataResult.error(() -> "Unknown item: " + id);
            out.add(item.get());
        }
        return DataResult.success(Either.right(out));
    }

    public boolean test(ItemStack stack) {
        if (items.isPresent() && items.get().stream().noneMatch(stack::is)) return false;
        if (tag.isPresent() && !stack.is(tag.get())) return false;
        if (!enchantments.stream().allMatch(e -> e.test(stack))) return false;
        return stack.getCount() >= minCount && stack.getCount() <= maxCount;
    }

    public static class Builder {
        private Optional<List<Item>> items = Optional.empty();
        private Optional<TagKey<Item>> tag = Optional.empty();
        private final List<EnchantmentPredicate> enchantments = new ArrayList<>();

        public static Builder item() { return new Builder(); }

        public Builder of(ItemLike... items) {
            this.items = Optional.of(Arrays.stream(items).map(ItemLike::asItem).toList());
            return this;
        }
        public Builder of(TagKey<Item> tag) { this.tag = Optional.of(tag); return this; }
        public Builder withEnchantment(EnchantmentPredicate enchantment) { enchantments.add(enchantment); return this; }
        public ItemPredicate build() { return new ItemPredicate(items, tag, 1, Integer.MAX_VALUE, List.copyOf(enchantments)); }
    }
}
