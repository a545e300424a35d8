// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.gui.components.events;

public interface ContainerEventHandler extends GuiEventListener {
    GuiEventListener getFocused();
}
