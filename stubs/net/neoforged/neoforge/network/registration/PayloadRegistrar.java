// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.PayloadCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers a mod's play payloads, under the network version the mod gives. */
public class PayloadRegistrar {
    public static final PayloadCodecs CLIENTBOUND = new PayloadCodecs();
    public static final PayloadCodecs SERVERBOUND = new PayloadCodecs();
    private static final Map<Identifier, IPayloadHandler<?>> SERVER_HANDLERS = new HashMap<>();
    /** Each registering mod's network version; both sides must agree on it to connect. */
    public static final Map<String, String> VERSIONS = new HashMap<>();

    public PayloadRegistrar(String modId, String version) {
        VERSIONS.put(modId, version);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CLIENTBOUND.register(type, codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        SERVERBOUND.register(type, codec);
        SERVER_HANDLERS.put(type.id(), handler);
        return this;
    }

    /** Bytes from a player's client: decoded and handed to the handler of their type. */
    @SuppressWarnings("unchecked")
    public static void receiveOnServer(ServerPlayer player, byte[] bytes) {
        CustomPacketPayload payload = SERVERBOUND.decode(bytes);
        var handler = (IPayloadHandler<CustomPacketPayload>) SERVER_HANDLERS.get(payload.type().id());
        if (handler != null) handler.handle(payload, () -> player);
    }

    public static void clear() {
        CLIENTBOUND.clear();
        SERVERBOUND.clear();
        SERVER_HANDLERS.clear();
        VERSIONS.clear();
    }
}
