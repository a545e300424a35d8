// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public class RandomState {
    public Climate.Sampler createClimateSampler(SamplerContext context) { return new Climate.Sampler(); }
}
