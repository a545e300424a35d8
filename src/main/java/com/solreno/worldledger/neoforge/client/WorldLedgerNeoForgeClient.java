/*
 * Client-only entry point that connects the shared client code to NeoForge. It installs a
 * ClientPlatform that sends payloads to the server, initializes WorldLedgerClient, then registers
 * the clientbound handlers, the ledger key and its category, a HUD layer, per-tick and
 * after-level-render hooks, logout cleanup and a client command. Because of dist = Dist.CLIENT the
 * class is constructed only on the physical client.
 */
package com.solreno.worldledger.neoforge.client;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.client.ClientPlatform;
import com.solreno.worldledger.client.JourneyExport;
import com.solreno.worldledger.client.WorldLedgerClient;
import com.solreno.worldledger.client.hud.LedgerCompassOverlay;
import com.solreno.worldledger.client.moment.MomentCapture;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "worldledger", dist = Dist.CLIENT)
public class WorldLedgerNeoForgeClient {

    public WorldLedgerNeoForgeClient(IEventBus modBus) {
        ClientPlatform.set(payload -> ClientPacketDistributor.sendToServer(payload));
        WorldLedgerClient.init();

        modBus.addListener((RegisterClientPayloadHandlersEvent e) ->
                WorldLedgerClient.HANDLERS.forEach(h -> register(e, h)));
        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            // The category is registered in the same event just before the key that refers to it.
            KeyMapping.Category category = new KeyMapping.Category(WorldLedgerClient.KEY_CATEGORY_ID);
            e.registerCategory(category);
            e.register(WorldLedgerClient.createLedgerKey(category));
        });
        // The compass overlay is drawn just above the vanilla crosshair layer; the frame delta is
        // not passed on to it.
        modBus.addListener((RegisterGuiLayersEvent e) ->
                e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                        WorldLedger.id("compass_overlay"),
                        (graphics, delta) -> LedgerCompassOverlay.render(graphics)));

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) ->
                WorldLedgerClient.onClientTick(Minecraft.getInstance()));
        // Moments are taken right after the level is drawn.
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent.AfterLevel e) -> MomentCapture.onWorldRendered());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) ->
                WorldLedgerClient.onDisconnect());
        // The journeybook command takes no arguments, and the integer JourneyExport.fromCommand
        // returns becomes the command's result.
        NeoForge.EVENT_BUS.addListener((RegisterClientCommandsEvent e) ->
                e.getDispatcher().register(Commands.literal("journeybook")
                        .executes(c -> JourneyExport.fromCommand())));
    }

    private static <T extends CustomPacketPayload> void register(
            RegisterClientPayloadHandlersEvent e, WorldLedgerClient.Handler<T> h) {
        // Only the payload is forwarded; the NeoForge context is dropped, so client handlers never
        // see it.
        e.register(h.type(), (payload, context) -> h.handler().accept(payload));
    }
}
