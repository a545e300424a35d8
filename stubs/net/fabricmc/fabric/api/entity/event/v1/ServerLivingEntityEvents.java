// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /** Every listener may veto the death; the first false wins. */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (e, s, amount) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(e, s, amount)) return false;
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(ls -> (e, s) -> ls.forEach(l -> l.afterDeath(e, s)));

    private ServerLivingEntityEvents() {}

    public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource source, float amount); }

    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
