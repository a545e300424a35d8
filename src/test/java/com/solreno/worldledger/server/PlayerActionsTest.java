/*
 * Sends payloads and commands as a client would and checks what the player receives back: upserts,
 * removals, resyncs, overlay and chat keys, share clicks, team views, stats, recaps. Each
 * parameterized test runs once per loader name. It starts a Host on the shared temp directory,
 * joins players, acts through fromClient or command, asserts, then stops the host. Config values
 * set with WorldLedgerConfig.get() partway through a test change the server's answers from that
 * point on. The last test starts a second host on the same directory, so ledger state has to
 * survive the restart.
 */
package com.solreno.worldledger.server;

import static com.solreno.worldledger.Wire.last;
import static com.solreno.worldledger.Wire.lastChat;
import static com.solreno.worldledger.Wire.lastOverlay;
import static com.solreno.worldledger.Wire.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.network.BreadcrumbsPayload;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.DeathRecapPayload;
import com.solreno.worldledger.network.DeleteMemoryPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.network.LedgerOpenedPayload;
import com.solreno.worldledger.network.LedgerStatePayload;
import com.solreno.worldledger.network.MemoryRemovePayload;
import com.solreno.worldledger.network.MemoryUpsertPayload;
import com.solreno.worldledger.network.RequestStatsPayload;
import com.solreno.worldledger.network.ShareEntryPayload;
import com.solreno.worldledger.network.StatsPayload;
import com.solreno.worldledger.network.SyncMemoriesPayload;
import com.solreno.worldledger.network.TeamLedgerPayload;

import example.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** A player's own actions, sent as the client sends them, and the answers that come back. */
class PlayerActionsTest {
    /**
     * JUnit supplies this directory. Host keeps its data here, which is how the second host in the
     * restart test reads what the first one wrote.
     */
    @TempDir
    Path dir;

    /**
     * Creates a build with empty notes and status code 0, then returns element 0 of the player's
     * memories. The tests treat that element as the build just made, so this relies on new entries
     * going to the front of the list.
     */
    private static MemoryEntry build(Host host, ServerPlayer p, String name) {
        host.fromClient(p, new CreateBuildPayload(name, "", 0));
        return MemoryStore.memories(p).get(0);
    }

    /**
     * Returns the entry carried by the newest MemoryUpsertPayload, which is the client's view of
     * the latest change.
     */
    private static MemoryEntry lastUpsert(ServerPlayer p) {
        return last(p, MemoryUpsertPayload.class).entry();
    }

