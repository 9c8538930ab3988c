/*
 * Server-to-client tablet alert: an item icon, a name, a block position and a status text. The
 * text fields use the chat component codec, which needs registry access, so the codec works on a
 * RegistryFriendlyByteBuf.
 */
package brinotro.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** S2C: a tablet alert about a machine: icon, name, position and status. */
public record TabletAlertPayload(ItemStack icon, Component name, BlockPos pos,
                                 Component status) implements CustomPacketPayload {

    public static final Type<TabletAlertPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "tablet_alert"));

    /**
     * OPTIONAL_STREAM_CODEC also accepts an empty ItemStack, so an alert may have no icon; the
     * fields are encoded in record order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TabletAlertPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC, TabletAlertPayload::icon,
                    ComponentSerialization.STREAM_CODEC, TabletAlertPayload::name,
                    BlockPos.STREAM_CODEC, TabletAlertPayload::pos,
                    ComponentSerialization.STREAM_CODEC, TabletAlertPayload::status,
                    TabletAlertPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
