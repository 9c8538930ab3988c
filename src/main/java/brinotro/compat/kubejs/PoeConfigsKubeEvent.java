/*
 * Exposes methods to KubeJS scripts; each one builds one override record and appends it to
 * ScriptOverrides under the KUBEJS source. Several inputs are clamped before storing: weights,
 * minimum counts, matter values and growth ticks become at least 1, and plant tier stays within
 * 0–5. Removals reuse the same record types with marker values. Each Capture and Plant setter
 * fills a single field and leaves the others null.
 */
package brinotro.compat.kubejs;

import dev.latvian.mods.kubejs.event.KubeEvent;

import brinotro.compat.script.ScriptOverrides;

/**
 * The {@code BrinoTroEvents.configs} event object handed to KubeJS scripts.
 * Each method appends a typed override to {@link ScriptOverrides} under
 * {@link ScriptOverrides.Source#KUBEJS}.
 */
public class PoeConfigsKubeEvent implements KubeEvent {

    private static void put(Object change) {
        ScriptOverrides.add(ScriptOverrides.Source.KUBEJS, change);
    }

    // ---- mob pools ----

    public void addPoolEntry(String pool, int tier, String id, int weight, int min, int max) {
        // Max is raised to at least the clamped min. For example, weight 0, min 3, max 2 is stored
        // as weight 1, min 3, max 3.
        put(new ScriptOverrides.PoolAdd(pool, tier, id, Math.max(1, weight), Math.max(1, min), Math.max(Math.max(1, min), max)));
    }

    public void addPoolEntry(String pool, int tier, String id, int weight) {
        addPoolEntry(pool, tier, id, weight, 1, 1);
    }

    public void removePoolEntry(String pool, int tier, String id) {
        put(new ScriptOverrides.PoolRemove(pool, tier, id));
    }

    public void clearPool(String pool, int tier) {
        // "*" in the id position marks removal of the whole pool tier.
        put(new ScriptOverrides.PoolRemove(pool, tier, "*"));
    }

    // ---- plasma fuel ----

    public void addPlasmaFuel(String id, int duration, double multiplier) {
        put(new ScriptOverrides.Fuel(id, duration, multiplier));
    }

    public void removePlasmaFuel(String id) {
        // Removal is a Fuel record with zero duration and a 0.0 multiplier.
        put(new ScriptOverrides.Fuel(id, 0, 0.0));
    }

    // ---- matter values (0 = blocklist) ----

    public void setMatterValue(String id, int mb) {
        // Because mb is clamped, setMatterValue(id, 0) stores 1; only blockMatter stores 0.
        put(new ScriptOverrides.Matter(id, Math.max(1, mb)));
    }

    public void blockMatter(String id) {
        put(new ScriptOverrides.Matter(id, 0));
    }

    // ---- capture tier ----

    public void setCaptureTier(String entity, int tier) {
        put(new ScriptOverrides.Capture(entity, tier, null, null));
    }

    public void setCaptureBoss(String entity, boolean boss) {
        put(new ScriptOverrides.Capture(entity, null, boss, null));
    }

    public void blockCapture(String entity) {
        put(new ScriptOverrides.Capture(entity, null, null, true));
    }

    // ---- plants (keyed by seed id) ----

    public void setPlantGrowth(String seed, int ticks) {
        put(new ScriptOverrides.Plant(seed, Math.max(1, ticks), null, null, null));
    }

    public void setPlantSoil(String seed, String soil) {
        put(new ScriptOverrides.Plant(seed, null, soil, null, null));
    }

    public void setPlantTier(String seed, int tier) {
        // Tier 7 is stored as 5 and -2 as 0.
        put(new ScriptOverrides.Plant(seed, null, null, null, Math.max(0, Math.min(5, tier))));
    }

    public void blockPlant(String seed) {
        put(new ScriptOverrides.Plant(seed, null, null, true, null));
    }

    // ---- reactor coolants ----

    public void addReactorCoolant(String id, int heat) {
        // The boolean separates item coolants (false) from fluid coolants (true); heat values are
        // not clamped.
        put(new ScriptOverrides.Coolant(id, false, heat));
    }

    public void addReactorFluidCoolant(String id, int heatPerBucket) {
        put(new ScriptOverrides.Coolant(id, true, heatPerBucket));
    }
}
