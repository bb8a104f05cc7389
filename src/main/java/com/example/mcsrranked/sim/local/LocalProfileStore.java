/*
 * Keeps the local player profile (elo, phase points, manual stat overrides, first-online time,
 * skin path, player UUID and match history) in one lazily loaded static snapshot, stored as JSON
 * in the game directory's config folder. Every public method is synchronized on the class and
 * reaches the snapshot through get(). On its first call, get() reads the file, reconciles match
 * UUIDs, prunes older private matches, seeds starter matches when the list is empty, and adopts
 * the session UUID. Mutators change the snapshot and then call save(), which rewrites the whole
 * file; some also invalidate LeaderboardRankService. A UUID remembered before loading waits in
 * pendingPlayerUuid and is applied at load.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Local player profile and persisted match list. */
public final class LocalProfileStore {
    /**
     * Resolved under "<gameDir>/config"; a copy named with the ".corrupt" suffix sits beside it
     * after a failed read.
     */
    private static final String FILE_NAME = "mcsrranked_sim_profile.json";

    /**
     * Mutable profile holder. Each manual* value has a matching *Set flag, which decides whether
     * writeSnapshot stores the value and is set when readFromDisk finds its key.
     */
    public static final class ProfileSnapshot {
        public int elo = 2000;
        public int phasePoints = 0;
        public int manualHighestElo;
        public int manualLowestElo;
        public boolean manualHighestEloSet;
        public boolean manualLowestEloSet;
        /** Personal ranked stat overrides (persisted across restarts). */
        public int manualTotalRanked;
        public int manualSeasonRanked;
        public int manualTotalWinStreak;
        public int manualCurrentWinStreak;
        public boolean manualTotalRankedSet;
        public boolean manualSeasonRankedSet;
        public boolean manualTotalWinStreakSet;
        public boolean manualCurrentWinStreakSet;
        public long firstOnlineMs;
        public long manualBestTimeMs;
        public boolean manualBestTimeSet;
        public String customSkinPath = "";
        public java.util.UUID playerUuid;
        /**
         * Newest first, because addMatch inserts at index 0; final, so replacing the list means
         * clearing it and refilling it.
         */
        public final List<SimMatchData> matches = new ArrayList<>();

        static ProfileSnapshot empty() {
            return new ProfileSnapshot();
        }
    }

    /**
     * Null until the first get(); save() and rememberPlayerUuid check it directly so that they
     * never trigger a load.
     */
    private static ProfileSnapshot snapshot;
    /**
     * UUID received before the snapshot was loaded; initialize() applies it and then clears it.
     */
    private static java.util.UUID pendingPlayerUuid;

    private LocalProfileStore() {}

    public static synchronized ProfileSnapshot get() {
        if (snapshot == null) {
            snapshot = initialize();
        }
        return snapshot;
    }

    /**
     * A null argument becomes an empty snapshot, which is written straight away and so overwrites
     * the stored profile.
     */
    public static synchronized void replace(ProfileSnapshot snap) {
        snapshot = snap != null ? snap : ProfileSnapshot.empty();
        save();
        LeaderboardRankService.invalidate();
    }

    public static synchronized void updatePersistedElo(int elo) {
        ProfileSnapshot s = get();
        s.elo = elo;
        save();
    }

    public static synchronized List<SimMatchData> getMatches() {
        // Returns a new list so callers cannot reorder or resize the stored history; the match
        // objects themselves are shared.
        return new ArrayList<>(get().matches);
    }

    /**
     * Largest stored id plus one: ids 3, 7, 5 give 8, and an empty history gives 1, so gaps are
     * never reused.
     */
    public static synchronized int nextMatchId() {
        ProfileSnapshot s = get();
        int max = 0;
        for (SimMatchData m : s.matches) {
            max = Math.max(max, m.getId());
        }
        return max + 1;
    }

