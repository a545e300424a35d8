package com.solreno.worldledger.memory;

import java.util.Locale;

/**
 * The six section kinds. The declared order is the ordinal used by {@link #byOrdinal},
 * so it must not be reordered.
 */
public enum MemoryType {
    /**
     * Each value is a fully opaque ARGB colour, with the high byte set to FF.
     */
    PLACES(0xFF1F3A8A),
    STORAGE(0xFF8A5A00),
    ENTITIES(0xFF1E6B2A),
    DEATHS(0xFF8B1A1A),
    TIMELINE(0xFF3E4A5E),
    BUILDS(0xFF14666B);

    private final int inkColor;

    MemoryType(int inkColor) {
        this.inkColor = inkColor;
    }

    /** Ink colour (ARGB) of the section. */
    public int inkColor() {
        return inkColor;
    }

    /** Translation key of the section title ({@code worldledger.type.places}, …). */
    public String translationKey() {
        return "worldledger.type." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Retention priority for {@link LedgerRules#trim}: lower evicts first. Storage goes
     * first and deaths last.
     */
    public int evictionPriority() {
        // The switch covers every constant, so adding a new type will not compile until it is
        // given a priority here.
        return switch (this) {
            case STORAGE -> 0;
            case ENTITIES -> 1;
            case PLACES -> 2;
            case TIMELINE -> 3;
            case BUILDS -> 4;
            case DEATHS -> 5;
        };
    }

    /** Safe ordinal lookup for deserialisation: unknown or malformed values return {@code null}. */
    public static MemoryType byOrdinal(int ordinal) {
        MemoryType[] values = values();
        // Out-of-range ordinals give null instead of throwing, so callers must handle a missing
        // type.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
