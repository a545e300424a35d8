package com.solreno.worldledger.server;

import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.SessionRecord;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

/**
 * Owns the play-session lifecycle and the per-session counters.
 */
public final class SessionTracker {
    private SessionTracker() {
    }

    /** The player's own play-time stat, used as the session clock (see liveTicks). */
    private static long playTicks(ServerPlayer player) {
        // Play-time ticks from the vanilla stat, so the value survives reconnects and is per
        // player.
        return player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME));
    }

    /**
     * Each join opens a new session numbered one past the last; the counter increments before use,
     * so the first session is 1.
     */
    public static void onJoin(ServerPlayer player) {
        PlayerLedger ledger = MemoryStore.ledger(player);
        SessionRecord.begin(ledger.sessions, ++ledger.sessionCount,
                System.currentTimeMillis(), playTicks(player));
        MemoryStore.markDirty();
    }

    /**
     * Closes the current session only if one is open; a leave with no open session changes
     * nothing.
     */
    public static void onLeave(ServerPlayer player) {
        SessionRecord s = SessionRecord.current(MemoryStore.ledger(player).sessions);
        if (s != null) {
            s.finish(System.currentTimeMillis(), playTicks(player));
            MemoryStore.markDirty();
        }
    }

    public static SessionRecord current(ServerPlayer player) {
        return SessionRecord.current(MemoryStore.ledger(player).sessions);
    }

    /** A still-open session's play time is the current play-time stat minus where it started;
     * a closed session reports its stored play time. */
    public static long liveTicks(ServerPlayer player, SessionRecord s) {
        // Clamped at zero so a play-time stat below the recorded start never yields negative time.
        return s.open() ? Math.max(0, playTicks(player) - s.startPlayTicks) : s.playTicks;
    }

    /**
     * Counters are dropped when no session is open.
     */
    public static void countDeath(ServerPlayer player) {
        SessionRecord s = current(player);
        if (s != null) s.deaths++;
    }

    public static void countKill(ServerPlayer player) {
        SessionRecord s = current(player);
        if (s != null) s.kills++;
    }

    public static void countDiscovery(ServerPlayer player) {
        SessionRecord s = current(player);
        if (s != null) s.discoveries++;
    }
}
