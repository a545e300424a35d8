// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** A mob a player can own; the host sets the owner. */
public class TamableAnimal extends Mob implements OwnableEntity {
    public UUID owner;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override public EntityReference<LivingEntity> getOwnerReference() {
        return owner == null ? null : new EntityReference<>(owner);
    }
}
