package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fixed catalogue of first-discovery milestones, in display order, each with the
 * vanilla advancement that detects it (or none).
 */
public final class Milestones {

    public static final String ARRIVED = "arrived";
    public static final String WITHER = "wither";

    /** Current catalogue version, compared against the per-player milestone version. */
    public static final int VERSION = 1;
    /** Keys added with catalogue version 1. */
    public static final Set<String> ADDED_IN_VERSION_1 = Set.of(
            "sleep", "tamed", "trade", "enchant", "trial_chambers", "ancient_debris", "beacon");

    /** id → advancement path (null = not advancement-derived). */
    private static final Map<String, String> ALL = new LinkedHashMap<>();

    static {
        // No advancement backs these, so they are recorded some other way and are absent from
        // advancements().
        ALL.put(ARRIVED, null);
        ALL.put("stone_tools", "story/upgrade_tools");
        ALL.put("sleep", "adventure/sleep_in_bed");
        ALL.put("iron", "story/smelt_iron");
        ALL.put("tamed", "husbandry/tame_an_animal");
        ALL.put("trade", "adventure/trade");             // first bargain with a villager
        ALL.put("diamonds", "story/mine_diamond");
        ALL.put("enchant", "story/enchant_item");
        ALL.put("trial_chambers", "adventure/minecraft_trials_edition");
        ALL.put("nether", "story/enter_the_nether");
        ALL.put("fortress", "nether/find_fortress");
        ALL.put("ancient_debris", "nether/obtain_ancient_debris");
        ALL.put("stronghold", "story/follow_ender_eye");
        ALL.put("end", "story/enter_the_end");
        ALL.put("dragon", "end/kill_dragon");
        ALL.put("elytra", "end/elytra");
        ALL.put("wither_summoned", "nether/summon_wither");
        ALL.put(WITHER, null);
        ALL.put("beacon", "nether/create_beacon");
    }

    private Milestones() {}

    /** Every catalogue key, including {@link #ARRIVED}. */
    public static List<String> allKeys() {
        return List.copyOf(ALL.keySet());
    }

    /** id → advancement path for the catalogue, null-path entries excluded. */
    public static Map<String, String> advancements() {
        Map<String, String> out = new LinkedHashMap<>();
        for (var e : ALL.entrySet()) if (e.getValue() != null) out.put(e.getKey(), e.getValue());
        return Collections.unmodifiableMap(out);
    }

    /** Keys added after catalogue {@code version}. */
    public static List<String> addedSince(int version) {
        List<String> out = new ArrayList<>();
        // Players evaluated at any version of 1 or higher get an empty list; only version 0 or
        // lower gets the new keys.
        if (version < 1) out.addAll(ADDED_IN_VERSION_1);
        return out;
    }
}
