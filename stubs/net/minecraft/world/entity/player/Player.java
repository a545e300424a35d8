// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final String name;
    public int experienceLevel;
    public boolean spectator;
    /**
     * This menu has no slots in the stub, while the game's player inventory menu holds its
     * crafting, armor, inventory and offhand slots.
     */
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Messages shown above the hotbar, oldest first. */
    public final List<Component> overlayMessages = new ArrayList<>();
    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }

    @Override public Component getName() { return Component.literal(name); }

    @Override public String getScoreboardName() { return name; }

    @Override public boolean isSpectator() { return spectator; }

    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }
}
