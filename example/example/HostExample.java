// The example: starts World Ledger in the stand-in game (see Host), joins one player and reads lines from
// standard input. Not part of the mod.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code HostExample [fabric|neoforge] [folder]}: the game client with the mod, playing a single-player
 * world. Then one line at a time: a {@code /} line runs a chat command as the player (a client command
 * such as {@code /journeybook} on the client), {@code tick N} runs N ticks, {@code key} presses the
 * ledger key and prints what the open screen draws, {@code quit} stops the world (saving it) and exits.
 */
public final class HostExample {
    private HostExample() {}

    public static void main(String[] args) throws IOException {
        String loader = args.length > 0 ? args[0] : "fabric";
        Path dir = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("worldledger");
        Host host = Host.startClient(loader, dir);
        ServerPlayer player = host.play("Steve");
        System.out.println("World Ledger on " + loader + ", world in " + dir + "; player " + player.name + " joined.");
        int[] seen = new int[4];
        print(player, seen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (line.startsWith("/")) {
                host.command(player, line);
            } else if (line.startsWith("tick")) {
                host.tick(line.length() > 4 ? Integer.parseInt(line.substring(4).trim()) : 1);
            } else if (line.equals("key")) {
                host.pressKey(host.modKeys().get(0));
                host.tick(1);
                for (String text : host.frame(-1, -1).texts) System.out.println("  | " + text);
            } else if (!line.isEmpty()) {
                System.out.println("? /command, tick N, key or quit");
            }
            settle(host);
            print(player, seen);
        }
        host.stop();
        System.out.println("Saved and stopped.");
    }

    /** Ticks run faster than the game's: give work off the main thread (pictures, the journey) a moment to report back. */
    private static void settle(Host host) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        host.client.runTasks();
    }

    /** What reached the player since the last call: payloads, chat and hotbar lines, toasts. */
    private static void print(ServerPlayer player, int[] seen) {
        var toasts = net.minecraft.client.Minecraft.getInstance().gui.toastManager().toasts;
        for (; seen[3] < toasts.size(); seen[3]++) {
            var g = new net.minecraft.client.gui.GuiGraphicsExtractor();
            toasts.get(seen[3]).extractRenderState(g, net.minecraft.client.Minecraft.getInstance().font, 0);
            System.out.println("  toast: " + String.join(" / ", g.texts));
        }
        var received = player.connection.received;
        for (; seen[0] < received.size(); seen[0]++) {
            System.out.println("  payload " + received.get(seen[0]).type().id());
        }
        for (; seen[1] < player.messages.size(); seen[1]++) {
            System.out.println("  chat: " + player.messages.get(seen[1]).getString());
        }
        for (; seen[2] < player.overlayMessages.size(); seen[2]++) {
            Component c = player.overlayMessages.get(seen[2]);
            System.out.println("  hotbar: " + c.getString());
        }
    }
}
