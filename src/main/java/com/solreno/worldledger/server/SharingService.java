/*
 * Moves single memories between players as click-to-accept offers, and builds read-only
 * team-ledger views. share checks the config toggle, that the entry exists and the sender's
 * cooldown. It then stores an offer under the target's UUID in OFFERS and sends the target a chat
 * line whose button runs "/memory accept <token>". accept takes that offer back out and stores a
 * received copy in the receiver's ledger. tickTeams runs every 40 server ticks and sends each team
 * member the visible memories of the other members, online or offline, but only when that player's
 * team key has changed since the last send.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.RateLimiter;
import com.solreno.worldledger.memory.ShareOffers;
import com.solreno.worldledger.memory.TextRules;
import com.solreno.worldledger.network.TeamLedgerPayload;
import com.solreno.worldledger.text.MemoryText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.scores.PlayerTeam;

/** Transient transfer offers, toggle/cooldown enforcement, and receive-only team-ledger views. */
public final class SharingService {
    /**
     * Pending offers, stored per receiving player; reset empties it.
     */
    private static final ShareOffers OFFERS = new ShareOffers();
    /**
     * The limiter and limiterSeconds are always replaced together by reset. limiterSeconds records
     * the cooldown the current limiter was built with, so share can notice a changed config value.
     * Before the first reset, the limit is one share per 5 seconds.
     */
    private static RateLimiter limiter = new RateLimiter(1, 5_000);
    private static int limiterSeconds = 5;

    private SharingService() {
    }

    public static void reset() {
        OFFERS.clear();
        // For example, a cooldown of 30 seconds gives 30 * 1000L = 30,000 ms per share. The long
        // multiplication avoids int overflow for very large values.
        limiter = new RateLimiter(1, WorldLedgerConfig.get().shareCooldownSeconds * 1000L);
        limiterSeconds = WorldLedgerConfig.get().shareCooldownSeconds;
    }

    public static String latestToken(ServerPlayer receiver) {
        // The current time is passed so ShareOffers can judge which offers still count.
        return OFFERS.latestToken(receiver.getUUID(), System.currentTimeMillis());
    }

