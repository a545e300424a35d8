/*
 * Carries a list of rumours from server to client, each written as structure name, dimension,
 * direction, distance and time in that fixed order. The decoder mirrors the encoder field by
 * field, so a change to one side must be made on the other.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.Rumour;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S->C: rumours about structures. */
public record RumoursPayload(List<Rumour> rumours) implements CustomPacketPayload {
    public static final Type<RumoursPayload> TYPE = new Type<>(WorldLedger.id("rumours"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RumoursPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.rumours().size());
                for (Rumour r : p.rumours()) {
                    buf.writeUtf(r.structure, 256);
                    // A null dimension is sent as an empty string, so the client receives ""
                    // rather than null.
                    buf.writeUtf(r.dimension == null ? "" : r.dimension, 256);
                    // Direction is limited to 4 chars; a null direction is sent as "n".
                    buf.writeUtf(r.direction == null ? "n" : r.direction, 4);
                    buf.writeVarInt(r.distance);
                    buf.writeLong(r.time);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Rejects negative or oversized counts before allocating, so a count of 17 fails
                // the whole packet; the sending side must keep lists to 16 or fewer.
                if (size < 0 || size > 16) throw new DecoderException("Too many rumours");
                List<Rumour> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Rumour r = new Rumour();
                    r.structure = buf.readUtf(256);
                    r.dimension = buf.readUtf(256);
                    r.direction = buf.readUtf(4);
                    r.distance = buf.readVarInt();
                    r.time = buf.readLong();
                    list.add(r);
                }
                return new RumoursPayload(list);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
