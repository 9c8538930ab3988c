/*
 * The record only carries values from the infuser screen. Encoding writes the four fields in
 * declaration order, and decoding rebuilds them through the canonical constructor, so reordering
 * the components means reordering the codec too.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: action requested in the open arcane infuser's screen (0 = withdraw from the library,
 * 1 = enchant), with the chosen enchantment and level.
 */
public record InfuserActionPayload(int containerId, int action, ResourceLocation enchantment,
                                   int level) implements CustomPacketPayload {

    /**
     * Id brinotro:infuser_action ties this payload to its registration; type() returns it.
     */
    public static final Type<InfuserActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "infuser_action"));

    /**
     * containerId, action and level go as VarInts, while the enchantment travels as a namespaced
     * resource location string between the action and the level.
     */
    public static final StreamCodec<ByteBuf, InfuserActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, InfuserActionPayload::containerId,
                    ByteBufCodecs.VAR_INT, InfuserActionPayload::action,
                    ResourceLocation.STREAM_CODEC, InfuserActionPayload::enchantment,
                    ByteBufCodecs.VAR_INT, InfuserActionPayload::level,
                    InfuserActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
