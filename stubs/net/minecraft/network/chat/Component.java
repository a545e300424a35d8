// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(MutableComponent.Kind.LITERAL, text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, fallback, args);
    }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent keybind(String name) { return new MutableComponent(MutableComponent.Kind.KEYBIND, name, null, new Object[0]); }

    /** This component's own text, without its siblings. */
    String contentText();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text, siblings included. */
    default String getString() {
        StringBuilder b = new StringBuilder(contentText());
        for (Component s : getSiblings()) b.append(s.getString());
        return b.toString();
    }

    MutableComponent copy();

    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        // Every character here carries this component's own style, dropping the siblings' styles;
        // in the game each part keeps its own style.
        return net.minecraft.util.FormattedCharSequence.forward(getString(), getStyle());
    }
}
