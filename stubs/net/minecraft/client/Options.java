// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public String languageCode = "en_us";
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD,
            InputConstants.KEY_E, KeyMapping.Category.INVENTORY);
}
