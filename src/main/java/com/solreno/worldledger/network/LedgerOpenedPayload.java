/*
 * Defines a payload that carries no data, so only its type id, ledger_opened, tells the receiver
 * that the ledger was opened.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Signal without data: the ledger was opened. */
public record LedgerOpenedPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LedgerOpenedPayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("ledger_opened"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LedgerOpenedPayload> CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new LedgerOpenedPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
