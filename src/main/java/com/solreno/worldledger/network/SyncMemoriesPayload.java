/*
 * Server-to-client batch of ledger entries with a replace flag and a note length limit, laid out
 * as boolean, var-int, then the entry list written by MemoryCodec.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.MemoryEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> Client: replace (or seed) the local entry cache. */
public record SyncMemoriesPayload(boolean replace, int maxNoteLength, List<MemoryEntry> entries)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncMemoriesPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("sync_memories"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncMemoriesPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The decoder reads boolean, var-int and entries in that order, so these three
                // writes must not be reordered.
                buf.writeBoolean(p.replace());
                buf.writeVarInt(p.maxNoteLength());
                MemoryCodec.writeEntries(buf, p.entries());
            },
            buf -> new SyncMemoriesPayload(
                    buf.readBoolean(), buf.readVarInt(), MemoryCodec.readEntries(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
