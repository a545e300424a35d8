package com.solreno.worldledger.client.screen;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.Stamp;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared art for the ledger screens: the book page texture, the GUI sprites, the ink
 * palette and small drawing helpers.
 *
 * <p>The book is one 512x256 texture drawn at its natural 380x232 size; everything
 * else is drawn through the GUI sprite path.
 */
public final class LedgerArt {

    private LedgerArt() {}

    // ---- Geometry ----------------------------------------------------------------

    public static final int BOOK_W = 380, BOOK_H = 232;

    // Page regions in the book's local coords.
    public static final int BAND   = 24;
    public static final int LEFT_X = 15,  RIGHT_X = 197, COL_W = 168;
    public static final int TOP_Y  = 29,  BOTTOM_Y = 217;
    public static final int BAR_Y  = 201, BAR_H = 16;

    // ---- Ink palette -------------------------------------------------------------

    public static final int INK        = 0xFF2B1D12;
    public static final int INK_SOFT   = 0xFF6E5A40;
    public static final int INK_FAINT  = 0xFFA8946E;
    public static final int GOLD       = 0xFFF1D98A;
    public static final int GOLD_SHADOW = 0xFF3A200F;
    public static final int RED        = 0xFF8E2A1C;
    public static final int BLUE       = 0xFF2C4A7A;
    public static final int GREEN      = 0xFF3D6B2F;
    public static final int SEPIA      = 0xFF7A4A22;
    public static final int TEAL       = 0xFF14666B;

    // World-map parchment & grid
    public static final int MAP_PAPER = 0xFFE9D9B1;
    public static final int MAP_GRID  = 0xFFD9C699;
    public static final int MAP_EDGE  = 0xFFB79F72;

    // ---- GUI sprites -------------------------------------------------------------

    public static final Identifier BOOK = WorldLedger.id("textures/gui/ledger_book.png");

    public static final Identifier BUTTON          = sprite("button");
    public static final Identifier BUTTON_HOVER    = sprite("button_hover");
    public static final Identifier BUTTON_SELECTED = sprite("button_selected");
    public static final Identifier BUTTON_DISABLED = sprite("button_disabled");
    public static final Identifier INSET           = sprite("inset");
    public static final Identifier ROW             = sprite("row");
    public static final Identifier ROW_HOVER       = sprite("row_hover");
    public static final Identifier ROW_SELECTED    = sprite("row_selected");
    public static final Identifier TAB             = sprite("tab");
    public static final Identifier TAB_HOVER       = sprite("tab_hover");
    public static final Identifier TAB_SELECTED    = sprite("tab_selected");
    public static final Identifier PHOTO           = sprite("photo");
    public static final Identifier TAPE            = sprite("tape");
    public static final Identifier BAR             = sprite("bar");
    public static final Identifier BAR_FILL        = sprite("bar_fill");
    public static final Identifier TOAST           = sprite("toast");
    public static final Identifier HUD             = sprite("hud");

    public static final Identifier ICON_PIN    = sprite("icon_pin");
    public static final Identifier ICON_QUILL  = sprite("icon_quill");
    public static final Identifier ICON_STAMP  = sprite("icon_stamp");
    public static final Identifier ICON_MORE   = sprite("icon_more");
    public static final Identifier ICON_PREV   = sprite("icon_prev");
    public static final Identifier ICON_NEXT   = sprite("icon_next");
    public static final Identifier ICON_PLUS   = sprite("icon_plus");
    public static final Identifier ICON_MINUS  = sprite("icon_minus");
    public static final Identifier ICON_CLOSE  = sprite("icon_close");
    public static final Identifier ICON_CENTER = sprite("icon_center");

    public static final Identifier MAP_PLAYER = sprite("map_player");
    public static final Identifier MAP_ROSE   = sprite("map_rose");
    public static final Identifier MAP_TEAM   = sprite("map_team");

    // ---- Registries --------------------------------------------------------------

    /** Each icon sprite's natural size in pixels (width, height). */
    public static int[] iconSize(Identifier sprite) {
        return switch (sprite.getPath()) {
            case "icon_center" -> new int[] {7, 7};
            case "icon_close"  -> new int[] {7, 7};
            case "icon_plus"   -> new int[] {8, 8};
            case "icon_minus"  -> new int[] {8, 2};
            case "icon_prev", "icon_next" -> new int[] {5, 7};
            case "icon_more"   -> new int[] {9, 7};
            case "map_rose"    -> new int[] {13, 13};
            case "map_player"  -> new int[] {9, 9};
            case "stamp_gem", "stamp_heart" -> new int[] {9, 8};
            case "stamp_skull" -> new int[] {9, 9};
            // Unlisted map_ sprites, including the memory-type markers, default to 7x7; every
            // other sprite defaults to 9x10.
            default -> sprite.getPath().startsWith("map_") ? new int[] {7, 7} : new int[] {9, 10};
        };
    }

    /** Sprite identifier in the mod's namespace. */
    public static Identifier sprite(String name) {
        return WorldLedger.id(name);
    }

    public static Identifier stamp(Stamp stamp) {
        return sprite("stamp_" + stamp.id());
    }

    /** Stamp sprite from its stored string id, or null for an unknown id. */
    public static Identifier stamp(String id) {
        final var stamp = Stamp.parse(id);
        return stamp == null ? null : stamp(stamp);
    }

