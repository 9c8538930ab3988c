/*
 * Opens the mod's built-in tables to CraftTweaker scripts. Each public method builds one
 * ScriptOverrides record and sends it through apply, which wraps it in an undoable Change.
 * Applying a Change adds the record under the CRAFTTWEAKER source, and undoing it removes that
 * same object. Removing and blocking reuse the add records with marker values such as 0, "*" or
 * true, instead of separate types. The text argument is only used for the action's descriptions.
 */
package brinotro.compat.crafttweaker;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.action.base.IUndoableAction;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;

import org.openzen.zencode.java.ZenCodeType;

import brinotro.compat.script.ScriptOverrides;

/**
 * As tabelas que são código no mod, abertas para script. Cada ajuste passa por
 * {@link ScriptOverrides} e pode ser desfeito.
 */
@ZenRegister
@ZenCodeType.Name("mods.brinotro.Configs")
public final class PoeConfigs {
    /**
     * Every member is static, so instances are never needed.
     */
    private PoeConfigs() {}

    /**
     * Holds the override object together with its log text; apply and undo hand the very same
     * object to ScriptOverrides, so undo targets what apply added.
     */
    private record Change(Object change, String text) implements IUndoableAction {
        @Override public void apply() { ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER, change); }
        @Override public void undo() { ScriptOverrides.remove(ScriptOverrides.Source.CRAFTTWEAKER, change); }
        @Override public String describe() { return "Power of Energy: " + text; }
        @Override public String describeUndo() { return "Power of Energy: desfazendo " + text; }
        @Override public String systemName() { return "BrinoTro"; }
    }

    /**
     * Single route for every script method, so each change becomes a CraftTweaker action that can
     * be undone.
     */
    private static void apply(Object change, String text) {
        CraftTweakerAPI.apply(new Change(change, text));
    }

    // ===== Pools =====

    @ZenCodeType.Method
    public static void addPoolEntry(String pool, int tier, String id, int weight,
                                    @ZenCodeType.OptionalInt(1) int min,
                                    @ZenCodeType.OptionalInt(1) int max) {
        // Weight and min are raised to at least 1, and max to at least the clamped min. For
        // example, min 3 and max 2 give max 3, while min 0 and max 0 give 1 and 1.
        apply(new ScriptOverrides.PoolAdd(pool, tier, id, Math.max(1, weight), Math.max(1, min), Math.max(Math.max(1, min), max)),
                "pool " + pool + " T" + tier + " + " + id);
    }

    /** tier <= 0 remove a entrada de todos os tiers. */
    @ZenCodeType.Method
    public static void removePoolEntry(String pool, int tier, String id) {
        // The tier goes through unchanged; only the description text tells an all-tier removal
        // from a single-tier one.
        apply(new ScriptOverrides.PoolRemove(pool, tier, id),
                "pool " + pool + (tier <= 0 ? " (todos os tiers)" : " T" + tier) + " - " + id);
    }

    /** Esvazia o tier inteiro. */
    @ZenCodeType.Method
    public static void clearPool(String pool, int tier) {
        // Clearing is a PoolRemove whose id is "*", with the same record type as a single removal.
        apply(new ScriptOverrides.PoolRemove(pool, tier, "*"), "pool " + pool + " T" + tier + " esvaziado");
    }

    // ===== Combustíveis a plasma =====

    @ZenCodeType.Method
    public static void addPlasmaFuel(String id, int duration, @ZenCodeType.OptionalDouble(1.0) double multiplier) {
        // Duration and multiplier are passed without clamping; the multiplier is 1.0 when omitted.
        apply(new ScriptOverrides.Fuel(id, duration, multiplier), "combustível " + id);
    }

    @ZenCodeType.Method
    public static void removePlasmaFuel(String id) {
        // Removal is a Fuel record with duration 0 and multiplier 0.0.
        apply(new ScriptOverrides.Fuel(id, 0, 0.0), "combustível removido " + id);
    }

    // ===== Valores de mB de matéria =====

    @ZenCodeType.Method
    public static void setMatterValue(String id, int mb) {
        // mb is raised to at least 1, so a set value is never the 0 that blockMatter sends; the
        // log text still shows the raw number, so -5 is stored as 1 but logged as -5.
        apply(new ScriptOverrides.Matter(id, Math.max(1, mb)), "Matéria " + id + " = " + mb + " mB");
    }

    @ZenCodeType.Method
    public static void blockMatter(String id) {
        // Blocking is a Matter record with value 0.
        apply(new ScriptOverrides.Matter(id, 0), "Matéria bloqueada " + id);
    }

    // ===== Captura =====

    @ZenCodeType.Method
    public static void setCaptureTier(String entity, int tier) {
        // Each capture method fills one field of the Capture record and leaves the others null;
        // the tier is not clamped.
        apply(new ScriptOverrides.Capture(entity, tier, null, null), "captura " + entity + " T" + tier);
    }

    @ZenCodeType.Method
    public static void setCaptureBoss(String entity, boolean boss) {
        apply(new ScriptOverrides.Capture(entity, null, boss, null), "captura " + entity + " chefe=" + boss);
    }

    @ZenCodeType.Method
    public static void blockCapture(String entity) {
        // Blocking sets only the last Capture field, to true.
        apply(new ScriptOverrides.Capture(entity, null, null, true), "captura bloqueada " + entity);
    }

    // ===== Plantadores =====

    @ZenCodeType.Method
    public static void setPlantGrowth(String seed, int ticks) {
        // Growth time is at least 1 tick, so 0 is stored as 1.
        apply(new ScriptOverrides.Plant(seed, Math.max(1, ticks), null, null, null), "plantador " + seed + " " + ticks + " ticks");
    }

    @ZenCodeType.Method
    public static void setPlantSoil(String seed, String soil) {
        // The soil id is passed exactly as written.
        apply(new ScriptOverrides.Plant(seed, null, soil, null, null), "plantador " + seed + " solo " + soil);
    }

    @ZenCodeType.Method
    public static void setPlantTier(String seed, int tier) {
        // Tier is clamped into 0 to 5, so 7 becomes 5 and -1 becomes 0; the description shows the
        // unclamped value.
        apply(new ScriptOverrides.Plant(seed, null, null, null, Math.max(0, Math.min(5, tier))), "plantador " + seed + " T" + tier);
    }

    @ZenCodeType.Method
    public static void blockPlant(String seed) {
        // Blocking sets only the fourth Plant field, to true.
        apply(new ScriptOverrides.Plant(seed, null, null, true, null), "plantador bloqueado " + seed);
    }

    // ===== Refrigerantes dos reatores =====
    // Calor por item ou por balde de fluido.

    @ZenCodeType.Method
    public static void addReactorCoolant(String id, int heat) {
        // false marks an item coolant, with heat counted per item.
        apply(new ScriptOverrides.Coolant(id, false, heat), "refrigerante " + id);
    }

    @ZenCodeType.Method
    public static void addReactorFluidCoolant(String id, int heatPerBucket) {
        // true marks a fluid coolant, with heat counted per bucket.
        apply(new ScriptOverrides.Coolant(id, true, heatPerBucket), "refrigerante líquido " + id);
    }
}
