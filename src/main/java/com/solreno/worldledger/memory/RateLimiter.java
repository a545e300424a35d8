package com.solreno.worldledger.memory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pure sliding-window limiter: at most {@code maxActions} acquisitions per player per
 * {@code windowMs}. Time is injected so the policy is unit-testable without Minecraft.
 */
public final class RateLimiter {

    private final int maxActions;
    private final long windowMs;
    private final Map<UUID, Deque<Long>> history = new HashMap<>();

    public RateLimiter(int maxActions, long windowMs) {
        this.maxActions = maxActions;
        this.windowMs = windowMs;
    }

    /** @return true when the action is allowed and recorded against the player's window. */
    public synchronized boolean tryAcquire(UUID player, long nowMs) {
        Deque<Long> q = history.computeIfAbsent(player, k -> new ArrayDeque<>());
        while (!q.isEmpty() && nowMs - q.peekFirst() >= windowMs) q.pollFirst();
        // A refused attempt is not recorded, so it does not push the window forward.
        if (q.size() >= maxActions) return false;
        q.addLast(nowMs);
        return true;
    }

    /**
     * The player's window is removed; the next tryAcquire starts again from an empty history.
     */
    public synchronized void forget(UUID player) {
        history.remove(player);
    }

    public synchronized void clear() {
        history.clear();
    }
}
