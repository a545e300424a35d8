// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** What hurt an entity: the damage type, the entity behind it and the one that struck. */
public class DamageSource {
    private final DamageType type;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(DamageType type, Entity causing, Entity direct) {
        this.type = type;
        this.causing = causing;
        this.direct = direct;
    }

    public DamageType type() { return type; }

    public Entity getEntity() { return causing; }

    public Entity getDirectEntity() { return direct; }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + type.msgId();
        if (causing != null) {
            return Component.translatableWithFallback(key + ".player", "%s was slain by %s",
                    victim.getDisplayName(), causing.getDisplayName());
        }
        return Component.translatableWithFallback(key, "%s died", victim.getDisplayName());
    }
}
