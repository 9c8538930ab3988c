/*
 * Generates the data files for the building blocks. For every BuildingType, the blockstate points
 * each state of the full block at a hand-made model that already exists. Types whose shapes() is
 * true also get generated slab and stairs models, built from a separate single texture. States and
 * ItemModels are independent providers that share the static path helpers. The item models use as
 * parents the same full-block model and the block/<id>_slab and block/<id>_stairs models that
 * States writes, so those names must stay in step.
 */
package brinotro.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;

/** Modelos, blockstates e itens dos blocos de construção. */
public final class BuildingData {

    /**
     * Holds only static helpers and nested providers, so it is never instantiated.
     */
    private BuildingData() {}

    /** Modelo existente do bloco completo. */
    static ResourceLocation model(BuildingType type) {
        // Resolves to brinotro:block/building/<id>; the model is read from resources, not
        // generated here.
        return ResourceLocation.fromNamespaceAndPath("brinotro",
                "block/building/" + type.id());
    }

    /** Textura única (para derivar slab/escadas). */
    static String layer(BuildingType type) {
        // Render type applied to every derived slab and stairs model: TINTED_GLASS gets
        // "translucent" so partial alpha blends, and every other kind gets "cutout_mipped".
        return type.kind() == BuildingType.Kind.TINTED_GLASS ? "translucent" : "cutout_mipped";
    }

    /** Textura única (para derivar slab/escadas). */
    static ResourceLocation single(BuildingType type) {
        // The "_single" texture fills the bottom, top and side faces of every slab and stair
        // model, instead of reusing the full block's model.
        return ResourceLocation.fromNamespaceAndPath("brinotro",
                "block/building/" + type.id() + "_single");
    }

    public static class States extends BlockStateProvider {
        public States(PackOutput output, ExistingFileHelper files) {
            super(output, "brinotro", files);
        }

        @Override
        public String getName() {
            return "Block States: brinotro (construção)";
        }

        @Override
        protected void registerStatesAndModels() {
            for (BuildingType type : BuildingType.values()) {
                // Every BuildingType needs an entry in BuildingBlocks.BLOCK, or the lookup fails
                // during generation.
                Block block = BuildingBlocks.BLOCK.get(type).get();
                // Uses the existing-file lookup because this model is hand-made, so the helper can
                // reject a path that is absent from resources.
                ModelFile model = models().getExistingFile(BuildingData.model(type));
                // All states map to one unrotated model, so the full block looks the same whatever
                // its properties.
                getVariantBuilder(block).forAllStates(state ->
                        ConfiguredModel.builder().modelFile(model).build());

                if (type.shapes()) {
                    ResourceLocation texture = BuildingData.single(type);
                    String n = type.id();
                    // Names sit directly under block/, so type id "x" yields block/x_slab, the
                    // path ItemModels uses as a parent.
                    ModelFile slab = models().slab(n + "_slab", texture, texture, texture)
                            .renderType(BuildingData.layer(type));
                    ModelFile slabTop = models().slabTop(n + "_slab_top", texture, texture, texture)
                            .renderType(BuildingData.layer(type));
                    // The double slab reuses the full block's model rather than a generated one.
                    slabBlock(BuildingBlocks.SLAB.get(type).get(), slab, slabTop, model);

                    ModelFile stairs = models().stairs(n + "_stairs", texture, texture, texture)
                            .renderType(BuildingData.layer(type));
                    ModelFile inner = models().stairsInner(n + "_stairs_inner", texture, texture, texture)
                            .renderType(BuildingData.layer(type));
                    ModelFile outer = models().stairsOuter(n + "_stairs_outer", texture, texture, texture)
                            .renderType(BuildingData.layer(type));
                    // stairsBlock derives every facing, half and shape variant from these three
                    // models by rotation.
                    stairsBlock(BuildingBlocks.STAIRS.get(type).get(), stairs, inner, outer);
                }
            }
        }
    }

    public static class ItemModels extends ItemModelProvider {
        public ItemModels(PackOutput output, ExistingFileHelper files) {
            super(output, "brinotro", files);
        }

        @Override
        public String getName() {
            return "Item Models: brinotro (construção)";
        }

        @Override
        protected void registerModels() {
            for (BuildingType type : BuildingType.values()) {
                // The full block's item renders with the same existing model as the placed block.
                withExistingParent(type.id(), BuildingData.model(type));
                if (type.shapes()) {
                    // These parent paths must match the model names chosen in States, or
                    // generation points at missing models.
                    withExistingParent(type.id() + "_slab",
                            modLoc("block/" + type.id() + "_slab"));
                    withExistingParent(type.id() + "_stairs",
                            modLoc("block/" + type.id() + "_stairs"));
                }
            }
        }
    }
}
