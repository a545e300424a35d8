/*
 * Connects the shared World Ledger client code to Fabric's client hooks: outgoing packets,
 * incoming payload receivers, the ledger key, tick, render and disconnect events, a client command
 * and a HUD layer. The sender is installed in ClientPlatform and WorldLedgerClient.init runs
 * before HANDLERS is read. Each entry of HANDLERS is then bound to a Fabric receiver through
 * register.
 */
package com.solreno.worldledger.fabric.client;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.client.ClientPlatform;
import com.solreno.worldledger.client.JourneyExport;
import com.solreno.worldledger.client.WorldLedgerClient;
import com.solreno.worldledger.client.hud.LedgerCompassOverlay;
import com.solreno.worldledger.client.moment.MomentCapture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class WorldLedgerFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlatform.set(payload -> {
            // Payloads whose type the connected server has not declared it can receive are dropped
            // rather than sent.
            if (ClientPlayNetworking.canSend(payload.type())) {
                ClientPlayNetworking.send(payload);
            }
        });

        WorldLedgerClient.init();
        // Binds each shared handler to a global play receiver for its payload type.
        WorldLedgerClient.HANDLERS.forEach(WorldLedgerFabricClient::register);

        // Registers the key category first, then the shared ledger key built in it.
        KeyMappingHelper.registerKeyMapping(WorldLedgerClient.createLedgerKey(
                KeyMapping.Category.register(WorldLedgerClient.KEY_CATEGORY_ID)));

        ClientTickEvents.END_CLIENT_TICK.register(WorldLedgerClient::onClientTick);
        // Moments are taken right after the world is drawn.
        WorldRenderEvents.END.register(context -> MomentCapture.onWorldRendered());
        // client.execute queues onDisconnect as a task for the client thread instead of running it
        // inside the event callback.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(WorldLedgerClient::onDisconnect));

        // Client-side /journeybook command.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("journeybook")
                    .executes(c -> JourneyExport.fromCommand())
                    );
        });

        // addLast places the compass after the HUD elements already registered, so it is drawn
        // over them.
        HudElementRegistry.addLast(
                WorldLedger.id("compass_overlay"),
                (graphics, deltaTracker) -> LedgerCompassOverlay.render(graphics)
        );
    }

    /**
     * The type parameter T ties the receiver's payload type to the handler's consumer, so accept
     * gets a T with no cast; the networking context is ignored.
     */
    private static <T extends CustomPacketPayload> void register(WorldLedgerClient.Handler<T> h) {
        ClientPlayNetworking.registerGlobalReceiver(h.type(),
                (payload, context) -> h.handler().accept(payload));
    }
}
