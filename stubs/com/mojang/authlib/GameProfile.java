// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
