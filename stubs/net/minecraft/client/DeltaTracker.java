// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = () -> 1.0f;

    float getGameTimeDeltaPartialTick();
}
