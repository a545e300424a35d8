// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    private final RenderTarget mainTarget = new RenderTarget(1280, 720);

    public RenderTarget mainRenderTarget() { return mainTarget; }
}
