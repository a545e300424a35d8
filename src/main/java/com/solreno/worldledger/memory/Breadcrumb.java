package com.solreno.worldledger.memory;

import java.util.List;
import java.util.Objects;

/** One entry in a recent-activity breadcrumb trail. */
public class Breadcrumb {

    public static final int MAX_STORED = 10;
    /** A repeat of the newest crumb's kind and arg within this window is ignored. */
    public static final long REPEAT_WINDOW_MS = 60_000L;

    public long time;
    public String kind;
    public String arg;

    public Breadcrumb() {}

    public Breadcrumb(long time, String kind, String arg) {
        this.time = time;
        this.kind = kind;
        this.arg = arg;
    }

    /**
     * Adds {@code crumb} to the front of {@code list}, trimming the list to
     * {@link #MAX_STORED} and ignoring repeats of the front entry. Returns true
     * if the list changed.
     */
    public static boolean add(List<Breadcrumb> list, Breadcrumb crumb) {
        if (!list.isEmpty()) {
            Breadcrumb top = list.get(0);
            if (Objects.equals(top.kind, crumb.kind)
                    && Objects.equals(top.arg, crumb.arg)
                    && crumb.time - top.time < REPEAT_WINDOW_MS) {
                // The window is measured from the newest crumb only, so a repeat after any other
                // kind is always added.
                return false;
            }
        }
        list.add(0, crumb);
        while (list.size() > MAX_STORED) list.remove(list.size() - 1);
        return true;
    }
}
