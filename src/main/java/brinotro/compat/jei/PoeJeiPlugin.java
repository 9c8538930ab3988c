/*
 * Registers the mod's JEI categories, recipes, catalysts, transfer handlers, info pages and screen
 * exclusion areas. Generation categories start with no recipes. When the runtime becomes
 * available, refresh fills them from ClientPoolData, and a listener on ClientPoolData runs refresh
 * again whenever it fires. The static runtime and CURRENT fields are shared by refresh,
 * showRecipes and the runtime callbacks. CURRENT records which generation pages are live, so
 * refresh can hide them before adding fresh ones. showRecipes lets other code open JEI once a
 * runtime exists.
 */
package brinotro.compat.jei;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import brinotro.client.gui.PoeScreen;
import brinotro.factory.CellFactoryBlockEntity;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.material.PoeMaterial;
import brinotro.network.ClientPoolData;
import brinotro.network.PoolSyncPayload;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModMenus;
import brinotro.registry.ModRecipes;
import brinotro.techtable.AutoTechTableMenu;
import brinotro.techtable.TechTableMenu;

/**
 * JEI integration: one category per generation pool (all backed by {@link GenerationRecipe}), tech table,
 * cell factory, cryo freezer and ore refinery categories, plus info pages for machines and items.
 * Generation pages hold up to 54 entries, sorted by weight descending, and are rebuilt whenever
 * pool data is synced; previously shown pages are hidden first.
 */
@JeiPlugin
public class PoeJeiPlugin implements IModPlugin {

    /**
     * The identifier JEI uses for this plugin.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("brinotro", "jei_plugin");

    /** Machine per pool; both nutritive pools share a machine. */
    private static final Map<String, Supplier<? extends ItemLike>> POOL_MACHINES = new LinkedHashMap<>();
    static {
        // Insertion order here sets the order of the generation categories, because TYPES is built
        // by iterating these keys.
        POOL_MACHINES.put("mineral", ModItems.MINERAL_GENERATOR);
        POOL_MACHINES.put("pastoril", ModItems.PASTORAL_GENERATOR);
        POOL_MACHINES.put("sombrio", ModItems.SHADOW_GENERATOR);
        POOL_MACHINES.put("nutritivo_terra", ModItems.NUTRITIVE_GENERATOR);
        POOL_MACHINES.put("nutritivo_oceano", ModItems.NUTRITIVE_GENERATOR);
    }

    /** One category (and recipe type) per pool. */
    private static final Map<String, RecipeType<GenerationRecipe>> TYPES = new LinkedHashMap<>();
    static {
        // One recipe type per pool key, for example generation_mineral. Every TYPES key therefore
        // has a machine, which registerCategories and registerRecipeCatalysts rely on.
        for (String pool : POOL_MACHINES.keySet())
            TYPES.put(pool, RecipeType.create("brinotro", "generation_" + pool, GenerationRecipe.class));
    }

