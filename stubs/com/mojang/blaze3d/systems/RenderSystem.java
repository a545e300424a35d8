// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.function.Supplier;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    public static final class GpuDevice {
        /**
         * Ignores label and usage, which the game's device uses to set what the buffer allows.
         */
        public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) { return new GpuBuffer(size); }

        public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
    }

    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) { return new GpuSampler(filter, true); }
    }
}
