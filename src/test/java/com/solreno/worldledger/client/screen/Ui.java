/*
 * Helpers that drive a screen the way input would. A widget is found among the visible children by
 * translation key, literal text or tooltip key, then clicked one pixel inside its top-left corner
 * with a press followed by a release. open presses the ledger key binding and ticks once before
 * reading back the client's current screen, and ledger builds on open. Drawn text comes from a
 * frame rendered with the mouse off-screen.
 */
package com.solreno.worldledger.client.screen;

import com.solreno.worldledger.client.WorldLedgerClient;

import example.Host;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Drives a screen as the player does: clicks on widgets, typed keys, the wheel. */
final class Ui {
    private Ui() {}

    static WorldLedgerScreen open(Host host) {
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.tick(1);
        return (WorldLedgerScreen) host.client.gui.screen();
    }

    /** Opens the book on its ledger page, all entries listed (the book remembers where it was left). */
    static WorldLedgerScreen ledger(Host host) {
        WorldLedgerScreen s = open(host);
        click(s, "worldledger.page.ledger");
        click(s, "worldledger.filter.highlights");
        drawn(host);
        return s;
    }

    private static String key(Component c) {
        // Returns the key of a MutableComponent and the resolved text of anything else, so find
        // can match either a key or literal text such as "?".
        return c instanceof MutableComponent m ? m.getKey() : c.getString();
    }

    static List<AbstractWidget> shown(Screen s) {
        // Every child must be an AbstractWidget, or the cast throws; hidden widgets are left out.
        return s.children().stream().map(AbstractWidget.class::cast).filter(w -> w.visible).toList();
    }

    /** The visible widget whose label or tooltip has this key, or reads this text. */
    static AbstractWidget find(Screen s, String key) {
        // For each widget in child order, the label key, the label text and then the tooltip key
        // are tried, and the first match wins.
        for (AbstractWidget w : shown(s)) {
            if (key.equals(key(w.getMessage())) || key.equals(w.getMessage().getString())
                    || w.getTooltip() != null && key.equals(key(w.getTooltip().message()))) return w;
        }
        throw new AssertionError("No visible widget " + key);
    }

    static boolean click(Screen s, AbstractWidget w) {
        // A widget at (100, 40) is clicked at (101, 41) as a single click.
        return click(s, w.getX() + 1, w.getY() + 1, false);
    }

    static boolean click(Screen s, String key) {
        return click(s, find(s, key));
    }

    static boolean click(Screen s, double x, double y, boolean doubleClick) {
        // Button 0 is the primary button. The release is always sent, but the result comes from
        // the press alone.
        MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
        boolean used = s.mouseClicked(e, doubleClick);
        s.mouseReleased(e);
        return used;
    }

    static void type(Screen s, String text) {
        // Each character goes through charTyped alone, with no key-press events.
        for (char c : text.toCharArray()) s.charTyped(c);
    }

    static boolean key(Screen s, int code) {
        return s.keyPressed(new KeyEvent(code, 0, 0));
    }

    static List<String> drawn(Host host) {
        return host.frame(-1, -1).texts;
    }

    /**
     * Resolves the key with its arguments the same way the screen does, for comparison with drawn
     * text.
     */
    static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
