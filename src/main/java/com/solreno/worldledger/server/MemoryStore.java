package com.solreno.worldledger.server;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.Breadcrumb;
import com.solreno.worldledger.memory.LedgerFormat;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.network.BreadcrumbsPayload;
import com.solreno.worldledger.network.MemoryRemovePayload;
import com.solreno.worldledger.network.MemoryUpsertPayload;
import com.solreno.worldledger.network.SyncMemoriesPayload;
import com.solreno.worldledger.platform.Platform;
import com.solreno.worldledger.text.MemoryText;
import com.solreno.worldledger.util.SafeFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Every player's ledger for the running world, kept in one file in the world folder and
 * mirrored to each player's client.
 */
public final class MemoryStore {
    private static final String FILE_NAME = "worldledger.json";
    /** Entries per sync payload, well inside the payload's own list cap. */
    private static final int SYNC_CHUNK = 256;

    private static final Map<UUID, PlayerLedger> LEDGERS = new LinkedHashMap<>();
    private static Path file;
    private static boolean dirty;
    /** False once an unreadable file could not be set aside: it is then never overwritten. */
    private static boolean writable;

    private MemoryStore() {
    }

    // === lifecycle ===

    /** Loads the world's ledgers; a file that can't be read is moved aside, as the config's is. */
    public static void init(MinecraftServer server) {
        LEDGERS.clear();
        dirty = false;
        writable = true;
        file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        if (!Files.exists(file)) return;
        try {
            LedgerFormat.Parsed parsed = LedgerFormat.parse(SafeFiles.read(file));
            LEDGERS.putAll(parsed.players());
            if (parsed.skipped() > 0) {
                WorldLedger.LOGGER.warn("Skipped {} unreadable players in {}", parsed.skipped(), file);
            }
            // A version-1 file is rewritten in the current shape on the next save.
            dirty = parsed.legacy();
        } catch (Exception e) {
            WorldLedger.LOGGER.error("Could not read {} - starting with empty ledgers. The broken file was kept.", file, e);
            try {
                Path moved = SafeFiles.moveAsideCorrupt(file);
                WorldLedger.LOGGER.error("Moved the unreadable ledgers to {}", moved);
            } catch (Exception moveError) {
                WorldLedger.LOGGER.error("Could not move the unreadable ledgers aside; they will not be overwritten", moveError);
                writable = false;
            }
        }
    }

    public static void shutdown() {
        saveIfDirty();
        LEDGERS.clear();
        file = null;
    }

    public static void markDirty() {
        dirty = true;
    }

    public static void saveIfDirty() {
        if (!dirty || file == null || !writable) return;
        try {
            SafeFiles.writeAtomic(file, LedgerFormat.write(LEDGERS));
            dirty = false;
        } catch (Exception e) {
            WorldLedger.LOGGER.error("Could not save {}", file, e);
        }
    }

    // === ledgers ===

    /** The player's ledger, created empty on first use. */
    public static PlayerLedger ledger(ServerPlayer player) {
        return LEDGERS.computeIfAbsent(player.getUUID(), id -> {
            markDirty();
            return new PlayerLedger();
        });
    }

    /** A loaded ledger, or null; never creates one. */
    public static PlayerLedger ledgerIfPresent(UUID id) {
        return LEDGERS.get(id);
    }

    public static Map<UUID, PlayerLedger> ledgersById() {
        return Collections.unmodifiableMap(LEDGERS);
    }

    public static List<MemoryEntry> memories(ServerPlayer player) {
        return ledger(player).memories;
    }

    public static MemoryEntry find(ServerPlayer player, String id) {
        if (id == null) return null;
        for (MemoryEntry e : memories(player)) if (id.equals(e.id)) return e;
        return null;
    }

    public static MemoryEntry findByKey(ServerPlayer player, String key) {
        if (key == null) return null;
        for (MemoryEntry e : memories(player)) if (key.equals(e.key)) return e;
        return null;
    }

    public static boolean isStarted(ServerPlayer player) {
        return ledger(player).started;
    }

    public static void markStarted(ServerPlayer player) {
        PlayerLedger ledger = ledger(player);
        if (ledger.started) return;
        ledger.started = true;
        markDirty();
    }

    /** The in-game day of the overworld clock, 24,000 ticks a day. */
    public static long currentDay(ServerPlayer player) {
        return player.level().getServer().overworld().getOverworldClockTime() / 24_000L;
    }

    // === changes ===

