package com.solreno.worldledger.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Ledger file encoding.
 *
 * <p>{@code version 2} writes the per-player object shape ({@link PlayerLedger}).
 * {@code version 1} wrote a bare {@code uuid → [entries]} object; files in that
 * shape are migrated on load: entries run through {@link LedgerRules#migrateLegacy}
 * and the player is marked started. Malformed top-level input throws; players
 * with a bad id or value shape are dropped and counted.
 */
public final class LedgerFormat {

    public static final int VERSION = 2;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Type LEGACY_LIST = new TypeToken<List<MemoryEntry>>() {}.getType();

    private LedgerFormat() {}

    /** The parsed players plus bookkeeping about the load. */
    public record Parsed(Map<UUID, PlayerLedger> players, boolean legacy, int skipped) {}

    public static Parsed parse(String json) {
        JsonElement root = JsonParser.parseString(json);
        Map<UUID, PlayerLedger> out = new LinkedHashMap<>();
        // Empty or whitespace-only input parses to JSON null and yields an empty, non-legacy
        // result.
        if (root == null || root.isJsonNull()) {
            return new Parsed(out, false, 0);
        }
        if (!root.isJsonObject()) {
            throw new JsonParseException("Expected a JSON object at the top level");
        }
        JsonObject obj = root.getAsJsonObject();
        int skipped = 0;
        // v2 is detected only when both keys are present and players is an object; anything else
        // is read as v1, where stray keys fail the UUID check and count as skipped.
        if (obj.has("version") && obj.has("players") && obj.get("players").isJsonObject()) {
            // Current v2 shape.
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("players").entrySet()) {
                UUID id = parseUuid(e.getKey());
                if (id == null || !e.getValue().isJsonObject()) {
                    skipped++;
                    continue;
                }
                PlayerLedger ledger = GSON.fromJson(e.getValue(), PlayerLedger.class);
                // A JSON null value falls back to an empty ledger; every ledger is normalised
                // before use.
                out.put(id, (ledger != null ? ledger : new PlayerLedger()).normalise());
            }
            return new Parsed(out, false, skipped);
        }
        // v1 shape: a bare uuid → [entries] object.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            UUID id = parseUuid(e.getKey());
            if (id == null || !e.getValue().isJsonArray()) {
                skipped++;
                continue;
            }
            List<MemoryEntry> memories = GSON.fromJson(e.getValue(), LEGACY_LIST);
            // Copied into an ArrayList so migrateLegacy and normalise can change the list whatever
            // list Gson returned.
            List<MemoryEntry> list = memories != null ? new ArrayList<>(memories) : new ArrayList<>();
            LedgerRules.migrateLegacy(list);
            PlayerLedger ledger = new PlayerLedger(list).normalise();
            ledger.started = true; // file exists ⇒ the ledger was already in play
            for (MemoryEntry m : list) {
                // The v1 shape has no death counter, so it is rebuilt from the stored death
                // entries.
                if (m.type == MemoryType.DEATHS) ledger.deathCount++;
            }
            out.put(id, ledger);
        }
        return new Parsed(out, true, skipped);
    }

    public static String write(Map<UUID, PlayerLedger> players) {
        JsonObject root = new JsonObject();
        // Always writes v2, so a migrated v1 file is rewritten in the new shape on the next save.
        root.addProperty("version", VERSION);
        JsonObject p = new JsonObject();
        for (Map.Entry<UUID, PlayerLedger> e : players.entrySet()) {
            p.add(e.getKey().toString(), GSON.toJsonTree(e.getValue()));
        }
        root.add("players", p);
        return GSON.toJson(root);
    }

    /**
     * Returns null on a malformed key; callers count that player as skipped.
     */
    private static UUID parseUuid(String key) {
        try {
            return UUID.fromString(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
