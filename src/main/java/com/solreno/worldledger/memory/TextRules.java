package com.solreno.worldledger.memory;

/** Pure clean-up of text typed by players: names, notes and tokens. */
public final class TextRules {

    private TextRules() {}

    /**
     * Never null: trims and drops § formatting codes and control characters. It never
     * truncates, since callers check lengths and refuse.
     */
    public static String sanitize(String s) {
        if (s == null) return "";
        String plain = stripFormatting(s);
        StringBuilder b = new StringBuilder(plain.length());
        plain.codePoints().filter(c -> !Character.isISOControl(c)).forEach(b::appendCodePoint);
        return b.toString().trim();
    }

    /** Drops each § and the code character after it. */
    public static String stripFormatting(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§') {
                i++; // the code character goes with it
                continue;
            }
            b.append(c);
        }
        return b.toString();
    }
}
