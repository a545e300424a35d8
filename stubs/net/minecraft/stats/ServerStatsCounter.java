// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's statistics; the host sets the values. */
public class ServerStatsCounter {
    public final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    public <T> int getValue(StatType<T> type, T value) { return getValue(type.get(value)); }

    public void setValue(Stat<?> stat, int value) { values.put(stat, value); }
}
