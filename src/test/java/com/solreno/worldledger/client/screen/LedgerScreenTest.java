/*
 * Drives the ledger screen through its own input handlers on a fabric client and checks each page.
 * The pages covered are first-opening help and the tabs, the paged and filtered list, search
 * syntax, the detail view, edits sent to the server, the new-build form, deletion, sharing, copied
 * positions, recent activity, the atlas, the scrapbook, the collection, stats and help. Most tests
 * call start(), which runs begin() and then joins Steve, and many follow with fill() for one
 * memory of each kind. The Ui helpers find widgets by translation key or text, then click, type or
 * press keys on them. The AfterEach hook stops the host even after a failure, so each test begins
 * with a new game.
 */
package com.solreno.worldledger.client.screen;

import static com.solreno.worldledger.client.screen.Ui.click;
import static com.solreno.worldledger.client.screen.Ui.drawn;
import static com.solreno.worldledger.client.screen.Ui.find;
import static com.solreno.worldledger.client.screen.Ui.key;
import static com.solreno.worldledger.client.screen.Ui.text;
import static com.solreno.worldledger.client.screen.Ui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.worldledger.client.ClientLedger;
import com.solreno.worldledger.client.screen.WorldLedgerScreen.Page;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.LedgerFilter;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.server.MemoryStore;

import example.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Test;

/** The ledger screen, opened with the ledger key and driven through its own input handlers. */
class LedgerScreenTest {
    /**
     * Key codes as the screen's key handler receives them.
     */
    private static final int ESC = 256;
    private static final int ENTER = 257;
    private static final int BACKSPACE = 259;
    private static final int DOWN = 264;
    /**
     * The inventory key closes the screen unless a text box has focus.
     */
    private static final int INVENTORY = 69;

    @TempDir
    Path dir;

    /**
     * These are kept in fields so that end() can stop whatever host a test started.
     */
    private Host host;
    private ServerPlayer p;

    /** A failed test still ends its game, so the next one starts clean. */
    @AfterEach
    void end() {
        if (host != null) host.stop();
    }

    /** The game, with pictures off and the intro seen; Steve not yet in. */
    private void begin() {
        host = Host.startClient("fabric", dir);
        WorldLedgerConfig.get().momentScreenshots = false;
        // Marking the intro as seen keeps later openings off the help page, which the first test
        // shows is where a fresh config opens.
        WorldLedgerConfig.get().introSeen = true;
    }

    private void start() {
        begin();
        p = host.play("Steve");
    }

    /**
     * The newest memory comes first in MemoryStore.memories, so get(0) is the build just made. Its
     * id then fetches the client's copy, which has already been synced.
     */
    private MemoryEntry build(String name) {
        host.fromClient(p, new CreateBuildPayload(name, "", 0));
        return ClientLedger.byId(MemoryStore.memories(p).get(0).id);
    }

