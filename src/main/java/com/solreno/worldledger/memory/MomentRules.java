package com.solreno.worldledger.memory;

import java.util.Locale;

/** Pure moment-screenshot policy: gaps, queueing, filenames and sizing. */
public final class MomentRules {
    public static final int WIDTH = 320;
    public static final long MIN_GAP_MS = 15_000L;
    public static final long DEATH_GAP_MS = 5_000L;
    public static final int MAX_QUEUED = 4;

    public enum Kind { PLACE, DEATH, FIRST, BUILD, BIOME, PET }

    private MomentRules() {}

    /**
     * Returns null for a null type and for any type without a moment. BIOME is never returned
     * here.
     */
    public static Kind kindFor(MemoryType type) {
        if (type == null) return null;
        return switch (type) {
            case PLACES -> Kind.PLACE;
            case DEATHS -> Kind.DEATH;
            case TIMELINE -> Kind.FIRST;
            case BUILDS -> Kind.BUILD;
            case ENTITIES -> Kind.PET;
            default -> null;
        };
    }

    /** Ticks to wait before capturing a moment of this kind. */
    public static int delayTicks(Kind kind) {
        // No default branch, so a null kind throws. For every kind the expiry is longer than the
        // delay.
        return switch (kind) {
            case PLACE -> 20;
            case DEATH -> 6;
            case FIRST, BIOME -> 30;
            case BUILD, PET -> 10;
        };
    }

    /** Ticks a pending moment of this kind stays valid. */
    public static int expiryTicks(Kind kind) {
        return switch (kind) {
            case DEATH -> 60;
            case PLACE, PET -> 200;
            case FIRST, BIOME -> 400;
            case BUILD -> 1_200;
        };
    }

    /** Deaths use their own, shorter throttle; everything else shares one. */
    public static boolean allowed(Kind kind, long now, long lastAny, long lastDeath) {
        // Both gaps are in milliseconds. With lastAny at 0, the next non-death moment is allowed
        // from 15,000. Deaths ignore lastAny.
        if (kind == Kind.DEATH) return now - lastDeath >= DEATH_GAP_MS;
        return now - lastAny >= MIN_GAP_MS;
    }

    /**
     * Downscale dimensions: capped to {@link #WIDTH} wide, aspect preserved.
     */
    public static int[] scaledSize(int windowW, int windowH) {
        int w = Math.max(1, Math.min(WIDTH, windowW));
        // Example: 1920x1080 gives 320x180. Windows narrower than 320 keep their own size. A zero
        // width uses 1 as the divisor, and both sides are at least 1.
        int h = Math.max(1, Math.round(windowH * (float) w / Math.max(1, windowW)));
        return new int[] { w, h };
    }

    /** Flat, disk-safe filename. */
    public static String fileName(String entryId) {
        return safe(entryId, 80) + ".png";
    }

    /** Per-world folder name. */
    public static String folderName(boolean singleplayer, String worldName) {
        // The prefix keeps singleplayer and multiplayer worlds of the same name in separate
        // folders.
        String base = worldName == null || worldName.isBlank() ? "unknown" : worldName;
        return (singleplayer ? "sp-" : "mp-") + safe(base, 60);
    }

    /** Synthetic key for biome firsts. */
    public static String biomeKey(String biomeId) {
        return "biome_" + biomeId;
    }

    static String safe(String s, int max) {
        StringBuilder b = new StringBuilder();
        // Lower-cases with Locale.ROOT and maps anything else to an underscore, so different names
        // such as "a b" and "a_b" can collide. A null string throws.
        for (char c : s.toLowerCase(Locale.ROOT).toCharArray()) {
            if (b.length() >= max) break;
            b.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' ? c : '_');
        }
        // An empty input becomes "_" so the name is never empty.
        return b.isEmpty() ? "_" : b.toString();
    }
}
