/*
 * Carries the data for a new build: a name of up to 256 characters, a note of up to 4096 and a
 * status number.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A new build: name, note and status. */
public record CreateBuildPayload(String name, String note, int status) implements CustomPacketPayload {

    public static final Type<CreateBuildPayload> TYPE =
            new Type<>(WorldLedger.id("create_build"));
    /**
     * Wire order is name, note, status; the reader applies the same limits, so a note over 4096
     * characters is rejected on read as well as on write.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateBuildPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.name(), 256);
                        buf.writeUtf(p.note(), 4096);
                        buf.writeVarInt(p.status());
                    },
                    buf -> new CreateBuildPayload(buf.readUtf(256), buf.readUtf(4096), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
