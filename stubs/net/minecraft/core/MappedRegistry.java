// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry as two maps, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Re-registering an id replaces the old value here; the game's registry throws on a duplicate
     * key and refuses writes once frozen.
     */
    @Override public T register(Identifier id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    @Override public Identifier getKey(T value) { return byValue.get(value); }

    @Override public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Identifier id = getKey(value);
        return new Holder.Reference<>(id == null ? null : ResourceKey.create(key, id), value);
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
