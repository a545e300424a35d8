/*
 * Shows an end-of-day toast. The constructor takes the heading and up to four parts from the
 * DaySummary. update shows the toast until six seconds, scaled by the manager's display
 * multiplier, have passed, then hides it. extractRenderState draws the background, a sunflower,
 * the heading, and then one icon-and-text cell per part, left to right, until the next cell would
 * overflow.
 */
package com.solreno.worldledger.client;

import com.solreno.worldledger.client.screen.LedgerArt;
import com.solreno.worldledger.memory.DaySummary;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The end-of-day notice: a sunflower, the day's heading and as many of the day's parts as fit on
 * one line. The parts are shown in their own order (see {@link DaySummary#parts}); anything that
 * does not fit the toast line is dropped.
 */
public class DaySummaryToast implements Toast {
    private static final long DISPLAY_MS = 6_000L;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 40;
    /** How many parts are asked of the day. */
    private static final int SLOTS = 4;

    private final Component heading;
    private final List<DaySummary.Part> parts;
    /**
     * Starts hidden until the first update call sets it.
     */
    private Visibility visibility = Visibility.HIDE;

    public DaySummaryToast(DaySummary day) {
        this.heading = Component.translatable("worldledger.day.title", day.day);
        this.parts = day.parts(SLOTS);
    }

    /**
     * Any kind not listed here, including "distance", gets leather boots.
     */
    public static ItemStack icon(String kind) {
        return new ItemStack(switch (kind) {
            case "kills" -> Items.IRON_SWORD;
            case "mined" -> Items.IRON_PICKAXE;
            case "places" -> Items.FILLED_MAP;
            case "villages" -> Items.BELL;
            case "deaths" -> Items.SKELETON_SKULL;
            default -> Items.LEATHER_BOOTS;
        });
    }

    @Override
    public Visibility getWantedVisibility() {
        return this.visibility;
    }

    @Override
    public void update(ToastManager manager, long time) {
        // With a multiplier of 1.5, the toast stays shown until time reaches 9000 ms.
        this.visibility = time >= DISPLAY_MS * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE
                : Visibility.SHOW;
    }

    @Override
    public SoundEvent getSoundEvent() {
        return SoundEvents.BOOK_PAGE_TURN;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, long timeSinceLastVisible) {
        LedgerArt.blit(g, LedgerArt.TOAST, 0, 0, WIDTH, HEIGHT);

        g.fakeItem(new ItemStack(Items.SUNFLOWER), 8, 4);
        g.text(font, this.heading, 28, 8, LedgerArt.RED, false);

        final int itemSize = 9;
        int x = 8;
        for (DaySummary.Part part : this.parts) {
            String text = part.shortText();
            // A cell is the icon slot (9) plus an 8 px gap plus the text width; for 30 px of text
            // that is 47.
            int cell = itemSize + 8 + font.width(text);
            // Cells must end by 154 (WIDTH minus a 6 px margin). The loop stops at the first part
            // that overflows, so later, shorter parts are dropped too.
            if (x + cell > WIDTH - 6) {
                break; // does not fit the toast line - hide it
            }
            g.fakeItem(icon(part.kind()), x, 20);
            g.text(font, text, x + itemSize + 8, 25, LedgerArt.INK, false);
            // The 5 px gap between cells: a 47 px cell at x=8 moves the next one to x=60.
            x += cell + 5;
        }
    }
}
