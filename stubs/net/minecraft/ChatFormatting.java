// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft;

import java.util.regex.Pattern;

/**
 * Holds nine formatting codes; the game's enum also has BLACK, ITALIC and the others.
 */
public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null);

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }

    @Override public String toString() { return "\u00a7" + code; }

    public static String stripFormatting(String s) {
        return s == null ? null : CODES.matcher(s).replaceAll("");
    }
}
