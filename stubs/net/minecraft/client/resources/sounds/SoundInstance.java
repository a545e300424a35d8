// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
