// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers five blocks; here only the chest has its own class, unlike the game.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block ENDER_CHEST = register("ender_chest", new Block());
    public static final Block SHULKER_BOX = register("shulker_box", new Block());

    private Blocks() {}

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
