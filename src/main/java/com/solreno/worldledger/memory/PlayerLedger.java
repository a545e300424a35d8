/*
 * Holds one player's persisted state: memories with the newest at index 0, rescue breadcrumbs and
 * milestones, collection statistics, rumours, sessions and day summaries. Collections may be
 * missing in stored data, so normalise is meant to run after loading. It backfills nulls, drops
 * invalid elements, caps the day list and makes memory ids unique, then returns this so calls can
 * be chained.
 */
package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** A persisted per-player ledger. Newest entries live at index 0. */
public class PlayerLedger {
    public List<MemoryEntry> memories = new ArrayList<>();

    // ---- Rescue locator: breadcrumbs + milestones ----
    // Nullable on disk: missing collections are backfilled by normalise().
    public List<Breadcrumb> breadcrumbs = new ArrayList<>();
    public Set<String> milestones = new LinkedHashSet<>();
    public boolean milestonesInitialised;
    public int milestoneVersion;

    // ---- Statistics ----
    public int deathCount;
    public String name;

    public boolean collectionInitialised;
    public Set<String> biomes = new LinkedHashSet<>();
    public Set<String> structureTypes = new LinkedHashSet<>();
    public Set<String> dimensions = new LinkedHashSet<>();
    public Set<String> mobsKilled = new LinkedHashSet<>();
    public long longestLifeTicks;
    public Map<String, Integer> deathCauses = new LinkedHashMap<>();

    // ---- Rumours ----
    public List<Rumour> rumours = new ArrayList<>();
    public long lastRumourAttempt;

    // ---- Sessions + persisted day summaries ----
    public List<SessionRecord> sessions = new ArrayList<>();
    public int sessionCount;
    public boolean started;
    /** The one-time hint has already been shown. */
    public boolean hintShown;
    public DayBook.Start dayStart;
    public List<DaySummary> days = new ArrayList<>();
    public Map<String, Long> countedLast = new LinkedHashMap<>();
    public Set<String> countedSeen = new LinkedHashSet<>();

    public PlayerLedger() {}

    /**
     * Stores the given list reference as it is; later edits through the ledger change the caller's
     * list too.
     */
    public PlayerLedger(List<MemoryEntry> memories) {
        this.memories = memories;
    }

    /** Longest accepted memory id and item id. */
    public static final int MAX_ID = 64;
    public static final int MAX_ITEM_ID = 256;

    /** Backfills missing collections, drops null or invalid elements and regenerates bad ids. */
    public PlayerLedger normalise() {
        if (memories == null) memories = new ArrayList<>();
        if (breadcrumbs == null) breadcrumbs = new ArrayList<>();
        if (milestones == null) milestones = new LinkedHashSet<>();
        if (biomes == null) biomes = new LinkedHashSet<>();
        if (structureTypes == null) structureTypes = new LinkedHashSet<>();
        if (dimensions == null) dimensions = new LinkedHashSet<>();
        if (mobsKilled == null) mobsKilled = new LinkedHashSet<>();
        if (deathCauses == null) deathCauses = new LinkedHashMap<>();
        if (rumours == null) rumours = new ArrayList<>();
        if (sessions == null) sessions = new ArrayList<>();
        if (days == null) days = new ArrayList<>();
        // Nulls go first, then entries are removed from the start of the list until at most
        // DaySummary.MAX_KEPT remain.
        days.removeIf(Objects::isNull);
        while (days.size() > DaySummary.MAX_KEPT) days.remove(0);
        if (countedLast == null) countedLast = new LinkedHashMap<>();
        // Removes every map entry whose value is null, together with its key.
        countedLast.values().removeIf(Objects::isNull);
        if (countedSeen == null) countedSeen = new LinkedHashSet<>();
        sessions.removeIf(Objects::isNull);
        // A rumour without a structure is dropped entirely.
        rumours.removeIf(r -> r == null || r.structure == null);
        memories.removeIf(e -> e == null || e.type == null);
        Set<String> ids = new HashSet<>();
        for (MemoryEntry entry : memories) {
            // The first entry with a given id keeps it, and later repeats get fresh UUIDs; for
            // example, two entries with id "a" end up with the second re-identified. A UUID string
            // is 36 characters, within MAX_ID.
            if (entry.id == null || entry.id.isBlank() || entry.id.length() > MAX_ID
                    || !ids.add(entry.id)) {
                entry.id = UUID.randomUUID().toString();
                ids.add(entry.id);
            }
            if (entry.items != null) {
                entry.items.removeIf(item -> item == null || item.id == null
                        || item.id.isBlank() || item.id.length() > MAX_ITEM_ID);
                // An items list left empty after filtering is stored as null instead.
                if (entry.items.isEmpty()) entry.items = null;
            }
        }
        // Drop breadcrumbs without a kind.
        breadcrumbs.removeIf(crumb -> crumb == null || crumb.kind == null);
        // Returns the same ledger after repairing it in place.
        return this;
    }

}
