// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.resources.sounds;

import java.util.ArrayList;
import java.util.List;

/** The sounds played, oldest first. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) { played.add(sound); }
}
