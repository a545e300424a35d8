// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** Whether the player's client said at login that it takes this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.channels.contains(type.id());
    }

    /** Encodes the payload to bytes; the client decodes them. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        var codecs = PayloadTypeRegistry.clientboundPlay().codecs;
        player.connection.receive(codecs.decode(codecs.encode(payload)));
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Bytes from a player's client: decoded and handed to the receiver of their type. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, byte[] bytes) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().codecs.decode(bytes);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    public static void clear() { RECEIVERS.clear(); }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {}
}
