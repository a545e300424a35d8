package com.solreno.worldledger.memory;

/** Pure bearings and distances for the HUD, rumours and entry text. North is -z, east is +x. */
public final class Navigation {

    /** Arrow glyphs relative to where the player faces: ahead, then clockwise in 45° steps. */
    public static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    private static final String[] COMPASS = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};

    private Navigation() {}

    /** The lowercase 8-point direction token of an offset ("n", "ne", … "nw"). */
    public static String compass(double dx, double dz) {
        // 0° is north (-z), growing clockwise through east (+x).
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        return COMPASS[octant(deg)];
    }

    /** Horizontal distance in whole blocks. */
    public static int distance(double x1, double z1, double x2, double z2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** Index into {@link #ARROWS} for a target at (dx, dz) seen by a player with this yaw. */
    public static int arrowIndex(float yaw, double dx, double dz) {
        // Yaw 0 faces south (+z) and grows turning right, as the target's own yaw does.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        return octant(targetYaw - yaw);
    }

    private static int octant(double deg) {
        double d = ((deg % 360) + 360) % 360;
        return (int) Math.round(d / 45.0) % 8;
    }
}