    public static Component share(ServerPlayer sender, MemoryEntry entry, ServerPlayer target) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.allowSharing) return Component.translatable("worldledger.share.disabled").withStyle(ChatFormatting.RED);
        if (entry == null) return Component.translatable("worldledger.error.not_found").withStyle(ChatFormatting.RED);
        // A changed cooldown value triggers a full reset. This also discards every pending offer
        // and every sender's cooldown, not just the limiter.
        if (limiterSeconds != cfg.shareCooldownSeconds) reset();
        // The cooldown is only consumed after the toggle and not-found checks pass, so a share
        // refused for those reasons costs nothing.
        if (!limiter.tryAcquire(sender.getUUID(), System.currentTimeMillis())) {
            return Component.translatable("worldledger.share.cooldown", cfg.shareCooldownSeconds).withStyle(ChatFormatting.RED);
        }
        // The offer keeps the entry together with the sender's UUID and name; its token is
        // embedded in the click command below.
        ShareOffers.Offer offer = OFFERS.add(target.getUUID(), sender.getUUID(), sender.getName().getString(),
                entry, System.currentTimeMillis());
        String coords = entry.x + " " + entry.y + " " + entry.z;
        MutableComponent msg = Component.translatable("worldledger.share.received",
                sender.getDisplayName(), Component.translatable(entry.type.translationKey() + ".one"),
                MemoryText.title(entry).copy().withStyle(ChatFormatting.WHITE), coords).withStyle(ChatFormatting.GOLD);
        Component accept = Component.translatable("worldledger.share.accept").withStyle(s -> s
                .withColor(ChatFormatting.GREEN).withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand("/memory accept " + offer.token()))
                .withHoverEvent(new HoverEvent.ShowText(Component.translatable("worldledger.share.accept.tooltip"))));
        target.sendSystemMessage(msg.append(Component.literal(" ")).append(accept));
        // The page-turn sound is sent only on the target's connection, at the target's own
        // position, so no one else hears it.
        target.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.BOOK_PAGE_TURN),
                SoundSource.PLAYERS, target.getX(), target.getY(), target.getZ(), 1.0f, 1.0f, target.getRandom().nextLong()));
        return Component.translatable("worldledger.share.sent", MemoryText.title(entry), target.getDisplayName())
                .withStyle(ChatFormatting.GREEN);
    }

    public static Component accept(ServerPlayer receiver, String token) {
        // The token is sanitized and looked up under the receiver's UUID, the same key share used
        // when storing the offer.
        ShareOffers.Offer offer = OFFERS.take(receiver.getUUID(), TextRules.sanitize(token), System.currentTimeMillis());
        // Every null result is reported with the expired message.
        if (offer == null) return Component.translatable("worldledger.share.expired").withStyle(ChatFormatting.RED);
        MemoryEntry copy = ShareOffers.toReceivedCopy(offer.entry(), offer.sender(), offer.senderName(),
                System.currentTimeMillis());
        LedgerRules.UpsertResult r = MemoryStore.put(receiver, copy, -1, false);
        // A null or unchanged upsert means the receiver already had this memory, so no crumb is
        // recorded.
        if (r == null || !r.changed()) {
            return Component.translatable("worldledger.share.already").withStyle(ChatFormatting.GRAY);
        }
        MemoryStore.addCrumb(receiver, "shared", offer.senderName());
        return Component.translatable("worldledger.share.added", MemoryText.title(copy), offer.senderName())
                .withStyle(ChatFormatting.GREEN);
    }

    public static void tickTeams(MinecraftServer server, long serverTick) {
        // Does work only on ticks that are multiples of 40, for example ticks 0, 40 and 80.
        if (serverTick % 40 != 0) return;
        boolean on = WorldLedgerConfig.get().teamLedger;
        Map<String, List<MemoryEntry>> visibleByName = null;
        // Maps lower-cased names of online players to their UUIDs, so that team member names,
        // which are plain strings, match regardless of case.
        Map<String, UUID> online = new HashMap<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            online.put(p.getName().getString().toLowerCase(Locale.ROOT), p.getUUID());
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // With teamLedger off, every player is treated as teamless, so anyone who had a team
            // view gets one clearing payload.
            PlayerTeam team = on ? player.getTeam() : null;
            String teamName = team != null ? team.getName() : "";
            // One key covers team name, membership and team-ledger version changes.
            String key = team == null ? "|"
                    : teamName + "|" + team.getPlayers().hashCode() + "|" + TeamLedger.version();
            PlayerSessions.Session s = PlayerSessions.get(player);
            if (key.equals(s.lastTeamKey)) continue;
            // A null key means nothing was sent yet. A key starting with "|" is the teamless key,
            // so only a previous team view leads to the clear below.
            boolean hadTeam = s.lastTeamKey != null && !s.lastTeamKey.startsWith("|");
            s.lastTeamKey = key;
            if (team == null) {
                if (hadTeam) MemoryStore.send(player, new TeamLedgerPayload("", List.of()));
                continue;
            }
            // Built at most once per tick, and only when some player needs a refresh.
            if (visibleByName == null) visibleByName = visibleEntriesByName(online);
            List<MemoryEntry> entries = new ArrayList<>();
            String self = player.getName().getString().toLowerCase(Locale.ROOT);
            for (String member : team.getPlayers()) {
                String lower = member.toLowerCase(Locale.ROOT);
                // The player's own memories are left out of their team view.
                if (lower.equals(self)) continue;
                for (MemoryEntry e : visibleByName.getOrDefault(lower, List.of())) {
                    // Caps the team view at MAX_ENTRIES in all, across all teammates.
                    if (entries.size() >= TeamLedger.MAX_ENTRIES) break;
                    entries.add(e);
                }
            }
            // Send even when empty so the client replaces whatever it showed before.
            MemoryStore.send(player, new TeamLedgerPayload(teamName, entries));
        }
    }

    /**
     * Online players are added first from their loaded ledgers. Offline ledgers with a recorded
     * name are then added under that lower-cased name. Ledgers whose UUID is online are skipped in
     * the second pass because they were already handled.
     */
    private static Map<String, List<MemoryEntry>> visibleEntriesByName(Map<String, UUID> online) {
        Map<String, List<MemoryEntry>> byName = new HashMap<>();
        for (Map.Entry<String, UUID> e : online.entrySet()) {
            PlayerLedger ledger = MemoryStore.ledgerIfPresent(e.getValue());
            if (ledger != null) byName.put(e.getKey(), teamCopies(ledger));
        }
        for (Map.Entry<UUID, PlayerLedger> e : MemoryStore.ledgersById().entrySet()) {
            PlayerLedger ledger = e.getValue();
            if (ledger.name == null || online.containsValue(e.getKey())) continue;
            String lower = ledger.name.toLowerCase(Locale.ROOT);
            // Names may collide once lower-cased; online players and earlier ledgers win.
            if (!byName.containsKey(lower)) byName.put(lower, teamCopies(ledger));
        }
        return byName;
    }

    /**
     * Keeps only entries that TeamLedger.visibleToTeam accepts, and tags each copy with the ledger
     * owner's name. The loop runs through the whole ledger, but nothing more is added once the cap
     * is reached.
     */
    private static List<MemoryEntry> teamCopies(PlayerLedger ledger) {
        List<MemoryEntry> visible = new ArrayList<>();
        for (MemoryEntry e : ledger.memories) {
            // Each ledger gives at most MAX_ENTRIES visible copies.
            if (TeamLedger.visibleToTeam(e) && visible.size() < TeamLedger.MAX_ENTRIES) {
                visible.add(TeamLedger.teamCopy(e, ledger.name));
            }
        }
        return visible;
    }
}
