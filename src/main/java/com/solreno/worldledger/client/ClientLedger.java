package com.solreno.worldledger.client;

import com.solreno.worldledger.client.moment.MomentCapture;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.Breadcrumb;
import com.solreno.worldledger.memory.CountedMilestones;
import com.solreno.worldledger.memory.DaySummary;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.MomentRules;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.network.BreadcrumbsPayload;
import com.solreno.worldledger.network.DaysPayload;
import com.solreno.worldledger.network.LedgerStatePayload;
import com.solreno.worldledger.network.MemoryRemovePayload;
import com.solreno.worldledger.network.MemoryUpsertPayload;
import com.solreno.worldledger.network.RumoursPayload;
import com.solreno.worldledger.network.StatsPayload;
import com.solreno.worldledger.network.SyncMemoriesPayload;
import com.solreno.worldledger.network.TeamLedgerPayload;
import com.solreno.worldledger.text.MemoryText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The client's mirror of the server ledger. The server is authoritative; the
 * client only keeps what it was sent this session.
 */
public final class ClientLedger {
    /**
     * List.sort is stable, so entries with equal timestamps keep their insertion order.
     */
    private static final Comparator<MemoryEntry> NEWEST_FIRST = Comparator.comparingLong((MemoryEntry e) -> e.timestamp).reversed();
    private static final List<MemoryEntry> MEMORIES = new ArrayList<>();

    private static final Map<String, String> ITEM_NAMES = new HashMap<>();
    private static List<Breadcrumb> breadcrumbs = List.of();
    /**
     * Used until the first sync supplies the server's limit, and restored by clear().
     */
    private static int maxNoteLength = 256;
    private static int version;

    private static List<MemoryEntry> teamEntries = List.of();
    private static String teamName = "";
    private static List<Rumour> rumours = List.of();
    private static StatsPayload stats;
    private static boolean started;
    private static boolean rumoursReceived;

    private static List<DaySummary> days = List.of();
    private static int dayToasts;
    private static int milestoneToasts;
    private static int statsReceived;

    private ClientLedger() {}

    /** Newest first, as an unmodifiable view. */
    public static List<MemoryEntry> memories() {
        return Collections.unmodifiableList(MEMORIES);
    }

    public static List<Breadcrumb> breadcrumbs() {
        return breadcrumbs;
    }

    public static int maxNoteLength() {
        return maxNoteLength;
    }

    /** Bumped on every change the UI should re-read, and on breadcrumb updates. */
    public static int version() {
        return version;
    }

    public static MemoryEntry byId(String id) {
        if (id == null) return null;
        // Own memories are searched first, so an id present in both lists resolves to the player's
        // own entry.
        for (MemoryEntry e : MEMORIES) if (id.equals(e.id)) return e;
        for (MemoryEntry e : teamEntries) if (id.equals(e.id)) return e; // team entries are searched too
        return null;
    }

    /** The shared team ledger; empty until the server sends one. */
    public static List<MemoryEntry> teamEntries() {
        return teamEntries;
    }

    public static String teamName() {
        return teamName;
    }

    public static List<Rumour> rumours() {
        return rumours;
    }

    /** Null until the server has answered. */
    public static StatsPayload stats() {
        return stats;
    }

    /** Bumps the version so the screen redraws. */
    public static void touch() {
        version++;
    }

    public static void handleTeam(TeamLedgerPayload p) {
        teamName = p.teamName();
        teamEntries = List.copyOf(p.entries());
        version++;
    }

    /** False until the ledger is reported or marked as started. */
    public static boolean started() {
        return started;
    }

    /** Marks the ledger as started locally. */
    public static void markStarted() {
        started = true;
    }

    public static void handleState(LedgerStatePayload p) {
        started = p.started();
    }

    public static void handleRumours(RumoursPayload p) {
        // Only a structure not seen before gets a toast, and never on the first list received.
        Set<String> before = new HashSet<>();
        // Rumours are compared by structure only. A known structure reported again gets no toast,
        // and only the first fresh rumour is toasted.
        for (Rumour r : rumours) before.add(r.structure);
        List<Rumour> fresh = new ArrayList<>();
        for (Rumour r : p.rumours()) if (!before.contains(r.structure)) fresh.add(r);

        // The first list of a session never toasts, even when the ledger is started.
        boolean first = !rumoursReceived;
        rumoursReceived = true;
        rumours = List.copyOf(p.rumours());
        version++;

        if (!first && started && !fresh.isEmpty() && WorldLedgerConfig.get().rumourMessages) {
            ClientCollection.rumourToast(fresh.get(0));
        }
    }

    public static List<DaySummary> days() {
        return days;
    }

    /** How many "yesterday" toasts have shown this session. */
    public static int dayToasts() {
        return dayToasts;
    }

    /** How many milestone toasts have shown this session. */
    public static int milestoneToasts() {
        return milestoneToasts;
    }

    /** How many stats packets arrived this session. */
    public static int statsReceived() {
        return statsReceived;
    }

    public static void handleDays(DaysPayload p) {
        days = List.copyOf(p.days());
        version++;

        // Only announced updates toast, and they show the last day in the list.
        if (p.announce() && !days.isEmpty() && started && WorldLedgerConfig.get().dailySummaryToasts) {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.toastManager().addToast(new DaySummaryToast(days.get(days.size() - 1)));
            dayToasts++;
        }
    }

    public static void handleStats(StatsPayload p) {
        stats = p;
        statsReceived++;
        version++; // the screen redraws when the numbers arrive
    }

