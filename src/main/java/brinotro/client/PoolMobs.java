/*
 * Maps vanilla drop items to the mob that drops them, and picks up to four mobs to show for one
 * tier of a pool, using the pool data synced to the client. forItem is the item-to-mob lookup: a
 * wool rule first, then the fixed BY_ITEM table. forPool walks the tier's entries, collects
 * distinct mobs in first-seen order, then either rotates a four-wide window by the clock or pads
 * the gaps with the given defaults. dropsOf does the reverse lookup on the same table.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import brinotro.network.ClientPoolData;
import brinotro.network.PoolSyncPayload;

/** Client-side lookup of the mobs that stand for a pool's drop items. */
public final class PoolMobs {

    /**
     * Fallback mobs, meant to be passed to forPool as defaults. Their order is the order they fill
     * free places.
     */
    public static final EntityType<?>[] PASTORAL_DEFAULT = {
            EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN, EntityType.PIG};
    /** Fallback mobs for the shadow pool. */
    public static final EntityType<?>[] SHADOW_DEFAULT = {
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER};
    public static final int ROTATION = 400; // clock units per rotation step when more than 4 mobs

    private PoolMobs() {}

    /** Up to three drop items of a mob, sorted by id, leaving out buckets and bottles. */
    public static List<Item> dropsOf(EntityType<?> type) {
        List<Item> out = new ArrayList<>();
        // Map.ofEntries has no defined iteration order, so keys are sorted to keep the result
        // stable. For COW, milk_bucket is dropped and beef then leather remain. For SHEEP only
        // mutton is found, because wool is matched by forItem's suffix rule and is not in the
        // table.
        List<String> keys = BY_ITEM.entrySet().stream()
                .filter(e -> e.getValue() == type)
                .filter(e -> !(e.getKey().contains("bucket") || e.getKey().contains("bottle")))
                .map(Map.Entry::getKey).sorted().limit(3).toList();
        // Ids are turned back into registry items; every id in the table carries the minecraft
        // namespace.
        keys.forEach(id -> out.add(BuiltInRegistries.ITEM.get(
                ResourceLocation.parse(id))));
        return out;
    }

    /**
     * Keys are full namespaced ids as strings, compared with ResourceLocation.toString() in
     * forItem. Each item maps to one mob, while a mob may own several items. Map.ofEntries throws
     * at class load on a duplicate key.
     */
    private static final Map<String, EntityType<?>> BY_ITEM = Map.ofEntries(
            Map.entry("minecraft:mutton", EntityType.SHEEP),
            Map.entry("minecraft:leather", EntityType.COW),
            Map.entry("minecraft:beef", EntityType.COW),
            Map.entry("minecraft:milk_bucket", EntityType.COW),
            Map.entry("minecraft:feather", EntityType.CHICKEN),
            Map.entry("minecraft:egg", EntityType.CHICKEN),
            Map.entry("minecraft:chicken", EntityType.CHICKEN),
            Map.entry("minecraft:porkchop", EntityType.PIG),
            Map.entry("minecraft:rabbit", EntityType.RABBIT),
            Map.entry("minecraft:rabbit_hide", EntityType.RABBIT),
            Map.entry("minecraft:rabbit_foot", EntityType.RABBIT),
            Map.entry("minecraft:honeycomb", EntityType.BEE),
            Map.entry("minecraft:honey_bottle", EntityType.BEE),
            Map.entry("minecraft:ink_sac", EntityType.SQUID),
            Map.entry("minecraft:glow_ink_sac", EntityType.GLOW_SQUID),
            Map.entry("minecraft:turtle_scute", EntityType.TURTLE),
            Map.entry("minecraft:cod", EntityType.COD),
            Map.entry("minecraft:salmon", EntityType.SALMON),
            Map.entry("minecraft:bone", EntityType.SKELETON),
            Map.entry("minecraft:arrow", EntityType.SKELETON),
            Map.entry("minecraft:skeleton_skull", EntityType.SKELETON),
            Map.entry("minecraft:rotten_flesh", EntityType.ZOMBIE),
            Map.entry("minecraft:zombie_head", EntityType.ZOMBIE),
            Map.entry("minecraft:string", EntityType.SPIDER),
            Map.entry("minecraft:spider_eye", EntityType.SPIDER),
            Map.entry("minecraft:gunpowder", EntityType.CREEPER),
            Map.entry("minecraft:creeper_head", EntityType.CREEPER),
            Map.entry("minecraft:slime_ball", EntityType.SLIME),
            Map.entry("minecraft:ender_pearl", EntityType.ENDERMAN),
            Map.entry("minecraft:blaze_rod", EntityType.BLAZE),
            Map.entry("minecraft:blaze_powder", EntityType.BLAZE),
            Map.entry("minecraft:breeze_rod", EntityType.BREEZE),
            Map.entry("minecraft:wind_charge", EntityType.BREEZE),
            Map.entry("minecraft:ghast_tear", EntityType.GHAST),
            Map.entry("minecraft:magma_cream", EntityType.MAGMA_CUBE),
            Map.entry("minecraft:wither_skeleton_skull", EntityType.WITHER_SKELETON),
            Map.entry("minecraft:shulker_shell", EntityType.SHULKER),
            Map.entry("minecraft:phantom_membrane", EntityType.PHANTOM),
            Map.entry("minecraft:nether_star", EntityType.WITHER),
            Map.entry("minecraft:prismarine_shard", EntityType.GUARDIAN),
            Map.entry("minecraft:prismarine_crystals", EntityType.GUARDIAN),
            Map.entry("minecraft:nautilus_shell", EntityType.DROWNED),
            Map.entry("minecraft:totem_of_undying", EntityType.EVOKER));

