/*
 * Tells the client that one collection entry was found, along with the category's updated found
 * and total counts, as four fields in a fixed order.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** "Found one": category, id, and the new found/total counts. */
public record CollectionUnlockPayload(int category, String id, int found, int total)
        implements CustomPacketPayload {

    public static final Type<CollectionUnlockPayload> TYPE =
            new Type<>(WorldLedger.id("collection_unlock"));
    /**
     * Fields go out as varint, a string of at most 256 characters, varint, varint; the reader's
     * argument order must stay in step, and an id that is too long fails on both write and read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionUnlockPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.category());
                        buf.writeUtf(p.id(), 256);
                        buf.writeVarInt(p.found());
                        buf.writeVarInt(p.total());
                    },
                    buf ->
                            new CollectionUnlockPayload(
                                    buf.readVarInt(), buf.readUtf(256), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
