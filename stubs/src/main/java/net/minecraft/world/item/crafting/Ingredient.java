// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()).map(
                    stacks -> stacks.isEmpty() ? EMPTY : new Ingredient(stacks.stream().<Value>map(ItemValue::new).toList(), null),
                    i -> Arrays.asList(i.getItems()));
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    private final List<Value> values;
    @Nullable
    private final ICustomIngredient custom;

    private Ingredient(List<Value> values, @Nullable ICustomIngredient custom) {
        this.values = values;
        this.custom = custom;
    }

    public Ingredient(ICustomIngredient custom) {
        this(List.of(), custom);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Value> values = stacks.filter(s -> !s.isEmpty()).<Value>map(ItemValue::new).toList();
        return values.isEmpty() ? EMPTY : new Ingredient(values, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)), null);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (custom != null) return custom.test(stack);
        if (isEmpty()) return stack.isEmpty();
        for (Value v : values) if (v.matches(stack)) return true;
        return false;
    }

    public ItemStack[] getItems() {
        if (custom != null) return custom.getItems().toArray(ItemStack[]::new);
        List<ItemStack> list = new ArrayList<>();
        for (Value v : values) list.addAll(v.getItems());
        return list.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return custom == null && values.isEmpty();
    }

    public boolean isSimple() {
        return custom == null || custom.isSimple();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient i && values.equals(i.values) && java.util.Objects.equals(custom, i.custom);
    }

    @Override
    public int hashCode() {
        return values.hashCode() * 31 + java.util.Objects.hashCode(custom);
    }

    public interface Value {
        java.util.Collection<ItemStack> getItems();

        boolean matches(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public java.util.Collection<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public boolean matches(ItemStack stack) {
            return stack.is(item.getItem());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemValue v && v.item.getItem() == item.getItem() && v.item.getCount() == item.getCount();
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode() * 31 + item.getCount();
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public java.util.Collection<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h));
            return out;
        }

        @Override
        public boolean matches(ItemStack stack) {
            return stack.is(tag);
        }
    }

    private static <T> DataResult<Value> decodeValue(DynamicOps<T> ops, T input) {
        return ops.getStringMap(input).flatMap(m -> {
            // A map with both "item" and "tag" decodes as an item here, while the game's codec
            // rejects such a map as ambiguous.
            if (m.containsKey("item")) return ops.getStringValue(m.get("item")).flatMap(s -> {
                ResourceLocation id = ResourceLocation.parse(s);
                // Air passes this check and yields a value holding an empty stack, whereas the
                // game's item field rejects air.
                return BuiltInRegistries.ITEM.containsKey(id)
                        ? DataResult.success(new ItemValue(new ItemStack(BuiltInRegistries.ITEM.get(id))))
                        : DataResult.error(() -> "Unknown item: " + s);
            });
            if (m.containsKey("tag")) return ops.getStringValue(m.get("tag")).map(
                    s -> new TagValue(TagKey.create(Registries.ITEM, ResourceLocation.parse(s))));
            return DataResult.error(() -> "Ingredient needs an item or a tag: " + m.keySet());
        });
    }

    private static <T> T encodeValue(DynamicOps<T> ops, Value v) {
        if (v instanceof TagValue t)
            return ops.createMap(Map.of(ops.createString("tag"), ops.createString(t.tag().location().toString())));
        ItemStack s = ((ItemValue) v).item();
        return ops.createMap(Map.of(ops.createString("item"), ops.createString(BuiltInRegistries.ITEM.getKey(s.getItem()).toString())));
    }

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
                if (input.custom != null) return ICustomIngredient.CODEC.encode(input.custom, ops, prefix);
                // The encoded value is returned as built and prefix is dropped, whereas the
                // library's codecs merge their output into the given prefix.
                if (input.values.size() == 1) return DataResult.success(encodeValue(ops, input.values.get(0)));
                if (input.values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Empty ingredient not allowed");
                return DataResult.success(ops.createList(input.values.stream().map(v -> encodeValue(ops, v))));
            }

            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<java.util.stream.Stream<T>> list = ops.getStream(input);
                if (list.isSuccess()) {
                    List<Value> values = new ArrayList<>();
                    for (T element : list.getOrThrow().toList()) {
                        DataResult<Value> v = decodeValue(ops, element);
                        if (v.isError()) return DataResult.error(() -> "Bad ingredient: " + element);
                        values.add(v.getOrThrow());
                    }
                    if (values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Empty ingredient not allowed");
                    return DataResult.success(Pair.of(values.isEmpty() ? EMPTY : new Ingredient(values, null), ops.empty()));
                }
                boolean typed = ops.getStringMap(input).result().map(m -> m.containsKey("type")).orElse(false);
                if (typed) return ICustomIngredient.CODEC.decode(ops, input).map(p -> Pair.of(new Ingredient(p.getFirst()), p.getSecond()));
                return decodeValue(ops, input).map(v -> Pair.of(new Ingredient(List.of(v), null), ops.empty()));
            }
        };
    }
}
