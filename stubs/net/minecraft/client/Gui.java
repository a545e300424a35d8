// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

/** The in-game GUI: the open screen, the loading overlay, the HUD and the toasts. */
public class Gui {
    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;
    /** The loading overlay while one covers the game; null otherwise. */
    public Object overlay;
    public final Hud hud = new Hud();

    Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ToastManager toastManager() { return toastManager; }

    public Screen screen() { return screen; }

    public Object overlay() { return overlay; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public static class Hud {
        /** F1 hides the HUD. */
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
