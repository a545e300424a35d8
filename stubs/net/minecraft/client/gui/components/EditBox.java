// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing goes to its end. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
    }

    public void setTextColor(int color) {
    }

    public void setTextShadow(boolean shadow) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Unchanged text skips the responder here; the game calls it on every setValue its filter
        // accepts.
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(v);
    }

    public boolean isVisible() { return visible; }

    @Override public boolean charTyped(char c) {
        if (!isFocused() || !active || !visible || c < ' ') return false;
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled; the game's box also moves a cursor with the arrow keys and
        // supports delete, select-all, copy and paste.
        if (!isFocused() || !active || !visible || event.key() != KeyEvent.BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override public void onClick(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) g.text(font, value, getX(), getY(), 0xFF000000, false);
        else if (hint != null && !isFocused()) g.text(font, hint, getX(), getY(), 0xFF000000, false);
    }
}
