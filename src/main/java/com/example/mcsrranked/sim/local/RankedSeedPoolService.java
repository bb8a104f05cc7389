/*
 * Supplies match seeds. Official seeds start from a cached list of recent ranked matches;
 * resolveOfficial shuffles the unused ones that pass a seed-type mask, reads their replay seeds
 * and builds a RankedMatchSeed. handedOut records every source id tried, so none is resolved
 * twice. Results wait in maps keyed by queue type or filter mask, or in the standby slot, and
 * background tasks on the client executor fill them. Consume methods take a staged seed, else
 * resolve one while blocking, or for queues fall back to a generated seed. The warming set keeps
 * two background resolves off the same key.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Match seeds. Official seeds come from real ranked matches: the match list and details from the
 * ranked API, the seeds themselves from the match's replay meta (ReplayMetaReader). Each source
 * match is handed out once. Generated seeds stand in when no official seed is available; private
 * rooms drawing from the filtered pool take official seeds only.
 *
 * <p>Seeds are staged ahead of use: one per queue type (warm), the one resolved for the current
 * queue, one per private-room seed-type filter, and one standby for a seed-change vote.
 */
public final class RankedSeedPoolService {
    /**
     * Caps replay reads per resolve, which bounds its blocking time; sources whose replay has no
     * seeds still count toward the cap.
     */
    private static final int MAX_META_ATTEMPTS = 5;

    /**
     * Serializes API fetches of the candidate list; candidates is volatile, so prefetchAsync can
     * check it without the lock.
     */
    private static final Object CANDIDATE_LOCK = new Object();
    private static volatile List<SimMatchData> candidates;
    private static final AtomicBoolean prefetching = new AtomicBoolean(false);
    /**
     * Source ids tried or consumed. Entries are never removed, and an id is added before its
     * replay is read, so failed sources stay excluded.
     */
    private static final Set<Integer> handedOut = ConcurrentHashMap.newKeySet();

    private static final Map<MatchType, RankedMatchSeed> warm = new ConcurrentHashMap<>();
    private static final Map<MatchType, RankedMatchSeed> queueStaged = new ConcurrentHashMap<>();
    private static final Map<Integer, RankedMatchSeed> privateStaged = new ConcurrentHashMap<>();
    /**
     * Holds MatchType keys for queue warmups and Integer masks for private-room warmups in one
     * set.
     */
    private static final Set<Object> warming = ConcurrentHashMap.newKeySet();

    private static final Object STANDBY_LOCK = new Object();
    /**
     * standby, standbyMask and standbyFuture are guarded by STANDBY_LOCK; standbyMask names the
     * filter the standby seed or pending future belongs to.
     */
    private static RankedMatchSeed standby;
    private static int standbyMask;
    private static CompletableFuture<RankedMatchSeed> standbyFuture;

    private RankedSeedPoolService() {
    }

    // ---- official seeds ----

