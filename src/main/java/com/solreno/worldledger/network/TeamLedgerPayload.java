/*
 * Sends a team name and that team's entries to the client; the name is capped at 128 chars and the
 * entries reuse the MemoryCodec list layout also used by SyncMemoriesPayload.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.MemoryEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S->C: snapshot of the player's team ledger. */
public record TeamLedgerPayload(String teamName, List<MemoryEntry> entries) implements CustomPacketPayload {
    public static final Type<TeamLedgerPayload> TYPE = new Type<>(WorldLedger.id("team_ledger"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamLedgerPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The name comes first because the decoder reads it before the entries; a name
                // over 128 chars fails to encode.
                buf.writeUtf(p.teamName(), 128);
                MemoryCodec.writeEntries(buf, p.entries());
            },
            buf -> new TeamLedgerPayload(buf.readUtf(128), MemoryCodec.readEntries(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
