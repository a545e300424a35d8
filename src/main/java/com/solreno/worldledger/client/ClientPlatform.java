package com.solreno.worldledger.client;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-side seam. Currently one capability: sending a custom payload to the
 * server.
 */
public interface ClientPlatform {

    /** Sends a custom payload to the server this client is connected to. */
    void sendToServer(CustomPacketPayload payload);

    /** The active instance; throws if none has been set. */
    static ClientPlatform get() {
        // Read once into a local so the null check and the return see the same value.
        var p = Holder.instance;
        if (p == null) {
            throw new IllegalStateException(
                    "WorldLedger client platform not initialised");
        }
        return p;
    }

    /** Sets the active instance. */
    static void set(ClientPlatform platform) {
        Holder.instance = platform;
    }

    final class Holder {
        /**
         * volatile so an instance set on one thread is seen by others without locking.
         */
        private static volatile ClientPlatform instance;

        private Holder() {
        }
    }
}
