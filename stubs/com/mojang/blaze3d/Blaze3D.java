// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d;

import java.nio.file.Path;

public final class Blaze3D {
    /** The last file handed to the system to open; the stand-in opens no program. */
    public static Path lastOpened;

    private Blaze3D() {}

    public static void openPath(Path path) { lastOpened = path; }
}
