// Stand-in shim for World Ledger's host: a public door to netty's package-private WrappedByteBuf, which
// delegates every ByteBuf method, so the stand-in FriendlyByteBuf can be a ByteBuf without 180 overrides.
package io.netty.buffer;

public class DelegatingByteBuf extends WrappedByteBuf {
    public DelegatingByteBuf(ByteBuf source) {
        super(source);
    }
}
