package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One remembered thing in a player's ledger.
 */
public class MemoryEntry {

    // --- Identity ---
    public String id;
    /** Dedup key, set for entries that track one logical record. */
    public String key;
    /**
     * Entries with a null type are removed on load by both PlayerLedger.normalise and
     * LedgerRules.migrateLegacy.
     */
    public MemoryType type;

    // --- Location ---
    public String dimension;
    public int x;
    public int y;
    public int z;
    public long timestamp;

    // --- Content ---
    // Free-text notes; legacy system lines are moved out by LedgerRules.migrateLegacy.
    public String notes;
    public String title;    // headline, plain text
    public String subtitle;
    public String ref;      // structured id backing the title

    // --- Structured fields ---
    public String detail;   // system line, e.g. the dropped item stack count
    public String biome;
    /**
     * Set to -1 for unknown, so a recorded day of 0 still counts as known.
     */
    public long day = -1;   // recorded world day; -1 = unknown
    public int xp = -1;     // -1 = unknown
    public String killer;   // deaths: the killer
    public List<ItemCount> items;
    public BuildStatus status;    // builds
    public boolean pinned;        // pinned entries are never evicted by trimming
    public boolean recovered;
    /**
     * number is not read or changed by LedgerRules; copy() carries it over unchanged.
     */
    public int number;

    /** Session number the entry was recorded in; 0 = unknown. */
    public int session;

    // --- Sharing ---
    /** Name of the player who shared this entry; null for the owner's own entries. */
    public String sharedBy;
    /** Team of the entry's owner; not persisted. */
    public transient String teamOwner;

    // --- The player's own mark (see LedgerRules.personal) ---
    /** Name the player gave this entry; shown ahead of the title. Null = none. */
    public String customName;
    /** Stamp the player applied to this entry. */
    public String stamp;

    public static final class ItemCount {
        public String id;
        public int count;

        public ItemCount() {}

        public ItemCount(String id, int count) {
            this.id = id;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemCount other && count == other.count && Objects.equals(id, other.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, count);
        }

        @Override
        public String toString() {
            return id + " x" + count;
        }
    }

    public MemoryEntry() {}

    /**
     * Sets a new random id and the current time; key stays null unless the caller assigns it.
     */
    public MemoryEntry(MemoryType type, String title, String subtitle, String dimension, int x, int y, int z, String notes) {
        this.id = UUID.randomUUID().toString();
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = System.currentTimeMillis();
        this.notes = notes;
    }

    /** Bare keyed entry: callers fill only the fields they know. */
    public static MemoryEntry create(MemoryType type, String key, String dimension, int x, int y, int z) {
        MemoryEntry e = new MemoryEntry(type, null, null, dimension, x, y, z, null);
        e.key = key;
        return e;
    }

    /** Field-for-field copy; the item list is copied, its elements are shared. */
    public MemoryEntry copy() {
        MemoryEntry c = new MemoryEntry();
        c.id = id;
        c.type = type;
        c.title = title;
        c.subtitle = subtitle;
        c.dimension = dimension;
        c.x = x;
        c.y = y;
        c.z = z;
        c.timestamp = timestamp;
        c.notes = notes;
        c.key = key;
        c.ref = ref;
        c.detail = detail;
        c.day = day;
        // Uses a new list, so adding items to the copy or removing them leaves the original
        // untouched.
        c.items = items == null ? null : new ArrayList<>(items);
        c.status = status;
        c.pinned = pinned;
        c.recovered = recovered;
        c.killer = killer;
        c.biome = biome;
        c.xp = xp;
        c.sharedBy = sharedBy;
        c.session = session;
        c.teamOwner = teamOwner;
        c.number = number;
        c.customName = customName;
        c.stamp = stamp;
        return c;
    }

    public boolean samePosition(MemoryEntry other) {
        // Two entries with a null dimension are never the same position, even when their
        // coordinates are equal.
        return other != null && x == other.x && y == other.y && z == other.z
                && dimension != null && dimension.equals(other.dimension);
    }

    /** Squared horizontal distance from entry block centre to (px, pz). */
    public long distanceSq(double px, double pz) {
        // Measures from the block centre, so an entry at x = 0 sits at 0.5; the result is cut down
        // to a long, not rounded.
        double dx = x + 0.5 - px;
        double dz = z + 0.5 - pz;
        return (long) (dx * dx + dz * dz);
    }

    /** Custom name, else title, else ref, else the type name. */
    public String plainTitle() {
        if (customName != null && !customName.isBlank()) return customName;
        if (title != null && !title.isBlank()) return title;
        // A blank ref is still returned, since only null makes it fall back to the type name.
        return ref != null ? ref : (type == null ? "?" : type.name());
    }
}