    /** Something the world recorded by itself: stamped with today's day, then stored. */
    public static LedgerRules.UpsertResult record(ServerPlayer player, MemoryEntry entry, int moveTolerance) {
        return record(player, entry, moveTolerance, true);
    }

    public static LedgerRules.UpsertResult record(ServerPlayer player, MemoryEntry entry, int moveTolerance,
                                                  boolean notify) {
        if (entry.day < 0) entry.day = currentDay(player);
        return put(player, entry, moveTolerance, notify);
    }

    public static LedgerRules.UpsertResult put(ServerPlayer player, MemoryEntry entry, int moveTolerance) {
        return put(player, entry, moveTolerance, true);
    }

    /**
     * Inserts or merges the entry, trims the ledger to the configured caps and tells the client.
     * Returns null when the caps leave no room for it.
     */
    public static LedgerRules.UpsertResult put(ServerPlayer player, MemoryEntry entry, int moveTolerance,
                                               boolean notify) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        List<MemoryEntry> memories = memories(player);
        LedgerRules.UpsertResult r = LedgerRules.upsert(memories, entry, moveTolerance);
        if (!r.changed()) return r;
        markDirty();
        TeamLedger.changed(r.entry().type);
        List<MemoryEntry> trimmed = LedgerRules.trim(memories, cfg.typeCaps(), cfg.maxMemories);
        if (!trimmed.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (MemoryEntry e : trimmed) {
                ids.add(e.id);
                TeamLedger.changed(e.type);
            }
            send(player, new MemoryRemovePayload(ids));
            if (trimmed.contains(r.entry())) return null;
        }
        send(player, new MemoryUpsertPayload(r.entry()));
        if (notify && r.created() && cfg.notifyNewMemories
                && (r.entry().type != MemoryType.STORAGE || cfg.notifyStorage)) {
            player.sendSystemMessage(Component.translatable("worldledger.notify.new",
                    Component.translatable(r.entry().type.translationKey() + ".one"), MemoryText.title(r.entry()))
                    .withStyle(ChatFormatting.GRAY));
        }
        return r;
    }

    /** An entry was changed in place: save it and send it again. */
    public static void updated(ServerPlayer player, MemoryEntry entry) {
        markDirty();
        TeamLedger.changed(entry.type);
        send(player, new MemoryUpsertPayload(entry));
    }

    /** Forgets an entry; null is ignored. */
    public static void remove(ServerPlayer player, MemoryEntry entry) {
        if (entry == null || !memories(player).remove(entry)) return;
        markDirty();
        TeamLedger.changed(entry.type);
        send(player, new MemoryRemovePayload(List.of(entry.id)));
    }

    /** Adds a crumb to the recent-activity trail and sends the trail when it changed. */
    public static void addCrumb(ServerPlayer player, String kind, String arg) {
        PlayerLedger ledger = ledger(player);
        if (Breadcrumb.add(ledger.breadcrumbs, new Breadcrumb(System.currentTimeMillis(), kind, arg))) {
            markDirty();
            send(player, new BreadcrumbsPayload(new ArrayList<>(ledger.breadcrumbs)));
        }
    }

    /** Once per ledger, until it is first opened: tells the player the ledger is keeping notes. */
    public static void hintOnce(ServerPlayer player, MemoryEntry entry) {
        PlayerLedger ledger = ledger(player);
        if (ledger.hintShown || ledger.started) return;
        ledger.hintShown = true;
        markDirty();
        player.sendSystemMessage(Component.translatable("worldledger.hint", MemoryText.title(entry),
                Component.keybind("key.worldledger.open_ledger")).withStyle(ChatFormatting.GOLD));
    }

    // === sync ===

    /** Replaces the client's copy: every memory, in chunks, then the crumb trail. */
    public static void syncFull(ServerPlayer player) {
        PlayerLedger ledger = ledger(player);
        int maxNote = WorldLedgerConfig.get().maxNoteLength;
        List<MemoryEntry> all = ledger.memories;
        int i = 0;
        do {
            List<MemoryEntry> chunk = new ArrayList<>(all.subList(i, Math.min(all.size(), i + SYNC_CHUNK)));
            send(player, new SyncMemoriesPayload(i == 0, maxNote, chunk));
            i += SYNC_CHUNK;
        } while (i < all.size());
        send(player, new BreadcrumbsPayload(new ArrayList<>(ledger.breadcrumbs)));
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Platform.get().sendToPlayer(player, payload);
    }
}
