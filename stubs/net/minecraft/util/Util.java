// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.resources.Identifier;

public final class Util {
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "IO-Worker");
                t.setDaemon(true);
                return t;
            });

    private Util() {}

    public static Executor ioPool() { return IO; }

    /** Waits until the IO workers have finished what was queued, as the game does before it closes a world's folders. */
    public static void awaitIoIdle() {
        while (IO.getActiveCount() > 0 || !IO.getQueue().isEmpty()) {
            Thread.onSpinWait();
        }
    }

    public static String makeDescriptionId(String type, Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
