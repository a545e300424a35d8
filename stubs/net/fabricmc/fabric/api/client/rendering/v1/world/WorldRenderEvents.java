// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    /** After the world has been drawn, each frame. */
    public static final Event<End> END = new Event<>(ls -> context -> ls.forEach(l -> l.onEnd(context)));

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
