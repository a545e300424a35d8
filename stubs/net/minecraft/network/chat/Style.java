// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(ChatFormatting format) {
        // Any format that is not a color sets bold here; the game's Style sets the flag that
        // format names.
        return format.isColor() ? withColor(format.getColor()) : new Style(color, true, underlined, clickEvent, hoverEvent);
    }

    public Style withColor(int rgb) { return new Style(rgb, bold, underlined, clickEvent, hoverEvent); }

    public Style withUnderlined(Boolean on) { return new Style(color, bold, Boolean.TRUE.equals(on), clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, underlined, e, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, underlined, clickEvent, e); }
}
