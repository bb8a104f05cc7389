package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.Arrays;
import java.util.Random;

/**
 * A simulated leaderboard: a fixed field of generated players (the same on every start) plus the
 * local player. A rank is 1 + the number of other entries with a strictly higher Elo; an Elo of 0
 * or less is unranked (rank 0).
 */
public final class LeaderboardRankService {
    private static final int FIELD_SIZE = 12_000;
    private static final long FIELD_SEED = 0x5EEDB0A4DL;
    private static final double MEAN_ELO = 1150.0;
    private static final double ELO_SPREAD = 330.0;
    private static final int MIN_ELO = 100;
    private static final int MAX_ELO = 2950;

    /** Generated Elos, ascending; null until built and after invalidate(). */
    private static volatile int[] field;
    private static volatile int localElo;

    private LeaderboardRankService() {
    }

    public static boolean isCacheReady() {
        return field != null;
    }

    /** The local Elo is read again from the profile when the cache is rebuilt. */
    public static void invalidate() {
        field = null;
    }

    public static void onLocalEloChanged(int elo) {
        localElo = elo;
    }

    static void ensureCache() {
        if (field != null) {
            return;
        }
        int profileElo = localElo;
        try {
            profileElo = LocalProfileStore.get().elo;
        } catch (RuntimeException ignored) {
        }
        synchronized (LeaderboardRankService.class) {
            if (field != null) {
                return;
            }
            localElo = profileElo;
            field = GeneratedField.ELOS;
        }
    }

    /** The generated field depends on nothing but its seed: built once, on first use. */
    private static final class GeneratedField {
        static final int[] ELOS = build();

        private static int[] build() {
            Random random = new Random(FIELD_SEED);
            int[] elos = new int[FIELD_SIZE];
            for (int i = 0; i < FIELD_SIZE; i++) {
                int elo = (int) Math.round(MEAN_ELO + random.nextGaussian() * ELO_SPREAD);
                elos[i] = Math.max(MIN_ELO, Math.min(MAX_ELO, elo));
            }
            Arrays.sort(elos);
            return elos;
        }
    }

    /** The rank the local player would hold at this Elo; builds the cache if needed. */
    public static int resolveRank(int elo) {
        ensureCache();
        return rankIn(field, elo);
    }

    /** Like resolveRank, but -1 while the cache is not built. */
    public static int resolveRankFromCache(int elo) {
        int[] current = field;
        return current == null ? -1 : rankIn(current, elo);
    }

    /** Other players also count the local player when it is above them. */
    public static int resolveRankForPlayer(OnlinePlayer player) {
        if (player == null) {
            return 0;
        }
        int rank = resolveRank(player.getElo());
        if (rank > 0 && !player.isMe() && localElo > player.getElo()) {
            rank++;
        }
        return rank;
    }

    public static void syncPlayerRank(OnlinePlayer player) {
        if (player != null) {
            player.setEloRank(resolveRankForPlayer(player));
        }
    }

    static int rankIn(int[] ascending, int elo) {
        if (elo <= 0) {
            return 0;
        }
        int lo = 0;
        int hi = ascending.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (ascending[mid] <= elo) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return 1 + ascending.length - lo;
    }
}
