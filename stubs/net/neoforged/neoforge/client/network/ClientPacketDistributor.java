// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Encodes each payload to bytes for the server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft.getInstance().getConnection().toServer.accept(PayloadRegistrar.SERVERBOUND.encode(payload));
        for (CustomPacketPayload p : more) sendToServer(p);
    }
}
