// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

public class DebugScreenOverlay {
    /** F3 shows the debug screen. */
    public boolean shown;

    public boolean showDebugScreen() { return shown; }
}
