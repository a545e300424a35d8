// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected void addSlots(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) slots.add(new Slot(container, i));
    }
}
