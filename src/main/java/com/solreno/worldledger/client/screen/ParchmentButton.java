package com.solreno.worldledger.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Button drawn from the ledger sprites: item or sprite icon, ellipsized label,
 * hover and selected states, a tab mode for the bindings, and a two-line "entry
 * chip" mode with an optional screenshot thumbnail, title, second line and badge.
 */
public class ParchmentButton extends Button {

    private boolean selected = false;
    private boolean tab = false;
    /**
     * Zero means no custom colour, so fully transparent black cannot be chosen as a text colour.
     */
    private int customTextColor = 0;
    private Component secondLine;
    private int secondLineColor = LedgerArt.INK_SOFT;
    private ItemStack icon = ItemStack.EMPTY;
    private Identifier spriteIcon;
    private Identifier badge;
    private Identifier thumbnail;
    private int thumbW, thumbH;
    private boolean drawLabel = true;

    public ParchmentButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
    }

    public ParchmentButton setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Draw as a tab instead of a field button. */
    public ParchmentButton asTab() {
        this.tab = true;
        return this;
    }

    public ParchmentButton setCustomTextColor(int color) {
        this.customTextColor = color;
        return this;
    }

    public ParchmentButton setIcon(ItemStack stack) {
        this.icon = stack == null ? ItemStack.EMPTY : stack;
        return this;
    }

    /** Small sprite icon beside the label. */
    public ParchmentButton setSpriteIcon(Identifier sprite) {
        this.spriteIcon = sprite;
        return this;
    }

    /** Right-aligned badge icon for the two-line entry chip. */
    public ParchmentButton setBadge(Identifier sprite) {
        this.badge = sprite;
        return this;
    }

    /** Skip the label entirely. */
    public ParchmentButton iconOnly() {
        this.drawLabel = false;
        return this;
    }

    /** Screenshot thumbnail for the two-line entry chip (its own texture + size). */
    public ParchmentButton setThumbnail(Identifier thumbnail, int texW, int texH) {
        this.thumbnail = thumbnail;
        this.thumbW = Math.max(1, texW);
        this.thumbH = Math.max(1, texH);
        return this;
    }

    /** Switches the button to the two-line entry chip. */
    public ParchmentButton setSecondLine(Component line, int color) {
        this.secondLine = line;
        this.secondLineColor = color;
        return this;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (tab) {
            drawTab(g);
            return;
        }
        final int x = getX(), y = getY(), w = width, h = height;
        // A hovered or focused but inactive button is drawn without hover styling.
        final boolean hovered = isHoveredOrFocused() && active;

        final Font font = Minecraft.getInstance().font;

        if (secondLine != null) {
            // Entry chip: row background, then thumbnail or item icon, then the title
            // over the second line, and the badge in the top-right corner.
            LedgerArt.blit(g, selected ? LedgerArt.ROW_SELECTED
                    : hovered ? LedgerArt.ROW_HOVER : LedgerArt.ROW, x, y, w, h);
            // A selected row shifts its content 2 pixels further right than the unselected state.
            int tx = x + (selected ? 6 : 4);
            if (thumbnail != null) {
                // The thumbnail height leaves a 3-pixel margin top and bottom; the width is
                // derived as 16:9, e.g. h = 30 gives th = 24 and tw = 42.
                final int th = h - 6, tw = th * 16 / 9;   // fixed 16:9 for every shot
                // Rim behind the thumbnail.
                g.fill(tx - 1, y + 2, tx + tw + 1, y + 2 + th + 2, 0xFF8F7B58);
                // Crop-cover: scale so the thumb is filled, then crop the overflow.
                final float scale = Math.max(tw / (float) thumbW, th / (float) thumbH);
                // Clamping to the texture size keeps the source region inside the image even when
                // rounding overshoots.
                final int srcW = Math.max(1, Math.min(thumbW, Math.round(tw / scale)));
                final int srcH = Math.max(1, Math.min(thumbH, Math.round(th / scale)));
                g.blit(RenderPipelines.GUI_TEXTURED, thumbnail, tx, y + 3,
                        (thumbW - srcW) / 2, (thumbH - srcH) / 2, tw, th, srcW, srcH, thumbW, thumbH);
                tx += tw + 5;
            } else if (!icon.isEmpty()) {
                g.fakeItem(icon, tx, y + (h - 16) / 2);
                tx += 20;
            } else {
                tx += 2;
            }

            // The title width stops 4 pixels before the right edge and gives up 11 more when a
            // badge is shown; the second line sits below the badge and uses the full width.
            int maxW = x + w - 4 - tx - (badge != null ? 11 : 0);
            int color = !active ? LedgerArt.INK_FAINT
                    : customTextColor != 0 ? customTextColor : LedgerArt.INK;
            // The 19 pixels cover the two text lines, the title at textTop and the second line 11
            // below it, centred vertically together.
            final int textTop = y + (h - 19) / 2;
            g.text(font, LedgerArt.ellipsize(font, getMessage().getString(), maxW), tx, textTop, color, false);
            g.text(font, LedgerArt.ellipsize(font, secondLine.getString(), x + w - 4 - tx),
                    tx, textTop + 11, secondLineColor, false);
            if (badge != null) {
                final int[] bs = LedgerArt.iconSize(badge);
                LedgerArt.blit(g, badge, x + w - 3 - bs[0], y + 3, bs[0], bs[1]);
            }
            return;
        }

        final Identifier bg = !active ? LedgerArt.BUTTON_DISABLED
                : selected ? LedgerArt.BUTTON_SELECTED
                : hovered ? LedgerArt.BUTTON_HOVER : LedgerArt.BUTTON;
        LedgerArt.blit(g, bg, x, y, w, h);

        final int textColor = !active ? LedgerArt.INK_FAINT
                : customTextColor != 0 ? customTextColor : LedgerArt.INK;

        String label = drawLabel ? getMessage().getString() : "";
        int iconW = spriteIcon != null ? LedgerArt.iconSize(spriteIcon)[0] : (!icon.isEmpty() ? 16 : 0);
        // When there is an icon and no label, the icon is centred alone; the sprite icon takes
        // priority over the item.
        if (iconW > 0 && label.isEmpty()) {
            if (spriteIcon != null) LedgerArt.icon(g, spriteIcon, x, y, w, h);
            else g.fakeItem(icon, x + (w - 16) / 2, y + (h - 16) / 2);
            return;
        }

        if (iconW > 0) {
            // The 9 pixels are the 3-pixel gap between icon and text plus 3-pixel margins on each
            // side.
            String text = LedgerArt.ellipsize(font, label, w - iconW - 9);
            int total = iconW + 3 + font.width(text);
            // When the icon and text are wider than the button, the start is clamped to 3 pixels
            // in from the left edge.
            int sx = x + Math.max(3, (w - total) / 2);
            if (spriteIcon != null) {
                final int[] size = LedgerArt.iconSize(spriteIcon);
                LedgerArt.blit(g, spriteIcon, sx, y + (h - size[1]) / 2, size[0], size[1]);
            } else {
                g.fakeItem(icon, sx, y + (h - 16) / 2);
            }
            g.text(font, text, sx + iconW + 3, y + (h - 7) / 2, textColor, false);
        } else {
            String text = LedgerArt.ellipsize(font, label, w - 6);
            g.text(font, text, x + (w - font.width(text)) / 2, y + (h - 7) / 2, textColor, false);
        }
    }

    /** Tab for the top bindings: taller when raised, item icon or else the label. */
    private void drawTab(GuiGraphicsExtractor g) {
        // The tab grows upward from the button's bottom edge and is always 22 pixels wide,
        // whatever the button width.
        final int x = getX(), y = getY() + height, w = 22;
        final boolean hovered = isHoveredOrFocused() && !selected;
        final int th = selected ? 23 : (hovered ? 19 : 18);     // raised tab end above the row
        final int tabTop = y - th + (selected ? 1 : 0);
        LedgerArt.blit(g, selected ? LedgerArt.TAB_SELECTED : hovered ? LedgerArt.TAB_HOVER : LedgerArt.TAB,
                x, tabTop, w, th);
        // The icon is centred in the part of the tab below its top lip, which is 4 pixels tall
        // when selected and 1 otherwise.
        final int iconTop = tabTop + (selected ? 4 : 1) + (th - (selected ? 4 : 1) - 16) / 2;
        if (!icon.isEmpty()) {
            g.fakeItem(icon, x + (w - 16) / 2, iconTop);
        } else {
            final Font font = Minecraft.getInstance().font;
            final String label = getMessage().getString();
            g.text(font, label, x + (w - font.width(label)) / 2, iconTop + 4, LedgerArt.INK, false);
        }
    }

    /** Delegates to {@link LedgerArt#ellipsize}. */
    static String ellipsize(Font font, String text, int maxWidth) {
        return LedgerArt.ellipsize(font, text, maxWidth);
    }
}
