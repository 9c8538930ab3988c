// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Stream;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public record DataComponentIngredient(HolderSet<Item> items, DataComponentPatch components, boolean strict) implements ICustomIngredient {
    public static final MapCodec<DataComponentIngredient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().listOf().<HolderSet<Item>>xmap(HolderSet::direct, HolderSet::contents).fieldOf("items").forGetter(DataComponentIngredient::items),
            DataComponentPatch.CODEC.fieldOf("components").forGetter(DataComponentIngredient::components),
            Codec.BOOL.optionalFieldOf("strict", false).forGetter(DataComponentIngredient::strict)
    ).apply(i, DataComponentIngredient::new));

    public static <T> Ingredient of(boolean strict, Supplier<? extends DataComponentType<T>> type, T value, ItemLike... items) {
        return of(strict, type.get(), value, items);
    }

    public static <T> Ingredient of(boolean strict, DataComponentType<T> type, T value, ItemLike... items) {
        return of(strict, DataComponentPatch.builder().set(type, value).build(), items);
    }

    public static Ingredient of(boolean strict, DataComponentPatch components, ItemLike... items) {
        HolderSet<Item> set = HolderSet.direct(Arrays.stream(items).map(i -> i.asItem().builtInRegistryHolder()).toList());
        return new DataComponentIngredient(set, components, strict).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (!items.contains(stack.getItemHolder())) return false;
        if (strict) return stack.getComponentsPatch().equals(components);
        // A patch entry that removes a component requires that component to be absent here;
        // NeoForge tests non-strict ingredients with a data component predicate, which only checks
        // the values it sets.
        for (var e : components.entrySet()) {
            Object actual = stack.get(e.getKey());
            if (e.getValue().isPresent() ? !e.getValue().get().equals(actual) : actual != null) return false;
        }
        return true;
    }

    @Override
    public Stream<ItemStack> getItems() {
        return items.stream().map(h -> {
            ItemStack s = new ItemStack(h);
            s.applyComponents(components);
            return s;
        });
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public String typeId() {
        return "neoforge:components";
    }
}
