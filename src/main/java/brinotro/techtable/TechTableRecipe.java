package brinotro.techtable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import brinotro.capture.ContainmentSphereItem;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.module.ModularItem;
import brinotro.module.ModuleItem;
import brinotro.registry.ModRecipes;

/**
 * Tech Table crafting: one optional base item plus up to six ingredients in
 * any arrangement on a 3×2 grid produce a result — a new item, or the base
 * carried over with its data components when {@code copy_components} is set.
 *
 * Matching assigns each ingredient to its own slot with stack sizes;
 * leftover filled slots fail the match. A full {@link ContainmentSphereItem}
 * is never eligible as an ingredient, and an exosuit base carrying modules
 * never matches a recipe whose result is also an exosuit.
 */
public class TechTableRecipe implements Recipe<TechTableInput> {

    /**
     * Also sizes the menu's craft container (base plus 6) and caps the codec's ingredient list.
     */
    public static final int MAX_INGREDIENTS = 6;

    private final Optional<Ingredient> base;
    private final List<SizedIngredient> ingredients;
    private final ItemStack result;
    private final boolean copyComponents;

    public TechTableRecipe(Optional<Ingredient> base, List<SizedIngredient> ingredients,
                           ItemStack result, boolean copyComponents) {
        this.base = base;
        this.ingredients = ingredients;
        this.result = result;
        this.copyComponents = copyComponents;
    }

    public Optional<Ingredient> base() {
        return base;
    }

    public List<SizedIngredient> ingredients() {
        return ingredients;
    }

    public ItemStack result() {
        return result;
    }

    public boolean copyComponents() {
        return copyComponents;
    }

    @Override
    public boolean matches(TechTableInput input, Level level) {
        // Without a recipe base, the base slot must be empty.
        boolean baseOk = base.map(b -> b.test(input.base())).orElse(input.base().isEmpty());
        // A module base can't be upgraded past its maximum level.
        if (baseOk && copyComponents && input.base().getItem() instanceof ModuleItem moduleItem
                && moduleItem.moduleLevel(result) > moduleItem.maxLevel(input.base())) {
            return false;
        }
        // An exosuit carrying modules must be stripped before it can become another exosuit.
        if (baseOk && hasUpgradesBlockingTierUp(input.base(), result)) {
            return false;
        }
        // Requires every recipe ingredient placed and no other filled slot.
        return baseOk && assign(input) != null && extrasEmpty(input);
    }

    /**
     * Whether the base is an exosuit carrying modules and the result is also
     * an exosuit.
     */
    public static boolean hasUpgradesBlockingTierUp(ItemStack base, ItemStack result) {
        return base.getItem() instanceof ExosuitArmorItem
                && result.getItem() instanceof ExosuitArmorItem
                && !ModularItem.modules(base).isEmpty();
    }

    /**
     * Greedy assignment of each required ingredient (by ingredient match +
     * stack size) to a distinct input ingredient slot, or {@code null}.
     */
    public int[] assign(TechTableInput input) {
        int[] slots = new int[ingredients.size()];
        boolean[] used = new boolean[input.ingredients().size()];
        for (int i = 0; i < ingredients.size(); i++) {
            SizedIngredient needed = ingredients.get(i);
            slots[i] = -1;
            for (int s = 0; s < used.length; s++) {
                ItemStack candidate = input.ingredients().get(s);
                // A full sphere is skipped even when the ingredient accepts it.
                if (ContainmentSphereItem.isFull(candidate)) {
                    continue; // never feed a captured sphere to a recipe
                }
                if (!used[s] && needed.ingredient().test(candidate)
                        && candidate.getCount() >= needed.count()) {
                    used[s] = true;
                    slots[i] = s;
                    break;
                }
            }
            if (slots[i] < 0) {
                return null;
            }
        }
        return slots;
    }

    /** Every filled ingredient slot must be consumed — no leftovers allowed. */
    private boolean extrasEmpty(TechTableInput input) {
        int[] assignment = assign(input);
        int used = 0;
        for (ItemStack stack : input.ingredients()) {
            if (!stack.isEmpty()) {
                used++;
            }
        }
        return assignment != null && used == assignment.length;
    }

    @Override
    public ItemStack assemble(TechTableInput input, HolderLookup.Provider registries) {
        ItemStack out = result.copy();
        if (copyComponents && !input.base().isEmpty()) {
            ItemStack old = input.base();
            // Old components first, then the recipe's patch, so recipe-set components override the
            // base's.
            out.applyComponents(old.getComponentsPatch());
            // The recipe's result patch wins over copied old components.
            out.applyComponents(result.getComponentsPatch());
            // Carries the old durability fraction over to the result's max
            // durability, always leaving at least one point.
            int oldMax = old.getMaxDamage();
            int newMax = result.getMaxDamage();
            // Skipped when either item has no durability; whatever damage came with the copied
            // components stays.
            if (oldMax > 0 && newMax > 0) {
                int damage = Math.round((float) old.getDamageValue() / oldMax * newMax);
                out.set(DataComponents.DAMAGE, Math.min(newMax - 1, Math.max(0, damage)));
            }
        }
        return out;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Grid size plays no part in matching.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public boolean isSpecial() {
        // Special recipes stay out of the recipe book.
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.TECH_TABLE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.TECH_TABLE_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<TechTableRecipe> {

        /**
         * Base is optional but never an empty ingredient. Ingredients default to none and are
         * capped at six. copy_components defaults to false.
         */
        public static final MapCodec<TechTableRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Ingredient.CODEC_NONEMPTY.optionalFieldOf("base").forGetter(TechTableRecipe::base),
                SizedIngredient.FLAT_CODEC.listOf(0, MAX_INGREDIENTS)
                        .optionalFieldOf("ingredients", List.of()).forGetter(TechTableRecipe::ingredients),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(TechTableRecipe::result),
                Codec.BOOL.optionalFieldOf("copy_components", false).forGetter(TechTableRecipe::copyComponents)
        ).apply(instance, TechTableRecipe::new));

        /**
         * The field order must match the constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TechTableRecipe> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC), TechTableRecipe::base,
                        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), TechTableRecipe::ingredients,
                        ItemStack.STREAM_CODEC, TechTableRecipe::result,
                        ByteBufCodecs.BOOL, TechTableRecipe::copyComponents,
                        TechTableRecipe::new);

        @Override
        public MapCodec<TechTableRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, TechTableRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
