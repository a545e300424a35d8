package com.solreno.worldledger.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /memory}: what the ledger's chat links run. Open to every player. */
public final class LedgerCommand {

    private LedgerCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("memory")
                .then(Commands.literal("grave")
                        .executes(c -> grave(c.getSource().getPlayerOrException())))
                .then(Commands.literal("accept")
                        // Alone, it takes the newest offer waiting for this player.
                        .executes(c -> accept(c.getSource().getPlayerOrException(), null))
                        .then(Commands.argument("token", StringArgumentType.word())
                                .executes(c -> accept(c.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(c, "token"))))));
    }

    private static int grave(ServerPlayer player) {
        boolean pinned = DeathTracker.markGrave(player);
        player.sendSystemMessage(pinned
                ? Component.translatable("worldledger.command.grave").withStyle(ChatFormatting.GREEN)
                : Component.translatable("worldledger.command.no_grave").withStyle(ChatFormatting.RED));
        return pinned ? 1 : 0;
    }

    private static int accept(ServerPlayer player, String token) {
        String t = token != null ? token : SharingService.latestToken(player);
        player.sendSystemMessage(SharingService.accept(player, t));
        return 1;
    }
}
