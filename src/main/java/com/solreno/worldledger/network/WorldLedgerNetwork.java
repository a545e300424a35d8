/*
 * Single table of the mod's custom payloads: thirteen clientbound types paired with their codecs,
 * and six serverbound types paired with codecs and server handlers. Registration code can walk
 * these immutable lists instead of naming each payload, so adding a packet means adding its entry
 * here; a payload left out of the lists is not registered through them.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.server.ServerPacketHandler;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Clientbound and serverbound payload types with their codecs and, for
 * serverbound ones, their server-side handlers.
 */
public final class WorldLedgerNetwork {
    public static final String PROTOCOL = "6";

    private WorldLedgerNetwork() {
    }

    /**
     * Clientbound entry; the shared type parameter T ties the type and codec to the same payload
     * class so they cannot be mismatched.
     */
    public record S2C<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {
    }

    /**
     * Serverbound entry; the handler receives the sending ServerPlayer and the decoded payload,
     * typed to the same T as the codec.
     */
    public record C2S<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<ServerPlayer, T> handler) {
    }

    public static final List<S2C<?>> CLIENTBOUND = List.of(
            new S2C<>(SyncMemoriesPayload.TYPE, SyncMemoriesPayload.CODEC),
            new S2C<>(MemoryUpsertPayload.TYPE, MemoryUpsertPayload.CODEC),
            new S2C<>(MemoryRemovePayload.TYPE, MemoryRemovePayload.CODEC),
            new S2C<>(BreadcrumbsPayload.TYPE, BreadcrumbsPayload.CODEC),
            new S2C<>(OpenLedgerScreenPayload.TYPE, OpenLedgerScreenPayload.CODEC),
            new S2C<>(CollectionPayload.TYPE, CollectionPayload.CODEC),
            new S2C<>(CollectionUnlockPayload.TYPE, CollectionUnlockPayload.CODEC),
            new S2C<>(DeathRecapPayload.TYPE, DeathRecapPayload.CODEC),
            new S2C<>(StatsPayload.TYPE, StatsPayload.CODEC),
            new S2C<>(TeamLedgerPayload.TYPE, TeamLedgerPayload.CODEC),
            new S2C<>(RumoursPayload.TYPE, RumoursPayload.CODEC),
            new S2C<>(LedgerStatePayload.TYPE, LedgerStatePayload.CODEC),
            new S2C<>(DaysPayload.TYPE, DaysPayload.CODEC));

    /**
     * Each handler is a ServerPacketHandler method reference whose parameters must match
     * (ServerPlayer, that payload type).
     */
    public static final List<C2S<?>> SERVERBOUND = List.of(
            new C2S<>(DeleteMemoryPayload.TYPE, DeleteMemoryPayload.CODEC, ServerPacketHandler::onDelete),
            new C2S<>(EditMemoryPayload.TYPE, EditMemoryPayload.CODEC, ServerPacketHandler::onEdit),
            new C2S<>(CreateBuildPayload.TYPE, CreateBuildPayload.CODEC, ServerPacketHandler::onCreateBuild),
            new C2S<>(RequestStatsPayload.TYPE, RequestStatsPayload.CODEC, ServerPacketHandler::onRequestStats),
            new C2S<>(ShareEntryPayload.TYPE, ShareEntryPayload.CODEC, ServerPacketHandler::onShare),
            new C2S<>(LedgerOpenedPayload.TYPE, LedgerOpenedPayload.CODEC, ServerPacketHandler::onLedgerOpened));
}
