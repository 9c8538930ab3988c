// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record CompoundIngredient(List<Ingredient> children) implements ICustomIngredient {
    public static final MapCodec<CompoundIngredient> CODEC = Ingredient.CODEC_NONEMPTY.listOf().fieldOf("children")
            .xmap(CompoundIngredient::new, CompoundIngredient::children);

    /**
     * Zero children pass with no check here, while NeoForge's compound ingredient rejects an empty
     * child list.
     */
    public static Ingredient of(Ingredient... children) {
        if (children.length == 1) return children[0];
        return new CompoundIngredient(Arrays.asList(children)).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        for (Ingredient i : children) if (i.test(stack)) return true;
        return false;
    }

    @Override
    public Stream<ItemStack> getItems() {
        return children.stream().flatMap(i -> Arrays.stream(i.getItems()));
    }

    @Override
    public boolean isSimple() {
        return children.stream().allMatch(Ingredient::isSimple);
    }

    @Override
    public String typeId() {
        return "neoforge:compound";
    }
}
