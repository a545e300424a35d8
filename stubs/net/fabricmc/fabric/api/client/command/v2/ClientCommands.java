// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class ClientCommands {
    /** The client's own commands, run without asking the server. */
    public static CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

    private ClientCommands() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }
}
