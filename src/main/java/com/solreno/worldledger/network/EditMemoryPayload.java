/*
 * Carries a single edit to one stored memory: the memory's id, a numeric selector naming which
 * field changed, and the new value as a string. The codec writes these three parts in that order
 * and reads them back in the same order, using the id and text caps shared with PlayerLedger and
 * MemoryCodec.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.PlayerLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One changed field of a memory, selected by one of the FIELD_ constants. */
public record EditMemoryPayload(String memoryId, int field, String value)
        implements CustomPacketPayload {
    /**
     * Selector values sent in the field slot; they travel as varints, so each of them encodes in a
     * single byte.
     */
    public static final int FIELD_NOTE = 0;
    public static final int FIELD_STATUS = 1;
    public static final int FIELD_PIN = 2;
    public static final int FIELD_NAME = 3;
    public static final int FIELD_STAMP = 4;

    public static final CustomPacketPayload.Type<EditMemoryPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("edit_memory"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EditMemoryPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.memoryId(), PlayerLedger.MAX_ID);
                        buf.writeVarInt(p.field());
                        // The value uses the same 4 × MAX_TEXT cap as the reader below, so both
                        // sides agree on the limit.
                        buf.writeUtf(p.value(), MemoryCodec.MAX_TEXT * 4);
                    },
                    buf ->
                            new EditMemoryPayload(
                                    buf.readUtf(PlayerLedger.MAX_ID),
                                    buf.readVarInt(),
                                    buf.readUtf(MemoryCodec.MAX_TEXT * 4)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
