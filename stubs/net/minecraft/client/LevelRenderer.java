// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;

public class LevelRenderer {
    /** How many chunk sections the last frame drew; few while the world is still loading. */
    public int sectionsDrawn;

    public Collection<?> visibleSections() { return Collections.nCopies(sectionsDrawn, Boolean.TRUE); }
}
