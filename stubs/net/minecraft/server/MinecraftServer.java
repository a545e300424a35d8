// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.scores.PlayerTeam;

/** A world's server: its folder, levels, players, teams and commands. The host drives its ticks. */
public class MinecraftServer {
    private final Path worldDir;
    private final WorldData worldData;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final List<PlayerTeam> teams = new ArrayList<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private int tickCount;

    public MinecraftServer(Path worldDir, String levelName) {
        this.worldDir = worldDir;
        this.worldData = new WorldData(levelName);
    }

    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public GameRules getGameRules() { return gameRules; }

    public int getTickCount() { return tickCount; }

    public WorldData getWorldData() { return worldData; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** The server's own part of a tick: the count moves on and queued tasks run. */
    public void tickServer() {
        // Only the count and the queued tasks move here; the game's tick also ticks every level
        // and the player connections.
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
