/*
 * Declares the mod's recipe types and serializers in two deferred registers under the brinotro
 * namespace. Types are built with RecipeType.simple and given the same ID they are registered
 * under. Serializers come from the nested Serializer of each recipe class. register attaches both
 * registers to the mod event bus; the holders can be resolved only after that.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.factory.CellFactoryRecipe;
import brinotro.refinery.OreRefiningRecipe;
import brinotro.techtable.EffectEngraveRecipe;
import brinotro.techtable.TechTableRecipe;

/** 配方类型/序列化器注册 */
public final class ModRecipes {

    /**
     * Recipe types and serializers live in separate registries, so each needs its own deferred
     * register.
     */
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "brinotro");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "brinotro");

    /**
     * The ID passed to simple matches the registration name, so both resolve to
     * brinotro:tech_table.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<TechTableRecipe>> TECH_TABLE_TYPE =
            TYPES.register("tech_table",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("brinotro", "tech_table")));

    /**
     * Reuses the tech_table name; this causes no clash because it sits in the serializer registry,
     * not the type registry.
     */
    public static final DeferredHolder<RecipeSerializer<?>, TechTableRecipe.Serializer> TECH_TABLE_SERIALIZER =
            SERIALIZERS.register("tech_table", TechTableRecipe.Serializer::new);

    /** 效果铭刻配方的序列化器 */
    public static final DeferredHolder<RecipeSerializer<?>, EffectEngraveRecipe.Serializer> EFFECT_ENGRAVE_SERIALIZER =
            SERIALIZERS.register("effect_engrave", EffectEngraveRecipe.Serializer::new);

    /** 单元工厂配方 */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CellFactoryRecipe>> CELL_FACTORY_TYPE =
            TYPES.register("cell_factory",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("brinotro", "cell_factory")));
    /**
     * Pairs with CELL_FACTORY_TYPE through the shared cell_factory name.
     */
    public static final DeferredHolder<RecipeSerializer<?>, CellFactoryRecipe.Serializer> CELL_FACTORY_SERIALIZER =
            SERIALIZERS.register("cell_factory", CellFactoryRecipe.Serializer::new);

    /** 矿石精炼配方 */
    public static final DeferredHolder<RecipeType<?>, RecipeType<OreRefiningRecipe>> ORE_REFINING_TYPE =
            TYPES.register("ore_refining",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("brinotro", "ore_refining")));
    /**
     * Pairs with ORE_REFINING_TYPE through the shared ore_refining name.
     */
    public static final DeferredHolder<RecipeSerializer<?>, OreRefiningRecipe.Serializer> ORE_REFINING_SERIALIZER =
            SERIALIZERS.register("ore_refining", OreRefiningRecipe.Serializer::new);

    private ModRecipes() {
    }

    /** 在 mod 总线上注册两个延迟注册器 */
    public static void register(IEventBus modEventBus) {
        // Both registers must be attached before the registry events fire, or none of their
        // entries get registered.
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
    }
}
