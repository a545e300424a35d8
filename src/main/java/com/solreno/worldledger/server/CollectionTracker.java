package com.solreno.worldledger.server;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.network.CollectionPayload;
import com.solreno.worldledger.network.CollectionUnlockPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * The Collection Log — a per-player roll-call of everything discoverable in this world:
 * biomes, structures, dimensions, mobs and firsts (milestones).
 *
 * <p>Each category has a server-built <em>catalogue</em> (what exists in this world) computed from
 * the registries and, for biomes/structures, the world's own generator — so the catalogue is
 * correct per world rather than per version. Each player separately records what <em>they</em> have
 * found ({@link PlayerLedger}); the client intersects the two.</p>
 *
 * <p>Something counts as a discovery only on first sight, so revisiting doesn't re-fire and nothing
 * is double-counted. First discoveries are announced to the player.</p>
 *
 * <p>Explored biomes also award the mod's biome reward advancements so they appear in the vanilla
 * Advancements GUI.</p>
 */
public final class CollectionTracker {

    /** Entity types that exist in the registry but can't be met in survival. */
    private static final Set<String> UNOBTAINABLE_MOBS = Set.of(
            "minecraft:giant", "minecraft:illusioner");

    /** Catalogue entries per category, as namespaced-id / discovery-key strings, sorted. */
    private static final Map<CollectionLog.Category, List<String>> CATALOG = new EnumMap<>(CollectionLog.Category.class);

    private CollectionTracker() {
    }

    // ---- Catalogue ------------------------------------------------------------------------------------

    /**
     * Builds the server-wide catalogue of everything discoverable in this world.
     */
    public static void buildCatalog(MinecraftServer server) {
        // Rebuilding starts from empty, so a category that no longer applies to this world keeps
        // no entries from an earlier build.
        CATALOG.clear();

        // TreeSets both drop duplicates from levels that share a biome source and keep each
        // catalogue sorted by id.
        Set<String> biomes = new TreeSet<>();
        Set<String> structures = new TreeSet<>();
        Set<String> dims = new TreeSet<>();
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        // Every loaded level adds to the same sets, so biomes and structures are the union across
        // all dimensions.
        for (ServerLevel level : server.getAllLevels()) {
            dims.add(level.dimension().identifier().toString());
            for (Holder<Biome> b : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
                // Holders with no registry key are skipped, because there is no id to compare with
                // a player's discoveries.
                b.unwrapKey().ifPresent(k -> biomes.add(k.identifier().toString()));
            }
            for (Holder<StructureSet> set : level.getChunkSource().getGeneratorState().possibleStructureSets()) {
                for (StructureSet.StructureSelectionEntry e : set.value().structures()) {
                    e.structure().unwrapKey().ifPresent(k -> {
                        String id = k.identifier().toString();
                        // Ignored structures are left out of the catalogue, so they never count
                        // towards totals or announcements.
                        if (!cfg.ignoredStructures.contains(id)) {
                            structures.add(id);
                        }
                    });
                }
            }
        }

        Set<String> mobs = new TreeSet<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // MISC-category entity types are skipped here, but kills of them are still recorded in
            // the ledger; they just never score.
            if (type.getCategory() == MobCategory.MISC) {
                continue;
            }
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            if (!UNOBTAINABLE_MOBS.contains(id)) {
                mobs.add(id);
            }
        }

        // Immutable copies, so callers of catalog() can't change the shared catalogue.
        CATALOG.put(CollectionLog.Category.BIOMES, List.copyOf(biomes));
        CATALOG.put(CollectionLog.Category.STRUCTURES, List.copyOf(structures));
        CATALOG.put(CollectionLog.Category.DIMENSIONS, List.copyOf(dims));
        CATALOG.put(CollectionLog.Category.MOBS, List.copyOf(mobs));
        // The firsts catalogue comes from the milestone keys, not from registries or the world.
        CATALOG.put(CollectionLog.Category.FIRSTS, MilestoneTracker.allKeys());

