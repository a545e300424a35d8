package com.solreno.worldledger.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.CountedMilestones;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.platform.Platform;
import com.solreno.worldledger.util.SafeFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All gameplay tunables and feature toggles, persisted to {@code worldledger.json} in the config directory.
 */
public class WorldLedgerConfig {
    /**
     * Pretty printing and no HTML escaping keep characters such as '<', '>' and '=' literal in the
     * saved file, so a hand-edited config stays readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "worldledger.json";

    // ---- Data collection toggles ----
    public boolean enabled = true;                 // master switch
    public boolean trackStructures = true;         // places you've been
    public boolean trackContainers = true;         // container snapshots
    public boolean trackEnderChest = true;         // your own ender chest contents
    public boolean trackDeaths = true;             // deaths
    public boolean trackEntities = true;           // notable entities
    public boolean trackTimeline = true;           // advancements / milestones
    /** Structure ids (e.g. "minecraft:desert_pyramid") to never record. */
    public List<String> ignoredStructures = new ArrayList<>();

    // ---- Capacities ----
    public int maxMemories = 1000;     // global cap across all types
    public int maxPlaces = 300;
    public int maxStorage = 300;
    public int maxDeaths = 100;
    public int maxEntities = 100;
    public int maxTimeline = 50;
    public int maxBuilds = 100;
    public int maxNoteLength = 256;

    // ---- Tuning ----
    public int structureCheckIntervalTicks = 60;   // ~3s structure probe
    public int autosaveIntervalTicks = 1200;       // ~1min autosave
    public int deathRecoveryRadius = 6;            // blocks around a death spot

    // ---- Helpers ----
    public boolean notifyNewMemories = true;  // chat line when a new memory is recorded
    public boolean notifyStorage = false;     // also chat when a container/ender chest snapshot is recorded

    // ---- Collection & replay ----
    public boolean trackCollection = true;
    public boolean milestoneCelebration = true;
    public boolean deathRecap = true;

    // ---- Sharing ----
    public boolean allowSharing = true;
    /** Min seconds between sharing actions. */
    public int shareCooldownSeconds = 5;
    public boolean teamLedger = false;

    // ---- Ambient storytelling ----
    public boolean rumours = true;
    /** Minutes between rumours. */
    public int rumourIntervalMinutes = 30;
    /** Distance of a rumour, in chunks. */
    public int rumourRadiusChunks = 48;
    public boolean rumourMessages = true;

    // ---- Day summaries & counted milestones ----
    public boolean dailySummaries = true;

    public boolean countedMilestones = true;
    /** Per-stat ladders the counters advance through (normalised on load). */
    public Map<String, List<Long>> milestoneSteps = CountedMilestones.defaults();

    // ---- HUD placement ----
    public boolean offhandHud = true;
    /** Where the survival panel sits. */
    public HudPosition hudPosition = HudPosition.TOP_LEFT;
    /** Pixel nudges for the survival panel anchor. */
    public int hudOffsetX = 4;
    public int hudOffsetY = 4;
    /** Point the compass at the most recent death. */
    public boolean compassTargetsLatestDeath = true;
    /** Has the player finished the first-run intro? */
    public boolean introSeen = false;

    // ---- Moments ----
    public boolean collectionToasts = true;

    /** Maximum detail rows shown. */
    public int detailItemsShown = 9;

    public boolean momentScreenshots = true;

    // ---- Lifecycle ----
    public boolean dailySummaryToasts = true;
    public boolean milestoneToasts = true;
    public boolean milestoneScreenshots = true;

    /** Where the survival panel sits. */
    public enum HudPosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

