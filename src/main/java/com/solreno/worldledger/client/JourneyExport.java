package com.solreno.worldledger.client;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.DaySummary;
import com.solreno.worldledger.memory.JourneyBook;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.MomentRules;
import com.solreno.worldledger.network.RequestStatsPayload;
import com.solreno.worldledger.network.StatsPayload;
import com.solreno.worldledger.text.MemoryText;
import com.mojang.blaze3d.Blaze3D;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Writes the whole adventure - the ledger's milestones, places, builds, deaths, companions and
 * chests plus the collection log, days and sessions - out as one stand-alone page in the world's
 * moment folder, and opens it in your browser. Fresh stats are requested first, the page is
 * written off the main thread, and the file is overwritten in place.
 *
 * <p>Pictures ride along as base64 only as far as a 40MB budget goes - past that the page
 * references the moment files beside it. A generation counter from the {@link MomentStore} keeps a
 * write that was still in flight for an old world from opening or toasting in the new one.
 */
public final class JourneyExport {
    public static final String FILE_NAME = "journey.html";

    /** Room left before pictures stop riding in the page and are referenced beside it instead. */
    static final long EMBED_BYTES = 40L * 1024 * 1024;

    /** How long to wait for the server to answer the stats request before writing without it. */
    private static final int WAIT_TICKS = 40;
    /** Minimum time between two exports. */
    private static final long COOLDOWN_MS = 5_000L;

    /**
     * Ids of the place and milestone memories, oldest first; the first one that has a picture
     * becomes the cover. Filled on the main thread while the book is built.
     */
    private static final List<String> coverCandidates = new ArrayList<>();

    /**
     * This state changes on the client thread. The io-pool task hands its result back through
     * mc.execute rather than touching it directly.
     */
    private static boolean waiting;
    private static boolean writing;
    private static int waitTicks;
    private static int statsSeen;
    private static long lastStart;
    private static int written;

    /** Whether a fresh page opens in your browser. */
    public static boolean openInBrowser = true;

    private JourneyExport() {}

    /** How many pages have been written successfully. */
    public static int written() {
        return written;
    }

    public static boolean busy() {
        return waiting || writing;
    }

    /** Command entry point: schedules {@link #start()} on the client thread. */
    public static int fromCommand() {
        // start() is scheduled on the client thread, so it shares that thread with tick() and the
        // io-pool callback.
        Minecraft.getInstance().execute(JourneyExport::start);
        return 1;
    }

