// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** The server a single-player world runs on, inside the client. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir, String levelName) {
        super(worldDir, levelName);
    }
}
