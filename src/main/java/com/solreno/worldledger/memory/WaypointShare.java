/*
 * Turns a named position into an import string for one of two map mods: xaero builds a
 * colon-separated waypoint line and journeyMap a bracketed key-value line. Both pass the name
 * through cleanName, fall back to "Waypoint" when nothing is left, and treat a null or blank
 * dimension as the overworld.
 */
package com.solreno.worldledger.memory;

import java.util.Locale;

/** Builds waypoint import strings for map mods. */
public final class WaypointShare {
    private WaypointShare() {
    }

    /** A Xaero's World Map waypoint string. */
    public static String xaero(String name, int x, int y, int z, String dimension, MemoryType type) {
        // Colons separate the fields of the Xaero string, so a colon left in the name would shift
        // x, y and z; colons become spaces.
        String clean = cleanName(name).replace(":", " ");
        if (clean.isEmpty()) {
            clean = "Waypoint";
        }
        // Takes the first code point rather than the first char, so a name starting with a
        // surrogate pair is not split in half.
        String initial = clean.substring(0, clean.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
        return "xaero-waypoint:" + clean + ":" + initial + ":" + x + ":" + y + ":" + z
                + ":" + xaeroColor(type) + ":false:0:Internal-" + xaeroDimension(dimension) + "-waypoints";
    }

    /**
     * A JourneyMap waypoint line. A missing or blank dimension falls back to
     * the overworld.
     */
    public static String journeyMap(String name, int x, int y, int z, String dimension) {
        // A double quote or bracket in the name would end the name or the line early, so each is
        // swapped for a look-alike.
        String clean = cleanName(name).replace("\"", "'").replace("[", "(").replace("]", ")");
        if (clean.isEmpty()) {
            clean = "Waypoint";
        }
        String dim = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        return "[name:\"" + clean + "\", x:" + x + ", y:" + y + ", z:" + z + ", dim:" + dim + "]";
    }

    /** Xaero's per-dimension set key -- the vanilla three, plus modded ids. */
    static String xaeroDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "overworld";
        }

        return switch (dimension) {
            case "minecraft:overworld" -> "overworld";
            case "minecraft:the_nether" -> "the-nether";
            case "minecraft:the_end" -> "the-end";
            default -> {
                int colon = dimension.indexOf(':');
                String ns = colon >= 0 ? dimension.substring(0, colon) : "minecraft";
                String path = colon >= 0 ? dimension.substring(colon + 1) : dimension;
                // Example: "mymod:deep/caves" gives "dim%mymod$deep%caves"; an id without a colon
                // gets the namespace minecraft.
                yield "dim%" + ns + "$" + path.replace('/', '%');
            }
        };
    }

    static int xaeroColor(MemoryType type) {
        if (type == null) {
            return 15;
        }

        return switch (type) {
            case PLACES -> 9;
            case STORAGE -> 6;
            case ENTITIES -> 10;
            case DEATHS -> 12;
            case TIMELINE -> 13;
            case BUILDS -> 11;
        };
    }

    static String cleanName(String name) {
        if (name == null) {
            return "";
        }

        return TextRules.stripFormatting(name).trim();
    }
}
