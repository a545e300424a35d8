package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CountedMilestones;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.Milestones;
import com.solreno.worldledger.memory.PlayerLedger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/**
 * Detects timeline milestones — arrival, the Wither kill, counted stat thresholds,
 * and vanilla advancements mirrored into our own memory.
 *
 * Advancements are polled from the server's advancement state, so completing one
 * records the matching memory automatically.
 */
public final class MilestoneTracker {

    /** Joined the world — banked on the first observation, recorded only for new players. */
    public static final String ARRIVED = "arrived";
    /** The Wither is felled — detected on the death event, no playtime gate. */
    public static final String WITHER = "wither";

    /** Memory key → vanilla advancement id. */
    private static final Map<String, Identifier> ADVANCEMENTS = new LinkedHashMap<>();

    static {
        // Paths take the default "minecraft" namespace. The LinkedHashMap keeps Milestones'
        // iteration order, so banking and recording follow a fixed order.
        Milestones.advancements().forEach((key, path) ->
                ADVANCEMENTS.put(key, Identifier.withDefaultNamespace(path)));
    }

    /** All timeline keys the mod considers milestones. */
    public static List<String> allKeys() {
        return Milestones.allKeys();
    }

    /** 5 minutes of play ≈ a fresh profile. */
    private static final int NEW_PLAYER_TICKS = 20 * 60 * 5;

    private MilestoneTracker() {
    }

    public static void tick(ServerPlayer player, long serverTick) {
        // Every 100 ticks (five seconds), offset only by the low 8 bits of the entity id.
        if ((serverTick + (player.getId() & 0xFF)) % 100L != 0L) return; // ~5s
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.trackTimeline) return;

