/*
 * Sends the server's research tree as a JSON string from server to client, along with the player's
 * completed ids and an enabled flag. The composite codec encodes the fields in the listed order
 * and decodes them through the record constructor.
 */
package brinotro.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: the server research tree (definitions JSON) + the player's progress. */
public record ResearchSyncPayload(String treeJson, List<String> completed,
                                  boolean enabled) implements CustomPacketPayload {

    public static final Type<ResearchSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("brinotro", "research_sync"));

    /**
     * The tree JSON allows up to 1 << 20 (1,048,576) characters, more than the default string
     * limit that each completed id uses.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(1 << 20), ResearchSyncPayload::treeJson,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ResearchSyncPayload::completed,
                    ByteBufCodecs.BOOL, ResearchSyncPayload::enabled,
                    ResearchSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
