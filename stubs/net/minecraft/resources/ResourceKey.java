// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A registry name plus an id; interned, so keys compare with ==. */
public final class ResourceKey<T> {
    private static final java.util.Map<String, ResourceKey<?>> INTERNED = new java.util.concurrent.ConcurrentHashMap<>();
    private final Identifier registry;
    private final Identifier id;

    private ResourceKey(Identifier registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry.id + "/" + id, k -> new ResourceKey<>(registry.id, id));
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        Identifier root = Identifier.withDefaultNamespace("root");
        return (ResourceKey<Registry<T>>) INTERNED.computeIfAbsent(root + "/" + id, k -> new ResourceKey<>(root, id));
    }

    public Identifier identifier() { return id; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + id + "]"; }
}
