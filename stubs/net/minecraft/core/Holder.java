// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(T value) { return new Reference<>(null, value); }

    /** A value with the key it is registered under (none for a direct holder); equal when both are. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
    }
}
