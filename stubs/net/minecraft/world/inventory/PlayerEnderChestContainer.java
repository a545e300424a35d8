// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

/** A player's own ender chest contents; the chest block it was opened at, while open. */
public class PlayerEnderChestContainer extends SimpleContainer {
    public EnderChestBlockEntity activeChest;

    public PlayerEnderChestContainer() {
        super(27);
    }

    public boolean isActiveChest(EnderChestBlockEntity chest) { return activeChest == chest; }
}
