/*
 * Asks to delete one saved memory, identified only by its id string.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.PlayerLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request to delete one saved memory. */
public record DeleteMemoryPayload(String memoryId) implements CustomPacketPayload {

    public static final Type<DeleteMemoryPayload> TYPE =
            new Type<>(WorldLedger.id("delete_memory"));

    /**
     * Uses the same PlayerLedger.MAX_ID limit as the death-recap payload, enforced when writing
     * and when reading, so a longer id never reaches the handler.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteMemoryPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUtf(payload.memoryId(), PlayerLedger.MAX_ID),
                    buf -> new DeleteMemoryPayload(buf.readUtf(PlayerLedger.MAX_ID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
