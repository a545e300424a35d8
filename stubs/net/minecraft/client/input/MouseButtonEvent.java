// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
