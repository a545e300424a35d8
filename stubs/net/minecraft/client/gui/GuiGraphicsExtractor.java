// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Collects what a frame draws: its text lines in order, the textures and sprites, the items and the tooltip. */
public class GuiGraphicsExtractor {
    public final List<String> texts = new ArrayList<>();
    public final List<Identifier> textures = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();
    private final Pose pose = new Pose();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { texts.add(text.getString()); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(FormattedCharSequence.plain(text));
    }

    public void fakeItem(ItemStack stack, int x, int y) { items.add(stack); }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        if (count != null) texts.add(count);
    }

    /**
     * Records nothing here, while the game draws the filled rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int w, int h, int color) {
    }

    /**
     * Ignored here, so recorded text and textures are never clipped; the game limits drawing to
     * this rectangle until disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) { textures.add(sprite); }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int color) { textures.add(sprite); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        textures.add(texture);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uWidth, int vHeight, int texW, int texH) {
        textures.add(texture);
    }

    public Pose pose() { return pose; }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip.clear();
        lines.forEach(l -> tooltip.add(l.getString()));
    }

    public void nextStratum() {
    }

    /** The 2D transform stack; the stand-in draws nothing, so it only keeps the calls balanced. */
    public static final class Pose {
        private int depth;

        public void pushMatrix() { depth++; }

        public void popMatrix() { depth--; }

        /**
         * Ignored here; in the game it shifts everything drawn afterwards.
         */
        public void translate(float x, float y) {
        }

        public void rotate(float angle) {
        }
    }
}
