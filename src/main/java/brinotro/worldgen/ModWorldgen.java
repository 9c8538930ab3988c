/*
 * Holds the "brinotro" deferred registers for the ore feature and placement type. register must be
 * given the mod event bus so the entries are created during registration. The holders' get() calls
 * only work after that.
 */
package brinotro.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the config-driven ore feature and its placement modifier type.
 */
public final class ModWorldgen {

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "brinotro");

    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "brinotro");

    public static final DeferredHolder<Feature<?>, ConfigOreFeature> CONFIG_ORE =
            FEATURES.register("config_ore", ConfigOreFeature::new);

    /**
     * The outer lambda is the registry supplier, and the inner one implements the type's single
     * codec method.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<ConfigOrePlacement>> CONFIG_ORE_PLACEMENT =
            PLACEMENTS.register("config_ore", () -> () -> ConfigOrePlacement.CODEC);

    private ModWorldgen() {
    }

    /**
     * Both registers must be attached, or one of the holders stays empty.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
    }
}
