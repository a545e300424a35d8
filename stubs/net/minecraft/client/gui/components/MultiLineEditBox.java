// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    public MultiLineEditBox(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }
}