        WorldLedger.LOGGER.info("Collection log: {} biomes, {} structures, {} dimensions, {} mobs",
                biomes.size(), structures.size(), dims.size(), mobs.size());
    }

    public static void clearCatalog() {
        CATALOG.clear();
    }

    /** The catalogue for a category (sorted, namespaced ids / milestone keys). */
    public static List<String> catalog(CollectionLog.Category c) {
        // Before buildCatalog runs, or after clearCatalog, every category reads as empty, so
        // foundCount is 0 and discoveries don't score.
        return CATALOG.getOrDefault(c, List.of());
    }

    /** The player's discovered set for a category — always the live set, by reference. */
    public static Set<String> found(PlayerLedger ledger, CollectionLog.Category c) {
        // Callers add to the returned set directly, so it must be the ledger's own field and not a
        // copy.
        return switch (c) {
            case BIOMES -> ledger.biomes;
            case STRUCTURES -> ledger.structureTypes;
            case DIMENSIONS -> ledger.dimensions;
            case MOBS -> ledger.mobsKilled;
            case FIRSTS -> ledger.milestones;
        };
    }

    /** How many of this category's catalogue the player has found. */
    public static int foundCount(PlayerLedger ledger, CollectionLog.Category c) {
        Set<String> found = found(ledger, c);
        int n = 0;
        // Only catalogue entries are counted, so stray ids in the ledger never inflate the count.
        // For example, 3 found ids of which 1 is not in this world's catalogue give a count of 2.
        for (String id : catalog(c)) {
            if (found.contains(id)) {
                n++;
            }
        }
        return n;
    }

    // ---- Discovery ------------------------------------------------------------------------------------

    private static boolean active() {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        return cfg.enabled && cfg.trackCollection;
    }

    /** Cheap per-player tick: check the current biome and dimension. */
    public static void tick(ServerPlayer player, long serverTick) {
        // Runs once every 20 ticks. The player id's low 8 bits plus 7 offset the phase, so players
        // are checked on different ticks and not all on the same tick as ExplorationTracker's
        // check.
        if ((serverTick + (player.getId() & 0xff) + 7L) % 20L != 0L || !active()) {
            return;
        }
        PlayerLedger ledger = MemoryStore.ledger(player);
        // Backfill must come before the first discovery, or a biome already earned through
        // Adventuring Time would be announced as new.
        ensureInitialised(player, ledger);
        player.level().getBiome(player.blockPosition()).unwrapKey()
                .ifPresent(k -> discover(player, CollectionLog.Category.BIOMES, k.identifier().toString()));
        discover(player, CollectionLog.Category.DIMENSIONS, player.level().dimension().identifier().toString());
    }

    /** Mob kill — a discovery only the first time, per {@link PlayerLedger#mobsKilled}. */
    public static void onKill(ServerPlayer killer, EntityType<?> type) {
        if (!active()) {
            return;
        }
        ensureInitialised(killer, MemoryStore.ledger(killer));
        discover(killer, CollectionLog.Category.MOBS, BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /** A newly discovered structure. First discovery announces. Returns {@code true} on a first sighting
     *  of this structure type, so the exploration tracker can add a rumour. */
    public static boolean onStructure(ServerPlayer player, String structureId) {
        if (!active()) {
            return false;
        }
        ensureInitialised(player, MemoryStore.ledger(player));
        return discover(player, CollectionLog.Category.STRUCTURES, structureId);
    }

    /** Announces a newly reached milestone. */
    public static void onMilestone(ServerPlayer player, String key) {
        if (!active()) {
            return;
        }
        PlayerLedger ledger = MemoryStore.ledger(player);
        // The key is not added to any set here; it only sends the announcement with the current
        // count.
        announce(player, CollectionLog.Category.FIRSTS, key, ledger);
    }

    /** Records {@code id} under {@code category}. On a genuine first discovery it marks the ledger
     *  dirty, announces (toast) and — for biomes — awards any newly-crossed reward advancement.
     *  Returns {@code true} only when this is the first time it's been seen. */
    private static boolean discover(ServerPlayer player, CollectionLog.Category c, String id) {
        PlayerLedger ledger = MemoryStore.ledger(player);
        Set<String> found = found(ledger, c);
        // Duplicates return here before any counting or allocation, so a repeat sighting never
        // announces or marks the ledger dirty again.
        if (found.contains(id)) {
            return false; // already known — the cheap, allocation-free common case
        }
        // The count is taken before adding, so the biome thresholds compare the old and new
        // counts. Going from 9 to 10 found out of 50 crosses any threshold between them.
        int before = foundCount(ledger, c);
        // Ids outside the catalogue are still stored and still return true, but they neither
        // announce nor score.
        found.add(id);
        MemoryStore.markDirty();
        if (catalog(c).contains(id)) { // only what exists in this world — stray/legacy ids don't score
            SessionTracker.countDiscovery(player);
            announce(player, c, id, ledger);
            if (c == CollectionLog.Category.BIOMES) {
                for (int t : CollectionLog.thresholdsCrossed(before, before + 1, catalog(c).size(),
                        CollectionLog.BIOME_THRESHOLDS)) {
                    // Thresholds are computed against the catalogue size, so the same tier needs a
                    // different number of biomes in different worlds.
                    awardBiomeAdvancement(player, t);
                }
            }
        }
        return true;
    }

    private static void announce(ServerPlayer player, CollectionLog.Category c, String id, PlayerLedger ledger) {
        // The payload carries the category by ordinal, so the order of the Category values must
        // match on the client.
        MemoryStore.send(player, new CollectionUnlockPayload(c.ordinal(), id, foundCount(ledger, c), catalog(c).size()));
    }

    /** Grants the mod's biome reward advancement for a threshold so it shows in the vanilla GUI too. */
    private static void awardBiomeAdvancement(ServerPlayer player, int threshold) {
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(WorldLedger.id("biomes_" + threshold));
        // A threshold with no matching advancement is silently skipped.
        if (holder != null) {
            player.getAdvancements().award(holder, "explored");
        }
    }

    // ---- One-time backfill ----------------------------------------------------------------------------

    /** One-time backfill of a player's collection. Idempotent, and sends no toasts. Seeds biomes from
     *  the vanilla Adventuring Time advancement, structure types from recorded places, dimensions, and
     *  mobs from the kill stats, then awards any biome reward advancements already reached. */
    public static void ensureInitialised(ServerPlayer player, PlayerLedger ledger) {
        if (ledger.collectionInitialised) {
            return;
        }
        // The flag is set first, so the backfill runs at most once per ledger even if a later step
        // throws.
        ledger.collectionInitialised = true;

        MinecraftServer server = player.level().getServer();

        // Biomes: mirror the vanilla Adventuring Time advancement's criteria (its criterion names ARE
        // the biome ids).
        AdvancementHolder adventuring = server.getAdvancements()
                .get(Identifier.withDefaultNamespace("adventure/adventuring_time"));
        if (adventuring != null) {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(adventuring);
            // Criterion names are taken as biome ids as they stand; entries that aren't in the
            // catalogue are stored but never counted.
            for (String criterion : progress.getCompletedCriteria()) {
                ledger.biomes.add(criterion);
            }
        }

        // Structures: the places already recorded (by exact structure type).
        for (MemoryEntry e : ledger.memories) {
            // Only PLACES entries with a ref are used; ref holds the structure type id set by
            // ExplorationTracker.
            if (e.type == MemoryType.PLACES && e.ref != null) {
                ledger.structureTypes.add(e.ref);
            }
        }

        // Dimensions: the overworld and the one you're in.
        ledger.dimensions.add(Level.OVERWORLD.identifier().toString());
        // This adds only the overworld and the current dimension; others visited earlier can't be
        // recovered from stats.
        ledger.dimensions.add(player.level().dimension().identifier().toString());

        // Mobs: those you've killed per the vanilla kill stats.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Every entity type is considered here, including ones excluded from the catalogue;
            // those are stored but never counted.
            if (player.getStats().getValue(Stats.ENTITY_KILLED, type) > 0) {
                ledger.mobsKilled.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            }
        }

        // Award (no toast) any biome tiers already reached.
        for (int t : CollectionLog.thresholdsReached(foundCount(ledger, CollectionLog.Category.BIOMES),
                catalog(CollectionLog.Category.BIOMES).size(), CollectionLog.BIOME_THRESHOLDS)) {
            awardBiomeAdvancement(player, t);
        }

        // One markDirty covers all the backfill writes above.
        MemoryStore.markDirty();
    }

    // ---- Sync -----------------------------------------------------------------------------------------

    /** Sends a {@link CollectionPayload}: the catalogue plus the player's discovered set per category. */
    public static void sync(ServerPlayer player) {
        PlayerLedger ledger = MemoryStore.ledger(player);
        List<CollectionPayload.Section> sections = new ArrayList<>();
        for (CollectionLog.Category c : CollectionLog.Category.values()) {
            List<String> all = catalog(c);
            List<String> found = new ArrayList<>();
            for (String id : all) {
                // Only catalogue entries are sent as found, so the client never sees ids outside
                // this world's catalogue.
                if (found(ledger, c).contains(id)) {
                    found.add(id);
                }
            }
            // Sections are built in enum order and carry the ordinal as their category tag.
            sections.add(new CollectionPayload.Section(c.ordinal(), all, found));
        }
        MemoryStore.send(player, new CollectionPayload(sections));
    }

    // ---- Helpers --------------------------------------------------------------------------------------

    /** The player's current biome as a namespaced id, or {@code null}. */
    public static String biomeAt(ServerPlayer player) {
        return player.level().getBiome(player.blockPosition()).unwrapKey()
                .map(ResourceKey::identifier).map(Identifier::toString).orElse(null);
    }
}
