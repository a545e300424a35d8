// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.Identifier;

/** An advancement and the criteria that complete it. */
public record AdvancementHolder(Identifier id, List<String> criteria) {
}