    public static synchronized void addMatch(SimMatchData match) {
        if (match == null) return;
        ProfileSnapshot s = get();
        // At most one private match is kept. Any earlier private match is removed, together with
        // its replay file, before the new one is added.
        if (match.getType() == MatchType.PRIVATE) {
            final java.util.List<Integer> removedIds = new java.util.ArrayList<>();
            s.matches.removeIf(m -> {
                if (m.getType() == MatchType.PRIVATE) {
                    removedIds.add(m.getId());
                    return true;
                }
                return false;
            });
            for (int id : removedIds) {
                ReplayManager.deleteReplayForMatch(id);
            }
        }
        // Updates the remembered UUID from the session or from the new match before inserting it.
        rememberPlayerUuidFromMatches(s.matches, match);
        s.matches.add(0, match);
        save();
        LeaderboardRankService.invalidate();
    }

    /**
     * Replaces the history as given: null means an empty list. No private-match pruning is done
     * and the leaderboard is not invalidated.
     */
    public static synchronized void setMatches(List<SimMatchData> matches) {
        ProfileSnapshot s = get();
        s.matches.clear();
        if (matches != null) {
            s.matches.addAll(matches);
        }
        save();
    }

    public static synchronized int getPhasePoints() {
        return get().phasePoints;
    }

    public static synchronized void setPhasePoints(int pts) {
        ProfileSnapshot s = get();
        // Negative input is clamped, so -5 is stored as 0.
        s.phasePoints = Math.max(0, pts);
        save();
        LeaderboardRankService.invalidate();
    }

    public static synchronized String getCustomSkinPath() {
        ProfileSnapshot s = get();
        String path = s.customSkinPath;
        // An empty stored path means no custom skin and is reported as null.
        return path == null || path.isEmpty() ? null : path;
    }

    public static synchronized void setCustomSkinPath(String path) {
        ProfileSnapshot s = get();
        // Null is stored as "", which writeSnapshot then leaves out of the file.
        s.customSkinPath = path == null ? "" : path.trim();
        save();
    }

    /**
     * Both flags are set, so the values are written and survive a restart.
     */
    public static synchronized void setManualHighestLowest(int highest, int lowest) {
        ProfileSnapshot s = get();
        s.manualHighestElo = highest;
        s.manualLowestElo = lowest;
        s.manualHighestEloSet = true;
        s.manualLowestEloSet = true;
        save();
    }

    public static synchronized void setManualRankedStats(int totalRanked, int seasonRanked,
                                                         int totalWinStreak, int currentWinStreak,
                                                         int highestElo, int lowestElo) {
        ProfileSnapshot s = get();
        // The counts are clamped to zero or more; highest and lowest elo are stored exactly as
        // given.
        s.manualTotalRanked = Math.max(0, totalRanked);
        s.manualSeasonRanked = Math.max(0, seasonRanked);
        s.manualTotalWinStreak = Math.max(0, totalWinStreak);
        s.manualCurrentWinStreak = Math.max(0, currentWinStreak);
        s.manualHighestElo = highestElo;
        s.manualLowestElo = lowestElo;
        s.manualTotalRankedSet = true;
        s.manualSeasonRankedSet = true;
        s.manualTotalWinStreakSet = true;
        s.manualCurrentWinStreakSet = true;
        s.manualHighestEloSet = true;
        s.manualLowestEloSet = true;
        save();
    }

    /** Persists achievements without rebuilding the local player. */
    public static synchronized void saveAchievements(List<PlayerAchievement> display,
                                                     List<PlayerAchievement> all) {
        MockAchievementStorage.save(display, all);
    }

    /**
     * Clears manual stat overrides and local match history before loading API-imported data.
     */
    public static synchronized void prepareForApiImport() {
        // The manual flags are cleared first, so the old override values stay in memory but are no
        // longer written, and the history is emptied before import.
        clearManualStatOverrides();
        ProfileSnapshot s = get();
        s.matches.clear();
        save();
    }

    /** Persists imported API profile as the local profile. */
    public static synchronized void applyImportedProfile(MockStatisticPlayer profile) {
        // Only a profile that reports isMe() is stored; others are ignored.
        if (profile == null || !profile.isMe()) return;
        clearManualStatOverrides();
        persistFrom(profile);
    }

