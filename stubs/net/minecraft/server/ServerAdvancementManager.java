// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.server;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/**
 * The loaded advancements: those the host adds, and each data/<namespace>/advancement/<path>.json on
 * the class path, read the first time it is asked for.
 */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> loaded = new HashMap<>();

    public AdvancementHolder add(Identifier id, List<String> criteria) {
        AdvancementHolder holder = new AdvancementHolder(id, List.copyOf(criteria));
        loaded.put(id, holder);
        return holder;
    }

    public AdvancementHolder get(Identifier id) {
        return loaded.computeIfAbsent(id, ServerAdvancementManager::fromDataPack);
    }

    private static AdvancementHolder fromDataPack(Identifier id) {
        String file = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return null;
            List<String> criteria = new ArrayList<>(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("criteria").keySet());
            return new AdvancementHolder(id, criteria);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }
}
