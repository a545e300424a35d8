/*
 * Empty clientbound signal whose arrival alone carries the meaning; the record has no fields, so
 * its codec writes nothing and decodes by building a fresh instance.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S->C: Server tells the client to open the Ledger screen. */
public record OpenLedgerScreenPayload() implements CustomPacketPayload {
    public static final Type<OpenLedgerScreenPayload> TYPE = new Type<>(WorldLedger.id("open_ledger_screen"));
    /**
     * Both halves leave the buffer untouched, so the packet body is zero bytes and only the type
     * id travels.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLedgerScreenPayload> CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new OpenLedgerScreenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
