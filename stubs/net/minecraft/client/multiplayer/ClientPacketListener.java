// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/** The client's connection: bytes for the server go to {@link #toServer}; the online players as the server lists them. */
public class ClientPacketListener {
    public final List<PlayerInfo> players = new ArrayList<>();
    public final Consumer<byte[]> toServer;

    public ClientPacketListener(Consumer<byte[]> toServer) {
        this.toServer = toServer;
    }

    public Collection<PlayerInfo> getOnlinePlayers() { return players; }
}
