package com.solreno.worldledger.memory;

import java.util.List;

/**
 * One play session: the span between its start and finish, with the play-time
 * and milestone counts it produced. {@link #playTicks} is the difference of
 * the play-time stat between start and finish.
 */
public class SessionRecord {
    /** Sessions kept. */
    public static final int MAX_KEPT = 50;

    public int number;
    public long start;
    public long end; // 0 while the session is open
    public long startPlayTicks; // play-time stat at start
    public long playTicks; // ticks played during the session
    public int deaths;
    public int kills;
    public int discoveries;

    public boolean open() {
        return end == 0L;
    }

    /**
     * Opens session {@code number} at {@code now}. Any session still open in
     * the log is closed first, ending at its own start. Sessions past
     * {@link #MAX_KEPT} are dropped oldest-first.
     */
    public static SessionRecord begin(List<SessionRecord> sessions, int number, long now, long playTicksStat) {
        for (SessionRecord s : sessions) {
            if (s.open()) {
                // A stale open session is closed with zero length and its playTicks left
                // unchanged, so time it never finished adds no play time.
                s.end = s.start;
            }
        }
        SessionRecord s = new SessionRecord();
        s.number = number;
        s.start = now;
        s.startPlayTicks = playTicksStat;
        sessions.add(s);
        // Trimming happens after the add, so the new session always survives; removal from the
        // front assumes the oldest come first.
        while (sessions.size() > MAX_KEPT) {
            sessions.remove(0);
        }
        return s;
    }

    /** Closes the session at {@code now}; {@code playTicksStat} is the stat's value at that point. */
    public void finish(long now, long playTicksStat) {
        end = now;
        // Clamped at zero so a stat lower than at the start, for example after a reset, never
        // gives negative play time.
        playTicks = Math.max(0L, playTicksStat - startPlayTicks);
    }

    /** The open session at the end of the log, or null when none is in progress. */
    public static SessionRecord current(List<SessionRecord> sessions) {
        if (sessions.isEmpty()) {
            return null;
        }
        SessionRecord last = sessions.get(sessions.size() - 1);
        // Only the last session is checked; begin closes any earlier open ones.
        return last.open() ? last : null;
    }
}
