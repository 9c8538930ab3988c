// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class SizedIngredient {
    public static final Codec<SizedIngredient> FLAT_CODEC = flatCodec();
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SizedIngredient::ingredient,
            ByteBufCodecs.VAR_INT, SizedIngredient::count,
            SizedIngredient::new);
    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        if (count <= 0) throw new IllegalArgumentException("Size must be positive");
        this.ingredient = ingredient;
        this.count = count;
    }

    private static Codec<SizedIngredient> flatCodec() {
        MapCodec<Integer> countField = Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1);
        return new Codec<>() {
            @Override
            public <T> com.mojang.serialization.DataResult<T> encode(SizedIngredient input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                // A count of 1 is left out of the output here, whereas NeoForge's flat codec
                // always writes the count.
                return Ingredient.CODEC_NONEMPTY.encode(input.ingredient, ops, prefix).flatMap(t ->
                        input.count == 1 ? com.mojang.serialization.DataResult.success(t)
                                : ops.mergeToMap(t, ops.createString("count"), ops.createInt(input.count)));
            }

            @Override
            public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<SizedIngredient, T>> decode(
                    com.mojang.serialization.DynamicOps<T> ops, T input) {
                // A count below 1 or of the wrong type decodes as 1 here, where NeoForge's codec
                // reports an error.
                int count = ops.getStringMap(input).result().map(m -> countField.decode(ops, m).result().orElse(1)).orElse(1);
                T rest = ops.getStringMap(input).isSuccess() ? ops.remove(input, "count") : input;
                return Ingredient.CODEC_NONEMPTY.decode(ops, rest).map(p -> com.mojang.datafixers.util.Pair.of(
                        new SizedIngredient(p.getFirst(), count), ops.empty()));
            }
        };
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int count() {
        return count;
    }

    public ItemStack[] getItems() {
        return Arrays.stream(ingredient.getItems()).map(s -> s.copyWithCount(count)).toArray(ItemStack[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizedIngredient s && s.count == count && s.ingredient.equals(ingredient);
    }

    @Override
    public int hashCode() {
        return ingredient.hashCode() * 31 + count;
    }

    @Override
    public String toString() {
        return count + "x " + ingredient;
    }
}
