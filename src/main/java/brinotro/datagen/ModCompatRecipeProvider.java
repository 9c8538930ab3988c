/*
 * Generates recipe JSON files that turn each material's raw form, ore or ingot into this mod's
 * dust, and in one case a nugget, for the machines of several other mods, all under the brinotro
 * namespace. run loops over every PoeMaterial and builds one JsonObject per machine with the small
 * static helpers at the bottom. It hands each object to save, which puts a NeoForge mod_loaded
 * condition list in front so the recipe is skipped when the target mod is absent. Each write
 * returns a future, and run returns a single future that completes once every file is written.
 */
package brinotro.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import brinotro.material.PoeMaterial;

public class ModCompatRecipeProvider implements DataProvider {

    /**
     * Public list of the eleven mod ids that the recipe groups in run target.
     */
    public static final List<String> MODS = List.of("mekanism", "create", "thermal",
            "immersiveengineering", "occultism", "alltheores", "enderio", "oritech", "modern_industrialization",
            "actuallyadditions", "energizedpower");

    /**
     * Resolves recipe ids to data/<namespace>/recipe/<path>.json inside the generated data pack.
     */
    private final PackOutput.PathProvider recipes;

    public ModCompatRecipeProvider(PackOutput output) {
        this.recipes = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
    }

