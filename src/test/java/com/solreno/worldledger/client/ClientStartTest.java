/*
 * Starts the client half on each loader and checks its link to the server. A join delivers the
 * whole saved ledger, the ledger key and the book open the screen only while a player is in the
 * game, server-side changes reach the client at once, and a disconnect empties every client-side
 * store. The first test saves a ledger with a server-only host, then reads it back with a client
 * host on the same folder.
 */
package com.solreno.worldledger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.server.MemoryStore;

import example.Host;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The client half starting on both loaders, connected to its player through the stand-in connection. */
class ClientStartTest {
    @TempDir
    Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theClientStartsAndJoiningSyncsTheWholeLedger(String loader) {
        // A server-only host prepares the saved ledger: it is marked started, given one rumour,
        // and ticked 100 times so the arrival is recorded. The stop then writes it all.
        Host first = Host.start(loader, dir);
        ServerPlayer before = first.join("Steve");
        MemoryStore.markStarted(before);
        MemoryStore.ledger(before).rumours.add(new Rumour("minecraft:stronghold", "minecraft:overworld", 0, 0, 500, 0,
                System.currentTimeMillis()));
        first.tick(100);
        first.stop();

        Host host = Host.startClient(loader, dir);
        // The client registers exactly one key binding of its own.
        assertEquals(1, host.modKeys().size());
        host.play("Steve");
        assertEquals("arrived", ClientLedger.memories().get(0).ref);
        assertEquals("milestone", ClientLedger.breadcrumbs().get(0).kind);
        assertTrue(ClientCollection.isFound(CollectionLog.Category.FIRSTS, "arrived"));
        // The biome category has five entries whether or not they have been found.
        assertEquals(5, ClientCollection.all(CollectionLog.Category.BIOMES).size());
        assertEquals("e", ClientLedger.rumours().get(0).direction);
        assertTrue(ClientLedger.days().isEmpty());
        assertTrue(ClientLedger.started());
        // The chat line count is compared before and after, so a reply from the server would fail
        // the test.
        int lines = host.clientPlayer.messages.size();
        host.command(host.clientPlayer, "/journeybook"); // a client command: the server never sees it
        assertEquals(lines, host.clientPlayer.messages.size());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theLedgerKeyAndTheBookOpenTheLedgerOnlyWithAPlayer(String loader) {
        Host host = Host.startClient(loader, dir);
        ServerPlayer p = host.play("Steve");
        host.fromClient(p, new CreateBuildPayload("Lighthouse", "", 0));
        // Two presses within one tick still leave a WorldLedgerScreen open after that tick.
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.tick(1);
        WorldLedgerScreen screen = assertInstanceOf(WorldLedgerScreen.class, host.client.gui.screen());
        screen.onClose();
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.tick(1);
        assertTrue(host.frame(-1, -1).texts.contains("Lighthouse"));

        host.client.gui.screen().onClose();
        // Using the book on the server opens the same screen on the client.
        host.useItem(p, com.solreno.worldledger.items.WorldLedgerItems.LEDGER_BOOK.getDefaultInstance());
        assertInstanceOf(WorldLedgerScreen.class, host.client.gui.screen());

        // With no player left after the disconnect, the key press opens nothing.
        host.disconnect();
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.clientTick();
        assertNull(host.client.gui.screen());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void serverChangesReachTheClientAsTheyHappenAndDisconnectClearsIt(String loader) {
        Host host = Host.startClient(loader, dir);
        ServerPlayer p = host.play("Steve");
        host.fromClient(p, new CreateBuildPayload("Farm", "", 0));
        MemoryEntry farm = ClientLedger.memories().get(0);
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        assertTrue(ClientLedger.memories().stream().anyMatch(e -> e.type == MemoryType.DEATHS));
        // Edits sent through ClientPlatform are handled and answered before the call returns, so
        // the next line already sees the new note.
        ClientPlatform.get().sendToServer(new EditMemoryPayload(farm.id, EditMemoryPayload.FIELD_NOTE, "wheat"));
        assertEquals("wheat", ClientLedger.byId(farm.id).notes);
        ClientPlatform.get().sendToServer(new com.solreno.worldledger.network.DeleteMemoryPayload(farm.id));
        assertNull(ClientLedger.byId(farm.id));
        host.respawn(p);
        host.tick(1);
        assertTrue(ClientCollection.totalAll() > 0);

        // The disconnect clears the memories, breadcrumbs, collection, started flag, moment
        // pictures and any running export.
        host.disconnect();
        assertTrue(ClientLedger.memories().isEmpty());
        assertTrue(ClientLedger.breadcrumbs().isEmpty());
        assertEquals(0, ClientCollection.totalAll());
        assertFalse(ClientLedger.started());
        assertFalse(com.solreno.worldledger.client.moment.MomentStore.has("anything"));
        assertFalse(JourneyExport.busy());
        host.stop();
    }
}