    /**
     * Pool key to the generation pages currently added to JEI's recipe manager. An entry can be an
     * empty list when a pool had nothing to show.
     */
    private static final Map<String, List<GenerationRecipe>> CURRENT = new HashMap<>();
    /**
     * Null whenever JEI's runtime is unavailable. showRecipes and refresh return early in that
     * case.
     */
    private static IJeiRuntime runtime;
    /**
     * Ensures the pool-data listener is added once per class load, even if the runtime becomes
     * available again later.
     */
    private static boolean listenerRegistered;

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        for (var entry : TYPES.entrySet()) {
            ItemStack machine = new ItemStack(POOL_MACHINES.get(entry.getKey()).get());
            registration.addRecipeCategories(new GenerationCategory(entry.getValue(), entry.getKey(), machine, gui));
        }
        registration.addRecipeCategories(new TechTableCategory(gui));
        registration.addRecipeCategories(new CellFactoryCategory(gui));
        registration.addRecipeCategories(new CryoFreezerCategory(gui));
        registration.addRecipeCategories(new OreRefineryCategory(gui));
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        registration.addRecipeTransferHandler(
                new TechTableTransferHandler<>(TechTableMenu.class, ModMenus.TECH_TABLE.get(), helper),
                TechTableCategory.TYPE);
        registration.addRecipeTransferHandler(
                new TechTableTransferHandler<>(AutoTechTableMenu.class, ModMenus.AUTOMATED_TECH_TABLE.get(), helper),
                TechTableCategory.TYPE);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes that need the client level are skipped when no level is loaded. The cryo freezer
        // products and the info pages are registered either way.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            registration.addRecipes(TechTableCategory.TYPE,
                    level.getRecipeManager().getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get()));
            registration.addRecipes(CellFactoryCategory.TYPE, CellFactoryBlockEntity.recipes(level));
            registration.addRecipes(OreRefineryCategory.TYPE, OreRefineryCategory.displays(level));
        }
        // The freezer's product enum constants themselves serve as the recipes.
        registration.addRecipes(CryoFreezerCategory.TYPE, List.of(CryoFreezerBlockEntity.Product.values()));
        registration.addIngredientInfo(new ItemStack(ModItems.ARCANE_INFUSER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.arcane_infuser"));
        registration.addIngredientInfo(new ItemStack(ModItems.REPLICATION_CHAMBER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.replication_chamber"));
        registration.addIngredientInfo(new ItemStack(ModItems.EXPERIENCE_DISTILLER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.experience_distiller"));
        registration.addIngredientInfo(new ItemStack(ModItems.OXYGEN_GENERATOR.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.oxygen_generator"));
        registration.addIngredientInfo(new ItemStack(ModItems.PLANTER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.planter"));
        registration.addIngredientInfo(new ItemStack(ModItems.PLASMA_ALCHEMIST.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.plasma_alchemist"));
        // Dusts of all smeltable materials share one info page.
        java.util.List<ItemStack> dusts = new java.util.ArrayList<>();
        // Only materials flagged as smeltable contribute a dust to the shared page.
        for (var m : PoeMaterial.values())
            if (m.smeltable()) dusts.add(new ItemStack(ModMaterials.get(m).dust().get()));
        registration.addIngredientInfo(dusts, VanillaTypes.ITEM_STACK,
                Component.translatable("jei.brinotro.dust"));
        // Zenithium dust gets a page of its own, separate from the shared dust page.
        registration.addIngredientInfo(new ItemStack(ModMaterials.get(PoeMaterial.ZENITHIUM).dust().get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.zenithium_dust"));
        registration.addIngredientInfo(
                ModItems.DRONES.values().stream().map(d -> new ItemStack(d.get())).toList(),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.drone"));
        registration.addIngredientInfo(
                ModItems.GAUNTLETS.values().stream().map(d -> new ItemStack(d.get())).toList(),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.plasma_gauntlet"));
        registration.addIngredientInfo(new ItemStack(ModItems.CRYO_CAPSULE.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.cryo_capsule"));
        registration.addIngredientInfo(new ItemStack(ModItems.FORCE_FIELD.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.force_field"));
        registration.addIngredientInfo(new ItemStack(ModFluids.CRYOFLUID_BUCKET.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.cryofluid"));
        // Endgame machines and items, keyed by their info translation suffix:
        for (var entry : new String[][] {
                {"temporal_accelerator"}, {"dimensional_portal"}, {"matter_recycler"}, {"matter_scanner"},
                {"matter_replicator"}, {"pattern_chip"}, {"plasma_matter_bucket"}, {"research_lab"}}) {
            // Maps each suffix to its item. The default branch serves research_lab, the last
            // suffix listed, and the same suffix also forms the translation key.
            Item it = switch (entry[0]) {
                case "temporal_accelerator" -> ModItems.TEMPORAL_ACCELERATOR.get();
                case "dimensional_portal" -> ModItems.DIMENSIONAL_PORTAL.get();
                case "matter_recycler" -> ModItems.MATTER_RECYCLER.get();
                case "matter_scanner" -> ModItems.MATTER_SCANNER.get();
                case "matter_replicator" -> ModItems.MATTER_REPLICATOR.get();
                case "pattern_chip" -> ModItems.PATTERN_CHIP.get();
                case "plasma_matter_bucket" -> ModFluids.PLASMA_MATTER_BUCKET.get();
                default -> ModItems.RESEARCH_LAB.get();
            };
            registration.addIngredientInfo(new ItemStack(it), VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.brinotro." + entry[0]));
        }
        registration.addIngredientInfo(new ItemStack(ModItems.STRUCTURE_FLUID_PORT.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.fluid_port"));
        registration.addIngredientInfo(new ItemStack(ModItems.QUANTUM_BRIDGE.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.quantum_bridge"));
        registration.addIngredientInfo(
                ModItems.HOLO_TABLETS.stream().map(t -> new ItemStack(t.get())).toList(),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.holo_tablet"));
        registration.addIngredientInfo(new ItemStack(ModItems.FLUID_PIPE.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.fluid_pipe"));
        registration.addIngredientInfo(new ItemStack(ModFluids.EXPERIENCE_BUCKET.get()),
                VanillaTypes.ITEM_STACK, Component.translatable("jei.brinotro.experience_bucket"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalysts(TechTableCategory.TYPE,
                ModItems.TECH_TABLE.get(), ModItems.AUTOMATED_TECH_TABLE.get());
        registration.addRecipeCatalysts(CellFactoryCategory.TYPE, ModItems.CELL_FACTORY.get());
        registration.addRecipeCatalysts(CryoFreezerCategory.TYPE, ModItems.CRYO_FREEZER.get());
        registration.addRecipeCatalysts(OreRefineryCategory.TYPE, ModItems.ORE_REFINERY.get());
        for (var entry : TYPES.entrySet())
            registration.addRecipeCatalysts(entry.getValue(), POOL_MACHINES.get(entry.getKey()).get());
    }

    /** Keeps JEI clear of the extra areas each {@link PoeScreen} reports. */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // A generic handler covers every PoeScreen subclass, so JEI avoids each screen's reported
        // extra areas.
        registration.addGenericGuiContainerHandler(PoeScreen.class, new IGuiContainerHandler<PoeScreen<?>>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(PoeScreen<?> screen) {
                return screen.extraAreas();
            }
        });
    }

    /** Opens JEI focused on the recipes producing a stack; returns false if JEI isn't available. */
    public static boolean showRecipes(ItemStack stack) {
        // Returns false without a runtime or for an empty stack. Otherwise JEI opens focused on
        // recipes that have the stack as an output.
        if (runtime == null || stack.isEmpty()) return false;
        runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
        return true;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime must be stored before refresh runs, because refresh returns early while it
        // is null.
        runtime = jeiRuntime;
        // Pages recorded for an earlier runtime are dropped rather than hidden, since that runtime
        // is no longer in use.
        CURRENT.clear();
        if (!listenerRegistered) {
            // The listener calls refresh, which checks the runtime itself. Updates that arrive
            // while JEI is unavailable are therefore ignored.
            ClientPoolData.addListener(PoeJeiPlugin::refresh);
            listenerRegistered = true;
        }
        refresh();
    }

    @Override
    public void onRuntimeUnavailable() {
        // Clearing the runtime makes showRecipes return false and stops refresh until JEI becomes
        // available again.
        runtime = null;
        CURRENT.clear();
    }

    private static void refresh() {
        // Returns early until JEI is running and pool data has been synced at least once.
        if (runtime == null || !ClientPoolData.hasData()) return;
        var pools = ClientPoolData.get();
        for (var entry : TYPES.entrySet()) {
            // The previous pages are removed from CURRENT and hidden before the new ones are
            // added. Without this, stale weights would stay visible beside the fresh pages.
            List<GenerationRecipe> old = CURRENT.remove(entry.getKey());
            if (old != null && !old.isEmpty())
                runtime.getRecipeManager().hideRecipes(entry.getValue(), old);

            // A pool missing from the synced data yields null tiers, so buildPages returns no
            // pages. CURRENT then records an empty list for that pool.
            List<GenerationRecipe> pages = buildPages(entry.getKey(), pools.get(entry.getKey()));
            if (!pages.isEmpty())
                runtime.getRecipeManager().addRecipes(entry.getValue(), pages);
            CURRENT.put(entry.getKey(), pages);
        }
    }

    /**
     * Turns one pool's tiers into paged recipes. The list index t becomes tier t + 1, and empty
     * tiers produce no page, although later tiers keep their numbers.
     */
    private static List<GenerationRecipe> buildPages(String poolKey, List<List<PoolSyncPayload.Entry>> tiers) {
        List<GenerationRecipe> pages = new ArrayList<>();
        if (tiers == null) return pages;
        for (int t = 0; t < tiers.size(); t++) {
            // Sorting a copy leaves the synced list untouched.
            List<PoolSyncPayload.Entry> entries = new ArrayList<>(tiers.get(t));
            if (entries.isEmpty()) continue;
            // Heaviest entries come first, so the first page holds the most likely results.
            entries.sort(Comparator.comparingInt(PoolSyncPayload.Entry::weight).reversed());
            // The total covers the whole tier, not just one page, and every page of that tier
            // receives it.
            int total = entries.stream().mapToInt(PoolSyncPayload.Entry::weight).sum();
            // 54 entries per page
            int pageCount = (entries.size() + GenerationCategory.PER_PAGE - 1) / GenerationCategory.PER_PAGE;
            for (int p = 0; p < pageCount; p++) {
                int from = p * GenerationCategory.PER_PAGE;
                // The last page is cut short. With 120 entries, the pages cover 0 to 54, 54 to 108
                // and 108 to 120.
                int to = Math.min(entries.size(), from + GenerationCategory.PER_PAGE);
                // Pages are numbered from 1 along with pageCount. List.copyOf snapshots the slice,
                // so the page does not depend on the working list.
                pages.add(new GenerationRecipe(poolKey, t + 1, List.copyOf(entries.subList(from, to)), total,
                        p + 1, pageCount));
            }
        }
        return pages;
    }
}
