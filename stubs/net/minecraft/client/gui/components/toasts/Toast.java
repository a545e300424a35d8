// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvent;

public interface Toast {
    Visibility getWantedVisibility();

    void update(ToastManager manager, long visibleTime);

    SoundEvent getSoundEvent();

    int width();

    int height();

    void extractRenderState(GuiGraphicsExtractor g, Font font, long visibleTime);

    enum Visibility { SHOW, HIDE }
}
