/*
 * Client-to-server message carrying what was picked in the alchemist screen. Each of the four
 * fields is written in declaration order and read back in the same order into the record, so the
 * codec and the record components must stay in step.
 */
package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: the open alchemist receives the potion, form and potency chosen in the screen. */
public record AlchemistSelectPayload(int containerId, ResourceLocation potion,
                                     int form, int potency) implements CustomPacketPayload {

    /**
     * Channel id brinotro:alchemist_select, returned by type(); sender and receiver match the
     * message by this id.
     */
    public static final Type<AlchemistSelectPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "alchemist_select"));

    /**
     * The three ints travel as VarInts, so values from 0 to 127 take a single byte, and the potion
     * goes as a namespaced resource location.
     */
    public static final StreamCodec<ByteBuf, AlchemistSelectPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AlchemistSelectPayload::containerId,
                    ResourceLocation.STREAM_CODEC, AlchemistSelectPayload::potion,
                    ByteBufCodecs.VAR_INT, AlchemistSelectPayload::form,
                    ByteBufCodecs.VAR_INT, AlchemistSelectPayload::potency,
                    AlchemistSelectPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
