// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ESCAPE = 256;
    public static final int ENTER = 257;
    public static final int BACKSPACE = 259;
    public static final int DOWN = 264;
    public static final int UP = 265;

    public boolean isConfirmation() { return key == ENTER || key == 335; }

    public boolean isEscape() { return key == ESCAPE; }

    public boolean isUp() { return key == UP; }

    public boolean isDown() { return key == DOWN; }
}
