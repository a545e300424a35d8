package com.solreno.worldledger.server;

import com.solreno.worldledger.memory.MemoryEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/**
 * Per-player transient state that is intentionally <em>not</em> persisted, kept
 * in one place keyed by player UUID.
 */
public final class PlayerSessions {
  /**
   * This is a plain HashMap, so it is meant for access from the server thread only; the rumour
   * worker hands its results back through server.execute for that reason.
   */
  private static final Map<UUID, Session> SESSIONS = new HashMap<>();

  private PlayerSessions() {}

  /** Transient per-player state. */
  public static final class Session {
    // Container tracking.
    AbstractContainerMenu trackedMenu;
    StorageTracker.Target trackedTarget;
    BlockPos lastUsedPos;
    ResourceKey<Level> lastUsedDim;
    long lastUsedTick;
    // Pending death recap.
    List<MemoryEntry.ItemCount> pendingDrops;
    boolean pendingKeptInventory;
    /**
     * MIN_VALUE marks that no death is pending, so no real tick can be mistaken for it.
     */
    long pendingDropsTick = Long.MIN_VALUE;
    int pendingXp;
    /**
     * -1 means the life length is unknown.
     */
    long pendingLifeTicks = -1;
    String pendingRecapId;
    String lastTeamKey;
    // Rumours: one in-flight search per player.
    boolean rumourPending;
    // Dimension last reported.
    String lastDimension;
  }

  public static Session get(ServerPlayer player) {
    // A session is created lazily on first access, so get never returns null.
    return SESSIONS.computeIfAbsent(player.getUUID(), k -> new Session());
  }

  /**
   * Callers must remove the session on logout, or the map keeps stale entries for that player.
   */
  public static void remove(ServerPlayer player) {
    SESSIONS.remove(player.getUUID());
  }

  public static void clear() {
    SESSIONS.clear();
  }
}
