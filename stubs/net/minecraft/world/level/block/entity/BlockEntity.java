// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Takes the level at construction here, with position and state; the game sets the level later.
 */
public class BlockEntity {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private boolean removed;

    public BlockEntity(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() { return level; }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    public boolean isRemoved() { return removed; }

    public void setRemoved() { removed = true; }
}
