/*
 * Server reply to a side query: a block position plus the side config packed into one long by
 * packAll.
 */
package brinotro.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: a configurable machine's side config, packed. */
public record SideInfoPayload(BlockPos pos, long packed) implements CustomPacketPayload {

    public static final Type<SideInfoPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "side_info"));

    /**
     * VAR_LONG keeps small packed values short, but a value with high bits set takes up to ten
     * bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SideInfoPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SideInfoPayload::pos,
                    ByteBufCodecs.VAR_LONG, SideInfoPayload::packed,
                    SideInfoPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
