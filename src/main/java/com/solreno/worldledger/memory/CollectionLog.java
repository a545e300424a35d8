package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pure math for the collection log: completion percentages, the thresholds a
 * discovery crosses, and pretty names for structure ids.
 */
public final class CollectionLog {

    /** Completion thresholds (percent) that count as milestones. */
    public static final int[] BIOME_THRESHOLDS = {25, 50, 100};

    private CollectionLog() {}

    /** The collection categories. */
    public enum Category {
        BIOMES,
        STRUCTURES,
        DIMENSIONS,
        MOBS,
        FIRSTS;

        public String translationKey() {
            return "worldledger.collection." + name().toLowerCase(Locale.ROOT);
        }

        /** Defensive ordinal lookup — null for unknown. */
        public static Category byOrdinal(int i) {
            Category[] all = values();
            // Stored ordinals depend on declaration order; add new categories at the end only.
            return i < 0 || i >= all.length ? null : all[i];
        }
    }

    /** {@code found}/{@code total} as a whole percentage, clamped to 0–100; 0 when total is 0. */
    public static int percent(int found, int total) {
        if (total <= 0) return 0;
        // The long math avoids overflow for large found values; negatives count as 0 and results
        // above 100 are capped.
        return (int) Math.min(100, Math.max(0, found) * 100L / total);
    }

    /** Thresholds newly crossed by going from {@code before} to {@code after} of {@code total}. */
    public static List<Integer> thresholdsCrossed(int before, int after, int total, int[] thresholds) {
        List<Integer> crossed = new ArrayList<>();
        int pBefore = percent(before, total);
        int pAfter = percent(after, total);
        for (int t : thresholds) {
            // Compares whole-number percentages, so a gain that does not change the rounded-down
            // percent crosses nothing.
            if (pBefore < t && pAfter >= t) crossed.add(t);
        }
        return crossed;
    }

    /** Every threshold at or below the current percentage. */
    public static List<Integer> thresholdsReached(int found, int total, int[] thresholds) {
        List<Integer> reached = new ArrayList<>();
        int p = percent(found, total);
        for (int t : thresholds) {
            if (p >= t) reached.add(t);
        }
        return reached;
    }

    /**
     * Pretty name for a structure id: {@code "minecraft:ancient_city"} →
     * {@code "Ancient City"}, {@code "village_plains"} → {@code "Plains Village"}.
     */
    public static String structureName(String id) {
        if (id == null) return "?";
        int colon = id.indexOf(':');
        String raw = colon >= 0 ? id.substring(colon + 1) : id;
        // The recursion applies the same cleanup to the remainder, so "village_snowy" becomes
        // "Snowy Village".
        if (raw.startsWith("village_")) {
            return structureName(raw.substring("village_".length())) + " Village";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : raw.replace('/', '_').split("_")) {
            // Skips empty parts from doubled or leading underscores, so "a__b" becomes "A B" and
            // not "A  B".
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return sb.toString();
    }
}
