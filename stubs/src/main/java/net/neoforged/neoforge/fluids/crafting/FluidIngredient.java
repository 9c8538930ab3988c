// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.fluids.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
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
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

// Ingrediente de fluido: uma lista de fluidos ou uma tag.
public final class FluidIngredient implements Predicate<FluidStack> {
    private final List<Fluid> fluids;
    private final TagKey<Fluid> tag;

    private FluidIngredient(List<Fluid> fluids, TagKey<Fluid> tag) {
        this.fluids = fluids;
        this.tag = tag;
    }

    public static FluidIngredient of(Fluid... fluids) {
        return new FluidIngredient(List.of(fluids), null);
    }

    public static FluidIngredient tag(TagKey<Fluid> tag) {
        return new FluidIngredient(List.of(), tag);
    }

    @Override
    public boolean test(FluidStack stack) {
        if (stack.isEmpty()) return false;
        if (tag != null) return stack.is(tag);
        for (Fluid f : fluids) if (stack.getFluid().isSame(f)) return true;
        return false;
    }

    public FluidStack[] getStacks() {
        List<FluidStack> out = new ArrayList<>();
        if (tag != null) for (Holder<Fluid> h : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) out.add(new FluidStack(h, 1000));
        for (Fluid f : fluids) out.add(new FluidStack(f, 1000));
        return out.toArray(new FluidStack[0]);
    }

    <T> Map<T, T> encodeFields(DynamicOps<T> ops) {
        // Only the first listed fluid is written, and an ingredient made by of() with no fluids
        // throws at get(0), while NeoForge keeps every fluid of the ingredient.
        if (tag != null) return Map.of(ops.createString("tag"), ops.createString(tag.location().toString()));
        return Map.of(ops.createString("fluid"), ops.createString(BuiltInRegistries.FLUID.getKey(fluids.get(0)).toString()));
    }

    static <T> DataResult<FluidIngredient> decodeFields(DynamicOps<T> ops, Map<String, T> map) {
        if (map.containsKey("tag"))
            return ops.getStringValue(map.get("tag")).map(s -> tag(TagKey.create(Registries.FLUID, ResourceLocation.parse(s))));
        if (map.containsKey("fluid"))
            return ops.getStringValue(map.get("fluid")).map(s -> of(BuiltInRegistries.FLUID.get(ResourceLocation.parse(s))));
        return DataResult.error(() -> "Fluid ingredient needs a fluid or a tag");
    }

    public static final Codec<FluidIngredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(FluidIngredient input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToMap(prefix, input.encodeFields(ops));
        }

        @Override
        public <T> DataResult<Pair<FluidIngredient, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringMap(input).flatMap(m -> decodeFields(ops, m)).map(f -> Pair.of(f, ops.empty()));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidIngredient> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidIngredient f && fluids.equals(f.fluids) && java.util.Objects.equals(tag, f.tag);
    }

    @Override
    public int hashCode() {
        return fluids.hashCode() * 31 + java.util.Objects.hashCode(tag);
    }
}
