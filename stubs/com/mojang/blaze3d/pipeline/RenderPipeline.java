// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
