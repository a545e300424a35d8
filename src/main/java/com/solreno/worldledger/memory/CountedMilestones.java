package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Pure logic behind counted milestones.
 * <p>
 * Each crossed step is identified by a key {@code count_<stat>_<step>} and fires at most once.
 * The stats are lifetime counters: the FIRST reading per stat only seeds the baseline (steps already
 * reached are marked seen, nothing fires), and every later increase fires the highest newly crossed
 * step per stat. A counter that drops and climbs again passes through already-seen steps and fires
 * nothing new.
 * <p>
 * Pure functions only (no game classes).
 */
public final class CountedMilestones {
    public static final String DAYS = "days";
    public static final String MINED = "mined";
    public static final String KILLS = "kills";
    public static final String DISTANCE_KM = "distance_km";

    /** The fixed stat set, in display order. */
    public static final List<String> STATS = List.of(DAYS, MINED, KILLS, DISTANCE_KM);

    /** Config keys accept at most this many steps per stat (cleaning keeps the lowest). */
    public static final int MAX_STEPS = 7;

    /** Prefix of every counted-milestone key. */
    public static final String PREFIX = "count_";

    /** Upper bound for a configured step. */
    private static final long MAX_STEP_VALUE = 1_000_000_000_000L;

    /** Default ladders. */
    public static Map<String, List<Long>> defaults() {
        Map<String, List<Long>> m = new LinkedHashMap<>();
        m.put(DAYS, List.of(10L, 50L, 100L, 200L, 365L, 500L, 1000L));
        m.put(MINED, List.of(1_000L, 10_000L, 50_000L, 100_000L));
        m.put(KILLS, List.of(100L, 1_000L, 5_000L, 10_000L));
        m.put(DISTANCE_KM, List.of(100L, 1_000L, 10_000L));
        return m;
    }

    private CountedMilestones() {
    }

    /** A parsed milestone step. */
    public record Step(String stat, long value) {
    }

    /** Normalise a user-edited steps map: only known stats, up to {@value MAX_STEPS} positive in-range
     *  steps each, sorted ascending. Missing stats are left out; a null map yields the defaults. */
    public static Map<String, List<Long>> clean(Map<String, List<Long>> in) {
        if (in == null) {
            return defaults();
        }
        Map<String, List<Long>> out = new LinkedHashMap<>();
        for (String stat : STATS) {
            List<Long> steps = in.get(stat);
            if (steps == null) {
                continue;
            }
            // The TreeSet sorts ascending and drops duplicates, and check() relies on that order.
            // For example, [100, 10, 10, -5] becomes [10, 100].
            TreeSet<Long> sorted = new TreeSet<>();
            for (Long v : steps) {
                if (v != null && v > 0 && v <= MAX_STEP_VALUE) {
                    sorted.add(v);
                }
            }
            List<Long> list = new ArrayList<>(sorted);
            if (list.size() > MAX_STEPS) {
                // subList is only a view. The copyOf below turns it into an independent immutable
                // list.
                list = list.subList(0, MAX_STEPS);
            }
            out.put(stat, List.copyOf(list));
        }
        return out;
    }

    /** The key for a crossed step: {@code count_<stat>_<step>}. */
    public static String key(String stat, long step) {
        return PREFIX + stat + "_" + step;
    }

    /** Parse a {@code count_<stat>_<step>} key; {@code null} for anything else. */
    public static Step parse(String key) {
        if (key == null || !key.startsWith(PREFIX)) {
            return null;
        }
        String rest = key.substring(PREFIX.length());
        // Splits at the last underscore because a stat may itself contain one.
        // "count_distance_km_100" gives stat "distance_km" and step 100.
        int us = rest.lastIndexOf('_');
        // Rejects an empty stat part ("count__5") or an empty step part ("count_days_").
        if (us <= 0 || us == rest.length() - 1) {
            return null;
        }
        String stat = rest.substring(0, us);
        if (!STATS.contains(stat)) {
            return null;
        }
        try {
            long v = Long.parseLong(rest.substring(us + 1));
            // Zero and negative steps are rejected, matching clean(), which never produces them.
            return v > 0 ? new Step(stat, v) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether a key is any counted-milestone step. */
    public static boolean isCounted(String key) {
        return parse(key) != null;
    }

    /**
     * One observation pass. Baselines are tracked in {@code last} (mutated in place): the FIRST
     * sighting of a stat only seeds the baseline and records nothing, and only increases fire.
     * Returns the keys to fire (one per stat: the highest new step crossed), marking every crossed
     * step as seen.
     */
    public static List<String> check(Map<String, Long> last, Map<String, Long> current,
                                     Map<String, List<Long>> steps, Set<String> seen) {
        List<String> fire = new ArrayList<>();
        for (Map.Entry<String, Long> e : current.entrySet()) {
            String stat = e.getKey();
            // A null or negative reading counts as 0.
            long now = e.getValue() == null ? 0 : Math.max(0L, e.getValue());
            // A stat without a ladder still updates its baseline but never fires.
            List<Long> list = steps.getOrDefault(stat, List.of());
            Long before = last.get(stat);
            // The baseline is stored before the comparison, so a drop lowers it. The next climb
            // starts from the lower value, but steps already seen do not fire again.
            last.put(stat, now);
            if (before == null) {
                // First reading: mark the already-held steps seen so they never fire later,
                // then start recording from the next real increase.
                for (long s : list) {
                    if (s <= now) {
                        seen.add(key(stat, s));
                    }
                }
                continue;
            }
            String highest = null;
            // Example: before 40, now 120, days ladder [10, 50, 100, ...]. Steps 50 and 100 are
            // both marked seen, and only count_days_100 is returned.
            for (long s : list) {
                if (s <= before || s > now) {
                    continue; // not crossed this cycle (before == now means no growth, fires nothing)
                }
                String k = key(stat, s);
                if (seen.add(k)) {
                    highest = k; // ascending order, so the last crossed new step is the highest
                }
            }
            if (highest != null) {
                fire.add(highest);
            }
        }
        return fire;
    }

    /** Thousands-grouped display form. */
    public static String format(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }
}
