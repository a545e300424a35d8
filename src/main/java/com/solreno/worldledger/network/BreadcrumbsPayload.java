/*
 * Carries a list of breadcrumbs as one custom payload under the breadcrumbs id.
 */
package com.solreno.worldledger.network;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.Breadcrumb;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A list of breadcrumbs. */
public record BreadcrumbsPayload(List<Breadcrumb> crumbs) implements CustomPacketPayload {

    public static final Type<BreadcrumbsPayload> TYPE =
            new Type<>(WorldLedger.id("breadcrumbs"));
    /**
     * Reading and writing are both delegated to MemoryCodec, so the wire layout and any size
     * limits for the list live there and must match on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BreadcrumbsPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> MemoryCodec.writeCrumbs(buf, p.crumbs()),
                    buf -> new BreadcrumbsPayload(MemoryCodec.readCrumbs(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
