// Stand-in for the game's GPU layer, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public final class GpuBufferSlice {
    private GpuBufferSlice() {}

    /** A buffer's bytes mapped for the CPU to read. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override public void close() {
        }
    }
}
