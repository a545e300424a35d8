// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public record ServerChunkCache(ChunkGenerator generator, ChunkGeneratorStructureState generatorState, RandomState randomState) {
    public ChunkGenerator getGenerator() { return generator; }

    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }
}
