// Stand-in for the game's GPU layer, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;

public class CommandEncoder {
    /** Copies the texture's bytes into the buffer, then runs the callback, as the GPU does once the copy is done. */
    public void copyTextureToBuffer(GpuTexture texture, GpuBuffer buffer, long offset, Runnable done, int mipLevel) {
        buffer.data.position((int) offset);
        buffer.data.put(texture.data.duplicate().rewind());
        buffer.data.rewind();
        done.run();
    }
}
