package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;

/**
 * Drives pet memory: mobs you named or tamed are remembered when you interact with
 * them, and an owned pet's death is recorded as a loss.
 */
public final class PetTracker {

    /** Move tolerance passed when recording pet memories. */
    private static final int MOVE_TOLERANCE = 4;

    private PetTracker() {
    }

    /** Remember a pet (yours, or any named mob) when you interact with it. */
    public static void onInteract(ServerPlayer player, Entity entity) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.trackEntities) return;
        // Only Mob instances are ever remembered.
        if (!(entity instanceof Mob)) return;
        boolean named = entity.hasCustomName();
        // A named mob is remembered whoever owns it. An unnamed one is remembered only if this
        // player owns it.
        if (!named && !ownedBy(entity, player)) return;

        BlockPos pos = entity.blockPosition();
        String dim = entity.level().dimension().identifier().toString();
        // Keyed by entity UUID, so later interactions with the same mob reuse one memory.
        MemoryEntry e = MemoryEntry.create(MemoryType.ENTITIES, "entity:" + entity.getUUID(),
                dim, pos.getX(), pos.getY(), pos.getZ());
        // Title stays null when unnamed; the crumb below then falls back to the type id.
        e.title = named && entity.getCustomName() != null ? entity.getCustomName().getString() : null;
        e.ref = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        e.subtitle = entity.getType().getDescription().getString();
        LedgerRules.UpsertResult r = MemoryStore.record(player, e, MOVE_TOLERANCE);
        if (r != null && r.created()) {
            MemoryStore.addCrumb(player, "pet", e.title != null ? e.title : e.ref);
        }
    }

    /**
     * Death hook for owned mobs. A remembered pet is marked lost with the place and
     * killer; an unremembered one is recorded only if its owner is online. Wild
     * mobs leave no trace.
     */
    public static void onDeath(LivingEntity entity, DamageSource source) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.trackEntities) return;
        if (!(entity instanceof Mob)) return;
        // Only ownable mobs with an owner UUID are handled; a named wild mob's death leaves its
        // memory untouched.
        if (!(entity instanceof OwnableEntity ownable)) return;
        EntityReference<?> ref = ownable.getOwnerReference();
        if (ref == null || ref.getUUID() == null) return;

        UUID ownerId = ref.getUUID();
        String key = "entity:" + entity.getUUID();
        BlockPos pos = entity.blockPosition();
        String dim = entity.level().dimension().identifier().toString();
        String killer = DeathTracker.killerOf(source);
        long now = System.currentTimeMillis();

        // Offline owners are served from a ledger already loaded, if there is one.
        MinecraftServer server = entity.level().getServer();
        // With no server, the owner is handled as offline.
        ServerPlayer owner = server == null ? null : server.getPlayerList().getPlayer(ownerId);
        PlayerLedger ledger = owner != null
                ? MemoryStore.ledger(owner)
                : MemoryStore.ledgerIfPresent(ownerId);
        // An offline owner whose ledger is not loaded gets nothing recorded.
        if (ledger == null) return;

        MemoryEntry existing = null;
        for (MemoryEntry e : ledger.memories) if (key.equals(e.key)) { existing = e; break; }

        if (existing != null) {
            // Already marked lost — only the first death counts.
            if (LedgerRules.lostPet(existing)) return;
            LedgerRules.markLost(ledger.memories, existing, dim, pos.getX(), pos.getY(), pos.getZ(), killer, now);
            // Online owners get an update pushed; offline ledgers are only marked dirty.
            if (owner != null) MemoryStore.updated(owner, existing);
            else MemoryStore.markDirty();
            return;
        }
        // Pets not yet remembered are recorded only for an online owner.
        if (owner == null) return;
        MemoryEntry e = MemoryEntry.create(MemoryType.ENTITIES, key, dim, pos.getX(), pos.getY(), pos.getZ());
        e.title = entity.hasCustomName() && entity.getCustomName() != null ? entity.getCustomName().getString() : null;
        e.ref = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        e.subtitle = entity.getType().getDescription().getString();
        e.killer = killer;
        // The record result is ignored, so an unremembered pet's death leaves no crumb.
        MemoryStore.record(owner, e, MOVE_TOLERANCE, false);
    }

    private static boolean ownedBy(Entity entity, ServerPlayer player) {
        if (entity instanceof OwnableEntity ownable) {
            EntityReference<?> owner = ownable.getOwnerReference();
            // A missing owner reference counts as not owned.
            return owner != null && player.getUUID().equals(owner.getUUID());
        }
        return false;
    }
}
