// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