    /** Map pin for a memory type. */
    public static Identifier marker(MemoryType type) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so enum names always
        // map to the same sprite name.
        return sprite("map_" + type.name().toLowerCase(Locale.ROOT));
    }

    // ---- Drawing primitives ------------------------------------------------------

    /** Blit of a whole sprite at (x, y) with w x h pixels. */
    public static void blit(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int w, int h) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
    }

    /** An icon at its natural size, centred in a boxW x boxH slot. */
    public static void icon(GuiGraphicsExtractor g, Identifier icon, int boxX, int boxY, int boxW, int boxH) {
        final var size = iconSize(icon);
        // Odd leftover space rounds the icon toward the top-left by one pixel.
        blit(g, icon, boxX + (boxW - size[0]) / 2, boxY + (boxH - size[1]) / 2, size[0], size[1]);
    }

    /** The book page at its natural size (380 x 232) at (left, top). */
    public static void book(GuiGraphicsExtractor g, int left, int top) {
        // The last two arguments are the texture's full 512x256 size; only the top-left 380x232
        // region is sampled, so the page is drawn 1:1.
        g.blit(RenderPipelines.GUI_TEXTURED, BOOK, left, top, 0, 0, BOOK_W, BOOK_H, 512, 256);
    }

    /** Gold label with dark shadow. */
    public static void goldText(GuiGraphicsExtractor g, Font font, Component text, int x, int y) {
        // The shadow is drawn first so the gold text, offset by one pixel, lands on top of it.
        g.text(font, text, x + 1, y + 1, GOLD_SHADOW, false);
        g.text(font, text, x, y, GOLD, false);
    }

    /** Section heading (bold ink) with a hairline rule beneath; returns the y below it. */
    public static int heading(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int w) {
        g.text(font, text.copy().withStyle(ChatFormatting.BOLD), x, y, INK, false);
        // The rule sits 11 below the text top and the returned y is 16 below it, leaving room for
        // the tick, which reaches 3 pixels under the rule.
        rule(g, x, y + 11, w);
        return y + 16;
    }

    /** Hairline rule with a centre tick. */
    public static void rule(GuiGraphicsExtractor g, int x, int y, int w) {
        // The tick is a plus shape of 3x3 and 1x5 fills centred on the rule, with a darker ink
        // pixel in the middle.
        g.fill(x, y, x + w, y + 1, INK_SOFT);
        final int cx = x + w / 2;
        g.fill(cx - 1, y - 1, cx + 2, y + 2, INK_SOFT);
        g.fill(cx, y - 2, cx + 1, y + 3, INK_SOFT);
        g.fill(cx, y, cx + 1, y + 1, INK);
    }

    /**
     * Progress bar: the track at full width, with the fill stretched to the clamped
     * progress; fills narrower than 4 pixels are not drawn.
     */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, float progress) {
        blit(g, BAR, x, y, w, 6);
        // Progress is clamped to 0..1 before scaling, so negative or overshooting values never
        // draw outside the track.
        final int fw = Math.round(w * Math.max(0f, Math.min(1f, progress)));
        // The 4-pixel floor keeps a tiny fill from rendering as a sliver, e.g. w = 100 and
        // progress 0.03 gives fw = 3, which is skipped.
        if (fw >= 4) blit(g, BAR_FILL, x, y, fw, 6);
    }

    /**
     * Screenshot in a photo frame of (w+1, h+1); the texture is crop-covered into the
     * opening so the shot never stretches.
     */
    public static void photo(GuiGraphicsExtractor g, Identifier texture, int texW, int texH,
            int x, int y, int w, int h) {
        blit(g, PHOTO, x, y, w + 1, h + 1);
        // The frame border is 3 pixels on each side, so the opening is 6 smaller than w and h and
        // is drawn at (x + 3, y + 3).
        final int iw = w - 6, ih = h - 6;     // inner opening
        // Cover fit: scale so the opening is filled, crop the overflow.
        final float scale = Math.max(iw / (float) texW, ih / (float) texH);
        // Round back to source texels; the floor of 1 keeps a zero-width source region out of the
        // blit. Example: a 1920x1080 shot into a 94x44 opening gives scale max(0.049, 0.041) =
        // 0.049, so srcW = 1920 and srcH = 899, cropped from the middle.
        final int srcW = Math.max(1, Math.round(iw / scale));
        final int srcH = Math.max(1, Math.round(ih / scale));
        // Centring the source rectangle splits the cropped overflow evenly, e.g. (1080 - 899) / 2
        // = 90 rows dropped from the top and from the bottom.
        final int srcX = (texW - srcW) / 2;
        final int srcY = (texH - srcH) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x + 3, y + 3, srcX, srcY, iw, ih, srcW, srcH, texW, texH);
    }

    /** Width-clips a line with an ellipsis on overflow. */
    public static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        final String ell = "...";
        // The ellipsis width is reserved before cutting; if maxWidth is smaller than the ellipsis
        // itself, the cut width is 0 and only "..." is returned, which can still overflow.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ell))) + ell;
    }

    /**
     * Wraps a component to `width` and draws it line by line, stopping before a line
     * would reach past `maxY`. Returns the y after the last line drawn.
     */
    public static int wrapped(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int width,
            int color, int maxY) {
        for (final FormattedCharSequence line : font.split(text, width)) {
            // A line is 8 pixels tall and lines step by 10, so a line is drawn only while its
            // bottom stays within maxY.
            if (y + 8 > maxY) break;
            g.text(font, line, x, y, color, false);
            y += 10;
        }
        return y;
    }
}
