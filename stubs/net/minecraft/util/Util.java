// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.resources.Identifier;

public final class Util {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    public static Executor ioPool() { return IO; }

    public static String makeDescriptionId(String type, Identifier id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
