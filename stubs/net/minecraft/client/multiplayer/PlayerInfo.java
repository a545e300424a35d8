// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public record PlayerInfo(GameProfile profile) {
    public GameProfile getProfile() { return profile; }
}
