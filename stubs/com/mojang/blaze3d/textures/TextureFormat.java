// Stand-in for the game's GPU layer, written for World Ledger's build and example; not the game's code.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8(4);

    private final int blockSize;

    TextureFormat(int blockSize) {
        this.blockSize = blockSize;
    }

    public int blockSize() { return blockSize; }
}
