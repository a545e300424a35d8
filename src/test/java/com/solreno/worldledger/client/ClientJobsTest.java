/*
 * Runs a client together with its server through Host.startClient and checks the client's
 * background jobs. These are the toasts for milestones, finds, rumours, death recaps and day
 * summaries; the HUD compass while the ledger book is held; the journey book export with its wait
 * for stats and its limit on repeats; and the book's tooltip counts. Helpers read a toast by
 * drawing it into a GuiGraphicsExtractor, open the ledger once with its key, and tick until a
 * condition holds. Every test turns moment screenshots off first, so no picture work runs during
 * the ticks the tests count.
 */
package com.solreno.worldledger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.items.LedgerBookItem;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.DeleteMemoryPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.network.RequestStatsPayload;
import com.solreno.worldledger.server.MemoryStore;

import example.Host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The client's jobs: toasts, the HUD compass, moment pictures, the journey book, the book's tooltip. */
class ClientJobsTest {
    @TempDir
    Path dir;

    /**
     * Resolves a key and its arguments to the displayed string, so assertions compare against what
     * is drawn rather than against keys.
     */
    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private static List<Toast> toasts(Host host) {
        return host.client.gui.toastManager().toasts;
    }

    /**
     * Draws one toast into a fresh extractor and returns its text lines in draw order, where
     * get(0) is the title line.
     */
    private static List<String> drawn(Host host, Toast t) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        t.extractRenderState(g, host.client.font, 0);
        return g.texts;
    }

    /**
     * One key press and one tick open the screen, which is then closed at once. The toast test
     * uses this first opening as the point after which toasts appear.
     */
    static void openLedger(Host host) {
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.tick(1);
        host.client.gui.screen().onClose();
    }

    /**
     * Ticks up to 400 times, then asserts the condition, so a timeout fails the test instead of
     * passing unnoticed.
     */
    static void await(Host host, BooleanSupplier done) {
        host.tickUntil(done, 400);
        assertTrue(done.getAsBoolean());
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void toastsCelebrateMilestonesFindsRumoursRecapsAndDaysOnceStarted(String loader) {
        Host host = Host.startClient(loader, dir);
        WorldLedgerConfig.get().momentScreenshots = false; // pictures are the moment tests' job
        ServerPlayer p = host.play("Steve");
        host.tick(1200); // baselines taken; the first biome found before the ledger was ever opened
        // The 1500 blocks mined cross the 1000 mark and the memory is recorded, yet no toast
        // appears because the ledger has never been opened.
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.STONE), 1500);
        host.tick(1200);
        assertTrue(MemoryStore.memories(p).stream().anyMatch(e -> "count_mined_1000".equals(e.ref)));
        assertTrue(toasts(host).isEmpty());

        // After the first opening, the next milestone at 12,000 blocks raises a toast.
        openLedger(host);
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.STONE), 12_000);
        host.tick(1200);
        assertEquals(text("worldledger.toast.milestone"), drawn(host, toasts(host).get(0)).get(0));

        // Two finds within the gathering window: one toast.
        p.level().biomes.put(ChunkPos.asLong(6, 6), host.biome("desert"));
        // The desert is planted in chunk 6, 6, and block 100, 100 falls in that chunk (100 / 16 =
        // 6). The new biome and the first cow kill therefore land within the same 100 ticks.
        host.moveTo(p, Level.OVERWORLD, 100, 64, 100);
        host.kill(new Mob(EntityType.COW, p.level()), new DamageSource(new DamageType("player"), p, p));
        host.tick(100);
        assertEquals(2, toasts(host).size());
        assertEquals(text("worldledger.toast.many", 2), drawn(host, toasts(host).get(1)).get(0));

        // The server-side ledger is edited directly: the player stands in a desert,
        // lastRumourAttempt is set to 1 and two structure types are listed. The test then waits
        // until a rumour reaches the client.
        PlayerLedger ledger = MemoryStore.ledger(p);
        p.level().biome = host.biome("desert");
        ledger.lastRumourAttempt = 1;
        ledger.structureTypes.addAll(List.of("minecraft:village_plains", "minecraft:stronghold"));
        await(host, () -> !ClientLedger.rumours().isEmpty());
        assertEquals(text("worldledger.toast.rumour"), drawn(host, toasts(host).get(2)).get(0));

        // A fall death followed by a respawn gives the recap toast, whose title starts with the
        // recap title text.
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        host.tick(1);
        assertTrue(drawn(host, toasts(host).get(3)).get(0).startsWith(text("worldledger.recap.toast_title", "")));

        // Adding one full day of 24,000 ticks to the clock brings a day summary. A total of five
        // toasts shows that nothing else raised a toast.
        host.server.overworld().clockTime += 24_000;
        host.tick(200);
        assertInstanceOf(DaySummaryToast.class, toasts(host).get(4));
        assertEquals(5, toasts(host).size());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theCompassPointsAtThePinThenTheLatestDeathOnlyWithTheBookInHand(String loader) {
        Host host = Host.startClient(loader, dir);
        WorldLedgerConfig.get().momentScreenshots = false; // pictures are the moment tests' job
        ServerPlayer p = host.play("Steve");
        host.moveTo(p, Level.OVERWORLD, 200.5, 64, 0.5);
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        // The build is made after the death, so it is the newest memory.
        host.fromClient(p, new CreateBuildPayload("Tower", "", 0));
        MemoryEntry tower = ClientLedger.byId(MemoryStore.memories(p).get(0).id); // the newest recorded
        host.moveTo(p, Level.OVERWORLD, 0.5, 64, 100.5);
        host.tick(1);
        // With no book in either hand, the compass draws nothing.
        assertTrue(host.frame(-1, -1).texts.isEmpty());

        p.offhand = WorldLedgerItems.LEDGER_BOOK.getDefaultInstance();
        host.tick(1);
        List<String> hud = host.frame(-1, -1).texts;
        assertEquals(text("worldledger.hud.coords", 0, 64, 100), hud.get(0));
        assertTrue(hud.get(1).contains(text("worldledger.memory.death_numbered", 1)));
        // The death was at 200.5, 0.5 and the player now stands at 0.5, 100.5. The distance is
        // sqrt(200² + 100²) ≈ 223.6, which is shown as 224.
        assertTrue(hud.get(1).contains(text("worldledger.hud.distance", 224)));

        // Pinning the tower makes it the compass target in place of the latest death, so the line
        // starts with the arrow and the build's name.
        host.fromClient(p, new EditMemoryPayload(tower.id, EditMemoryPayload.FIELD_PIN, "1"));
        p.yRot = 0; // facing south, the tower lies behind
        host.tick(1);
        hud = host.frame(-1, -1).texts;
        assertTrue(hud.get(1).startsWith("↓ Tower"));

        // Hiding the game HUD hides the compass as well.
        host.client.gui.hud.hidden = true;
        assertTrue(host.frame(-1, -1).texts.isEmpty());
        host.stop();
    }

    /** On one loader: a page a JVM every 5 seconds. ClientStartTest sees /journeybook registered on both. */
    @Test
    void theJourneyBookWaitsForStatsWritesThePageAndRefusesRepeatsAndOrphans() throws Exception {
        Host host = Host.startClient("fabric", dir);
        WorldLedgerConfig.get().momentScreenshots = false; // pictures are the moment tests' job
        ServerPlayer p = host.play("Steve");
        host.fromClient(p, new CreateBuildPayload("Tower", "tall & <proud>", 0));
        Path folder = host.gameDir.resolve("worldledger/moments/sp-world");
        Files.createDirectories(folder);
        new NativeImage(32, 18, false).writeToFile(folder.resolve(
                com.solreno.worldledger.memory.MomentRules.fileName(MemoryStore.memories(p).get(0).id)));
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        host.tick(100);

        // The stats asked for just now use up the second: the book's own request goes unanswered.
        ClientPlatform.get().sendToServer(new RequestStatsPayload());
        // statsReceived counts the stats answers. It stays unchanged through 39 ticks while the
        // export is still busy, which shows the book's own request went unanswered.
        int stats = ClientLedger.statsReceived();
        host.command(p, "/journeybook");
        host.tick(39);
        assertTrue(JourneyExport.busy());
        assertEquals(stats, ClientLedger.statsReceived());
        // The fortieth tick lets the export go on, and it is then written exactly once.
        host.tick(1);
        await(host, () -> JourneyExport.written() == 1);
        // The page is written to the world's moments folder, and its opening is recorded in
        // Blaze3D.lastOpened.
        Path page = host.gameDir.resolve("worldledger/moments/sp-world/journey.html");
        assertEquals(page, Blaze3D.lastOpened);
        String html = Files.readString(page);
        // The note's ampersand and angle brackets are HTML-escaped. The picture written earlier is
        // embedded as a base64 PNG, and only sections that have entries appear.
        assertTrue(html.contains("tall &amp; &lt;proud&gt;"));
        assertTrue(html.contains("data:image/png;base64,"));
        assertTrue(html.contains("id=\"builds\"") && html.contains("id=\"deaths\"") && !html.contains("id=\"chests\""));
        assertEquals(text("worldledger.book.saved"), drawn(host, toasts(host).get(toasts(host).size() - 1)).get(0));

        host.command(p, "/journeybook"); // within 5 s of the last
        // After 45 ticks the count is still 1, so the repeat was refused.
        host.tick(45);
        assertEquals(1, JourneyExport.written());

        // Real time passes beyond 5 seconds, because the limit between exports is measured on the
        // clock, not in ticks.
        Thread.sleep(5100);
        ClientPlatform.get().sendToServer(new RequestStatsPayload());
        host.command(p, "/journeybook");
        host.tick(2);
        // A disconnect during the export stops it: nothing is left busy and nothing new is
        // written.
        host.disconnect();
        host.clientTick();
        assertFalse(JourneyExport.busy());
        assertEquals(1, JourneyExport.written());
        host.stop();
    }

    @Test
    void theBookTooltipCountsMemoriesAndTheCollection() {
        Host host = Host.startClient("fabric", dir);
        WorldLedgerConfig.get().momentScreenshots = false; // pictures are the moment tests' job
        ServerPlayer p = host.play("Steve");
        host.fromClient(p, new CreateBuildPayload("Tower", "", 0));
        host.tick(20);
        List<Component> lines = new ArrayList<>();
        // The first line counts the one build, and the second gives the collection's found and
        // total counts.
        WorldLedgerItems.LEDGER_BOOK.appendHoverText(WorldLedgerItems.LEDGER_BOOK.getDefaultInstance(), lines::add);
        assertEquals(text("item.worldledger.ledger_book.memories", 1), lines.get(0).getString());
        assertEquals(text("item.worldledger.ledger_book.collection", ClientCollection.totalFound(), ClientCollection.totalAll()),
                lines.get(1).getString());
        host.stop();
        // Clears the static counts the tooltip read during the test, so later tests start without
        // them.
        LedgerBookItem.tooltipCounts = null;
    }
}
