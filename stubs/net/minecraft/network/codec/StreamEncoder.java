// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buf, V value);
}
