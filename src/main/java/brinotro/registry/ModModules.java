/*
 * Registers module items into the shared item register when the class loads: two plain crafting
 * items, one ExoModuleItem per ModuleType, a generic effect module, and a dedicated effect module
 * for each listed vanilla effect. Static fields initialise in text order, which matters for the
 * effect list. effectModule builds stacks, preferring a dedicated item and falling back to the
 * generic one.
 */
package brinotro.registry;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.module.EffectModuleItem;
import brinotro.module.ExoModuleItem;
import brinotro.module.ModuleType;

/** 模块注册
 *
 * <p>模块底材、模块升级件、每个 {@link ModuleType} 一枚模块,以及带效果数据组件的效果模块。 */
public final class ModModules {

    /** 模块底材(非模块) */
    public static final DeferredItem<Item> MODULE_BASE = ModItems.ITEMS.register("module_base",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /** 模块升级件(非模块) */
    public static final DeferredItem<Item> UPGRADE_MODULE = ModItems.ITEMS.register("upgrade_module",
            () -> new Item(new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Has an entry for every ModuleType constant, each registered as module_<id>, stacking to 1
     * and RARE.
     */
    public static final Map<ModuleType, DeferredItem<ExoModuleItem>> MODULES = register();

    private ModModules() {
    }

    /**
     * Resolves the registered item, so it can only be used after the item registry has fired.
     */
    public static ExoModuleItem get(ModuleType type) {
        return MODULES.get(type).get();
    }

    /** 触发类加载以完成一次性注册 */
    public static void init() {
    }

    private static Map<ModuleType, DeferredItem<ExoModuleItem>> register() {
        Map<ModuleType, DeferredItem<ExoModuleItem>> map = new EnumMap<>(ModuleType.class);
        for (ModuleType type : ModuleType.values()) {
            map.put(type, ModItems.ITEMS.register("module_" + type.id(),
                    () -> new ExoModuleItem(type, new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.RARE))));
        }
        return map;
    }

    // --- 效果模块:通用物品 + 效果数据组件 ---

    public static final DeferredItem<EffectModuleItem> EFFECT_MODULE = ModItems.ITEMS.register("module_effect",
            () -> new EffectModuleItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /** 各注册一枚专属效果模块的状态效果 */
    public static final List<String> DEFAULT_EFFECTS = List.of(
            "regeneration", "absorption", "saturation", "slow_falling",
            "invisibility", "dolphins_grace", "conduit_power", "hero_of_the_village");

    /**
     * Must stay below DEFAULT_EFFECTS: if moved above it, registerEffects would read a still-null
     * list during class initialisation.
     */
    public static final Map<ResourceLocation, DeferredItem<EffectModuleItem>> EFFECT_MODULES = registerEffects();

    private static Map<ResourceLocation, DeferredItem<EffectModuleItem>> registerEffects() {
        Map<ResourceLocation, DeferredItem<EffectModuleItem>> map = new LinkedHashMap<>();
        for (String path : DEFAULT_EFFECTS) {
            // Each path gets the minecraft namespace, so regeneration becomes
            // minecraft:regeneration with item ID module_effect_regeneration.
            ResourceLocation effect = ResourceLocation.withDefaultNamespace(path);
            map.put(effect, ModItems.ITEMS.register("module_effect_" + path,
                    () -> new EffectModuleItem(new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.EPIC)
                            .component(ModDataComponents.MODULE_EFFECT.get(), effect))));
        }
        return map;
    }

    /** 给定效果(+可选等级)的模块物品;无专属物品时用通用效果模块 */
    public static ItemStack effectModule(ResourceLocation effect, int level) {
        DeferredItem<EffectModuleItem> own = EFFECT_MODULES.get(effect);
        // For example, minecraft:regeneration returns its dedicated item, while an effect missing
        // from the list falls back to module_effect; the next line sets the effect component on
        // either one.
        ItemStack stack = own != null ? new ItemStack(own.get()) : new ItemStack(EFFECT_MODULE.get());
        stack.set(ModDataComponents.MODULE_EFFECT.get(), effect);
        // A level of 1 or less leaves the level component unset.
        if (level > 1) {
            stack.set(ModDataComponents.MODULE_LEVEL.get(), level);
        }
        return stack;
    }
}
