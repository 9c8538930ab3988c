// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

// Receita de uma entrada só, como as de forno: reaproveita a base delas, sem tempo nem experiência.
public class StonecutterRecipe extends AbstractCookingRecipe {
    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) {
        // Minecraft's stonecutter recipe extends SingleItemRecipe, but here it is a cooking recipe
        // with zero experience and cooking time, so checks against that base type succeed.
        super(RecipeType.STONECUTTING, group, CookingBookCategory.MISC, ingredient, result, 0.0F, 0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.STONECUTTER;
    }

    public static class Serializer implements RecipeSerializer<StonecutterRecipe> {
        private static final MapCodec<StonecutterRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(i, StonecutterRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, StonecutterRecipe> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC.codec());

        @Override
        public MapCodec<StonecutterRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, StonecutterRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
