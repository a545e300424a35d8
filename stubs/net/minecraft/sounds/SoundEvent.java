// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
