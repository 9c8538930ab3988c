/*
 * Shears whose mining speeds come from a TOOL data component built at construction, with each
 * speed multiplied by a per-item factor. The Tier supplies enchantability and repair ingredient.
 */
package brinotro.tool;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Blocks;

/**
 * Power of Energy shears. Their mining speeds come from tool rules scaled by the material's
 * multiple.
 */
public class TieredShearsItem extends ShearsItem {

    private final Tier tier;

    /** {@code multiple} scales every mining speed of the tool rules. */
    public TieredShearsItem(Tier tier, float multiple, Item.Properties properties) {
        // The component is added to the properties before super, so each stack of this item
        // carries these rules.
        super(properties.component(DataComponents.TOOL, tool(multiple)));
        this.tier = tier;
    }

    private static Tool tool(float multiple) {
        // With multiple 2, cobweb and leaves mine at 30, wool at 10, vines and glow lichen at 4.
        // Only the cobweb rule also counts as the correct tool for drops. Any other block mines at
        // 1.0, and each block costs 1 durability.
        return new Tool(List.of(
                Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15f * multiple),
                Tool.Rule.overrideSpeed(BlockTags.LEAVES, 15f * multiple),
                Tool.Rule.overrideSpeed(BlockTags.WOOL, 5f * multiple),
                Tool.Rule.overrideSpeed(List.of(Blocks.VINE, Blocks.GLOW_LICHEN), 2f * multiple)
        ), 1.0F, 1);
    }

    public Tier getTier() {
        return tier;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return tier.getEnchantmentValue();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return tier.getRepairIngredient().test(repairCandidate);
    }
}
