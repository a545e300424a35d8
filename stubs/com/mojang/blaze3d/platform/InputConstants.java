// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_E = 69;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_N = 78;

    private InputConstants() {}

    public enum Type { KEYBOARD, MOUSE }
}
