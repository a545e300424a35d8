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
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Test;

/** The ledger screen, opened with the ledger key and driven through its own input handlers. */
class LedgerScreenTest {
    private static final int ESC = 256;
    private static final int ENTER = 257;
    private static final int BACKSPACE = 259;
    private static final int DOWN = 264;
    private static final int INVENTORY = 69;

    @TempDir
    Path dir;

    private Host host;
    private ServerPlayer p;

    private Host start() {
        host = Host.startClient("fabric", dir);
        WorldLedgerConfig.get().momentScreenshots = false;
        WorldLedgerConfig.get().introSeen = true;
        p = host.play("Steve");
        return host;
    }

    private MemoryEntry build(String name) {
        host.fromClient(p, new CreateBuildPayload(name, "", 0));
        return ClientLedger.byId(MemoryStore.memories(p).get(0).id);
    }

    /** Builds, a village, a death in the Nether, a chest of iron and a named pet, each somewhere of its own. */
    private void fill() {
        host.placeStructure(Level.OVERWORLD, "village_plains", -60, 60, -60, -40, 80, -40);
        host.moveTo(p, Level.OVERWORLD, -50.5, 64, -50.5);
        host.tick(60);
        host.moveTo(p, Level.OVERWORLD, 30.5, 64, 0.5);
        build("Tower");
        host.moveTo(p, Level.OVERWORLD, 5.5, 64, 0.5);
        build("Farm");
        host.moveTo(p, Level.OVERWORLD, 300.5, 64, 0.5);
        build("Mill");
        host.moveTo(p, Level.NETHER, 10.5, 70, 10.5);
        host.kill(p, new DamageSource(new DamageType("mob"), new Mob(EntityType.ZOMBIE, p.level()), null));
        host.respawn(p);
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

    private List<String> titles(WorldLedgerScreen s) {
        return s.visibleEntries().stream().map(e -> com.solreno.worldledger.text.MemoryText.title(e).getString()).toList();
    }

    @Test
    void theFirstOpeningShowsHelpTheTabsSwitchPagesAndTheCloseKeysCloseButNotWhileTyping() throws Exception {
        host = Host.startClient("fabric", dir);
        p = host.play("Steve");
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
        click(s, "worldledger.screen.search_hint");
        key(s, INVENTORY); // typing in the search box: the inventory key is a letter here
        assertEquals(s, host.client.gui.screen());
        key(s, ESC);
        assertNull(host.client.gui.screen());
        s = Ui.open(host);
        key(s, INVENTORY);
        assertNull(host.client.gui.screen());
        host.stop();
    }

    @Test
    void rowsBrowseByChipPageWheelKeysAndDistance() {
        start();
        fill();
        host.tick(100); // and the arrival
        WorldLedgerScreen s = Ui.open(host);
        for (LedgerFilter f : LedgerFilter.values()) {
            click(s, f.translationKey());
            assertFalse(s.visibleEntries().isEmpty(), f.name());
            assertTrue(s.visibleEntries().stream().allMatch(e -> f.shows(e.type, false)), f.name());
        }
        click(s, LedgerFilter.HIGHLIGHTS.translationKey());
        List<String> all = titles(s);
        assertEquals(7, all.size());
        assertFalse(all.contains(text("block.minecraft.chest")));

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
        host.stop();
    }

    @Test
    void searchFiltersByWordsTypesDimensionsExclusionsAndAlternatives() {
        start();
        fill();
        WorldLedgerScreen s = Ui.open(host);
        click(s, "worldledger.screen.search_hint");
        type(s, "tower");
        assertEquals(List.of("Tower"), titles(s));
        s.setSearchForTest("@builds -farm");
        assertEquals(Set.of("Mill", "Tower"), Set.copyOf(titles(s)));
        s.setSearchForTest("farm | #nether");
        assertEquals(Set.of(text("worldledger.memory.death_numbered", 1), "Farm"), Set.copyOf(titles(s)));
        s.setSearchForTest("@chests");
        assertEquals(List.of(text("block.minecraft.chest")), titles(s));
        s.setSearchForTest("iron");
        assertTrue(drawn(host).contains(text("worldledger.item_count", text("item.minecraft.iron_ingot"), 16)));
        s.setSearchForTest("zeppelin");
        assertTrue(s.visibleEntries().isEmpty());
        assertTrue(String.join(" ", drawn(host)).contains(text("worldledger.screen.no_match")));
        host.stop();
    }

    @Test
    void theDetailPageReadsAnEntry() {
        start();
        fill();
        WorldLedgerScreen s = Ui.open(host);
        MemoryEntry death = ClientLedger.memories().stream().filter(e -> e.type == MemoryType.DEATHS).findFirst().orElseThrow();
        s.selectForTest(death.id);
        List<String> texts = drawn(host);
        assertTrue(texts.contains(text("worldledger.memory.death_numbered", 1)));
        assertTrue(texts.contains(text("worldledger.dimension.the_nether")));
        assertTrue(texts.contains(text("worldledger.age.now")));
        assertTrue(texts.contains(text("worldledger.detail.killed_by", text("entity.minecraft.zombie"))));
        assertTrue(host.frame(-1, -1).items.stream().anyMatch(i -> i.is(Items.SKELETON_SKULL)));

        MemoryEntry chest = ClientLedger.memories().stream().filter(e -> e.type == MemoryType.STORAGE).findFirst().orElseThrow();
        s.selectForTest(chest.id);
        texts = drawn(host);
        assertTrue(texts.contains("16"));
        assertTrue(texts.contains(text("worldledger.distance", 4, text("worldledger.direction.se"))));
        host.stop();
    }

    @Test
    void pinStampNoteRenameAndStatusGoToTheServerAndComeBack() {
        start();
        MemoryEntry farm = build("Farm");
        WorldLedgerScreen s = Ui.open(host);
        s.selectForTest(farm.id);
        click(s, "worldledger.screen.pin.tooltip");
        assertTrue(ClientLedger.byId(farm.id).pinned);
        click(s, "worldledger.screen.stamp.tooltip");
        click(s, "worldledger.stamp.star");
        assertEquals("star", ClientLedger.byId(farm.id).stamp);
        click(s, "worldledger.screen.note.tooltip");
        type(s, "wheat");
        key(s, ENTER);
        assertEquals("wheat", ClientLedger.byId(farm.id).notes);
        click(s, "worldledger.screen.more");
        click(s, "worldledger.screen.rename");
        for (int i = 0; i < 4; i++) key(s, BACKSPACE);
        type(s, "Barn");
        key(s, ENTER);
        assertEquals("Barn", ClientLedger.byId(farm.id).customName);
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
        host.stop();
    }

    @Test
    void theNewBuildFormCreatesABuildOnlyWithAName() {
        start();
        WorldLedgerScreen s = Ui.open(host);
        click(s, "worldledger.screen.new_build.tooltip");
        assertFalse(click(s, "worldledger.screen.create"));
        type(s, "   ");
        assertFalse(find(s, "worldledger.screen.create").active);
        type(s, "Mill");
        click(s, "worldledger.screen.status");
        click(s, "worldledger.screen.note_hint");
        type(s, "by the river");
        click(s, "worldledger.screen.create");
        MemoryEntry mill = s.visibleEntries().get(0);
        assertEquals("Mill", mill.title);
        assertEquals("by the river", mill.notes);
        assertEquals(BuildStatus.IN_PROGRESS, mill.status);
        assertTrue(s.visibleEntries().stream().allMatch(e -> e.type == MemoryType.BUILDS));
        host.stop();
    }
}
