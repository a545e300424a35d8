// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Encodes each payload to bytes; the client decodes them. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        player.connection.receive(PayloadRegistrar.CLIENTBOUND.decode(PayloadRegistrar.CLIENTBOUND.encode(payload)));
        for (CustomPacketPayload p : more) sendToPlayer(player, p);
    }
}
