// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** The structure sets a level can generate, and its seed. */
public class ChunkGeneratorStructureState {
    public final List<Holder<StructureSet>> structureSets = new ArrayList<>();
    public long seed;

    public List<Holder<StructureSet>> possibleStructureSets() { return structureSets; }

    public long getLevelSeed() { return seed; }
}
