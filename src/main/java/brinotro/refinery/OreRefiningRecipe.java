/*
 * Defines the data-driven recipe that OreRefining consults before its tag and config defaults.
 * OreRefining.recipe scans every recipe of this type, keeps those whose stage equals the requested
 * one, and returns the first whose matches() accepts the item. OreRefining.step then copies the
 * output, byproduct and minChipTier into a Step. The nested Serializer reads recipes from data
 * files through a MapCodec and sends them to clients through a StreamCodec. Both codecs build the
 * record with the same five fields.
 */
package brinotro.refinery;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import brinotro.registry.ModRecipes;

/**
 * A data-driven refinery recipe for one stage. It is matched against the single item of that
 * stage (the {@code input} ingredient) and produces {@code output}.
 *
 * The optional fields {@code byproduct} and {@code min_chip_tier} (default 1) are carried into the
 * stage's step. With no matching recipe for a stage, {@link OreRefining} applies a built-in
 * tag/config default, so the base flow needs no data files at all.
 */
public record OreRefiningRecipe(
        Ingredient input,
        Stage stage,
        ItemStack output,
        Optional<Byproduct> byproduct,
        int minChipTier
) implements Recipe<SingleRecipeInput> {
    /**
     * The refining stages, in processing order; serialized by their lower-case name.
     */
    public enum Stage implements StringRepresentable {
        /**
         * OreRefining.chain and entryStage walk values() in this declaration order, and
         * STREAM_CODEC sends the ordinal. Reordering these constants therefore changes the
         * processing order and the meaning of every index already sent.
         */
        CRUSHING, GRINDING, PURIFYING, SMELTING;

        /**
         * Data files name a stage by its serialized name, so SMELTING is written as "smelting".
         */
        public static final Codec<Stage> CODEC = StringRepresentable.fromEnum(Stage::values);
        /**
         * The index is read straight into values() without clamping, so sender and receiver must
         * share the same constant order.
         */
        public static final StreamCodec<ByteBuf, Stage> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(i -> values()[i], Enum::ordinal);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The index is clamped into range before lookup, so -3 gives CRUSHING, 2 gives PURIFYING
         * and 7 gives SMELTING.
         */
        public static Stage of(int index) {
            return values()[Math.max(0, Math.min(values().length - 1, index))];
        }
    }

    /** An optional bonus output with its chance to drop. */
    public record Byproduct(ItemStack item, float chance) {
        /**
         * In data, chance must lie between 0 and 1, and any other value fails to decode.
         * OreRefining.purifyBonus rolls at the larger of this chance and the loot card's chance.
         */
        public static final Codec<Byproduct> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.STRICT_CODEC.fieldOf("item").forGetter(Byproduct::item),
                Codec.floatRange(0, 1).fieldOf("chance").forGetter(Byproduct::chance)
        ).apply(i, Byproduct::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Byproduct> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Byproduct::item,
                ByteBufCodecs.FLOAT, Byproduct::chance,
                Byproduct::new
        );
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the ingredient is tested here; the caller filters by stage.
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        // A copy is returned so the caller can change the count without touching the recipe's
        // stored output.
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The stored stack itself is returned, not a copy, so callers must not modify it.
        return output;
    }

    @Override
    public boolean isSpecial() {
        // A special recipe is kept out of the vanilla recipe book.
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ORE_REFINING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.ORE_REFINING_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<OreRefiningRecipe> {
        /**
         * The input must be a non-empty ingredient and byproduct may be absent. min_chip_tier
         * defaults to 1 and must be between 1 and 5.
         */
        public static final MapCodec<OreRefiningRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("input").forGetter(OreRefiningRecipe::input),
                Stage.CODEC.fieldOf("stage").forGetter(OreRefiningRecipe::stage),
                ItemStack.STRICT_CODEC.fieldOf("output").forGetter(OreRefiningRecipe::output),
                Byproduct.CODEC.optionalFieldOf("byproduct").forGetter(OreRefiningRecipe::byproduct),
                Codec.intRange(1, 5).optionalFieldOf("min_chip_tier", 1).forGetter(OreRefiningRecipe::minChipTier)
        ).apply(instance, OreRefiningRecipe::new));

        /**
         * Field order here must match the record constructor. min_chip_tier is sent as a plain
         * VAR_INT with no range check on decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OreRefiningRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, OreRefiningRecipe::input,
                Stage.STREAM_CODEC, OreRefiningRecipe::stage,
                ItemStack.STREAM_CODEC, OreRefiningRecipe::output,
                ByteBufCodecs.optional(Byproduct.STREAM_CODEC), OreRefiningRecipe::byproduct,
                ByteBufCodecs.VAR_INT, OreRefiningRecipe::minChipTier,
                OreRefiningRecipe::new
        );

        @Override
        public MapCodec<OreRefiningRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, OreRefiningRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
