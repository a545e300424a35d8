// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    /** After the whole level has been drawn, each frame. */
    public static class AfterLevel extends RenderLevelStageEvent {
    }
}
