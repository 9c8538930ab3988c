/*
 * Cell factory recipe: a production line, one to four sized item ingredients, an optional sized
 * fluid ingredient, a result, an energy cost and a time. maxCrafts simulates repeated crafts on
 * copies of the input stacks and a running fluid count, and take consumes one craft's ingredients
 * on an all-or-nothing basis. matches is that simulation with a limit of 1. The nested serializer
 * builds recipes from JSON through a map codec and syncs them through a stream codec, both via the
 * same constructor.
 */
package brinotro.factory;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import brinotro.registry.ModRecipes;

/**
 * Receita da Fábrica de Células: de 1 a 4 ingredientes, fluido opcional,
 * resultado, energia e tempo.
 */
public class CellFactoryRecipe implements Recipe<CellFactoryRecipe.Input> {
    public static final int MAX_INGREDIENTS = 4;

    public enum Line implements StringRepresentable {
        CASING, COLD, HOT, COMPONENTS;

        public static final Codec<Line> CODEC = StringRepresentable.fromEnum(Line::values);
        /**
         * The network form is the ordinal, so reordering the constants changes what a received
         * number means; the JSON form is the lower-case name, e.g. COLD as cold.
         */
        public static final StreamCodec<ByteBuf, Line> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(i -> values()[i], Enum::ordinal);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Itens de entrada e o fluido do tanque. */
    public record Input(List<ItemStack> items, FluidStack fluid) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) { return items.get(index); }

        @Override
        public int size() { return items.size(); }
    }

    private final Line line;
    /**
     * take matches these in list order, each drawing from the stacks before the next one does.
     */
    private final List<SizedIngredient> ingredients;
    /**
     * When empty, the tank is never checked and no fluid is counted.
     */
    private final Optional<SizedFluidIngredient> fluid;
    private final ItemStack result;
    private final int energy;
    private final int time;

    public CellFactoryRecipe(Line line, List<SizedIngredient> ingredients, Optional<SizedFluidIngredient> fluid,
                             ItemStack result, int energy, int time) {
        this.line = line;
        this.ingredients = ingredients;
        this.fluid = fluid;
        this.result = result;
        this.energy = energy;
        this.time = time;
    }

    public Line line() { return line; }
    public List<SizedIngredient> ingredients() { return ingredients; }
    public Optional<SizedFluidIngredient> fluid() { return fluid; }
    public ItemStack result() { return result; }
    public int energy() { return energy; }
    public int time() { return time; }

    @Override
    public boolean matches(Input input, Level level) {
        // One full craft is enough to match; the limit of 1 keeps the simulation to a single pass.
        return maxCrafts(input.items(), input.fluid(), 1) >= 1;
    }

    /**
     * Quantas vezes a receita pode ser feita com os itens e o fluido dados, até
     * {@code limit}. Trabalha sobre cópias; as pilhas originais não mudam.
     */
    public int maxCrafts(List<ItemStack> items, FluidStack tank, int limit) {
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack stack : items) left.add(stack.copy());
        int made = 0;
        // Fluid is tracked only as a number: the tank stack is tested each pass for emptiness and
        // type, and only fluidLeft shrinks. With 1000 in the tank, a cost of 250 and enough items,
        // a limit of 8 gives 4 crafts.
        int fluidLeft = tank.getAmount();
        // Each pass checks fluid first and then items; either shortage stops the count.
        while (made < limit) {
            if (fluid.isPresent()) {
                SizedFluidIngredient f = fluid.get();
                if (tank.isEmpty() || !f.ingredient().test(tank) || fluidLeft < f.amount()) break;
            }
            if (!take(left)) break;
            // Recipes without fluid subtract 0.
            fluidLeft -= fluid.map(SizedFluidIngredient::amount).orElse(0);
            made++;
        }
        return made;
    }

    /**
     * Retira das pilhas os ingredientes de uma execução. Se faltar algum,
     * devolve false e deixa as pilhas como estavam.
     */
    private boolean take(List<ItemStack> stacks) {
        // A second copy lets a partial draw be dropped when a later ingredient falls short.
        List<ItemStack> trial = new ArrayList<>();
        for (ItemStack stack : stacks) trial.add(stack.copy());
        // Each ingredient draws from the stacks in order until its count is met, e.g. needing 3
        // with stacks of 2 and 5 leaves 0 and 4.
        for (SizedIngredient needed : ingredients) {
            int missing = needed.count();
            for (ItemStack stack : trial) {
                if (missing <= 0) break;
                if (stack.isEmpty() || !needed.ingredient().test(stack)) continue;
                int used = Math.min(missing, stack.getCount());
                stack.shrink(used);
                missing -= used;
            }
            if (missing > 0) return false;
        }
        // Committed only after every ingredient is satisfied; trial has as many entries as stacks,
        // so the indices line up.
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, trial.get(i));
        return true;
    }

    /** Indica se o item serve de ingrediente da receita. */
    public boolean uses(ItemStack stack) {
        for (SizedIngredient ingredient : ingredients) {
            // True as soon as any ingredient accepts the stack, whatever its count.
            if (ingredient.ingredient().test(stack)) return true;
        }
        return false;
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        // The crafted stack is a copy the caller may change; getResultItem below hands out the
        // stored stack itself, which must not be modified.
        return result.copy();
    }

    public boolean canCraftInDimensions(int width, int height) { return true; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public boolean isSpecial() { return true; }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CELL_FACTORY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.CELL_FACTORY_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<CellFactoryRecipe> {
        /**
         * JSON rules: one to four ingredients, an optional fluid, energy of at least 0 defaulting
         * to 10000, and a time of 1 to 72000 ticks defaulting to 200.
         */
        public static final MapCodec<CellFactoryRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Line.CODEC.fieldOf("line").forGetter(CellFactoryRecipe::line),
                SizedIngredient.FLAT_CODEC.listOf(1, MAX_INGREDIENTS)
                        .fieldOf("ingredients").forGetter(CellFactoryRecipe::ingredients),
                SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid").forGetter(CellFactoryRecipe::fluid),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(CellFactoryRecipe::result),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("energy", 10000).forGetter(CellFactoryRecipe::energy),
                // Tempo mínimo de 1 tick.
                Codec.intRange(1, 72000).optionalFieldOf("time", 200).forGetter(CellFactoryRecipe::time)
        ).apply(instance, CellFactoryRecipe::new));

        /**
         * Fields are written and read in this order and handed to the constructor in its parameter
         * order; changing one side alone breaks sync.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CellFactoryRecipe> STREAM_CODEC = StreamCodec.composite(
                Line.STREAM_CODEC, CellFactoryRecipe::line,
                SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), CellFactoryRecipe::ingredients,
                ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC), CellFactoryRecipe::fluid,
                ItemStack.STREAM_CODEC, CellFactoryRecipe::result,
                ByteBufCodecs.VAR_INT, CellFactoryRecipe::energy,
                ByteBufCodecs.VAR_INT, CellFactoryRecipe::time,
                CellFactoryRecipe::new);

        @Override
        public MapCodec<CellFactoryRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, CellFactoryRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
