// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<ChestType> TYPE = new Property<>("type", ChestType.SINGLE);
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    /** The other half of a double chest: to the facing's right for a left half, to its left for a right half. */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction side = state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
        return pos.offset(side.stepX, 0, side.stepZ);
    }
}
