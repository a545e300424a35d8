// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(Container container) {
        this.container = container;
        addSlots(container);
    }

    public Container getContainer() { return container; }
}
