/*
 * Sends a batch of per-day summaries and a flag saying whether to announce them. Each summary is
 * written as eight counters followed by a fixed-width end time, and the reader refuses batches
 * larger than 200.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.DaySummary;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A list of day summaries plus whether to announce them. */
public record DaysPayload(List<DaySummary> days, boolean announce) implements CustomPacketPayload {

    public static final Type<DaysPayload> TYPE = new Type<>(WorldLedger.id("days"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DaysPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.days().size());
                        for (DaySummary d : p.days()) {
                            // Counters are clamped with Math.max, so a negative value goes out as
                            // 0; for example, kills of -3 is received as 0. This also keeps the
                            // varints short, since a negative varint takes the maximum width.
                            buf.writeVarLong(Math.max(0, d.day));
                            buf.writeVarLong(Math.max(0, d.mined));
                            buf.writeVarInt(Math.max(0, d.kills));
                            buf.writeVarInt(Math.max(0, d.deaths));
                            buf.writeVarInt(Math.max(0, d.places));
                            buf.writeVarInt(Math.max(0, d.villages));
                            buf.writeVarLong(Math.max(0, d.distanceCm));
                            buf.writeVarLong(Math.max(0, d.playTicks));
                            // endedAt is not clamped and uses writeLong, a fixed eight bytes, so a
                            // negative value survives the trip.
                            buf.writeLong(d.endedAt);
                        }
                        // The announce flag follows all the days, which is why the reader reads it
                        // only after the loop.
                        buf.writeBoolean(p.announce());
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // Cap on how many days one packet may carry.
                        if (n < 0 || n > 200) throw new DecoderException("Too many days");
                        List<DaySummary> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            DaySummary d = new DaySummary();
                            // Fields must be read in exactly the written order: day, mined, kills,
                            // deaths, places, villages, distanceCm, playTicks, endedAt. The reader
                            // does no clamping of its own.
                            d.day = buf.readVarLong();
                            d.mined = buf.readVarLong();
                            d.kills = buf.readVarInt();
                            d.deaths = buf.readVarInt();
                            d.places = buf.readVarInt();
                            d.villages = buf.readVarInt();
                            d.distanceCm = buf.readVarLong();
                            d.playTicks = buf.readVarLong();
                            d.endedAt = buf.readLong();
                            list.add(d);
                        }
                        return new DaysPayload(list, buf.readBoolean());
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
