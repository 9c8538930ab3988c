/*
 * Declares the mod's four entity types under the "brinotro" namespace, plus a resource key for a
 * plasma damage type. Each type is built inside a supplier, so the EntityType object exists only
 * once ENTITY_TYPES has been fired on the registry. Callers reach it through the DeferredHolder's
 * get() after that point. The damage key only names an entry; the damage type itself is a
 * data-driven registry entry looked up by that key.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.capture.ContainmentSphereEntity;
import brinotro.drone.DroneEntity;
import brinotro.gauntlet.PlasmaBoltEntity;
import brinotro.plasma.PlasmaBeamEntity;

/** All entity types. */
public final class ModEntities {
    private ModEntities() {}

    /**
     * Every holder below is created by this register, so it must be declared first. Static fields
     * initialize in textual order, and a later declaration would leave it null while the
     * registrations below run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "brinotro");

    /**
     * Beams are 0.1 by 0.1 blocks, tracked by clients within 8 chunks and resynced every 20 ticks.
     * Because of noSave they stay out of chunk data and vanish when their chunk unloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlasmaBeamEntity>> PLASMA_BEAM =
            ENTITY_TYPES.register("plasma_beam", () ->
                    EntityType.Builder.<PlasmaBeamEntity>of(PlasmaBeamEntity::new, MobCategory.MISC)
                            .sized(0.1f, 0.1f)
                            .clientTrackingRange(8)
                            .updateInterval(20)
                            .noSave()
                            .build("plasma_beam"));

    /**
     * Spheres have no noSave, so unlike the beams and bolts they are written with the chunk and
     * restored on load.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ContainmentSphereEntity>> CONTAINMENT_SPHERE =
            ENTITY_TYPES.register("containment_sphere", () ->
                    EntityType.Builder.<ContainmentSphereEntity>of(ContainmentSphereEntity::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("containment_sphere"));

    /**
     * Bolts also use noSave, so an unloaded bolt is dropped rather than restored. Their
     * quarter-block box is larger than the beam's.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlasmaBoltEntity>> PLASMA_BOLT =
            ENTITY_TYPES.register("plasma_bolt", () ->
                    EntityType.Builder.<PlasmaBoltEntity>of(PlasmaBoltEntity::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .clientTrackingRange(8)
                            .updateInterval(10)
                            .noSave()
                            .build("plasma_bolt"));

    /**
     * The drone has the widest box (1.2 wide, 0.6 tall), the longest tracking range and a 2-tick
     * update interval, so clients receive its position far more often than the other types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DroneEntity>> DRONE =
            ENTITY_TYPES.register("drone", () ->
                    EntityType.Builder.<DroneEntity>of(DroneEntity::new, MobCategory.MISC)
                            .sized(1.2f, 0.6f)
                            .clientTrackingRange(10)
                            .updateInterval(2)
                            .build("drone"));

    /** Plasma damage type. */
    public static final ResourceKey<DamageType> PLASMA_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("brinotro", "plasma"));
}
