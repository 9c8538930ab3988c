// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Pacotes registrados por lado, e a entrega no mesmo processo depois de ida e volta pelo StreamCodec. */
public final class NetworkRegistry {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    /** Host: jogador do cliente no processo para um jogador do servidor (null se esse jogador não tem cliente aqui). */
    public static Function<ServerPlayer, Player> clientPlayerFor = p -> null;
    /** Host: jogador do servidor que corresponde ao cliente no processo (null sem cliente). */
    public static Supplier<ServerPlayer> serverPlayerForClient = () -> null;

    private NetworkRegistry() {}

    record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    static <T extends CustomPacketPayload> void register(PacketFlow flow, CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Entry<?>> map = flow == PacketFlow.CLIENTBOUND ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Pacote registrado duas vezes: " + type.id());
        }
    }

    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id()) || TO_SERVER.containsKey(type.id());
    }

    /**
     * The buffer gets the running server's registries, or only the built-in ones when no server
     * runs, whereas in NeoForge it carries the registry access of the player's connection.
     */
    private static RegistryAccess registryAccess() {
        return ServerLifecycleHooks.getCurrentServer() != null ? ServerLifecycleHooks.getCurrentServer().registryAccess()
                : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Entry<T> entry, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Sobraram " + buf.readableBytes() + " bytes em " + payload.type().id());
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Entry<T> entry(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload payload) {
        Entry<T> entry = (Entry<T>) map.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Pacote não registrado para esse lado: " + payload.type().id());
        return entry;
    }

    /** Servidor → cliente: codifica, decodifica e entrega ao tratador do cliente se esse jogador tem cliente aqui. */
    public static <T extends CustomPacketPayload> void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Entry<T> entry = entry(TO_CLIENT, payload);
        T copy = roundTrip(entry, payload);
        Player client = clientPlayerFor.apply(player);
        if (client == null) {
            LOGGER.debug("Sem cliente para {}; pacote {} descartado", player, payload.type().id());
            return;
        }
        // The handler runs at once on the sending thread with the decoded copy, and the packet is
        // dropped when no local client matches; NeoForge instead writes the bytes to the player's
        // connection and handles them on the other side.
        entry.handler().handle(copy, new Context(client, PacketFlow.CLIENTBOUND));
    }

    /** Cliente → servidor: codifica, decodifica e entrega ao tratador do servidor com o jogador que enviou. */
    public static <T extends CustomPacketPayload> void sendToServer(CustomPacketPayload payload) {
        Entry<T> entry = entry(TO_SERVER, payload);
        T copy = roundTrip(entry, payload);
        ServerPlayer sender = serverPlayerForClient.get();
        if (sender == null) {
            LOGGER.debug("Sem jogador no servidor; pacote {} descartado", payload.type().id());
            return;
        }
        entry.handler().handle(copy, new Context(sender, PacketFlow.SERVERBOUND));
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
            else PacketDistributor.sendToServer(payload);
        }
    }
}
