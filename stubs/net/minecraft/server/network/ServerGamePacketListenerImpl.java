// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection. Vanilla packets and particles are kept as sent; custom payloads arrive here
 * already decoded from their bytes, as the client reads them, and go on to the client when one is
 * connected.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> packets = new ArrayList<>();
    public final List<ParticleOptions> particles = new ArrayList<>();
    public final List<CustomPacketPayload> received = new ArrayList<>();
    /** The payload types the client said at login it takes. */
    public final Set<Identifier> channels = new HashSet<>();
    /** The connected client's payload dispatcher; null with no client. */
    public Consumer<CustomPacketPayload> client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) { packets.add(packet); }

    /** A payload decoded on the client's side of the wire. */
    public void receive(CustomPacketPayload payload) {
        received.add(payload);
        if (client != null) client.accept(payload);
    }
}