    public static EntityType<?> forItem(ResourceLocation item) {
        // Any vanilla id ending in "_wool", for example minecraft:red_wool, counts as a sheep drop
        // before the table is consulted. Ids absent from the table give null.
        if (item.getNamespace().equals("minecraft") && item.getPath().endsWith("_wool")) {
            return EntityType.SHEEP;
        }
        return BY_ITEM.get(item.toString());
    }

    /**
     * Up to 4 mobs for the pool's given tier, in the order their items appear; with more than 4
     * the window rotates by clock. Items without a known mob are skipped, and free places are
     * filled from defaults.
     */
    public static EntityType<?>[] forPool(String poolKey, int tier, EntityType<?>[] defaults, float clock) {
        // LinkedHashSet drops repeated mobs and keeps the order in which their items first appear.
        Set<EntityType<?>> found = new LinkedHashSet<>();
        Map<String, List<List<PoolSyncPayload.Entry>>> pools = ClientPoolData.get();
        // Null pool data, or an unknown pool key, leads to no mobs being found, and the defaults
        // fill the result.
        List<List<PoolSyncPayload.Entry>> tiers = pools == null ? null : pools.get(poolKey);
        // Tiers are 1-based. Tier 0, a negative tier or one beyond the list also leads to an
        // all-defaults result.
        if (tiers != null && tier >= 1 && tier <= tiers.size()) {
            for (PoolSyncPayload.Entry entry : tiers.get(tier - 1)) {
                for (ResourceLocation item : entry.items()) {
                    EntityType<?> type = forItem(item);
                    if (type != null) found.add(type);
                }
            }
        }
        List<EntityType<?>> list = new ArrayList<>(found);
        // Always four places. Places left after the found mobs and unused defaults stay null, so
        // callers must handle null entries.
        EntityType<?>[] out = new EntityType[4];
        if (list.size() > 4) {
            // With six mobs and clock 1000, 1000 / 400 = 2.5 truncates to 2, giving indices 2, 3,
            // 4, 5. At clock 2500 the step is 6, and 6 % 6 = 0 wraps back to 0 through 3. Defaults
            // are not used in this branch.
            int offset = (int) (clock / ROTATION) % list.size();
            for (int i = 0; i < 4; i++) out[i] = list.get((offset + i) % list.size());
            return out;
        }
        int n = 0;
        for (EntityType<?> type : list) out[n++] = type;
        // A default that was already found is skipped so no mob appears twice, and n < 4 stops
        // filling once the array is full.
        for (EntityType<?> type : defaults) if (n < 4 && !found.contains(type)) out[n++] = type;
        return out;
    }
}
