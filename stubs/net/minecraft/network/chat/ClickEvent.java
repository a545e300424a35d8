// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
