// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** One generated structure: where it started and its pieces. */
public record StructureStart(Structure structure, ChunkPos chunkPos, List<BoundingBox> pieces) {
    public boolean isValid() { return !pieces.isEmpty(); }

    public ChunkPos getChunkPos() { return chunkPos; }

    /** The box around all pieces. */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(pieces.stream().mapToInt(BoundingBox::minX).min().orElse(0),
                pieces.stream().mapToInt(BoundingBox::minY).min().orElse(0),
                pieces.stream().mapToInt(BoundingBox::minZ).min().orElse(0),
                pieces.stream().mapToInt(BoundingBox::maxX).max().orElse(-1),
                pieces.stream().mapToInt(BoundingBox::maxY).max().orElse(-1),
                pieces.stream().mapToInt(BoundingBox::maxZ).max().orElse(-1));
    }
}
