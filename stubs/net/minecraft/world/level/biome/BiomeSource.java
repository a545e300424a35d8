// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

/** The biomes a level can have, and where: the stand-in answers from the level's own biome map. */
public class BiomeSource {
    public final Set<Holder<Biome>> possible = new LinkedHashSet<>();
    private final BiomeResolver resolver;

    public BiomeSource(BiomeResolver resolver) {
        this.resolver = resolver;
    }

    public Set<Holder<Biome>> possibleBiomes() { return possible; }

    public BiomeResolver createResolver(Climate.Sampler sampler) { return resolver; }
}
