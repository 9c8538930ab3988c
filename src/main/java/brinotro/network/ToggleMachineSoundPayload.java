/*
 * Network payload naming one block position, for a request to toggle the sound of the machine at
 * that position. Its codec writes and reads only that position.
 */
package brinotro.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the position of the machine whose sound is toggled. */
public record ToggleMachineSoundPayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * Channel id under the brinotro namespace; both sides must register the payload under this
     * same type.
     */
    public static final Type<ToggleMachineSoundPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "toggle_machine_sound"));

    /**
     * Encodes the record as its single BlockPos, and decodes by passing that position to the
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleMachineSoundPayload> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, ToggleMachineSoundPayload::pos,
                    ToggleMachineSoundPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
