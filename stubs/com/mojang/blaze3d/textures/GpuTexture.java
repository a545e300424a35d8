// Stand-in for the game's GPU layer, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.textures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A texture's pixels as the GPU holds them: RGBA bytes, bottom row first. The host paints them. */
public class GpuTexture {
    public final ByteBuffer data;

    public GpuTexture(int width, int height) {
        this.data = ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
    }

    public TextureFormat getFormat() { return TextureFormat.RGBA8; }
}
