/*
 * Static rules over a mutable list of MemoryEntry that is kept newest-first, with index 0 as the
 * front. upsert asks findDuplicate for an entry describing the same fact, then either inserts the
 * incoming entry at the front or merges changed fields into the match and usually moves it
 * forward. trim removes entries over per-type caps and then over a global cap, never touching
 * pinned ones and preferring non-personal victims. migrateLegacy repairs a freshly loaded list,
 * and setPinned leaves only its target pinned. Every method edits the given list in place and
 * reports what it changed.
 */
package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure ledger semantics: duplicate detection, promotion, trimming, pinning and
 * legacy migration, kept free of Minecraft classes.
 */
public final class LedgerRules {
    /** Place-matching threshold (200 blocks), squared. */
    public static final long LEGACY_PLACE_RADIUS_SQ = 40_000L;

    /**
     * Accepts a note that is either "Day N" or "Discovered on Day N", and captures the digits of N
     * as group 1.
     */
    private static final Pattern DAY_NOTE = Pattern.compile("^(?:Discovered on )?Day (\\d+)$");
    /**
     * Accepts a note such as "3 item stacks dropped": digits, then that exact phrase, with nothing
     * else.
     */
    private static final Pattern DROPPED_NOTE = Pattern.compile("^\\d+ item stacks dropped$");

    private LedgerRules() {}

    /** Most recent death entry, or null if there is none. */
    public static MemoryEntry latestDeath(List<MemoryEntry> memories) {
        // Returns null for an empty list or a list with no DEATHS entry.
        MemoryEntry latest = null;
        for (MemoryEntry entry : memories) {
            // Because the comparison is strict, the first entry met wins when two timestamps tie.
            if (entry.type == MemoryType.DEATHS && (latest == null || entry.timestamp > latest.timestamp)) {
                latest = entry;
            }
        }
        return latest;
    }

    public static boolean lostPet(MemoryEntry entry) {
        // An entity entry counts as lost as soon as killer is non-null, which is exactly what
        // markLost sets.
        return entry != null && entry.type == MemoryType.ENTITIES && entry.killer != null;
    }

    public static void markLost(List<MemoryEntry> memories, MemoryEntry pet, String dimension,
                                int x, int y, int z, String cause, long now) {
        // A null or blank cause becomes "cause:generic", so killer is always non-null afterwards
        // and lostPet then returns true.
        pet.killer = cause == null || cause.isBlank() ? "cause:generic" : cause;
        pet.dimension = dimension;
        pet.x = x;
        pet.y = y;
        pet.z = z;
        pet.timestamp = now;
        // Unpinning the entry makes it eligible again for eviction by trim.
        pet.pinned = false;
        // The entry moves to the front only if remove finds it; an entry the list does not hold is
        // updated but never added.
        if (memories.remove(pet)) memories.add(0, pet);
    }

    /** The persisted entry plus whether this operation created or changed it. */
    public record UpsertResult(MemoryEntry entry, boolean created, boolean changed) {}

    /**
     * Finds an entry that describes the same real-world fact. An equal key
     * always matches; unkeyed entries of the same type match by:
     * <ul>
     *   <li>entities: title and subtitle;</li>
     *   <li>storage: same block position in the same dimension;</li>
     *   <li>places: same title (ignoring case) in the same dimension within
     *       200 blocks horizontally.</li>
     * </ul>
     */
    public static MemoryEntry findDuplicate(List<MemoryEntry> memories, MemoryEntry entry) {
        // A key match does not check type, so a keyed entry can match an entry of any type that
        // has the same key.
        if (entry.key != null) {
            for (MemoryEntry existing : memories) if (entry.key.equals(existing.key)) return existing;
        }
        for (MemoryEntry existing : memories) {
            // Entries that already have a key are matched only by the key loop above and never by
            // the field rules below.
            if (existing.key != null || existing.type != entry.type) continue;
            switch (entry.type) {
                case ENTITIES -> {
                    // A null existing title never matches, even when the incoming title is also
                    // null.
                    if (existing.title != null && existing.title.equals(entry.title)
                            && Objects.equals(existing.subtitle, entry.subtitle)) return existing;
                }
                case STORAGE -> {
                    if (existing.samePosition(entry)) return existing;
                }
                case PLACES -> {
                    if (existing.title != null && existing.title.equalsIgnoreCase(entry.title)
                            && Objects.equals(existing.dimension, entry.dimension)) {
                        long dx = existing.x - entry.x;
                        long dz = existing.z - entry.z;
                        // Using long avoids int overflow when squaring. The bound is strict:
                        // dx=120 and dz=160 give 14400+25600=40000, which is not below 40000, so
                        // that pair is not a duplicate.
                        if (dx * dx + dz * dz < LEGACY_PLACE_RADIUS_SQ) return existing;
                    }
                }
                default -> {}
            }
        }
        return null;
    }

