/*
 * Declares the mod's sound events in a NeoForge deferred register under the "brinotro" namespace,
 * grouped by machines, containment and linking gear, weapons and drones, tool abilities, and
 * interface and music. Each public field is a holder returned by the private register helper. The
 * helper only queues a supplier. The SoundEvent itself is built when the register fires during the
 * game's registry phase. That happens only once SOUNDS has been attached to the mod event bus
 * elsewhere.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Static fields initialise in textual order, so this register must stay above every field that
     * calls register(). If it were moved below them, the first call would dereference a null
     * SOUNDS during class initialisation.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "brinotro");

    /**
     * The string passed in is both the registry name and the sound event's location, so
     * "block.reactor.alarm" becomes brinotro:block.reactor.alarm. A holder can only be resolved
     * with get() after the sound event registry has been populated; before then it has no value.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GENERATOR_LOOP = register("block.generator.loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROCESSOR_LOOP = register("block.machine.loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_LOOP = register("block.reactor.loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLUID_GENERATOR_MOTOR = register("block.fluid_generator.motor");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLUID_GENERATOR_GURGLE = register("block.fluid_generator.gurgle");
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_ALARM = register("block.reactor.alarm");
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_MELTDOWN = register("block.reactor.meltdown");
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_FORMED = register("block.reactor.formed");

    public static final DeferredHolder<SoundEvent, SoundEvent> SPHERE_THROW = register("item.containment_sphere.throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPHERE_CAPTURE = register("item.containment_sphere.capture");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPHERE_RELEASE = register("item.containment_sphere.release");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPHERE_BOUNCE = register("item.containment_sphere.bounce");
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCE_FIELD_ON = register("block.force_field.on");
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCE_FIELD_OFF = register("block.force_field.off");
    public static final DeferredHolder<SoundEvent, SoundEvent> FORCE_FIELD_IMPACT = register("block.force_field.impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_TELEPORT = register("block.portal.teleport");
    public static final DeferredHolder<SoundEvent, SoundEvent> LINK_SELECT = register("item.link.select");
    public static final DeferredHolder<SoundEvent, SoundEvent> LINK_COMPLETE = register("item.link.complete");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLASMA_SHOOT = register("item.plasma_gun.shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLASMA_HIT = register("entity.plasma_bolt.hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> GAUNTLET_SHOOT = register("item.plasma_gauntlet.shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> GAUNTLET_MODE = register("item.plasma_gauntlet.mode");
    public static final DeferredHolder<SoundEvent, SoundEvent> WEAPON_EMPTY = register("item.weapon.empty");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_DEPLOY = register("entity.drone.deploy");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_RECALL = register("entity.drone.recall");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_SHOOT = register("entity.drone.shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRONE_CHIRP = register("entity.drone.chirp");

    public static final DeferredHolder<SoundEvent, SoundEvent> TOOL_ABILITY_ON = register("item.tool.ability_on");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOOL_ABILITY_OFF = register("item.tool.ability_off");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOOL_VEIN = register("item.tool.vein");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOOL_SMELT = register("item.tool.smelt");

    /**
     * The interface click and the two music tracks go through the same helper as the block and
     * item sounds, so they are also variable-range events.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUI_CLICK = register("ui.click");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_LAB = register("music.lab");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_REACTOR = register("music.reactor");

    private ModSounds() {}

    /**
     * Registers one entry under the given path and returns its holder. The path is captured by the
     * lambda, so each supplier builds an event for its own path rather than a shared one.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        // createVariableRangeEvent gives an event with no fixed range, so how far it can be heard
        // is worked out from the volume it is played at. Registering the same path twice would
        // clash in the deferred register.
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("brinotro", path)));
    }
}
