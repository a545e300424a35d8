// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers seen as one, as a double chest is. */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    public boolean contains(Container c) { return c == first || c == second; }

    @Override public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }

    @Override public ItemStack getItem(int slot) {
        return slot < first.getContainerSize() ? first.getItem(slot) : second.getItem(slot - first.getContainerSize());
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < first.getContainerSize()) first.setItem(slot, stack);
        else second.setItem(slot - first.getContainerSize(), stack);
    }
}
