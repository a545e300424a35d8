package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Drives discovery memory: the places the player actually found.
 *
 * Structures are checked by exact position via the structure manager, so buildings
 * you stand inside are discovered as you walk. Dimension travel is recorded as a
 * journey "crumb".
 */
public final class ExplorationTracker {

    private ExplorationTracker() {
    }

    /** Cheap common path every second; the structure probe runs on its own interval. */
    public static void tick(ServerPlayer player, long serverTick) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        // Both checks share this per-player phase, so a player's probes land on the same ticks
        // each cycle.
        long phase = serverTick + (player.getId() & 0xFF);

        // Once a second: dimension crumb and death recovery, independent of the
        // enabled and structure settings.
        if (phase % 20L == 0L) {
            // Runs before the enabled check, so dimension crumbs and death recovery happen even
            // when tracking is off.
            checkDimension(player);
            checkDeathRecovery(player, cfg);
        }
        if (!cfg.enabled || !cfg.trackStructures) return;
        // A zero interval throws ArithmeticException here.
        if (phase % cfg.structureCheckIntervalTicks != 0L) return;
        checkStructures(player, cfg);
    }

    private static void checkDimension(ServerPlayer player) {
        PlayerSessions.Session s = PlayerSessions.get(player);
        String dim = player.level().dimension().identifier().toString();
        // The first observation only stores the dimension, so logging in never leaves a crumb.
        if (s.lastDimension != null && !s.lastDimension.equals(dim)) {
            MemoryStore.addCrumb(player, "dimension", dim);
        }
        s.lastDimension = dim;
    }

    private static void checkStructures(ServerPlayer player, WorldLedgerConfig cfg) {
        ServerLevel level = player.level();
        BlockPos pos = player.blockPosition();
        Map<Structure, LongSet> nearby = level.structureManager().getAllStructuresAt(pos);
        if (nearby.isEmpty()) return;

        String dim = level.dimension().identifier().toString();
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);

        for (Structure structure : nearby.keySet()) {
            Identifier id = registry.getKey(structure);
            // Ignored entries are matched against the full namespaced id, e.g.
            // "minecraft:stronghold".
            if (id == null || cfg.ignoredStructures.contains(id.toString())) continue;

            // getStructureWithPieceAt confirms you are inside a *piece*, not just
            // within the structure's bounds.
            StructureStart start = level.structureManager()
                    .getStructureWithPieceAt(pos.getX(), pos.getY(), pos.getZ(), structure);
            if (start == null || !start.isValid()) continue;

            // One key per structure start, e.g.
            // "structure:minecraft:stronghold@minecraft:overworld:12,-4". Two starts of the same
            // type stay separate, and revisiting one reuses its key.
            String key = "structure:" + id + "@" + dim + ":"
                    + start.getChunkPos().x() + "," + start.getChunkPos().z();
            MemoryEntry e = MemoryEntry.create(MemoryType.PLACES, key, dim, pos.getX(), pos.getY(), pos.getZ());
            e.title = CollectionLog.structureName(id.getPath());
            e.ref = id.toString();
            // Advance this structure type in the collection log; the first of a
            // type also resolves its rumour.
            boolean newType = CollectionTracker.onStructure(player, id.toString());
            if (newType) RumourService.onStructureDiscovered(player, id.toString());
            LedgerRules.UpsertResult r = MemoryStore.record(player, e, -1, !newType);
            // Crumb and day count follow only a newly created memory, so standing inside a
            // structure never repeats them.
            if (r != null && r.created()) {
                MemoryStore.addCrumb(player, "structure", e.title);
                DayTracker.onPlace(player, id.toString());
            }
        }
    }

    /**
     * Walking back to the latest death spot marks it recovered and unpins it,
     * once within the configured radius in the same dimension.
     */
    private static void checkDeathRecovery(ServerPlayer player, WorldLedgerConfig cfg) {
        String dim = player.level().dimension().identifier().toString();
        MemoryEntry latest = LedgerRules.latestDeath(MemoryStore.memories(player));
        if (latest == null || latest.recovered || !dim.equals(latest.dimension)) return;
        // A dead or dying player never recovers the spot, even when standing on it.
        if (player.isDeadOrDying()) return;

        // Adding 0.5 measures from the block centre in x and z; y is not offset.
        double dx = latest.x + 0.5 - player.getX();
        double dy = latest.y - player.getY();
        double dz = latest.z + 0.5 - player.getZ();
        int r = cfg.deathRecoveryRadius;
        // Squared distances avoid a square root, and the cast keeps r * r from overflowing int.
        // With r = 8, anything within 64 squared blocks counts.
        if (dx * dx + dy * dy + dz * dz > (double) r * r) return;

        // Setting recovered makes the early return above skip this death from now on.
        latest.recovered = true;
        latest.pinned = false;
        MemoryStore.updated(player, latest);
        MemoryStore.addCrumb(player, "recovered", String.valueOf(latest.number));
    }
}
