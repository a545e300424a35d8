// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.levelgen.densityfunction;

public final class SamplerContext {
    public static final SamplerContext EMPTY_UNCACHED = new SamplerContext();

    private SamplerContext() {}
}