    /**
     * Wipes local progress and starts a fresh profile.
     * Does not re-seed starter matches.
     */
    public static synchronized void resetToNewPlayer() {
        // The fresh snapshot has a null playerUuid, so the stored UUID is dropped until
        // rememberPlayerUuid or the next load sets it again.
        ProfileSnapshot fresh = ProfileSnapshot.empty();
        fresh.elo = 2000;
        fresh.phasePoints = 0;
        fresh.firstOnlineMs = System.currentTimeMillis();
        snapshot = fresh;
        MockAchievementStorage.clear();
        LocalSimulationData.resetForNewPlayer();
        save();
        LeaderboardRankService.invalidate();
    }

    /**
     * Only the flags are reset; the values stay in the fields and writeSnapshot skips them. The
     * best-time flag is left alone. This method does not save, so callers must.
     */
    private static void clearManualStatOverrides() {
        ProfileSnapshot s = get();
        s.manualTotalRankedSet = false;
        s.manualSeasonRankedSet = false;
        s.manualTotalWinStreakSet = false;
        s.manualCurrentWinStreakSet = false;
        s.manualHighestEloSet = false;
        s.manualLowestEloSet = false;
    }

    /**
     * Copies an imported profile over the snapshot. A negative count leaves the earlier value and
     * flag unchanged, while highest and lowest elo and best time are always taken.
     */
    public static synchronized void persistFrom(MockStatisticPlayer profile) {
        if (profile == null || !profile.isMe()) return;
        ProfileSnapshot s = get();
        rememberPlayerUuid(profile.getBase().getUUID());
        s.phasePoints = profile.getPhasePoints();
        s.matches.clear();
        s.matches.addAll(profile.getSimMatches());
        if (profile.getTotalRankedPlayed() >= 0) {
            s.manualTotalRanked = profile.getTotalRankedPlayed();
            s.manualTotalRankedSet = true;
        }
        if (profile.getSeasonRankedPlayed() >= 0) {
            s.manualSeasonRanked = profile.getSeasonRankedPlayed();
            s.manualSeasonRankedSet = true;
        }
        if (profile.getTotalWinStreak() >= 0) {
            s.manualTotalWinStreak = profile.getTotalWinStreak();
            s.manualTotalWinStreakSet = true;
        }
        if (profile.getCurrentWinStreak() >= 0) {
            s.manualCurrentWinStreak = profile.getCurrentWinStreak();
            s.manualCurrentWinStreakSet = true;
        }
        s.manualHighestElo = profile.getHighestElo();
        s.manualLowestElo = profile.getLowestElo();
        s.manualHighestEloSet = true;
        s.manualLowestEloSet = true;
        // Elo comes from the live local player when one exists; otherwise the persisted value is
        // kept.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            s.elo = MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo();
        }
        com.example.mcsrranked.sim.model.ProfileTimestamps ts = profile.getTimestamps();
        // The first-online time is replaced only by a positive timestamp.
        if (ts != null && ts.getFirstOnlineMs() > 0L) {
            s.firstOnlineMs = ts.getFirstOnlineMs();
        }
        s.manualBestTimeMs = profile.getBestTimeMs();
        s.manualBestTimeSet = true;
        save();
        // The leaderboard gets the live elo when possible, else the stored one.
        int elo = MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                ? MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo() : s.elo;
        LeaderboardRankService.onLocalEloChanged(elo);
    }

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir()
                .resolve("config").resolve(FILE_NAME);
    }

    /**
     * Runs in a fixed order: read the file, seed starter matches, adopt the session UUID, then the
     * pending UUID. The pending UUID comes last, so it overrides the session one. Each step that
     * changes the snapshot writes it.
     */
    private static ProfileSnapshot initialize() {
        ProfileSnapshot s = readFromDisk();
        if (seedStarterMatchesIfEmpty(s)) {
            writeSnapshot(s);
        }
        // Adopt the session UUID as the stored player UUID.
        java.util.UUID session = LocalPlayerIdentity.peekSessionUuid();
        if (session != null && (s.playerUuid == null || !s.playerUuid.equals(session))) {
            s.playerUuid = session;
            writeSnapshot(s);
        }
        applyPendingPlayerUuid(s);
        return s;
    }

    private static void applyPendingPlayerUuid(ProfileSnapshot s) {
        // The pending UUID is cleared on every path, even when there is nothing to apply.
        if (s == null || pendingPlayerUuid == null) {
            pendingPlayerUuid = null;
            return;
        }
        if (s.playerUuid == null || !pendingPlayerUuid.equals(s.playerUuid)) {
            s.playerUuid = pendingPlayerUuid;
            writeSnapshot(s);
        }
        pendingPlayerUuid = null;
    }

    private static ProfileSnapshot readFromDisk() {
        Path file = getFile();
        // A missing file gives an empty snapshot, which initialize() then seeds with starter
        // matches.
        if (!Files.isRegularFile(file)) {
            return ProfileSnapshot.empty();
        }
        try {
            // Any read or parse failure copies the file aside and gives an empty snapshot, which
            // initialize() then seeds with starter matches and writes over the file.
            JsonObject obj = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            ProfileSnapshot s = ProfileSnapshot.empty();
            if (obj.has("playerUuid") && !obj.get("playerUuid").isJsonNull()) {
                // A UUID string that fails to parse is stored as null.
                s.playerUuid = parseUuid(obj.get("playerUuid").getAsString());
            }
            // Absent keys keep the defaults, so a file without "elo" loads as 2000.
            if (obj.has("elo")) s.elo = obj.get("elo").getAsInt();
            if (obj.has("phasePoints")) s.phasePoints = obj.get("phasePoints").getAsInt();
            if (obj.has("manualHighestElo")) {
                s.manualHighestElo = obj.get("manualHighestElo").getAsInt();
                s.manualHighestEloSet = true;
            }
            if (obj.has("manualLowestElo")) {
                s.manualLowestElo = obj.get("manualLowestElo").getAsInt();
                s.manualLowestEloSet = true;
            }
            if (obj.has("manualTotalRanked")) {
                s.manualTotalRanked = obj.get("manualTotalRanked").getAsInt();
                s.manualTotalRankedSet = true;
            }
            if (obj.has("manualSeasonRanked")) {
                s.manualSeasonRanked = obj.get("manualSeasonRanked").getAsInt();
                s.manualSeasonRankedSet = true;
            }
            if (obj.has("manualTotalWinStreak")) {
                s.manualTotalWinStreak = obj.get("manualTotalWinStreak").getAsInt();
                s.manualTotalWinStreakSet = true;
            }
            if (obj.has("manualCurrentWinStreak")) {
                s.manualCurrentWinStreak = obj.get("manualCurrentWinStreak").getAsInt();
                s.manualCurrentWinStreakSet = true;
            }
            if (obj.has("matches")) {
                s.matches.addAll(SimMatchPersistence.fromJsonArray(obj.get("matches")));
            }
            if (obj.has("firstOnlineMs")) {
                s.firstOnlineMs = obj.get("firstOnlineMs").getAsLong();
            }
            if (obj.has("manualBestTimeMs")) {
                s.manualBestTimeMs = obj.get("manualBestTimeMs").getAsLong();
                s.manualBestTimeSet = true;
            }
            if (obj.has("customSkinPath")) {
                s.customSkinPath = obj.get("customSkinPath").getAsString();
            }
            // Runs after every field is read; both steps may rewrite the file on their own.
            reconcileStoredMatches(s);
            pruneExtraPrivateMatches(s);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // REPLACE_EXISTING means only the latest unreadable file is kept aside.
                Files.copy(file, file.resolveSibling(FILE_NAME + ".corrupt"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                copyError.printStackTrace();
            }
            return ProfileSnapshot.empty();
        }
    }

    /** Seeds starter matches when the match list is empty. */
    private static boolean seedStarterMatchesIfEmpty(ProfileSnapshot s) {
        // Only an empty history is seeded. Returning true tells initialize() to write, and
        // firstOnlineMs is set only if it is not already positive.
        if (s == null || !s.matches.isEmpty()) return false;
        OnlinePlayer seed = MockPlayerFactory.createSeedPlayer();
        s.matches.addAll(MockProfileData.createStarterMatches(seed));
        if (s.firstOnlineMs <= 0L) {
            s.firstOnlineMs = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Does nothing before the first load, so no empty profile can overwrite the file.
     */
    private static void save() {
        if (snapshot != null) {
            writeSnapshot(snapshot);
        }
    }

    /**
     * Rewrites the whole file. Elo, phase points and matches are always written; other keys are
     * written only when flagged, positive, non-empty or non-null. I/O errors are only printed, and
     * the in-memory snapshot stays as it is.
     */
    private static void writeSnapshot(ProfileSnapshot snap) {
        if (snap == null) return;
        try {
            Path file = getFile();
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty("elo", snap.elo);
            obj.addProperty("phasePoints", snap.phasePoints);
            if (snap.manualHighestEloSet) {
                obj.addProperty("manualHighestElo", snap.manualHighestElo);
            }
            if (snap.manualLowestEloSet) {
                obj.addProperty("manualLowestElo", snap.manualLowestElo);
            }
            if (snap.manualTotalRankedSet) {
                obj.addProperty("manualTotalRanked", snap.manualTotalRanked);
            }
            if (snap.manualSeasonRankedSet) {
                obj.addProperty("manualSeasonRanked", snap.manualSeasonRanked);
            }
            if (snap.manualTotalWinStreakSet) {
                obj.addProperty("manualTotalWinStreak", snap.manualTotalWinStreak);
            }
            if (snap.manualCurrentWinStreakSet) {
                obj.addProperty("manualCurrentWinStreak", snap.manualCurrentWinStreak);
            }
            obj.add("matches", SimMatchPersistence.toJsonArray(snap.matches));
            if (snap.firstOnlineMs > 0L) {
                obj.addProperty("firstOnlineMs", snap.firstOnlineMs);
            }
            if (snap.manualBestTimeSet) {
                obj.addProperty("manualBestTimeMs", snap.manualBestTimeMs);
            }
            if (snap.customSkinPath != null && !snap.customSkinPath.isEmpty()) {
                obj.addProperty("customSkinPath", snap.customSkinPath);
            }
            if (snap.playerUuid != null) {
                obj.addProperty("playerUuid", snap.playerUuid.toString());
            }
            // Files.write with default options creates the file or truncates it.
            Files.write(file, obj.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stored local player UUID; may be null. */
    public static synchronized java.util.UUID getRememberedPlayerUuid() {
        return get().playerUuid;
    }

    /**
     * Null is ignored, and an unchanged UUID causes no write.
     */
    public static synchronized void rememberPlayerUuid(java.util.UUID uuid) {
        if (uuid == null) return;
        if (snapshot == null) {
            // Not loaded yet; apply on load instead of dropping the UUID.
            pendingPlayerUuid = uuid;
            return;
        }
        ProfileSnapshot s = snapshot;
        if (s.playerUuid != null && s.playerUuid.equals(uuid)) return;
        s.playerUuid = uuid;
        save();
    }

    /** Keeps only the newest private match. */
    private static void pruneExtraPrivateMatches(ProfileSnapshot snap) {
        // Keeps the single private match with the latest date. For dates A(null), B(1) and C(2), C
        // is kept while A and B are removed and their replays deleted. On equal dates the first
        // one met wins, because isNewerMatch needs a strictly later date.
        if (snap == null || snap.matches.isEmpty()) return;
        SimMatchData newestPrivate = null;
        List<SimMatchData> stalePrivate = new ArrayList<>();
        for (SimMatchData m : snap.matches) {
            if (m.getType() != MatchType.PRIVATE) continue;
            if (newestPrivate == null || isNewerMatch(m, newestPrivate)) {
                if (newestPrivate != null) {
                    stalePrivate.add(newestPrivate);
                }
                newestPrivate = m;
            } else {
                stalePrivate.add(m);
            }
        }
        if (stalePrivate.isEmpty()) return;
        snap.matches.removeAll(stalePrivate);
        for (SimMatchData old : stalePrivate) {
            ReplayManager.deleteReplayForMatch(old.getId());
        }
        writeSnapshot(snap);
    }

    /**
     * A null date is never newer, and any dated match is newer than an undated one.
     */
    private static boolean isNewerMatch(SimMatchData a, SimMatchData b) {
        if (a.getDate() == null) return false;
        if (b.getDate() == null) return true;
        return a.getDate().after(b.getDate());
    }

    /**
     * Aligns the stored local-player UUID with the session identity, remaps matches
     * to it and repairs corrupt ELO changes.
     */
    private static void reconcileStoredMatches(ProfileSnapshot snap) {
        // The target UUID is the session UUID, else the stored one, else the most frequent player
        // in the matches. Match entries under the old stored UUID and under DemoAccount.UUID are
        // remapped to the target. The file is written when elo changes were repaired or the UUID
        // is new or different.
        if (snap == null || snap.matches.isEmpty()) return;

        java.util.UUID session = LocalPlayerIdentity.peekSessionUuid();
        java.util.UUID stored = snap.playerUuid;
        java.util.UUID legacy = DemoAccount.UUID;
        java.util.UUID target = session != null ? session : stored;
        if (target == null) {
            target = inferLocalUuidFromMatches(snap.matches);
        }
        if (target == null) return;

        snap.playerUuid = target;
        if (stored != null && !stored.equals(target)) {
            SimMatchPersistence.remapPlayerUuid(snap.matches, stored, target);
        }
        if (!legacy.equals(target)) {
            SimMatchPersistence.remapPlayerUuid(snap.matches, legacy, target);
        }
        boolean repaired = SimMatchPersistence.repairCorruptEloChanges(snap.matches);
        if (repaired || stored == null || !target.equals(stored)) {
            writeSnapshot(snap);
        }
    }

    private static java.util.UUID inferLocalUuidFromMatches(List<SimMatchData> matches) {
        // Counts non-bot appearances across all matches: X in three matches and Y in one gives X.
        // Ties go to whichever HashMap entry reaches the top count first.
        java.util.HashMap<java.util.UUID, Integer> counts = new java.util.HashMap<>();
        for (SimMatchData m : matches) {
            for (OnlinePlayer p : m.getPlayers()) {
                if (p == null || p.isBot()) continue;
                counts.merge(p.getUUID(), 1, Integer::sum);
            }
        }
        java.util.UUID best = null;
        int bestCount = 0;
        for (Map.Entry<java.util.UUID, Integer> e : counts.entrySet()) {
            if (e.getValue() > bestCount) {
                bestCount = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    private static void rememberPlayerUuidFromMatches(List<SimMatchData> existing, SimMatchData added) {
        // A non-demo session UUID always wins. Otherwise a stored non-demo UUID is kept, and only
        // as a last resort is the first non-bot player of the added match remembered.
        java.util.UUID session = LocalPlayerIdentity.peekSessionUuid();
        if (session != null && !DemoAccount.UUID.equals(session)) {
            rememberPlayerUuid(session);
            return;
        }
        java.util.UUID stored = getRememberedPlayerUuid();
        if (stored != null && !DemoAccount.UUID.equals(stored)) return;
        if (added == null) return;
        for (OnlinePlayer p : added.getPlayers()) {
            if (p == null || p.isBot()) continue;
            rememberPlayerUuid(p.getUUID());
            return;
        }
    }

    private static java.util.UUID parseUuid(String raw) {
        try {
            // Any runtime failure while parsing yields null instead of aborting the load.
            return com.example.mcsrranked.sim.util.UuidUtils.parse(raw);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
