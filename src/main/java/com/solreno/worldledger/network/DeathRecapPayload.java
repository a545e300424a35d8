/*
 * Names one death memory by its id for a recap, as a single string.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.PlayerLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The id of one death memory for the recap. */
public record DeathRecapPayload(String memoryId) implements CustomPacketPayload {

    public static final Type<DeathRecapPayload> TYPE =
            new Type<>(WorldLedger.id("death_recap"));
    /**
     * The id is limited to PlayerLedger.MAX_ID characters on both write and read, so a longer id
     * throws instead of being sent or accepted.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeathRecapPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeUtf(p.memoryId(), PlayerLedger.MAX_ID),
                    buf -> new DeathRecapPayload(buf.readUtf(PlayerLedger.MAX_ID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
