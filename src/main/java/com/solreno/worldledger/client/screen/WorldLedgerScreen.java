/*
 * Draws and drives the client's ledger book screen: six tabbed pages (entry list with detail,
 * atlas map, photo scrapbook, collection log, stats, help), each built from widgets and hand-drawn
 * text. `init` creates every widget once and files it under its page with `on`, and it must run
 * before `layout`, which returns early until then. `layout` hides all widgets except the current
 * page's and then narrows them to the page's state. `refreshData` pulls entries from
 * `ClientLedger`, filters and searches them into `filtered`, rebuilds the scrapbook list and then
 * calls `layout`. `tick` calls it again whenever `ClientLedger.version()` moves. Edits are never
 * applied here; they go to the server as payloads, and the screen redraws once `ClientLedger`'s
 * data changes.
 */
package com.solreno.worldledger.client.screen;

import com.solreno.worldledger.client.ClientCollection;
import com.solreno.worldledger.client.ClientLedger;
import com.solreno.worldledger.client.ClientPlatform;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.memory.AtlasMath;
import com.solreno.worldledger.memory.Breadcrumb;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.LedgerFilter;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.MomentRules;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.memory.SearchMatcher;
import com.solreno.worldledger.memory.Stamp;
import com.solreno.worldledger.memory.TextRules;
import com.solreno.worldledger.memory.WaypointShare;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.DeleteMemoryPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.network.LedgerOpenedPayload;
import com.solreno.worldledger.network.RequestStatsPayload;
import com.solreno.worldledger.network.ShareEntryPayload;
import com.solreno.worldledger.network.StatsPayload;
import com.solreno.worldledger.text.MemoryText;
import com.mojang.blaze3d.platform.InputConstants;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The ledger book: six pages, every control a {@link ParchmentButton}. All
 * coordinates here are relative to the centred 380x232 page; {@link #layout()}
 * shows the current page's widgets and updates them whenever the state changes.
 */
public class WorldLedgerScreen extends Screen {

    /**
     * The book's size comes from `LedgerArt`; `init` centres the book by halving the spare room,
     * so a window 100 wider than `W` gives `left` = 50.
     */
    public static final int W = LedgerArt.BOOK_W;
    public static final int H = LedgerArt.BOOK_H;

    /**
     * Order matters: `init` pairs `Page.values()[i]` with `tabIcons[i]` and `tabKeys[i]` for i
     * from 0 to 5, and `layout` lights the tab whose index equals `page.ordinal()`. Reordering or
     * adding a page means changing those arrays and the tab count too.
     */
    public enum Page { LEDGER, ATLAS, SCRAPBOOK, COLLECTION, STATS, HELP }

    /**
     * What the right-hand side of the LEDGER page shows: the selected entry, the recent
     * breadcrumbs, the new-build form or the player picker for sharing. Other pages ignore it.
     */
    private enum Mode { DETAIL, RECENT, NEW_BUILD, SHARE }

    /**
     * Entries per list page and players per share page. A row button maps to `filtered` index
     * `pageIndex * ROWS + slot`, so slot 3 on page 2 is entry 13.
     */
    private static final int ROWS = 5;
    private static final int SHARE_ROWS = 7;

    /**
     * Rows start `ROW_Y` below the page top, one every `ROW_STEP` pixels. Each is `ROW_H` tall,
     * which leaves a one-pixel gap between rows. `mouseScrolled` treats `ROW_STEP * ROWS` (130
     * pixels) as the list's height.
     */
    private static final int ROW_Y = 68;
    private static final int ROW_H = 25;
    private static final int ROW_STEP = 26;

    /**
     * `formatTime` uses `TIME` for breadcrumbs from today and `DATE_TIME` for older ones.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("d MMM HH:mm");

    // ---- remembered between openings ----
    private static LedgerFilter lastFilter = LedgerFilter.HIGHLIGHTS;
    /**
     * These statics outlive each screen, so a new ledger opens on the page, filter and sort order
     * left last time. `setPage` never stores HELP here, so the next opening falls back to LEDGER.
     */
    private static Page lastPage = Page.LEDGER;
    private static boolean lastNearest;

    /**
     * Chosen at construction, before `init` sets `introSeen`, so the very first opening still
     * lands on HELP and later ones on `lastPage`.
     */
    private Page page = WorldLedgerConfig.get().introSeen ? lastPage : Page.HELP;
    private Mode mode = Mode.DETAIL;
    private LedgerFilter filter = lastFilter;
    private boolean nearest = lastNearest;
    /**
     * Page of the share picker, clamped into range by `layoutLedger` every time it runs.
     */
    private int sharePage = 0;
    /**
     * Zero-based page of the entry list. `refreshData`, `changePage` and `moveSelection` keep it
     * between 0 and `pageCount() - 1`.
     */
    private int pageIndex = 0;
    /**
     * The selection is held by id and resolved through `selected()` each time, so it follows fresh
     * data from the server. `refreshData` replaces it with the first listed entry when it drops
     * out of `filtered`.
     */
    private String selectedId;

    /**
     * The listed entries after filter, search and optional nearest-first sort. Row buttons,
     * paging, arrow-key selection and thumbnails all index into it.
     */
    private List<MemoryEntry> filtered = new ArrayList<>();
    /**
     * The `ClientLedger` version the list was last built from. `tick` rebuilds whenever the live
     * version differs.
     */
    private int seenVersion = -1;
    /**
     * Ticks since the screen opened; drives the once-a-second relayout and the stats request every
     * 100 ticks.
     */
    private int ticks;

    /**
     * At most one text editor is open at a time: `toggleNote` clears `renaming` and `startRename`
     * clears `editingNote`. `layoutLedger` shows `noteBox` or `renameBox` from these flags.
     */
    private boolean editingNote;
    private boolean renaming;
    /** Occasional actions live in the ⋯ popup. */
    private boolean moreOpen;
    /** The inline stamp picker — a row of small seals, open or shut. */
    private boolean stampOpen;
    /** The entry the delete button is armed for. */
    private String deleteArmedId;
    /**
     * Status chosen in the new-build form. It is reset to PLANNING each time the form opens,
     * cycled by its button, and sent as an ordinal by `createBuild`.
     */
    private BuildStatus newBuildStatus = BuildStatus.PLANNING;

    // Collection page
    private int section = 0;
    /**
     * `section` indexes the six section buttons: below the category count it names a collection
     * category, past it the rumour board. `gridPage` pages that category's grid at 28 names (two
     * columns of 14) per page.
     */
    private int gridPage = 0;

    // Scrapbook page
    private int scrapPage = 0;
    /**
     * Rebuilt by `refreshScraps`; `scrapPage` pages it at twelve photographs, six per side of the
     * book.
     */
    private List<Scrap> scraps = new ArrayList<>();

    // Share picker
    private List<String> sharePlayers = new ArrayList<>();
    /**
     * `init` runs again when the window is resized, so this flag keeps the opening page-turn sound
     * to the first `init` only.
     */
    private boolean soundPlayed;

    // Stats page
    private boolean showSessions;

    // Atlas page
    private int zoom = -1; // index into AtlasMath.ZOOMS; -1 = not yet fitted.
    /**
     * World X and Z at the map's centre. While `followPlayer` is set, `updateMarkers` overwrites
     * them with the player's position; dragging moves them and clears `followPlayer`.
     */
    private double mapCx, mapCz;
    private boolean followPlayer = true;
    /**
     * Set by a left click inside the map that hits no marker, and cleared by any mouse release on
     * any page.
     */
    private boolean dragging;
    /**
     * May name one of the player's own entries or a team entry, so it is resolved with `anyById`,
     * not `selected()`.
     */
    private String atlasSelectedId;
    /**
     * Recomputed by `updateMarkers`, which runs on every atlas render. Clicks hit-test this list,
     * so they use the positions drawn in the last frame.
     */
    private List<AtlasMath.Marker> markers = new ArrayList<>();

    /**
     * Screen position of the book's top-left corner. `lx`, `rx` and `y` add it to every
     * page-relative coordinate.
     */
    private int left, top;

    // ---- widgets, grouped per page so layout() can show one at a time ----
    private final Map<Page, List<AbstractWidget>> pageWidgets = new EnumMap<>(Page.class);
    /**
     * `pageWidgets` holds the widgets registered through `on`, one list per page, and `layout`
     * shows only the current page's list. The tabs (kept in Page order here) and the close button
     * never go through `on`, so they stay visible on every page.
     */
    private final List<ParchmentButton> pageTabs = new ArrayList<>();

    /**
     * Built fresh by each `init`; their text is read before and restored after, so typing survives
     * a resize.
     */
    private EditBox searchBox, noteBox, renameBox, buildNameBox, buildNoteBox;
    private final List<ParchmentButton> filterBtns = new ArrayList<>();
    private ParchmentButton recentBtn, buildBtn;
    private final List<ParchmentButton> rows = new ArrayList<>();
    private ParchmentButton prevBtn, nextBtn, nearestBtn, sharePrev, shareNext;
    private ParchmentButton pinBtn, stampBtn, noteBtn, moreBtn;
    /**
     * Buttons of the ⋯ popup. `mouseClicked` counts a click on any of them as a click on the menu
     * rather than outside it.
     */
    private final List<ParchmentButton> moreItems = new ArrayList<>();
    /**
     * One seal per `Stamp` in enum order, then one more that clears the stamp. Index i maps to
     * `Stamp.values()[i]`, and the last index maps to no stamp.
     */
    private final List<ParchmentButton> stampItems = new ArrayList<>();
    private ParchmentButton renameBtn, shareBtn, deleteBtn;
    private ParchmentButton statusBtn;
    private ParchmentButton buildStatusBtn, buildCreateBtn, buildCancelBtn;
    /**
     * `SHARE_ROWS` buttons reused for every share page; `layoutLedger` relabels them with the
     * names of the current page.
     */
    private final List<ParchmentButton> shareTargets = new ArrayList<>();
    private ParchmentButton shareCancelBtn;
    private final List<ParchmentButton> sectionBtns = new ArrayList<>();
    private ParchmentButton gridPrev, gridNext;
    private ParchmentButton statsToggle, hudBtn;
    private ParchmentButton zoomOutBtn, zoomInBtn, centerBtn, atlasOpenBtn;
    private ParchmentButton scrapPrev, scrapNext;

    /**
     * Only the title is set here; every widget is built in `init`, which needs the window size.
     */
    public WorldLedgerScreen() {
        super(Component.translatable("worldledger.screen.title"));
    }

    /** Which page a test is looking at. */
    public Page page() {
        return page;
    }

    /** Testing hook: sets the search box. */
    public void setSearchForTest(String text) {
        searchBox.setValue(text);
    }

    /** What the page is currently listing after search and filter. */
    public List<MemoryEntry> visibleEntries() {
        // `List.copyOf` returns an unmodifiable snapshot, so a caller cannot alter the screen's
        // list and later refreshes do not show through it.
        return List.copyOf(filtered);
    }

    public void setFilterForTest(LedgerFilter f) {
        // Goes through the same path as a click on a filter: back to the first page, out of RECENT
        // mode, list rebuilt.
        setFilter(f);
    }

    public void toggleNearestForTest() {
        toggleNearest();
    }

    public String selectedIdForTest() {
        return selectedId;
    }

    public void selectForTest(String id) {
        // Only ids that `ClientLedger.byId` resolves are selected; any other id leaves the screen
        // unchanged.
        var e = ClientLedger.byId(id);
        if (e != null) select(e);
    }

    public void editNoteForTest() {
        // `toggleNote` would save if the editor were already open, so the guard makes this call
        // only ever open it.
        if (!editingNote) toggleNote();
    }

    public String editedNoteForTest() {
        // Returns null rather than the box's text when no note is being edited, so a test can tell
        // an empty note from a closed editor.
        return editingNote ? noteBox.getValue() : null;
    }

    /** Testing hook: focuses the search box. */
    public void focusSearchForTest() {
        setFocused(searchBox);
    }

    /** Testing hook: reads the search box back. */
    public String searchForTest() {
        return searchBox.getValue();
    }

    public void toggleMoreForTest() {
        toggleMore();
    }

    public void toggleStampsForTest() {
        toggleStamps();
    }

    public void stampForTest(Stamp s) {
        setStamp(s);
    }

    public void renameForTest(String name) {
        // `startRename` returns early when nothing or a team entry is selected, but the box still
        // receives the text; it simply stays hidden.
        startRename();
        renameBox.setValue(name);
    }

    public void saveRenameForTest() {
        var e = selected();
        // Saves only while a rename is actually open, as pressing Enter in the box would.
        if (renaming && e != null) saveRename(e);
    }

    /** Testing hook: how many marks the live map is carrying this frame. */
    public int atlasMarkersForTest() {
        // Markers are normally recomputed only while the atlas draws, so this refreshes them first
        // for a test that has not rendered a frame.
        updateMarkers();
        return markers.size();
    }

    /** Testing hook: selects a mark on the map, if it is placed there. */
    public boolean selectOnAtlasForTest(String id) {
        // Same refresh as above; `layout` then shows or hides the open button for the new
        // selection.
        updateMarkers();
        for (var m : markers) {
            if (m.entry().id.equals(id)) {
                atlasSelectedId = id;
                layout();
                return true;
            }
        }
        return false;
    }

    public int scrapsForTest() {
        return scraps.size();
    }

    /** Testing hook: the detail layout puts the photograph up top when there is one. */
    public boolean showsPicture() {
        var e = selected();
        return page == Page.LEDGER && mode == Mode.DETAIL && e != null
                && MomentStore.picture(e.id) != null;
    }

    /**
     * Left edge of the left-hand page, in screen coordinates.
     */
    private int lx() { return left + LedgerArt.LEFT_X; }
    /**
     * The left edge of the right-hand page.
     */
    private int rx() { return left + LedgerArt.RIGHT_X; }
    /**
     * Turns a page-relative y into a screen y: with `top` 40, `y(68)` is 108.
     */
    private int y(int rel) { return top + rel; }

    /**
     * Files `w` under page `p` and returns it unchanged, so it can wrap `addRenderableWidget`
     * inline and the caller keeps the typed widget.
     */
    private <T extends AbstractWidget> T on(Page p, T w) {
        pageWidgets.computeIfAbsent(p, k -> new ArrayList<>()).add(w);
        return w;
    }

    @Override
    protected void init() {
        // Integer halving; an odd amount of spare room puts the extra pixel on the right or
        // bottom.
        left = (width - W) / 2;
        top = (height - H) / 2;

        // Text that's been typed must survive the window being resized.
        String oldQuery = searchBox != null ? searchBox.getValue() : "";
        String oldNote = noteBox != null ? noteBox.getValue() : "";
        String oldName = renameBox != null ? renameBox.getValue() : "";
        String oldBuildName = buildNameBox != null ? buildNameBox.getValue() : "";
        String oldBuildNote = buildNoteBox != null ? buildNoteBox.getValue() : "";

        // `init` can run again on the same screen (on resize), so every widget list is emptied
        // first; otherwise stale buttons from the last build would stay in them and be laid out
        // too.
        pageWidgets.clear();
        pageTabs.clear();
        filterBtns.clear();
        rows.clear();
        moreItems.clear();
        stampItems.clear();
        shareTargets.clear();
        sectionBtns.clear();

        // ---- tabs along the top ----
        Item[] tabIcons = {
                Items.WRITABLE_BOOK, Items.FILLED_MAP, Items.PAINTING,
                Items.SPYGLASS, Items.LEATHER_BOOTS, null
        };
        // Parallel to `Page.values()` and `tabIcons`. The HELP tab has no icon and shows a literal
        // "?" instead of its translated name.
        String[] tabKeys = {
                "worldledger.page.ledger", "worldledger.page.atlas", "worldledger.page.scrapbook",
                "worldledger.page.collection", "worldledger.page.stats", "worldledger.page.help"
        };
        // Tabs start 206 pixels in (352 - 4 - 142) and step 24 with a width of 22, so the sixth
        // ends at 206 + 5 * 24 + 22 = 348 relative to `left`.
        int tx = left + 352 - 4 - 142;
        for (int i = 0; i < 6; i++) {
            // A fresh final copy per pass so each tab's lambda switches to its own page.
            final Page p = Page.values()[i];
            var tab = new ParchmentButton(tx + i * 24, top + 6, 22, 18,
                    i == 5 ? Component.literal("?") : Component.translatable(tabKeys[i]), b -> setPage(p))
                    .asTab();
            if (tabIcons[i] != null) tab.setIcon(new ItemStack(tabIcons[i]));
            tab.setTooltip(Tooltip.create(Component.translatable(tabKeys[i])));
            pageTabs.add(addRenderableWidget(tab));
        }

        // Added without `on`, so `layout` never hides it and it shows on every page.
        var close = addRenderableWidget(new ParchmentButton(left + W - 26, top + 7, 14, 14,
                Component.translatable("worldledger.screen.close"), b -> onClose()));
        close.setSpriteIcon(LedgerArt.ICON_CLOSE).iconOnly();
        close.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.close")));

        // The help page opens first only until the ledger has been seen once.
        if (!WorldLedgerConfig.get().introSeen) {
            // Saved once; `page` was already chosen from the old value, so only later openings
            // skip the help page.
            WorldLedgerConfig.get().introSeen = true;
            WorldLedgerConfig.save();
        }

        // Tells the server the ledger was opened, once per session.
        if (!ClientLedger.started()) {
            // The flag is set before sending, so a second `init` after a resize does not send the
            // payload again.
            ClientLedger.markStarted();
            ClientPlatform.get().sendToServer(
                    new LedgerOpenedPayload());
        }

        // The note, rename and build boxes are created inside `initLedgerPage`, so their old text
        // can only be put back after it returns.
        initLedgerPage(oldQuery);
        noteBox.setValue(oldNote);
        renameBox.setValue(oldName);
        buildNameBox.setValue(oldBuildName);
        buildNoteBox.setValue(oldBuildNote);

        initAtlasPage();
        initScrapbookPage();
        initCollectionPage();

        // ---- STATS -----------------------------------------------------------
        statsToggle = on(Page.STATS, addRenderableWidget(new ParchmentButton(rx(), y(LedgerArt.BAR_Y), LedgerArt.COL_W, 16,
                Component.empty(), b -> {
            // Switches the right half of the stats page between travel with top killers and the
            // session list; `layout` relabels this button.
            showSessions = !showSessions;
            pageSound();
            layout();
        })));

        // ---- HELP / options --------------------------------------------------
        hudBtn = on(Page.HELP, addRenderableWidget(new ParchmentButton(rx(), y(LedgerArt.BAR_Y), LedgerArt.COL_W, 16,
                hudLabel(), b -> {
            // Each press steps the HUD position through the enum's `next()`, saves the config at
            // once and relabels the button.
            var cfg = WorldLedgerConfig.get();
            cfg.hudPosition = cfg.hudPosition.next();
            WorldLedgerConfig.save();
            b.setMessage(hudLabel());
        })));
        hudBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.hud.tooltip")));

        // ---- the ⋯ popup: rename, copies, sharing and delete ---------------------
        // Opens upward, above the toolbar.
        int mx = rx() + LedgerArt.COL_W - 124;
        // The ⋯ popup hangs above the toolbar, right-aligned to the right page. Its six items sit
        // 17 apart, so the last ends at `my` + 101, four pixels above the bar, inside the 124 by
        // 106 background that `extractRenderState` draws two pixels higher.
        int my = y(LedgerArt.BAR_Y) - 4 - 102;
        renameBtn = more(new ParchmentButton(mx + 2, my, 120, 16,
                Component.translatable("worldledger.screen.rename"), b -> startRename()),
                "worldledger.screen.rename.tooltip");
        renameBtn.setSpriteIcon(LedgerArt.ICON_QUILL);
        more(new ParchmentButton(mx + 2, my + 17, 120, 16,
                Component.translatable("worldledger.screen.copy_tp"), b -> copyTeleport()),
                "worldledger.screen.copy_tp.tooltip");
        more(new ParchmentButton(mx + 2, my + 34, 120, 16,
                Component.translatable("worldledger.screen.share_xaero"), b -> shareWaypoint(true)),
                "worldledger.screen.share_xaero.tooltip");
        more(new ParchmentButton(mx + 2, my + 51, 120, 16,
                Component.translatable("worldledger.screen.share_journeymap"), b -> shareWaypoint(false)),
                "worldledger.screen.share_journeymap.tooltip");
        // Opens the player picker. Active only for the player's own entries, which `layoutLedger`
        // sets along with the rename and delete buttons.
        shareBtn = more(new ParchmentButton(mx + 2, my + 68, 120, 16,
                Component.translatable("worldledger.screen.share_player"), b -> setMode(Mode.SHARE)), null);
        // Has no label of its own: `layoutLedger` writes "delete" or "confirm" depending on
        // whether it is armed for the selected entry.
        deleteBtn = more(new ParchmentButton(mx + 2, my + 85, 120, 16, Component.empty(), b -> delete()), null);
        deleteBtn.setCustomTextColor(LedgerArt.RED);

        // The inline stamp picker: a row of small seals, riding just above the toolbar.
        // The last one clears the stamp.
        var stamps = Stamp.values();
        // The seals sit 20 pixels above the toolbar, 18 pixels apart. `extractRenderState` draws
        // their strip `(Stamp count + 1) * 18 + 4` wide to hold them plus the clearing seal.
        int sx = rx() + 1;
        int sy = y(LedgerArt.BAR_Y) - 4 - 20;
        // Runs one pass past the last stamp; that extra pass builds the seal that clears the stamp
        // (`s` is null).
        for (int i = 0; i <= stamps.length; i++) {
            final Stamp s = i < stamps.length ? stamps[i] : null;
            var b = new ParchmentButton(sx + 2 + i * 18, sy + 2, 18, 18,
                    Component.translatable(s == null ? "worldledger.stamp.none" : s.translationKey()),
                    btn -> setStamp(s));
            // The clearing seal borrows the close icon.
            b.setSpriteIcon(s == null ? LedgerArt.ICON_CLOSE : LedgerArt.stamp(s)).iconOnly();
            b.setTooltip(Tooltip.create(b.getMessage()));
            stampItems.add(on(Page.LEDGER, addRenderableWidget(b)));
        }

        // Fits the zoom when the screen opens straight onto the atlas; switching to the atlas
        // later refits in `setPage`.
        if (page == Page.ATLAS && zoom < 0) resetAtlas();
        // The first full `layout` happens inside this call, now that every widget list is filled;
        // it also builds `filtered` and the scrapbook.
        refreshData();
        // A screen opened straight onto the stats page asks for fresh numbers at once rather than
        // waiting for the 100-tick poll.
        if (page == Page.STATS) requestStats();
        if (!soundPlayed) {
            soundPlayed = true;
            pageSound();
        }
    }

    /**
     * Registers a ⋯ popup item on the LEDGER page; `layoutLedger` then shows it only while
     * `moreOpen`. A null key leaves the item without a tooltip, as the share and delete items are.
     */
    private ParchmentButton more(ParchmentButton b, String tooltipKey) {
        if (tooltipKey != null) b.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        moreItems.add(b);
        return on(Page.LEDGER, addRenderableWidget(b));
    }

    /**
     * All of the screen's text fields share this look: borderless, 10 pixels tall, ink without
     * shadow, a faint hint while empty. `maxLen` caps the characters that can be typed.
     */
    private EditBox box(int x, int y, int w, int maxLen, String hintKey) {
        EditBox b = new EditBox(font, x, y, w, 10, Component.translatable(hintKey));
        b.setBordered(false);
        b.setTextColor(LedgerArt.INK);
        b.setTextShadow(false);
        b.setMaxLength(maxLen);
        b.setHint(Component.translatable(hintKey).withStyle(s -> s.withColor(LedgerArt.INK_FAINT)));
        return b;
    }

    // ---- LEDGER page ---------------------------------------------------------

    private void initLedgerPage(String oldQuery) {
        int lx = lx(), rx = rx();

        searchBox = box(lx + 4, y(LedgerArt.TOP_Y) + 4, 116, 64, "worldledger.screen.search_hint");
        // The old query is set before the responder is attached, so restoring it does not start a
        // refresh halfway through `init`.
        searchBox.setValue(oldQuery);
        // Any edit to the query goes back to the first page and rebuilds the list.
        searchBox.setResponder(s -> {
            pageIndex = 0;
            refreshData();
        });
        searchBox.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.search.tooltip")));
        on(Page.LEDGER, addRenderableWidget(searchBox));

        // Toggles between the recent breadcrumbs and the detail view; `setMode` closes any open
        // popup on the way.
        recentBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx + 126, y(LedgerArt.TOP_Y), 20, 16,
                Component.translatable("worldledger.screen.recent"),
                b -> setMode(mode == Mode.RECENT ? Mode.DETAIL : Mode.RECENT))));
        recentBtn.setIcon(new ItemStack(Items.CLOCK)).iconOnly();
        recentBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.recent.tooltip")));

        buildBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx + 148, y(LedgerArt.TOP_Y), 20, 16,
                Component.translatable("worldledger.screen.new_build"),
                b -> setMode(mode == Mode.NEW_BUILD ? Mode.DETAIL : Mode.NEW_BUILD))));
        buildBtn.setSpriteIcon(LedgerArt.ICON_PLUS).iconOnly();
        buildBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.new_build.tooltip")));

        // One strip of filters beneath the search. Each shows an icon that says
        // what it names; the label is in its tooltip.
        LedgerFilter[] filters = LedgerFilter.values();
        // Filter buttons are 24 wide, in `LedgerFilter` order. `layoutLedger` lights button i for
        // `LedgerFilter.values()[i]`, so the order must match the enum.
        for (int i = 0; i < filters.length; i++) {
            final LedgerFilter f = filters[i];
            var b = new ParchmentButton(lx + i * 24, y(LedgerArt.TOP_Y) + 19, 24, 18,
                    Component.translatable(f.translationKey()), btn -> setFilter(f));
            b.setIcon(filterIcon(f)).iconOnly();
            b.setTooltip(Tooltip.create(Component.translatable(f.translationKey())));
            filterBtns.add(on(Page.LEDGER, addRenderableWidget(b)));
        }

        // Five fixed row buttons. A click resolves its slot against the current page at click time
        // and ignores slots past the end of `filtered`.
        for (int i = 0; i < ROWS; i++) {
            final int slot = i;
            rows.add(on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx, y(ROW_Y) + i * ROW_STEP,
                    LedgerArt.COL_W, ROW_H, Component.empty(), b -> {
                int idx = pageIndex * ROWS + slot;
                if (idx < filtered.size()) select(filtered.get(idx));
            }))));
        }

        // Both arrows go through `changePage`, which clamps, so neither can move past the first or
        // last page.
        prevBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal("<"), b -> changePage(-1))));
        prevBtn.setSpriteIcon(LedgerArt.ICON_PREV).iconOnly();
        nextBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx + LedgerArt.COL_W - 20, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal(">"), b -> changePage(1))));
        nextBtn.setSpriteIcon(LedgerArt.ICON_NEXT).iconOnly();

        nearestBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(lx + 24, y(LedgerArt.BAR_Y), 20, 16,
                Component.translatable("worldledger.screen.nearest"), b -> toggleNearest())));
        nearestBtn.setIcon(new ItemStack(Items.COMPASS)).iconOnly();
        nearestBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.nearest.tooltip")));

        // The detail toolbar is four buttons; everything else is one tap deeper.
        int bw = 39;
        // Four toolbar buttons 39 wide with 4-pixel gaps span 4 * 39 + 3 * 4 = 168 pixels across
        // the right page.
        pinBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx, y(LedgerArt.BAR_Y), bw, 16,
                Component.empty(), b -> togglePin())));
        pinBtn.setSpriteIcon(LedgerArt.ICON_PIN).iconOnly();
        pinBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.pin.tooltip")));
        stampBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + bw + 4, y(LedgerArt.BAR_Y), bw, 16,
                Component.translatable("worldledger.screen.stamp"), b -> toggleStamps())));
        stampBtn.setSpriteIcon(LedgerArt.ICON_STAMP).iconOnly();
        stampBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.stamp.tooltip")));
        noteBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + 2 * (bw + 4), y(LedgerArt.BAR_Y), bw, 16,
                Component.empty(), b -> toggleNote())));
        noteBtn.setSpriteIcon(LedgerArt.ICON_QUILL).iconOnly();
        noteBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.note.tooltip")));
        moreBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + 3 * (bw + 4), y(LedgerArt.BAR_Y), bw, 16,
                Component.translatable("worldledger.screen.more"), b -> toggleMore())));
        moreBtn.setSpriteIcon(LedgerArt.ICON_MORE).iconOnly();
        moreBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.more")));

        // Sized 58 wide and right-aligned. Its y is moved onto the title line by `layoutLedger`
        // for each selection.
        statusBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + LedgerArt.COL_W - 58, y(128), 58, 12,
                Component.empty(), b -> cycleStatus())));
        statusBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.screen.status.tooltip")));

        // The limit is at least 16 characters whatever `ClientLedger.maxNoteLength()` reports.
        // `toggleNote` reapplies it each time the editor opens, so a later limit takes effect.
        noteBox = box(rx + 4, y(150), 160, Math.max(16, ClientLedger.maxNoteLength()), "worldledger.screen.note_hint");
        on(Page.LEDGER, addRenderableWidget(noteBox));
        // `layoutLedger` moves this box over the selected entry's title and stretches it to the
        // page edge.
        renameBox = box(rx + 4, y(130), 160, 48, "worldledger.screen.rename_hint");
        on(Page.LEDGER, addRenderableWidget(renameBox));

        // New-build form
        buildNameBox = box(rx + 4, y(83), 160, 48, "worldledger.screen.build_name_hint");
        // Every keystroke relays out, so the Create button becomes active as soon as the sanitized
        // name is non-empty.
        buildNameBox.setResponder(s -> layout());
        on(Page.LEDGER, addRenderableWidget(buildNameBox));
        buildNoteBox = box(rx + 4, y(115), 160, Math.max(16, ClientLedger.maxNoteLength()),
                "worldledger.screen.note_hint");
        on(Page.LEDGER, addRenderableWidget(buildNoteBox));
        // Only changes the form's local status; nothing goes to the server until Create is
        // pressed.
        buildStatusBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx, y(136), LedgerArt.COL_W, 16,
                Component.empty(), b -> {
            newBuildStatus = newBuildStatus.next();
            layout();
        })));
        buildCreateBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx, y(LedgerArt.BAR_Y), 82, 16,
                Component.translatable("worldledger.screen.create"), b -> createBuild())));
        buildCancelBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + 86, y(LedgerArt.BAR_Y), 82, 16,
                Component.translatable("worldledger.screen.cancel"), b -> setMode(Mode.DETAIL))));

        // Seven rows 18 pixels apart from y 70. The player index is worked out at click time from
        // the current `sharePage`, so the same button names different players on different pages.
        for (int i = 0; i < SHARE_ROWS; i++) {
            final int slot = i;
            shareTargets.add(on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx, y(70) + i * 18,
                    LedgerArt.COL_W, 16, Component.empty(), b -> shareWith(sharePage * SHARE_ROWS + slot)))));
        }
        shareCancelBtn = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx, y(LedgerArt.BAR_Y), 124, 16,
                Component.translatable("worldledger.screen.cancel"), b -> setMode(Mode.DETAIL))));
        sharePrev = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + LedgerArt.COL_W - 42, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal("<"), b -> {
            sharePage = Math.max(0, sharePage - 1);
            layout();
        })));
        sharePrev.setSpriteIcon(LedgerArt.ICON_PREV).iconOnly();
        shareNext = on(Page.LEDGER, addRenderableWidget(new ParchmentButton(rx + LedgerArt.COL_W - 20, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal(">"), b -> {
            // `sharePages()` is never below 1, so the upper bound here never drops below 0.
            sharePage = Math.min(sharePages() - 1, sharePage + 1);
            layout();
        })));
        shareNext.setSpriteIcon(LedgerArt.ICON_NEXT).iconOnly();
    }

    // ---- ATLAS page ----------------------------------------------------------

    private void initAtlasPage() {
        int lx = lx();
        // Zoom indices run from most to least detail: the index picks blocks per pixel from
        // `AtlasMath.ZOOMS`, so zooming out adds 1 and zooming in subtracts 1.
        zoomOutBtn = on(Page.ATLAS, addRenderableWidget(new ParchmentButton(lx, y(LedgerArt.BAR_Y), 20, 16,
                Component.translatable("worldledger.atlas.zoom_out"), b -> zoomBy(1))));
        zoomOutBtn.setSpriteIcon(LedgerArt.ICON_MINUS).iconOnly();
        zoomOutBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.atlas.zoom_out")));
        zoomInBtn = on(Page.ATLAS, addRenderableWidget(new ParchmentButton(lx + 22, y(LedgerArt.BAR_Y), 20, 16,
                Component.translatable("worldledger.atlas.zoom_in"), b -> zoomBy(-1))));
        zoomInBtn.setSpriteIcon(LedgerArt.ICON_PLUS).iconOnly();
        zoomInBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.atlas.zoom_in")));
        // Sets follow mode back on; the next `updateMarkers` snaps the centre back to the player.
        centerBtn = on(Page.ATLAS, addRenderableWidget(new ParchmentButton(lx + 44, y(LedgerArt.BAR_Y), 20, 16,
                Component.translatable("worldledger.atlas.center"), b -> {
            followPlayer = true;
            layout();
        })));
        centerBtn.setSpriteIcon(LedgerArt.ICON_CENTER).iconOnly();
        centerBtn.setTooltip(Tooltip.create(Component.translatable("worldledger.atlas.center")));
        // `layoutAtlas` shows this only when the selected mark is one of the player's own entries.
        atlasOpenBtn = on(Page.ATLAS, addRenderableWidget(new ParchmentButton(rx(), y(LedgerArt.BAR_Y), LedgerArt.COL_W, 16,
                Component.translatable("worldledger.atlas.open"), b -> openFromAtlas())));
        atlasOpenBtn.setIcon(new ItemStack(Items.WRITABLE_BOOK));
    }

    private void initScrapbookPage() {
        scrapPrev = on(Page.SCRAPBOOK, addRenderableWidget(new ParchmentButton(rx() + LedgerArt.COL_W - 42, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal("<"), b -> {
            // Both scrapbook arrows clamp to the pages that exist and play the page-turn sound.
            scrapPage = Math.max(0, scrapPage - 1);
            pageSound();
            layout();
        })));
        scrapPrev.setSpriteIcon(LedgerArt.ICON_PREV).iconOnly();
        scrapNext = on(Page.SCRAPBOOK, addRenderableWidget(new ParchmentButton(rx() + LedgerArt.COL_W - 20, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal(">"), b -> {
            scrapPage = Math.min(scrapPages() - 1, scrapPage + 1);
            pageSound();
            layout();
        })));
        scrapNext.setSpriteIcon(LedgerArt.ICON_NEXT).iconOnly();
    }

    // ---- COLLECTION page -----------------------------------------------------

    private void initCollectionPage() {
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        // Six buttons: `sectionIcon`'s switch expression has no default, so it must cover every
        // category, which means exactly five categories. Index 5 is therefore the rumour board,
        // which gets a map icon.
        for (int i = 0; i < 6; i++) {
            final int idx = i;
            // Tall enough to carry the label above and the tally below.
            var sb = on(Page.COLLECTION, addRenderableWidget(new ParchmentButton(lx(), y(LedgerArt.TOP_Y) + i * 28, LedgerArt.COL_W, 26,
                    Component.translatable(sectionKey(i)), b -> {
                section = idx;
                gridPage = 0;
                pageSound();
                layout();
            })));
            // The tooltip explains what the section holds.
            sb.setTooltip(Tooltip.create(Component.translatable(sectionKey(idx) + ".explain")));
            // A section past the categories has no category to pick an icon from, so it falls back
            // to the map.
            sb.setIcon(i < cats.length ? sectionIcon(cats[i]) : new ItemStack(Items.MAP));
            sectionBtns.add(sb);
        }
        gridPrev = on(Page.COLLECTION, addRenderableWidget(new ParchmentButton(rx() + LedgerArt.COL_W - 42, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal("<"), b -> {
            // Grid arrows clamp to existing pages; `gridPages()` answers 1 for the rumour board.
            gridPage = Math.max(0, gridPage - 1);
            layout();
        })));
        gridPrev.setSpriteIcon(LedgerArt.ICON_PREV).iconOnly();
        gridNext = on(Page.COLLECTION, addRenderableWidget(new ParchmentButton(rx() + LedgerArt.COL_W - 20, y(LedgerArt.BAR_Y), 20, 16,
                Component.literal(">"), b -> {
            gridPage = Math.min(gridPages() - 1, gridPage + 1);
            layout();
        })));
        gridNext.setSpriteIcon(LedgerArt.ICON_NEXT).iconOnly();
    }

    /** Indices below the category count are the {@link CollectionLog.Category}s; past them is the rumour board. */
    private static String sectionKey(int idx) {
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        return idx < cats.length ? cats[idx].translationKey() : "worldledger.collection.rumours";
    }

    /** A thing that stands for a category, so the list reads without the words. */
    private static ItemStack sectionIcon(CollectionLog.Category c) {
        // A switch expression with no default must name every category, so adding one to
        // `CollectionLog.Category` fails to compile until it is given an icon here.
        return new ItemStack(switch (c) {
            case BIOMES -> Items.OAK_SAPLING;
            case STRUCTURES -> Items.COMPASS;
            case DIMENSIONS -> Items.OBSIDIAN;
            case MOBS -> Items.IRON_SWORD;
            case FIRSTS -> Items.NETHER_STAR;
        });
    }

    /** One icon per filter. */
    private static ItemStack filterIcon(LedgerFilter f) {
        // Same exhaustive switch as `sectionIcon`: each new `LedgerFilter` must be given an icon
        // here before the code compiles.
        return new ItemStack(switch (f) {
            case HIGHLIGHTS -> Items.WRITABLE_BOOK;
            case PLACES -> Items.FILLED_MAP;
            case DEATHS -> Items.SKELETON_SKULL;
            case FIRSTS -> Items.NETHER_STAR;
            case BUILDS -> Items.BRICKS;
            case PETS -> Items.LEAD;
            case STORAGE -> Items.CHEST;
        });
    }

    /**
     * The icon of an entry's row: a pet's spawn egg, a container's own block,
     * a milestone's item, otherwise one per type.
     */
    private static ItemStack entryIcon(MemoryEntry e) {
        // The switch names every `MemoryType`. For pets, an entity type with no spawn egg, or an
        // unreadable `ref`, falls back to a lead. For storage, an unknown block, or one whose item
        // is air, falls back to a chest.
        return new ItemStack(switch (e.type) {
            case PLACES -> Items.FILLED_MAP;
            case DEATHS -> Items.SKELETON_SKULL;
            case BUILDS -> Items.BRICKS;
            case ENTITIES -> {
                var type = MemoryText.entityType(e.ref);
                Item egg = type == null ? null : SpawnEggItem.byId(type)
                        .map(Holder::value).orElse(null);
                yield egg != null ? egg : Items.LEAD;
            }
            case STORAGE -> {
                var block = MemoryText.block(e.ref);
                yield block != null && block.asItem() != Items.AIR ? block.asItem() : Items.CHEST;
            }
            case TIMELINE -> milestoneIcon(e.ref);
        });
    }

    /**
     * Maps a milestone key to an item; null and unknown keys both get the nether star. The bed
     * comes from `pick(DyeColor.RED)`, which chooses the red one of the dyed beds.
     */
    public static Item milestoneIcon(String key) {
        if (key == null) return Items.NETHER_STAR;
        return switch (key) {
            case "arrived" -> Items.GRASS_BLOCK;
            case "stone_tools" -> Items.STONE_PICKAXE;
            case "sleep" -> Items.BED.pick(DyeColor.RED);
            case "iron" -> Items.IRON_INGOT;
            case "diamonds" -> Items.DIAMOND;
            case "enchant" -> Items.ENCHANTING_TABLE;
            case "trade" -> Items.EMERALD;
            case "nether" -> Items.NETHERRACK;
            case "fortress" -> Items.NETHER_BRICKS;
            case "ancient_debris" -> Items.ANCIENT_DEBRIS;
            case "beacon" -> Items.BEACON;
            case "stronghold" -> Items.ENDER_EYE;
            case "end" -> Items.END_STONE;
            case "dragon" -> Items.DRAGON_HEAD;
            case "wither_summoned" -> Items.SOUL_SAND;
            case "wither" -> Items.WITHER_SKELETON_SKULL;
            case "elytra" -> Items.ELYTRA;
            case "trial_chambers" -> Items.TRIAL_KEY;
            case "tamed" -> Items.BONE;
            default -> Items.NETHER_STAR;
        };
    }

    /**
     * The key is built from the enum constant's name lowercased with `Locale.ROOT`, so it does not
     * change with the system language.
     */
    private Component hudLabel() {
        String pos = WorldLedgerConfig.get().hudPosition.name().toLowerCase(Locale.ROOT);
        return Component.translatable("worldledger.screen.hud",
                Component.translatable("worldledger.hud.position." + pos));
    }

    // ---- navigation ----------------------------------------------------------

    private void pageSound() {
        // A UI sound at pitch 1.0, used by page turns, toggles and section changes.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    public void setPage(Page p) {
        // Re-pressing the current tab returns here with no sound, no refresh and no popup change.
        if (page == p) return;
        page = p;
        lastPage = p == Page.HELP ? Page.LEDGER : p;
        // Menus and editors belong to the page being left, so they are shut before switching.
        closePopups();
        pageSound();
        if (p == Page.STATS) requestStats();
        // Each visit to the atlas re-fits the zoom, follows the player again and clears the map
        // selection.
        if (p == Page.ATLAS) resetAtlas();
        // Photographs can arrive between visits, so the scrapbook list is rebuilt on each visit.
        if (p == Page.SCRAPBOOK) refreshScraps();
        layout();
    }

    /**
     * Shuts editors and menus only; `mode`, the armed delete and the selection are left as they
     * are.
     */
    private void closePopups() {
        editingNote = false;
        renaming = false;
        moreOpen = false;
        stampOpen = false;
    }

    private void requestStats() {
        ClientPlatform.get().sendToServer(new RequestStatsPayload());
    }

    /**
     * Remembered for the next opening. Leaving RECENT means the new list shows the selected
     * entry's detail instead of the breadcrumbs.
     */
    private void setFilter(LedgerFilter f) {
        filter = f;
        lastFilter = f;
        pageIndex = 0;
        if (mode == Mode.RECENT) mode = Mode.DETAIL;
        refreshData();
    }

    /**
     * Closing popups runs for every mode. NEW_BUILD starts with an empty form focused on the name.
     * SHARE takes a one-time snapshot of online players other than the player, sorted
     * case-insensitively. The snapshot is not refreshed while the picker is open, and without a
     * connection it stays empty.
     */
    private void setMode(Mode m) {
        mode = m;
        closePopups();
        if (m == Mode.NEW_BUILD) {
            buildNameBox.setValue("");
            buildNoteBox.setValue("");
            newBuildStatus = BuildStatus.PLANNING;
            setFocused(buildNameBox);
        }
        if (m == Mode.SHARE) {
            sharePage = 0;
            sharePlayers = new ArrayList<>();
            var mc = Minecraft.getInstance();
            if (mc.getConnection() != null && mc.player != null) {
                String self = mc.player.getName().getString();
                for (var info : mc.getConnection().getOnlinePlayers()) {
                    String name = info.getProfile().name();
                    // The player is left out by comparing names as strings.
                    if (!name.equals(self)) sharePlayers.add(name);
                }
                sharePlayers.sort(String.CASE_INSENSITIVE_ORDER);
            }
        }
        layout();
    }

    /**
     * Switching to a different entry closes its editors and disarms delete. Reselecting the same
     * entry keeps an open editor and closes only the menus. A null entry clears the selection.
     * Either way the right page returns to DETAIL.
     */
    private void select(MemoryEntry e) {
        if (e != null && !e.id.equals(selectedId)) {
            editingNote = false;
            renaming = false;
            deleteArmedId = null;
        }
        moreOpen = false;
        stampOpen = false;
        selectedId = e == null ? null : e.id;
        if (mode != Mode.DETAIL) mode = Mode.DETAIL;
        layout();
    }

    /**
     * Opening or closing the menu disarms delete, so the two-click confirmation starts over each
     * time.
     */
    private void toggleMore() {
        moreOpen = !moreOpen;
        stampOpen = false;
        deleteArmedId = null;
        editingNote = false;
        renaming = false;
        layout();
    }

    private void toggleStamps() {
        stampOpen = !stampOpen;
        moreOpen = false;
        editingNote = false;
        renaming = false;
        layout();
    }

    /**
     * Looks the id up again on each call, so it reflects the latest data and yields null once the
     * entry is gone or the id is null.
     */
    private MemoryEntry selected() {
        return ClientLedger.byId(selectedId);
    }

    /**
     * An entry counts as the player's own when it has no team owner; null counts as not own. The
     * edit methods' single `isOwn` check therefore also covers "nothing selected".
     */
    private static boolean isOwn(MemoryEntry e) {
        return e != null && e.teamOwner == null;
    }

    /**
     * Remembered for the next opening; the list goes back to page one because the order changes.
     */
    private void toggleNearest() {
        nearest = !nearest;
        lastNearest = nearest;
        pageIndex = 0;
        pageSound();
        refreshData();
    }

    /**
     * Rounds up with a floor of 1: no players gives 1 page, 7 gives 1, 8 gives 2.
     */
    private int sharePages() {
        return Math.max(1, (sharePlayers.size() + SHARE_ROWS - 1) / SHARE_ROWS);
    }

    /**
     * With no selection in the list, down starts at the first entry and up at the last. Otherwise
     * the index steps and clamps, and nothing happens at either end. The list page jumps to the
     * one holding the new index, so index 12 shows page 2.
     */
    private void moveSelection(int delta) {
        if (filtered.isEmpty()) return;
        MemoryEntry sel = selected();
        int idx = sel == null ? -1 : filtered.indexOf(sel);
        int next = idx < 0 ? (delta > 0 ? 0 : filtered.size() - 1)
                : Math.max(0, Math.min(filtered.size() - 1, idx + delta));
        if (next == idx) return;
        pageIndex = next / ROWS;
        select(filtered.get(next));
    }

    private void changePage(int delta) {
        // Clamped both ways; with one page, prev and next are both no-ops.
        pageIndex = Math.max(0, Math.min(pageCount() - 1, pageIndex + delta));
        layout();
    }

    private int pageCount() {
        // Rounds up with a floor of 1, so an empty list still has page 1 and 11 entries make 3
        // pages.
        return Math.max(1, (filtered.size() + ROWS - 1) / ROWS);
    }

    private void refreshData() {
        // The version is recorded first, so `tick` does not rebuild the same data again.
        seenVersion = ClientLedger.version();
        String query = searchBox == null ? "" : searchBox.getValue();
        // A blank query counts as not searching; the filter gets that flag along with each entry's
        // type.
        boolean searching = !query.isBlank();
        filtered = new ArrayList<>();
        for (MemoryEntry e : allEntries()) {
            if (!filter.shows(e.type, searching)) continue;
            // Team owner and sharer names are added to the searchable text, so typing a player's
            // name finds their entries.
            String extra = MemoryText.searchText(e)
                    + (e.teamOwner != null ? "\n" + e.teamOwner : "")
                    + (e.sharedBy != null ? "\n" + e.sharedBy : "");
            if (!SearchMatcher.matches(e, query, ClientLedger::itemName, extra)) continue;
            filtered.add(e);
        }
        if (nearest) sortNearest(filtered);
        // The list may have shrunk, so the page is pulled back into range.
        pageIndex = Math.max(0, Math.min(pageIndex, pageCount() - 1));
        // Keeps the selection only while it is still listed; otherwise the first listed entry is
        // selected (or none), and editors and menus close, since they belonged to the old one.
        if (selected() == null || !filtered.contains(selected())) {
            selectedId = filtered.isEmpty() ? null : filtered.get(0).id;
            closePopups();
        }
        // Rebuilt together with the list, so both follow the same data version.
        refreshScraps();
        layout();
    }

    /**
     * Entries in the player's dimension come first, nearest first by squared distance. The rest
     * keep their order, since `List.sort` is stable. Without a player the list is left as it is.
     */
    private static void sortNearest(List<MemoryEntry> list) {
        var p = Minecraft.getInstance().player;
        if (p == null) return;
        String dim = dimensionId(p);
        double px = p.getX(), pz = p.getZ();
        list.sort((a, b) -> {
            boolean ha = dim.equals(a.dimension), hb = dim.equals(b.dimension);
            if (ha != hb) return ha ? -1 : 1;
            if (!ha) return 0;
            return Long.compare(a.distanceSq(px, pz), b.distanceSq(px, pz));
        });
    }

    // ---- entry sources (own map + team map) ----------------------------------

    private static List<MemoryEntry> allEntries() {
        // The player's own memories come first, then team entries, in a fresh list each call so
        // callers may sort or add to it.
        List<MemoryEntry> source = new ArrayList<>(ClientLedger.memories());
        source.addAll(ClientLedger.teamEntries());
        return source;
    }

    /**
     * Own entries are tried first through `byId`; team entries are then scanned one by one. A null
     * id gives null.
     */
    private static MemoryEntry anyById(String id) {
        if (id == null) return null;
        MemoryEntry e = ClientLedger.byId(id);
        if (e != null) return e;
        for (MemoryEntry t : ClientLedger.teamEntries()) {
            if (id.equals(t.id)) return t;
        }
        return null;
    }

    // ---- scrapbook -----------------------------------------------------------

    /** A photograph in the scrapbook: one of your entries' or a found biome's. */
    private record Scrap(String key, Component caption, String entryId, String biome) {}

    /**
     * Photographed own entries come newest first, then found, photographed biomes in
     * `ClientCollection` order. Each `Scrap` sets either `entryId` or `biome`, never both. Team
     * entries are not included. The page is then clamped, since the count may have dropped.
     */
    private void refreshScraps() {
        List<Scrap> list = new ArrayList<>();
        List<MemoryEntry> own = new ArrayList<>(ClientLedger.memories());
        own.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        for (var e : own) {
            if (MomentStore.has(e.id)) {
                list.add(new Scrap(e.id, MemoryText.title(e), e.id, null));
            }
        }
        for (var biome : ClientCollection.all(CollectionLog.Category.BIOMES)) {
            String key = MomentRules.biomeKey(biome);
            if (ClientCollection.isFound(CollectionLog.Category.BIOMES, biome)
                    && MomentStore.has(key)) {
                list.add(new Scrap(key, ClientCollection.displayName(CollectionLog.Category.BIOMES, biome),
                        null, biome));
            }
        }
        scraps = list;
        scrapPage = Math.max(0, Math.min(scrapPage, scrapPages() - 1));
    }

    private int scrapPages() {
        // Twelve photographs per spread, rounded up with a floor of 1: 13 photographs make 2
        // pages.
        return Math.max(1, (scraps.size() + 6 * 2 - 1) / (6 * 2));
    }

    private void layout() {
        // Returns until `init` has built these widgets, since `refreshData` and other callers can
        // reach it earlier.
        if (rows.isEmpty() || sectionBtns.isEmpty() || hudBtn == null || stampItems.isEmpty()) return; // before init

        for (int i = 0; i < pageTabs.size(); i++) {
            pageTabs.get(i).setSelected(page.ordinal() == i);
        }
        // Every registered widget is shown and enabled on its own page and hidden and disabled
        // elsewhere. The per-page methods below then narrow the current page's widgets.
        for (var en : pageWidgets.entrySet()) {
            boolean on = en.getKey() == page;
            for (var w : en.getValue()) {
                w.visible = on;
                w.active = on;
            }
        }

        switch (page) {
            case LEDGER -> layoutLedger();
            case ATLAS -> layoutAtlas();
            case SCRAPBOOK -> {
                // Arrows appear only with more than one page and grey out at either end.
                scrapPrev.visible = scrapPages() > 1;
                scrapNext.visible = scrapPrev.visible;
                scrapPrev.active = scrapPage > 0;
                scrapNext.active = scrapPage + 1 < scrapPages();
            }
            case COLLECTION -> layoutCollection();
            // The button names the view it switches to, not the one shown.
            case STATS -> statsToggle.setMessage(Component.translatable(showSessions
                    ? "worldledger.stats.toggle.travel" : "worldledger.stats.toggle.sessions"));
            case HELP -> {
            }
        }
    }

    /**
     * Runs after `layout` has made every LEDGER widget visible and active, and turns off whatever
     * the current mode, selection and popups do not allow.
     */
    private void layoutLedger() {
        var player = Minecraft.getInstance().player;
        String query = searchBox.getValue();
        // While either popup is open, the list rows and most toolbar buttons are disabled so a
        // click cannot act under it.
        boolean popup = moreOpen || stampOpen;

        // Light the active filter.
        for (int i = 0; i < filterBtns.size(); i++) {
            filterBtns.get(i).setSelected(LedgerFilter.values()[i] == filter);
        }

        // Rows past the end of `filtered` are hidden, so a short last page shows fewer rows.
        for (int i = 0; i < ROWS; i++) {
            ParchmentButton row = rows.get(i);
            int idx = pageIndex * ROWS + i;
            if (idx < filtered.size()) {
                MemoryEntry e = filtered.get(idx);
                row.setMessage(MemoryText.title(e));
                row.setCustomTextColor(e.type.inkColor());
                // The second line is recomputed on every layout, so distances follow the player
                // through the once-a-second relayout in `tick`.
                row.setSecondLine(rowDetail(e, player, query), LedgerArt.INK_SOFT);
                // Every row carries an icon of what was found.
                row.setIcon(entryIcon(e));
                // A pinned entry wears the pin as its badge, otherwise its stamp.
                row.setBadge(e.pinned ? LedgerArt.ICON_PIN : LedgerArt.stamp(e.stamp));
                row.setSelected(e.id.equals(selectedId));
                row.active = !popup;
            } else {
                row.visible = false;
                row.active = false;
            }
        }
        // Paging arrows appear only with more than one page and each greys out at its end.
        prevBtn.visible = pageCount() > 1;
        nextBtn.visible = prevBtn.visible;
        prevBtn.active = pageIndex > 0;
        nextBtn.active = pageIndex + 1 < pageCount();
        nearestBtn.setSelected(nearest);
        recentBtn.setSelected(mode == Mode.RECENT);
        buildBtn.setSelected(mode == Mode.NEW_BUILD);

        MemoryEntry sel = selected();
        boolean detail = mode == Mode.DETAIL && sel != null;
        boolean own = detail && isOwn(sel); // team entries are yours to read, never yours to edit
        // Outside DETAIL with a selection, both popups are cleared, so neither is still open when
        // the detail view returns.
        if (!detail) {
            moreOpen = false;
            stampOpen = false;
            popup = false;
        }

        // The toolbar: four buttons, only when there is something selected.
        for (var b : List.of(pinBtn, stampBtn, noteBtn, moreBtn)) b.visible = detail;
        // The stamp button stays active while its own picker is open so it can shut it; the ⋯
        // button likewise stays active while its menu is open.
        pinBtn.active = own && !popup;
        stampBtn.active = own && !moreOpen;
        noteBtn.active = own && !popup;
        moreBtn.active = detail && !stampOpen;
        moreBtn.setSelected(moreOpen);
        stampBtn.setSelected(stampOpen);

        // The ⋯ popup's items show only while it is open.
        for (var b : moreItems) {
            // Items show only while the menu is open. Copying the teleport command and the two
            // waypoint copies stay active for team entries; rename, share and delete are
            // restricted below.
            b.visible = moreOpen;
            b.active = moreOpen;
        }
        // The inline seals: shown when asked, lit when worn.
        for (int i = 0; i < stampItems.size(); i++) {
            var b = stampItems.get(i);
            b.visible = stampOpen && own;
            b.active = b.visible;
            // Index i past the last stamp is the clearing seal, which is never lit.
            Stamp s = i < Stamp.values().length ? Stamp.values()[i] : null;
            // `own` is true only when `sel` is non-null, so `sel.stamp` is read only for a real
            // selection.
            b.setSelected(own && s != null && s.id().equals(sel.stamp));
        }
        renameBtn.active = moreOpen && own;
        shareBtn.active = moreOpen && own;
        deleteBtn.active = moreOpen && own;

        // The status button shows only for the player's own builds, and never under a popup or
        // while renaming, since it sits on the title line.
        statusBtn.visible = own && sel.type == MemoryType.BUILDS && !popup && !renaming;
        statusBtn.active = statusBtn.visible;

        if (detail) {
            var dl = detailLayout(sel);
            pinBtn.setMessage(Component.translatable(
                    sel.pinned ? "worldledger.screen.unpin" : "worldledger.screen.pin"));
            pinBtn.setSelected(sel.pinned);
            pinBtn.setTooltip(Tooltip.create(Component.translatable(
                    sel.pinned ? "worldledger.screen.unpin" : "worldledger.screen.pin.tooltip")));
            noteBtn.setMessage(Component.translatable(editingNote ? "worldledger.screen.save" : "worldledger.screen.note"));
            noteBtn.setSelected(editingNote);
            // The label reads "confirm" only while delete is armed for this very entry; selecting
            // another entry disarms it.
            deleteBtn.setMessage(Component.translatable(sel.id.equals(deleteArmedId)
                    ? "worldledger.screen.confirm" : "worldledger.screen.delete"));
            // The status button sits on the title line.
            statusBtn.setY(dl.titleY() - 2);
            if (statusBtn.visible) {
                // A build with no status shows as PLANNING, the same default `cycleStatus` steps
                // from.
                BuildStatus s = sel.status == null
                        ? BuildStatus.PLANNING : sel.status;
                statusBtn.setMessage(Component.translatable(s.translationKey()));
            }
            // The note editor sits on the detail's free line.
            noteBox.setY(dl.lineY());
            // The rename box lies over the title.
            renameBox.setX(dl.titleX() + 4);
            renameBox.setY(dl.titleY());
            // The rename box runs from just past the title's start to eight pixels short of the
            // page edge.
            renameBox.setWidth(rx() + LedgerArt.COL_W - dl.titleX() - 8);
        }
        // An editor shows only for the player's own entry and hides under a popup; its open flag
        // survives until saved or cancelled.
        noteBox.visible = own && editingNote && !popup;
        noteBox.active = noteBox.visible;
        renameBox.visible = own && renaming && !popup;
        renameBox.active = renameBox.visible;

        // NEW_BUILD form
        boolean building = mode == Mode.NEW_BUILD;
        // The build form's fields show only in NEW_BUILD mode. The Create button is handled apart
        // because it also needs a name.
        for (var w : List.of(buildNameBox, buildNoteBox, buildStatusBtn, buildCancelBtn)) {
            w.visible = building;
            w.active = building;
        }
        buildStatusBtn.setMessage(Component.translatable("worldledger.screen.status",
                Component.translatable(newBuildStatus.translationKey())));
        buildCreateBtn.visible = building;
        // Whitespace or text that `TextRules.sanitize` strips to nothing keeps Create disabled;
        // `createBuild` checks the same way again.
        buildCreateBtn.active = building && !TextRules.sanitize(buildNameBox.getValue()).isEmpty();

        // SHARE picker
        boolean sharing = mode == Mode.SHARE && sel != null && isOwn(sel);
        // The player list may be shorter than when the page was chosen, so the page is clamped
        // before rows are filled.
        sharePage = Math.max(0, Math.min(sharePage, sharePages() - 1));
        for (int i = 0; i < shareTargets.size(); i++) {
            var b = shareTargets.get(i);
            int idx = sharePage * SHARE_ROWS + i;
            // A row shows only when it has a player, so the last page can be partly empty.
            b.visible = sharing && idx < sharePlayers.size();
            b.active = b.visible;
            if (b.visible) b.setMessage(Component.literal(sharePlayers.get(idx)));
        }
        // Cancel shows in SHARE mode even when the selection is not the player's own, so the mode
        // can always be left.
        shareCancelBtn.visible = mode == Mode.SHARE;
        shareCancelBtn.active = shareCancelBtn.visible;
        // The picker's arrows appear only while sharing is allowed and the list runs past one
        // page.
        sharePrev.visible = sharing && sharePages() > 1;
        shareNext.visible = sharePrev.visible;
        sharePrev.active = sharePrev.visible && sharePage > 0;
        shareNext.active = shareNext.visible && sharePage + 1 < sharePages();
    }

    /**
     * Each category button's second line shows found over total, such as "12/53"; the rumour
     * board's shows how many rumours are known.
     */
    private void layoutCollection() {
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        for (int i = 0; i < sectionBtns.size(); i++) {
            var b = sectionBtns.get(i);
            b.setSelected(i == section);
            // The rumour board has no category to measure, so it shows how many
            // rumours are known.
            if (i < cats.length) {
                int found = ClientCollection.found(cats[i]);
                int total = ClientCollection.all(cats[i]).size();
                b.setSecondLine(Component.literal(found + "/" + total), LedgerArt.INK_SOFT);
            } else {
                b.setSecondLine(Component.literal(String.valueOf(
                        ClientLedger.rumours().size())), LedgerArt.INK_SOFT);
            }
        }
        // Grid arrows show only for a category whose names run past one page of 28.
        boolean grid = section < cats.length && gridPages() > 1;
        gridPrev.visible = grid;
        gridNext.visible = grid;
        gridPrev.active = grid && gridPage > 0;
        gridNext.active = grid && gridPage + 1 < gridPages();
    }

    private int gridPages() {
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        // The rumour board is a single list, never paged.
        if (section >= cats.length) return 1;
        // 28 names per page, rounded up with a floor of 1: 60 biomes make 3 pages.
        return Math.max(1, (ClientCollection.all(cats[section]).size() + 14 * 2 - 1) / (14 * 2));
    }

    /**
     * The row's second line, by priority: a team entry names its owner, a search that matched
     * stored items shows the first match with its count, and anything else shows where the entry
     * is.
     */
    private Component rowDetail(MemoryEntry e, Player player, String query) {
        if (e.teamOwner != null) {
            return Component.translatable("worldledger.screen.team_owner", e.teamOwner);
        }
        // When containers are the reason this entry matched, say so: "42x Iron
        // Ingot" on the row answers "why is it here" before the player opens it.
        var matched = SearchMatcher.matchingItems(e, query, ClientLedger::itemName);
        if (!matched.isEmpty()) {
            var ic = matched.get(0);
            return Component.translatable("worldledger.item_count",
                    MemoryText.itemName(ic.id), ic.count);
        }
        return where(e, player);
    }

    /**
     * Same dimension as the player gives a distance; another dimension, or no player, gives the
     * dimension's name.
     */
    private static Component where(MemoryEntry e, Player player) {
        if (player != null && player.level().dimension().identifier().toString().equals(e.dimension)) {
            return MemoryText.distance(e, player.getX(), player.getZ());
        }
        return MemoryText.dimension(e.dimension);
    }

    // ---- the atlas -----------------------------------------------------------

    private void resetAtlas() {
        followPlayer = true;
        atlasSelectedId = null;
        var p = Minecraft.getInstance().player;
        // Without a player the zoom falls back to index 1; otherwise `AtlasMath.autoZoom` fits the
        // entries around the player into the square map.
        zoom = p == null ? 1 // default zoom without a player
                : AtlasMath.autoZoom(allEntries(), dimensionId(p),
                        p.getX(), p.getZ(), LedgerArt.COL_W, LedgerArt.COL_W, 3);
    }

    private static String dimensionId(Player p) {
        return p.level().dimension().identifier().toString();
    }

    private void zoomBy(int delta) {
        // An unfitted zoom (-1) is treated as index 1 before the step, and the result is clamped
        // to the indices of `ZOOMS`.
        zoom = Math.max(0, Math.min(AtlasMath.ZOOMS.length - 1, (zoom < 0 ? 1 : zoom) + delta));
        layout();
    }

    private void layoutAtlas() {
        // Zoom out greys at the last index, zoom in at 0, and recentre while already following the
        // player.
        zoomOutBtn.active = zoom < AtlasMath.ZOOMS.length - 1;
        zoomInBtn.active = zoom > 0;
        centerBtn.active = !followPlayer;
        // Only your own entries open in the ledger; a team mark opens nowhere.
        var sel = anyById(atlasSelectedId);
        // Only the player's own entries can be opened in the ledger from here.
        atlasOpenBtn.visible = sel != null && isOwn(sel);
        atlasOpenBtn.active = atlasOpenBtn.visible;
    }

    /** Recomputes the map's markers around the player or the dragged centre. */
    private void updateMarkers() {
        var p = Minecraft.getInstance().player;
        if (p == null) {
            markers = new ArrayList<>();
            return;
        }
        // Fits the zoom lazily when the map is used before any reset.
        if (zoom < 0) resetAtlas();
        // In follow mode the centre snaps to the player on each call, so the map moves as they
        // walk.
        if (followPlayer) {
            mapCx = p.getX();
            mapCz = p.getZ();
        }
        markers = AtlasMath.place(allEntries(), dimensionId(p), mapCx, mapCz,
                AtlasMath.ZOOMS[zoom], LedgerArt.COL_W, LedgerArt.COL_W, 5, true);
    }

    /**
     * The map is a square `COL_W` on a side, at the left page's top edge and `TOP_Y`.
     */
    private boolean inMap(double mx, double my) {
        return mx >= lx() && mx < lx() + LedgerArt.COL_W && my >= y(LedgerArt.TOP_Y) && my < y(LedgerArt.TOP_Y) + LedgerArt.COL_W;
    }

    /** Show one entry on the Ledger page. */
    private void showInLedger(MemoryEntry e) {
        // Picks HIGHLIGHTS when it lists this type without a search, else STORAGE. The query is
        // cleared so an old search cannot hide the entry.
        filter = LedgerFilter.HIGHLIGHTS.shows(e.type, false) ? LedgerFilter.HIGHLIGHTS : LedgerFilter.STORAGE;
        lastFilter = filter;
        searchBox.setValue("");
        setPage(Page.LEDGER);
        // `setPage` may have returned early when already on LEDGER, so the mode is set directly
        // afterwards.
        mode = Mode.DETAIL;
        refreshData();
        // If the chosen filter does not list the entry, the index is -1 and the list page stays
        // put, but the entry is still selected.
        int idx = filtered.indexOf(e);
        if (idx >= 0) pageIndex = idx / ROWS;
        select(e);
    }

    private void openFromAtlas() {
        // Resolved with `ClientLedger.byId` only, so a team mark resolves to null and opens
        // nothing.
        MemoryEntry e = ClientLedger.byId(atlasSelectedId);
        if (e != null) showInLedger(e);
    }

    // ---- detail-page edits ---------------------------------------------------

    private void togglePin() {
        MemoryEntry e = selected();
        // Nothing changes locally; the pin shows flipped once the server's updated entry raises
        // the ledger version and `tick` rebuilds the screen.
        if (!isOwn(e)) return;
        // The pin is sent as "1" or "0" to flip its current state.
        ClientPlatform.get().sendToServer(new EditMemoryPayload(e.id, EditMemoryPayload.FIELD_PIN, e.pinned ? "0" : "1"));
    }

    private void setStamp(Stamp s) {
        MemoryEntry e = selected();
        if (!isOwn(e)) return;
        // An empty value clears the stamp; it is sent when the clearing seal is pressed.
        ClientPlatform.get().sendToServer(new EditMemoryPayload(e.id, EditMemoryPayload.FIELD_STAMP, s == null ? "" : s.id()));
        stampOpen = false;
        layout();
    }

    private void startRename() {
        MemoryEntry e = selected();
        if (!isOwn(e)) return;
        moreOpen = false;
        stampOpen = false;
        editingNote = false;
        renaming = true;
        // The box starts with the custom name if there is one, else with the title as shown.
        renameBox.setValue(e.customName != null ? e.customName
                : MemoryText.title(e).getString());
        layout();
        // Focus is given after `layout` has made the box visible.
        setFocused(renameBox);
    }

    private void saveRename(MemoryEntry e) {
        // Renaming an entry recorded as "Village" back to "Village" sends an empty name, which
        // clears the custom name instead of storing a copy of the title.
        String name = TextRules.sanitize(renameBox.getValue());
        // Retyping the exact recorded title clears the custom name rather than
        // storing a redundant one.
        String recorded = titleWithoutCustomName(e);
        ClientPlatform.get().sendToServer(new EditMemoryPayload(e.id, EditMemoryPayload.FIELD_NAME,
                name.equals(recorded) ? "" : name));
        renaming = false;
        layout();
    }

    /** The title as the entry records it, with any custom name set aside. */
    private static String titleWithoutCustomName(MemoryEntry e) {
        // The recorded title is worked out on `c` with `customName` set to null, so the custom
        // name plays no part in it.
        MemoryEntry c = e.copy();
        c.customName = null;
        return MemoryText.title(c).getString();
    }

    private void toggleNote() {
        MemoryEntry e = selected();
        if (!isOwn(e)) return;
        // A second press saves; the same button opens and closes the editor.
        if (editingNote) {
            saveNote(e);
        } else {
            editingNote = true;
            renaming = false;
            moreOpen = false;
            stampOpen = false;
            noteBox.setMaxLength(Math.max(16, ClientLedger.maxNoteLength()));
            // A missing note opens the editor empty.
            noteBox.setValue(e.notes == null ? "" : e.notes);
            layout();
            setFocused(noteBox);
        }
    }

    private void saveNote(MemoryEntry e) {
        // Sends the box's text as it stands, bounded only by the box's length limit; the shown
        // note updates once the server's data comes back.
        ClientPlatform.get().sendToServer(new EditMemoryPayload(e.id, EditMemoryPayload.FIELD_NOTE, noteBox.getValue()));
        editingNote = false;
        layout();
    }

    private void cycleStatus() {
        MemoryEntry e = selected();
        if (!isOwn(e) || e.type != MemoryType.BUILDS) return;
        BuildStatus next = (e.status == null ? BuildStatus.PLANNING : e.status).next();
        // The next status goes as its ordinal in text form; the button relabels once the updated
        // entry comes back.
        ClientPlatform.get().sendToServer(new EditMemoryPayload(e.id, EditMemoryPayload.FIELD_STATUS, String.valueOf(next.ordinal())));
    }

    /** Two-step confirmation: first click arms, second click deletes. */
    private void delete() {
        MemoryEntry e = selected();
        if (!isOwn(e)) return;
        if (!e.id.equals(deleteArmedId)) {
            deleteArmedId = e.id;
            layout();
            return;
        }
        // Once confirmed, the entry is removed locally and its picture deleted at once, so the
        // list updates without waiting for the server. With the selection cleared, `refreshData`
        // selects the first remaining entry.
        deleteArmedId = null;
        moreOpen = false;
        ClientPlatform.get().sendToServer(new DeleteMemoryPayload(e.id));
        ClientLedger.removeLocally(e.id);
        MomentStore.delete(e.id); // the picture goes with the entry
        selectedId = null;
        refreshData();
    }

    private void shareWith(int slot) {
        MemoryEntry e = selected();
        // `slot` is an absolute index into `sharePlayers`; one past the list does nothing. After
        // sending, the screen goes back to the detail view.
        if (!isOwn(e) || slot >= sharePlayers.size()) return;
        ClientPlatform.get().sendToServer(new ShareEntryPayload(e.id, sharePlayers.get(slot)));
        setMode(Mode.DETAIL);
    }

    // ---- outward-facing copies -----------------------------------------------
    // Each puts a line on the clipboard for the player to paste where it belongs.

    private void copyTeleport() {
        MemoryEntry e = selected();
        if (e == null) return;
        // Works for team entries too. A missing dimension falls back to the overworld id, so an
        // entry at 10, 64, -20 gives "/execute in minecraft:overworld run tp @s 10 64 -20".
        String dim = e.dimension == null ? "minecraft:overworld" : e.dimension;
        copy("/execute in " + dim + " run tp @s " + e.x + " " + e.y + " " + e.z,
                "worldledger.screen.copied_tp");
    }

    private void shareWaypoint(boolean xaero) {
        MemoryEntry e = selected();
        if (e == null) return;
        String name = MemoryText.title(e).getString();
        // The flag picks one of two waypoint text formats from `WaypointShare`; only the first
        // also takes the entry's type.
        if (xaero) {
            copy(WaypointShare.xaero(
                    name, e.x, e.y, e.z, e.dimension, e.type), "worldledger.screen.copied_xaero");
        } else {
            copy(WaypointShare.journeyMap(
                    name, e.x, e.y, e.z, e.dimension), "worldledger.screen.copied_journeymap");
        }
    }

    private void copy(String text, String messageKey) {
        var mc = Minecraft.getInstance();
        // Puts the text on the clipboard, shuts the menu, then confirms in green over the hotbar
        // when a player exists.
        mc.keyboardHandler.setClipboard(text);
        moreOpen = false;
        layout();
        if (mc.player != null) {
            mc.player.sendOverlayMessage(Component.translatable(messageKey).withStyle(ChatFormatting.GREEN));
        }
    }

    private void createBuild() {
        // Uses the same sanitizing rule that enables Create, so an empty name sends nothing.
        String name = TextRules.sanitize(buildNameBox.getValue());
        if (name.isEmpty()) return;
        ClientPlatform.get().sendToServer(new CreateBuildPayload(name, buildNoteBox.getValue(), newBuildStatus.ordinal()));
        // Switches to the builds filter so the new build is listed once the server adds it.
        // `setMode(DETAIL)` does not clear the form; only opening NEW_BUILD does.
        filter = LedgerFilter.BUILDS;
        lastFilter = filter;
        setMode(Mode.DETAIL);
        refreshData();
    }

    // ---- input ---------------------------------------------------------------

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Checks run in a fixed order and the first that applies consumes the key: close key,
        // Escape on a popup, Enter/Escape in a focused editor, Escape out of a form, Enter to
        // create, then list navigation. Reordering changes which of these an Escape or Enter
        // reaches.
        boolean enter = event.isConfirmation();
        // While a note or name is being typed, the close key is left to the text box instead of
        // closing the book.
        boolean typing = page == Page.LEDGER && (editingNote || renaming);
        if (ScreenKeys.isCloseKey(this, event) && !typing) {
            onClose();
            return true;
        }
        if (page == Page.LEDGER && (moreOpen || stampOpen) && event.isEscape()) {
            moreOpen = false;
            stampOpen = false;
            layout();
            return true;
        }
        // Enter and Escape are taken only while the rename box has focus; with focus elsewhere
        // they fall through to the later checks.
        if (page == Page.LEDGER && renaming && renameBox.isFocused()) {
            if (enter) {
                MemoryEntry e = selected();
                if (e != null) saveRename(e);
                return true;
            }
            if (event.isEscape()) {
                renaming = false;
                layout();
                return true;
            }
        }
        if (page == Page.LEDGER && editingNote && noteBox.isFocused()) {
            if (enter) {
                MemoryEntry e = selected();
                if (e != null) saveNote(e);
                return true;
            }
            if (event.isEscape()) {
                editingNote = false;
                layout();
                return true;
            }
        }
        // Escape backs out of the build form or the share picker instead of closing the book.
        if (page == Page.LEDGER && (mode == Mode.NEW_BUILD || mode == Mode.SHARE) && event.isEscape()) {
            setMode(Mode.DETAIL);
            return true;
        }
        // Enter creates the build from either field of the form; `createBuild` ignores an empty
        // name.
        if (page == Page.LEDGER && mode == Mode.NEW_BUILD && enter) {
            createBuild();
            return true;
        }
        // ↑/↓ walks the selection, K/N turns pages — but not while a note or a
        // name is being written or a popup is open.
        if (page == Page.LEDGER && (mode == Mode.DETAIL || mode == Mode.RECENT) && !typing
                && !moreOpen && !stampOpen) {
            // Up selects the previous entry and down the next, through `moveSelection`.
            if (event.isUp() || event.isDown()) {
                moveSelection(event.isUp() ? -1 : 1);
                return true;
            }
            int key = event.key();
            // K turns back a page and N forward.
            if (key == InputConstants.KEY_K || key == InputConstants.KEY_N) {
                changePage(key == InputConstants.KEY_K ? -1 : 1);
                return true;
            }
        }
        // Anything not taken above goes to `Screen` for focus and text handling.
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click that misses an open popup only closes it, so it can't also
        // press whichever button sits under it.
        if (page == Page.LEDGER && (moreOpen || stampOpen)) {
            // The ⋯ and stamp buttons count as part of the menu, so clicking them toggles it
            // normally rather than only closing it.
            boolean onMenu = moreBtn.isMouseOver(event.x(), event.y())
                    || stampBtn.isMouseOver(event.x(), event.y());
            // Only the open popup's items are tested.
            for (var b : moreOpen ? moreItems : stampItems) onMenu |= b.isMouseOver(event.x(), event.y());
            if (!onMenu) {
                moreOpen = false;
                stampOpen = false;
                layout();
                return true;
            }
        }
        // A left click inside the map is always consumed. Marker hits use map-relative pixels with
        // a 6-pixel radius. A hit selects; a double click on the already selected own mark opens
        // it; a miss starts a drag.
        if (page == Page.ATLAS && inMap(event.x(), event.y()) && event.button() == 0) {
            AtlasMath.Marker m = AtlasMath.hit(markers, (int) event.x() - lx(), (int) event.y() - y(LedgerArt.TOP_Y), 6);
            if (m != null) {
                // Double-clicking the selected mark opens it in the ledger.
                if (doubleClick && m.entry().id.equals(atlasSelectedId) && isOwn(m.entry())) {
                    openFromAtlas();
                    return true;
                }
                atlasSelectedId = m.entry().id;
                pageSound();
                layout();
            } else {
                dragging = true;
            }
            return true;
        }
        if (page == Page.SCRAPBOOK && event.button() == 0) {
            // `scrapAt` returns an absolute index into `scraps`, or -1 on empty paper, which falls
            // through to the widgets.
            int i = scrapAt(event.x(), event.y());
            if (i >= 0) {
                openScrap(scraps.get(i));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (page == Page.ATLAS && dragging && zoom >= 0) {
            // The drag is in screen pixels; multiplying by blocks per pixel and subtracting moves
            // the map with the cursor. At 4 blocks per pixel, dragging 10 pixels right moves the
            // centre 40 blocks toward negative X.
            int bpp = AtlasMath.ZOOMS[zoom];
            mapCx -= dx * bpp;
            mapCz -= dy * bpp;
            followPlayer = false;
            layout();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared on any release, on any page, so a drag cannot outlive the button press.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the entry list, scrolling up turns back a page and down forward.
        if (page == Page.LEDGER && mouseX >= lx() && mouseX < lx() + LedgerArt.COL_W && mouseY >= y(ROW_Y) && mouseY < y(ROW_Y) + ROW_STEP * ROWS) {
            changePage(scrollY > 0 ? -1 : 1);
            return true;
        }
        if (page == Page.ATLAS && inMap(mouseX, mouseY)) {
            // Over the map, scrolling up zooms in (a lower index).
            zoomBy(scrollY > 0 ? -1 : 1);
            return true;
        }
        if (page == Page.SCRAPBOOK) {
            // Anywhere on the scrapbook, scrolling pages through the photographs, clamped at both
            // ends.
            scrapPage = Math.max(0, Math.min(scrapPages() - 1, scrapPage + (scrollY > 0 ? -1 : 1)));
            layout();
            return true;
        }
        if (page == Page.COLLECTION && mouseX >= rx()) {
            // On the collection page, only scrolling over the right-hand grid pages it.
            gridPage = Math.max(0, Math.min(gridPages() - 1, gridPage + (scrollY > 0 ? -1 : 1)));
            layout();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void tick() {
        super.tick();
        ticks++;
        // New memories shouldn't need a reopen to appear.
        if (ClientLedger.version() != seenVersion) {
            refreshData();
        } else if (ticks % 20 == 0) {
            if (page == Page.SCRAPBOOK) refreshScraps(); // a picture can arrive after its memory
            layout();
        }
        // Stats are asked for again every 100 ticks while their page is open.
        if (page == Page.STATS && ticks % 100 == 0) requestStats();
    }

    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: book, header, page content, popup backgrounds, then widgets via
        // `super`, then collection overlays on top.
        LedgerArt.book(g, left, top);
        LedgerArt.goldText(g, font, Component.translatable("worldledger.screen.header"), left + 26, top + 9);

        switch (page) {
            case ATLAS -> renderAtlas(g, mouseX, mouseY);
            case SCRAPBOOK -> renderScrapbook(g, mouseX, mouseY);
            case COLLECTION -> renderCollection(g);
            case STATS -> renderStats(g);
            case HELP -> renderHelp(g);
            default -> renderLedgerPage(g);
        }

        // Popup backgrounds go down before the widgets draw over them.
        if (page == Page.LEDGER) {
            // Thumbnails are set every frame before the rows draw, because pictures can load after
            // the list was laid out.
            updateThumbnails();
            // Background of the ⋯ popup, sized and placed to match the items laid out in `init`.
            if (moreOpen) LedgerArt.blit(g, LedgerArt.ROW, rx() + LedgerArt.COL_W - 124, y(LedgerArt.BAR_Y) - 6 - 102, 124, 106);
            if (stampOpen) LedgerArt.blit(g, LedgerArt.ROW, rx() + 1, y(LedgerArt.BAR_Y) - 4 - 20,
                    (Stamp.values().length + 1) * 18 + 4, 22);
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Drawn after the widgets so the progress bars sit on the section buttons and the preview
        // floats above everything.
        if (page == Page.COLLECTION) {
            renderSectionBars(g);
            renderBiomePreview(g, mouseX, mouseY);
        }
    }

    // ---- rendering ------------------------------------------------------------

    /** Gives each visible row its photograph's thumbnail, or clears it. */
    private void updateThumbnails() {
        // Only rows backed by an entry are touched. Thumbnails are 128 wide, with height scaled by
        // the picture's aspect (at least 1), so a 1920 by 1080 picture gives 72. A row without a
        // picture is given null.
        for (int i = 0; i < ROWS; i++) {
            int idx = pageIndex * ROWS + i;
            if (idx >= filtered.size()) break;
            var p = MomentStore.picture(filtered.get(idx).id);
            if (p != null) rows.get(i).setThumbnail(p.thumb(),
                    128, Math.max(1, 128 * p.height() / p.width()));
            else rows.get(i).setThumbnail(null, 1, 1);
        }
    }

    /** Wrapped text, each line centred in the given width. */
    private void centredLines(GuiGraphicsExtractor g, Component text, int x, int y, int w, int color) {
        // Wraps ten pixels narrower than `w` and advances ten pixels per line.
        for (var line : font.split(text, w - 10)) {
            g.text(font, line, x + (w - font.width(line)) / 2, y, color, false);
            y += 10;
        }
    }

    // ---- LEDGER page

    private void renderLedgerPage(GuiGraphicsExtractor g) {
        // The inset behind the search box.
        LedgerArt.blit(g, LedgerArt.INSET, lx(), y(LedgerArt.TOP_Y), 124, 16);
        // The "n / m" counter shows only when the list spans several pages.
        if (pageCount() > 1) {
            String pg = (pageIndex + 1) + " / " + pageCount();
            g.text(font, pg, lx() + (LedgerArt.COL_W - font.width(pg)) / 2, y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);
        }

        // A drawn blank slate, not empty space.
        if (filtered.isEmpty()) {
            // An empty ledger and a search with no hits get different messages.
            Component empty = Component.translatable(searchBox.getValue().isBlank()
                    ? "worldledger.screen.empty" : "worldledger.screen.no_match");
            g.fakeItem(new ItemStack(Items.FILLED_MAP), lx() + 76, y(ROW_Y) + 20);
            centredLines(g, empty, lx(), y(ROW_Y) + 42, LedgerArt.COL_W, LedgerArt.INK_SOFT);
        }

        switch (mode) {
            case RECENT -> renderRecent(g);
            case NEW_BUILD -> renderBuildForm(g);
            case SHARE -> renderShare(g);
            default -> renderDetail(g);
        }
    }

    /**
     * Where the detail view puts its lines: a pictured entry gives the top of
     * the page to the photograph and sets the words beneath it; a bare one sets
     * its title beside the entry's icon.
     */
    private DetailLayout detailLayout(MemoryEntry e) {
        // `layoutLedger` and `renderDetail` both take positions from here, so the editors and
        // status button line up with the drawn text. A pictured entry sets its title at 130 under
        // the photograph; a bare one sets it at 33, 26 pixels right of the icon.
        int rx = rx();
        boolean pic = MomentStore.picture(e.id) != null;
        return pic
                ? new DetailLayout(true, rx, y(130), y(142), y(154))
                : new DetailLayout(false, rx + 26, y(33), y(61), y(84));
    }

    /**
     * `titleX`/`titleY` place the title, `whereY` the location line, and `lineY` the free line for
     * notes, owner text and the note editor.
     */
    private record DetailLayout(boolean picture, int titleX, int titleY, int whereY, int lineY) {}

    /**
     * Draws the heading block, title, location and age, owner or sharer, one note or subtitle
     * line, then the stored items. Each block below checks its height against `bottom` so nothing
     * runs into the toolbar.
     */
    private void renderDetail(GuiGraphicsExtractor g) {
        MemoryEntry e = selected();
        int x = rx();
        int w = LedgerArt.COL_W;
        if (e == null) {
            g.fakeItem(new ItemStack(Items.WRITABLE_BOOK), x + (w - 16) / 2, y(80));
            centredLines(g, Component.translatable("worldledger.screen.select_hint"), x, y(102), w, LedgerArt.INK_SOFT);
            return;
        }

        // Three pixels above the toolbar; every block below checks its height against it.
        int bottom = y(LedgerArt.BAR_Y) - 3;
        var dl = detailLayout(e);
        boolean hasItems = e.items != null && !e.items.isEmpty();
        var stamp = LedgerArt.stamp(e.stamp);
        // The title stops short of the status button when it shows.
        int titleRight = x + w - (statusBtn.visible ? 62 : 0);

        // ---- the heading block -----------------------------------------------------
        if (dl.picture()) {
            // The photograph across the top of the page, the pin on its corner.
            var pic = MomentStore.picture(e.id);
            // The photograph spans the page, 97 pixels tall, with the pin on its top-right corner.
            LedgerArt.photo(g, pic.texture(), pic.width(), pic.height(), x, y(LedgerArt.TOP_Y), w, 97);
            if (e.pinned) LedgerArt.blit(g, LedgerArt.ICON_PIN, x + w - 14, y(LedgerArt.TOP_Y) - 3, 9, 10);
        } else {
            // The entry's icon in an inset, the type name under the title, and a rule.
            LedgerArt.blit(g, LedgerArt.INSET, x, y(LedgerArt.TOP_Y), 22, 22);
            g.fakeItem(entryIcon(e), x + 3, y(LedgerArt.TOP_Y) + 3);
            g.text(font, MemoryText.typeName(e.type),
                    dl.titleX(), dl.titleY() + 11, LedgerArt.INK_SOFT, false);
            LedgerArt.rule(g, x, y(LedgerArt.TOP_Y) + 25, w);
            if (e.pinned) LedgerArt.blit(g, LedgerArt.ICON_PIN, x + w - 10, y(LedgerArt.TOP_Y) + 2, 9, 10);
        }

        // ---- the title -------------------------------------------------------------
        if (renaming) {
            // The rename box draws the text; this is its inset.
            LedgerArt.blit(g, LedgerArt.INSET, dl.titleX(), dl.titleY() - 3, x + w - dl.titleX(), 15);
        } else {
            // A stamp pushes the title right by its width plus three pixels.
            int tx = dl.titleX();
            if (stamp != null) {
                int[] s = LedgerArt.iconSize(stamp);
                LedgerArt.blit(g, stamp, tx, dl.titleY() - 1, s[0], s[1]);
                tx += s[0] + 3;
            }
            g.text(font, boldTitle(e, titleRight - tx - 2),
                    tx, dl.titleY(), e.type.inkColor(), false);
        }

        // ---- where + when ----------------------------------------------------------
        var player = Minecraft.getInstance().player;
        // The age is right-aligned; the location is cut short to fit the space left of it.
        Component when = age(e.timestamp);
        int whenW = font.width(when);
        g.text(font, LedgerArt.ellipsize(font, where(e, player).getString(), w - whenW - 6),
                x, dl.whereY(), LedgerArt.BLUE, false);
        g.text(font, when, x + w - whenW, dl.whereY(), LedgerArt.SEPIA, false);

        // ---- coordinates on a bare page, then who owns or shared the entry.
        int yy = dl.lineY();
        // Coordinates appear only on a bare page, one line under the location.
        if (!dl.picture()) {
            g.text(font,
                    Component.translatable("worldledger.screen.coords", e.x, e.y, e.z),
                    x, dl.whereY() + 11, LedgerArt.INK_SOFT, false);
        }
        // A team owner outranks a sharer; each takes at most one line and moves `yy` down.
        if (e.teamOwner != null) {
            // A team entry names its owner.
            yy = LedgerArt.wrapped(g, font, Component.translatable("worldledger.screen.team_owner", e.teamOwner),
                    x, yy, w, LedgerArt.TEAL, yy + 10);
        } else if (e.sharedBy != null) {
            // Shows who shared the entry.
            yy = LedgerArt.wrapped(g, font, Component.translatable("worldledger.screen.shared_by", e.sharedBy),
                    x, yy, w, LedgerArt.TEAL, yy + 10);
        }

        // While editing, only the inset behind the note box is drawn, and everything below it is
        // left off.
        if (editingNote) {
            // The note box sits on the line the microcopy leaves for it.
            LedgerArt.blit(g, LedgerArt.INSET, x, dl.lineY() - 3, w, 15);
            return;
        }
        // The free line, by priority: the note, a death's killer, a recovered death, then the
        // subtitle for any type except builds.
        Component line = null;
        int color = LedgerArt.INK;
        if (e.notes != null && !e.notes.isBlank()) {
            line = Component.literal("\u270E " + e.notes);
            color = LedgerArt.TEAL;
        } else if (e.type == MemoryType.DEATHS && e.killer != null) {
            line = Component.translatable("worldledger.detail.killed_by",
                    MemoryText.killer(e.killer));
            color = LedgerArt.RED;
        } else if (e.type == MemoryType.DEATHS && e.recovered) {
            line = Component.translatable("worldledger.screen.recovered");
        } else if (e.type != MemoryType.BUILDS) {
            // Otherwise the entry's own subtitle.
            line = MemoryText.subtitle(e);
        }
        // One line on a pictured page, up to two on a bare one, if it fits.
        if (line != null && yy + 8 <= bottom) {
            // A pictured page allows one line (10 pixels), a bare one two (20), never past
            // `bottom`.
            int limit = Math.min(bottom, yy + (dl.picture() ? 10 : 20));
            yy = LedgerArt.wrapped(g, font, line, x, yy, w, color, limit);
        }
        // The contained items as slots; what doesn't fit is counted, not lost.
        if (hasItems && yy + 16 <= bottom) {
            // Item slots need 16 pixels of room; a death with kept inventory and no items shows a
            // single line instead.
            renderItemRow(g, orderedItems(e), x, yy + 2, w, bottom);
        } else if (e.type == MemoryType.DEATHS && "keep_inventory".equals(e.ref) && yy + 8 <= bottom) {
            g.text(font, Component.translatable("worldledger.detail.inventory_kept"), x, yy, LedgerArt.INK_SOFT, false);
        }
    }

    /** The bold title, ellipsized when it is wider than {@code maxW}. */
    private Component boldTitle(MemoryEntry e, int maxW) {
        // Tries the bold title at full width first. If it is too wide, it is cut to `maxW` minus
        // one pixel per character, since the ellipsis is measured on the plain string; the width
        // never goes below 10.
        String t = MemoryText.title(e).getString();
        var bold = Component.literal(t).withStyle(ChatFormatting.BOLD);
        if (font.width(bold) <= maxW) return bold;
        String cut = LedgerArt.ellipsize(font, t, Math.max(10, maxW - t.length()));
        return Component.literal(cut).withStyle(ChatFormatting.BOLD);
    }

    /** The contained items as a grid of slots; overflow shows as "+n". */
    private void renderItemRow(GuiGraphicsExtractor g, List<MemoryEntry.ItemCount> items,
                               int x, int y, int w, int bottom) {
        // Slots step 21 across and 19 down. Example: 8 per row, room for 2 rows and 10 requested
        // give 10 slots; 14 items overflow, so 9 are drawn and the tenth slot reads "+5".
        int step = 21;
        int perRow = (w + 3) / step;
        int ox = x + 1;
        int rowsFit = Math.max(1, (bottom - y + 2) / 19);
        // What the player asked to see, minus the slot the counter needs when
        // things don't fit — and never fewer than one row's worth.
        int slots = Math.min(rowsFit * perRow, Math.max(perRow, WorldLedgerConfig.get().detailItemsShown));
        boolean overflow = items.size() > slots;
        int shown = overflow ? slots - 1 : items.size();
        for (int i = 0; i < shown; i++) {
            var ic = items.get(i);
            var item = MemoryText.item(ic.id);
            // An unreadable or air item leaves its slot blank but still counts as shown.
            if (item == null || item == Items.AIR) continue;
            int cx = ox + (i % perRow) * step, cy = y + (i / perRow) * 19;
            LedgerArt.blit(g, LedgerArt.INSET, cx - 1, cy - 1, 18, 18);
            var stack = new ItemStack(item);
            g.fakeItem(stack, cx, cy);
            // Counts above 1 are printed on the slot, compacted from ten thousand up.
            g.itemDecorations(font, stack, cx, cy, ic.count > 1 ? compactCount(ic.count) : "");
        }
        if (overflow) {
            String more = "+" + (items.size() - shown);
            int cx = ox + (shown % perRow) * step, cy = y + (shown / perRow) * 19;
            g.text(font, more, cx + (16 - font.width(more)) / 2, cy + 4, LedgerArt.INK_SOFT, false);
        }
    }

    private static String compactCount(int n) {
        // From 10000 the count is in whole thousands, rounded down: 12345 shows "12k".
        if (n >= 10000) return (n / 1000) + "k";
        return String.valueOf(n);
    }

    /** Matching items first — the search's answer belongs against its question. */
    private List<MemoryEntry.ItemCount> orderedItems(MemoryEntry e) {
        // Items that matched the search come first; `addAll` then appends the rest, and the set
        // drops the repeats, as far as `ItemCount` equality tells them apart.
        Set<MemoryEntry.ItemCount> ordered = new LinkedHashSet<>(
                SearchMatcher.matchingItems(e, searchBox.getValue(), ClientLedger::itemName));
        ordered.addAll(e.items);
        return new ArrayList<>(ordered);
    }

    /**
     * Each breadcrumb gets its time in sepia and up to two wrapped lines beside it; the list stops
     * once less than 12 pixels remain above the toolbar.
     */
    private void renderRecent(GuiGraphicsExtractor g) {
        int x = rx();
        int w = LedgerArt.COL_W;
        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.screen.recent.title"), x, y(LedgerArt.TOP_Y), w);
        List<Breadcrumb> crumbs = ClientLedger.breadcrumbs();
        if (crumbs.isEmpty()) {
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.screen.recent.empty"), x, y, w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y));
            return;
        }
        for (Breadcrumb b : crumbs) {
            if (y > y(LedgerArt.BAR_Y) - 12) break;
            String time = formatTime(b.time);
            g.text(font, time, x, y, LedgerArt.SEPIA, false);
            int tw = font.width(time) + 4;
            y = LedgerArt.wrapped(g, font, crumbText(b), x + tw, y, w - tw, LedgerArt.INK, Math.min(y(LedgerArt.BAR_Y) - 2, y + 20)) + 2;
        }
    }

    /**
     * Only the fixed parts of the form are drawn here: heading, the player's block position,
     * labels and the insets behind the two boxes at 83 and 115.
     */
    private void renderBuildForm(GuiGraphicsExtractor g) {
        int x = rx();
        int w = LedgerArt.COL_W;
        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.screen.new_build.title"), x, y(LedgerArt.TOP_Y), w);
        var player = Minecraft.getInstance().player;
        if (player != null) {
            g.text(font, Component.translatable("worldledger.screen.new_build.here",
                    player.getBlockX(), player.getBlockY(), player.getBlockZ()), x, y, LedgerArt.INK_SOFT, false);
        }
        g.text(font, Component.translatable("worldledger.screen.build_name"), x, y(68), LedgerArt.INK, false);
        LedgerArt.blit(g, LedgerArt.INSET, x, y(79), w, 16);
        g.text(font, Component.translatable("worldledger.screen.note"), x, y(100), LedgerArt.INK, false);
        LedgerArt.blit(g, LedgerArt.INSET, x, y(111), w, 16);
    }

    /**
     * Names the entry being shared; the player buttons draw themselves, and an empty list gets a
     * message.
     */
    private void renderShare(GuiGraphicsExtractor g) {
        int x = rx();
        int w = LedgerArt.COL_W;
        MemoryEntry e = selected();
        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.screen.share.title"), x, y(LedgerArt.TOP_Y), w);
        if (e != null) {
            g.text(font, LedgerArt.ellipsize(font, MemoryText.title(e).getString(), w),
                    x, y, e.type.inkColor(), false);
        }
        if (sharePlayers.isEmpty()) {
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.screen.share.nobody"), x, y(ROW_Y + 4), w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y));
        }
    }

    // ---- ATLAS page

    private void renderAtlas(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Markers are recomputed every frame, so the map follows the player and the data without
        // any event.
        updateMarkers();
        int mx = lx(), my = y(LedgerArt.TOP_Y), mw = LedgerArt.COL_W, mh = LedgerArt.COL_W;
        g.fill(mx, my, mx + mw, my + mh, LedgerArt.MAP_PAPER);

        // Faint squared-paper grid.
        int bpp = AtlasMath.ZOOMS[Math.max(0, zoom)];
        int cell = 16;
        // The grid uses the same centre as the markers and the arrow (half the width across, 84
        // down), so it scrolls with dragging. `floorMod` keeps each offset in 0–15 for negative
        // coordinates too.
        int offX = (int) Math.floorMod((long) Math.floor(-mapCx / bpp + mw / 2.0), (long) cell);
        int offY = (int) Math.floorMod((long) Math.floor(-mapCz / bpp + 84.0), (long) cell);
        for (int gx = mx + offX; gx < mx + mw; gx += cell) g.fill(gx, my + 1, gx + 1, my + mh - 1, LedgerArt.MAP_GRID);
        for (int gy = my + offY; gy < my + mh; gy += cell) g.fill(mx + 1, gy, mx + mw - 1, gy + 1, LedgerArt.MAP_GRID);

        g.outline(mx, my, mw, mh, LedgerArt.MAP_EDGE);
        // Clipped one pixel inside the outline so markers and the arrow cannot draw over the
        // frame.
        g.enableScissor(mx + 1, my + 1, mx + mw - 1, my + mh - 1);

        // Hit-test the current hover using the same marker list we draw.
        AtlasMath.Marker hover = inMap(mouseX, mouseY) ? AtlasMath.hit(markers, mouseX - mx, mouseY - my, 6) : null;

        for (AtlasMath.Marker m : markers) {
            MemoryEntry e = m.entry();
            // Team marks wear the team icon; others their stamp, else their type's marker.
            var icon = e.teamOwner != null ? LedgerArt.MAP_TEAM
                    : LedgerArt.stamp(e.stamp);
            if (icon == null) icon = LedgerArt.marker(e.type);
            int[] s = LedgerArt.iconSize(icon);
            int ix = mx + m.px() - s[0] / 2, iy = my + m.py() - s[1] / 2;
            boolean sel = e.id.equals(atlasSelectedId);
            // The selected mark gets a red outline, a hovered one a brown outline.
            if (sel || m == hover) {
                g.outline(ix - 2, iy - 2, s[0] + 4, s[1] + 4, sel ? LedgerArt.RED : 0xFF8A6420);
            }
            // Marks held at the map's edge are drawn translucent.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, icon, ix, iy, s[0], s[1], m.edge() ? 0x88FFFFFF : 0xFFFFFFFF);
            if (e.pinned) LedgerArt.blit(g, LedgerArt.ICON_PIN, ix + s[0] - 3, iy - 7, 9, 10);
        }

        // You: an arrow turned the way you face.
        var player = Minecraft.getInstance().player;
        if (player != null) {
            // The arrow goes at the centre point offset by the player's distance from the map
            // centre in pixels. It is drawn only when strictly inside the map and turned by the
            // player's yaw less 180 degrees.
            float px = (float) (mx + mw / 2.0 + (player.getX() - mapCx) / bpp);
            float py = (float) (my + 84.0 + (player.getZ() - mapCz) / bpp);
            if (px > mx && px < mx + mw && py > my && py < my + mh) {
                g.pose().pushMatrix();
                g.pose().translate(px, py);
                g.pose().rotate((float) Math.toRadians(player.getYRot() - 180.0f));
                LedgerArt.blit(g, LedgerArt.MAP_PLAYER, -4, -5, 9, 9);
                g.pose().popMatrix();
            }
        }

        g.disableScissor();

        LedgerArt.blit(g, LedgerArt.MAP_ROSE, mx + mw - 17, my + 4, 13, 13);

        // Scale bar along the bottom: a round number of blocks, drawn at this zoom.
        int barBlocks = AtlasMath.scaleBarBlocks(bpp, 30);
        // The bar is the chosen block count divided by blocks per pixel, at least 4 pixels: 200
        // blocks at 8 blocks per pixel is 25 pixels.
        int barPx = Math.max(4, barBlocks / bpp);
        int sbx = lx() + 72;
        int sby = y(LedgerArt.BAR_Y) + 11;
        g.fill(sbx, sby, sbx + barPx, sby + 1, LedgerArt.INK);
        g.fill(sbx, sby - 3, sbx + 1, sby + 1, LedgerArt.INK);
        g.fill(sbx + barPx - 1, sby - 3, sbx + barPx, sby + 1, LedgerArt.INK);
        g.text(font, Component.translatable("worldledger.atlas.scale", barBlocks), sbx + barPx + 4, y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);

        // Hovering a mark shows its title and where it is.
        if (hover != null) {
            g.setTooltipForNextFrame(font,
                    List.of(MemoryText.title(hover.entry()),
                            where(hover.entry(), player)),
                    Optional.empty(), mouseX, mouseY);
        }
        renderAtlasDetail(g);
    }

    /** Two states: the legend while nothing is selected; the selected place — with
     *  its photograph, if it has one — once it is. */
    private void renderAtlasDetail(GuiGraphicsExtractor g) {
        // Falls back to the legend whenever the selection no longer resolves, which includes a
        // deleted entry.
        int x = rx();
        int w = LedgerArt.COL_W;
        MemoryEntry e = anyById(atlasSelectedId);
        var player = Minecraft.getInstance().player;

        if (e == null) {
            int y = LedgerArt.heading(g, font, Component.translatable("worldledger.page.atlas"), x, y(LedgerArt.TOP_Y), w);
            if (player != null)
            {
                g.text(font, MemoryText.dimension(dimensionId(player)), x, y, LedgerArt.INK_SOFT, false);
                y += 14;
            }
            // Six types in two columns 84 apart and three rows 13 apart, so the legend is 3 * 13 +
            // 2 pixels tall.
            MemoryType[] types = {MemoryType.PLACES, MemoryType.DEATHS, MemoryType.BUILDS,
                    MemoryType.TIMELINE, MemoryType.ENTITIES, MemoryType.STORAGE};
            for (int i = 0; i < types.length; i++) {
                int cx = x + (i % 2) * 84, cy = y + (i / 2) * 13;
                LedgerArt.blit(g, LedgerArt.marker(types[i]), cx, cy, 7, 7);
                g.text(font, LedgerArt.ellipsize(font, MemoryText.typeName(types[i]).getString(), 70),
                        cx + 11, cy, LedgerArt.INK, false);
            }
            y += 3 * 13 + 2;
            // The team key appears only when there are team entries to show.
            if (!ClientLedger.teamEntries().isEmpty()) {
                LedgerArt.blit(g, LedgerArt.MAP_TEAM, x, y, 7, 7);
                g.text(font, Component.translatable("worldledger.atlas.team"), x + 11, y, LedgerArt.INK, false);
                y += 13;
            }
            y += 6;
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.atlas.hint"), x, y, w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y) - 2);
            return;
        }

        int y = y(LedgerArt.TOP_Y);
        var pic = MomentStore.picture(e.id);
        // A pictured place shows the photograph 97 tall and moves down 101; otherwise the icon
        // inset, and down 27.
        if (pic != null) {
            // The full photograph, as wide as the page.
            LedgerArt.photo(g, pic.texture(), pic.width(), pic.height(), x, y, w, 97);
            y += 101;
        } else {
            LedgerArt.blit(g, LedgerArt.INSET, x, y, 22, 22);
            g.fakeItem(entryIcon(e), x + 3, y + 3);
            y += 27;
        }
        Identifier stamp = LedgerArt.stamp(e.stamp);
        int tx = x;
        if (stamp != null) {
            int[] s = LedgerArt.iconSize(stamp);
            LedgerArt.blit(g, stamp, tx, y - 1, s[0], s[1]);
            tx += s[0] + 3;
        }
        // The title may run to the page edge; there is no status button here.
        g.text(font, boldTitle(e, x + w - tx), tx, y, e.type.inkColor(), false);
        y += 12;
        Component when = age(e.timestamp);
        g.text(font, LedgerArt.ellipsize(font, where(e, player).getString(), w - font.width(when) - 6),
                x, y, LedgerArt.BLUE, false);
        g.text(font, when, x + w - font.width(when), y, LedgerArt.SEPIA, false);
        y += 12;
        // A team entry shows its owner; otherwise the note, else the subtitle, wrapped down to the
        // toolbar.
        if (e.teamOwner != null) {
            g.text(font, Component.translatable("worldledger.screen.team_owner", e.teamOwner), x, y, LedgerArt.TEAL, false);
        } else if (e.notes != null && !e.notes.isBlank()) {
            LedgerArt.wrapped(g, font, Component.literal("✎ " + e.notes), x, y, w, LedgerArt.TEAL, y(LedgerArt.BAR_Y) - 2);
        } else {
            Component sub = MemoryText.subtitle(e);
            if (sub != null) LedgerArt.wrapped(g, font, sub, x, y, w, LedgerArt.INK, y(LedgerArt.BAR_Y) - 2);
        }
    }

    // ---- SCRAPBOOK page

    /** Where photo {@code i} of the current scrap page sits: (x, y). */
    private int[] scrapCell(int i) {
        // Slots 0–5 fill the left page and 6–11 the right, two columns 88 apart and three rows 57
        // apart. Slot 7 is on the right page, second column, top row.
        int pageSide = i / 6, k = i % 6;
        int col = k % 2, row = k / 2;
        int x = (pageSide == 0 ? lx() : rx()) + col * 88;
        int y = y(LedgerArt.TOP_Y) + 3 + row * 57;
        return new int[]{x, y};
    }

    private int scrapAt(double mx, double my) {
        int base = scrapPage * 6 * 2;
        for (int i = 0; i < 6 * 2 && base + i < scraps.size(); i++) {
            int[] c = scrapCell(i);
            // The hit box is 80 by 56, the photograph plus its caption line, and the returned
            // index is absolute within `scraps`.
            if (mx >= c[0] && mx < c[0] + 80 && my >= c[1] && my < c[1] + 46 + 10) return base + i;
        }
        return -1;
    }

    private void openScrap(Scrap s) {
        // An entry photograph opens that entry on the ledger page; the entry must still be among
        // the player's own memories.
        if (s.entryId() != null) {
            MemoryEntry e = ClientLedger.byId(s.entryId());
            if (e != null) showInLedger(e);
        } else {
            // A biome photograph lives on the Collection's biome grid.
            section = CollectionLog.Category.BIOMES.ordinal();
            List<String> all = ClientCollection.all(CollectionLog.Category.BIOMES);
            int idx = all.indexOf(s.biome());
            gridPage = idx < 0 ? 0 : idx / (14 * 2);
            setPage(Page.COLLECTION);
        }
    }

    private void renderScrapbook(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The photo count in the corner.
        LedgerArt.blit(g, LedgerArt.PHOTO, lx(), y(LedgerArt.BAR_Y) + 3, 13, 11);
        g.text(font, String.valueOf(scraps.size()), lx() + 18, y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);

        if (scraps.isEmpty()) {
            g.fakeItem(new ItemStack(Items.PAINTING), lx() + 76, y(80));
            centredLines(g, Component.translatable("worldledger.scrapbook.empty"), lx(), y(102), LedgerArt.COL_W, LedgerArt.INK_SOFT);
            return;
        }
        int base = scrapPage * 6 * 2;
        int hovered = scrapAt(mouseX, mouseY);
        for (int i = 0; i < 6 * 2 && base + i < scraps.size(); i++) {
            Scrap s = scraps.get(base + i);
            int[] c = scrapCell(i);
            var p = MomentStore.picture(s.key());
            if (p != null) {
                // The thumbnail is treated as 128 wide with height by aspect, as in
                // `updateThumbnails`, and drawn into an 80 by 46 print.
                LedgerArt.photo(g, p.thumb(), 128, Math.max(1, 128 * p.height() / p.width()),
                        c[0], c[1], 80, 46);
            } else {
                // Picture not loaded: an empty print the size of a photograph.
                LedgerArt.blit(g, LedgerArt.PHOTO, c[0], c[1], 81, 47);
                g.fill(c[0] + 3, c[1] + 3, c[0] + 80 - 3, c[1] + 46 - 3, 0xFFD9CBA6);
            }
            // Tape goes on the outer top corner: left for the first column, right for the second.
            int tapeX = i % 2 == 0 ? c[0] + 4 : c[0] + 80 - 18;
            LedgerArt.blit(g, LedgerArt.TAPE, tapeX, c[1] - 3, 14, 6);
            if (base + i == hovered) g.outline(c[0] - 1, c[1] - 1, 83, 49, 0xFF8A6420);
            // Captions are cut to the photograph's width; biome captions are green.
            String cap = LedgerArt.ellipsize(font, s.caption().getString(), 80);
            g.text(font, cap, c[0] + (80 - font.width(cap)) / 2, c[1] + 46 + 2,
                    s.biome() != null ? LedgerArt.GREEN : LedgerArt.INK, false);
        }
        // The page counter sits left of the two arrows, 48 pixels in from the page edge.
        if (scrapPages() > 1) {
            String pg = (scrapPage + 1) + " / " + scrapPages();
            g.text(font, pg, rx() + LedgerArt.COL_W - 48 - font.width(pg), y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);
        }
    }

    // ---- HELP page

    private void renderHelp(GuiGraphicsExtractor g) {
        int x = lx();
        int w = LedgerArt.COL_W;
        // Three numbered steps, each an icon in an inset beside up to two wrapped lines, 30 pixels
        // apart.
        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.help.title"), x, y(LedgerArt.TOP_Y), w) + 6;

        // Three steps, each with an icon.
        var items = new Item[]{Items.PAINTING, Items.COMPASS, Items.CHEST};
        for (int i = 0; i < 3; i++) {
            LedgerArt.blit(g, LedgerArt.INSET, x, y - 2, 20, 20);
            g.fakeItem(new ItemStack(items[i]), x + 2, y);
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.help." + (i + 1)),
                x + 26, y, w - 26, LedgerArt.INK, y + 22);
            y += 30;
        }

        // `Component.keybind` shows whatever key the player has bound to open the ledger.
        Component key = Component.translatable("worldledger.help.key",
                Component.keybind("key.worldledger.open_ledger"));
        g.text(font, key, x + (w - font.width(key)) / 2, y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);

        // A sample of the HUD compass line, and where the book goes.
        int rx = rx();
        int hy = LedgerArt.heading(g, font, Component.translatable("worldledger.help.compass"), rx, y(LedgerArt.TOP_Y), w) + 8;
        int hw = 124, hx = rx + (w - hw) / 2;
        LedgerArt.blit(g, LedgerArt.HUD, hx, hy, hw, 26);
        // A mock HUD with fixed sample values, drawn only to show what the HUD looks like.
        g.text(font, Component.translatable("worldledger.hud.coords", 120, 64, -38), hx + 5, hy + 4, 0xFFFFFFFF, false);
        g.text(font,
                Component.literal("↗ ").withStyle(ChatFormatting.GOLD)
                        .append(Component.translatable("worldledger.filter.places").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(" 42 m").withStyle(ChatFormatting.GRAY)),
                hx + 5, hy + 14, 0xFFFFFFFF, false);

        Item book = WorldLedgerItems.LEDGER_BOOK;
        int iy = hy + 40;
        // The inset behind the book keeps it from floating free of the parchment.
        LedgerArt.blit(g, LedgerArt.INSET, rx + (w - 22) / 2, iy - 3, 22, 22);
        // Falls back to a plain book when the ledger book item is null.
        g.fakeItem(new ItemStack(book == null ? Items.BOOK : book), rx + (w - 16) / 2, iy);
        centredLines(g, Component.translatable("worldledger.help.offhand"), rx, iy + 26, w, LedgerArt.INK_SOFT);
    }

    // ---- COLLECTION page

    private void renderCollection(GuiGraphicsExtractor g) {
        // Shows the overall tally at the bottom left, then either the rumour list or the selected
        // category's grid.
        int x = rx();
        int w = LedgerArt.COL_W;

        CollectionLog.Category[] cats = CollectionLog.Category.values();
        Component total = Component.translatable("worldledger.collection.total",
                ClientCollection.totalFound(), ClientCollection.totalAll());
        g.text(font, total, lx() + (LedgerArt.COL_W - font.width(total)) / 2, y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);

        if (section >= cats.length) {
            // Rumour board
            int y = LedgerArt.heading(g, font, Component.translatable("worldledger.collection.rumours"), x, y(LedgerArt.TOP_Y), w);
            // Each rumour gets a map icon, the structure's name, and its direction and distance as
            // translated words, 26 pixels per rumour.
            List<Rumour> rumours = ClientLedger.rumours();
            if (rumours.isEmpty()) {
                LedgerArt.wrapped(g, font, Component.translatable("worldledger.collection.rumours.empty"), x, y, w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y));
                return;
            }
            for (Rumour r : rumours) {
                LedgerArt.blit(g, LedgerArt.INSET, x, y, 20, 20);
                g.fakeItem(new ItemStack(Items.MAP), x + 2, y + 2);
                g.text(font, LedgerArt.ellipsize(font, CollectionLog.structureName(r.structure), w - 26), x + 26, y + 1, LedgerArt.INK, false);
                Component dir = Component.translatable("worldledger.rumour.where",
                        Component.translatable("worldledger.direction." + r.direction),
                        Component.translatable("worldledger.rumour.distance." + r.distance));
                g.text(font, dir, x + 26, y + 11, LedgerArt.INK_SOFT, false);
                y += 26;
            }
            return;
        }

        // Names run column-major, fourteen down a column, then the next. A found name gets a tick,
        // or ▣ for a photographed biome; an unfound one shows as "???".
        CollectionLog.Category c = cats[section];
        List<String> all = ClientCollection.all(c);
        int found = ClientCollection.found(c);
        int y = y(LedgerArt.TOP_Y);
        g.text(font, Component.translatable(c.translationKey()).withStyle(ChatFormatting.BOLD), x, y, LedgerArt.INK, false);
        Component count = Component.literal(found + "/" + all.size());
        g.text(font, count, x + w - font.width(count), y, LedgerArt.SEPIA, false);
        LedgerArt.bar(g, x, y + 11, w, all.isEmpty() ? 0f : (float) found / all.size());

        y += 22;
        if (all.isEmpty()) {
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.collection.nothing"), x, y, w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y));
            return;
        }
        int start = gridPage * 14 * 2;
        int colW = w / 2;
        for (int i = 0; i < 14 * 2 && start + i < all.size(); i++) {
            String id = all.get(start + i);
            boolean have = ClientCollection.isFound(c, id);
            // A found biome with a photograph is marked ▣ and inked apart.
            boolean pic = have && c == CollectionLog.Category.BIOMES
                    && MomentStore.has(MomentRules.biomeKey(id));
            String mark = have ? (pic ? "▣ " : "✔ ") : "  ";
            String text = have ? ClientCollection.displayName(c, id).getString() : "???";
            int cx = x + (i / 14) * colW;
            int cy = y + (i % 14) * 10;
            // Unfound names are faint, photographed biomes blue, found mobs red and every other
            // found name green.
            int color = !have ? LedgerArt.INK_FAINT
                    : pic ? LedgerArt.BLUE
                    : c == CollectionLog.Category.MOBS ? LedgerArt.RED : LedgerArt.GREEN;
            g.text(font, LedgerArt.ellipsize(font, mark + text, colW - 3), cx, cy, color, false);
        }
        if (gridPages() > 1) {
            String pg = (gridPage + 1) + " / " + gridPages();
            g.text(font, pg, x + w - 48 - font.width(pg), y(LedgerArt.BAR_Y) + 5, LedgerArt.INK_SOFT, false);
        }
    }

    /** A found, photographed biome floats its photograph beside the cursor. */
    private void renderBiomePreview(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        // Only the biome grid has photographs to preview.
        if (section >= cats.length || cats[section] != CollectionLog.Category.BIOMES) return;
        int x = rx(), y = y(LedgerArt.TOP_Y) + 22, colW = LedgerArt.COL_W / 2;
        if (mouseX < x || mouseX >= x + colW * 2 || mouseY < y || mouseY >= y + 14 * 10) return;
        // Uses the grid's column-major order: the mouse in the second column on row 3 gives cell
        // 14 + 3 = 17 of this page.
        int i = (mouseX - x) / colW * 14 + (mouseY - y) / 10;
        List<String> all = ClientCollection.all(CollectionLog.Category.BIOMES);
        int idx = gridPage * 14 * 2 + i;
        if (idx >= all.size()) return;
        var p = MomentStore.picture(
                MomentRules.biomeKey(all.get(idx)));
        if (p == null) return;
        int pw = 150, ph = 88;
        // The preview sits right of the cursor and above it, and is kept at least four pixels
        // inside the screen.
        int bx = Math.min(mouseX + 8, width - pw - 4);
        int by = Math.max(4, Math.min(mouseY - ph - 4, height - ph - 4));
        // Draw above the widgets.
        g.nextStratum();
        LedgerArt.photo(g, p.texture(), p.width(), p.height(), bx, by, pw, ph);
    }

    /** A thin progress bar on each category button. */
    private void renderSectionBars(GuiGraphicsExtractor g) {
        // A 54-pixel bar near the right end of each category button; an empty category shows an
        // empty bar rather than dividing by zero.
        CollectionLog.Category[] cats = CollectionLog.Category.values();
        for (int i = 0; i < cats.length && i < sectionBtns.size(); i++) {
            var b = sectionBtns.get(i);
            int total = ClientCollection.all(cats[i]).size();
            float p = total == 0 ? 0f : (float) ClientCollection.found(cats[i]) / total;
            LedgerArt.bar(g, b.getX() + b.getWidth() - 60, b.getY() + 10, 54, p);
        }
    }

    // ---- STATS page

    private void renderStats(GuiGraphicsExtractor g) {
        // Stats arrive from the server; until the first reply `ClientLedger.stats()` is null and a
        // loading line shows.
        StatsPayload s = ClientLedger.stats();
        int x = lx(), w = LedgerArt.COL_W;

        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.stats.journey"), x, y(LedgerArt.TOP_Y), w);
        if (s == null) {
            LedgerArt.wrapped(g, font, Component.translatable("worldledger.stats.loading"), x, y, w, LedgerArt.INK_SOFT, y(LedgerArt.BAR_Y));
            return;
        }
        // The killer key takes an "entity:" prefix before `MemoryText.killer` names it; no
        // deadliest mob shows "-".
        Component deadliest = s.deadliestMob() == null ? Component.literal("-")
                : MemoryText.killer("entity:" + s.deadliestMob());
        // Each call returns the next row's y, 18 lower, or the same y when no room is left.
        y = iconStat(g, x, y, w, Items.CLOCK, "worldledger.stats.playtime", Component.literal(duration(s.playTicks())));
        y = iconStat(g, x, y, w, Items.SUNFLOWER, "worldledger.stats.world_day", Component.literal(String.valueOf(s.worldDay())));
        y = iconStat(g, x, y, w, Items.GOLDEN_APPLE, "worldledger.stats.longest_life", Component.literal(duration(s.longestLifeTicks())));
        y = iconStat(g, x, y, w, Items.SKELETON_SKULL, "worldledger.stats.deaths", Component.literal(String.valueOf(s.deaths())));
        y = iconStat(g, x, y, w, Items.ZOMBIE_HEAD, "worldledger.stats.deadliest", deadliest);
        y = iconStat(g, x, y, w, Items.IRON_SWORD, "worldledger.stats.mob_kills", Component.literal(String.valueOf(s.mobKills())));
        y = iconStat(g, x, y, w, Items.IRON_PICKAXE, "worldledger.stats.blocks_mined", Component.literal(String.valueOf(s.blocksMined())));
        iconStat(g, x, y, w, Items.FILLED_MAP, "worldledger.stats.collected",
                Component.literal(ClientCollection.totalFound() + "/" + ClientCollection.totalAll()));

        // Right half: travel and top killers, or the session list when toggled.
        x = rx();
        if (showSessions) {
            renderSessions(g, s, x);
            return;
        }
        y = LedgerArt.heading(g, font, Component.translatable("worldledger.stats.travel"), x, y(LedgerArt.TOP_Y), w);
        int shown = 0;
        for (var d : s.distances()) {
            // Up to four travel kinds with a positive distance, in the payload's order; the rest
            // are skipped.
            if (d.value() <= 0L || shown >= 4) continue;
            y = iconStat(g, x, y, w, travelIcon(d.key()), "worldledger.stats.travel." + d.key(),
                    Component.literal(distance(d.value())));
            shown++;
        }
        if (shown == 0) {
            g.text(font, "-", x, y, LedgerArt.INK_SOFT, false);
            y += 10;
        }
        y += 4;
        y = LedgerArt.heading(g, font, Component.translatable("worldledger.stats.killers"), x, y, w);
        if (s.topKillers().isEmpty()) g.text(font, "-", x, y, LedgerArt.INK_SOFT, false);
        for (var k : s.topKillers()) {
            // Killers are listed with their counts until less than 12 pixels remain above the
            // toolbar.
            if (y > y(LedgerArt.BAR_Y) - 12) break;
            Component name = MemoryText.killer(k.key());
            g.text(font, LedgerArt.ellipsize(font, name.getString(), w - 30), x, y, LedgerArt.RED, false);
            String n = "\u00D7" + k.value();
            g.text(font, n, x + w - font.width(n), y, LedgerArt.INK, false);
            y += 10;
        }
    }

    /**
     * Unknown travel kinds get leather boots.
     */
    private static Item travelIcon(String key) {
        return switch (key) {
            case "swim" -> Items.TROPICAL_FISH;
            case "boat" -> Items.OAK_BOAT;
            case "minecart" -> Items.MINECART;
            case "ride" -> Items.SADDLE;
            case "fall" -> Items.FEATHER;
            case "climb" -> Items.LADDER;
            case "elytra" -> Items.ELYTRA;
            case "fly" -> Items.PHANTOM_MEMBRANE;
            default -> Items.LEATHER_BOOTS;
        };
    }

    private void renderSessions(GuiGraphicsExtractor g, StatsPayload s, int x) {
        int w = LedgerArt.COL_W;
        int y = LedgerArt.heading(g, font, Component.translatable("worldledger.stats.sessions"), x, y(LedgerArt.TOP_Y), w);
        if (s.sessions().isEmpty()) {
            g.text(font, "-", x, y, LedgerArt.INK_SOFT, false);
            return;
        }
        for (var ses : s.sessions()) {
            // Each session needs 22 pixels: a header naming its number and length, teal for the
            // current one, then a wrapped line of deaths, kills and discoveries.
            if (y > y(LedgerArt.BAR_Y) - 22) break;
            Component head = Component.translatable(
                    ses.current() ? "worldledger.stats.session.current" : "worldledger.stats.session",
                    ses.number(), duration(ses.playTicks()));
            // The current session is inked apart from the finished ones.
            g.text(font, head, x, y, ses.current() ? LedgerArt.TEAL : LedgerArt.SEPIA, false);
            y += 10;
            Component body = Component.translatable("worldledger.stats.session.body",
                    ses.deaths(), ses.kills(), ses.discoveries());
            y = LedgerArt.wrapped(g, font, body, x + 6, y, w - 6, LedgerArt.INK, y(LedgerArt.BAR_Y) - 3) + 3;
        }
    }

    private int iconStat(GuiGraphicsExtractor g, int x, int y, int w, Item icon, String key, Component value) {
        // The value is right-aligned, the label ellipsized to leave room for it, and dots every
        // three pixels join the two.
        if (y > y(LedgerArt.BAR_Y) - 18) return y;
        g.fakeItem(new ItemStack(icon), x, y);
        String v = value.getString();
        int vw = font.width(v);
        String label = LedgerArt.ellipsize(font, Component.translatable(key).getString(), w - vw - 28);
        int lw = font.width(label);
        g.text(font, label, x + 20, y + 4, LedgerArt.INK_SOFT, false);
        for (int dx = x + 23 + lw; dx < x + w - vw - 3; dx += 3) {
            g.fill(dx, y + 11, dx + 1, y + 12, LedgerArt.INK_FAINT);
        }
        g.text(font, v, x + w - vw, y + 4, LedgerArt.INK, false);
        return y + 18;
    }

    public static String duration(long ticks) {
        // Ticks at 20 per second: 90,000 ticks is 75 minutes, "1h 15m". 2,000,000 ticks is 1666
        // minutes, "1d 3h". Negative input counts as zero.
        long minutes = Math.max(0, ticks) / 20 / 60;
        long days = minutes / (60 * 24);
        long hours = (minutes / 60) % 24;
        long mins = minutes % 60;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + mins + "m";
        return mins + "m";
    }

    public static String distance(long cm) {
        // Input is in centimetres. 123,456 cm is 1234.56 m, shown "1.2 km"; 4,550 cm rounds to "46
        // m". `Locale.ROOT` keeps a decimal point in every language.
        double m = cm / 100.0;
        if (m >= 1000) return String.format(Locale.ROOT, "%.1f km", m / 1000);
        return Math.round(m) + " m";
    }

    // ---- shared

    private Component crumbText(Breadcrumb b) {
        // Turns a breadcrumb's argument into a readable name by kind, falling back to the raw
        // text. A pet's argument is read as an entity type only when it contains a colon.
        String a = b.arg == null ? "" : b.arg;
        Component arg = switch (b.kind) {
            case "dimension", "death" -> MemoryText.dimension(a);
            case "storage" -> {
                var block = MemoryText.block(a);
                yield block != null ? block.getName() : Component.literal(a);
            }
            case "milestone" -> Component.translatable("worldledger.milestone." + a);
            case "rumour" -> Component.literal(CollectionLog.structureName(a));
            case "pet" -> {
                var type = a.contains(":") ? MemoryText.entityType(a) : null;
                yield type != null ? type.getDescription() : Component.literal(a);
            }
            default -> Component.literal(a);
        };
        return Component.translatable("worldledger.crumb." + b.kind, arg);
    }

    private static String formatTime(long epochMs) {
        // Uses the system time zone; a breadcrumb from today shows only its time, an older one its
        // date too.
        var t = Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault());
        return t.toLocalDate().equals(LocalDate.now()) ? TIME.format(t) : DATE_TIME.format(t);
    }

    private static MutableComponent age(long timestamp) {
        // A timestamp in the future counts as zero seconds, so "now". 7,200 seconds gives 2 hours,
        // 90,000 gives 1 day.
        long s = Math.max(0, (System.currentTimeMillis() - timestamp) / 1000);
        if (s < 60) return Component.translatable("worldledger.age.now");
        if (s < 3600) return Component.translatable("worldledger.age.minutes", s / 60);
        if (s < 86400) return Component.translatable("worldledger.age.hours", s / 3600);
        return Component.translatable("worldledger.age.days", s / 86400);
    }
}
