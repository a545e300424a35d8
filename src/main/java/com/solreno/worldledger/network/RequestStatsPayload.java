/*
 * Empty serverbound request with no body; WorldLedgerNetwork pairs it with
 * ServerPacketHandler::onRequestStats, which receives the sending player.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C->S: Player requests their stats. */
public record RequestStatsPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestStatsPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("request_stats"));

    /**
     * Writes nothing and reads nothing; the type id alone tells the server what is being asked.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStatsPayload> CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new RequestStatsPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
