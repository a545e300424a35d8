// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public final List<KeyMapping.Category> categories = new ArrayList<>();
    /**
     * Only kept in this list; NeoForge adds each mapping to the game's key options.
     */
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) { categories.add(category); }

    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory())) throw new IllegalStateException("Unregistered key category");
        mappings.add(mapping);
    }
}