    /** Builds, a village, a death in the Nether, a chest of iron and a named pet, each somewhere of its own. */
    private void fill() {
        // Walking inside the village's bounds and ticking 60 times records the village. The three
        // builds then stand 30, 5 and 300 blocks along x from the spawn.
        host.placeStructure(Level.OVERWORLD, "village_plains", -60, 60, -60, -40, 80, -40);
        host.moveTo(p, Level.OVERWORLD, -50.5, 64, -50.5);
        host.tick(60);
        host.moveTo(p, Level.OVERWORLD, 30.5, 64, 0.5);
        build("Tower");
        host.moveTo(p, Level.OVERWORLD, 5.5, 64, 0.5);
        build("Farm");
        host.moveTo(p, Level.OVERWORLD, 300.5, 64, 0.5);
        build("Mill");
        // The death is in the Nether and is caused by a zombie, so the detail test can check both
        // the dimension and the killer.
        host.moveTo(p, Level.NETHER, 10.5, 70, 10.5);
        host.kill(p, new DamageSource(new DamageType("mob"), new Mob(EntityType.ZOMBIE, p.level()), null));
        host.respawn(p);
        // The chest holds 16 iron. Its menu is open for one tick and then swapped back to the
        // inventory, which records it as a storage memory with its contents.
        BlockPos pos = new BlockPos(3, 64, 3);
        ChestBlockEntity chest = new ChestBlockEntity(p.level(), pos, Blocks.CHEST.defaultBlockState());
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 16));
        p.level().blockEntities.put(pos, chest);
        host.useBlock(p, pos);
        p.containerMenu = new ChestMenu(chest);
        host.tick(1);
        p.containerMenu = p.inventoryMenu;
        host.tick(1);
        Mob rex = new Mob(EntityType.WOLF, p.level());
        rex.customName = net.minecraft.network.chat.Component.literal("Rex");
        host.interact(p, rex);
        host.tick(1);
    }

    /**
     * visibleEntries spans every page of the current filter and search, so these titles are not
     * limited to the page shown.
     */
    private List<String> titles(WorldLedgerScreen s) {
        return s.visibleEntries().stream().map(e -> com.solreno.worldledger.text.MemoryText.title(e).getString()).toList();
    }

    @Test
    void theFirstOpeningShowsHelpTheTabsSwitchPagesAndTheCloseKeysCloseButNotWhileTyping() throws Exception {
        host = Host.startClient("fabric", dir);
        p = host.play("Steve");
        // The first opening lands on help, marks the ledger started on the server, and saves
        // introSeen to the config file.
        WorldLedgerScreen s = Ui.open(host);
        assertEquals(Page.HELP, s.page());
        assertTrue(MemoryStore.isStarted(p));
        assertTrue(Files.readString(dir.resolve("config/worldledger.json")).contains("\"introSeen\": true"));
        for (Page page : List.of(Page.LEDGER, Page.ATLAS, Page.SCRAPBOOK, Page.COLLECTION, Page.STATS)) {
            click(s, "worldledger.page." + page.name().toLowerCase(Locale.ROOT));
            assertEquals(page, s.page());
        }
        click(s, "worldledger.screen.close");
        assertNull(host.client.gui.screen());

        s = Ui.open(host);
        assertEquals(Page.STATS, s.page()); // the last page comes back
        click(s, "worldledger.page.ledger");
        // Once the search box has focus, the inventory key is ordinary input and the screen stays.
        // ESC still closes it, and without focus the inventory key closes it too.
        click(s, "worldledger.screen.search_hint");
        key(s, INVENTORY); // typing in the search box: the inventory key is a letter here
        assertEquals(s, host.client.gui.screen());
        key(s, ESC);
        assertNull(host.client.gui.screen());
        s = Ui.open(host);
        key(s, INVENTORY);
        assertNull(host.client.gui.screen());
    }

    @Test
    void rowsBrowseByChipPageWheelKeysAndDistance() {
        start();
        fill();
        host.tick(100); // and the arrival
        WorldLedgerScreen s = Ui.ledger(host);
        // After fill(), each filter chip must show something, and only types that the filter
        // accepts.
        for (LedgerFilter f : LedgerFilter.values()) {
            click(s, f.translationKey());
            assertFalse(s.visibleEntries().isEmpty(), f.name());
            assertTrue(s.visibleEntries().stream().allMatch(e -> f.shows(e.type, false)), f.name());
        }
        // Highlights shows seven entries across two pages, and the chest is left out.
        click(s, LedgerFilter.HIGHLIGHTS.translationKey());
        List<String> all = titles(s);
        assertEquals(7, all.size());
        assertFalse(all.contains(text("block.minecraft.chest")));

        // click returns false when the button does nothing. The wheel over a row goes back a page,
        // N goes forward and K goes back.
        assertFalse(click(s, "<")); // the first page: nothing before it
        click(s, ">");
        assertTrue(drawn(host).contains("2 / 2"));
        var row = find(s, all.get(5));
        s.mouseScrolled(row.getX() + 5, row.getY() + 5, 0, 1);
        assertTrue(drawn(host).contains("1 / 2"));
        key(s, 78); // N
        assertTrue(drawn(host).contains("2 / 2"));
        key(s, 75); // K
        assertTrue(drawn(host).contains("1 / 2"));

        // Moving the selection from index 4 to index 5 with DOWN carries the view to page 2, where
        // that entry lies.
        s.selectForTest(s.visibleEntries().get(4).id);
        key(s, DOWN);
        assertEquals(s.visibleEntries().get(5).id, s.selectedIdForTest());
        assertTrue(drawn(host).contains("2 / 2"));

        click(s, "worldledger.screen.nearest.tooltip");
        // Steve stands at the spawn: the Farm (5 blocks) before the Tower (30) and the Mill (300);
        // the Nether death is in another dimension and goes last.
        List<String> near = titles(s);
        assertTrue(near.indexOf("Farm") < near.indexOf("Tower") && near.indexOf("Tower") < near.indexOf("Mill"));
        assertEquals(text("worldledger.memory.death_numbered", 1), near.get(near.size() - 1));
    }

    @Test
    void searchFiltersByWordsTypesDimensionsExclusionsAndAlternatives() {
        start();
        fill();
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.screen.search_hint");
        // Typing narrows the list as it goes, while setSearchForTest sets the whole query. The
        // queries cover @ for a type, - to exclude a word, | for alternatives, and # for a
        // dimension.
        type(s, "tower");
        assertEquals(List.of("Tower"), titles(s));
        s.setSearchForTest("@builds -farm");
        assertEquals(Set.of("Mill", "Tower"), Set.copyOf(titles(s)));
        s.setSearchForTest("farm | #nether");
        assertEquals(Set.of(text("worldledger.memory.death_numbered", 1), "Farm"), Set.copyOf(titles(s)));
        s.setSearchForTest("@chests");
        assertEquals(List.of(text("block.minecraft.chest")), titles(s));
        // Words match a chest's contents, so "iron" finds the chest and draws its item line with
        // the count of 16.
        s.setSearchForTest("iron");
        assertTrue(drawn(host).contains(text("worldledger.item_count", text("item.minecraft.iron_ingot"), 16)));
        // When nothing matches, the list is empty and the no-match text is drawn.
        s.setSearchForTest("zeppelin");
        assertTrue(s.visibleEntries().isEmpty());
        assertTrue(String.join(" ", drawn(host)).contains(text("worldledger.screen.no_match")));
    }

    @Test
    void theDetailPageReadsAnEntry() {
        start();
        fill();
        WorldLedgerScreen s = Ui.ledger(host);
        // The death's detail shows its numbered title, the Nether, the age "now", its killer and a
        // skeleton skull.
        MemoryEntry death = ClientLedger.memories().stream().filter(e -> e.type == MemoryType.DEATHS).findFirst().orElseThrow();
        s.selectForTest(death.id);
        List<String> texts = drawn(host);
        assertTrue(texts.contains(text("worldledger.memory.death_numbered", 1)));
        assertTrue(texts.contains(text("worldledger.dimension.the_nether")));
        assertTrue(texts.contains(text("worldledger.age.now")));
        assertTrue(texts.contains(text("worldledger.detail.killed_by", text("entity.minecraft.zombie"))));
        assertTrue(host.frame(-1, -1).items.stream().anyMatch(i -> i.is(Items.SKELETON_SKULL)));

        // The chest's detail shows its count of 16 and a distance of 4 toward the south-east from
        // where Steve stands.
        MemoryEntry chest = ClientLedger.memories().stream().filter(e -> e.type == MemoryType.STORAGE).findFirst().orElseThrow();
        s.selectForTest(chest.id);
        texts = drawn(host);
        assertTrue(texts.contains("16"));
        assertTrue(texts.contains(text("worldledger.distance", 4, text("worldledger.direction.se"))));
    }

    @Test
    void pinStampNoteRenameAndStatusGoToTheServerAndComeBack() {
        start();
        MemoryEntry farm = build("Farm");
        WorldLedgerScreen s = Ui.ledger(host);
        s.selectForTest(farm.id);
        // Each check reads the client's copy after the edit, so it covers the full trip to the
        // server and back.
        click(s, "worldledger.screen.pin.tooltip");
        assertTrue(ClientLedger.byId(farm.id).pinned);
        click(s, "worldledger.screen.stamp.tooltip");
        click(s, "worldledger.stamp.star");
        assertEquals("star", ClientLedger.byId(farm.id).stamp);
        click(s, "worldledger.screen.note.tooltip");
        type(s, "wheat");
        key(s, ENTER);
        assertEquals("wheat", ClientLedger.byId(farm.id).notes);
        // Rename sits under the More menu. Four BACKSPACEs remove the four letters of "Farm"
        // before "Barn" is typed.
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.rename");
        for (int i = 0; i < 4; i++) key(s, BACKSPACE);
        type(s, "Barn");
        key(s, ENTER);
        assertEquals("Barn", ClientLedger.byId(farm.id).customName);
        // One click on status moves a new build to IN_PROGRESS.
        click(s, "worldledger.screen.status.tooltip");
        assertEquals(BuildStatus.IN_PROGRESS, ClientLedger.byId(farm.id).status);

        // The server's limit is lowered after this client learned the old one: the note is refused.
        WorldLedgerConfig.get().maxNoteLength = 16;
        click(s, "worldledger.screen.note.tooltip");
        type(s, " and barley and oats");
        key(s, ENTER);
        assertEquals("worldledger.error.note_too_long",
                ((net.minecraft.network.chat.MutableComponent) p.overlayMessages.get(p.overlayMessages.size() - 1)).getKey());
        assertEquals("wheat", ClientLedger.byId(farm.id).notes);
    }

    @Test
    void theNewBuildFormCreatesABuildOnlyWithAName() {
        start();
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.screen.new_build.tooltip");
        // With no name, the create button does nothing, and a name of only spaces leaves it
        // inactive.
        assertFalse(click(s, "worldledger.screen.create"));
        type(s, "   ");
        assertFalse(find(s, "worldledger.screen.create").active);
        type(s, "Mill");
        // On the form, one click on status sets IN_PROGRESS, and the note box takes focus through
        // its hint text.
        click(s, "worldledger.screen.status");
        click(s, "worldledger.screen.note_hint");
        type(s, "by the river");
        click(s, "worldledger.screen.create");
        // After creation the list shows builds only, with the new build first.
        MemoryEntry mill = s.visibleEntries().get(0);
        assertEquals("Mill", mill.title);
        assertEquals("by the river", mill.notes);
        assertEquals(BuildStatus.IN_PROGRESS, mill.status);
        assertTrue(s.visibleEntries().stream().allMatch(e -> e.type == MemoryType.BUILDS));
    }

    /** Pictures already on disk for these moment keys, as earlier sessions left them. */
    private void pictures(String... keys) throws java.io.IOException {
        Path folder = dir.resolve("worldledger/moments/sp-world");
        Files.createDirectories(folder);
        for (String key : keys) {
            com.mojang.blaze3d.platform.NativeImage img = new com.mojang.blaze3d.platform.NativeImage(32, 18, false);
            img.writeToFile(folder.resolve(com.solreno.worldledger.memory.MomentRules.fileName(key)));
        }
    }

    /** Builds made by Steve before this client joins; returns their ids, oldest first. */
    private List<String> earlierBuilds(int n) {
        ServerPlayer before = host.join("Steve");
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            host.fromClient(before, new CreateBuildPayload("Hut " + i, "", 0));
            ids.add(MemoryStore.memories(before).get(0).id);
        }
        host.leave(before);
        return ids;
    }

    @Test
    void deleteNeedsASecondClickAndTakesTheEntryAndItsPicture() throws Exception {
        begin();
        String shed = earlierBuilds(1).get(0);
        pictures(shed);
        p = host.play("Steve");
        WorldLedgerScreen s = Ui.ledger(host);
        s.selectForTest(shed);
        // One frame is drawn before waiting, then the ticks run until the picture shows.
        drawn(host);
        host.tickUntil(s::showsPicture, 200);
        assertTrue(s.showsPicture());

        // The first delete click only arms it, and confirm removes the entry. After that the
        // client and server copies are gone and the PNG disappears within 200 ticks.
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.delete");
        assertTrue(ClientLedger.byId(shed) != null); // armed only
        click(s, "worldledger.screen.confirm");
        assertNull(ClientLedger.byId(shed));
        assertNull(MemoryStore.find(p, shed));
        Path png = dir.resolve("worldledger/moments/sp-world").resolve(com.solreno.worldledger.memory.MomentRules.fileName(shed));
        host.tickUntil(() -> !Files.exists(png), 200);
        assertFalse(Files.exists(png));
    }

    @Test
    void sharingListsTheOtherPlayersSevenAPageAndSendsTheOffer() {
        start();
        MemoryEntry farm = build("Farm");
        // With eight other players and seven names a page, hal is not on the first page and is
        // reached after >.
        for (String name : List.of("hal", "Alex", "bob", "Cara", "Dan", "Eve", "Finn", "Gus")) host.join(name);
        host.tick(1);
        WorldLedgerScreen s = Ui.ledger(host);
        s.selectForTest(farm.id);
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.share_player");
        assertEquals("Alex", find(s, "Alex").getMessage().getString());
        assertFalse(Ui.shown(s).stream().anyMatch(w -> w.getMessage().getString().equals("hal")));
        click(s, ">");
        // Clicking a name sends the offer, and hal's newest chat line is the received-share
        // message.
        click(s, "hal");
        ServerPlayer hal = host.player("hal");
        assertEquals("worldledger.share.received",
                ((net.minecraft.network.chat.MutableComponent) hal.messages.get(hal.messages.size() - 1)).getKey());

        // Once everyone else has left, the player picker shows the nobody text.
        for (String name : List.of("hal", "Alex", "bob", "Cara", "Dan", "Eve", "Finn", "Gus")) host.leave(host.player(name));
        host.tick(1);
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.share_player");
        assertTrue(String.join(" ", drawn(host)).contains(text("worldledger.screen.share.nobody")));
    }

    @Test
    void positionsAreCopiedAsATeleportAndAsWaypoints() {
        start();
        // The position 12.5, 70, -7.5 is copied as 12 70 -8, the floor of each coordinate.
        host.moveTo(p, Level.OVERWORLD, 12.5, 70, -7.5);
        MemoryEntry mill = build("Old:Mill");
        WorldLedgerScreen s = Ui.ledger(host);
        s.selectForTest(mill.id);
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.copy_tp");
        assertEquals("/execute in minecraft:overworld run tp @s 12 70 -8", host.client.keyboardHandler.getClipboard());
        var overlay = host.client.player.overlayMessages;
        assertEquals("worldledger.screen.copied_tp", ((net.minecraft.network.chat.MutableComponent) overlay.get(overlay.size() - 1)).getKey());
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.share_xaero");
        // The colon in the name would split Xaero's fields, so it becomes a space.
        assertEquals("xaero-waypoint:Old Mill:O:12:70:-8:11:false:0:Internal-overworld-waypoints",
                host.client.keyboardHandler.getClipboard());
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.share_journeymap");
        // The JourneyMap text keeps the colon because the name is quoted.
        assertEquals("[name:\"Old:Mill\", x:12, y:70, z:-8, dim:minecraft:overworld]", host.client.keyboardHandler.getClipboard());
    }

    @Test
    void recentActivityListsTheTrailWithItsTimes() {
        start();
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.screen.recent.tooltip");
        // An empty trail shows the empty text.
        assertTrue(drawn(host).contains(text("worldledger.screen.recent.empty")));
        host.tick(20);
        // The time is taken before the build, and the check accepts that minute or the next in
        // case the clock turns over in between.
        java.time.LocalTime before = java.time.LocalTime.now();
        build("Tower");
        // Moving to the Nether adds a dimension crumb after the build crumb.
        host.moveTo(p, Level.NETHER, 0, 64, 0);
        host.tick(20);
        List<String> texts = drawn(host);
        java.time.format.DateTimeFormatter hm = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        assertTrue(texts.contains(hm.format(before)) || texts.contains(hm.format(before.plusMinutes(1))));
        assertTrue(texts.contains(text("worldledger.crumb.build", "Tower")));
        assertTrue(texts.contains(text("worldledger.crumb.dimension", text("worldledger.dimension.the_nether"))));
    }

    @Test
    void theAtlasMarksTheDimensionSelectsOpensPansZoomsAndExplains() {
        start();
        // With teamLedger on and Steve and Alex both on team blue, Alex's hut shows on Steve's
        // atlas. Home and the hut give two markers, because the Nether base is in another
        // dimension.
        WorldLedgerConfig.get().teamLedger = true;
        ServerPlayer alex = host.join("Alex");
        net.minecraft.world.scores.PlayerTeam team = new net.minecraft.world.scores.PlayerTeam("blue");
        team.getPlayers().addAll(List.of("Steve", "Alex"));
        host.server.teams.add(team);
        host.moveTo(alex, Level.OVERWORLD, 40.5, 64, 0.5);
        host.fromClient(alex, new CreateBuildPayload("Alex's hut", "", 0));
        host.moveTo(p, Level.NETHER, 0.5, 64, 0.5);
        build("Nether base"); // another dimension: no mark
        host.moveTo(p, Level.OVERWORLD, 0.5, 64, 0.5);
        MemoryEntry home = build("Home");
        host.tick(40);
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.page.atlas");
        assertEquals(2, s.atlasMarkersForTest());
        List<String> legend = drawn(host);
        assertTrue(legend.contains(text("worldledger.atlas.team")));
        assertTrue(legend.contains(text("worldledger.type.builds")));

        // The map is 168 pixels square at (65, 48); Steve, and his Home, sit at its middle.
        int cx = 65 + 84, cy = 48 + 84;
        // The tooltip at the centre names Home, and a click there selects it and shows the open
        // button.
        assertTrue(host.frame(cx, cy).tooltip.contains("Home"));
        click(s, cx, cy, false);
        assertTrue(drawn(host).contains("Home"));
        find(s, "worldledger.atlas.open");
        // Scrolling with -1 over the map changes the scale text, and one zoom-in click brings it
        // back.
        String scale = scaleText(host);
        s.mouseScrolled(cx, cy, 0, -1);
        assertFalse(scale.equals(scaleText(host)));
        click(s, "worldledger.atlas.zoom_in");
        assertEquals(scale, scaleText(host));

        // Centre is inactive until the map is panned. Dragging 10 pixels to the right moves Home
        // to cx + 10, and Centre moves it back.
        assertFalse(find(s, "worldledger.atlas.center").active);
        s.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(cx + 60, cy + 60, 0), false);
        s.mouseDragged(new net.minecraft.client.input.MouseButtonEvent(cx + 70, cy + 60, 0), 10, 0);
        s.mouseReleased(new net.minecraft.client.input.MouseButtonEvent(cx + 70, cy + 60, 0));
        assertTrue(host.frame(cx + 10, cy).tooltip.contains("Home"));
        click(s, "worldledger.atlas.center");
        assertTrue(host.frame(cx, cy).tooltip.contains("Home"));

        // The first click selects Home, and the call with true opens it on the ledger page with
        // Home selected.
        click(s, cx, cy, false);
        click(s, cx, cy, true);
        assertEquals(Page.LEDGER, s.page());
        assertEquals(home.id, s.selectedIdForTest());
    }

    /**
     * Finds the scale label by its translated suffix, or else by any text containing " blocks".
     */
    private static String scaleText(Host host) {
        return drawn(host).stream().filter(t -> t.endsWith(text("worldledger.atlas.scale", "")))
                .findFirst().orElse(drawn(host).stream().filter(t -> t.contains(" blocks")).findFirst().orElseThrow());
    }

    @Test
    void theScrapbookShowsTwelveASpreadEntriesThenBiomesAndOpensThem() throws Exception {
        begin();
        // There are 13 huts with pictures, plus pictures for plains and desert. Only the plains
        // has been found, so there are 13 + 1 = 14 scraps.
        List<String> huts = earlierBuilds(13);
        pictures(huts.toArray(String[]::new));
        pictures("biome_minecraft:plains", "biome_minecraft:desert"); // the desert is not found yet
        p = host.play("Steve");
        host.tick(20);
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.page.scrapbook");
        drawn(host);
        host.tickUntil(() -> s.scrapsForTest() == 14, 200);
        assertEquals(14, s.scrapsForTest());
        List<String> first = drawn(host);
        // Twelve scraps fit a spread, newest first, so Hut 12 to Hut 1 fill the first spread and
        // Hut 0 and the plains the second.
        assertTrue(first.contains("Hut 12") && !first.contains("Hut 0"));
        click(s, ">");
        List<String> second = drawn(host);
        assertTrue(second.contains("Hut 0") && second.contains(text("biome.minecraft.plains")));
        // Slots start at 65, 48, and the second slot is 88 pixels to the right. Opening a biome
        // goes to the collection, and opening a hut goes to the ledger with that hut selected.
        click(s, 65 + 88 + 5, 48 + 10, false); // the biome, second on the spread
        assertEquals(Page.COLLECTION, s.page());
        click(s, "worldledger.page.scrapbook");
        click(s, "<");
        click(s, 65 + 5, 48 + 10, false);
        assertEquals(Page.LEDGER, s.page());
        assertEquals(huts.get(12), s.selectedIdForTest());
    }

    @Test
    void theCollectionShowsItsCategoriesTheRumourBoardAndAPagedGrid() {
        start();
        // Steve's kill marks the cow as found among the mobs.
        host.kill(new Mob(EntityType.COW, p.level()), new DamageSource(new DamageType("player"), p, p));
        host.tick(20);
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "worldledger.page.collection");
        assertTrue(drawn(host).contains(text("worldledger.collection.total",
                com.solreno.worldledger.client.ClientCollection.totalFound(), com.solreno.worldledger.client.ClientCollection.totalAll())));
        click(s, "worldledger.collection.mobs");
        List<String> grid = drawn(host);
        assertTrue(grid.contains("✔ " + text("entity.minecraft.cow")));
        // Unfound mobs show as ???. Scrolling with -1 moves to page 2, and a further scroll stays
        // on the last page.
        assertTrue(grid.contains("  ???")); // not found yet
        assertTrue(grid.contains("1 / 2"));
        s.mouseScrolled(300, 120, 0, -1);
        assertTrue(drawn(host).contains("2 / 2"));
        s.mouseScrolled(300, 120, 0, -1); // past the end: stays
        assertTrue(drawn(host).contains("2 / 2"));

        // With no rumours, the rumour board shows its empty text.
        click(s, "worldledger.collection.rumours");
        assertTrue(String.join(" ", drawn(host)).contains(text("worldledger.collection.rumours.empty")));
    }

    @Test
    void statsAreAskedForOnEntryAndAgainAndShowTravelKillersOrSessions() throws Exception {
        start();
        host.tick(20);
        WorldLedgerScreen s = Ui.ledger(host);
        int answers = ClientLedger.statsReceived();
        click(s, "worldledger.page.stats");
        // Entering the stats page asks for stats once, adding one answer.
        assertEquals(answers + 1, ClientLedger.statsReceived());
        List<String> texts = drawn(host);
        assertTrue(texts.contains(text("worldledger.stats.playtime")));
        assertTrue(texts.contains("-")); // no travel yet
        // Walking 4260 cm is 42.6 m, which is shown as 43 m. After the real-time pause and 100
        // ticks, the page has asked again, giving a second answer.
        Host.addStat(p, net.minecraft.stats.Stats.WALK_ONE_CM, 4260);
        Thread.sleep(1000);
        host.tick(100);
        assertEquals(answers + 2, ClientLedger.statsReceived());
        assertTrue(drawn(host).contains(text("worldledger.stats.travel.foot")));
        assertTrue(drawn(host).contains("43 m"));
        // The sessions toggle lists the current session as number 1.
        click(s, "worldledger.stats.toggle.sessions");
        assertTrue(drawn(host).stream().anyMatch(t -> t.startsWith(text("worldledger.stats.session.current", 1, ""))));
    }

    @Test
    void helpShowsTheStepsAndTheHudButtonCyclesAndSavesThePosition() throws Exception {
        start();
        WorldLedgerScreen s = Ui.ledger(host);
        click(s, "?");
        List<String> texts = drawn(host);
        // The help page draws a sample HUD line with these fixed coordinates.
        assertTrue(texts.contains(text("worldledger.hud.coords", 120, 64, -38)));
        assertTrue(texts.contains(text("worldledger.help.key", text("key.worldledger.open_ledger"))));
        // Each click saves the new position to the config file. Five clicks in all come back round
        // to TOP_LEFT.
        click(s, "worldledger.screen.hud.tooltip");
        assertEquals(WorldLedgerConfig.HudPosition.TOP_CENTER, WorldLedgerConfig.get().hudPosition);
        assertTrue(Files.readString(dir.resolve("config/worldledger.json")).contains("TOP_CENTER"));
        for (int i = 0; i < 4; i++) click(s, "worldledger.screen.hud.tooltip");
        assertEquals(WorldLedgerConfig.HudPosition.TOP_LEFT, WorldLedgerConfig.get().hudPosition); // round again
        assertTrue(drawn(host).contains(text("worldledger.screen.hud", text("worldledger.hud.position.top_left"))));
    }
}