    public static void prefetchAsync() {
        // Nothing is done once the list is loaded or while another prefetch runs.
        if (candidates != null || !prefetching.compareAndSet(false, true)) {
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.execute(() -> {
            try {
                loadCandidates(false);
            } finally {
                prefetching.set(false);
            }
        });
    }

    private static List<SimMatchData> loadCandidates(boolean reload) {
        synchronized (CANDIDATE_LOCK) {
            if (candidates == null || reload) {
                // On a null or non-array response, candidates keep their old value (null the first
                // time), so a later call tries again. Elements that are not objects or have an id
                // of 0 or less are dropped.
                JsonElement json = RankedApiClient.get("matches?type=" + MatchType.RANKED.getID());
                if (json != null && json.isJsonArray()) {
                    List<SimMatchData> list = new ArrayList<>();
                    for (JsonElement el : json.getAsJsonArray()) {
                        SimMatchData m = el.isJsonObject() ? RankedApiClient.parseMatchPublic(el.getAsJsonObject()) : null;
                        if (m != null && m.getId() > 0) {
                            list.add(m);
                        }
                    }
                    candidates = list;
                }
            }
            return candidates != null ? candidates : Collections.emptyList();
        }
    }

    /** Blocking. A source match whose replay meta has no seeds is skipped for good. */
    private static RankedMatchSeed resolveOfficial(int mask) {
        List<SimMatchData> all = loadCandidates(false);
        List<SimMatchData> pool = unusedCandidates(all, mask);
        // If candidates exist but none is unused and passes the mask, the list is fetched again
        // once to pick up newer matches before giving up.
        if (pool.isEmpty() && !all.isEmpty()) {
            pool = unusedCandidates(loadCandidates(true), mask);
        }
        // pool is a new list, so shuffling it leaves the cached candidates in order.
        Collections.shuffle(pool);
        int attempts = 0;
        for (SimMatchData m : pool) {
            if (attempts >= MAX_META_ATTEMPTS) {
                break;
            }
            // add returns false when another thread claimed the id after the pool was built; that
            // match is skipped without using an attempt.
            if (!handedOut.add(m.getId())) {
                continue;
            }
            attempts++;
            Optional<ReplayMetaReader.ReplaySeeds> seeds = ReplayMetaReader.readSeedsFromMatch(m.getId());
            if (!seeds.isPresent()) {
                continue;
            }
            SimMatchData detail = m;
            // When the list entry has no timelines, the match detail is fetched; if that fails,
            // the list entry is used as it is.
            if (m.getTimelines().isEmpty()) {
                JsonElement json = RankedApiClient.get("matches/" + m.getId());
                SimMatchData parsed = json != null && json.isJsonObject()
                        ? RankedApiClient.parseMatchPublic(json.getAsJsonObject()) : null;
                if (parsed != null) {
                    detail = parsed;
                }
            }
            return toSeed(detail, seeds.get());
        }
        return null;
    }

    private static List<SimMatchData> unusedCandidates(List<SimMatchData> all, int mask) {
        List<SimMatchData> pool = new ArrayList<>();
        for (SimMatchData m : all) {
            if (!handedOut.contains(m.getId()) && poolAccepts(m.getSeedType(), mask)) {
                pool.add(m);
            }
        }
        return pool;
    }

    private static RankedMatchSeed toSeed(SimMatchData m, ReplayMetaReader.ReplaySeeds seeds) {
        Map<java.util.UUID, Integer> elos = new HashMap<>();
        for (OnlinePlayer p : m.getPlayers()) {
            SimEloChange change = m.getEloChangeByUuid(p.getUUID());
            // Uses the Elo before the match from the Elo change when present, else the player's
            // listed Elo.
            elos.put(p.getUUID(), change != null && change.getEloRate() != null ? change.getEloRate() : p.getElo());
        }
        return new RankedMatchSeed("match-" + m.getId(), m.getId(), seeds.overworldSeed, seeds.netherSeed,
                seeds.theEndSeed, seeds.rngSeed, m.getSeedType(), m.getBastionType(), m.getTimelines(), elos);
    }

    /** A generated seed: nonzero overworld seed, the other dimensions follow it, types unknown. */
    public static RankedMatchSeed createFallbackSeed(MatchType type) {
        // Zero is redrawn because validateResolvedSeed rejects an overworld seed of 0.
        long seed = 0L;
        while (seed == 0L) {
            seed = ThreadLocalRandom.current().nextLong();
        }
        return new RankedMatchSeed("generated-" + Long.toHexString(seed), 0, seed, 0L, 0L, 0L,
                OverworldSeedType.UNKNOWN, null, null, null);
    }

    public static boolean isOfficialApiSeed(RankedMatchSeed seed) {
        return seed != null && seed.getSourceMatchId() > 0;
    }

    public static void markConsumed(RankedMatchSeed seed) {
        if (seed == null) {
            return;
        }
        // Marking the source id stops resolveOfficial from picking this match again.
        if (seed.getSourceMatchId() > 0) {
            handedOut.add(seed.getSourceMatchId());
        }
        // Removes the seed from each staging map that holds it, so it is not handed out a second
        // time.
        warm.values().remove(seed);
        queueStaged.values().remove(seed);
        privateStaged.values().remove(seed);
    }

    // ---- seed-type rules ----

    /** Seed types outside the five filterable ones cannot be filtered and always pass. */
    public static boolean validateResolvedSeed(RankedMatchSeed seed, MatchOption opt) {
        return seed != null && seed.getOverworldSeed() != 0L && validateWireSeedType(seed.getOverworldType(), opt);
    }

    public static boolean validateWireSeedType(OverworldSeedType type, MatchOption opt) {
        if (opt == null || !opt.usesFilteredSeedPool()) {
            return true;
        }
        int mask = opt.getSeedType().getFlagValue();
        int bit = seedTypeBit(type);
        // Mask 0 means no filter, and a type with no bit passes. For example, a type with ordinal
        // 3 has bit 2 and passes only when mask & 4 is set.
        return mask == 0 || bit < 0 || (mask & (1 << bit)) != 0;
    }

    /** The pool picks for a restricted filter only seeds whose type it allows. */
    static boolean poolAccepts(OverworldSeedType type, int mask) {
        // Unlike validateWireSeedType, a type with no bit is rejected here unless the mask is 0 or
        // has all flags set.
        if (mask == 0 || (mask & MatchOption.ALL_SEED_TYPE_FLAG) == MatchOption.ALL_SEED_TYPE_FLAG) {
            return true;
        }
        int bit = seedTypeBit(type);
        return bit >= 0 && (mask & (1 << bit)) != 0;
    }

    /** Bit ordinal - 1 of a room's seed-type mask allows a known type (OverworldSeedType's order). */
    static int seedTypeBit(OverworldSeedType type) {
        // Ordinal 0 gives -1, like null, so that type has no bit.
        return type == null ? -1 : type.ordinal() - 1;
    }

    private static int filterMask(MatchOption opt) {
        // 0 stands for no filter; the result keys privateStaged and the standby mask.
        return opt != null && opt.usesFilteredSeedPool() ? opt.getSeedType().getFlagValue() : 0;
    }

    // ---- ranked and casual queues ----

    public static void warmupResolveAsync(MatchType type) {
        // Private rooms are skipped, as are types that already have a warm seed or a running
        // warmup.
        if (type == null || type == MatchType.PRIVATE || warm.containsKey(type) || !warming.add(type)) {
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.execute(() -> {
            try {
                RankedMatchSeed seed = pickForMatch(type);
                if (seed != null) {
                    // putIfAbsent keeps a warm seed that arrived in the meantime.
                    warm.putIfAbsent(type, seed);
                }
            } finally {
                warming.remove(type);
            }
        });
    }

    /** Blocking: an official seed, or null. */
    public static RankedMatchSeed pickForMatch(MatchType type) {
        return resolveOfficial(0);
    }

    /** Blocking: the warm seed or a fresh official one, kept as this queue's seed; may be null. */
    public static RankedMatchSeed resolveOneForQueue(MatchType type) {
        // Taking the warm seed and then starting a new warmup keeps one seed ready for the next
        // queue.
        RankedMatchSeed seed = warm.remove(type);
        if (seed == null) {
            seed = pickForMatch(type);
        }
        if (seed != null) {
            queueStaged.put(type, seed);
        }
        warmupResolveAsync(type);
        return seed;
    }

    /** Never null: this queue's seed, a warm one, or a generated one. */
    public static RankedMatchSeed consumeStagedOrFallback(MatchType type) {
        // Tries this queue's seed, then the warm one, then a generated seed, and never blocks.
        RankedMatchSeed seed = queueStaged.remove(type);
        if (seed == null) {
            seed = warm.remove(type);
        }
        return seed != null ? seed : createFallbackSeed(type);
    }

    /** Drops the seeds resolved for the abandoned queue; warm seeds stay. */
    public static void clearRankedQueueStaged() {
        queueStaged.clear();
    }

    // ---- private rooms ----

    public static void schedulePrivateRoomWarmup(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return;
        }
        MatchOption opt = match.getOption();
        if (opt != null && !opt.hasStartCommand()) {
            warmupPrivateRoomSeedAsync(opt);
        }
    }

    public static void warmupPrivateRoomSeedAsync(MatchOption opt) {
        if (opt == null || !opt.usesFilteredSeedPool()) {
            return;
        }
        int mask = filterMask(opt);
        // Allows at most one staged seed and one running warmup per mask.
        if (privateStaged.containsKey(mask) || !warming.add(mask)) {
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.execute(() -> {
            try {
                RankedMatchSeed seed = resolveOfficial(mask);
                if (seed != null) {
                    privateStaged.putIfAbsent(mask, seed);
                }
            } finally {
                warming.remove(mask);
            }
        });
    }

    public static boolean hasReadyStagedSeed(MatchOption opt) {
        RankedMatchSeed seed = privateStaged.get(filterMask(opt));
        // The staged seed is checked again against the room's current options.
        return seed != null && validateResolvedSeed(seed, opt);
    }

    /** Blocking: the staged seed for the room's filter, else a fresh official one; null if none. */
    public static RankedMatchSeed consumeFilteredSeed(MatchOption opt) {
        int mask = filterMask(opt);
        RankedMatchSeed seed = privateStaged.remove(mask);
        // A staged seed that fails validation is dropped, not put back.
        if (seed != null && validateResolvedSeed(seed, opt)) {
            return seed;
        }
        return resolveOfficial(mask);
    }

    /** Keeps only the seed staged for the room's current filter. */
    public static void discardPrivateRoomSeedsOnSettingsChange(MatchOption opt) {
        int mask = filterMask(opt);
        // Staged seeds for every other mask are removed.
        privateStaged.keySet().removeIf(key -> key != mask);
    }

    // ---- seed-change standby ----

    public static void warmupSeedChangeStandbyAsync(MatchOption opt) {
        if (opt == null || !opt.usesFilteredSeedPool()) {
            return;
        }
        int mask = filterMask(opt);
        synchronized (STANDBY_LOCK) {
            // Nothing is done if a standby already exists for this mask or a resolve for it is
            // still running.
            if (standby != null && standbyMask == mask) {
                return;
            }
            if (standbyFuture != null && !standbyFuture.isDone() && standbyMask == mask) {
                return;
            }
            // Switching masks clears the standby. The old future keeps running, but check 981
            // ignores its result because standbyFuture no longer points to it.
            standby = null;
            standbyMask = mask;
            CompletableFuture<RankedMatchSeed> future = CompletableFuture.supplyAsync(
                    () -> resolveOfficial(mask), MCSRRankedSimulatorClient.THREAD_EXECUTOR);
            standbyFuture = future;
            future.whenComplete((seed, err) -> {
                synchronized (STANDBY_LOCK) {
                    // Only the latest future may fill standby; a null result leaves it empty.
                    if (standbyFuture == future && seed != null) {
                        standby = seed;
                    }
                }
                if (err != null) {
                    MCSRRankedSimulatorMod.LOGGER.warn("[Seed] standby resolve failed", err);
                }
            });
        }
    }

    public static void awaitSeedChangeStandby(MatchOption opt, long timeoutMs) {
        CompletableFuture<RankedMatchSeed> future;
        synchronized (STANDBY_LOCK) {
            future = standbyFuture;
        }
        if (future == null) {
            return;
        }
        try {
            // Waits at most timeoutMs; timeout, cancellation and failure are all ignored, and the
            // caller then peeks for the result.
            future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
    }

    public static Optional<RankedMatchSeed> peekSeedChangeStandby(MatchOption opt) {
        synchronized (STANDBY_LOCK) {
            if (standby != null && standbyMask == filterMask(opt) && validateResolvedSeed(standby, opt)) {
                return Optional.of(standby);
            }
            return Optional.empty();
        }
    }

    public static RankedMatchSeed consumeSeedChangeStandby(MatchOption opt) {
        synchronized (STANDBY_LOCK) {
            // peekSeedChangeStandby takes STANDBY_LOCK again, which works because Java monitors
            // are reentrant.
            RankedMatchSeed seed = peekSeedChangeStandby(opt).orElse(null);
            if (seed != null) {
                standby = null;
            }
            return seed;
        }
    }

    public static void clearSeedChangeStandby() {
        synchronized (STANDBY_LOCK) {
            standby = null;
            if (standbyFuture != null) {
                // Cancelling completes the future with a CancellationException, so its
                // whenComplete callback runs at once with a null seed and logs the exception. The
                // resolve task itself is not interrupted, and its later result is not kept.
                standbyFuture.cancel(false);
                standbyFuture = null;
            }
        }
    }
}
