/*
 * Handles ledger requests that clients send to the server: stats snapshots, ledger-opened notices,
 * shares, deletes, field edits and new builds. Share, delete, edit and create requests first pass
 * the shared per-player quota in allowed, which sends a red slow-down message when it refuses.
 * Stats requests use their own tighter quota, and ledger-opened notices have no quota. Entries are
 * always looked up with MemoryStore.find for the requesting player. Results go back as overlay
 * messages, as single-entry updates through MemoryStore.updated, or as a full resync through
 * MemoryStore.syncFull. reset and forget clear the state of both quotas.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.RateLimiter;
import com.solreno.worldledger.memory.Stamp;
import com.solreno.worldledger.memory.TextRules;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.DeleteMemoryPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.network.LedgerOpenedPayload;
import com.solreno.worldledger.network.RequestStatsPayload;
import com.solreno.worldledger.network.ShareEntryPayload;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPacketHandler {
    /**
     * Shared quota for share, delete, edit and create requests, consumed through allowed. Read the
     * same way as the stats limiter below, this allows 20 actions per 10 seconds for each player.
     */
    private static final RateLimiter LIMITER = new RateLimiter(20, 10_000);
    /** Stats snapshots walk whole registries, so they get a much tighter quota
     * than ordinary memory actions: one request per second. */
    private static final RateLimiter STATS_LIMITER = new RateLimiter(1, 1_000);

    private ServerPacketHandler() {
    }

    public static void reset() {
        // Clears every player's quota in both limiters at once.
        LIMITER.clear();
        STATS_LIMITER.clear();
    }

    public static void forget(ServerPlayer player) {
        // Drops only this player's entries from both limiters, keyed by UUID.
        LIMITER.forget(player.getUUID());
        STATS_LIMITER.forget(player.getUUID());
    }

    /** Build a statistics snapshot on the server and sync it only to the requester. */
    public static void onRequestStats(ServerPlayer player, RequestStatsPayload payload) {
        // A refused stats request is dropped without any message, unlike the shared quota in
        // allowed.
        if (!STATS_LIMITER.tryAcquire(player.getUUID(), System.currentTimeMillis())) return;
        MemoryStore.send(player, StatsService.build(player));
    }

    /** Record server-side that this player has opened the ledger. */
    public static void onLedgerOpened(ServerPlayer player, LedgerOpenedPayload payload) {
        // Has no quota check; the only effect is marking the player as started in MemoryStore.
        MemoryStore.markStarted(player);
    }

    /** Share one of the sender's own memories with an online player looked up by sanitized name. */
    public static void onShare(ServerPlayer player, ShareEntryPayload payload) {
        if (!allowed(player)) return;
        // The entry may be null here; that case is passed on to SharingService.share, which
        // answers with the not-found message.
        MemoryEntry e = MemoryStore.find(player, payload.memoryId());
        // The target is looked up by sanitized name, but the no-player error below echoes the raw
        // name from the payload.
        ServerPlayer target = player.level().getServer().getPlayerList().getPlayerByName(
                TextRules.sanitize(payload.targetName()));
        if (target == null) {
            error(player, Component.translatable("worldledger.share.no_player", payload.targetName()));
            return;
        }
        // Whatever share returns, whether a confirmation or a red refusal, is shown to the sender
        // as an overlay.
        player.sendOverlayMessage(SharingService.share(player, e, target));
    }

    private static boolean allowed(ServerPlayer player) {
        // Each call consumes one unit of quota, so a handler must call this exactly once per
        // request.
        if (LIMITER.tryAcquire(player.getUUID(), System.currentTimeMillis())) return true;
        error(player, Component.translatable("worldledger.error.slow_down"));
        return false;
    }

    private static void error(ServerPlayer player, Component message) {
        // Copies the component before recolouring it, so the caller's component keeps its own
        // style.
        player.sendOverlayMessage(message.copy().withStyle(ChatFormatting.RED));
    }

    public static void onDelete(ServerPlayer player, DeleteMemoryPayload payload) {
        if (!allowed(player)) return;
        // The lookup only searches the requester's own memories, so an id belonging to another
        // player acts like a missing one.
        MemoryEntry e = MemoryStore.find(player, payload.memoryId());
        if (e == null) {
            // Stale client view: the memory this player saw no longer exists.
            // Reconcile with it rather than leaving a dead row on screen.
            MemoryStore.syncFull(player);
            return;
        }
        MemoryStore.remove(player, e);
    }

    /**
     * payload.field selects one of five editable fields. Each branch sanitizes or validates the
     * value, writes it onto the entry and re-sends that entry with MemoryStore.updated.
     */
    public static void onEdit(ServerPlayer player, EditMemoryPayload payload) {
        if (!allowed(player)) return;
        MemoryEntry e = MemoryStore.find(player, payload.memoryId());
        if (e == null) {
            // Missing for the requester: nothing was edited. Say that instead of acknowledging
            // the edit, and sync their real set back so the row disappears.
            error(player, Component.translatable("worldledger.error.not_found"));
            MemoryStore.syncFull(player);
            return;
        }
        switch (payload.field()) {
            case EditMemoryPayload.FIELD_NOTE -> {
                String note = TextRules.sanitize(payload.value());
                int max = WorldLedgerConfig.get().maxNoteLength;
                if (note.length() > max) {
                    // Refuse rather than truncate; re-sending the unchanged entry resets the
                    // client's field to what this player actually has.
                    error(player, Component.translatable("worldledger.error.note_too_long", max));
                    MemoryStore.updated(player, e);
                    return;
                }
                // An empty note after sanitizing clears the note to null instead of storing an
                // empty string.
                e.notes = note.isEmpty() ? null : note;
                MemoryStore.updated(player, e);
            }
            case EditMemoryPayload.FIELD_STATUS -> {
                // parseStatus returns null for non-numeric text, and the null check below also
                // covers any null from byOrdinal.
                BuildStatus status = parseStatus(payload.value());
                // Status can only be set on BUILDS entries. Unlike the note and name branches,
                // this refusal does not re-send the entry.
                if (e.type != MemoryType.BUILDS || status == null) {
                    error(player, Component.translatable("worldledger.error.invalid"));
                    return;
                }
                e.status = status;
                MemoryStore.updated(player, e);
            }
            case EditMemoryPayload.FIELD_PIN -> {
                // Only the exact value "1" pins; any other value unpins. For an unpin, setPinned
                // receives null.
                boolean pin = "1".equals(payload.value());
                // setPinned returns the entries whose pin state changed, and each of them is
                // re-sent.
                for (MemoryEntry changed : LedgerRules.setPinned(MemoryStore.memories(player), pin ? e : null)) {
                    MemoryStore.updated(player, changed);
                }
            }
            case EditMemoryPayload.FIELD_NAME -> {
                String name = TextRules.sanitize(payload.value());
                // Refuse over-long input instead of truncating it for the same reason as notes:
                // the player should get their own name back, not a shortened one they never saw.
                if (name.length() > 48) {
                    // The 48-character limit is the same fixed value onCreateBuild applies to new
                    // build names.
                    error(player, Component.translatable("worldledger.error.build_name", 48));
                    MemoryStore.updated(player, e);
                    return;
                }
                // An empty name clears customName to null.
                e.customName = name.isEmpty() ? null : name;
                MemoryStore.updated(player, e);
            }
            case EditMemoryPayload.FIELD_STAMP -> {
                if (!Stamp.valid(payload.value())) {
                    error(player, Component.translatable("worldledger.error.invalid"));
                    return;
                }
                Stamp stamp = Stamp.parse(payload.value());
                // Even after valid passes, parse may give null, and that clears the stamp.
                e.stamp = stamp == null ? null : stamp.id();
                MemoryStore.updated(player, e);
            }
            // An unknown field only produces an error; the entry is neither changed nor re-sent.
            default -> error(player, Component.translatable("worldledger.error.invalid"));
        }
    }

    public static void onCreateBuild(ServerPlayer player, CreateBuildPayload payload) {
        if (!allowed(player)) return;
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        // A maxBuilds of zero or less turns build creation off entirely.
        if (cfg.maxBuilds <= 0) {
            error(player, Component.translatable("worldledger.error.builds_disabled"));
            return;
        }
        String name = TextRules.sanitize(payload.name());
        String note = TextRules.sanitize(payload.note());
        // After sanitizing, the name must have 1 to 48 characters. For example, an empty name or a
        // 49-character name is refused, and nothing is stored.
        if (name.isEmpty() || name.length() > 48) {
            error(player, Component.translatable("worldledger.error.build_name", 48));
            return;
        }
        if (note.length() > cfg.maxNoteLength) {
            error(player, Component.translatable("worldledger.error.note_too_long", cfg.maxNoteLength));
            return;
        }
        // An unknown ordinal gives null, which falls back to PLANNING further down.
        BuildStatus status = BuildStatus.byOrdinal(payload.status());
        BlockPos pos = player.blockPosition();
        String dim = player.level().dimension().identifier().toString();
        // The key is "build:" plus a random UUID, so every build gets its own key even when the
        // name, position and dimension repeat. The build is placed at the player's current block
        // position in their current dimension.
        MemoryEntry e = MemoryEntry.create(MemoryType.BUILDS, "build:" + UUID.randomUUID(), dim, pos.getX(), pos.getY(), pos.getZ());
        e.title = name;
        e.notes = note.isEmpty() ? null : note;
        e.status = status == null ? BuildStatus.PLANNING : status;
        MemoryStore.put(player, e, -1);
        MemoryStore.addCrumb(player, "build", name);
        player.sendOverlayMessage(Component.translatable("worldledger.build.created", name).withStyle(ChatFormatting.DARK_AQUA));
    }

    private static BuildStatus parseStatus(String value) {
        try {
            // For example, "2" maps to byOrdinal(2), while "abc" throws NumberFormatException and
            // becomes null.
            return BuildStatus.byOrdinal(Integer.parseInt(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
