// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.crafting;

import java.util.Map;
import java.util.stream.Stream;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface ICustomIngredient {
    // Tipo pelo campo "type" do JSON; resolvido na hora (as classes dos tipos podem ainda estar carregando).
    Codec<ICustomIngredient> CODEC = Codec.STRING.dispatch("type", ICustomIngredient::typeId, id -> {
        // Only these two type ids decode here; NeoForge looks the type up in its ingredient type
        // registry.
        MapCodec<? extends ICustomIngredient> codec = switch (id) {
            case "neoforge:compound" -> CompoundIngredient.CODEC;
            case "neoforge:components" -> DataComponentIngredient.CODEC;
            default -> null;
        };
        return codec != null ? codec : new MapCodec<ICustomIngredient>() {
            @Override
            public <T> DataResult<ICustomIngredient> decode(com.mojang.serialization.DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.error(() -> "Unknown ingredient type " + id);
            }

            @Override
            public <T> DataResult<?> encode(ICustomIngredient input, com.mojang.serialization.DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.error(() -> "Unknown ingredient type " + id);
            }
        };
    });

    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();

    boolean isSimple();

    String typeId();

    default Ingredient toVanilla() {
        return new Ingredient(this);
    }
}
