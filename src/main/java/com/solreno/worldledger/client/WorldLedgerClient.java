package com.solreno.worldledger.client;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.client.hud.LedgerCompassOverlay;
import com.solreno.worldledger.client.moment.MomentCapture;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.items.LedgerBookItem;
import com.solreno.worldledger.network.BreadcrumbsPayload;
import com.solreno.worldledger.network.CollectionPayload;
import com.solreno.worldledger.network.CollectionUnlockPayload;
import com.solreno.worldledger.network.DaysPayload;
import com.solreno.worldledger.network.DeathRecapPayload;
import com.solreno.worldledger.network.LedgerStatePayload;
import com.solreno.worldledger.network.MemoryRemovePayload;
import com.solreno.worldledger.network.MemoryUpsertPayload;
import com.solreno.worldledger.network.OpenLedgerScreenPayload;
import com.solreno.worldledger.network.RumoursPayload;
import com.solreno.worldledger.network.StatsPayload;
import com.solreno.worldledger.network.SyncMemoriesPayload;
import com.solreno.worldledger.network.TeamLedgerPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Shared client bootstrap for the per-loader clients: the packet handler table, the open-key
 * binding, the tick loop, the disconnect cleanup and the item-tooltip counts.
 */
public final class WorldLedgerClient {
    /** Category id for the ledger's key bindings. */
    public static final Identifier KEY_CATEGORY_ID = WorldLedger.id("main");
    /** The key that opens the ledger; null until {@link #createLedgerKey} has run. */
    public static KeyMapping LEDGER_KEY;

    private WorldLedgerClient() {}

    /** One payload type and the client handler that receives it. */
    public record Handler<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, Consumer<T> handler) {}

    /** Every client-bound payload and its handler. */
    public static final List<Handler<?>> HANDLERS = List.of(
            new Handler<>(SyncMemoriesPayload.TYPE, ClientLedger::handleSync),
            new Handler<>(MemoryUpsertPayload.TYPE, ClientLedger::handleUpsert),
            new Handler<>(MemoryRemovePayload.TYPE, ClientLedger::handleRemove),
            new Handler<>(BreadcrumbsPayload.TYPE, ClientLedger::handleCrumbs),
            new Handler<>(OpenLedgerScreenPayload.TYPE, p -> openScreen()),
            new Handler<>(CollectionPayload.TYPE, ClientCollection::handleFull),
            new Handler<>(CollectionUnlockPayload.TYPE, ClientCollection::handleUnlock),
            new Handler<>(DeathRecapPayload.TYPE, ClientCollection::handleDeathRecap),
            new Handler<>(StatsPayload.TYPE, ClientLedger::handleStats),
            new Handler<>(TeamLedgerPayload.TYPE, ClientLedger::handleTeam),
            new Handler<>(RumoursPayload.TYPE, ClientLedger::handleRumours),
            new Handler<>(LedgerStatePayload.TYPE, ClientLedger::handleState),
            new Handler<>(DaysPayload.TYPE, ClientLedger::handleDays));

    /**
     * The supplier is read each time a tooltip is built, so the counts are always current. The
     * array order is memories, collection found, collection total.
     */
    public static void init() {
        // The ledger book's tooltip shows the memory and collection counts known to the client.
        LedgerBookItem.tooltipCounts = () -> new int[] {
                ClientLedger.memories().size(), ClientCollection.totalFound(), ClientCollection.totalAll()};
    }

    /**
     * Creates the key that opens the ledger.
     *
     * @return the binding, so each loader can register it.
     */
    public static KeyMapping createLedgerKey(KeyMapping.Category category) {
        LEDGER_KEY = new KeyMapping("key.worldledger.open_ledger", InputConstants.Type.KEYBOARD,
                InputConstants.KEY_J, category);
        return LEDGER_KEY;
    }

    /**
     * JourneyExport.tick runs once per client tick; its 40-tick wait is counted here.
     */
    public static void onClientTick(Minecraft client) {
        MomentCapture.onClientTick(client);
        JourneyExport.tick();
        ClientCollection.tick();
        // All queued presses are drained in one tick. After the first one opens the screen, the
        // rest fail the no-screen check and are dropped.
        while (LEDGER_KEY != null && LEDGER_KEY.consumeClick()) {
            if (client.player != null && client.gui.screen() == null) {
                openScreen();
            }
        }
    }

    /**
     * Shared by the key and OpenLedgerScreenPayload. It does nothing without a player.
     */
    public static void openScreen() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.gui.setScreen(new WorldLedgerScreen());
        }
    }

    /**
     * JourneyExport.reset only stops a pending wait. A write already in flight has its result
     * dropped once MomentStore.generation() has moved on.
     */
    public static void onDisconnect() {
        ClientLedger.clear();
        LedgerCompassOverlay.reset();
        MomentCapture.reset();
        // Before MomentStore forgets the folder: a half-collected book must not write into the next world.
        JourneyExport.reset();
        // Per-world: the next server's moments must not inherit the last one's photos.
        MomentStore.clear();
    }
}
