/*
 * Shield that keeps vanilla blocking and only takes the given Tier's enchantability and repair
 * ingredient, while exposing its material through getMaterial.
 */
package brinotro.tool;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.Tier;

import brinotro.material.PoeMaterial;

/**
 * A Power of Energy shield. Vanilla shield mechanics with the tier's enchantability and repair
 * ingredient.
 */
public class TieredShieldItem extends ShieldItem {

    private final PoeMaterial material;
    private final Tier tier;

    public TieredShieldItem(PoeMaterial material, Tier tier, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.tier = tier;
    }

    public PoeMaterial getMaterial() {
        return material;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return tier.getEnchantmentValue();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Anvil repair accepts whatever the tier's repair ingredient matches.
        return tier.getRepairIngredient().test(repairCandidate);
    }
}
