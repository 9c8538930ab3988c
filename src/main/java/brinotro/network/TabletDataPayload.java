/*
 * Server-to-client tablet screen state: the hand varint, a tier varint, muted and open flags, and
 * the entry list. Entries are encoded with the TabletEntry codec.
 */
package brinotro.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import brinotro.tablet.TabletEntry;

/** S2C: the tablet GUI's entry list. */
public record TabletDataPayload(int hand, int tier, boolean muted, boolean open,
                                List<TabletEntry> entries)
        implements CustomPacketPayload {

    public static final Type<TabletDataPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "tablet_data"));

    /**
     * Fields are encoded in record order. The entries list is length-prefixed, and no explicit
     * size limit is passed to list().
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TabletDataPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TabletDataPayload::hand,
                    ByteBufCodecs.VAR_INT, TabletDataPayload::tier,
                    ByteBufCodecs.BOOL, TabletDataPayload::muted,
                    ByteBufCodecs.BOOL, TabletDataPayload::open,
                    TabletEntry.STREAM_CODEC
                            .apply(ByteBufCodecs.list()), TabletDataPayload::entries,
                    TabletDataPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
