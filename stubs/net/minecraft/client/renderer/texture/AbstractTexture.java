// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuSampler sampler;

    @Override public void close() {
    }
}
