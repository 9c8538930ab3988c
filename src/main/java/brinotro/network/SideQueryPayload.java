/*
 * Client request for a machine's side config at one position. The server answers with a
 * SideInfoPayload only if its distance, loaded and type checks pass; otherwise it sends no reply.
 */
package brinotro.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: asks the server for a machine's side config. */
public record SideQueryPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<SideQueryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "side_query"));

    /**
     * The only field is the position, encoded with the block position codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SideQueryPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SideQueryPayload::pos,
                    SideQueryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
