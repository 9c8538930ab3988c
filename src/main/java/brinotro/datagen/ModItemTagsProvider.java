/*
 * Generates the mod's item tags. Named items go into the mod's own tags, block tags are mirrored
 * into item tags with copy, and per-material tags are nested inside the broader common tags.
 * addTags drives the work: it loops over every PoeMaterial, then calls toolTags, gauntletTags and
 * exosuitTags. Each of those helpers builds a list of tag keys for an item and adds the item to
 * every key in the list.
 */
package brinotro.datagen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTags;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;

/**
 * All item tags: NeoForge common tags ({@code c:}) and the mod's own
 * {@link ModTags}.
 */
public class ModItemTagsProvider extends ItemTagsProvider {

    /**
     * The block tag lookup passed here is what every copy call below reads from, so the block tags
     * provider's output must be supplied. "brinotro" is the namespace given to the base provider.
     */
    public ModItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, ExistingFileHelper files) {
        super(output, lookup, blockTags, "brinotro", files);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // Each tag holds both the plain and the refined variant, so a check against the tag
        // matches either one.
        tag(ModTags.PLASMA_CELLS).add(ModItems.PLASMA_CELL.get(), ModItems.REFINED_PLASMA_CELL.get());
        tag(ModTags.CRYO_CAPSULES).add(ModItems.CRYO_CAPSULE.get(), ModItems.REFINED_CRYO_CAPSULE.get());

        // copy mirrors whatever this data run puts into the block tag into the same-named item
        // tag, so tagged slab and stair blocks also appear as items.
        copy(BlockTags.SLABS, ItemTags.SLABS);
        copy(BlockTags.STAIRS, ItemTags.STAIRS);

        for (var material : PoeMaterial.values()) {
            var mats = ModMaterials.get(material);

            // The raw storage tags are named by prefixing the material id: a material with id foo
            // maps the block tag for raw_foo to the item tag for raw_foo.
            copy(ModTags.oresBlock(material), ModTags.oresItem(material));
            copy(ModTags.storageBlock(material.id()), ModTags.storageItem(material.id()));
            copy(ModTags.storageBlock("raw_" + material.id()),
                    ModTags.storageItem("raw_" + material.id()));

            // addTag nests the per-material tag as a reference instead of listing items. The
            // common ores and storage tags therefore pick up anything added to the material tag,
            // including entries copied from block tags.
            tag(Tags.Items.ORES).addTag(ModTags.oresItem(material));
            tag(Tags.Items.STORAGE_BLOCKS)
                    .addTag(ModTags.storageItem(material.id()))
                    .addTag(ModTags.storageItem("raw_" + material.id()));
            // Each per-material tag gets the single item of that form for the material; the broad
            // common tags below get only tag references.
            tag(ModTags.raw(material)).add(mats.raw().get());
            tag(ModTags.ingot(material)).add(mats.ingot().get());
            tag(ModTags.nugget(material)).add(mats.nugget().get());
            tag(ModTags.dust(material)).add(mats.dust().get());

            tag(Tags.Items.DUSTS).addTag(ModTags.dust(material));
            tag(Tags.Items.RAW_MATERIALS).addTag(ModTags.raw(material));
            tag(Tags.Items.INGOTS).addTag(ModTags.ingot(material));
            tag(Tags.Items.NUGGETS).addTag(ModTags.nugget(material));

            // Beacon fuel
            tag(ItemTags.BEACON_PAYMENT_ITEMS).add(mats.ingot().get());
        }

        // These three copies sit outside the loop because they mirror shared common block tags
        // once, not one tag per material.
        copy(Tags.Blocks.ORES_IN_GROUND_STONE, Tags.Items.ORES_IN_GROUND_STONE);
        copy(Tags.Blocks.ORES_IN_GROUND_DEEPSLATE, Tags.Items.ORES_IN_GROUND_DEEPSLATE);
        copy(Tags.Blocks.ORES_IN_GROUND_NETHERRACK, Tags.Items.ORES_IN_GROUND_NETHERRACK);

        // A repeated tag() call for the same key appends to one builder. This lets the helpers add
        // to keys that other loops also fill, such as VANISHING_ENCHANTABLE.
        toolTags();
        gauntletTags();
        exosuitTags();

        // Only ZENITHIUM's raw, ingot, nugget and dust items go into this tag; no other material
        // is listed.
        tag(ModTags.POOL_TAG_EXCLUDED)
                .add(ModMaterials.get(PoeMaterial.ZENITHIUM).raw().get())
                .add(ModMaterials.get(PoeMaterial.ZENITHIUM).ingot().get())
                .add(ModMaterials.get(PoeMaterial.ZENITHIUM).nugget().get())
                .add(ModMaterials.get(PoeMaterial.ZENITHIUM).dust().get());
    }

    /**
     * Runs over every material and each type in ModExosuit.TYPES, giving each piece four shared
     * enchantable tags plus a slot-specific armor pair.
     */
    private void exosuitTags() {
        for (var material : PoeMaterial.values()) {
            for (var type : ModExosuit.TYPES) {
                var piece = ModExosuit.get(material, type);

                // The list is a mutable ArrayList because the switch below appends the slot tags
                // to it.
                var tags = new ArrayList<>(List.of(
                        ItemTags.ARMOR_ENCHANTABLE,
                        ItemTags.EQUIPPABLE_ENCHANTABLE,
                        ItemTags.DURABILITY_ENCHANTABLE,
                        ItemTags.VANISHING_ENCHANTABLE));

                switch (type) {
                    case HELMET -> tags.addAll(List.of(
                            ItemTags.HEAD_ARMOR,
                            ItemTags.HEAD_ARMOR_ENCHANTABLE));
                    case CHESTPLATE -> tags.addAll(List.of(
                            ItemTags.CHEST_ARMOR,
                            ItemTags.CHEST_ARMOR_ENCHANTABLE));
                    case LEGGINGS -> tags.addAll(List.of(
                            ItemTags.LEG_ARMOR,
                            ItemTags.LEG_ARMOR_ENCHANTABLE));
                    // Every type other than helmet, chestplate and leggings falls here and gets
                    // the foot armor tags.
                    default -> tags.addAll(List.of(
                            ItemTags.FOOT_ARMOR,
                            ItemTags.FOOT_ARMOR_ENCHANTABLE));
                }

                for (var tag : tags) {
                    tag(tag).add(piece);
                }
            }
        }
    }

    /**
     * Each gauntlet in ModItems.GAUNTLETS gets the same four tags, which place it with ranged
     * weapon tools and make it bow-enchantable.
     */
    private void gauntletTags() {
        for (var gauntlet : ModItems.GAUNTLETS.values()) {
            for (var tag : List.of(
                    ItemTags.BOW_ENCHANTABLE,
                    ItemTags.VANISHING_ENCHANTABLE,
                    Tags.Items.TOOLS,
                    Tags.Items.RANGED_WEAPON_TOOLS)) {
                tag(tag).add(gauntlet.get());
            }
        }
    }

    /**
     * Runs over every material and ToolKind; each tool gets a base set of tags, then a set chosen
     * by its kind.
     */
    private void toolTags() {
        for (var material : PoeMaterial.values()) {
            for (var kind : ToolKind.values()) {
                var tool = ModTools.get(material, kind);

                // The third base tag is built from the kind id through ModTags.common: a kind with
                // id bar lands in the tools/bar tag.
                var tags = new ArrayList<>(List.of(
                        ItemTags.VANISHING_ENCHANTABLE,
                        Tags.Items.TOOLS,
                        ItemTags.create(ModTags.common("tools/" + kind.id()))));

                // Only PLASMA_GUN is left out of the durability-enchantable tag.
                if (kind != ToolKind.PLASMA_GUN) {
                    tags.add(ItemTags.DURABILITY_ENCHANTABLE);
                }

                // This is a switch statement with no default, so a kind with no case keeps only
                // the base tags.
                switch (kind) {
                    case SWORD -> tags.addAll(List.of(
                            ItemTags.SWORDS,
                            ItemTags.SWORD_ENCHANTABLE,
                            ItemTags.SHARP_WEAPON_ENCHANTABLE,
                            ItemTags.WEAPON_ENCHANTABLE,
                            ItemTags.FIRE_ASPECT_ENCHANTABLE,
                            Tags.Items.MELEE_WEAPON_TOOLS));
                    case PICKAXE -> tags.addAll(List.of(
                            ItemTags.PICKAXES,
                            ItemTags.MINING_ENCHANTABLE,
                            ItemTags.MINING_LOOT_ENCHANTABLE,
                            ItemTags.CLUSTER_MAX_HARVESTABLES,
                            Tags.Items.MINING_TOOL_TOOLS));
                    case AXE -> tags.addAll(List.of(
                            ItemTags.AXES,
                            ItemTags.MINING_ENCHANTABLE,
                            ItemTags.MINING_LOOT_ENCHANTABLE,
                            ItemTags.SHARP_WEAPON_ENCHANTABLE,
                            ItemTags.WEAPON_ENCHANTABLE,
                            Tags.Items.MINING_TOOL_TOOLS,
                            Tags.Items.MELEE_WEAPON_TOOLS));
                    case SHOVEL -> tags.addAll(List.of(
                            ItemTags.SHOVELS,
                            ItemTags.MINING_ENCHANTABLE,
                            ItemTags.MINING_LOOT_ENCHANTABLE,
                            Tags.Items.MINING_TOOL_TOOLS));
                    case HOE -> tags.addAll(List.of(
                            ItemTags.HOES,
                            ItemTags.MINING_ENCHANTABLE,
                            ItemTags.MINING_LOOT_ENCHANTABLE,
                            Tags.Items.MINING_TOOL_TOOLS));
                    // PAXEL combines the pickaxe, axe and shovel tags with the melee weapon tags.
                    case PAXEL -> tags.addAll(List.of(
                            ItemTags.PICKAXES,
                            ItemTags.AXES,
                            ItemTags.SHOVELS,
                            ItemTags.MINING_ENCHANTABLE,
                            ItemTags.MINING_LOOT_ENCHANTABLE,
                            ItemTags.SHARP_WEAPON_ENCHANTABLE,
                            ItemTags.WEAPON_ENCHANTABLE,
                            ItemTags.CLUSTER_MAX_HARVESTABLES,
                            Tags.Items.MINING_TOOL_TOOLS,
                            Tags.Items.MELEE_WEAPON_TOOLS));
                    case SHEARS -> tags.addAll(List.of(
                            Tags.Items.TOOLS_SHEAR,
                            ItemTags.MINING_ENCHANTABLE));
                    case BOW -> tags.addAll(List.of(
                            ItemTags.BOW_ENCHANTABLE,
                            Tags.Items.TOOLS_BOW,
                            Tags.Items.RANGED_WEAPON_TOOLS));
                    case CROSSBOW -> tags.addAll(List.of(
                            ItemTags.CROSSBOW_ENCHANTABLE,
                            Tags.Items.TOOLS_CROSSBOW,
                            Tags.Items.RANGED_WEAPON_TOOLS));
                    // SHIELD gets only the common shield tag on top of the base set.
                    case SHIELD -> tags.add(Tags.Items.TOOLS_SHIELD);
                    // Because of the check above, PLASMA_GUN ends up bow-enchantable and
                    // vanishing-enchantable but not durability-enchantable.
                    case PLASMA_GUN -> tags.addAll(List.of(
                            ItemTags.BOW_ENCHANTABLE,
                            Tags.Items.RANGED_WEAPON_TOOLS));
                }

                for (var tag : tags) {
                    tag(tag).add(tool);
                }
            }
        }
    }
}
