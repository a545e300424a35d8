/*
 * Forwards server lifecycle, tick, player and game-event callbacks to the per-feature trackers and
 * services, and keeps no state of its own beyond a tick counter. On start, the counter and the
 * shared services are reset before MemoryStore is initialised, and the collection catalog is built
 * once the server has started. On stop, storage is flushed for each online player, then the store
 * is shut down and the same services are reset again. Each server tick runs the trackers for every
 * online player in a fixed order, then ticks team sharing and autosaves on a configured interval.
 */
package com.solreno.worldledger;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.network.LedgerStatePayload;
import com.solreno.worldledger.server.CollectionTracker;
import com.solreno.worldledger.server.DayTracker;
import com.solreno.worldledger.server.DeathTracker;
import com.solreno.worldledger.server.ExplorationTracker;
import com.solreno.worldledger.server.MemoryStore;
import com.solreno.worldledger.server.MilestoneTracker;
import com.solreno.worldledger.server.PetTracker;
import com.solreno.worldledger.server.PlayerSessions;
import com.solreno.worldledger.server.RumourService;
import com.solreno.worldledger.server.ServerPacketHandler;
import com.solreno.worldledger.server.SessionTracker;
import com.solreno.worldledger.server.SharingService;
import com.solreno.worldledger.server.StorageTracker;
import com.solreno.worldledger.server.TeamLedger;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants and server-side event forwarding.
 */
public final class WorldLedger {
    public static final String MOD_ID = "worldledger";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Counts server ticks since the last server start. It is handed to several trackers and used
     * for the autosave interval check.
     */
    private static long tickCounter = 0L;

    private WorldLedger() {}

    /**
     * For example, id("x") gives worldledger:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // === lifecycle ===

    public static void init() {
        WorldLedgerConfig.load();
    }

    public static void onServerStarting(MinecraftServer server) {
        // These services hold static state that outlives a single server in the same process, so
        // it is cleared before the store is initialised for this server.
        tickCounter = 0L;
        PlayerSessions.clear();
        ServerPacketHandler.reset();
        SharingService.reset();
        RumourService.reset();
        TeamLedger.reset();
        MemoryStore.init(server);
    }

    public static void onServerStarted(MinecraftServer server) {
        // The catalog is built here, after start, and cleared again in onServerStopped.
        CollectionTracker.buildCatalog(server);
    }

    public static void onServerStopping(MinecraftServer server) {
        // If the server stops before a player list exists, there is nobody to flush.
        if (server.getPlayerList() == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Flushes each online player's storage data while the store is still open, because
            // onServerStopped shuts it down afterwards.
            StorageTracker.flush(p);
        }
    }

    public static void onServerStopped(MinecraftServer server) {
        // The store shuts down first, then the same resets as at start run, so nothing from this
        // server carries into the next.
        MemoryStore.shutdown();
        PlayerSessions.clear();
        ServerPacketHandler.reset();
        SharingService.reset();
        RumourService.reset();
        TeamLedger.reset();
        CollectionTracker.clearCatalog();
    }

    public static void onWorldSave(MinecraftServer server) {
        MemoryStore.saveIfDirty();
    }

    // === per-tick ===

    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The session is looked up once per player and shared by the storage and death
            // trackers.
            PlayerSessions.Session session = PlayerSessions.get(player);
            StorageTracker.tick(player, session);
            ExplorationTracker.tick(player, tickCounter);
            MilestoneTracker.tick(player, tickCounter);
            MilestoneTracker.tickCounted(player, tickCounter);
            CollectionTracker.tick(player, tickCounter);
            DeathTracker.tick(player, session);
            RumourService.tick(player, tickCounter);
            DayTracker.tick(player, tickCounter);
        }
        SharingService.tickTeams(server, tickCounter);
        // The autosave runs whenever the counter is a multiple of the interval; an interval of
        // 6000 saves at ticks 6000, 12000 and so on. The interval must not be zero.
        if (tickCounter % WorldLedgerConfig.get().autosaveIntervalTicks == 0) {
            MemoryStore.saveIfDirty();
        }
    }

    // === player lifecycle ===

    public static void onPlayerJoin(ServerPlayer player) {
        // Dropping any existing session first means a rejoining player gets a fresh one, not state
        // left from an earlier connection.
        PlayerSessions.remove(player);
        // Refreshes the stored display name on every join.
        MemoryStore.ledger(player).name = player.getName().getString();
        SessionTracker.onJoin(player);
        MemoryStore.syncFull(player);
        // Runs after the full memory sync and before CollectionTracker.sync, so the collection
        // that is sent reflects the initialised ledger.
        CollectionTracker.ensureInitialised(player, MemoryStore.ledger(player));
        CollectionTracker.sync(player);
        RumourService.sync(player);
        DayTracker.sync(player);
        // The started flag goes out last; the client uses it to decide whether toasts may show.
        MemoryStore.send(player, new LedgerStatePayload(MemoryStore.isStarted(player)));
    }

    public static void onPlayerLeave(ServerPlayer player) {
        // Storage is flushed before the session is removed and the packet handler forgets the
        // player.
        StorageTracker.flush(player);
        SessionTracker.onLeave(player);
        PlayerSessions.remove(player);
        ServerPacketHandler.forget(player);
    }

    // === callbacks from game events ===

    public static void onEntityInteract(ServerPlayer player, Entity entity) {
        PetTracker.onInteract(player, entity);
    }

    public static void onBlockUse(ServerPlayer player, BlockPos pos) {
        StorageTracker.onBlockUse(player, pos);
    }

    public static void beforePlayerDeath(ServerPlayer player) {
        DeathTracker.captureBeforeDeath(player);
    }

    /**
     * Second death hook, run after the drops have been spawned.
     */
    public static void afterPlayerDeath(ServerPlayer player, DamageSource source) {
        DeathTracker.onDeathAfterDrops(player, source);
    }

    public static void onPlayerDeathBeforeDrops(ServerPlayer player, DamageSource source) {
        DeathTracker.onDeathBeforeDrops(player, source);
    }

    public static void onLivingDeath(LivingEntity entity, DamageSource source) {
        // The milestone and pet trackers see every living death, whoever or whatever caused it.
        MilestoneTracker.onLivingDeath(entity, source);
        PetTracker.onDeath(entity, source);
        // Only kills whose source entity is a server player count, and a player's own death is
        // excluded.
        if (source.getEntity() instanceof ServerPlayer killer && entity != killer) {
            SessionTracker.countKill(killer);
            CollectionTracker.onKill(killer, entity.getType());
        }
    }
}
