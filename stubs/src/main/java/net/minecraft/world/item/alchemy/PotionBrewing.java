// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class PotionBrewing {
    private final List<Ingredient> containers;
    private final List<Mix<Potion>> potionMixes;
    private final List<Mix<Item>> containerMixes;

    PotionBrewing(List<Ingredient> containers, List<Mix<Potion>> potionMixes, List<Mix<Item>> containerMixes) {
        this.containers = containers;
        this.potionMixes = potionMixes;
        this.containerMixes = containerMixes;
    }

    public boolean isIngredient(ItemStack stack) {
        return isContainerIngredient(stack) || isPotionIngredient(stack);
    }

    public boolean isContainer(ItemStack stack) {
        for (Ingredient i : containers) if (i.test(stack)) return true;
        return false;
    }

    public boolean isContainerIngredient(ItemStack stack) {
        for (Mix<Item> m : containerMixes) if (m.ingredient().test(stack)) return true;
        return false;
    }

    public boolean isPotionIngredient(ItemStack stack) {
        for (Mix<Potion> m : potionMixes) if (m.ingredient().test(stack)) return true;
        return false;
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return isContainer(input) && (hasContainerMix(input, ingredient) || hasPotionMix(input, ingredient));
    }

    public boolean hasContainerMix(ItemStack input, ItemStack ingredient) {
        for (Mix<Item> m : containerMixes) if (input.is(m.from().value()) && m.ingredient().test(ingredient)) return true;
        return false;
    }

    public boolean hasPotionMix(ItemStack input, ItemStack ingredient) {
        Optional<Holder<Potion>> potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return false;
        for (Mix<Potion> m : potionMixes) if (m.from().is(potion.get()) && m.ingredient().test(ingredient)) return true;
        return false;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack potionStack) {
        if (potionStack.isEmpty()) return potionStack;
        Optional<Holder<Potion>> potion = potionStack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return potionStack;
        for (Mix<Item> m : containerMixes)
            if (potionStack.is(m.from().value()) && m.ingredient().test(ingredient))
                return PotionContents.createItemStack(m.to().value(), potion.get());
        for (Mix<Potion> m : potionMixes)
            if (m.from().is(potion.get()) && m.ingredient().test(ingredient))
                return PotionContents.createItemStack(potionStack.getItem(), m.to());
        return potionStack;
    }

    /**
     * enabledFeatures is ignored here, and only part of the game's recipe list is registered: the
     * game also adds mixes such as poison, leaping, water breathing and weakness, which are
     * missing from this stub.
     */
    public static PotionBrewing bootstrap(FeatureFlagSet enabledFeatures) {
        Builder b = new Builder();
        b.addContainer(Items.POTION);
        b.addContainer(Items.SPLASH_POTION);
        b.addContainer(Items.LINGERING_POTION);
        b.addContainerRecipe(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION);
        b.addContainerRecipe(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION);
        b.addMix(Potions.WATER, Items.GLOWSTONE_DUST, Potions.THICK);
        b.addMix(Potions.WATER, Items.REDSTONE, Potions.MUNDANE);
        b.addMix(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD);
        b.addMix(Potions.AWKWARD, Items.GOLDEN_CARROT, Potions.NIGHT_VISION);
        b.addMix(Potions.NIGHT_VISION, Items.REDSTONE, Potions.LONG_NIGHT_VISION);
        b.addMix(Potions.NIGHT_VISION, Items.FERMENTED_SPIDER_EYE, Potions.INVISIBILITY);
        b.addMix(Potions.LONG_NIGHT_VISION, Items.FERMENTED_SPIDER_EYE, Potions.LONG_INVISIBILITY);
        b.addMix(Potions.INVISIBILITY, Items.REDSTONE, Potions.LONG_INVISIBILITY);
        b.addMix(Potions.AWKWARD, Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE);
        b.addMix(Potions.FIRE_RESISTANCE, Items.REDSTONE, Potions.LONG_FIRE_RESISTANCE);
        b.addMix(Potions.AWKWARD, Items.SUGAR, Potions.SWIFTNESS);
        b.addMix(Potions.SWIFTNESS, Items.REDSTONE, Potions.LONG_SWIFTNESS);
        b.addMix(Potions.SWIFTNESS, Items.GLOWSTONE_DUST, Potions.STRONG_SWIFTNESS);
        b.addMix(Potions.AWKWARD, Items.GLISTERING_MELON_SLICE, Potions.HEALING);
        b.addMix(Potions.HEALING, Items.GLOWSTONE_DUST, Potions.STRONG_HEALING);
        b.addMix(Potions.AWKWARD, Items.GHAST_TEAR, Potions.REGENERATION);
        b.addMix(Potions.REGENERATION, Items.REDSTONE, Potions.LONG_REGENERATION);
        b.addMix(Potions.REGENERATION, Items.GLOWSTONE_DUST, Potions.STRONG_REGENERATION);
        b.addMix(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH);
        b.addMix(Potions.STRENGTH, Items.REDSTONE, Potions.LONG_STRENGTH);
        b.addMix(Potions.STRENGTH, Items.GLOWSTONE_DUST, Potions.STRONG_STRENGTH);
        b.addMix(Potions.AWKWARD, Items.PHANTOM_MEMBRANE, Potions.SLOW_FALLING);
        b.addMix(Potions.SLOW_FALLING, Items.REDSTONE, Potions.LONG_SLOW_FALLING);
        return b.build();
    }

    record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {
    }

    /**
     * Unlike the game's builder, this one takes no feature flags. It therefore never skips
     * disabled items or potions, and it never rejects a container or container recipe whose item
     * is not a potion.
     */
    public static class Builder {
        private final List<Ingredient> containers = new ArrayList<>();
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();
        private final List<Mix<Item>> containerMixes = new ArrayList<>();

        public void addContainer(Item item) {
            containers.add(Ingredient.of(item));
        }

        public void addContainerRecipe(Item from, Item ingredient, Item to) {
            containerMixes.add(new Mix<>(from.builtInRegistryHolder(), Ingredient.of(ingredient), to.builtInRegistryHolder()));
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            potionMixes.add(new Mix<>(from, Ingredient.of(ingredient), to));
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(containers), List.copyOf(potionMixes), List.copyOf(containerMixes));
        }
    }
}
