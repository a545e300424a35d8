/*
 * Decides which memory entries are shared with a team and keeps a static version counter. The
 * counter rises only for changes to the PLACES or BUILDS types, so a caller can compare version()
 * values to detect team-visible changes; reset sets it back to zero. teamCopy copies an entry
 * under a new owner and clears its pin and notes.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;

/**
 * Decides which entries the team can see and counts changes to team-visible entry types.
 */
public final class TeamLedger {

    public static final int MAX_ENTRIES = 400;

    private static long version;

    private TeamLedger() {
    }

    public static boolean visibleToTeam(MemoryEntry entry) {
        return entry.type == MemoryType.PLACES || entry.type == MemoryType.BUILDS;
    }

    public static MemoryEntry teamCopy(MemoryEntry source, String owner) {
        MemoryEntry copy = source.copy();
        copy.teamOwner = owner;
        copy.pinned = false;
        copy.notes = null;
        return copy;
    }

    public static void changed(MemoryType type) {
        // A change to any other type leaves the version unchanged.
        if (type == MemoryType.PLACES || type == MemoryType.BUILDS) version++;
    }

    public static long version() {
        return version;
    }

    public static void reset() {
        version = 0;
    }
}
