package com.solreno.worldledger.server;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.network.RumoursPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Rumour Mill: passive structure hints.
 *
 * <p>Periodically the mod tries to find one <em>unknown</em> structure type
 * within a radius of the player and files it as a rumour, anchored on the
 * player's current position. When the player discovers that structure type
 * (via {@link #onStructureDiscovered}) the rumour lifts.
 *
 * <p>Structure lookup walks {@link RandomSpreadStructurePlacement} grids
 * directly, is biome-validated, and runs <em>off the server thread</em> on a
 * single background worker.
 *
 * <p>Searches are throttled per player and by a global start gap. Gated on
 * {@code enabled} + {@code rumours} + {@code started}.
 */
public final class RumourService {
  /** Cap on how many rumours a player may hold at once. */
  private static final int MAX_RUMOURS = 3;

  /** Global minimum gap between any two searches server-wide (ms). */
  private static final long GLOBAL_GAP_MS = 5_000;

  /** Heights sampled, in order, when matching a structure's biome set. */
  private static final int[] SAMPLE_HEIGHTS = {64, 0, -48, 120};

  /** One low-priority daemon worker for all searches. */
  private static final ExecutorService EXEC =
      Executors.newSingleThreadExecutor(r -> {
        // The daemon flag keeps the worker from blocking JVM shutdown; the minimum priority yields
        // to the server thread.
        Thread t = new Thread(r, "WorldLedger-Rumours");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
      });

  /**
   * Only read and written on the server thread from tick and attempt.
   */
  private static long lastGlobalStart = 0L;
  /** Incremented on each reset so results from before it are dropped. */
  private static volatile int generation = 0;

  private RumourService() {}

  /** Clears the global throttle and invalidates in-flight searches. */
  public static void reset() {
    // Searches started earlier carry the old value, so apply drops their results after this.
    generation++;
    lastGlobalStart = 0L;
  }

  /** A structure chosen for rumouring, with its holder and id. */
  private record Wanted(Holder<Structure> structure, String id) {}

  /** A resolved search result, computed off-thread and applied on the server thread. */
  private record Found(String structureId, int x, int z) {}

  public static void tick(ServerPlayer player, long serverTick) {
    // Runs every 200 ticks, staggered by the entity id; the +13 keeps this check off the same tick
    // as the milestone scan.
    if ((serverTick + (player.getId() & 0xff) + 13) % 200 != 0) return;
    WorldLedgerConfig cfg = WorldLedgerConfig.get();
    if (!cfg.enabled || !cfg.rumours) return;
    PlayerLedger ledger = MemoryStore.ledger(player);
    if (!ledger.started) return;

    long now = System.currentTimeMillis();

    // Prune rumours that have gone stale or whose structure you've since found.
    if (ledger.rumours.removeIf(r -> r.expired(now) || ledger.structureTypes.contains(r.structure))) {
      MemoryStore.markDirty();
      sync(player);
    }

    // First run: seed the attempt clock half an interval back, so the first
    // attempt comes after half the usual wait.
    if (ledger.lastRumourAttempt == 0L) {
      // Backdating by interval*30s (half of interval*60s) makes the first search due after half
      // the interval; with 10 minutes that is 300000 ms, so the first search comes 5 minutes in.
      ledger.lastRumourAttempt = now - cfg.rumourIntervalMinutes * 30_000L;
      MemoryStore.markDirty();
    }

    PlayerSessions.Session s = PlayerSessions.get(player);
    // rumourPending allows only one search in flight per player; the cap stops new searches at
    // three held rumours.
    if (s.rumourPending || ledger.rumours.size() >= MAX_RUMOURS) return;
    if (now - ledger.lastRumourAttempt < cfg.rumourIntervalMinutes * 60_000L) return;
    if (now - lastGlobalStart < GLOBAL_GAP_MS) return;

    attempt(player, ledger, s, now);
  }

  /**
   * Fire one rumour search for this player, bypassing all timing gates.
   */
  public static void tryNow(ServerPlayer player) {
    PlayerSessions.Session s = PlayerSessions.get(player);
    // This skips the interval, global gap and config gates, but never runs two searches at once.
    if (s.rumourPending) return;
    attempt(player, MemoryStore.ledger(player), s, System.currentTimeMillis());
  }

  // ---- internal ----

  /** Snapshot state on the server thread, then resolve the search off-thread. */
  private static void attempt(ServerPlayer player, PlayerLedger ledger,
                              PlayerSessions.Session s, long now) {
    WorldLedgerConfig cfg = WorldLedgerConfig.get();
    ServerLevel level = player.level();
    ChunkGeneratorStructureState structState = level.getChunkSource().getGeneratorState();

    // Gather candidates: random-spread sets with structures that are unknown,
    // not ignored and not already rumoured.
    List<Holder<StructureSet>> sets = new ArrayList<>();
    List<List<Wanted>> wantedPerSet = new ArrayList<>();
    for (Holder<StructureSet> setHolder : structState.possibleStructureSets()) {
      if (!(setHolder.value().placement() instanceof RandomSpreadStructurePlacement)) continue;
      List<Wanted> wanted = new ArrayList<>();
      for (StructureSet.StructureSelectionEntry entry : setHolder.value().structures()) {
        String id = entry.structure().unwrapKey()
            .map(k -> k.identifier().toString()).orElse(null);
        if (id == null || ledger.structureTypes.contains(id)
            || cfg.ignoredStructures.contains(id)
            || ledger.rumours.stream().anyMatch(r -> r.structure.equals(id))) continue;
        wanted.add(new Wanted(entry.structure(), id));
      }
      if (!wanted.isEmpty()) {
        sets.add(setHolder);
        wantedPerSet.add(wanted);
      }
    }

    // The attempt clock is advanced even when no candidate exists, so an exhausted player is not
    // rescanned every 200 ticks.
    ledger.lastRumourAttempt = now;
    MemoryStore.markDirty();
    if (sets.isEmpty()) return;

    // One structure set is picked at random per attempt; the rest wait for later attempts.
    int pick = player.getRandom().nextInt(sets.size());
    RandomSpreadStructurePlacement placement =
        (RandomSpreadStructurePlacement) sets.get(pick).value().placement();
    List<Wanted> wanted = wantedPerSet.get(pick);

    BiomeSource biomeSource = level.getChunkSource().getGenerator().getBiomeSource();
    Climate.Sampler sampler = level.getChunkSource().randomState()
        .createClimateSampler(SamplerContext.EMPTY_UNCACHED);
    final int fromX = player.getBlockX();
    final int fromZ = player.getBlockZ();
    final int radius = cfg.rumourRadiusChunks;
    final String dim = level.dimension().identifier().toString();
    final UUID uuid = player.getUUID();
    final MinecraftServer server = level.getServer();
    // The generation is captured here, on the server thread, so a reset between now and apply can
    // be detected.
    final int gen = generation;

    // The global gap and the pending flag are set before the task is queued, so no second search
    // can start in the meantime.
    lastGlobalStart = now;
    s.rumourPending = true;

    EXEC.execute(() -> {
      Found found = null;
      try {
        found = search(structState, placement, wanted, biomeSource, sampler,
            fromX >> 4, fromZ >> 4, radius);
      } catch (Exception e) {
        // A failed search is logged and then treated as not found; apply still runs, so
        // rumourPending is cleared.
        WorldLedger.LOGGER.debug("Rumour search failed", e);
      }
      final Found result = found;
      // The ledger is changed only on the server thread; the worker itself never touches it.
      server.execute(() -> apply(server, uuid, gen, dim, fromX, fromZ, result));
    });
  }

  /** Nearest matching structure chunk within the radius, off the server thread. Grid walked directly. */
  private static Found search(ChunkGeneratorStructureState structState,
                              RandomSpreadStructurePlacement placement,
                              List<Wanted> wanted, BiomeSource biomeSource,
                              Climate.Sampler sampler, int pcx, int pcz, int radius) {
    // Clamped to at least 1, so the floorDiv and the grid step cannot divide by zero.
    int spacing = Math.max(1, placement.spacing());
    long seed = structState.getLevelSeed();
    Found best = null;
    long bestDist = Long.MAX_VALUE;

    // Region indices cover every grid cell whose origin lies within radius chunks; for pcx=100,
    // radius=32, spacing=24 that gives floorDiv(68,24)=2 to floorDiv(132,24)=5.
    int rMin = Math.floorDiv(pcx - radius, spacing), rMax = Math.floorDiv(pcx + radius, spacing);
    int zMin = Math.floorDiv(pcz - radius, spacing), zMax = Math.floorDiv(pcz + radius, spacing);
    for (int rx = rMin; rx <= rMax; rx++) {
      for (int rz = zMin; rz <= zMax; rz++) {
        ChunkPos cp = placement.getPotentialStructureChunk(seed, rx * spacing, rz * spacing);
        long dx = cp.x() - pcx, dz = cp.z() - pcz;
        long d = dx * dx + dz * dz;
        // d<4 skips a candidate less than 2 chunks away, so the player is never told about a
        // structure nearly on top of them; ties keep the cell found first.
        if (d > (long) radius * radius || d >= bestDist || d < 4) continue;
        if (!placement.isStructureChunk(structState, cp.x(), cp.z())) continue;

        for (Wanted w : wanted) {
          if (!biomeFits(w.structure(), biomeSource, sampler, cp)) continue;
          // Within one chunk the first fitting structure in set order is chosen.
          best = new Found(w.id(), cp.getMiddleBlockX(), cp.getMiddleBlockZ());
          bestDist = d;
          break;
        }
      }
    }
    return best;
  }

  /** Does this structure want the biome found at the chunk's centre? */
  private static boolean biomeFits(Holder<Structure> structure, BiomeSource biomeSource,
                                   Climate.Sampler sampler, ChunkPos cp) {
    BiomeResolver resolver = biomeSource.createResolver(sampler);
    // Noise biomes are sampled at quarter resolution, so block coordinates shift right by 2.
    int qx = cp.getMiddleBlockX() >> 2, qz = cp.getMiddleBlockZ() >> 2;
    for (int h : SAMPLE_HEIGHTS) {
      // The heights are tried in order; a match at any one of them counts as a fit.
      Holder<Biome> biome = resolver.getNoiseBiome(qx, h >> 2, qz);
      if (structure.value().biomes().contains(biome)) return true;
    }
    return false;
  }

  /** File the resolved rumour on the server thread, or do nothing. */
  private static void apply(MinecraftServer server, UUID uuid,
                            int gen, String dim, int fromX, int fromZ, Found found) {
    // A result is dropped on a generation mismatch without clearing rumourPending; the reset is
    // expected to have replaced those sessions.
    if (gen != generation) return; // stale result from before a reset
    ServerPlayer player = server.getPlayerList().getPlayer(uuid);
    // If the player has logged out the result is discarded; their session flag goes with the
    // session.
    if (player == null) return;
    PlayerSessions.get(player).rumourPending = false;
    if (found == null) return;
    PlayerLedger ledger = MemoryStore.ledger(player);
    // Both checks are made again because the player may have found the structure or gained rumours
    // while the search ran.
    if (ledger.structureTypes.contains(found.structureId())
        || ledger.rumours.size() >= MAX_RUMOURS) return;

    // The anchor is where the player stood when the search started, not where they are now.
    Rumour r = new Rumour(found.structureId(), dim, fromX, fromZ,
        found.x(), found.z(), System.currentTimeMillis());
    ledger.rumours.add(r);
    MemoryStore.markDirty();
    sync(player);
    MemoryStore.addCrumb(player, "rumour", found.structureId());
  }

  /** Lift a matching rumour the moment its structure is actually discovered. */
  public static void onStructureDiscovered(ServerPlayer player, String structureId) {
    PlayerLedger ledger = MemoryStore.ledger(player);
    if (ledger.rumours.removeIf(r -> r.structure.equals(structureId))) {
      MemoryStore.markDirty();
      sync(player);
      player.sendOverlayMessage(Component.translatable("worldledger.rumour.confirmed",
              Component.literal(CollectionLog.structureName(structureId)))
          .withStyle(ChatFormatting.GOLD));
    }
  }

  public static void sync(ServerPlayer player) {
    // The list is copied so that later changes to the ledger do not alter the payload.
    MemoryStore.send(player, new RumoursPayload(new ArrayList<>(MemoryStore.ledger(player).rumours)));
  }
}
