package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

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

    /**
     * Ids go out as a count followed by ids of up to 64 characters; the writer sets no limit on
     * the count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MemoryRemovePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.ids().size());
                        for (String id : p.ids()) {
                            buf.writeUtf(id, 64);
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // Matches MemoryCodec.MAX_LIST, so a removal list fits the same count as a
                        // full memory list.
                        if (n < 0 || n > 4096) {
                            throw new DecoderException("Too many ids");
                        }
                        List<String> ids = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            ids.add(buf.readUtf(64));
                        }
                        return new MemoryRemovePayload(ids);
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