    /** Inserts a new memory or merges progress into its real-world duplicate. */
    public static UpsertResult upsert(List<MemoryEntry> memories, MemoryEntry incoming, int moveTolerance) {
        MemoryEntry existing = findDuplicate(memories, incoming);
        // With no duplicate, the incoming object itself is stored at the front and reported as
        // created.
        if (existing == null) {
            memories.add(0, incoming);
            return new UpsertResult(incoming, true, true);
        }
        // A negative tolerance turns off move detection, so the stored position is never
        // overwritten. With tolerance 2, x going from 100 to 103 counts as a move, while y going
        // from 64 to 65 does not.
        boolean moved = moveTolerance >= 0 && (!Objects.equals(existing.dimension, incoming.dimension)
                || Math.abs(existing.x - incoming.x) > moveTolerance
                || Math.abs(existing.y - incoming.y) > moveTolerance
                || Math.abs(existing.z - incoming.z) > moveTolerance);
        // A position shift within the tolerance does not count as a change by itself.
        boolean changed = moved
                || !Objects.equals(existing.key, incoming.key)
                || !Objects.equals(existing.title, incoming.title)
                || !Objects.equals(existing.subtitle, incoming.subtitle)
                || !Objects.equals(existing.ref, incoming.ref)
                || !Objects.equals(existing.detail, incoming.detail)
                || !Objects.equals(existing.items, incoming.items);
        // When nothing differs, the stored entry stays untouched, including its timestamp and its
        // place in the list.
        if (!changed) return new UpsertResult(existing, false, false);
        existing.key = incoming.key;
        existing.title = incoming.title;
        existing.subtitle = incoming.subtitle;
        existing.ref = incoming.ref;
        existing.detail = incoming.detail;
        existing.items = incoming.items;
        if (moved) {
            existing.dimension = incoming.dimension;
            existing.x = incoming.x;
            existing.y = incoming.y;
            existing.z = incoming.z;
        }
        // PLACES keep their original timestamp, day and list position; every other type is
        // refreshed and moved to the front.
        if (existing.type != MemoryType.PLACES) {
            existing.timestamp = incoming.timestamp;
            existing.day = incoming.day;
            memories.remove(existing);
            memories.add(0, existing);
        }
        return new UpsertResult(existing, false, true);
    }

    /** Trims oldest eligible entries, first per category and then globally. */
    public static List<MemoryEntry> trim(List<MemoryEntry> memories,
                                         Map<MemoryType, Integer> maxByType,
                                         int maxTotal) {
        List<MemoryEntry> removed = new ArrayList<>();
        Map<MemoryType, Integer> counts = new HashMap<>();
        // The counts are taken once, before any removal, and then decremented locally as entries
        // go.
        for (MemoryEntry entry : memories) counts.merge(entry.type, 1, Integer::sum);
        for (MemoryType type : MemoryType.values()) {
            // A type missing from the map has no cap, and a negative cap is treated as 0.
            int max = Math.max(0, maxByType.getOrDefault(type, Integer.MAX_VALUE));
            int count = counts.getOrDefault(type, 0);
            while (count > max) {
                MemoryEntry oldest = oldest(memories, entry -> entry.type == type);
                // oldest returns null once only pinned entries of the type remain, so the cap can
                // stay exceeded.
                if (oldest == null) break;
                memories.remove(oldest);
                removed.add(oldest);
                count--;
            }
        }
        // Each pass scans the whole list and removes one victim chosen by evictsBefore.
        while (memories.size() > Math.max(0, maxTotal)) {
            MemoryEntry oldest = null;
            for (MemoryEntry entry : memories) {
                if (!entry.pinned && (oldest == null || evictsBefore(entry, oldest))) oldest = entry;
            }
            if (oldest == null) break; // only pinned entries remain
            memories.remove(oldest);
            removed.add(oldest);
        }
        return removed;
    }

    /**
     * Non-personal entries are evicted before personal ones, even if the
     * personal one is older. Otherwise lower eviction priority goes first,
     * then the older entry.
     */
    private static boolean evictsBefore(MemoryEntry candidate, MemoryEntry current) {
        boolean candidatePersonal = personal(candidate);
        boolean currentPersonal = personal(current);
        // A non-personal candidate always beats a personal current entry, whatever their type or
        // age.
        if (candidatePersonal != currentPersonal) return !candidatePersonal;
        if (candidate.type.evictionPriority() != current.type.evictionPriority()) {
            return candidate.type.evictionPriority() < current.type.evictionPriority();
        }
        // With <=, a tie on timestamp goes to the later entry in iteration order.
        return candidate.timestamp <= current.timestamp;
    }

    public static boolean personal(MemoryEntry entry) {
        // Personal means the entry has a custom name, has a stamp, or has a non-blank note.
        return entry.customName != null || entry.stamp != null
                || (entry.notes != null && !entry.notes.isBlank());
    }

    private static MemoryEntry oldest(List<MemoryEntry> memories, Predicate<MemoryEntry> predicate) {
        MemoryEntry best = null;
        for (MemoryEntry entry : memories) {
            if (entry.pinned || !predicate.test(entry)) continue;
            if (best == null) best = entry;
            else {
                boolean candidatePersonal = personal(entry);
                boolean bestPersonal = personal(best);
                // Unlike evictsBefore, this ignores evictionPriority; trim only calls it with a
                // single-type predicate, so that priority would be equal anyway.
                if (candidatePersonal != bestPersonal ? !candidatePersonal
                        : entry.timestamp <= best.timestamp) {
                    best = entry;
                }
            }
        }
        return best;
    }

