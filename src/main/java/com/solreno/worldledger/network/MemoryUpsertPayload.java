/*
 * Wraps one created or changed memory entry and hands both directions to MemoryCodec.writeEntry
 * and readEntry, so its wire layout is exactly one entry with no count prefix.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.MemoryEntry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A single memory that was created or changed. */
public record MemoryUpsertPayload(MemoryEntry entry) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MemoryUpsertPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("memory_upsert"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MemoryUpsertPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> MemoryCodec.writeEntry(buf, p.entry()),
                    buf -> new MemoryUpsertPayload(MemoryCodec.readEntry(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
