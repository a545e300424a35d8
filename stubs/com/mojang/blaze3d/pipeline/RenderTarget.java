// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;

/** The frame the game draws into; the host paints its pixels. */
public class RenderTarget {
    public int width;
    public int height;
    private GpuTexture colorTexture;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture(width, height);
    }

    public GpuTexture getColorTexture() { return colorTexture; }
}
