/*
 * Defines a fixed recipe that turns an effect module with no effect plus a potion into a module
 * carrying one of the potion's effects. The constructor gives the parent the base and ingredient
 * shapes. matches adds checks that the base has no effect and that a recognized effect is present.
 * assemble builds the result from the same findEffect search. The serializer stores no fields and
 * rebuilds the recipe from its constructor.
 */
package brinotro.techtable;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import brinotro.exosuit.ExosuitEffects;
import brinotro.module.EffectModuleItem;
import brinotro.registry.ModModules;
import brinotro.registry.ModRecipes;

/**
 * Grava um Módulo de Efeito vazio, produzindo o Módulo de Efeito do efeito recebido.
 * A base é um Módulo de Efeito vazio (sem efeito) e o ingrediente é uma poção que
 * contenha um dos efeitos conhecidos por ExosuitEffects.
 */
public class EffectEngraveRecipe extends TechTableRecipe {

    public EffectEngraveRecipe() {
        // Exactly one potion of any of the three kinds is required. assemble returns the engraved
        // module in place of the plain result given here.
        super(
                Optional.of(Ingredient.of(new ItemLike[]{ModModules.EFFECT_MODULE.get()})),
                List.of(new SizedIngredient(Ingredient.of(
                        Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION), 1)),
                new ItemStack(ModModules.EFFECT_MODULE.get()),
                false);
    }

    @Override
    public boolean matches(TechTableInput input, Level level) {
        // Besides the parent's match, an already engraved base or a potion with no recognized
        // effect is rejected.
        return super.matches(input, level)
                && EffectModuleItem.effect(input.base()) == null
                && findEffect(input) != null;
    }

    @Override
    public ItemStack assemble(TechTableInput input, HolderLookup.Provider registries) {
        ResourceLocation effect = findEffect(input);
        // The plain module is only returned when assemble gets an input with no recognized effect.
        return effect != null
                ? ModModules.effectModule(effect, 1)
                : new ItemStack(ModModules.EFFECT_MODULE.get());
    }

    /** Primeiro efeito de poção entre os ingredientes que ExosuitEffects reconhece, ou null. */
    private static ResourceLocation findEffect(TechTableInput input) {
        for (ItemStack ingredient : input.ingredients()) {
            // Stacks without potion contents are skipped; getAllEffects covers the potion's own
            // effects and any custom ones.
            PotionContents contents = ingredient.get(DataComponents.POTION_CONTENTS);
            if (contents == null) {
                continue;
            }
            for (MobEffectInstance instance : contents.getAllEffects()) {
                Holder<MobEffect> holder = instance.getEffect();
                // A holder without a registry key gives a null id. The first effect ExosuitEffects
                // knows wins, in ingredient order and then effect order.
                ResourceLocation id = holder.unwrapKey().map(key -> key.location()).orElse(null);
                if (ExosuitEffects.get(id) != null) {
                    return id;
                }
            }
        }
        return null;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.EFFECT_ENGRAVE_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<EffectEngraveRecipe> {
        /**
         * MapCodec.unit reads no fields and builds a fresh recipe, so the recipe file needs
         * nothing beyond its type.
         */
        private static final MapCodec<EffectEngraveRecipe> CODEC = MapCodec.unit(EffectEngraveRecipe::new);
        private static final StreamCodec<RegistryFriendlyByteBuf, EffectEngraveRecipe> STREAM_CODEC =
                StreamCodec.of((buf, recipe) -> {}, buf -> new EffectEngraveRecipe());

        @Override
        public MapCodec<EffectEngraveRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, EffectEngraveRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
