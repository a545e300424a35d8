// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class EnderChestBlockEntity extends BlockEntity {
    public EnderChestBlockEntity(Level level, BlockPos pos) {
        super(level, pos, Blocks.ENDER_CHEST.defaultBlockState());
    }
}
