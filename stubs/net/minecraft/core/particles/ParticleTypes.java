// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("totem_of_undying");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");

    private ParticleTypes() {}
}
