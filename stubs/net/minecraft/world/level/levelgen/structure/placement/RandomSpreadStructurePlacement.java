// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * One structure chance per spacing-by-spacing grid cell. The stand-in places each cell's chance at a
 * fixed offset from the cell's corner instead of a seeded random one.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int offset;

    public RandomSpreadStructurePlacement(int spacing, int offset) {
        this.spacing = spacing;
        this.offset = offset;
    }

    public int spacing() { return spacing; }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        return new ChunkPos(Math.floorDiv(chunkX, spacing) * spacing + offset, Math.floorDiv(chunkZ, spacing) * spacing + offset);
    }

    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ).equals(new ChunkPos(chunkX, chunkZ));
    }
}
