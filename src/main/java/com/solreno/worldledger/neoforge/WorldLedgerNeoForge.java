/*
 * Wires the shared WorldLedger logic into NeoForge. The constructor installs a Platform for packet
 * sending and the config folder, initializes shared state, then subscribes to mod-bus registration
 * events (items, creative tab, payloads) and game-bus events that forward server lifecycle, saves,
 * ticks, logins, interactions and deaths to WorldLedger's static hooks. Packets are described once
 * in WorldLedgerNetwork and turned into NeoForge registrations here, and serverbound handlers are
 * invoked only for a ServerPlayer sender.
 */
package com.solreno.worldledger.neoforge;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.network.WorldLedgerNetwork;
import com.solreno.worldledger.platform.Platform;
import com.solreno.worldledger.server.LedgerCommand;

import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("worldledger")
public class WorldLedgerNeoForge {

    public WorldLedgerNeoForge(IEventBus modBus) {
        // The Platform is set before WorldLedger.init and before any listener is added, so shared
        // code reached from those calls sends through PacketDistributor and reads the loader's
        // config directory.
        Platform.set(new Platform() {
            @Override public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
                PacketDistributor.sendToPlayer(player, payload);
            }
            @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }
        });

        WorldLedger.init();
        modBus.addListener(WorldLedgerNeoForge::onRegister);
        modBus.addListener(WorldLedgerNeoForge::onRegisterPayloads);

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener((RegisterCommandsEvent e) -> LedgerCommand.register(e.getDispatcher()));
        bus.addListener((ServerStartingEvent e) -> WorldLedger.onServerStarting(e.getServer()));
        bus.addListener((ServerStartedEvent e) -> WorldLedger.onServerStarted(e.getServer()));
        bus.addListener((ServerStoppingEvent e) -> WorldLedger.onServerStopping(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> WorldLedger.onServerStopped(e.getServer()));
        bus.addListener((LevelEvent.Save e) -> {
            // Level save fires once per loaded dimension; filtering to the overworld makes
            // onWorldSave run once per save pass, and the ServerLevel check excludes client
            // levels.
            if (e.getLevel() instanceof ServerLevel sl && sl.dimension() == Level.OVERWORLD)
                WorldLedger.onWorldSave(sl.getServer());
        });
        // Post fires at the end of each server tick, once per tick rather than once per level.
        bus.addListener((ServerTickEvent.Post e) -> WorldLedger.onServerTick(e.getServer()));
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) WorldLedger.onPlayerJoin(sp);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) WorldLedger.onPlayerLeave(sp);
        });
        bus.addListener((PlayerInteractEvent.EntityInteract e) -> {
            // Interaction events are posted on both logical sides; the isClientSide check keeps
            // these hooks server-only.
            if (!e.getLevel().isClientSide() && e.getEntity() instanceof ServerPlayer sp)
                WorldLedger.onEntityInteract(sp, e.getTarget());
        });
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (!e.getLevel().isClientSide() && e.getEntity() instanceof ServerPlayer sp)
                WorldLedger.onBlockUse(sp, e.getPos());
        });
        // LOWEST priority lets every other listener act first, so a death cancelled elsewhere is
        // seen through isCanceled and not recorded. For a player, the player hook runs before the
        // general living-death hook.
        bus.addListener(EventPriority.LOWEST, (LivingDeathEvent e) -> {
            if (!e.isCanceled() && !e.getEntity().level().isClientSide()) {
                if (e.getEntity() instanceof ServerPlayer sp)
                    WorldLedger.onPlayerDeathBeforeDrops(sp, e.getSource());
                WorldLedger.onLivingDeath(e.getEntity(), e.getSource());
            }
        });
    }

    private static void onRegister(RegisterEvent event) {
        // The book is created inside the item-registry callback and stored in a static field that
        // later code reads, such as the tab icon below.
        event.register(Registries.ITEM, helper -> {
            WorldLedgerItems.LEDGER_BOOK = WorldLedgerItems.createLedgerBook();
            helper.register(WorldLedgerItems.LEDGER_BOOK_ID, WorldLedgerItems.LEDGER_BOOK);
        });
        // Icon and contents are lambdas evaluated when the tab is shown, by which time the item
        // callback has filled in LEDGER_BOOK.
        event.register(Registries.CREATIVE_MODE_TAB, helper -> helper.register(
                WorldLedgerItems.LEDGER_TAB_ID,
                CreativeModeTab.builder()
                        .icon(() -> new ItemStack(WorldLedgerItems.LEDGER_BOOK))
                        .title(WorldLedgerItems.TAB_TITLE)
                        .displayItems((params, output) -> WorldLedgerItems.tabItems().forEach(output::accept))
                        .build()));
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload uses one registrar tied to WorldLedgerNetwork.PROTOCOL; clientbound types
        // get only a codec, serverbound ones also get a handler.
        PayloadRegistrar registrar = event.registrar(WorldLedgerNetwork.PROTOCOL);
        WorldLedgerNetwork.CLIENTBOUND.forEach(p -> registerS2C(registrar, p));
        WorldLedgerNetwork.SERVERBOUND.forEach(p -> registerC2S(registrar, p));
    }

    /**
     * The generic helper binds T so the entry's type and codec are checked against each other,
     * which iterating the list alone cannot express.
     */
    private static <T extends CustomPacketPayload> void registerS2C(
            PayloadRegistrar registrar, WorldLedgerNetwork.S2C<T> p) {
        registrar.playToClient(p.type(), p.codec());
    }

    private static <T extends CustomPacketPayload> void registerC2S(
            PayloadRegistrar registrar, WorldLedgerNetwork.C2S<T> p) {
        registrar.playToServer(p.type(), p.codec(), (payload, context) -> {
            // Payloads whose context player is not a ServerPlayer are dropped without calling the
            // handler.
            if (context.player() instanceof ServerPlayer sp) p.handler().accept(sp, payload);
        });
    }
}
