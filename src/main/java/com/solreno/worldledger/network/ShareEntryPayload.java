/*
 * Client asks the server to pass one of its ledger entries, named by id, to another player named
 * as text; WorldLedgerNetwork routes it to ServerPacketHandler::onShare.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.PlayerLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C->S: Send a memory entry to another player by name. */
public record ShareEntryPayload(String memoryId, String targetName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShareEntryPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("share_entry"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShareEntryPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Limits are PlayerLedger.MAX_ID and 64 chars; a longer string fails to encode,
                // and the decoder applies the same limits.
                buf.writeUtf(p.memoryId(), PlayerLedger.MAX_ID);
                buf.writeUtf(p.targetName(), 64);
            },
            buf -> new ShareEntryPayload(buf.readUtf(PlayerLedger.MAX_ID), buf.readUtf(64)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