    /**
     * Starts one export: asks the server for fresh stats, and {@link #tick()} writes the page once
     * they arrive or the wait runs out.
     */
    public static void start() {
        Minecraft mc = Minecraft.getInstance();
        // busy() also covers a write in flight, so a second export cannot start until the first
        // has reported back.
        if (mc.player == null || busy()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The cooldown counts from the last start, not the last finish. A start that is later
        // dropped still uses up the 5 s.
        if (now - lastStart < COOLDOWN_MS) {
            return;
        }
        lastStart = now;

        waiting = true;
        waitTicks = 0;
        // Stats count at the time of the request. Any change to it is taken to mean an answer has
        // arrived.
        statsSeen = ClientLedger.statsReceived();
        ClientPlatform.get().sendToServer(new RequestStatsPayload());
    }

    public static void tick() {
        if (!waiting) {
            return;
        }
        // Disconnected while waiting: drop it.
        if (Minecraft.getInstance().player == null) {
            waiting = false;
            return;
        }
        waitTicks++;
        // After 40 ticks the page is written with whatever stats the client already holds, which
        // may be old or null.
        if (ClientLedger.statsReceived() == statsSeen && waitTicks < WAIT_TICKS) {
            return;
        }
        // Cleared before export() so each start writes at most once, even if export() returns
        // early.
        waiting = false;
        export();
    }

    /** Drops a half-finished wait rather than writing the next world from the old one. */
    public static void reset() {
        waiting = false;
    }

    private static void export() {
        Minecraft mc = Minecraft.getInstance();
        Path folder = MomentStore.folder();
        // No player or no moment folder means nothing is written and no toast is shown.
        if (mc.player == null || folder == null) {
            return;
        }

        List<String> pictureKeys = new ArrayList<>();
        JourneyBook.Book book;
        try {
            book = buildBook(mc, pictureKeys);
        } catch (Exception e) {
            WorldLedger.LOGGER.warn("Could not put the journey book together", e);
            toast(false);
            return;
        }
        Path file = folder.resolve(FILE_NAME);
        // The copy is needed because the next buildBook clears and refills the shared list on the
        // main thread while this write may still be reading it.
        List<String> covers = List.copyOf(coverCandidates);
        // Taken on the main thread before handing off. It is compared again when the write reports
        // back.
        int generation = MomentStore.generation();
        // Cleared only in the callback below. It is cleared on success, failure and a stale world
        // alike, so busy() cannot stay stuck.
        writing = true;

        // Pictures and the page itself touch disk (and encode base64); get them off the main thread.
        Util.ioPool().execute(() -> {
            boolean ok = false;
            try {
                write(book, folder, file, pictureKeys, covers);
                ok = true;
            } catch (Exception e) {
                WorldLedger.LOGGER.warn("Could not write the journey book {}", file, e);
            }
            // An effectively final copy for the nested lambda.
            boolean done = ok;
            mc.execute(() -> {
                writing = false;
                // A stale generation means no count, no browser and no toast. The file may still
                // have been written into the old folder.
                if (generation != MomentStore.generation()) {
                    return; // the world this was building for is gone
                }
                if (done) {
                    written++;
                    if (openInBrowser) {
                        Blaze3D.openPath(file);
                    }
                }
                toast(done);
            });
        });
    }

    private static void toast(boolean ok) {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.toastManager()
                .addToast(new LedgerToast(
                        mc.font,
                        new ItemStack(Items.WRITTEN_BOOK),
                        Component.translatable(ok ? "worldledger.book.saved" : "worldledger.book.failed"),
                        Component.literal(FILE_NAME),
                        -1f,
                        SoundEvents.BOOK_PAGE_TURN));
    }

    /** Writes the page, embedding the pictures of the given keys as far as the budget allows. */
    private static void write(JourneyBook.Book book, Path folder, Path file, List<String> keys,
            List<String> covers) throws IOException {
        Files.createDirectories(folder);

        // The budget is spent up front so the writer never has to backtrack.
        Set<String> embed = new HashSet<>();
        // Each key is checked in order. An over-budget picture is only referenced, but a smaller
        // one after it can still fit. With 30MB, 15MB and 5MB pictures, the first and third are
        // embedded (35MB) and the second is referenced.
        Set<String> present = new HashSet<>(); // which moments have a picture, embedded or not
        long total = 0L;
        for (String key : keys) {
            Path p = picture(folder, key);
            // A missing picture is left out of present, so has() reports it as absent and no src
            // is asked for.
            if (p == null || !Files.isRegularFile(p)) {
                continue;
            }
            present.add(key);
            long size = Files.size(p);
            if (total + size <= EMBED_BYTES) {
                embed.add(key);
                total += size;
            }
        }

        JourneyBook.Pictures pictures = new JourneyBook.Pictures() {
            @Override
            public boolean has(String key) {
                return present.contains(key);
            }

            @Override
            public void appendSrc(String key, Appendable out) throws IOException {
                if (embed.contains(key)) {
                    // Read again here rather than kept from the loop above. Every key in embed
                    // already passed picture() without being refused.
                    byte[] bytes = Files.readAllBytes(picture(folder, key));
                    out.append("data:image/png;base64,").append(Base64.getEncoder().encodeToString(bytes));
                } else {
                    out.append(MomentRules.fileName(key)); // sits beside the page
                }
            }
        };

        // The first candidate that has a picture becomes the cover.
        String cover = null;
        for (String key : covers) {
            if (present.contains(key)) {
                cover = key;
                break;
            }
        }
        // Book is rebuilt with only the cover changed. The cover can be chosen only once it is
        // known which pictures exist.
        if (cover != null) {
            book = new JourneyBook.Book(book.lang(), book.title(), book.subtitle(), book.contentsTitle(),
                    book.glanceTitle(), book.printHint(), book.footer(), cover, book.glance(), book.chapters());
        }

        // Temp file next to it, then atomic swap: a concurrent reader never sees a half-written journal.
        Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
        try (Writer w = new BufferedWriter(Files.newBufferedWriter(tmp, StandardCharsets.UTF_8), 65536)) {
            JourneyBook.write(book, pictures, w);
        }
        try {
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path picture(Path folder, String key) {
        // Any key that resolves outside the folder, either climbing up or going into a subfolder,
        // gives a parent other than the folder and is refused.
        Path p = folder.resolve(MomentRules.fileName(key)).normalize();
        // A moment id rides in the filename; refuse anything that would climb out of the folder on it.
        return folder.normalize().equals(p.getParent()) ? p : null;
    }

    /** The translated text of a key, in the client's language. */
    private static String t(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * Runs on the main thread and reads client state. It fills pictureKeys grouped by type in the
     * order below, oldest first within each group. That order decides which pictures the embed
     * budget reaches first.
     */
    private static JourneyBook.Book buildBook(Minecraft mc, List<String> pictureKeys) {
        String player = mc.player.getName().getString();
        String world = worldName(mc);
        DateTimeFormatter dates = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withZone(ZoneId.systemDefault());

        // Yours only: shared and team memories are left out.
        List<MemoryEntry> own = new ArrayList<>();
        for (MemoryEntry e : ClientLedger.memories()) {
            if (e.sharedBy == null && e.teamOwner == null) {
                own.add(e);
            }
        }
        // Sorted after filtering, so only your own memories are ordered.
        own.sort(Comparator.comparingLong(e -> e.timestamp)); // journals read oldest first

        List<JourneyBook.Chapter> chapters = new ArrayList<>();
        // The memory types whose cards can carry a picture.
        for (MemoryType type : List.of(MemoryType.TIMELINE, MemoryType.DEATHS, MemoryType.BUILDS,
                MemoryType.ENTITIES, MemoryType.PLACES)) {
            for (MemoryEntry e : own) {
                if (e.type == type) {
                    pictureKeys.add(e.id);
                }
            }
        }

        chapters.add(cards("milestones", t("worldledger.book.milestones"), own, MemoryType.TIMELINE, "first", dates));
        chapters.add(cards("places", t("worldledger.book.places"), own, MemoryType.PLACES, "place", dates));
        chapters.add(cards("builds", t("worldledger.book.builds"), own, MemoryType.BUILDS, "build", dates));
        chapters.add(cards("deaths", t("worldledger.book.deaths"), own, MemoryType.DEATHS, "death", dates));
        chapters.add(cards("companions", t("worldledger.book.companions"), own, MemoryType.ENTITIES, "pet", dates));
        chapters.add(cards("chests", t("worldledger.book.chests"), own, MemoryType.STORAGE, "chest", dates));
        chapters.add(collection());
        chapters.add(days(dates));

        StatsPayload stats = ClientLedger.stats();
        if (stats != null && !stats.sessions().isEmpty()) {
            List<JourneyBook.Row> rows = new ArrayList<>();
            for (StatsPayload.Session s : stats.sessions()) {
                rows.add(new JourneyBook.Row(t("worldledger.book.session", s.number()),
                        List.of(WorldLedgerScreen.duration(s.playTicks()),
                                t("worldledger.stats.session.body", s.deaths(), s.kills(), s.discoveries()))));
            }
            chapters.add(new JourneyBook.Chapter("sessions", t("worldledger.stats.sessions"), List.of(), rows, List.of()));
        }
        // Any chapter with no cards, rows or tags is dropped. That includes collection and days,
        // which are always added first.
        chapters.removeIf(c -> c.cards().isEmpty() && c.rows().isEmpty() && c.tags().isEmpty());

        // Only places and milestones are offered as the cover.
        coverCandidates.clear();
        for (MemoryEntry e : own) {
            if (e.type == MemoryType.PLACES || e.type == MemoryType.TIMELINE) {
                coverCandidates.add(e.id);
            }
        }

        // Always null here; write() fills in the cover once it knows which pictures are on disk.
        String cover = null;
        String since = own.isEmpty() ? "" : dates.format(Instant.ofEpochMilli(own.get(0).timestamp));
        // No world name gives the date alone, which is empty when there are no own memories. No
        // date gives the world name alone.
        String subtitle = world == null
                ? since
                : since.isEmpty() ? world : t("worldledger.book.subtitle", world, since);

        return new JourneyBook.Book(
                mc.options.languageCode,
                t("worldledger.book.title", player),
                subtitle,
                t("worldledger.book.contents"),
                t("worldledger.book.glance"),
                t("worldledger.book.print_hint"),
                t("worldledger.book.footer", dates.format(Instant.now())),
                cover,
                glance(stats),
                chapters);
    }

    /**
     * With null stats, only the collection count is listed.
     */
    private static List<JourneyBook.Stat> glance(StatsPayload s) {
        List<JourneyBook.Stat> out = new ArrayList<>();
        if (s != null) {
            out.add(new JourneyBook.Stat(t("worldledger.stats.playtime"), WorldLedgerScreen.duration(s.playTicks())));
            out.add(new JourneyBook.Stat(t("worldledger.stats.world_day"), String.valueOf(s.worldDay())));
            out.add(new JourneyBook.Stat(t("worldledger.stats.longest_life"), WorldLedgerScreen.duration(s.longestLifeTicks())));
            out.add(new JourneyBook.Stat(t("worldledger.stats.deaths"), String.valueOf(s.deaths())));
            out.add(new JourneyBook.Stat(t("worldledger.stats.mob_kills"), String.valueOf(s.mobKills())));
            out.add(new JourneyBook.Stat(t("worldledger.stats.blocks_mined"), String.valueOf(s.blocksMined())));
            long cm = 0;
            for (StatsPayload.Entry d : s.distances()) {
                // Negative distance entries count as zero in the total.
                cm += Math.max(0L, d.value());
            }
            out.add(new JourneyBook.Stat(t("worldledger.stats.travel"), WorldLedgerScreen.distance(cm)));
            if (s.deadliestMob() != null) {
                out.add(new JourneyBook.Stat(t("worldledger.stats.deadliest"), MemoryText.killer("entity:" + s.deadliestMob()).getString()));
            }
        }
        out.add(new JourneyBook.Stat(t("worldledger.stats.collected"),
                ClientCollection.totalFound() + "/" + ClientCollection.totalAll()));
        return out;
    }

    private static JourneyBook.Chapter cards(String id, String title, List<MemoryEntry> own, MemoryType type,
            String kind, DateTimeFormatter dates) {
        List<JourneyBook.Card> cards = new ArrayList<>();
        for (MemoryEntry e : own) {
            if (e.type != type) {
                continue;
            }
            List<String> lines = new ArrayList<>();
            Component sub = MemoryText.subtitle(e);
            if (sub != null) {
                lines.add(sub.getString());
            }
            if (e.type == MemoryType.DEATHS) {
                Component recap = MemoryText.recap(e);
                if (recap != null) {
                    lines.add(recap.getString());
                }
                if (e.recovered) {
                    lines.add(t("worldledger.book.recovered"));
                }
            }
            if (LedgerRules.lostPet(e)) {
                lines.add(t("worldledger.book.lost_pet", MemoryText.killer(e.killer)));
            }
            // At most 9 item stacks are listed, and ", ..." marks the rest. For example, 12 stacks
            // give 9 names and then ", ...".
            if (e.type == MemoryType.STORAGE && e.items != null) {
                StringBuilder items = new StringBuilder();
                int n = 0;
                for (MemoryEntry.ItemCount ic : e.items) {
                    if (n++ >= 9) {
                        break;
                    }
                    if (!items.isEmpty()) {
                        items.append(", ");
                    }
                    items.append(ic.count).append(" ").append(ClientLedger.itemName(ic.id));
                }
                if (e.items.size() > 9) {
                    items.append(", ...");
                }
                lines.add(items.toString());
            }
            // A build with no status is shown as planning.
            if (e.type == MemoryType.BUILDS && e.status == null) {
                lines.add(t(BuildStatus.PLANNING.translationKey()));
            }
            lines.add(where(e));
            // A timestamp of 0 or less gives no date.
            String when = e.timestamp > 0 ? dates.format(Instant.ofEpochMilli(e.timestamp)) : "";
            // A negative day leaves only the date, which may make an empty line.
            lines.add(e.day >= 0
                    ? when.isEmpty() ? t("worldledger.day.title", e.day)
                            : t("worldledger.book.when", t("worldledger.day.title", e.day), when)
                    : when);

            cards.add(new JourneyBook.Card(kind, MemoryText.title(e).getString(), lines,
                    e.notes, type != MemoryType.STORAGE ? e.id : null));
        }
        return new JourneyBook.Chapter(id, title, cards, List.of(), List.of());
    }

    private static String where(MemoryEntry e) {
        return t("worldledger.book.where", MemoryText.dimension(e.dimension), e.x, e.y, e.z);
    }

    private static JourneyBook.Chapter collection() {
        List<JourneyBook.Row> rows = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        for (CollectionLog.Category c : CollectionLog.Category.values()) {
            List<String> all = ClientCollection.all(c);
            if (all.isEmpty()) {
                continue;
            }
            rows.add(new JourneyBook.Row(t(c.translationKey()),
                    List.of(ClientCollection.found(c) + "/" + all.size())));
            if (c == CollectionLog.Category.FIRSTS) {
                // Rows show found out of all known entries; categories with no entries are skipped
                // entirely.
                continue; // firsts get a row but no tags
            }
            for (String id : all) {
                if (ClientCollection.isFound(c, id)) {
                    tags.add(ClientCollection.displayName(c, id).getString());
                }
            }
        }
        return new JourneyBook.Chapter("collection", t("worldledger.book.collection"), List.of(), rows, tags);
    }

    private static JourneyBook.Chapter days(DateTimeFormatter dates) {
        List<JourneyBook.Row> rows = new ArrayList<>();
        for (DaySummary d : ClientLedger.days()) {
            List<String> cells = new ArrayList<>();
            // Up to 6 parts per day. Distance values are formatted as distances; every other kind
            // is shown as a plain number.
            for (DaySummary.Part p : d.parts(6)) {
                cells.add(t("worldledger.book.day." + p.kind(),
                        p.kind().equals("distance") ? WorldLedgerScreen.distance(p.value()) : String.valueOf(p.value())));
            }
            rows.add(new JourneyBook.Row(t("worldledger.day.title", d.day), cells));
        }
        return new JourneyBook.Chapter("days", t("worldledger.book.days"), List.of(), rows, List.of());
    }

    private static String worldName(Minecraft mc) {
        String name;
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            name = server.getWorldData().getLevelName();
        } else {
            ServerData data = mc.getCurrentServer();
            name = data == null ? null : data.name;
        }
        // Formatting codes are removed so they do not show up as text.
        name = name == null ? null : ChatFormatting.stripFormatting(name); // no formatting codes in the subtitle
        // A blank or missing name returns null, so the subtitle falls back to the date.
        return name == null || name.isBlank() ? null : name;
    }
}
