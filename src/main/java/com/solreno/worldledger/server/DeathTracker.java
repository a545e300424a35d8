/*
 * Records each player death as a numbered DEATHS memory and later shows a recap. A death arrives
 * by one of two paths. In the first, captureBeforeDeath stores a snapshot on the player's session
 * and onDeathAfterDrops then uses it. In the second, onDeathBeforeDrops reads the live player.
 * Both paths end in record, which fills in the entry, updates the ledger's death statistics and
 * leaves a pending recap id on the session. tick sends that recap once the player is alive, and
 * markGrave pins the most recent death.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.SessionRecord;
import com.solreno.worldledger.network.DeathRecapPayload;
import com.solreno.worldledger.text.MemoryText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Records player deaths as memories and sends the death recap once the player is back.
 */
public final class DeathTracker {

    private DeathTracker() {
    }

    /**
     * Adds up item counts per item id across every inventory slot, so a stack of 64 and a stack of
     * 10 of the same item become 74. Stacks whose enchantments prevent them from dropping are
     * skipped.
     */
    public static List<MemoryEntry.ItemCount> dropsOf(ServerPlayer player) {
        Map<String, Integer> totals = new HashMap<>();
        // With keep-inventory on, or for a spectator, nothing counts as dropped, so the list is
        // empty.
        if (keepsInventory(player)) {
            return List.of(); // items are kept
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                totals.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount(), Integer::sum);
            }
        }
        return LedgerRules.sortedItems(totals);
    }

    private static boolean keepsInventory(ServerPlayer player) {
        return player.isSpectator() || player.level().getGameRules().get(GameRules.KEEP_INVENTORY);
    }

    /**
     * Snapshots drops, keep-inventory, XP level and life length while the inventory is still
     * intact, stamped with the server tick. onDeathAfterDrops only uses this snapshot if it is
     * fresh.
     */
    public static void captureBeforeDeath(ServerPlayer player) {
        PlayerSessions.Session s = PlayerSessions.get(player);
        s.pendingDrops = dropsOf(player);
        s.pendingKeptInventory = keepsInventory(player);
        s.pendingDropsTick = player.level().getServer().getTickCount();
        s.pendingXp = player.experienceLevel;
        s.pendingLifeTicks = lifeTicks(player);
    }

    /**
     * Reads the vanilla time-since-death statistic, which gives the length of the current life in
     * ticks.
     */
    private static long lifeTicks(ServerPlayer player) {
        return player.getStats().getValue(Stats.CUSTOM.get(Stats.TIME_SINCE_DEATH));
    }

    public static void onDeathAfterDrops(ServerPlayer player, DamageSource source) {
        PlayerSessions.Session s = PlayerSessions.get(player);
        long now = player.level().getServer().getTickCount();
        List<MemoryEntry.ItemCount> drops = null;
        boolean kept = keepsInventory(player);
        int xp = player.experienceLevel;
        // A life of -1 marks an unknown length. It cannot raise a recorded longest life that is
        // already zero or more.
        long life = -1L;
        // Use the snapshot taken just before death if it is fresh
        if (s.pendingDrops != null && now - s.pendingDropsTick <= 1) {
            drops = s.pendingDrops;
            kept = s.pendingKeptInventory;
            xp = s.pendingXp;
            life = s.pendingLifeTicks;
        }
        // The snapshot is cleared either way, so a stale one can never be reused by a later death.
        s.pendingDrops = null;
        record(player, source, drops == null ? List.of() : drops, kept, xp, life);
    }

    public static void onDeathBeforeDrops(ServerPlayer player, DamageSource source) {
        record(player, source, dropsOf(player), keepsInventory(player), player.experienceLevel,
                lifeTicks(player));
    }

    /**
     * Credits the causing entity before the direct one, so an arrow is credited to whoever shot
     * it. The result takes the form "player:<name>", "entity:<namespaced type id>", or
     * "cause:<damage message id>" when no entity is involved.
     */
    public static String killerOf(DamageSource source) {
        Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        if (attacker instanceof Player p) {
            return "player:" + p.getName().getString();
        }
        if (attacker != null) {
            return "entity:" + BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType());
        }
        return "cause:" + source.type().msgId();
    }

    /**
     * The config check comes first, so when death tracking is off the death counter, histogram and
     * longest life all stay unchanged.
     */
    private static void record(ServerPlayer player, DamageSource source, List<MemoryEntry.ItemCount> drops,
                               boolean kept, int xp, long lifeTicks) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.trackDeaths) {
            return;
        }
        PlayerLedger ledger = MemoryStore.ledger(player);
        BlockPos pos = player.blockPosition();
        String dim = player.level().dimension().identifier().toString();
        // A random UUID in the key gives every death its own entry instead of overwriting an
        // earlier one.
        MemoryEntry e = MemoryEntry.create(MemoryType.DEATHS, "death:" + UUID.randomUUID(), dim,
                pos.getX(), pos.getY(), pos.getZ());

        // The counter is incremented before it is assigned, so a ledger's first death is number 1.
        e.number = ++ledger.deathCount;
        e.subtitle = source.getLocalizedDeathMessage(player).getString();
        // No drops are stored as null, not as an empty list. A "keep_inventory" ref marks deaths
        // where the items were kept.
        e.items = drops.isEmpty() ? null : drops;
        if (kept) {
            e.ref = "keep_inventory";
        }
        e.killer = killerOf(source);
        e.biome = CollectionTracker.biomeAt(player);
        e.xp = xp;

        SessionTracker.countDeath(player);
        SessionRecord session = SessionTracker.current(player);
        if (session != null) {
            e.session = session.number;
        }

        // Running causes-of-death histogram.
        ledger.deathCauses.merge(e.killer, 1, Integer::sum);
        // These statistics are updated whether or not the store reports the entry as newly
        // created.
        if (lifeTicks > ledger.longestLifeTicks) {
            ledger.longestLifeTicks = lifeTicks;
        }

        // The crumb and the recap are only queued when the store actually created the entry.
        LedgerRules.UpsertResult r = MemoryStore.record(player, e, -1);
        if (r != null && r.created()) {
            MemoryStore.addCrumb(player, "death", dim);
            if (cfg.deathRecap) {
                PlayerSessions.get(player).pendingRecapId = e.id; // sent from tick once the player is alive again
            }
        }
    }

    /**
     * Sends a pending death recap once the player is alive again, with a chat line offering to mark
     * the grave.
     */
    public static void tick(ServerPlayer player, PlayerSessions.Session s) {
        // The recap waits until the player has respawned and is no longer dying.
        if (s.pendingRecapId == null || !player.isAlive() || player.isDeadOrDying()) {
            return;
        }
        String id = s.pendingRecapId;
        // The id is cleared before anything else is checked, so each recap is tried only once. If
        // the entry is gone, or the store has not started, the recap is dropped and not retried.
        s.pendingRecapId = null;
        MemoryEntry e = MemoryStore.find(player, id);
        if (e == null || !MemoryStore.isStarted(player)) {
            return;
        }
        MemoryStore.send(player, new DeathRecapPayload(id));
        Component link = Component.translatable("worldledger.recap.mark_grave")
                .withStyle(st -> st.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/memory grave"))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.translatable("worldledger.recap.mark_grave.tooltip"))));
        MutableComponent line = Component.translatable("worldledger.recap.chat", MemoryText.title(e))
                .withStyle(ChatFormatting.GRAY);
        Component recap = MemoryText.recap(e);
        if (recap != null) {
            line.append(Component.literal(" ")).append(recap.copy().withStyle(ChatFormatting.WHITE));
        }
        player.sendSystemMessage(line.append(Component.literal(" ")).append(link));
    }

    /** {@code /memory grave} — pin your latest death. */
    public static boolean markGrave(ServerPlayer player) {
        // Returns false when the player has no recorded death.
        MemoryEntry latest = LedgerRules.latestDeath(MemoryStore.memories(player));
        if (latest == null) {
            return false;
        }
        // Each entry whose pinned state changed is pushed through updated, not only the death that
        // was pinned.
        for (MemoryEntry changed : LedgerRules.setPinned(MemoryStore.memories(player), latest)) {
            MemoryStore.updated(player, changed);
        }
        return true;
    }
}
