/*
 * Client request to fill the open tech table for a recipe id. It carries the container id of the
 * menu it targets, and the server ignores it unless that menu is still the one open. Its fields
 * need no registry access, so the codec works on a plain ByteBuf.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: asks to fill the open tech table for a recipe; `max` is passed on to the fill. */
public record TechTableFillPayload(int containerId, ResourceLocation recipe,
                                   boolean max) implements CustomPacketPayload {

    public static final Type<TechTableFillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "tech_table_fill"));

    /**
     * Encodes the container id as a varint, then the recipe id, then the max flag.
     */
    public static final StreamCodec<ByteBuf, TechTableFillPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TechTableFillPayload::containerId,
                    ResourceLocation.STREAM_CODEC, TechTableFillPayload::recipe,
                    ByteBufCodecs.BOOL, TechTableFillPayload::max,
                    TechTableFillPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
