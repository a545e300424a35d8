/*
 * Builds the statistics snapshot from the player's vanilla stat counters and their ledger. It
 * includes play time, current and longest life, deaths, kills, blocks mined, overworld day, travel
 * per mode, the mob type that killed the player most, the top recorded death causes and recent
 * sessions. MODES groups the centimetre stats into named modes. build and distanceTotal both sum
 * through it, and custom clamps every read to zero or more.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.SessionRecord;
import com.solreno.worldledger.network.StatsPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** Produces the statistics snapshot sent to a player. */
public final class StatsService {
    private StatsService() {
    }

    /**
     * Insertion order is kept, so the distance list always arrives in this order. Each mode sums
     * its stats; for example, "foot" is walking plus sprinting plus crouching centimetres.
     */
    private static final Map<String, List<Identifier>> MODES = new LinkedHashMap<>();
    static {
        MODES.put("foot", List.of(Stats.WALK_ONE_CM, Stats.SPRINT_ONE_CM, Stats.CROUCH_ONE_CM));
        MODES.put("swim", List.of(Stats.SWIM_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM, Stats.WALK_ON_WATER_ONE_CM));
        MODES.put("elytra", List.of(Stats.AVIATE_ONE_CM));
        MODES.put("ride", List.of(Stats.HORSE_ONE_CM, Stats.PIG_ONE_CM, Stats.STRIDER_ONE_CM,
                Stats.HAPPY_GHAST_ONE_CM, Stats.NAUTILUS_ONE_CM));
        MODES.put("boat", List.of(Stats.BOAT_ONE_CM));
        MODES.put("minecart", List.of(Stats.MINECART_ONE_CM));
        MODES.put("climb", List.of(Stats.CLIMB_ONE_CM));
        MODES.put("fall", List.of(Stats.FALL_ONE_CM));
        MODES.put("fly", List.of(Stats.FLY_ONE_CM));
    }

    public static StatsPayload build(ServerPlayer player) {
        ServerStatsCounter st = player.getStats();
        PlayerLedger ledger = MemoryStore.ledger(player);
        long play = custom(st, Stats.PLAY_TIME);
        long life = custom(st, Stats.TIME_SINCE_DEATH);
        // The time-since-death stat resets on death, so keep the ledger's recorded longest life too.
        long longest = Math.max(ledger.longestLifeTicks, life);
        long mined = minedTotal(st);

        List<StatsPayload.Entry> distances = new ArrayList<>();
        for (Map.Entry<String, List<Identifier>> m : MODES.entrySet()) {
            long cm = 0L;
            for (Identifier id : m.getValue()) cm += custom(st, id);
            distances.add(new StatsPayload.Entry(m.getKey(), cm));
        }

        // Only a strictly higher count replaces the leader, so on a tie the type that comes first
        // in the registry wins. If no mob ever killed the player, this stays null with a count of
        // 0.
        String deadliest = null; int deadliestCount = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            int n = st.getValue(Stats.ENTITY_KILLED_BY, type);
            if (n > deadliestCount) {
                deadliestCount = n;
                deadliest = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            }
        }
        // Top three recorded death causes, most frequent first.
        List<StatsPayload.Entry> killers = new ArrayList<>();
        ledger.deathCauses.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .limit(3L)
                .forEach(e -> killers.add(new StatsPayload.Entry(e.getKey(), e.getValue())));
        // The clock time is divided by 24,000 ticks per day; for example, 50,000 gives day 2.
        long day = player.level().getServer().overworld().getOverworldClockTime() / 24_000L;
        // Newest first, at most eight sessions.
        List<StatsPayload.Session> sessions = new ArrayList<>();
        // Walks the session list from its end, which is the newest session, and stops after eight.
        for (int i = ledger.sessions.size() - 1; i >= 0 && sessions.size() < 8; i--) {
            SessionRecord s = ledger.sessions.get(i);
            // An open session reports live play time from SessionTracker; a closed one reports its
            // stored total.
            sessions.add(new StatsPayload.Session(s.number, SessionTracker.liveTicks(player, s),
                    s.deaths, s.kills, s.discoveries, s.open()));
        }
        // Deaths and kill counts are narrowed from long to int for the payload.
        return new StatsPayload(play, life, longest, (int) custom(st, Stats.DEATHS), (int)
                custom(st, Stats.MOB_KILLS), (int) custom(st, Stats.PLAYER_KILLS), mined, day,
                distances, deadliest, deadliestCount, killers, sessions);
    }

    static long custom(ServerStatsCounter st, Identifier id) {
        // Negative stat values are clamped to 0, so sums never go below zero.
        return Math.max(0, st.getValue(Stats.CUSTOM.get(id)));
    }

    /** Blocks mined, of every kind. */
    static long minedTotal(ServerStatsCounter st) {
        long mined = 0L;
        // Sums the mined count of every block in the registry.
        for (Block block : BuiltInRegistries.BLOCK) mined += st.getValue(Stats.BLOCK_MINED, block);
        return mined;
    }

    /** Centimetres travelled in every mode together. */
    static long distanceTotal(ServerStatsCounter st) {
        long cm = 0L;
        for (List<Identifier> ids : MODES.values()) {
            for (Identifier id : ids) cm += custom(st, id);
        }
        return cm;
    }
}
