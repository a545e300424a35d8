package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One completed in-game day's counter deltas. Stored per player in {@link PlayerLedger#days}
 * (see {@link #MAX_KEPT}).
 */
public class DaySummary {
    /** Ring cap: the oldest day is dropped beyond this. */
    public static final int MAX_KEPT = 100;

    /** The in-game day this summary describes (the day that ended, not the day it was stored on). */
    public long day;
    public long mined;
    public int kills;
    public int deaths;
    /** Places and villages discovered this day. */
    public int places;
    public int villages;
    /** Distance in centimetres, matching the counter unit. */
    public long distanceCm;
    /** Play time in ticks (20/second). */
    public long playTicks;
    /** Epoch millis when the day was closed out. */
    public long endedAt;

    /** Whether this day carries no signal worth storing. */
    public boolean empty() {
        // Less than 100 cm (1 m) of travel counts as no signal. This matches the distance
        // threshold in parts().
        return mined <= 0 && kills <= 0 && deaths <= 0 && places <= 0 && villages <= 0
                && distanceCm < 100;
    }

    /** One counter of the summary: its kind and value. */
    public record Part(String kind, long value) {
        public static final String MINED = "mined";
        public static final String VILLAGES = "villages";
        public static final String PLACES = "places";
        public static final String DEATHS = "deaths";
        public static final String KILLS = "kills";
        public static final String DISTANCE = "distance";

        /** Short display text: metres/kilometres for distance, {@link #compactCount compact notation} otherwise. */
        public String shortText() {
            if (DISTANCE.equals(kind)) {
                // Centimetres become whole metres by integer division. 123456 cm gives 1234 m,
                // shown as "1.2km"; 99999 cm gives "999m".
                long m = value / 100;
                return m >= 1000 ? compact(m / 1000.0) + "km" : m + "m";
            }
            return compactCount(value);
        }
    }

    /** The non-zero parts in preference order, capped at {@code max}. */
    public List<Part> parts(int max) {
        ArrayList<Part> out = new ArrayList<>();
        if (mined > 0) {
            out.add(new Part(Part.MINED, mined));
        }
        if (villages > 0) {
            out.add(new Part(Part.VILLAGES, villages));
        }
        if (places > 0) {
            out.add(new Part(Part.PLACES, places));
        }
        if (deaths > 0) {
            out.add(new Part(Part.DEATHS, deaths));
        }
        if (kills > 0) {
            out.add(new Part(Part.KILLS, kills));
        }
        if (distanceCm >= 100) {
            out.add(new Part(Part.DISTANCE, distanceCm));
        }
        // Order is mined, villages, places, deaths, kills, distance. With max 2, only the first
        // two present are kept. The returned list is immutable.
        return out.size() > max ? List.copyOf(out.subList(0, max)) : List.copyOf(out);
    }

    /** Compact unit text for counts: 432, 1.4k, 12k, 3.2M (never localised). */
    public static String compactCount(long n) {
        if (n < 1_000) {
            // Negative counts display as "0".
            return String.valueOf(Math.max(0L, n));
        }
        if (n < 1_000_000) {
            // Truncation means 999_999 shows as "999k", never "1000k" or "1M".
            return compact(n / 1000.0) + "k";
        }
        return compact(n / 1_000_000.0) + "M";
    }

    /** Truncated, not rounded: one decimal under ten, whole numbers from ten up. */
    private static String compact(double v) {
        if (v >= 10) {
            // The cast truncates, so 12.9 shows as "12".
            return String.valueOf((long) v);
        }
        // 1.499 floors to 1.4 and shows as "1.4". A whole value such as 1.0 loses its ".0" and
        // shows as "1".
        String s = String.format(Locale.ROOT, "%.1f", Math.floor(v * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
