// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