        PlayerLedger ledger = MemoryStore.ledger(player);
        if (!ledger.milestonesInitialised) {
            // First ever observation: bank arrival and every advancement already held.
            ledger.milestonesInitialised = true;
            // Starting at the current version makes fresh ledgers skip the catch-up block below.
            ledger.milestoneVersion = Milestones.VERSION;

            // PLAY_TIME counts ticks, and the 6000-tick threshold is five minutes at 20 ticks per
            // second.
            boolean newPlayer = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) < NEW_PLAYER_TICKS;
            ledger.milestones.add(ARRIVED);
            for (Map.Entry<String, Identifier> e : ADVANCEMENTS.entrySet()) {
                // Already-held advancements are banked without memories. The return below keeps
                // the main loop from recording them on this pass.
                if (isDone(player, e.getValue())) ledger.milestones.add(e.getKey());
            }
            MemoryStore.markDirty();
            // Only the genuinely new are written as memories — a veteran's backlog of
            // already-finished advancements never floods their timeline.
            if (newPlayer) record(player, ARRIVED);
            return;
        }

        // Older ledgers silently bank advancements added to the milestone list since
        // their version, without recording memories for them.
        if (ledger.milestoneVersion < Milestones.VERSION) {
            boolean seen = false;
            for (String key : Milestones.addedSince(ledger.milestoneVersion)) {
                Identifier adv = ADVANCEMENTS.get(key);
                if (adv != null && isDone(player, adv)) {
                    // seen becomes true only when add reports a change.
                    seen |= ledger.milestones.add(key);
                }
            }
            ledger.milestoneVersion = Milestones.VERSION;
            MemoryStore.markDirty();
            // Push a sync only if a milestone was newly banked.
            if (seen) CollectionTracker.sync(player);
            return;
        }

        for (Map.Entry<String, Identifier> e : ADVANCEMENTS.entrySet()) {
            // Banked before record runs, so each key is recorded at most once.
            if (ledger.milestones.contains(e.getKey()) || !isDone(player, e.getValue())) continue;
            ledger.milestones.add(e.getKey());
            MemoryStore.markDirty();
            record(player, e.getKey());
        }
    }

    /**
     * Counted milestones — thresholds on days played, blocks mined, mob kills and
     * distance travelled, as configured in the milestone steps.
     */
    public static void tickCounted(ServerPlayer player, long serverTick) {
        // Every 1200 ticks (a minute). The +31 offset keeps this pass off the other phases.
        if ((serverTick + (player.getId() & 0xFF) + 31L) % 1200L != 0L) return; // ~60s, off the other phases
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.enabled || !cfg.trackTimeline || !cfg.countedMilestones) return;

        PlayerLedger ledger = MemoryStore.ledger(player);
        ServerStatsCounter st = player.getStats();
        // Only metrics the live stats can back.
        Map<String, Long> now = new LinkedHashMap<>();
        for (String stat : cfg.milestoneSteps.keySet()) {
            // An empty step list turns a metric off. Names without a case below are ignored.
            if (cfg.milestoneSteps.get(stat).isEmpty()) continue; // this metric is switched off
            switch (stat) {
                // A day is 24000 ticks of play time, so 50,000 ticks counts as 2 days.
                case "days" -> now.put(stat, StatsService.custom(st, Stats.PLAY_TIME) / 24000L);
                case "mined" -> now.put(stat, StatsService.minedTotal(st));
                case "kills" -> now.put(stat, StatsService.custom(st, Stats.MOB_KILLS));
                // The total is treated as centimetres, 100,000 per km, so 250,000 counts as 2 km.
                case "distance_km" -> now.put(stat, StatsService.distanceTotal(st) / 100_000L);
                default -> {}
            }
        }
        if (now.isEmpty()) return;

        // Sizes are taken before check, which may add to these collections in place. Only growth
        // there or a fired key marks the ledger dirty.
        int lastBefore = ledger.countedLast.size();
        int seenBefore = ledger.countedSeen.size();
        List<String> fired = CountedMilestones.check(ledger.countedLast, now, cfg.milestoneSteps, ledger.countedSeen);
        if (!fired.isEmpty() || ledger.countedLast.size() != lastBefore || ledger.countedSeen.size() != seenBefore) {
            MemoryStore.markDirty();
        }
        for (String key : fired) recordCounted(player, key);
    }

    /** Writes a counted milestone crossing into the ledger at the player's position. */
    private static void recordCounted(ServerPlayer player, String key) {
        BlockPos pos = player.blockPosition();
        String dim = player.level().dimension().identifier().toString();
        MemoryEntry e = MemoryEntry.create(MemoryType.TIMELINE, "milestone:" + key,
                dim, pos.getX(), pos.getY(), pos.getZ());
        e.ref = key;
        LedgerRules.UpsertResult r = MemoryStore.record(player, e, -1, false);
        if (r != null && r.created()) {
            MemoryStore.addCrumb(player, "milestone", key);
            celebrate(player);
            MemoryStore.hintOnce(player, e);
        }
    }

    /** Wither detection rides the death event: a Wither killed by a player banks
     *  the milestone once. */
    public static void onLivingDeath(LivingEntity entity, DamageSource source) {
        // Counts only when the damage source's causing entity is a ServerPlayer.
        if (entity instanceof WitherBoss && source.getEntity() instanceof ServerPlayer player) {
            WorldLedgerConfig cfg = WorldLedgerConfig.get();
            if (!cfg.enabled || !cfg.trackTimeline) return;
            PlayerLedger ledger = MemoryStore.ledger(player);
            // add's result guards the memory, so a second Wither kill records nothing.
            if (ledger.milestones.add(WITHER)) {
                MemoryStore.markDirty();
                record(player, WITHER);
            }
        }
    }

    /** Whether the vanilla advancement is granted to this player. */
    private static boolean isDone(ServerPlayer player, Identifier id) {
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(id);
        // An id with no loaded advancement yields a null holder and counts as not done.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private static void record(ServerPlayer player, String key) {
        BlockPos pos = player.blockPosition();
        String dim = player.level().dimension().identifier().toString();
        MemoryEntry e = MemoryEntry.create(MemoryType.TIMELINE, "milestone:" + key,
                dim, pos.getX(), pos.getY(), pos.getZ());
        e.ref = key;
        LedgerRules.UpsertResult r = MemoryStore.record(player, e, -1, false);
        if (r != null && r.created()) {
            MemoryStore.addCrumb(player, "milestone", key);
            CollectionTracker.onMilestone(player, key);
            SessionTracker.countDiscovery(player);
            celebrate(player);
            MemoryStore.hintOnce(player, e);
        }
    }

    /** Totem burst and level-up chime, sent to this player only. */
    public static void celebrate(ServerPlayer player) {
        // Nothing plays unless celebration is enabled and the player has started.
        if (WorldLedgerConfig.get().milestoneCelebration && MemoryStore.isStarted(player)) {
            ServerLevel level = player.level();
            level.sendParticles(player, ParticleTypes.TOTEM_OF_UNDYING, false, true,
                    player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.4, 0.6, 0.4, 0.35);
            level.sendParticles(player, ParticleTypes.END_ROD, false, true,
                    player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.3, 0.4, 0.3, 0.05);
            // Sent on this player's connection alone, so only they hear the chime.
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.PLAYER_LEVELUP),
                    SoundSource.PLAYERS, player.getX(), player.getY(), player.getZ(),
                    0.7f, 1.3f, player.getRandom().nextLong()));
        }
    }
}
