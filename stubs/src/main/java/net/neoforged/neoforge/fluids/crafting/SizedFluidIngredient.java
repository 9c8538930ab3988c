// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.fluids.crafting;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class SizedFluidIngredient {
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(SizedFluidIngredient input, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>(input.ingredient.encodeFields(ops));
            map.put(ops.createString("amount"), ops.createInt(input.amount));
            return ops.mergeToMap(prefix, map);
        }

        @Override
        public <T> DataResult<Pair<SizedFluidIngredient, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringMap(input).flatMap(m -> {
                // A missing amount defaults to 1000 as in NeoForge, but zero or negative amounts
                // are accepted here, where NeoForge requires a positive amount.
                int amount = m.containsKey("amount") ? ops.getNumberValue(m.get("amount"), 1000).intValue() : 1000;
                return FluidIngredient.decodeFields(ops, m).map(f -> Pair.of(new SizedFluidIngredient(f, amount), ops.empty()));
            });
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.composite(
            FluidIngredient.STREAM_CODEC, SizedFluidIngredient::ingredient,
            ByteBufCodecs.VAR_INT, SizedFluidIngredient::amount,
            SizedFluidIngredient::new);
    private final FluidIngredient ingredient;
    private final int amount;

    public SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public static SizedFluidIngredient of(Fluid fluid, int amount) {
        return new SizedFluidIngredient(FluidIngredient.of(fluid), amount);
    }

    public FluidIngredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(s -> s.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizedFluidIngredient s && s.amount == amount && s.ingredient.equals(ingredient);
    }

    @Override
    public int hashCode() {
        return ingredient.hashCode() * 31 + amount;
    }
}
