// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.NonNullList;

public final class ShapedRecipePattern {
    private record Data(Map<String, Ingredient> key, List<String> pattern) {
        static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
        ).apply(i, Data::new));
    }

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipePattern> decode(com.mojang.serialization.DynamicOps<T> ops, Map<String, T> input) {
            return Data.MAP_CODEC.decode(ops, input).map(ShapedRecipePattern::fromData);
        }

        @Override
        public <T> DataResult<?> encode(ShapedRecipePattern input, com.mojang.serialization.DynamicOps<T> ops, Map<String, T> out) {
            return Data.MAP_CODEC.encode(input.data, ops, out);
        }
    };
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Data data;
    private final boolean symmetrical;

    private ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Data data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++)
            for (int x = 0; x < width / 2; x++)
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) sym = false;
        this.symmetrical = sym;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        Map<String, Ingredient> keys = new java.util.LinkedHashMap<>();
        key.forEach((c, i) -> keys.put(String.valueOf(c), i));
        return fromData(new Data(keys, pattern));
    }

    private static ShapedRecipePattern fromData(Data data) {
        // Blank rows and columns stay part of the grid here, while Minecraft trims them before
        // building it, so a pattern with blank edges only matches an input of its full padded
        // size.
        int height = data.pattern().size();
        int width = data.pattern().stream().mapToInt(String::length).max().orElse(0);
        NonNullList<Ingredient> list = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = data.pattern().get(y);
            for (int x = 0; x < row.length(); x++) {
                String c = String.valueOf(row.charAt(x));
                // An undefined symbol becomes empty here and shorter rows are padded with empty
                // cells, where Minecraft's decoding reports both as errors.
                list.set(x + y * width, c.equals(" ") ? Ingredient.EMPTY : data.key().getOrDefault(c, Ingredient.EMPTY));
            }
        }
        return new ShapedRecipePattern(width, height, list, data);
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != countNonEmpty() || input.width() != width || input.height() != height) return false;
        if (!symmetrical && matches(input, true)) return true;
        return matches(input, false);
    }

    private int countNonEmpty() {
        int n = 0;
        for (Ingredient i : ingredients) if (!i.isEmpty()) n++;
        return n;
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ing = mirrored ? ingredients.get(width - 1 - x + y * width) : ingredients.get(x + y * width);
                if (!ing.test(input.getItem(x, y))) return false;
            }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

}
