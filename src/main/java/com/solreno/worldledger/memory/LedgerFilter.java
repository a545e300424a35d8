package com.solreno.worldledger.memory;

import java.util.Locale;

/**
 * The Ledger screen's filter chips: clickable chip → the memory type(s) it
 * shows. {@link #HIGHLIGHTS} shows every non-storage type (plus storage itself
 * when a search is active).
 */
public enum LedgerFilter {

    HIGHLIGHTS(null),
    PLACES(MemoryType.PLACES),
    DEATHS(MemoryType.DEATHS),
    FIRSTS(MemoryType.TIMELINE),
    BUILDS(MemoryType.BUILDS),
    PETS(MemoryType.ENTITIES),
    STORAGE(MemoryType.STORAGE);

    private final MemoryType type;

    LedgerFilter(MemoryType type) {
        this.type = type;
    }

    /** The single type this chip shows, or null for the highlights chip. */
    public MemoryType type() {
        return type;
    }

    /** Whether an entry of {@code t} is visible under this filter. */
    public boolean shows(MemoryType t, boolean searching) {
        // Storage only shows under highlights while a search is active; a typed chip shows only
        // its own type.
        return type != null ? t == type : (searching || t != MemoryType.STORAGE);
    }

    public String translationKey() {
        return "worldledger.filter." + name().toLowerCase(Locale.ROOT);
    }
}
