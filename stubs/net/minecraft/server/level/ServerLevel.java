// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager();
    private final ServerChunkCache chunkSource;
    /** Ticks since the world began; a day is 24,000. */
    public long clockTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        BiomeSource biomes = new BiomeSource((qx, qy, qz) -> getBiome(new BlockPos(qx << 2, qy << 2, qz << 2)));
        this.chunkSource = new ServerChunkCache(new ChunkGenerator(biomes), new ChunkGeneratorStructureState(), new RandomState());
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public boolean isClientSide() { return false; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureManager structureManager() { return structureManager; }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public GameRules getGameRules() { return server.getGameRules(); }

    public long getOverworldClockTime() { return server.overworld().clockTime; }

    public void sendParticles(ServerPlayer player, ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
                              double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only the particle is recorded; position, count, spread, speed and both flags are
        // ignored, and the game's distance check against the player is skipped.
        player.connection.particles.add(particle);
    }
}
