// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with slots of its own: a chest half or a shulker box. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(Level level, BlockPos pos, BlockState state) {
        super(level, pos, state);
    }

    @Override public int getContainerSize() { return items.getContainerSize(); }

    @Override public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }
}
