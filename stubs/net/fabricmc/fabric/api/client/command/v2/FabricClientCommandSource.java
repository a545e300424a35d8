// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

/** Who runs a client command: the client itself. */
public record FabricClientCommandSource(Minecraft client) {
}
