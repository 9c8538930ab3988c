// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.fluids;

import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack implements DataComponentHolder {
    public static final FluidStack EMPTY = new FluidStack(null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));
    private static final Codec<Holder<Fluid>> FLUID_NON_EMPTY_CODEC = Codec.lazyInitialized(() ->
            BuiltInRegistries.FLUID.holderByNameCodec().validate(h -> h.value() == Fluids.EMPTY
                    ? DataResult.error(() -> "Fluid must not be minecraft:empty") : DataResult.success(h)));
    public static final Codec<FluidStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            FLUID_NON_EMPTY_CODEC.fieldOf("id").forGetter(FluidStack::getFluidHolder),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStack::getComponentsPatch)
    ).apply(i, FluidStack::new)));
    public static final Codec<FluidStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(FluidStack stack, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? ops.mergeToMap(prefix, java.util.Map.of()) : CODEC.encode(stack, ops, prefix);
        }

        @Override
        public <T> DataResult<com.mojang.datafixers.util.Pair<FluidStack, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
            boolean hasId = ops.getStringMap(input).result().map(m -> m.containsKey("id")).orElse(true);
            return hasId ? CODEC.decode(ops, input) : DataResult.success(com.mojang.datafixers.util.Pair.of(EMPTY, input));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                } else {
                    buf.writeVarInt(stack.getAmount());
                    buf.writeVarInt(BuiltInRegistries.FLUID.getId(stack.getFluid()));
                    DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
                }
            },
            buf -> {
                int amount = buf.readVarInt();
                if (amount <= 0) return EMPTY;
                Fluid fluid = BuiltInRegistries.FLUID.byId(buf.readVarInt());
                return new FluidStack(fluid.builtInRegistryHolder(), amount, DataComponentPatch.STREAM_CODEC.decode(buf));
            });
    @Nullable
    private final Fluid fluid;
    private int amount;
    private final PatchedDataComponentMap components;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, new PatchedDataComponentMap(DataComponentMap.EMPTY));
    }

    public FluidStack(Holder<Fluid> fluid, int amount) {
        this(fluid.value(), amount);
    }

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) {
        this(fluid.value(), amount, PatchedDataComponentMap.fromPatch(DataComponentMap.EMPTY, patch));
    }

    private FluidStack(@Nullable Fluid fluid, int amount, PatchedDataComponentMap components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = components;
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag tag) {
        // The registries argument is ignored and plain NbtOps is used, while NeoForge parses with
        // a registry-aware context built from registries.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public Tag save(HolderLookup.Provider registries) {
        // registries is ignored here too, while NeoForge encodes with a registry-aware context so
        // that registry-backed components can be saved.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public Holder<Fluid> getFluidHolder() {
        return getFluid().builtInRegistryHolder();
    }

    public boolean is(TagKey<Fluid> tag) {
        return getFluidHolder().is(tag);
    }

    public boolean is(Fluid fluid) {
        return getFluid() == fluid;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int amount) {
        setAmount(this.amount + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, components.copy());
    }

    public FluidStack copyWithAmount(int amount) {
        if (isEmpty()) return EMPTY;
        FluidStack out = copy();
        out.setAmount(amount);
        return out;
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public Component getHoverName() {
        return getFluidType().getDescription(this);
    }

    @Override
    public DataComponentMap getComponents() {
        return components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.is(b.getFluid());
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        if (!a.is(b.getFluid())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return Objects.equals(a.components, b.components) || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(FluidStack a, FluidStack b) {
        return a == b || a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b);
    }

    public static int hashFluidAndComponents(@Nullable FluidStack stack) {
        return stack == null ? 0 : 31 * stack.getFluid().hashCode() + stack.getComponentsPatch().hashCode();
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
