/*
 * Carries a batch of memory ids to delete, written as a varint count followed by each id under
 * PlayerLedger.MAX_ID. The reader checks the count before building the list and throws
 * DecoderException when it is negative or above MemoryCodec.MAX_LIST; otherwise it reads exactly
 * that many ids in order.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.PlayerLedger;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Delete these memories by id. */
public record MemoryRemovePayload(List<String> ids) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MemoryRemovePayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("memory_remove"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MemoryRemovePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The full list size is written without a cap, so a list longer than
                        // MAX_LIST encodes but is rejected when decoded.
                        buf.writeVarInt(p.ids().size());
                        for (String id : p.ids()) {
                            buf.writeUtf(id, PlayerLedger.MAX_ID);
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // A removal list fits the same count as a full memory list.
                        if (n < 0 || n > MemoryCodec.MAX_LIST) {
                            throw new DecoderException("Too many ids");
                        }
                        // Allocation happens only after the check, so the initial capacity never
                        // exceeds 4096.
                        List<String> ids = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            ids.add(buf.readUtf(PlayerLedger.MAX_ID));
                        }
                        return new MemoryRemovePayload(ids);
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
