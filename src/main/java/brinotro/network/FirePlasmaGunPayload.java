/*
 * A bare trigger signal from client to server: the record has no fields, so the arrival of the
 * message is the whole information.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: the player pulled the plasma gun's trigger; carries no data. */
public record FirePlasmaGunPayload() implements CustomPacketPayload {

    public static final FirePlasmaGunPayload INSTANCE = new FirePlasmaGunPayload();

    public static final Type<FirePlasmaGunPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "fire_plasma_gun"));

    /**
     * A unit codec writes no bytes, and decoding always hands back the shared INSTANCE rather than
     * building a new record.
     */
    public static final StreamCodec<ByteBuf, FirePlasmaGunPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
