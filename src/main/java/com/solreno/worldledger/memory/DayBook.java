package com.solreno.worldledger.memory;

import java.util.Locale;

/**
 * Pure state machine behind day summaries. On each new in-game day it closes the per-player
 * {@link Start baseline}: a copy of the lifetime counters plus the places/village tallies captured
 * since the last boundary, and stores the differences as a {@link DaySummary} when they are not
 * empty. Counter rollbacks clamp to zero.
 */
public final class DayBook {
    private DayBook() {
    }

    /** A reading of the lifetime counters (the places/village tallies live in the baseline). */
    public record Totals(long mined, long kills, long deaths, long distanceCm, long playTicks) {
    }

    /** The lifetime counters frozen at the start of in-game day {@code day}. */
    public static class Start {
        public long day;
        public long mined;
        public long kills;
        public long deaths;
        public long distanceCm;
        public long playTicks;
        public int places;
        public int villages;

        static Start of(long day, Totals t) {
            Start s = new Start();
            s.day = day;
            s.mined = t.mined();
            s.kills = t.kills();
            s.deaths = t.deaths();
            s.distanceCm = t.distanceCm();
            s.playTicks = t.playTicks();
            return s;
        }
    }

    /** Is there a boundary to cross? (Baseline from another in-game day, or none at all.) */
    public static boolean due(PlayerLedger ledger, long today) {
        // Also true when today is earlier than the baseline day; advance() treats that case as a
        // re-seed.
        return ledger.dayStart == null || ledger.dayStart.day != today;
    }

    /**
     * Cross a day boundary. The closing day is stored when it carries real news; either way a fresh
     * baseline seeds at {@code today}.
     *
     * @return the stored summary, or {@code null} (first-ever baseline, empty day, the clock went
     * backwards, or still the same day)
     */
    public static DaySummary advance(PlayerLedger ledger, long today, Totals now, long nowMs) {
        Start start = ledger.dayStart;
        // The clock going backwards discards the old baseline together with its place/village
        // tallies.
        if (start == null || today < start.day) {
            ledger.dayStart = Start.of(today, now);
            return null;
        }
        if (today == start.day) {
            return null; // same day - nothing to close
        }
        DaySummary s = new DaySummary();
        // After a gap of several days, everything since the baseline is credited to the baseline's
        // day.
        s.day = start.day;
        s.mined = diff(now.mined(), start.mined);
        // Clamped before the int cast so a huge delta cannot wrap to a negative value.
        s.kills = (int) Math.min(Integer.MAX_VALUE, diff(now.kills(), start.kills));
        s.deaths = (int) Math.min(Integer.MAX_VALUE, diff(now.deaths(), start.deaths));
        s.distanceCm = diff(now.distanceCm(), start.distanceCm);
        s.playTicks = diff(now.playTicks(), start.playTicks);
        // These tallies were accumulated into the baseline itself by countPlace().
        s.places = Math.max(0, start.places);
        s.villages = Math.max(0, start.villages);
        s.endedAt = nowMs;
        // Re-based before the empty check, so an empty day still moves the baseline forward.
        ledger.dayStart = Start.of(today, now); // re-base for the new day
        if (s.empty()) {
            return null;
        }
        ledger.days.add(s);
        // The oldest summaries sit at index 0.
        while (ledger.days.size() > DaySummary.MAX_KEPT) {
            ledger.days.remove(0);
        }
        return s;
    }

    /** Count one observed place into today's places/village tally (no-op before any baseline). */
    public static void countPlace(PlayerLedger ledger, String structureId) {
        if (ledger.dayStart == null) {
            return; // nothing to measure against yet
        }
        if (isVillage(structureId)) {
            ledger.dayStart.villages++;
        } else {
            ledger.dayStart.places++;
        }
    }

    /** Whether the structure id names a village. */
    public static boolean isVillage(String structureId) {
        // Case-insensitive substring match, so "minecraft:village_plains" counts as a village.
        return structureId != null && structureId.toLowerCase(Locale.ROOT).contains("village");
    }

    private static long diff(long now, long then) {
        // A rollback clamps to zero: now 5, then 8 gives 0.
        return Math.max(0L, now - then);
    }
}