        public HudPosition next() {
            HudPosition[] v = values();
            // Wraps around: BOTTOM_RIGHT.next() is TOP_LEFT. Reordering the constants changes the
            // cycle order.
            return v[(ordinal() + 1) % v.length];
        }
    }

    /**
     * load() replaces the whole object rather than mutating it. volatile makes the new reference
     * visible to other threads, and a reader that keeps an old reference keeps reading old values.
     */
    private static volatile WorldLedgerConfig instance = new WorldLedgerConfig();

    public static WorldLedgerConfig get() {
        return instance;
    }

    /** Per-type cap map keyed by {@link MemoryType}. */
    public Map<MemoryType, Integer> typeCaps() {
        // A fresh map on every call, so editing it never changes the config fields. MemoryType
        // constants not listed here are absent from the map.
        Map<MemoryType, Integer> caps = new EnumMap<>(MemoryType.class);
        caps.put(MemoryType.PLACES, maxPlaces);
        caps.put(MemoryType.STORAGE, maxStorage);
        caps.put(MemoryType.DEATHS, maxDeaths);
        caps.put(MemoryType.ENTITIES, maxEntities);
        caps.put(MemoryType.TIMELINE, maxTimeline);
        caps.put(MemoryType.BUILDS, maxBuilds);
        return caps;
    }

    /** Clamp every value into a safe range so a hand-edited config stays usable. */
    public void validate() {
        // Some caps have a floor of 1 (places, deaths, timeline), others may be 0 (storage,
        // entities, builds). The global cap never goes below 50.
        maxMemories = clamp(maxMemories, 50, 20000);
        maxPlaces = clamp(maxPlaces, 1, 10000);
        maxStorage = clamp(maxStorage, 0, 10000);
        maxDeaths = clamp(maxDeaths, 1, 10000);
        maxEntities = clamp(maxEntities, 0, 10000);
        maxTimeline = clamp(maxTimeline, 1, 1000);
        maxBuilds = clamp(maxBuilds, 0, 10000);
        maxNoteLength = clamp(maxNoteLength, 16, 1024);
        // At 20 ticks per second this is 0.5s to 60s.
        structureCheckIntervalTicks = clamp(structureCheckIntervalTicks, 10, 1200);
        // 10 seconds to one hour.
        autosaveIntervalTicks = clamp(autosaveIntervalTicks, 200, 72000);
        deathRecoveryRadius = clamp(deathRecoveryRadius, 1, 64);
        hudOffsetX = clamp(hudOffsetX, 0, 2000);
        hudOffsetY = clamp(hudOffsetY, 0, 2000);
        detailItemsShown = clamp(detailItemsShown, 1, 20);
        shareCooldownSeconds = clamp(shareCooldownSeconds, 1, 300);
        rumourIntervalMinutes = clamp(rumourIntervalMinutes, 5, 240);
        rumourRadiusChunks = clamp(rumourRadiusChunks, 8, 128);
        // Gson leaves the field null for an explicit null or an unrecognised enum name.
        if (hudPosition == null) {
            hudPosition = HudPosition.TOP_LEFT;
        }
        if (ignoredStructures == null) {
            ignoredStructures = new ArrayList<>();
        }
        ignoredStructures.removeIf(s -> s == null || s.isBlank());
        // clean() drops unknown stats and out-of-range steps. A stat the file omits stays absent
        // rather than being refilled, while a null map becomes the defaults.
        milestoneSteps = new LinkedHashMap<>(CountedMilestones.clean(milestoneSteps));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static Path file() {
        return Platform.get().configDir().resolve(FILE_NAME);
    }

    /** Load the config from disk, creating it with defaults if missing. */
    public static void load() {
        Path path = file();
        WorldLedgerConfig cfg = null;
        // A file that exists but cannot be read (or parsed) is moved aside rather than being
        // overwritten with defaults by the save() below.
        if (Files.exists(path)) {
            try {
                // Gson returns null for an empty file, which then falls through to the defaults
                // below.
                cfg = GSON.fromJson(SafeFiles.read(path), WorldLedgerConfig.class);
            } catch (Exception e) {
                WorldLedger.LOGGER.error(
                        "Could not read {} - using defaults. The broken file was kept.", path, e);
                try {
                    // Once the file has been set aside, execution falls through to the defaults
                    // and save() writes a fresh file.
                    Path moved = SafeFiles.moveAsideCorrupt(path);
                    WorldLedger.LOGGER.error("Moved the unreadable config to {}", moved);
                } catch (Exception moveError) {
                    // Could not set it aside - do not overwrite it below.
                    WorldLedger.LOGGER.error(
                            "Could not move the unreadable config aside; it will not be overwritten", moveError);
                    // Defaults live only in memory here, and save() is skipped so the unreadable
                    // file stays untouched.
                    instance = new WorldLedgerConfig();
                    return;
                }
            }
        }
        if (cfg == null) {
            cfg = new WorldLedgerConfig();
        }
        // Validated before it is published, so get() never hands out unclamped values.
        cfg.validate();
        instance = cfg;
        // Rewrites the file in normal form: clamped values, plus any fields the file lacked, at
        // their defaults.
        save();
    }

    /** Persist the config to disk. Best-effort: a failure is logged, not thrown. */
    public static void save() {
        try {
            // Serialises whatever instance currently holds, including edits made through get().
            SafeFiles.writeAtomic(file(), GSON.toJson(instance));
        } catch (Exception e) {
            WorldLedger.LOGGER.error("Could not save {}", FILE_NAME, e);
        }
    }
}
