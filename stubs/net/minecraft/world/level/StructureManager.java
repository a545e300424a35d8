// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structures generated in a level; the host places them. */
public class StructureManager {
    public final List<StructureStart> starts = new ArrayList<>();

    /** Every structure whose bounds hold the position, with the chunks of those starts. */
    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        Map<Structure, LongSet> out = new LinkedHashMap<>();
        for (StructureStart s : starts) {
            if (s.getBoundingBox().isInside(pos.getX(), pos.getY(), pos.getZ())) {
                out.computeIfAbsent(s.structure(), k -> new LongOpenHashSet()).add(s.getChunkPos().toLong());
            }
        }
        return out;
    }

    /** The start of this structure with a piece holding the position, or null. */
    public StructureStart getStructureWithPieceAt(int x, int y, int z, Structure structure) {
        for (StructureStart s : starts) {
            if (s.structure() == structure && s.pieces().stream().anyMatch(p -> p.isInside(x, y, z))) return s;
        }
        return null;
    }
}
