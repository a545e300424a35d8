package com.solreno.worldledger.platform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side seam each loader fills in: sending a payload to one player and
 * the config folder.
 */
public interface Platform {

    /** Sends a custom payload to one player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** The loader's config directory. */
    Path configDir();

    /** The active instance; throws if none has been set. */
    static Platform get() {
        // Read once into a local so the null check and the return see the same value.
        var p = Holder.instance;
        if (p == null) {
            throw new IllegalStateException("WorldLedger platform not initialised");
        }
        return p;
    }

    /** Sets the active instance. */
    static void set(Platform platform) {
        Holder.instance = platform;
    }

    final class Holder {
        /**
         * volatile so an instance set on one thread is seen by others without locking.
         */
        private static volatile Platform instance;

        private Holder() {
        }
    }
}