    public static void handleSync(SyncMemoriesPayload p) {
        // Without replace, the payload is merged in. An id already held keeps its old copy, and
        // within the payload the first duplicate wins. The note limit is taken on every sync,
        // merged or not.
        if (p.replace()) MEMORIES.clear();
        maxNoteLength = p.maxNoteLength();
        Set<String> known = new HashSet<>();
        for (MemoryEntry e : MEMORIES) known.add(e.id);
        for (MemoryEntry e : p.entries()) {
            if (known.add(e.id)) MEMORIES.add(e);
        }
        MEMORIES.sort(NEWEST_FIRST);
        version++;
    }

    public static void handleUpsert(MemoryUpsertPayload p) {
        MemoryEntry e = p.entry();
        // removeIf reports whether the id was already held. Either way the entry is re-added
        // below, so an upsert replaces an existing entry.
        boolean known = MEMORIES.removeIf(m -> m.id.equals(e.id));

        // A brand-new memory is a moment worth a picture — except shared, team,
        // and lost-pet copies, which are someone else's moments.
        if (!known && e.sharedBy == null && e.teamOwner == null && !LedgerRules.lostPet(e)) {
            // Milestones get a picture only when milestone screenshots are enabled.
            if (e.type != MemoryType.TIMELINE || WorldLedgerConfig.get().milestoneScreenshots) {
                // The moment is requested before the entry is added to MEMORIES.
                MomentCapture.request(e.id, MomentRules.kindFor(e.type));
            }
            // The milestone toast does not depend on the screenshot setting.
            if (e.type == MemoryType.TIMELINE && CountedMilestones.isCounted(e.ref)) milestoneToast(e);
        }

        MEMORIES.add(e);
        MEMORIES.sort(NEWEST_FIRST);
        version++;
    }

    /** A new threshold crossed — said, not merely recorded. */
    private static void milestoneToast(MemoryEntry e) {
        if (!started || !WorldLedgerConfig.get().milestoneToasts) return;

        Minecraft mc = Minecraft.getInstance();
        mc.gui.toastManager().addToast(new LedgerToast(mc.font,
                new ItemStack(WorldLedgerScreen.milestoneIcon(e.ref)),
                Component.translatable("worldledger.toast.milestone"),
                MemoryText.title(e), -1F, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE));
        milestoneToasts++;
    }

    public static void handleRemove(MemoryRemovePayload p) {
        Set<String> ids = new HashSet<>(p.ids());
        MEMORIES.removeIf(m -> ids.contains(m.id));
        // Pictures are deleted for every id in the payload, including ids that were not held in
        // MEMORIES.
        for (String id : ids) MomentStore.delete(id); // a forgotten memory keeps no picture
        version++;
    }

    public static void handleCrumbs(BreadcrumbsPayload p) {
        breadcrumbs = List.copyOf(p.crumbs());
        version++;
    }

    /** Optimistic local removal; the server stays authoritative. */
    public static void removeLocally(String id) {
        // Unlike handleRemove, this leaves any stored picture in place.
        MEMORIES.removeIf(m -> m.id.equals(id));
        version++;
    }

    /** Forgets the session's data so a stale ledger never bleeds into the next world. */
    public static void clear() {
        // The version is bumped rather than reset, so anything keyed on it sees a change. The
        // toast and stats counters are kept.
        MEMORIES.clear();
        ITEM_NAMES.clear();
        breadcrumbs = List.of();
        maxNoteLength = 256;
        teamEntries = List.of();
        teamName = "";
        rumours = List.of();
        stats = null;
        started = false;
        rumoursReceived = false;
        days = List.of();
        ClientCollection.clear();
        version++;
    }

    /** Item names for icon keys, resolved once and cached. */
    public static String itemName(String id) {
        // Entries are evicted only by clear(), so a name resolved before a language change stays
        // cached.
        return ITEM_NAMES.computeIfAbsent(id, k -> MemoryText.itemName(k).getString());
    }

    /**
     * What the compass should point at on this client.
     *
     * <p>Precedence: a pinned entry in the current dimension beats everything;
     * then, when configured, your latest death if it is <em>not yet recovered</em>
     * and in this dimension; then the nearest place or death in this dimension.
     */
    public static MemoryEntry compassTarget(Player player) {
        // MEMORIES is newest first, so the newest pinned entry in this dimension wins, and it
        // returns at once.
        String dim = player.level().dimension().identifier().toString();
        MemoryEntry latestDeath = null;
        MemoryEntry nearest = null;
        // Starts at Long.MAX_VALUE so any distance replaces it. With no place or death in this
        // dimension, the method returns null.
        long nearestDist = Long.MAX_VALUE;

        for (MemoryEntry e : MEMORIES) {
            if (e.pinned && dim.equals(e.dimension)) return e;
            if (e.type == MemoryType.DEATHS && (latestDeath == null || e.timestamp > latestDeath.timestamp)) {
                latestDeath = e;
            }
            if ((e.type == MemoryType.PLACES || e.type == MemoryType.DEATHS) && dim.equals(e.dimension)) {
                long d = e.distanceSq(player.getX(), player.getZ());
                if (d < nearestDist) {
                    nearestDist = d;
                    nearest = e;
                }
            }
        }
        // The latest death is picked across all dimensions. If it is elsewhere or recovered, the
        // nearest entry is used instead, and that may still be a death in this dimension.
        if (WorldLedgerConfig.get().compassTargetsLatestDeath && latestDeath != null && !latestDeath.recovered
                && dim.equals(latestDeath.dimension)) {
            return latestDeath;
        }
        return nearest;
    }
}