    /**
     * The first delete sends a removal naming only that id. A second delete of the same id finds
     * nothing to remove, so the server answers with one more full SyncMemoriesPayload. A client
     * still showing the stale entry is brought back in line.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void deleteRemovesTheEntryOrResyncsAStaleView(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        MemoryEntry keep = build(host, p, "Keep");
        MemoryEntry gone = build(host, p, "Gone");
        host.fromClient(p, new DeleteMemoryPayload(gone.id));
        assertEquals(List.of(gone.id), last(p, MemoryRemovePayload.class).ids());
        assertEquals(List.of(keep), MemoryStore.memories(p));
        int syncs = received(p, SyncMemoriesPayload.class).size();
        host.fromClient(p, new DeleteMemoryPayload(gone.id));
        assertEquals(syncs + 1, received(p, SyncMemoriesPayload.class).size());
        host.stop();
    }

    /**
     * Each accepted edit is checked through the upsert sent to the client. Each refused edit is
     * checked through its overlay key and an unchanged entry.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void editsApplyAndReachTheClientAndEachRefusalSaysWhy(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        // These 100 ticks produce the arrival memory, which is not a build. The status edit later
        // uses it as the entry that cannot take a status.
        host.tick(100); // the arrival: not a build
        MemoryEntry arrived = MemoryStore.memories(p).get(0);
        MemoryEntry a = build(host, p, "Farm");
        MemoryEntry b = build(host, p, "Mine");

        // The note is trimmed and its section-sign formatting code is removed, leaving "wheat".
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_NOTE, " \u00a7lwheat "));
        assertEquals("wheat", lastUpsert(p).notes);
        // Status "2" maps to COMPLETE. The create test shows 1 giving IN_PROGRESS and an
        // out-of-range 99 giving PLANNING.
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_STATUS, "2"));
        assertEquals(BuildStatus.COMPLETE, lastUpsert(p).status);
        // Pinning b takes the pin off a. The stream below finds the last upsert sent for a and
        // expects it to show pinned false, so the client also learns of the unpin.
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_PIN, "1"));
        host.fromClient(p, new EditMemoryPayload(b.id, EditMemoryPayload.FIELD_PIN, "1"));
        assertFalse(a.pinned);
        assertTrue(b.pinned);
        assertFalse(received(p, MemoryUpsertPayload.class).stream().filter(u -> u.entry().id.equals(a.id))
                .reduce((x, y) -> y).orElseThrow().entry().pinned);
        host.fromClient(p, new EditMemoryPayload(b.id, EditMemoryPayload.FIELD_NAME, "Deep mine"));
        assertEquals("Deep mine", lastUpsert(p).customName);
        // Stamps are stored in lower case, so "Gem" becomes "gem". The name "crown" is refused
        // further down.
        host.fromClient(p, new EditMemoryPayload(b.id, EditMemoryPayload.FIELD_STAMP, "Gem"));
        assertEquals("gem", lastUpsert(p).stamp);

        // Unknown id. Each refusal below shows an overlay key and leaves the entry as it was.
        host.fromClient(p, new EditMemoryPayload("nope", EditMemoryPayload.FIELD_NOTE, "x"));
        assertEquals("worldledger.error.not_found", lastOverlay(p));
        // A 257-character note is refused, and the latest upsert still carries "wheat". A
        // 49-character name is refused with the build-name key.
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_NOTE, "n".repeat(257)));
        assertEquals("worldledger.error.note_too_long", lastOverlay(p));
        assertEquals("wheat", lastUpsert(p).notes);
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_NAME, "n".repeat(49)));
        assertEquals("worldledger.error.build_name", lastOverlay(p));
        host.fromClient(p, new EditMemoryPayload(arrived.id, EditMemoryPayload.FIELD_STATUS, "1"));
        assertEquals("worldledger.error.invalid", lastOverlay(p));
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_STAMP, "crown"));
        assertEquals("worldledger.error.invalid", lastOverlay(p));
        // Field code 9 is not a known field and gets the generic invalid key.
        host.fromClient(p, new EditMemoryPayload(a.id, 9, "x"));
        assertEquals("worldledger.error.invalid", lastOverlay(p));
        assertNull(a.stamp);
        // Exactly three invalid overlays: the status edit on the arrival, the unknown stamp and
        // the unknown field.
        assertEquals(3, p.overlayMessages.stream().filter(m -> "worldledger.error.invalid".equals(com.solreno.worldledger.Wire.key(m))).count());

        // Two creates, twelve earlier edits and these six come to twenty actions. The next one is
        // refused with slow_down, and the note stays "n5".
        for (int i = 0; i < 6; i++) host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_NOTE, "n" + i));
        assertEquals("n5", a.notes);
        host.fromClient(p, new EditMemoryPayload(a.id, EditMemoryPayload.FIELD_NOTE, "late")); // the 21st action
        assertEquals("worldledger.error.slow_down", lastOverlay(p));
        assertEquals("n5", a.notes);
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void buildsAreCreatedWhereThePlayerStandsOrRefused(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        // A z of -3.5 is stored as block -4, which shows positions are floored rather than
        // truncated toward zero.
        host.moveTo(p, net.minecraft.world.level.Level.NETHER, 12.5, 70, -3.5);
        // The padded name is trimmed to "Tower", and status 1 gives IN_PROGRESS.
        host.fromClient(p, new CreateBuildPayload(" Tower ", "tall", 1));
        MemoryEntry tower = lastUpsert(p);
        assertEquals("Tower", tower.title);
        assertEquals("tall", tower.notes);
        assertEquals(BuildStatus.IN_PROGRESS, tower.status);
        assertEquals("minecraft:the_nether", tower.dimension);
        assertEquals(-4, tower.z);
        // Creating a build also adds a "build" breadcrumb at index 0 of the trail sent to the
        // client.
        assertEquals("build", last(p, BreadcrumbsPayload.class).crumbs().get(0).kind);
        assertEquals("worldledger.build.created", lastOverlay(p));
        host.fromClient(p, new CreateBuildPayload("Hut", "", 99));
        assertEquals(BuildStatus.PLANNING, lastUpsert(p).status);

        host.fromClient(p, new CreateBuildPayload("  ", "", 0));
        assertEquals("worldledger.error.build_name", lastOverlay(p));
        host.fromClient(p, new CreateBuildPayload("n".repeat(49), "", 0));
        assertEquals("worldledger.error.build_name", lastOverlay(p));
        host.fromClient(p, new CreateBuildPayload("Barn", "n".repeat(257), 0));
        assertEquals("worldledger.error.note_too_long", lastOverlay(p));
        // A build cap of 0 turns creation off. Only Tower and Hut exist, because every refusal
        // above stored nothing.
        WorldLedgerConfig.get().maxBuilds = 0;
        host.fromClient(p, new CreateBuildPayload("Barn", "", 0));
        assertEquals("worldledger.error.builds_disabled", lastOverlay(p));
        assertEquals(2, MemoryStore.memories(p).size());
        host.stop();
    }

    /**
     * The cooldown is set to one second so the test can wait it out. The lowercase "alex" still
     * reaches Alex, so the target name is matched regardless of case.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void sharedEntriesAreOfferedAcceptedOnceAndRefusedWithTheirReasons(String loader) throws InterruptedException {
        Host host = Host.start(loader, dir);
        WorldLedgerConfig.get().shareCooldownSeconds = 1;
        ServerPlayer steve = host.join("Steve");
        ServerPlayer alex = host.join("Alex");
        MemoryEntry farm = build(host, steve, "Farm");

        host.fromClient(steve, new ShareEntryPayload(farm.id, "alex"));
        assertEquals("worldledger.share.sent", lastOverlay(steve));
        assertEquals("worldledger.share.received", lastChat(alex));
        // Takes the RunCommand click event from the siblings of Alex's newest chat line. That
        // command holds the token used to accept.
        String command = alex.messages.get(alex.messages.size() - 1).getSiblings().stream()
                .map(c -> c.getStyle().clickEvent()).filter(ClickEvent.RunCommand.class::isInstance)
                .map(c -> ((ClickEvent.RunCommand) c).command()).findFirst().orElseThrow();
        assertTrue(command.startsWith("/memory accept "));
        host.fromClient(steve, new ShareEntryPayload(farm.id, "Alex"));
        assertEquals("worldledger.share.cooldown", lastOverlay(steve));

        // The first accept stores a copy marked as shared by Steve and sends it as an upsert.
        // Running the same command again, or sending an unknown token, answers with expired, so an
        // offer is used up once accepted.
        host.command(alex, command);
        assertEquals("worldledger.share.added", lastChat(alex));
        MemoryEntry copy = MemoryStore.memories(alex).get(0);
        assertEquals("Steve", copy.sharedBy);
        assertEquals("Farm", lastUpsert(alex).title);
        host.command(alex, command);
        assertEquals("worldledger.share.expired", lastChat(alex));
        host.command(alex, "/memory accept wrongtoken");
        assertEquals("worldledger.share.expired", lastChat(alex));

        // Waits past the one-second cooldown so the next share is allowed.
        Thread.sleep(1100);
        host.fromClient(steve, new ShareEntryPayload(farm.id, "Alex"));
        // Accepting with no token takes the pending offer. Alex already holds a copy of this
        // entry, so the answer is already and he keeps one memory.
        host.command(alex, "/memory accept");
        assertEquals("worldledger.share.already", lastChat(alex));
        assertEquals(1, MemoryStore.memories(alex).size());

        host.fromClient(steve, new ShareEntryPayload(farm.id, "Herobrine"));
        assertEquals("worldledger.share.no_player", lastOverlay(steve));
        WorldLedgerConfig.get().allowSharing = false;
        host.fromClient(steve, new ShareEntryPayload(farm.id, "Alex"));
        assertEquals("worldledger.share.disabled", lastOverlay(steve));
        host.stop();
    }

    /**
     * The pinned state and the note "secret" on Steve's farm must not reach Alex. Steve's death
     * must not be shown either.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void teammatesSeeEachOthersPlacesAndBuildsUntilTheyLeaveTheTeam(String loader) {
        Host host = Host.start(loader, dir);
        WorldLedgerConfig.get().teamLedger = true;
        ServerPlayer steve = host.join("Steve");
        ServerPlayer alex = host.join("Alex");
        PlayerTeam team = new PlayerTeam("blue");
        team.getPlayers().addAll(List.of("Steve", "Alex"));
        host.server.teams.add(team);
        MemoryEntry farm = build(host, steve, "Farm");
        host.fromClient(steve, new EditMemoryPayload(farm.id, EditMemoryPayload.FIELD_PIN, "1"));
        host.fromClient(steve, new EditMemoryPayload(farm.id, EditMemoryPayload.FIELD_NOTE, "secret"));
        host.kill(steve, new DamageSource(new DamageType("fall"), null, null)); // deaths stay private
        host.tick(40);
        // After 40 ticks Alex's view names the team and holds only the farm. Its owner is Steve,
        // pinned is false and there are no notes, so the team copy drops personal fields.
        TeamLedgerPayload view = last(alex, TeamLedgerPayload.class);
        assertEquals("blue", view.teamName());
        assertEquals(1, view.entries().size());
        MemoryEntry seen = view.entries().get(0);
        assertEquals("Steve", seen.teamOwner);
        assertFalse(seen.pinned);
        assertNull(seen.notes);
        assertTrue(last(steve, TeamLedgerPayload.class).entries().isEmpty());

        // A second build appears in Alex's view on the next refresh. Removing Alex from the team
        // empties both the team name and the entries.
        build(host, steve, "Mill");
        host.tick(40);
        assertEquals(2, last(alex, TeamLedgerPayload.class).entries().size());
        team.getPlayers().remove("Alex");
        host.tick(40);
        assertEquals("", last(alex, TeamLedgerPayload.class).teamName());
        assertTrue(last(alex, TeamLedgerPayload.class).entries().isEmpty());
        host.stop();
    }

    /**
     * Stone 40 plus chest 2 gives 42 blocks mined. Walking 500 plus sprinting 250 gives the single
     * "foot" distance of 750. Two requests sent in the same tick yield one StatsPayload.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void statsAreBuiltFromTheStatsAndLedgerAtMostOnceASecond(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.STONE), 40);
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.CHEST), 2);
        Host.addStat(p, Stats.WALK_ONE_CM, 500);
        Host.addStat(p, Stats.SPRINT_ONE_CM, 250);
        host.tick(30);
        host.fromClient(p, new RequestStatsPayload());
        host.fromClient(p, new RequestStatsPayload());
        List<StatsPayload> stats = received(p, StatsPayload.class);
        assertEquals(1, stats.size());
        assertEquals(42, stats.get(0).blocksMined());
        assertEquals(30, stats.get(0).playTicks());
        assertEquals(new StatsPayload.Entry("foot", 750), stats.get(0).distances().get(0));
        assertEquals(1, stats.get(0).sessions().get(0).number());
        host.stop();
    }

    /**
     * Until the ledger has been opened, a death and respawn send no recap. After
     * LedgerOpenedPayload the next death sends one. The started flag is stored: a neoforge host on
     * the same directory reports it on join.
     */
    @Test
    void openingTheLedgerStartsItWhichGatesTheRecapAndSurvivesARestart() {
        Host host = Host.start("fabric", dir);
        ServerPlayer p = host.join("Steve");
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        host.tick(1);
        assertTrue(received(p, DeathRecapPayload.class).isEmpty());
        host.fromClient(p, new LedgerOpenedPayload());
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        host.tick(1);
        assertEquals(1, received(p, DeathRecapPayload.class).size());
        host.stop();

        Host again = Host.start("neoforge", dir);
        assertTrue(received(again.join("Steve"), LedgerStatePayload.class).get(0).started());
        again.stop();
    }
}
