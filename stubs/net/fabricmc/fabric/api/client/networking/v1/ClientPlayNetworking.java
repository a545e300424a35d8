// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** Whether the client is connected to a server that takes this payload type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && PayloadTypeRegistry.serverboundPlay().codecs.has(type.id());
    }

    /** Encodes the payload to bytes for the server. */
    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().toServer.accept(PayloadTypeRegistry.serverboundPlay().codecs.encode(payload));
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** The payload types this client takes, as it tells the server at login. */
    public static Iterable<Identifier> receivers() { return RECEIVERS.keySet(); }

    /** A payload the client has decoded, handed to the receiver of its type. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    public static void clear() { RECEIVERS.clear(); }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {}
}
