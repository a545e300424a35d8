// Stand-in for the game's GPU layer, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(long size) {
        this.data = ByteBuffer.allocate((int) size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        if (closed) throw new IllegalStateException("Buffer closed");
        return new GpuBufferSlice.MappedView(data.duplicate().order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override public void close() { closed = true; }
}
