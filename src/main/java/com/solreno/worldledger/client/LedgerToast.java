/*
 * Builds a fixed-width toast whose heading and body are measured and wrapped once, in the
 * constructor, and kept as ready-to-draw text along with a precomputed height. The toast manager
 * then calls update each frame to switch visibility by elapsed time, and extractRenderState draws
 * the background, the icon inset, the heading, the body lines and the optional bar from that
 * stored layout.
 */
package com.solreno.worldledger.client;

import com.solreno.worldledger.client.screen.LedgerArt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Toast with an icon, a heading, up to two body lines and an optional progress bar. */
public class LedgerToast implements Toast {
    private static final long DISPLAY_MS = 5000L;
    private static final int WIDTH = 160;
    private static final int TEXT_X = 28;
    /**
     * Text area is 160 - 28 - 10 = 122 pixels wide, shared by heading truncation, body wrapping
     * and the progress bar.
     */
    private static final int TEXT_W = WIDTH - TEXT_X - 10;

    private final ItemStack icon;
    private final Component heading;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private final SoundEvent sound;
    private final float progress;
    private final int height;
    /**
     * Stays HIDE until the first update call sets it from the elapsed time.
     */
    private Visibility visibility = Visibility.HIDE;

    public LedgerToast(Font font, ItemStack icon, Component heading, Component body,
                         float progress, SoundEvent sound) {
        this.icon = icon;
        String h = heading.getString();
        // An over-wide heading is cut to the text width minus the width of "..." and then given
        // the ellipsis, so the result still fits in TEXT_W.
        this.heading = font.width(h) <= TEXT_W ? heading
                : Component.literal(font.plainSubstrByWidth(h, TEXT_W - font.width("...")) + "...");
        this.sound = sound;
        this.progress = progress;
        List<FormattedCharSequence> split = font.split(body, TEXT_W);
        // Bodies that wrap to one or two lines are kept as they are; longer ones keep the first
        // line and squeeze all remaining text into one elided second line.
        if (split.size() <= 2) {
            lines.addAll(split);
        } else {
            lines.add(split.get(0));
            // join whatever wrapped second line remains, then elide it
            String first = font.split(body, TEXT_W).isEmpty()
                    ? "" : toString(split.get(0));
            // The leftover text is the plain body after as many characters as the first wrapped
            // line holds; Math.min keeps the substring index within the body length.
            String rest = body.getString().substring(Math.min(body.getString().length(), first.length()))
                    .trim();
            lines.add(Component.literal(font.plainSubstrByWidth(rest, TEXT_W - font.width("...")) + "...")
                    .getVisualOrderText());
        }
        // Example: two body lines with a progress bar give 40 + 4 = 44; one line and a negative
        // progress give 32.
        this.height = (lines.size() > 1 ? 40 : 32) + (progress >= 0 ? 4 : 0);
    }

    /**
     * Flattens a styled sequence to plain code points, dropping style, so its length can be
     * matched against the body string.
     */
    private static String toString(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long elapsed) {
        // With a multiplier of 1.0 the toast shows until 5000 ms have elapsed, then reports HIDE.
        visibility = elapsed >= DISPLAY_MS * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public SoundEvent getSoundEvent() {
        return sound;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, long elapsed) {
        int w = width();
        int h = height();
        LedgerArt.blit(g, LedgerArt.TOAST, 0, 0, w, h);
        // The 20-pixel inset and 16-pixel item are both centred vertically; at height 44 they sit
        // at y 12 and 14.
        LedgerArt.blit(g, LedgerArt.INSET, 7, (h - 20) / 2, 20, 20);
        g.fakeItem(icon, 9, (h - 16) / 2);
        g.text(font, heading, 30, 7, LedgerArt.RED, false);
        int y = 17;
        for (FormattedCharSequence line : lines) {
            g.text(font, line, 30, y, LedgerArt.INK, false);
            y += 10;
        }
        if (progress >= 0) {
            // The bar sits 10 pixels above the bottom edge, in the 4 extra pixels reserved for it.
            LedgerArt.bar(g, 30, h - 10, TEXT_W, progress);
        }
    }
}
