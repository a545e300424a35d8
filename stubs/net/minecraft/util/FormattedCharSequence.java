// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters, handed one at a time to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int[] cps = text.codePoints().toArray();
            for (int i = 0; i < cps.length; i++) if (!sink.accept(i, style, cps[i])) return false;
            return true;
        };
    }

    /** The plain text of a sequence. */
    static String plain(FormattedCharSequence seq) {
        StringBuilder b = new StringBuilder();
        seq.accept((i, style, cp) -> {
            b.appendCodePoint(cp);
            return true;
        });
        return b.toString();
    }
}
