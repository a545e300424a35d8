// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core;

import java.util.List;

public record HolderSet<T>(List<Holder<T>> holders) {
    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) { return new HolderSet<>(List.of(holders)); }

    public boolean contains(Holder<T> holder) { return holders.contains(holder); }
}
