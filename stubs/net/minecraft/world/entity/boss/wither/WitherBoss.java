// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(Level level) {
        super(EntityType.WITHER, level);
    }
}
