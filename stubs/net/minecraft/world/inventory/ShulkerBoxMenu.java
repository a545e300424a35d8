// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ShulkerBoxMenu extends AbstractContainerMenu {
    public ShulkerBoxMenu(Container container) {
        addSlots(container);
    }
}