    /**
     * Cleans up an untrusted ledger: drops null or untyped entries, assigns
     * random UUIDs to missing ids, converts old auto-generated notes, removes
     * semantic duplicates (keeping the newest) and sorts newest first.
     * Returns the number of changes made.
     */
    public static int migrateLegacy(List<MemoryEntry> memories) {
        int changes = 0;
        Iterator<MemoryEntry> iterator = memories.iterator();
        while (iterator.hasNext()) {
            MemoryEntry entry = iterator.next();
            // Null or untyped entries are removed and counted before any other step reads them.
            if (entry == null || entry.type == null) {
                iterator.remove();
                changes++;
                continue;
            }
            if (entry.id == null || entry.id.isBlank()) {
                entry.id = UUID.randomUUID().toString();
                changes++;
            }
            // Notes are converted only on unkeyed entries; keyed entries keep their notes as they
            // are.
            if (entry.key == null && entry.notes != null) {
                String note = entry.notes.trim();
                Matcher day = DAY_NOTE.matcher(note);
                if (day.matches()) {
                    try {
                        // If the digits overflow a long, the day is left unchanged, but the note
                        // is still cleared and counted.
                        entry.day = Long.parseLong(day.group(1));
                    } catch (NumberFormatException ignored) {}
                    entry.notes = null;
                    changes++;
                } else if (DROPPED_NOTE.matcher(note).matches()) {
                    // The dropped-stacks text moves from notes into detail instead of being
                    // discarded.
                    entry.detail = note;
                    entry.notes = null;
                    changes++;
                } else if (note.equals("Inspected contents") || note.equals("Last observed here")) {
                    entry.notes = null;
                    changes++;
                }
            }
            if (entry.type == MemoryType.PLACES && "Structure Discovery".equals(entry.subtitle)) {
                entry.subtitle = null;
                changes++;
            }
        }

        // A stable sort on a copy puts the newest entry first, so the first entry seen for each
        // signature is kept and later ones are marked as duplicates.
        List<MemoryEntry> newestFirst = new ArrayList<>(memories);
        newestFirst.sort(Comparator.comparingLong((MemoryEntry entry) -> entry.timestamp).reversed());
        Set<String> semantic = new HashSet<>();
        // The set compares by identity, so removal relies on object references rather than equals.
        Set<MemoryEntry> duplicates = Collections.newSetFromMap(new IdentityHashMap<>());
        for (MemoryEntry entry : newestFirst) {
            String signature;
            if (entry.key != null) signature = "key|" + entry.key;
            else if (entry.type == MemoryType.STORAGE) signature = "storage|" + entry.dimension + "|" + entry.x + "," + entry.y + "," + entry.z;
            else if (entry.type == MemoryType.ENTITIES) signature = "entity|" + entry.title + "|" + entry.subtitle;
            else continue;
            if (!semantic.add(signature)) duplicates.add(entry);
        }
        if (!duplicates.isEmpty()) {
            memories.removeIf(duplicates::contains);
            // Each removed duplicate adds one to the change count.
            changes += duplicates.size();
        }
        // The final sort is also stable, so entries with equal timestamps keep their relative
        // order.
        memories.sort(Comparator.comparingLong((MemoryEntry entry) -> entry.timestamp).reversed());
        return changes;
    }

    /**
     * Converts an item-count map into a list sorted by count descending, then
     * by id. Null keys or values and non-positive counts are skipped.
     */
    public static List<MemoryEntry.ItemCount> sortedItems(Map<String, Integer> legacyItems) {
        List<MemoryEntry.ItemCount> out = new ArrayList<>(legacyItems.size());
        for (Map.Entry<String, Integer> item : legacyItems.entrySet()) {
            // Counts of zero or below are dropped, along with null keys and null values.
            if (item.getKey() != null && item.getValue() != null && item.getValue() > 0) {
                out.add(new MemoryEntry.ItemCount(item.getKey(), item.getValue()));
            }
        }
        // For example, {a=3, b=5, c=3} becomes b:5, a:3, c:3.
        out.sort(Comparator.comparingInt((MemoryEntry.ItemCount item) -> item.count)
                .reversed().thenComparing(item -> item.id));
        return out;
    }

    /** Pins only the target and unpins every other entry; returns the entries that changed. */
    public static List<MemoryEntry> setPinned(List<MemoryEntry> memories, MemoryEntry target) {
        List<MemoryEntry> changed = new ArrayList<>();
        for (MemoryEntry entry : memories) {
            // The comparison is by reference; a null target, or a target the list does not hold,
            // leaves every entry unpinned.
            boolean shouldPin = entry == target;
            if (entry.pinned != shouldPin) {
                entry.pinned = shouldPin;
                changed.add(entry);
            }
        }
        return changed;
    }
}
