// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) implements Comparable<BlockPos> {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos immutable() { return this; }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    /** Y first, then z, then x, as the game orders positions. */
    @Override public int compareTo(BlockPos o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }
}
