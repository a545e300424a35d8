// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core;

/** The four horizontal facings, clockwise from north. */
public enum Direction {
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

    public final int stepX;
    public final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public Direction getClockWise() { return values()[(ordinal() + 1) % 4]; }

    public Direction getCounterClockWise() { return values()[(ordinal() + 3) % 4]; }
}
