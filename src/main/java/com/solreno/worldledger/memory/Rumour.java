package com.solreno.worldledger.memory;

/**
 * A rough bearing (compass direction + coarse distance) towards a structure. Only the
 * bearing is persisted; the target position is transient.
 */
public class Rumour {

    /** Rumours expire after 3 hours. */
    public static final long MAX_AGE_MS = 3 * 60 * 60_000L;
    /** Cap on concurrent active rumours. */
    public static final int MAX_ACTIVE = 3;

    public String structure;   // structure id the rumour is about
    public String dimension;   // where the structure is
    public int fromX;
    public int fromZ;          // where the rumour was heard
    public String direction;   // compass direction
    public int distance;       // 0 = nearby, 1 = far, 2 = very far
    public long time;

    /** True target position; not persisted. */
    transient public int targetX;
    transient public int targetZ;

    public Rumour() {}

    /** Builds a rumour from a real structure location; only the bearing is persisted. */
    public Rumour(String structure, String dimension, int fromX, int fromZ,
                  int targetX, int targetZ, long time) {
        this.structure = structure;
        this.dimension = dimension;
        this.fromX = fromX;
        this.fromZ = fromZ;
        this.targetX = targetX;
        this.targetZ = targetZ;
        // Only the direction and bucket are stored; once loaded, targetX and targetZ are 0 because
        // they are transient.
        this.direction = Navigation.compass(targetX - fromX, targetZ - fromZ);
        this.distance = distanceBucket(Navigation.distance(fromX, fromZ, targetX, targetZ));
        this.time = time;
    }

    /** Coarse distance bucket: 0 near / 1 far / 2 very far. */
    public static int distanceBucket(int blocks) {
        // With these thresholds 599 blocks is bucket 0, 600 to 1599 is bucket 1, and 1600 and
        // above is bucket 2.
        if (blocks < 600) return 0;
        if (blocks < 1600) return 1;
        return 2;
    }

    public boolean expired(long now) {
        // Strictly greater, so a rumour exactly MAX_AGE_MS old has not yet expired.
        return now - time > MAX_AGE_MS;
    }
}
