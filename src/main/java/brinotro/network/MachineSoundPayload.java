/*
 * Position first, then the flag: the codec writes a packed BlockPos followed by a single boolean
 * byte, and reads them back in that order.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: mute state of the sound of the machine at {@code pos}. */
public record MachineSoundPayload(BlockPos pos, boolean muted) implements CustomPacketPayload {

    /**
     * brinotro:machine_sound is the id under which this payload is registered and recognised.
     */
    public static final Type<MachineSoundPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "machine_sound"));

    /**
     * Decoding builds a new record through the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, MachineSoundPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MachineSoundPayload::pos,
                    ByteBufCodecs.BOOL, MachineSoundPayload::muted,
                    MachineSoundPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
