package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: a holo tablet action against the machine at `pos`;
 * {@link #REFRESH} just resends the tablet data.
 */
public record TabletActionPayload(int hand, GlobalPos pos, int action) implements CustomPacketPayload {

    /** Action id that only refreshes the client's view (no server change). */
    public static final int REFRESH = -1;

    public static final Type<TabletActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "tablet_action"));

    /**
     * Plain ByteBuf is enough because no field needs registry access. hand 1 means off hand and
     * any other value means main hand. pos is a GlobalPos, so it carries the dimension.
     */
    public static final StreamCodec<ByteBuf, TabletActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TabletActionPayload::hand,
                    GlobalPos.STREAM_CODEC, TabletActionPayload::pos,
                    ByteBufCodecs.VAR_INT, TabletActionPayload::action,
                    TabletActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
