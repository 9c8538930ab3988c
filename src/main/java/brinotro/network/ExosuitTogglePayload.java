/*
 * The whole message is two ints, piece then index, written and read in that order as VarInts.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: toggles module {@code index} of exosuit piece {@code piece} on/off (piece -1 = flight). */
public record ExosuitTogglePayload(int piece, int index) implements CustomPacketPayload {

    /**
     * Registered id brinotro:exosuit_toggle, returned by type() so the network layer can route the
     * payload.
     */
    public static final Type<ExosuitTogglePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "exosuit_toggle"));

    /**
     * VarInt encoding also carries the piece value -1, though a negative number takes five bytes
     * instead of one.
     */
    public static final StreamCodec<ByteBuf, ExosuitTogglePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ExosuitTogglePayload::piece,
                    ByteBufCodecs.VAR_INT, ExosuitTogglePayload::index,
                    ExosuitTogglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
