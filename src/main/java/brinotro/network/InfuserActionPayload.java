package brinotro.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: ação pedida na tela do infusor arcano aberto (0 = retirar da biblioteca,
 * 1 = encantar), com o encantamento e o nível escolhidos.
 */
public record InfuserActionPayload(int containerId, int action, ResourceLocation enchantment,
                                   int level) implements CustomPacketPayload {

    public static final Type<InfuserActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "infuser_action"));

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
