/*
 * Sends one flag saying whether the player's ledger has started, encoded with the stock boolean
 * codec, the record accessor as getter and the canonical constructor as factory.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Whether this player's Ledger has been started. */
public record LedgerStatePayload(boolean started) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LedgerStatePayload> TYPE =
            new CustomPacketPayload.Type<>(WorldLedger.id("ledger_state"));

    /**
     * composite reads the single boolean and hands it to LedgerStatePayload::new, so any new
     * record component needs a matching entry here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LedgerStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, LedgerStatePayload::started, LedgerStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
