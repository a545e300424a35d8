package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pure spatial math for the Atlas map panel; the screens only draw whatever
 * this returns. All coordinates are panel-local pixels.
 */
public final class AtlasMath {

    /** Zoom rungs in blocks-per-pixel, most zoomed-in first. */
    public static final int[] ZOOMS = {2, 4, 8, 16, 32, 64};

    private AtlasMath() {}

    /**
     * A leaf entry projected onto the map, open for UI (e.g. a hover card).
     * {@code px}/{@code py} are panel-local pixel coordinates, clamped into the
     * margin rectangle; {@code edge} is true when the raw position fell outside
     * that rectangle.
     */
    public record Marker(MemoryEntry entry, int px, int py, boolean edge) {}

    /**
     * Smallest zoom (fewest blocks per pixel) that keeps {@code wanted} of the
     * given memories inside the map rectangle around centre (cx, cz) in one
     * dimension. The edge-most one of those stays on the map; anything farther
     * out is clamped to the nearest edge by {@link #place}.
     */
    public static int autoZoom(List<MemoryEntry> entries, String dimension, double cx, double cz,
                                int mapW, int mapH, int wanted) {
        List<Double> need = new ArrayList<>();
        for (MemoryEntry m : entries) {
            if (dimension == null || !dimension.equals(m.dimension)) continue;
            // Half the map minus a 6-pixel inset, so a fitted marker sits clear of the edge;
            // Math.max(1, …) guards maps 12 pixels wide or smaller.
            int bx = mapW / 2 - 6;
            int bz = mapH / 2 - 6;
            // The +0.5 measures from the block centre. Example: a block 100 east with bx 50 needs
            // about 2.01 blocks per pixel.
            double fx = Math.abs(m.x + 0.5 - cx) / Math.max(1, bx);
            double fz = Math.abs(m.z + 0.5 - cz) / Math.max(1, bz);
            need.add(Math.max(fx, fz)); // blocks-per-pixel needed so this one fits
        }
        // With no entries in the dimension, index 1 (4 blocks per pixel) is returned, not the
        // closest zoom.
        if (need.isEmpty()) return 1;
        need.sort(Comparator.naturalOrder());
        // smallest bpp that still keeps `wanted` (the nearest-`wanted`-th) inside
        double bpp = need.get(Math.min(need.size(), Math.max(1, wanted)) - 1);
        for (int i = 0; i < ZOOMS.length; i++) {
            if (bpp <= ZOOMS[i]) return i;
        }
        // Reached only when even the widest rung is too small; those entries are clamped to the
        // edge by place.
        return ZOOMS.length - 1;
    }

    /**
     * Places the dimension's entries into pixel space. Entries beyond
     * {@code margin} pixels of an edge are clamped to that edge when
     * {@code showEdge} is true, otherwise dropped.
     */
    public static List<Marker> place(List<MemoryEntry> entries, String dimension, double cx, double cz,
                                      int blocksPerPixel, int mapW, int mapH, int margin, boolean showEdge) {
        List<Marker> out = new ArrayList<>();
        int bpp = Math.max(1, blocksPerPixel);
        for (MemoryEntry m : entries) {
            if (dimension == null || !dimension.equals(m.dimension)) continue;
            double px = mapW / 2.0 + (m.x + 0.5 - cx) / bpp;
            double pz = mapH / 2.0 + (m.z + 0.5 - cz) / bpp;
            // The margin bounds are inclusive, so a marker exactly on the margin line still counts
            // as inside.
            boolean inside = px >= margin && px <= mapW - margin && pz >= margin && pz <= mapH - margin;
            if (!inside && !showEdge) continue;
            // Clamping happens before the floor, so edge markers land exactly on the margin pixel.
            int ix = (int) Math.floor(Math.max(margin, Math.min(mapW - margin, px)));
            int iz = (int) Math.floor(Math.max(margin, Math.min(mapH - margin, pz)));
            out.add(new Marker(m, ix, iz, !inside));
        }
        return out;
    }

    /**
     * The marker under a pixel, within a small radius, preferring pinned
     * entries then ones with a stamp when several overlap.
     */
    public static Marker hit(List<Marker> markers, int mx, int my, int radius) {
        Marker best = null;
        // One past radius squared, so distances up to and including the radius can win; squares
        // are long to avoid int overflow.
        long bestD = (long) radius * radius + 1;
        for (Marker mk : markers) {
            long dx = mk.px() - mx;
            long dy = mk.py() - my;
            long d = dx * dx + dy * dy;
            // On an equal distance the higher rank replaces the current best, so pinned beats
            // stamped beats plain; among equal ranks the first in the list stays.
            if (d < bestD || (d == bestD && best != null && rank(mk) > rank(best))) {
                best = mk;
                bestD = d;
            }
        }
        return best;
    }

    private static int rank(Marker m) {
        // Pinned outweighs a stamp: 2 vs 1, 3 when both.
        return (m.entry().pinned ? 2 : 0) + (m.entry().stamp != null ? 1 : 0);
    }

    /** A round scale-bar length in blocks for the current zoom, ≈ {@code targetPixels} wide. */
    public static int scaleBarBlocks(int blocksPerPixel, int targetPixels) {
        int raw = Math.max(1, blocksPerPixel * targetPixels);
        // Picks the closest value and keeps the earlier one on a tie. Example: 4 blocks per pixel
        // over 40 pixels = 160, giving 100.
        int[] nice = {10, 25, 50, 100, 250, 500, 1000, 2500, 5000};
        int best = nice[0];
        for (int n : nice) if (Math.abs(n - raw) < Math.abs(best - raw)) best = n;
        return best;
    }
}
