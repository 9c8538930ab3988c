/*
 * Carries the whole pool map from server to client. The map runs pool id, then a list of tiers,
 * then a list of entries, and each entry holds a source string, item ids, and weight, min and max.
 * The hand-written codec writes a varint count before each list. The reader mirrors that exact
 * order, so any change to write must be matched in read.
 */
package brinotro.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: the full pool map, sent on join and by a broadcast to all players. */
public record PoolSyncPayload(Map<String, List<List<Entry>>> pools) implements CustomPacketPayload {

    public static final Type<PoolSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "pool_sync"));

    /**
     * One weighted pool entry. Its weight, min and max travel as varints, where a negative value
     * takes five bytes.
     */
    public record Entry(String source, List<ResourceLocation> items,
                        int weight, int min, int max) {
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, PoolSyncPayload> STREAM_CODEC =
            StreamCodec.of(PoolSyncPayload::write, PoolSyncPayload::read);

    /**
     * Layout: pool count, then for each pool its id, tier count, and per tier an entry count
     * followed by its entries.
     */
    private static void write(RegistryFriendlyByteBuf buf, PoolSyncPayload payload) {
        buf.writeVarInt(payload.pools.size());
        for (Map.Entry<String, List<List<Entry>>> pool : payload.pools.entrySet()) {
            buf.writeUtf(pool.getKey());
            buf.writeVarInt(pool.getValue().size());
            for (List<Entry> tier : pool.getValue()) {
                buf.writeVarInt(tier.size());
                for (Entry entry : tier) {
                    buf.writeUtf(entry.source());
                    buf.writeVarInt(entry.items().size());
                    for (ResourceLocation item : entry.items()) {
                        buf.writeResourceLocation(item);
                    }
                    buf.writeVarInt(entry.weight());
                    buf.writeVarInt(entry.min());
                    buf.writeVarInt(entry.max());
                }
            }
        }
    }

    /**
     * Counts are read from the buffer and used directly as loop bounds.
     */
    private static PoolSyncPayload read(RegistryFriendlyByteBuf buf) {
        int poolCount = buf.readVarInt();
        // A LinkedHashMap keeps the pools in the order they were written.
        Map<String, List<List<Entry>>> pools = new LinkedHashMap<>();
        for (int p = 0; p < poolCount; p++) {
            String poolId = buf.readUtf();
            int tierCount = buf.readVarInt();
            List<List<Entry>> tiers = new ArrayList<>();
            for (int t = 0; t < tierCount; t++) {
                int entryCount = buf.readVarInt();
                List<Entry> tier = new ArrayList<>();
                for (int e = 0; e < entryCount; e++) {
                    String source = buf.readUtf();
                    int itemCount = buf.readVarInt();
                    List<ResourceLocation> items = new ArrayList<>();
                    for (int i = 0; i < itemCount; i++) {
                        items.add(buf.readResourceLocation());
                    }
                    // Java evaluates arguments left to right, so the three readVarInt calls fill
                    // weight, min and max in the order they were written.
                    tier.add(new Entry(source, items,
                            buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
                }
                tiers.add(tier);
            }
            // A repeated pool id would replace the earlier one. Writing from a Map never produces
            // repeats.
            pools.put(poolId, tiers);
        }
        return new PoolSyncPayload(pools);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
