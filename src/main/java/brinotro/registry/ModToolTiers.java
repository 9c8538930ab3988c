/*
 * Fills a material-to-tier map once, when the class is first loaded, with durability, mining
 * speed, attack damage bonus and enchantability for five materials. Each tier takes its
 * incorrect-block tag and its repair ingredient from ModTags.
 */
package brinotro.registry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

import brinotro.material.PoeMaterial;

public final class ModToolTiers {
    public static final Map<PoeMaterial, Tier> TIERS = new EnumMap<>(PoeMaterial.class);

    static {
        tier(PoeMaterial.VOLTIUM, 900, 7.0F, 2.5F, 18);
        tier(PoeMaterial.RESONITE, 2600, 10.0F, 5.0F, 20);
        tier(PoeMaterial.PYRIUM, 9000, 25.0F, 40.0F, 100);
        tier(PoeMaterial.NYXIUM, 12000, 35.0F, 45.0F, 125);
        tier(PoeMaterial.ZENITHIUM, 20000, 50.0F, 60.0F, 160);
    }

    private ModToolTiers() {
    }

    /**
     * EnumMap.get returns null for any material that has no tier() call in the static block above.
     */
    public static Tier get(PoeMaterial material) {
        return TIERS.get(material);
    }

    private static void tier(PoeMaterial material, int uses, float speed, float damage, int enchantability) {
        // The repair ingredient is a supplier, so the ingot tag is turned into an Ingredient only
        // when it is first asked for, not while this class loads.
        TIERS.put(material, new SimpleTier(
                ModTags.incorrectFor(material),
                uses,
                speed,
                damage,
                enchantability,
                () -> Ingredient.of(ModTags.ingot(material))));
    }
}
