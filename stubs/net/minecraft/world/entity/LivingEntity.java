// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float health = 20.0f;
    public ItemStack offhand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public ItemStack getOffhandItem() { return offhand; }
}
