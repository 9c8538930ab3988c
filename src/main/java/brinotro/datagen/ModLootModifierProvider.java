/*
 * Generates a single global loot modifier. Whenever the vanilla ancient city chest table is
 * rolled, AddItemModifier adds raw resonite, with 1 and 3 passed as its numeric arguments.
 */
package brinotro.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.data.GlobalLootModifierProvider;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

import brinotro.loot.AddItemModifier;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;

/**
 * Global loot modifiers of the mod.
 */
public class ModLootModifierProvider extends GlobalLootModifierProvider {

    public ModLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "brinotro");
    }

    @Override
    protected void start() {
        // The name given to add becomes the modifier's id in the "brinotro" namespace.
        add("resonite_in_ancient_city",
                new AddItemModifier(
                        new LootItemCondition[] {
                                LootTableIdCondition.builder(ResourceLocation.withDefaultNamespace(
                                        "chests/ancient_city")).build()
                        },
                        ModMaterials.get(PoeMaterial.RESONITE).raw().get(),
                        1, 3));
    }
}
