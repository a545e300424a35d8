// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buf);
}
