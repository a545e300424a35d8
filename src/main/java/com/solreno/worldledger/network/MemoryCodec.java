/*
 * Serializes memory entries and breadcrumb trails field by field onto a byte buffer and parses
 * them back. writeEntry and readEntry must handle the same fields in the same order, because the
 * wire carries no field markers. Optional strings travel as a presence flag plus text, and readers
 * check each count against its cap, throwing DecoderException on a bad count or type.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.memory.Breadcrumb;
import com.solreno.worldledger.memory.BuildStatus;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Manual wire codec for {@link MemoryEntry} (plain mutable fields, no codec).
 *
 * <p>{@link #writeCrumbs}/{@link #readCrumbs} carry the breadcrumb trail.
 */
public final class MemoryCodec {
    /** Per-field character cap applied before encoding. */
    public static final int MAX_TEXT = 1024;

    /** Cap on the items carried in one entry. */
    public static final int MAX_ITEMS = 256;

    /** Cap on entries in one list payload. */
    public static final int MAX_LIST = 4096;

    private MemoryCodec() {}

    /**
     * Writes every field in the fixed order readEntry mirrors; a null id is sent as an empty
     * string, so it comes back as "" rather than null.
     */
    public static void writeEntry(FriendlyByteBuf buf, MemoryEntry e) {
        buf.writeUtf(e.id == null ? "" : e.id, PlayerLedger.MAX_ID);
        buf.writeVarInt(e.type.ordinal());
        writeNullable(buf, e.title);
        writeNullable(buf, e.subtitle);
        writeNullable(buf, e.dimension);
        buf.writeVarInt(e.x);
        buf.writeVarInt(e.y);
        buf.writeVarInt(e.z);
        buf.writeLong(e.timestamp);
        writeNullable(buf, e.notes);
        writeNullable(buf, e.ref);
        writeNullable(buf, e.detail);
        // Day is clamped and then offset by one: day 10 is sent as 11 and read as 10, while any
        // negative day, say -5, becomes -1, is sent as 0, and reads back as -1.
        buf.writeVarLong(Math.max(-1, e.day) + 1);
        List<MemoryEntry.ItemCount> items = e.items == null ? List.of() : e.items;
        // Only the first MAX_ITEMS items are sent, which matches the reader's limit; a null list
        // is sent as zero items.
        int n = Math.min(items.size(), MAX_ITEMS);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            MemoryEntry.ItemCount ic = items.get(i);
            buf.writeUtf(ic.id == null ? "" : ic.id, PlayerLedger.MAX_ITEM_ID);
            buf.writeVarInt(Math.max(0, ic.count));
        }
        // 0 = no status; otherwise ordinal + 1.
        buf.writeVarInt(e.status == null ? 0 : e.status.ordinal() + 1);
        buf.writeBoolean(e.pinned);
        buf.writeBoolean(e.recovered);
        // number and session are clamped at 0, so negative values arrive as 0.
        buf.writeVarInt(Math.max(0, e.number));
        writeNullable(buf, e.killer);
        writeNullable(buf, e.biome);
        buf.writeVarInt(e.xp + 1); // shifted by one so -1 encodes as 0
        writeNullable(buf, e.sharedBy);
        writeNullable(buf, e.teamOwner);
        buf.writeVarInt(Math.max(0, e.session));
        writeNullable(buf, e.customName);
        writeNullable(buf, e.stamp);
    }

    /**
     * A type ordinal for which byOrdinal returns null aborts the decode.
     */
    public static MemoryEntry readEntry(FriendlyByteBuf buf) {
        MemoryEntry e = new MemoryEntry();
        e.id = buf.readUtf(PlayerLedger.MAX_ID);
        e.type = MemoryType.byOrdinal(buf.readVarInt());
        if (e.type == null) {
            throw new DecoderException("Unknown memory type");
        }
        e.title = readNullable(buf);
        e.subtitle = readNullable(buf);
        e.dimension = readNullable(buf);
        e.x = buf.readVarInt();
        e.y = buf.readVarInt();
        e.z = buf.readVarInt();
        e.timestamp = buf.readLong();
        e.notes = readNullable(buf);
        e.ref = readNullable(buf);
        e.detail = readNullable(buf);
        e.day = buf.readVarLong() - 1;
        int n = buf.readVarInt();
        if (n < 0 || n > MAX_ITEMS) {
            throw new DecoderException("Too many items: " + n);
        }
        // With zero items the list keeps whatever MemoryEntry's constructor set; it is not
        // replaced by an empty list.
        if (n > 0) {
            e.items = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Java evaluates constructor arguments left to right, so the id is read before the
                // count, which matches the write order.
                e.items.add(new MemoryEntry.ItemCount(buf.readUtf(PlayerLedger.MAX_ITEM_ID), buf.readVarInt()));
            }
        }
        int status = buf.readVarInt(); // 0 = none
        // A status value of 3, for example, maps to byOrdinal(2), undoing the +1 shift applied in
        // writeEntry.
        e.status = status == 0 ? null : BuildStatus.byOrdinal(status - 1);
        e.pinned = buf.readBoolean();
        e.recovered = buf.readBoolean();
        e.number = buf.readVarInt();
        e.killer = readNullable(buf);
        e.biome = readNullable(buf);
        e.xp = buf.readVarInt() - 1;
        e.sharedBy = readNullable(buf);
        e.teamOwner = readNullable(buf);
        e.session = buf.readVarInt();
        e.customName = readNullable(buf);
        e.stamp = readNullable(buf);
        return e;
    }

    /**
     * Writes the count and then each entry; readEntries accepts at most MAX_LIST, so a longer list
     * fails to decode.
     */
    public static void writeEntries(FriendlyByteBuf buf, List<MemoryEntry> list) {
        buf.writeVarInt(list.size());
        for (MemoryEntry e : list) {
            writeEntry(buf, e);
        }
    }

    public static List<MemoryEntry> readEntries(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // The count is checked before new ArrayList(n), so a bad count fails before any large
        // allocation.
        if (n < 0 || n > MAX_LIST) {
            throw new DecoderException("Too many memories: " + n);
        }
        List<MemoryEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(readEntry(buf));
        }
        return list;
    }

    public static void writeCrumbs(FriendlyByteBuf buf, List<Breadcrumb> list) {
        // Trails longer than Breadcrumb.MAX_STORED keep only their first MAX_STORED elements; a
        // null kind is sent as an empty string capped at 32.
        int n = Math.min(list.size(), Breadcrumb.MAX_STORED);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            Breadcrumb b = list.get(i);
            buf.writeLong(b.time);
            buf.writeUtf(b.kind == null ? "" : b.kind, 32);
            writeNullable(buf, b.arg);
        }
    }

    public static List<Breadcrumb> readCrumbs(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        if (n < 0 || n > Breadcrumb.MAX_STORED) {
            throw new DecoderException("Too many breadcrumbs: " + n);
        }
        List<Breadcrumb> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Left-to-right argument evaluation reads time, kind, then arg, the same order
            // writeCrumbs writes them.
            list.add(new Breadcrumb(buf.readLong(), buf.readUtf(32), readNullable(buf)));
        }
        return list;
    }

    /**
     * Text is cut to its first MAX_TEXT characters, so the 4 × MAX_TEXT cap passed to writeUtf
     * always covers its character count.
     */
    public static void writeNullable(FriendlyByteBuf buf, String s) {
        // Truncate to MAX_TEXT characters before encoding.
        buf.writeBoolean(s != null);
        if (s != null) {
            buf.writeUtf(s.length() > MAX_TEXT ? s.substring(0, MAX_TEXT) : s, MAX_TEXT * 4);
        }
    }

    public static String readNullable(FriendlyByteBuf buf) {
        // A false flag yields null without reading any text.
        return buf.readBoolean() ? buf.readUtf(MAX_TEXT * 4) : null;
    }
}
