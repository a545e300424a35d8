/*
 * Wires the loader-neutral mod into Fabric at startup. onInitialize first installs a Platform
 * backed by Fabric networking and the Fabric loader. It then runs the shared WorldLedger.init,
 * registers the ledger book item and its creative tab, and registers every payload type that
 * WorldLedgerNetwork declares. Finally it forwards command registration, server lifecycle, tick,
 * connection, interaction and death events to static WorldLedger hooks. Order matters: the
 * Platform must exist before init, and LEDGER_BOOK must be assigned before the tab's icon supplier
 * can use it.
 */
package com.solreno.worldledger.fabric;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.network.WorldLedgerNetwork;
import com.solreno.worldledger.platform.Platform;
import com.solreno.worldledger.server.LedgerCommand;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/** The Fabric entry point: bridges the platform, then registers content, networking and events. */
public class WorldLedgerFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // 1. Adapters first — everything after this may reach for Platform.get().
        Platform.set(new Platform() {
            @Override
            public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
                // Skips players whose client has not registered this payload type, so such a send
                // is dropped quietly instead of being attempted.
                if (ServerPlayNetworking.canSend(player, payload.type())) {
                    ServerPlayNetworking.send(player, payload);
                }
            }

            @Override
            public Path configDir() {
                // Fabric loader's shared config directory, returned on every call rather than
                // cached.
                return FabricLoader.getInstance().getConfigDir();
            }
        });

        // 2. The shared mod.
        WorldLedger.init();

        // 3. The content the common layer describes but doesn't create.
        WorldLedgerItems.LEDGER_BOOK = Registry.register(BuiltInRegistries.ITEM,
                WorldLedgerItems.LEDGER_BOOK_ID, WorldLedgerItems.createLedgerBook());
        // The icon supplier reads the static LEDGER_BOOK when it is called, so it depends on the
        // assignment just above having run first.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, WorldLedgerItems.LEDGER_TAB_ID,
                FabricCreativeModeTab.builder()
                        .icon(() -> new ItemStack(WorldLedgerItems.LEDGER_BOOK))
                        .title(WorldLedgerItems.TAB_TITLE)
                        .displayItems((params, output) -> WorldLedgerItems.tabItems().forEach(output::accept))
                        .build());

        // 4. The network channels: every C2S and S2C type the common layer declares.
        WorldLedgerNetwork.CLIENTBOUND.forEach(WorldLedgerFabric::registerS2C);
        // Clientbound types only get a codec, while serverbound types also get a receiver, as set
        // up in registerC2S.
        WorldLedgerNetwork.SERVERBOUND.forEach(WorldLedgerFabric::registerC2S);

        // 5. The command and the server events.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                LedgerCommand.register(dispatcher));
        // The four lifecycle hooks pass the server straight through to the matching WorldLedger
        // methods.
        ServerLifecycleEvents.SERVER_STARTING.register(WorldLedger::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(WorldLedger::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(WorldLedger::onServerStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(WorldLedger::onServerStopped);
        // The flush and force flags are dropped, so WorldLedger gets only the server.
        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> WorldLedger.onWorldSave(server));
        // Runs once per server tick, after that tick's work.
        ServerTickEvents.END_SERVER_TICK.register(WorldLedger::onServerTick);
        // handler.player is the ServerPlayer whose connection joined or left.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                WorldLedger.onPlayerJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                WorldLedger.onPlayerLeave(handler.player));

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Client-side calls and non-ServerPlayer users are filtered out, so only server
            // players reach the ledger.
            if (!world.isClientSide() && player instanceof ServerPlayer sp) {
                WorldLedger.onEntityInteract(sp, entity);
            }
            // Returning PASS never consumes the click, so vanilla and other listeners still handle
            // it.
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide() && player instanceof ServerPlayer sp) {
                WorldLedger.onBlockUse(sp, hitResult.getBlockPos());
            }
            return InteractionResult.PASS;
        });

        // ALLOW_DEATH runs before the player has died, so their inventory can still be read.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Non-player entities pass through this hook without any ledger call.
            if (entity instanceof ServerPlayer sp) {
                WorldLedger.beforePlayerDeath(sp);
            }
            // Always allows the death; this listener only records state and never cancels.
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Players get the player-specific hook first, and then onLivingDeath runs for every
            // living entity, players included.
            if (entity instanceof ServerPlayer sp) {
                WorldLedger.afterPlayerDeath(sp, source);
            }
            WorldLedger.onLivingDeath(entity, source);
        });
    }

    /**
     * Registers the codec for clientbound play so the server can encode this type.
     */
    private static <T extends CustomPacketPayload> void registerS2C(WorldLedgerNetwork.S2C<T> registration) {
        PayloadTypeRegistry.clientboundPlay().register(registration.type(), registration.codec());
    }

    /**
     * Registers the decoder for serverbound play, then installs a receiver that passes the sending
     * player and the decoded payload to the declared handler.
     */
    private static <T extends CustomPacketPayload> void registerC2S(WorldLedgerNetwork.C2S<T> registration) {
        PayloadTypeRegistry.serverboundPlay().register(registration.type(), registration.codec());
        ServerPlayNetworking.registerGlobalReceiver(registration.type(), (payload, context) ->
                registration.handler().accept(context.player(), payload));
    }
}
