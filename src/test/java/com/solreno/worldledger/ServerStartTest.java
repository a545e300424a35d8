/*
 * Boots the server side through the Host harness on the fabric and neoforge loaders and checks
 * what each start leaves behind: the config file with its defaults and clamped values, when the
 * world's ledger file is written, the move of corrupt files aside, the migration of version-one
 * ledgers, the join sync, the book and its tab, and the payload and command wiring. Each test gets
 * a fresh temporary game folder, so config and saves never carry over between tests. Every host a
 * test starts is stopped before the test ends, and several tests depend on that stop to write the
 * ledger.
 */
package com.solreno.worldledger;

import static com.solreno.worldledger.Wire.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.memory.LedgerFormat;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.network.LedgerStatePayload;
import com.solreno.worldledger.network.OpenLedgerScreenPayload;
import com.solreno.worldledger.network.SyncMemoriesPayload;
import com.solreno.worldledger.network.WorldLedgerNetwork;

import example.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The server half starting on both loaders: config, saved ledgers, the join sync, the book, the wiring. */
class ServerStartTest {
    @TempDir
    Path dir;

    /**
     * The ledger is kept per world, and it does not exist until the first save writes it.
     */
    private Path ledgerFile() {
        return dir.resolve("saves/world/worldledger.json");
    }

    /**
     * Finds copies moved aside from a corrupt file, which are siblings named after the file plus
     * ".corrupt-" and a suffix. Callers take get(0), so they need at least one such copy.
     */
    private List<Path> asideOf(Path file) throws IOException {
        try (Stream<Path> s = Files.list(file.getParent())) {
            return s.filter(p -> p.getFileName().toString().startsWith(file.getFileName() + ".corrupt-")).toList();
        }
    }

