/*
 * Registers with KubeJS the BrinoTroEvents group and its server-side configs event, plus recipe
 * schemas so scripts can write tech_table and cell_factory recipes. Each schema is an ordered list
 * of RecipeKeys naming the recipe's JSON fields. Optional keys carry defaults used when a script
 * omits them. RESULT is shared by both schemas. PoeKubeJSBridge posts the event through CONFIGS
 * after clearing earlier KubeJS overrides.
 */
package brinotro.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.component.BooleanComponent;
import dev.latvian.mods.kubejs.recipe.component.IngredientComponent;
import dev.latvian.mods.kubejs.recipe.component.ItemStackComponent;
import dev.latvian.mods.kubejs.recipe.component.NumberComponent;
import dev.latvian.mods.kubejs.recipe.component.SizedFluidIngredientComponent;
import dev.latvian.mods.kubejs.recipe.component.SizedIngredientComponent;
import dev.latvian.mods.kubejs.recipe.component.StringComponent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * KubeJS wiring: the {@code BrinoTroEvents} event group and KubeJS
 * schemas for the {@code brinotro:tech_table} and
 * {@code brinotro:cell_factory} recipe types.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PoeKubeJSPlugin implements KubeJSPlugin {

    /**
     * The {@code BrinoTroEvents} group; {@code configs} gives server scripts
     * the {@link PoeConfigsKubeEvent} setter API. Posted from {@link PoeKubeJSBridge}.
     */
    public static final EventGroup GROUP = EventGroup.of("BrinoTroEvents");
    // A server-side handler; the bridge checks hasListeners before posting.
    public static final EventHandler CONFIGS = GROUP.server("configs", () -> PoeConfigsKubeEvent.class);

    // ---- recipe schema keys ----

    static final RecipeKey<ItemStack> RESULT =
            ItemStackComponent.ITEM_STACK.outputKey("result");
    // Uses the flat sized-ingredient form as a list under the "ingredients" field.
    static final RecipeKey<List<SizedIngredient>> INGREDIENTS =
            SizedIngredientComponent.FLAT.instance().asList().inputKey("ingredients");
    // The base may be absent from a recipe.
    static final RecipeKey<Ingredient> BASE =
            IngredientComponent.INGREDIENT.inputKey("base").defaultOptional();
    // Left out of a script, copy_components is false.
    static final RecipeKey<Boolean> COPY_COMPONENTS =
            BooleanComponent.BOOLEAN.otherKey("copy_components").optional(false);

    // The order of keys sets the order of positional arguments a script passes when building this
    // recipe.
    static final RecipeSchema TECH_TABLE = new RecipeSchema(
            RESULT, INGREDIENTS, BASE, COPY_COMPONENTS);

    static final RecipeKey<List<SizedIngredient>> FACTORY_INGREDIENTS =
            SizedIngredientComponent.FLAT.instance().asList().inputKey("ingredients");
    // The line string has no default, so scripts must supply it.
    static final RecipeKey<String> FACTORY_LINE =
            StringComponent.STRING.instance().otherKey("line");
    static final RecipeKey<SizedFluidIngredient> FACTORY_FLUID =
            SizedFluidIngredientComponent.FLAT.instance().inputKey("fluid").defaultOptional();
    // Energy defaults to 10000 and time to 200 when a script omits them.
    static final RecipeKey<Integer> FACTORY_ENERGY =
            NumberComponent.INT.otherKey("energy").optional(10000);
    static final RecipeKey<Integer> FACTORY_TIME =
            NumberComponent.INT.otherKey("time").optional(200);

    static final RecipeSchema CELL_FACTORY = new RecipeSchema(
            RESULT, FACTORY_INGREDIENTS, FACTORY_LINE, FACTORY_FLUID, FACTORY_ENERGY, FACTORY_TIME);

    @Override
    public void registerRecipeSchemas(RecipeSchemaRegistry registry) {
        // The id matches the one in TechTableCategory.TYPE.
        registry.register(ResourceLocation.fromNamespaceAndPath("brinotro", "tech_table"), TECH_TABLE);
        registry.register(ResourceLocation.fromNamespaceAndPath("brinotro", "cell_factory"), CELL_FACTORY);
    }

    /** Registers the configs event group. */
    @Override
    public void registerEvents(EventGroupRegistry registry) {
        // Registering the group makes the configs handler reachable from scripts.
        registry.register(GROUP);
    }
}
