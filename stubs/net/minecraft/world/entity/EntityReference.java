// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

public record EntityReference<T>(UUID uuid) {
    public UUID getUUID() { return uuid; }
}
