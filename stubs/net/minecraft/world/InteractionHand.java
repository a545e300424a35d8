// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
