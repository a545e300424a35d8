/*
 * Sends a snapshot of the collection, split into category sections that each list every id and the
 * ids already found. The writer emits a section count, then for each section the category and two
 * length-prefixed string lists. The reader rebuilds them in the same order and bounds every count
 * and string.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Collection snapshot, one section per category. */
public record CollectionPayload(List<Section> sections) implements CustomPacketPayload {

    /** All ids in a category plus the ids the player has found. */
    public record Section(int category, List<String> all, List<String> found) {}

    public static final Type<CollectionPayload> TYPE =
            new Type<>(WorldLedger.id("collection"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.sections().size());
                        for (Section s : p.sections()) {
                            buf.writeVarInt(s.category());
                            writeIds(buf, s.all());
                            writeIds(buf, s.found());
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // The reader accepts 0 to 16 sections; any other count, for example 17,
                        // throws before a list is allocated.
                        if (n < 0 || n > 16) throw new DecoderException("Too many sections");
                        List<Section> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // Java evaluates constructor arguments left to right, so category, all
                            // and found are read in the order the writer emitted them.
                            list.add(new Section(buf.readVarInt(), readIds(buf), readIds(buf)));
                        }
                        return new CollectionPayload(list);
                    });

    /**
     * Both lists of a section use this; writeUtf throws if an id exceeds 256 characters.
     */
    static void writeIds(FriendlyByteBuf buf, List<String> ids) {
        buf.writeVarInt(ids.size());
        for (String id : ids) buf.writeUtf(id, 256);
    }

    static List<String> readIds(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // Each list holds at most 8192 ids of up to 256 characters, which bounds the size of a
        // section.
        if (n < 0 || n > 8192) throw new DecoderException("Too many ids");
        List<String> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.readUtf(256));
        return ids;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