    @Override
    public String getName() {
        return "Recipes: brinotro (pós nos trituradores de outros mods)";
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        List<CompletableFuture<?>> futures = new ArrayList<>();
        // Each material yields fifteen files that share the ids built just below: a material with
        // id "foo" reads c:raw_materials/foo, c:ores/foo and c:ingots/foo, and outputs
        // brinotro:foo_dust.
        for (PoeMaterial m : PoeMaterial.values()) {
            String rawTag = "c:raw_materials/" + m.id();
            String oreTag = "c:ores/" + m.id();
            String ingotTag = "c:ingots/" + m.id();
            String out = "brinotro:" + m.id() + "_dust";
            String nug = "brinotro:" + m.id() + "_nugget";
            // Only the file-name stem, e.g. "foo_dust", so paths end in foo_dust_from_raw,
            // _from_ore or _from_ingot and the files of one material never collide.
            String n = m.id() + "_dust";

            // Mekanism — Enriching: raw / ore (dois inputs) → 2 dust; Crushing: ingot → 1 dust
            JsonObject en1 = type("mekanism:enriching");
            // sizedTag writes a count next to the tag, unlike the plain tag ingredients the other
            // machines use.
            en1.add("input", sizedTag(rawTag, 1));
            en1.add("output", stack(out, 2));
            futures.add(save(cache, "mekanism", "enriching/" + n + "_from_raw", en1, "mekanism"));
            JsonObject en2 = type("mekanism:enriching");
            en2.add("input", sizedTag(oreTag, 1));
            en2.add("output", stack(out, 2));
            futures.add(save(cache, "mekanism", "enriching/" + n + "_from_ore", en2, "mekanism"));
            JsonObject cr = type("mekanism:crushing");
            cr.add("input", sizedTag(ingotTag, 1));
            cr.add("output", stack(out, 1));
            // An ingot crushes back into one dust, half the two that enriching gives for raw or
            // ore.
            futures.add(save(cache, "mekanism", "crushing/" + n + "_from_ingot", cr, "mekanism"));

            // Create — Crushing (1 raw → 1 dust + 0,25 dust + 0,75 experience nugget)
            JsonObject cc = type("create:crushing");
            cc.add("ingredients", array(tag(rawTag)));
            cc.addProperty("processing_time", 400);
            // Only the second dust and the experience nugget carry a chance, so a run gives one
            // sure dust, a second dust 25% of the time and a nugget 75% of the time.
            JsonObject dustExtra = stack(out, 1); dustExtra.addProperty("chance", 0.25f);
            JsonObject xpNug = stack("create:experience_nugget", 1); xpNug.addProperty("chance", 0.75f);
            cc.add("results", array(stack(out, 1), dustExtra, xpNug));
            futures.add(save(cache, "create", "crushing/" + n + "_from_raw", cc, "create"));

            // Create — Milling (1 raw → 1 dust)
            JsonObject mlo = type("create:milling");
            mlo.add("ingredients", array(tag(rawTag)));
            mlo.addProperty("processing_time", 200);
            mlo.add("results", array(stack(out, 1)));
            futures.add(save(cache, "create", "milling/" + n + "_from_raw", mlo, "create"));

            // Thermal — Pulverizer (1 raw → ~2 dust, energia)
            JsonObject pul = type("thermal:pulverizer");
            pul.add("ingredient", tag(rawTag));
            // Built by hand rather than with stack because this result uses an "item" key instead
            // of "id".
            JsonObject r = new JsonObject(); r.addProperty("item", out); r.addProperty("count", 2);
            pul.add("result", array(r));
            pul.addProperty("energy", 4000);
            // Two mod ids give two conditions, so this recipe loads only when both mods are
            // present.
            futures.add(save(cache, "thermal", "pulverizer/" + n + "_from_raw", pul, "thermal", "thermal_expansion"));

            // Immersive Engineering — Crusher (1 raw → 2 dust)
            JsonObject ie = type("immersiveengineering:crusher");
            ie.addProperty("energy", 6000);
            ie.add("input", tag(rawTag));
            ie.add("result", stack(out, 2));
            futures.add(save(cache, "immersiveengineering", "crusher/" + n + "_from_raw", ie, "immersiveengineering"));

            // Occultism — Crushing (1 raw → 2 dust)
            JsonObject oc = type("occultism:crushing");
            oc.add("ingredient", tag(rawTag));
            // The extra type key sits beside the usual id and count that stack writes.
            JsonObject occOut = stack(out, 2); occOut.addProperty("type", "occultism:item");
            oc.add("result", occOut);
            futures.add(save(cache, "occultism", "crushing/" + n + "_from_raw", oc, "occultism"));

            // Ore Hammers (All the Ores) — martelo de minério + raw → 1 dust
            JsonObject ad = type("minecraft:crafting_shapeless");
            ad.addProperty("category", "misc");
            // A shapeless crafting recipe rather than a machine one: any item in the ore hammers
            // tag plus one raw item gives one dust.
            ad.add("ingredients", array(tag("alltheores:ore_hammers"), tag(rawTag)));
            ad.add("result", stack(out, 1));
            futures.add(save(cache, "alltheores", "hammer/" + n + "_from_raw", ad, "alltheores"));

            // Ender IO — SAG Milling (1 raw → 2 dust)
            JsonObject eio = type("enderio:sag_milling");
            eio.addProperty("energy", 2400);
            eio.add("input", tag(rawTag));
            // Each entry of outputs wraps the stack under an "item" key.
            JsonObject eio0 = new JsonObject(); eio0.add("item", stack(out, 2));
            eio.add("outputs", array(eio0));
            futures.add(save(cache, "enderio", "sag_milling/" + n + "_from_raw", eio, "enderio"));

            // Oritech — Pulverizer (1 raw → 2 dust) e Grinder (1 raw → 2 dust + 1 nugget)
            JsonObject op = type("oritech:pulverizer");
            op.add("ingredients", array(tag(rawTag)));
            op.add("results", array(stack(out, 2)));
            op.addProperty("time", 100);
            futures.add(save(cache, "oritech", "pulverizer/" + n + "_from_raw", op, "oritech"));
            JsonObject og = type("oritech:grinder");
            og.add("ingredients", array(tag(rawTag)));
            // The grinder gives the same two dust as the pulverizer plus one nugget, with a
            // smaller time value.
            og.add("results", array(stack(out, 2), stack(nug, 1)));
            og.addProperty("time", 40);
            futures.add(save(cache, "oritech", "grinder/" + n + "_from_raw", og, "oritech"));

            // Modern Industrialization — Macerator (1 raw → 2 dust)
            JsonObject mi = type("modern_industrialization:macerator");
            mi.addProperty("duration", 100);
            mi.addProperty("eu", 2);
            // Inputs and outputs here use amount with tag or item, so neither tag nor stack fits.
            JsonObject miIn = new JsonObject(); miIn.addProperty("amount", 1); miIn.addProperty("tag", rawTag);
            mi.add("item_inputs", array(miIn));
            JsonObject miOut = new JsonObject(); miOut.addProperty("amount", 2); miOut.addProperty("item", out);
            mi.add("item_outputs", array(miOut));
            futures.add(save(cache, "modern_industrialization", "macerator/" + n + "_from_raw", mi, "modern_industrialization"));

            // Actually Additions — Crushing (1 raw → 2 dust)
            JsonObject aa = type("actuallyadditions:crushing");
            aa.add("ingredient", tag(rawTag));
            // The result array holds an object whose own result key carries the stack.
            JsonObject aaR = new JsonObject(); aaR.add("result", stack(out, 2));
            aa.add("result", array(aaR));
            futures.add(save(cache, "actuallyadditions", "crushing/" + n + "_from_raw", aa, "actuallyadditions"));

            // Energized Power — Pulverizer
            JsonObject ep = type("energizedpower:pulverizer");
            ep.add("ingredient", tag(rawTag));
            JsonObject epO = new JsonObject(); JsonObject epI = new JsonObject();
            // The output item is a bare id with no count, nested under output with the chance
            // lists beside it.
            epI.addProperty("item", out); epO.add("output", epI);
            epO.add("percentages", numbers(1.0, 1.0));
            // The advanced list repeats the two 1.0 entries and adds a third of 0.25.
            epO.add("percentagesAdvanced", numbers(1.0, 1.0, 0.25));
            ep.add("output", epO);
            futures.add(save(cache, "energizedpower", "pulverizer/" + n + "_from_raw", ep, "energizedpower"));
        }
        // allOf needs an array; the returned future completes only after every save future, so the
        // generator waits for all files.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    /**
     * Builds the file in two steps: first the condition array with one mod_loaded entry per id
     * passed in, then every top-level entry of json added after it, so the conditions key comes
     * first. Folder "create" and path "milling/foo_dust_from_raw" give the id
     * brinotro:compat/create/milling/foo_dust_from_raw, written to
     * data/brinotro/recipe/compat/create/milling/foo_dust_from_raw.json.
     */
    private CompletableFuture<?> save(CachedOutput cache, String folder, String path, JsonObject json, String... onlyIfModLoaded) {
        JsonObject root = new JsonObject();
        JsonArray conds = new JsonArray();
        for (String mod : onlyIfModLoaded) {
            JsonObject c = new JsonObject();
            c.addProperty("type", "neoforge:mod_loaded");
            c.addProperty("modid", mod);
            conds.add(c);
        }
        root.add("neoforge:conditions", conds);
        json.entrySet().forEach(e -> root.add(e.getKey(), e.getValue()));

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("brinotro", "compat/" + folder + "/" + path);
        return DataProvider.saveStable(cache, root, this.recipes.json(id));
    }

    /**
     * Shared builders: type starts a recipe with its type key, tag and sizedTag make tag
     * ingredients, stack makes an id plus count item, and array and numbers wrap their varargs in
     * a JsonArray in argument order.
     */
    private static JsonObject type(String type) { JsonObject j = new JsonObject(); j.addProperty("type", type); return j; }
    private static JsonObject tag(String t) { JsonObject j = new JsonObject(); j.addProperty("tag", t); return j; }
    private static JsonObject sizedTag(String t, int count) { JsonObject j = tag(t); j.addProperty("count", count); return j; }
    private static JsonObject stack(String id, int count) {
        JsonObject j = new JsonObject(); j.addProperty("id", id); j.addProperty("count", count); return j;
    }
    private static JsonArray array(JsonObject... objs) { JsonArray a = new JsonArray(); for (JsonObject o : objs) a.add(o); return a; }
    private static JsonArray numbers(double... vals) { JsonArray a = new JsonArray(); for (double v : vals) a.add(v); return a; }
}
