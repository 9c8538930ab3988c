/*
 * Builds tag keys for blocks and items, some in the mod's own "brinotro" namespace and some in the
 * shared "c" namespace. Creating a TagKey only names a tag. Which blocks or items belong to it
 * comes from data files. The constants cover tool mining levels and a few item groupings. The
 * static methods derive per-material keys from PoeMaterial.id(), and ModToolTiers and ModTools
 * build on them.
 */
package brinotro.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import brinotro.material.PoeMaterial;

public final class ModTags {
    public static final TagKey<Block> NEEDS_RESONITE_TOOL = block("needs_resonite_tool");
    public static final TagKey<Block> NEEDS_PYRIUM_TOOL = block("needs_pyrium_tool");
    public static final TagKey<Block> NEEDS_NYXIUM_TOOL = block("needs_nyxium_tool");
    public static final TagKey<Block> MINEABLE_WITH_PAXEL = block("mineable/paxel");

    public static final TagKey<Item> POOL_TAG_EXCLUDED = ItemTags.create(id("pool_tag_excluded"));
    public static final TagKey<Item> PLASMA_CELLS      = ItemTags.create(id("plasma_cells"));
    public static final TagKey<Item> CRYO_CAPSULES     = ItemTags.create(id("cryo_capsules"));

    private ModTags() {
    }

    /**
     * Builds the "blocks this tier cannot mine" tag handed to each tool tier. For a material whose
     * id() is "x", the key is brinotro:incorrect_for_x_tool.
     */
    public static TagKey<Block> incorrectFor(PoeMaterial material) {
        return block("incorrect_for_" + material.id() + "_tool");
    }

    // shared tags in the common "c" namespace
    public static TagKey<Block> oresBlock(PoeMaterial m) { return BlockTags.create(common("ores/" + m.id())); }
    /**
     * Uses the same "ores/<id>" path as oresBlock, but as an item tag, so the ore block and its
     * item form share one name in two registries.
     */
    public static TagKey<Item> oresItem(PoeMaterial m) { return ItemTags.create(common("ores/" + m.id())); }
    /**
     * Takes a plain name rather than a material, so storage-block tags can be made for names that
     * are not PoeMaterial ids; storageItem mirrors it for the item form.
     */
    public static TagKey<Block> storageBlock(String name) { return BlockTags.create(common("storage_blocks/" + name)); }
    public static TagKey<Item> storageItem(String name) { return ItemTags.create(common("storage_blocks/" + name)); }
    public static TagKey<Item> raw(PoeMaterial m) { return ItemTags.create(common("raw_materials/" + m.id())); }
    public static TagKey<Item> ingot(PoeMaterial m) { return ItemTags.create(common("ingots/" + m.id())); }
    public static TagKey<Item> nugget(PoeMaterial m) { return ItemTags.create(common("nuggets/" + m.id())); }
    /**
     * The raw, ingot, nugget and dust keys all follow the "<kind>/<material id>" layout in "c".
     * ingot() is what ModToolTiers uses as the repair ingredient.
     */
    public static TagKey<Item> dust(PoeMaterial m) { return ItemTags.create(common("dusts/" + m.id())); }

    /**
     * Public so that callers can build other "c" identifiers with the same namespace.
     */
    public static ResourceLocation common(String path) {
        return ResourceLocation.fromNamespaceAndPath("c", path);
    }

    /**
     * Only for block tags in the mod's own namespace; the item constants call ItemTags.create with
     * id() directly.
     */
    private static TagKey<Block> block(String path) {
        return BlockTags.create(id(path));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("brinotro", path);
    }
}
