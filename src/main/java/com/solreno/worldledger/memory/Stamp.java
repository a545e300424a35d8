package com.solreno.worldledger.memory;

import java.util.Locale;

/** The finite set of per-entry stamps. */
public enum Stamp {
    STAR, HEART, HOME, FLAG,
    SKULL, PICK, GEM, QUESTION;

    /** Wire and command-word form -- the lowercase of the enum name. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Translation key of the stamp's name. */
    public String translationKey() {
        return "worldledger.stamp." + id();
    }

    public static Stamp parse(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }

        for (Stamp st : values()) {
            // Input is trimmed and lowercased, so " Star " parses to STAR.
            if (st.id().equals(s.trim().toLowerCase(Locale.ROOT))) {
                return st;
            }
        }
        return null;
    }

    /** True for null or blank (= clear) and any known stamp. */
    public static boolean valid(String s) {
        // Blank input counts as valid because it means clearing the stamp, even though parse
        // returns null for it.
        return s == null || s.isBlank() || parse(s) != null;
    }
}