    @Test
    void configIsWrittenWithDefaultsReadBackClampedAndACorruptOneMovedAside() throws IOException {
        // A first start with no config file writes one with the defaults. Stopping at once is
        // enough, and no tick is needed.
        Host.start("fabric", dir).stop();
        Path cfg = dir.resolve("config/worldledger.json");
        assertTrue(Files.readString(cfg).contains("\"maxMemories\": 1000"));

        // The edit is plain text replacement, so it depends on the writer's exact layout of one
        // space after the colon.
        Files.writeString(cfg, Files.readString(cfg).replace("\"maxNoteLength\": 256", "\"maxNoteLength\": 100")
                .replace("\"maxMemories\": 1000", "\"maxMemories\": 5"));
        // Reading the config on the other loader shows both loaders share one file. The value 100
        // is kept, while 5 is raised to 50, and the raised value is written back to the file.
        Host.start("neoforge", dir).stop();
        assertEquals(100, WorldLedgerConfig.get().maxNoteLength);
        assertEquals(50, WorldLedgerConfig.get().maxMemories);
        assertTrue(Files.readString(cfg).contains("\"maxMemories\": 50"));

        // For unparseable text, the start falls back to the default of 256, keeps the broken text
        // in a .corrupt- copy and writes a fresh default file.
        Files.writeString(cfg, "{ not json");
        Host.start("fabric", dir).stop();
        assertEquals(256, WorldLedgerConfig.get().maxNoteLength);
        assertEquals("{ not json", Files.readString(asideOf(cfg).get(0)));
        assertTrue(Files.readString(cfg).contains("\"maxNoteLength\": 256"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void ledgersAreSavedByWorldSaveAutosaveAndStopAndLoadedOnTheNextStart(String loader) throws IOException {
        Host host = Host.start(loader, dir);
        ServerPlayer steve = host.join("Steve");
        // After 100 ticks the arrival milestone is recorded in memory, but nothing has reached the
        // disk yet.
        host.tick(100); // a new player's arrival is recorded
        assertFalse(Files.exists(ledgerFile()));
        host.save();
        PlayerLedger saved = stored(steve);
        assertTrue(saved.memories.stream().anyMatch(e -> "milestone:arrived".equals(e.key)));
        assertTrue(saved.sessions.get(0).open());

        // Tick counts are 100 + 1000 = 1100, which is still before the autosave, so the stored
        // session stays open. The next 100 ticks reach 1200, where the closed session is written.
        host.leave(steve); // closes the session; only the autosave at tick 1200 writes it
        host.tick(1000);
        assertTrue(stored(steve).sessions.get(0).open());
        host.tick(100);
        assertFalse(stored(steve).sessions.get(0).open());

        // A second join opens a second session, and the stop writes it, giving two sessions on
        // disk.
        host.join("Steve");
        host.stop();
        assertEquals(2, stored(steve).sessions.size());
        // A new host on the same folder loads the file, and the join sync carries the stored
        // arrival memory back to the client.
        Host again = Host.start(loader, dir);
        ServerPlayer back = again.join("Steve");
        assertEquals("arrived", received(back, SyncMemoriesPayload.class).get(0).entries().get(0).ref);
        again.stop();
    }

    /**
     * Parses the file as it is on disk, so the assertions see only what was actually saved, not
     * the server's live state.
     */
    private PlayerLedger stored(ServerPlayer p) throws IOException {
        return LedgerFormat.parse(Files.readString(ledgerFile())).players().get(p.getUUID());
    }

    @Test
    void aCorruptLedgerFileIsMovedAsideAndNeverOverwritten() throws IOException {
        Files.createDirectories(ledgerFile().getParent());
        Files.writeString(ledgerFile(), "[broken");
        Host host = Host.start("fabric", dir);
        host.join("Steve");
        host.tick(100);
        host.stop();
        // The broken text survives unchanged in the aside copy, and the stop writes a version 2
        // file at the original path.
        assertEquals("[broken", Files.readString(asideOf(ledgerFile()).get(0)));
        assertTrue(Files.readString(ledgerFile()).contains("\"version\":2"));
    }

    @Test
    void aVersionOneFileIsMigrated() throws IOException {
        Files.createDirectories(ledgerFile().getParent());
        String steve = "5627dd98-e6be-3c21-b8a8-e92344183641"; // the offline id of "Steve"
        // A version-one file has no version field: it is an object keyed by player id, each
        // holding a list of entries.
        Files.writeString(ledgerFile(), "{\"" + steve + "\":[{\"id\":\"d1\",\"type\":\"DEATHS\",\"dimension\":"
                + "\"minecraft:overworld\",\"timestamp\":5,\"notes\":\"Discovered on Day 12\"}]}");
        Host host = Host.start("neoforge", dir);
        ServerPlayer p = host.join("Steve");
        // Migration takes the day out of the old "Discovered on Day 12" note, clears the note, and
        // marks the migrated player as started.
        MemoryEntry death = received(p, SyncMemoriesPayload.class).get(0).entries().get(0);
        assertEquals(12, death.day);
        assertEquals(null, death.notes);
        assertTrue(received(p, LedgerStatePayload.class).get(0).started());
        host.stop();
        assertTrue(Files.readString(ledgerFile()).startsWith("{\"version\":2"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void aJoiningPlayerGetsTheFullSync(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Alex");
        // The join sync must be exactly these six payloads in this order, compared by the path of
        // each payload type's id.
        assertEquals(List.of("sync_memories", "breadcrumbs", "collection", "rumours", "days", "ledger_state"),
                p.connection.received.stream().map(x -> x.type().id().getPath()).toList());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theBookAndItsTabAreRegisteredAndUsingTheBookOpensTheLedger(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Alex");
        // orElseThrow fails the test if the book or the tab is missing from the game registries.
        var book = BuiltInRegistries.ITEM.getOptional(WorldLedger.id("ledger_book")).orElseThrow();
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(WorldLedger.id("ledger_tab")).orElseThrow();
        assertTrue(tab.getDisplayItems().get(0).is(book));
        assertTrue(tab.getIconItem().is(WorldLedgerItems.LEDGER_BOOK));
        host.useItem(p, book.getDefaultInstance());
        assertEquals(1, received(p, OpenLedgerScreenPayload.class).size());
        host.stop();
    }

    @Test
    void bothLoadersRegisterTheSamePayloadsUnderOneProtocolAndTheCommand() {
        // The mod's own payload lists are the reference, and each loader's registry must hold the
        // same ids in the same order.
        List<Identifier> clientbound = WorldLedgerNetwork.CLIENTBOUND.stream().map(r -> r.type().id()).toList();
        List<Identifier> serverbound = WorldLedgerNetwork.SERVERBOUND.stream().map(r -> r.type().id()).toList();
        assertTrue(clientbound.contains(WorldLedger.id("days")));

        Host fabric = Host.start("fabric", dir);
        assertEquals(clientbound, ids(PayloadTypeRegistry.clientboundPlay().codecs.ids()));
        assertEquals(serverbound, ids(PayloadTypeRegistry.serverboundPlay().codecs.ids()));
        assertTrue(fabric.server.commands.knows("memory"));
        fabric.stop();

        Host neo = Host.start("neoforge", dir);
        assertEquals(clientbound, ids(PayloadRegistrar.CLIENTBOUND.ids()));
        assertEquals(serverbound, ids(PayloadRegistrar.SERVERBOUND.ids()));
        // On NeoForge, the protocol version registered under the mod id must equal
        // WorldLedgerNetwork.PROTOCOL.
        assertEquals(WorldLedgerNetwork.PROTOCOL, PayloadRegistrar.VERSIONS.get(WorldLedger.MOD_ID));
        assertTrue(neo.server.commands.knows("memory"));
        neo.stop();
    }

    /**
     * Copies an Iterable into a list so that assertEquals compares ids with their order included.
     */
    private static List<Identifier> ids(Iterable<Identifier> it) {
        List<Identifier> out = new java.util.ArrayList<>();
        it.forEach(out::add);
        return out;
    }
}
