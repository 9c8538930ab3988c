/*
 * Network payload holding one integer, the index of the tool ability mode to switch to, sent as a
 * variable-length int.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the index of the tool ability mode to switch to. */
public record ToggleToolModePayload(int ability) implements CustomPacketPayload {

    public static final Type<ToggleToolModePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "toggle_tool_mode"));

    /**
     * Maps the VAR_INT codec both ways: reading wraps the int in a new payload and writing takes
     * ability(). Indexes 0 to 127 fit in one byte.
     */
    public static final StreamCodec<ByteBuf, ToggleToolModePayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(ToggleToolModePayload::new, ToggleToolModePayload::ability);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
