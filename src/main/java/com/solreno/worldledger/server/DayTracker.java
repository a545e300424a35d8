package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.DayBook;
import com.solreno.worldledger.memory.DaySummary;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.network.DaysPayload;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;

/**
 * Drives the day book: rolls the player's stat totals into {@code /days} summaries,
 * gated by the `dailySummaries` setting.
 */
public final class DayTracker {

    private DayTracker() {
    }

    /** Checked about every ten seconds, staggered per player. */
    public static void tick(ServerPlayer player, long serverTick) {
        // Fires once every 200 ticks (ten seconds at 20 ticks per second), offset per player by
        // the low 8 bits of the entity id plus 13. For example, id 5 fires when serverTick % 200
        // is 182.
        if ((serverTick + (player.getId() & 0xFF) + 13L) % 200L != 0L) return;
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.dailySummaries) return;

        PlayerLedger ledger = MemoryStore.ledger(player);
        long today = MemoryStore.currentDay(player);
        if (!DayBook.due(ledger, today)) return;

        DaySummary s = DayBook.advance(ledger, today, totals(player), System.currentTimeMillis());
        // Marked dirty whenever advance ran, whether or not it returned a summary.
        MemoryStore.markDirty();
        if (s != null) {
            // A new summary exists: push the full book so /days reflects it.
            MemoryStore.send(player, new DaysPayload(new ArrayList<>(ledger.days), true));
        }
    }

    /**
     * Folds one newly recorded structure into today's book.
     */
    public static void onPlace(ServerPlayer player, String structureId) {
        PlayerLedger ledger = MemoryStore.ledger(player);
        // Placements made before the book has a day start are dropped, not held for later.
        if (ledger.dayStart == null) return; // no baseline yet
        DayBook.countPlace(ledger, structureId);
        MemoryStore.markDirty();
    }

    /** Pushes the book to the player. */
    public static void sync(ServerPlayer player) {
        MemoryStore.send(player, new DaysPayload(
                new ArrayList<>(MemoryStore.ledger(player).days), false));
    }

    /** Current totals of the live-stat axes, read from the player's own counters. */
    static DayBook.Totals totals(ServerPlayer player) {
        ServerStatsCounter st = player.getStats();
        // Argument order must match the Totals constructor: mined, kills, deaths, distance, play
        // time.
        return new DayBook.Totals(
                StatsService.minedTotal(st),
                StatsService.custom(st, Stats.MOB_KILLS),
                StatsService.custom(st, Stats.DEATHS),
                StatsService.distanceTotal(st),
                StatsService.custom(st, Stats.PLAY_TIME));
    }
}
