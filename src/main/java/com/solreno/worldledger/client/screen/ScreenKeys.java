package com.solreno.worldledger.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeys {

    private ScreenKeys() {}

    /** The player's inventory key closes the ledger — except while typing in a field. */
    public static boolean isCloseKey(Screen screen, KeyEvent event) {
        final Minecraft mc = Minecraft.getInstance();
        return mc.options.keyInventory.matches(event) && !isTyping(screen);
    }

    /** True if a visible, focused text field is in the focus chain or among the screen's children. */
    public static boolean isTyping(Screen screen) {
        GuiEventListener focused = screen.getFocused();
        // The focused widget may be a container, so descend its focused-child chain.
        while (focused != null) {
            if (isTextField(focused)) return true;
            // Only containers have focused children; any other widget ends the descent.
            focused = focused instanceof ContainerEventHandler h ? h.getFocused() : null;
        }
        // The children are also scanned, so a focused field still counts when the screen's focus
        // pointer does not reach it.
        for (GuiEventListener child : screen.children()) {
            if (isTextField(child)) return true;
        }
        return false;
    }

    private static boolean isTextField(GuiEventListener listener) {
        // Both visible and focused are required, so a hidden field that still holds focus does not
        // block the close key.
        if (listener instanceof EditBox box) return box.isVisible() && box.isFocused();
        if (listener instanceof MultiLineEditBox area) return area.visible && area.isFocused();
        return false;
    }
}
