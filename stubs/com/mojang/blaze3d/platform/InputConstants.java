// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_E = 69;
    public static final int KEY_J = 74;

    private InputConstants() {}

    public enum Type { KEYBOARD, MOUSE }
}
