package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers notices for a short window and shows them at most once per cooldown,
 * so a burst of notices arrives as one batch.
 */
public final class ToastBatch<T> {
    /** Ticks to keep gathering after the first item lands (~3s at 20tps). */
    public static final int GATHER_TICKS = 60;
    /** Ticks that must pass between two shown batches (~15s at 20tps). */
    public static final int COOLDOWN_TICKS = 300;

    private final List<T> pending = new ArrayList<>();
    private long firstAt = -1;
    /**
     * Half of MIN_VALUE keeps "tick - lastShown" from overflowing, so the first batch is never
     * held back by the cooldown.
     */
    private long lastShown = Long.MIN_VALUE / 2; // outside any window, yet overflow-safe

    public void add(T item, long tick) {
        if (pending.isEmpty()) {
            // Only the first item of a window sets firstAt; later items do not extend the gather
            // period.
            firstAt = tick;
        }
        pending.add(item);
    }

    /** Drains and returns the window's items once gather has elapsed and the cooldown allows. */
    public List<T> poll(long tick) {
        // Items stay pending while the cooldown is running, and anything added during it is shown
        // with the next batch.
        if (pending.isEmpty() || tick - firstAt < GATHER_TICKS || tick - lastShown < COOLDOWN_TICKS) {
            return List.of();
        }
        List<T> out = List.copyOf(pending);
        pending.clear();
        firstAt = -1;
        lastShown = tick; // a fresh window must wait out the cooldown too
        return out;
    }

    public int pending() {
        return pending.size();
    }

    public void clear() {
        pending.clear();
        firstAt = -1;
        lastShown = Long.MIN_VALUE / 2;
    }
}
