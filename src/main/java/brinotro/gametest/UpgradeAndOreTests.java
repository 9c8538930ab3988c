/*
 * Game tests for the tech table recipes and for ore mining and smelting. techRecipes reads every
 * tech table recipe from the level's recipe manager. input fills a table input from a recipe's own
 * ingredients plus a base stack, and upgradeFor uses both to pick the first component-copying
 * recipe that accepts a base. The tests assemble results and check several things: enchantments,
 * name, wear, custom data, energy and captured mobs carry over; installed modules block exosuit
 * tier-up; exosuit components are made and consumed by the right recipes; ores need a given
 * pickaxe tier; raw ore smelts only for smeltable materials.
 */
package brinotro.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.capture.ContainmentSphereItem;
import brinotro.exosuit.ExosuitComponentItem;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModuleType;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModModules;
import brinotro.registry.ModRecipes;
import brinotro.registry.ModTools;
import brinotro.techtable.TechTableInput;
import brinotro.techtable.TechTableRecipe;
import brinotro.tool.ToolKind;

/**
 * Verifica as regras das receitas da Mesa Tecnológica (upgrade preserva tudo,
 * tier-up não atravessa upgrades) e a mineração e fundição dos minérios.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class UpgradeAndOreTests {

    /**
     * Unwraps each RecipeHolder of the tech table type into its recipe and builds a new list on
     * each call, so callers may filter or loop over it without touching the manager.
     */
    private static List<TechTableRecipe> techRecipes(GameTestHelper h) {
        List<TechTableRecipe> out = new ArrayList<>();
        for (RecipeHolder<TechTableRecipe> r : h.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get()))
            out.add(r.value());
        return out;
    }

    /** Monta o input a partir dos ingredientes de uma receita + um item base. */
    private static TechTableInput input(TechTableRecipe r, ItemStack from) {
        // Takes the first listed item of each sized ingredient, with its count set to the required
        // amount, so the slots meet the recipe exactly; an ingredient that lists no items makes
        // the [0] index throw ArrayIndexOutOfBoundsException.
        List<ItemStack> slots = new ArrayList<>();
        for (SizedIngredient s : r.ingredients())
            slots.add(s.ingredient().getItems()[0].copyWithCount(s.count()));
        while (slots.size() < TechTableRecipe.MAX_INGREDIENTS) slots.add(ItemStack.EMPTY);
        return new TechTableInput(from, slots);
    }

    /**
     * The first filter is a cheap check that keeps only component-copying recipes whose base
     * ingredient accepts the stack; the second runs the full match on an input built from that
     * same recipe. If several match, the recipe manager's order decides which is returned.
     */
    private static Optional<TechTableRecipe> upgradeFor(GameTestHelper h, ItemStack base) {
        return techRecipes(h).stream()
                .filter(r -> r.copyComponents() && r.base().isPresent() && r.base().get().test(base))
                .filter(r -> r.matches(input(r, base), h.getLevel()))
                .findFirst();
    }

    @GameTest(template = "platform")
    public static void upgradeKeepsEnchantsNameAndWear(GameTestHelper h) {
        ItemStack base = new ItemStack(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.PICKAXE));
        var reg = h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        base.enchant(reg.getOrThrow(Enchantments.EFFICIENCY), 4);
        base.enchant(reg.getOrThrow(Enchantments.UNBREAKING), 3);
        base.set(DataComponents.CUSTOM_NAME, Component.literal("Picareta da Sorte"));
        // Half the durability used, e.g. a max of 1000 gives damage 500, so the result must keep
        // the wear as a proportion.
        base.setDamageValue(base.getMaxDamage() / 2);

        TechTableRecipe r = upgradeFor(h, base).orElse(null);
        // assertTrue throws on failure, so the assemble call below only runs with a non-null
        // recipe.
        h.assertTrue(r != null, "sem receita de upgrade para a picareta de Voltium");
        ItemStack res = r.assemble(input(r, base), h.getLevel().registryAccess());

        h.assertTrue(res.is(ModTools.get(PoeMaterial.RESONITE, ToolKind.PICKAXE)), "resultado: picareta de Resonite");
        h.assertValueEqual(res.getEnchantmentLevel(reg.getOrThrow(Enchantments.EFFICIENCY)), 4, "Eficiência");
        h.assertValueEqual(res.getEnchantmentLevel(reg.getOrThrow(Enchantments.UNBREAKING)), 3, "Inquebrável");
        h.assertValueEqual(res.getHoverName().getString(), "Picareta da Sorte", "nome");
        // Wear is compared as a fraction because the higher tier may have a different max damage,
        // e.g. a max of 2000 must come out near 1000. The 0.01 tolerance absorbs the rounding of
        // whole-number damage.
        float wear = (float) res.getDamageValue() / res.getMaxDamage();
        h.assertTrue(Math.abs(wear - 0.5f) < 0.01f, "desgaste proporcional (50%), veio " + wear);
        h.succeed();
    }

    /** Toda receita com copyComponents deve preservar nome, dados customizados (afixos) e energia. */
    @GameTest(template = "platform")
    public static void everyUpgradeKeepsData(GameTestHelper h) {
        int checked = 0;
        for (TechTableRecipe r : techRecipes(h)) {
            // Recipes that do not copy components, or have no base slot, have nothing to carry
            // over and are skipped.
            if (!r.copyComponents() || r.base().isEmpty()) continue;
            // Every item the base ingredient lists is tried, so a base defined by a tag checks
            // each of its members.
            for (ItemStack example : r.base().get().getItems()) {
                ItemStack base = example.copyWithCount(1);
                base.set(DataComponents.CUSTOM_NAME, Component.literal("Teste"));
                CompoundTag data = new CompoundTag();
                // The affix string is only a marker that stands for data another mod might store
                // in custom data; the test just checks that it comes back unchanged.
                data.putString("affix", "apotheosis:teste");
                base.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
                base.set(ModDataComponents.ENERGY.get(), 777);

                TechTableInput in = input(r, base);
                // Base and recipe pairs that do not match are skipped without failing; only
                // assembled results add to the count.
                if (!r.matches(in, h.getLevel())) continue;
                ItemStack res = r.assemble(in, h.getLevel().registryAccess());
                String who = base.getItem() + " -> " + res.getItem();
                h.assertValueEqual(res.getHoverName().getString(), "Teste", "nome em " + who);
                h.assertTrue(res.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                                .copyTag().getString("affix").equals("apotheosis:teste"),
                        "dados extras (afixos) em " + who);
                h.assertValueEqual(res.get(ModDataComponents.ENERGY.get()), 777, "energia em " + who);
                checked++;
            }
        }
        // Requires at least 50 checked pairs, so a change that stops most recipes from matching
        // fails here instead of passing with no checks.
        h.assertTrue(checked >= 50, "poucas receitas de upgrade verificadas: " + checked);
        h.succeed();
    }

    /** Tier-up: sem upgrade sobe; COM upgrade a receita não casa (e o motivo tem que ser o upgrade). */
    @GameTest(template = "platform")
    public static void exosuitTierUpNeedsNoUpgrades(GameTestHelper h) {
        for (ArmorItem.Type piece : ModExosuit.TYPES) {
            ItemStack base = new ItemStack(ModExosuit.get(PoeMaterial.VOLTIUM, piece));
            TechTableRecipe r = upgradeFor(h, base).orElse(null);
            h.assertTrue(r != null, "sem receita Voltium -> Resonite do " + piece.getName());
            ItemStack res = r.assemble(input(r, base), h.getLevel().registryAccess());
            h.assertTrue(res.is(ModExosuit.get(PoeMaterial.RESONITE, piece)), "sobe para Resonite: " + piece.getName());

            // com upgrade instalado a receita de tier-up não pode casar
            ItemStack upgraded = base.copy();
            // Picks the first module type whose fits accepts this piece's index; orElseThrow fails
            // the test if no module fits the piece.
            ModuleType fitting = Arrays.stream(ModuleType.values())
                    .filter(t -> t.fits(ModExosuit.get(PoeMaterial.VOLTIUM, piece).pieceIndex()))
                    .findFirst().orElseThrow();
            upgraded.set(ModDataComponents.MODULES.get(),
                    List.of(InstalledModule.of(new ItemStack(ModModules.get(fitting)))));
            // The same recipe that upgraded the bare piece above must now reject it once a single
            // module is installed.
            h.assertFalse(r.matches(input(r, upgraded), h.getLevel()),
                    "com upgrade não sobe de tier: " + piece.getName());
            // Passing the expected tier-up result checks that the rejection is blamed on the
            // installed modules and not on some other mismatch.
            h.assertTrue(TechTableRecipe.hasUpgradesBlockingTierUp(upgraded, res), "o motivo é o upgrade");
        }
        h.succeed();
    }

    /** Consistência: todo componente do Exosuit tem receita e é pedido pela peça certa, e toda receita da mesa respeita o limite de 6. */
    @GameTest(template = "platform")
    public static void exosuitComponentsInRecipes(GameTestHelper h) {
        List<TechTableRecipe> recipes = techRecipes(h);
        // Pairs each result with its ingredients from both tech table and vanilla crafting
        // recipes, so a component counts whichever way it is made.
        List<Map.Entry<ItemStack, List<Ingredient>>> allRecipes = new ArrayList<>();
        for (TechTableRecipe r : recipes)
            allRecipes.add(Map.entry(r.getResultItem(h.getLevel().registryAccess()), r.ingredients().stream().<Ingredient>map(s -> s.ingredient()).toList()));
        for (RecipeHolder<CraftingRecipe> r : h.getLevel().getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING))
            allRecipes.add(Map.entry(r.value().getResultItem(h.getLevel().registryAccess()), r.value().getIngredients()));

        for (PoeMaterial m : PoeMaterial.values()) {
            for (ExosuitComponentItem.Kind kind : ExosuitComponentItem.Kind.values()) {
                Item c = ModExosuit.component(m, kind);
                // Each component of each material must be the result of at least one recipe.
                h.assertTrue(allRecipes.stream().anyMatch(e -> e.getKey().is(c)), "sem receita do componente " + c);
                // a peça certa tem que pedir esse componente na receita
                boolean head = kind == ExosuitComponentItem.Kind.NIGHT_VISION_LENS || kind == ExosuitComponentItem.Kind.OXYGEN_TANK;
                Item piece = ModExosuit.get(m, head ? ArmorItem.Type.HELMET : ArmorItem.Type.CHESTPLATE);
                h.assertTrue(allRecipes.stream().filter(e -> e.getKey().is(piece))
                                .anyMatch(e -> e.getValue().stream().anyMatch(i -> i.test(new ItemStack(c)))),
                        piece + " deveria pedir " + c);
            }
        }
        // The limit is checked on its own because input() pads only up to MAX_INGREDIENTS and
        // would not flag a recipe that goes over it.
        for (TechTableRecipe r : recipes)
            h.assertTrue(r.ingredients().size() <= TechTableRecipe.MAX_INGREDIENTS, "receita com ingredientes demais: " + r.getResultItem(h.getLevel().registryAccess()));
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void sphereUpgradeKeepsMob(GameTestHelper h) {
        // Uses the first sphere tier, which must upgrade to the entry at index 1.
        ItemStack base = new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get());
        CompoundTag data = new CompoundTag();
        data.putString("Type", "minecraft:pig");
        // The smallest captured payload: an entity type id plus an empty entity tag.
        data.put("Entity", new CompoundTag());
        base.set(ModDataComponents.CAPTURED_ENTITY.get(), CustomData.of(data));

        TechTableRecipe r = upgradeFor(h, base).orElse(null);
        h.assertTrue(r != null, "sem receita T1 -> T2 da esfera");
        ItemStack res = r.assemble(input(r, base), h.getLevel().registryAccess());
        h.assertTrue(res.is(ModItems.CONTAINMENT_SPHERES.get(1).get()), "resultado: esfera T2");
        // The checks below read the captured data back through the sphere's own helpers, so the
        // data component must survive assembly.
        h.assertTrue(ContainmentSphereItem.isFull(res), "o mob foi perdido no upgrade");
        h.assertValueEqual(ContainmentSphereItem.data(res).getString("Type"), "minecraft:pig", "mob guardado");
        h.succeed();
    }

    // === FERRAMENTA CERTA PARA OS MINÉRIOS ===========================================
    // Usa o PRÓPRIO método do jogo (isCorrectToolForDrops): a mesma conta que decide se
    // o bloco quebrado dá drop.

    private static boolean canMine(Item pickaxe, net.minecraft.world.level.block.state.BlockState state) {
        // Builds a new single-item stack on each call and asks the game's own drop rule whether
        // this tool harvests the block state.
        return new ItemStack(pickaxe).isCorrectToolForDrops(state);
    }

    @GameTest(template = "platform")
    public static void oresNeedTheRightPickaxe(GameTestHelper h) {
        // para cada material: a picareta de weak[i] NÃO serve, a de tool[i] serve
        Item[] weak = {
                Items.WOODEN_PICKAXE,
                Items.STONE_PICKAXE,
                Items.DIAMOND_PICKAXE,
                Items.NETHERITE_PICKAXE,
                ModTools.get(PoeMaterial.PYRIUM, ToolKind.PICKAXE),
        };
        Item[] tool = {
                Items.STONE_PICKAXE,
                Items.IRON_PICKAXE,
                ModTools.get(PoeMaterial.RESONITE, ToolKind.PICKAXE),
                ModTools.get(PoeMaterial.PYRIUM, ToolKind.PICKAXE),
                ModTools.get(PoeMaterial.NYXIUM, ToolKind.PICKAXE),
        };
        PoeMaterial[] order = PoeMaterial.values();
        for (int i = 0; i < order.length; i++) {
            // Every ore block listed for the material is tested in its default state.
            for (var ore : ModMaterials.get(order[i]).oreList()) {
                var state = ore.get().defaultBlockState();
                h.assertTrue(canMine(tool[i], state), order[i].id() + ": " + tool[i] + " deveria minerar " + ore.getId());
                h.assertFalse(canMine(weak[i], state), order[i].id() + ": " + weak[i] + " não deveria minerar " + ore.getId());
            }
        }
        // a picareta de Netherite também minera Pyrium
        h.assertTrue(canMine(Items.NETHERITE_PICKAXE, ModMaterials.get(PoeMaterial.PYRIUM).oreList().get(0).get().defaultBlockState()),
                "netherite minera Pyrium");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void oreSmelting(GameTestHelper h) {
        RecipeManager rm = h.getLevel().getRecipeManager();
        for (PoeMaterial m : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            // Looks for a furnace recipe that takes one raw item of the material.
            Optional<RecipeHolder<SmeltingRecipe>> smelt = rm.getRecipeFor(RecipeType.SMELTING,
                    new SingleRecipeInput(new ItemStack(set.raw().get())), h.getLevel());
            if (m.smeltable()) {
                // For smeltable materials the recipe must exist and its result must be that
                // material's ingot.
                h.assertTrue(smelt.isPresent() && smelt.get().value().getResultItem(h.getLevel().registryAccess()).is(set.ingot().get()),
                        m.id() + " bruto deveria virar barra na fornalha");
            } else {
                // For the other materials no smelting recipe may match the raw item at all.
                h.assertTrue(smelt.isEmpty(), m.id() + " bruto NÃO pode ir para a fornalha");
            }
        }
        // Reads Zenithium's flag directly, which confirms that the non-smeltable branch above ran
        // for at least that material.
        h.assertFalse(PoeMaterial.ZENITHIUM.smeltable(), "Zenithium só na Mesa Tecnológica");
        h.succeed();
    }
}
