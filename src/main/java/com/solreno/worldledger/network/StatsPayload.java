/*
 * Snapshot of one player's statistics sent server to client: fixed counters, two key/value lists,
 * a deadliest-mob name with its count, and a list of play sessions. The encoder writes fields in
 * record order and the decoder rebuilds the record from constructor arguments, which Java
 * evaluates left to right, so read order matches write order. The list helpers share a
 * count-then-items layout and cap each list at 64 on decode.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S->C: snapshot of this player's stats. */
public record StatsPayload(
        long playTicks, long lifeTicks, long longestLifeTicks,
        int deaths, int mobKills, int playerKills,
        long blocksMined, long worldDay,
        List<Entry> distances,
        String deadliestMob, int deadliestCount,
        List<Entry> topKillers,
        List<Session> sessions) implements CustomPacketPayload {

    /** key -> value pair. */
    public record Entry(String key, long value) {}

    /** One play session. */
    public record Session(int number, long playTicks, int deaths,
                          int kills, int discoveries, boolean current) {}

    public static final CustomPacketPayload.Type<StatsPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("stats"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StatsPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Counters use variable-length encoding, so small values take few bytes; the order
                // of these calls is the wire format and must match the constructor argument order
                // below.
                buf.writeVarLong(p.playTicks()); buf.writeVarLong(p.lifeTicks());
                buf.writeVarLong(p.longestLifeTicks()); buf.writeVarInt(p.deaths());
                buf.writeVarInt(p.mobKills()); buf.writeVarInt(p.playerKills());
                buf.writeVarLong(p.blocksMined()); buf.writeVarLong(p.worldDay());
                writeEntries(buf, p.distances());
                // Goes through MemoryCodec.writeNullable and is read back with
                // MemoryCodec.readNullable, keeping the two sides paired.
                MemoryCodec.writeNullable(buf, p.deadliestMob());
                buf.writeVarInt(p.deadliestCount());
                writeEntries(buf, p.topKillers());
                buf.writeVarInt(p.sessions().size());
                for (Session s : p.sessions()) {
                    buf.writeVarInt(s.number());
                    buf.writeVarLong(s.playTicks());
                    buf.writeVarInt(s.deaths());
                    buf.writeVarInt(s.kills());
                    buf.writeVarInt(s.discoveries());
                    buf.writeBoolean(s.current());
                }
            },
            buf -> new StatsPayload(
                    buf.readVarLong(), buf.readVarLong(), buf.readVarLong(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarLong(), buf.readVarLong(),
                    readEntries(buf),
                    MemoryCodec.readNullable(buf), buf.readVarInt(),
                    readEntries(buf),
                    readSessions(buf)));

    /**
     * Reads the session count, rejects it outside 0..64, then reads each session's six fields in
     * the order the encoder wrote them.
     */
    private static List<Session> readSessions(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        if (size < 0 || size > 64) throw new DecoderException("Too many sessions");
        List<Session> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Session(buf.readVarInt(), buf.readVarLong(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));
        }
        return list;
    }

    /**
     * Writes a count, then each key (at most 256 chars) and its value; no upper bound is checked
     * here, so a list longer than 64 would be rejected by readEntries.
     */
    private static void writeEntries(RegistryFriendlyByteBuf buf, List<Entry> list) {
        buf.writeVarInt(list.size());
        for (Entry e : list) { buf.writeUtf(e.key(), 256); buf.writeVarLong(e.value()); }
    }

    private static List<Entry> readEntries(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Shared cap for both distances and topKillers: a count of 65 throws and fails the decode.
        if (size < 0 || size > 64) throw new DecoderException("Too many stat entries");
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(new Entry(buf.readUtf(256), buf.readVarLong()));
        return list;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
