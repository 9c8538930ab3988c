/*
 * Checks whether an item is listed for composting in the config. It walks the entries in order and
 * returns true on the first match, so an empty list matches nothing.
 */
package brinotro.planter;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeConfig;

/** Matches items against the configured compost list: item ids, #tags or namespace:*. */
public final class PlanterCompost {
    private PlanterCompost() {}

    public static boolean matches(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The double cast converts the config's generic list type to a list of strings.
        for (String entry : (List<String>) (List) PoeConfig.PLANTER_COMPOST.get()) {
            String e = entry.trim();
            if (e.startsWith("#")) {
                // tryParse returns null for a malformed tag id, so such an entry is skipped
                // instead of throwing.
                ResourceLocation tag = ResourceLocation.tryParse(e.substring(1));
                if (tag != null && stack.is(TagKey.create(Registries.ITEM, tag))) {
                    return true;
                }
            } else if (e.endsWith(":*")) {
                // An entry such as minecraft:* matches every item whose namespace is minecraft.
                if (id.getNamespace().equals(e.substring(0, e.length() - 2))) {
                    return true;
                }
            } else if (id.toString().equals(e)) {
                return true;
            }
        }
        return false;
    }
}
