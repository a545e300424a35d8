// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.stats;

public record StatType<T>(String name) {
    public Stat<T> get(T value) { return new Stat<>(this, value); }
}
