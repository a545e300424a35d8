package com.solreno.worldledger.memory;

import java.util.Locale;

/** Lifecycle stage of a build-log project. */
public enum BuildStatus {

    PLANNING,
    IN_PROGRESS,
    COMPLETE,
    ABANDONED;

    /** Cycles to the next status, wrapping around. */
    public BuildStatus next() {
        BuildStatus[] all = values();
        // ABANDONED wraps to PLANNING. Reordering constants changes this cycle and breaks any
        // stored ordinals read by byOrdinal.
        return all[(ordinal() + 1) % all.length];
    }

    /** Translation key for display. */
    public String translationKey() {
        return "worldledger.build.status." + name().toLowerCase(Locale.ROOT);
    }

    /** Defensive ordinal lookup — null for unknown. */
    public static BuildStatus byOrdinal(int ordinal) {
        BuildStatus[] all = values();
        return ordinal < 0 || ordinal >= all.length ? null : all[ordinal];
    }
}
