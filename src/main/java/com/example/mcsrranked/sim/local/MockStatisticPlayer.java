/*
 * Holds the statistics and achievement state shown for one simulated player profile, and reads and
 * writes elo, tier and country through a wrapped OnlinePlayer. Static factories build either a
 * zeroed profile for other players or the local account's profile from LocalProfileStore. For the
 * local account, the match list feeds ProfileStatisticsCalculator through applyDerivedStats, and
 * the rank comes from LeaderboardRankService. Achievements are split between a display list padded
 * to five equipped slots and a backpack list, and syncAchievementState reconciles the two.
 * Persisted achievements are loaded only when isMe() is true.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.achievement.AchievementCatalog;
import com.example.mcsrranked.sim.achievement.AchievementValidation;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerAchievement;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.example.mcsrranked.sim.model.ProfileTimestamps;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimPlayerCountry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Statistics model for a simulated player profile.
 */
public final class MockStatisticPlayer {

    /**
     * Elo, tier, country and UUID live on this player; getElo, getTier and getCountry delegate to
     * it, and setElo and setCountry write through to it.
     */
    private final OnlinePlayer base;

    /**
     * A value of zero or below means no rank is known; applyRankHint and refreshLeaderboardRank
     * both test for this.
     */
    private int rank;
    /** Rank hint from the API, used when the leaderboard cache gives no rank. */
    private int apiRankFallback;

    /** Current season phase points (series / score for this phase). */
    private int phasePoints;

    /**
     * The counters from here to bestTimeMs are overwritten each time applyDerivedStats runs, so
     * values set through the setters last only until the next recompute.
     */
    private int highestElo;
    private int lowestElo;
    private int totalRankedPlayed;
    private int seasonRankedPlayed;
    private int seasonCasualPlayed;
    private int totalWinStreak;
    private int currentWinStreak;
    private int rankedWins;
    private int rankedLosses;
    private int casualWins;
    private int casualLosses;
    /**
     * Milliseconds; the public constructor clamps negatives to 0, but the private one stores the
     * value as given.
     */
    private long bestTimeMs;

    /**
     * Every construction path sets this to Collections.emptyList(), so it stays empty and rejects
     * modification.
     */
    private final List<MockProfileData.MatchHistoryEntry> matches;
    /**
     * Equipped slots, padded up to getMaxAchievementSlots() with MockProfileData.emptySlot
     * placeholders; callers and the static helpers mutate this list in place.
     */
    private final List<PlayerAchievement> displayAchievements;
    /**
     * Backpack of owned achievements; insertOwnedByDate keeps it newest first, and
     * syncAchievementState removes entries whose key is currently equipped.
     */
    private final List<PlayerAchievement> allAchievements;
    /**
     * Cleared and refilled by applyDerivedStats, so a reference obtained from getEloCurve stays
     * current.
     */
    private final List<Integer> eloCurve;
    /**
     * Source list for derived stats; insertions through addSimMatch and replaceSimMatch keep it
     * ordered newest first.
     */
    private final ArrayList<SimMatchData> simMatches;
    /**
     * Fixed at construction; isMe() also reports true when the wrapped player itself is the local
     * one.
     */
    private final boolean me;

    private SimPlayerCountry country;

    /** Profile timestamps (first online, last online). */
    private ProfileTimestamps timestamps = ProfileTimestamps.defaults();

    /**
     * Builds a profile from explicit numbers with empty match history and elo curve. A local
     * profile also loads persisted achievements.
     */
    public MockStatisticPlayer(
            OnlinePlayer base,
            int rank,
            int phasePoints,
            int highestElo,
            int lowestElo,
            int totalRankedPlayed,
            int seasonRankedPlayed,
            int seasonCasualPlayed,
            int totalWinStreak,
            int currentWinStreak,
            int rankedWins,
            int rankedLosses,
            int casualWins,
            int casualLosses,
            long bestTimeMs,
            SimPlayerCountry country,
            boolean me) {
        this.base = base;
        this.rank = rank;
        this.phasePoints = phasePoints;
        this.highestElo = highestElo;
        this.lowestElo = lowestElo;
        this.totalRankedPlayed = totalRankedPlayed;
        this.seasonRankedPlayed = seasonRankedPlayed;
        this.seasonCasualPlayed = seasonCasualPlayed;
        this.totalWinStreak = totalWinStreak;
        this.currentWinStreak = currentWinStreak;
        this.rankedWins = rankedWins;
        this.rankedLosses = rankedLosses;
        this.casualWins = casualWins;
        this.casualLosses = casualLosses;
        // A negative best time is stored as 0.
        this.bestTimeMs = bestTimeMs > 0L ? bestTimeMs : 0L;
        this.matches = Collections.emptyList();
        this.displayAchievements = MockProfileData.createEmptyDisplayAchievements();
        this.allAchievements = MockProfileData.createEmptyAllAchievements();
        // Set before the load below, which reads it through isMe().
        this.me = me;
        // Both achievement lists are already assigned here, which the load and the padding need.
        // The elo curve and match list are still null, so nothing in this branch may touch them.
        if (me) {
            loadLocalAchievements(this);
        } else {
            ensureDisplaySlots();
            pruneEmptyAchievementBackpack();
        }
        this.eloCurve = MockProfileData.createEmptyEloCurve();
        this.simMatches = new ArrayList<>();
        // Pads the display list again after either branch, so the profile leaves the constructor
        // with at least five slots.
        ensureDisplaySlots();
        // A null country falls back to one built from the base player's country code; the private
        // constructor does the same.
        this.country = country != null ? country : SimPlayerCountry.of(base.getCountry());
    }

    /**
     * Used by the factories. It copies the achievement, curve and match lists into new ArrayLists
     * so the profile can mutate them, but stores the match-history list as passed. It does not
     * load achievements, so callers do that after construction, once me is set.
     */
    private MockStatisticPlayer(
            OnlinePlayer base,
            int rank,
            int phasePoints,
            int highestElo,
            int lowestElo,
            int totalRankedPlayed,
            int seasonRankedPlayed,
            int seasonCasualPlayed,
            int totalWinStreak,
            int currentWinStreak,
            int rankedWins,
            int rankedLosses,
            int casualWins,
            int casualLosses,
            long bestTimeMs,
            SimPlayerCountry country,
            boolean me,
            List<MockProfileData.MatchHistoryEntry> matches,
            List<PlayerAchievement> displayAchievements,
            List<PlayerAchievement> allAchievements,
            List<Integer> eloCurve,
            List<SimMatchData> simMatches) {
        this.base = base;
        this.rank = rank;
        this.phasePoints = phasePoints;
        this.highestElo = highestElo;
        this.lowestElo = lowestElo;
        this.totalRankedPlayed = totalRankedPlayed;
        this.seasonRankedPlayed = seasonRankedPlayed;
        this.seasonCasualPlayed = seasonCasualPlayed;
        this.totalWinStreak = totalWinStreak;
        this.currentWinStreak = currentWinStreak;
        this.rankedWins = rankedWins;
        this.rankedLosses = rankedLosses;
        this.casualWins = casualWins;
        this.casualLosses = casualLosses;
        this.bestTimeMs = bestTimeMs;
        this.matches = matches;
        this.displayAchievements = new ArrayList<>(displayAchievements);
        this.allAchievements = new ArrayList<>(allAchievements);
        this.eloCurve = new ArrayList<>(eloCurve);
        this.simMatches = new ArrayList<>(simMatches);
        ensureDisplaySlots();
        this.country = country != null ? country : SimPlayerCountry.of(base.getCountry());
        this.me = me;
    }

    public ProfileTimestamps getTimestamps() {
        return timestamps;
    }

    /**
     * A null argument restores the defaults instead of storing null.
     */
    public void setTimestamps(ProfileTimestamps timestamps) {
        this.timestamps = timestamps != null ? timestamps : ProfileTimestamps.defaults();
    }

    /**
     * A null player is replaced by MockPlayerFactory's local player. Routing then follows the
     * player's own isMe(), so only the local account reads the store.
     */
    public static MockStatisticPlayer fromPlayer(OnlinePlayer player) {
        if (player == null) {
            player = MockPlayerFactory.createLocalPlayer();
        }
        return player.isMe() ? forLocalAccount(player) : forEmptyDisplay(player, false);
    }

    public static MockStatisticPlayer forOtherPlayer(OnlinePlayer player) {
        return forEmptyDisplay(player, false);
    }

    /**
     * All counters start at zero, and highest and lowest elo both equal the current elo; for
     * example, a player at 1200 shows 1200 and 1200. Passing true loads persisted achievements,
     * while passing false only pads the slots and prunes the backpack.
     */
    public static MockStatisticPlayer forEmptyDisplay(OnlinePlayer player, boolean isLocalAccount) {
        if (player == null) {
            player = MockPlayerFactory.createLocalPlayer();
        }
        SimPlayerCountry country = SimPlayerCountry.of(player.getCountry());
        int score = player.getElo();
        MockStatisticPlayer empty = new MockStatisticPlayer(
                player,
                0,
                0,
                score,
                score,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0L,
                country,
                isLocalAccount,
                Collections.emptyList(),
                MockProfileData.createEmptyDisplayAchievements(),
                MockProfileData.createEmptyAllAchievements(),
                MockProfileData.createEmptyEloCurve(),
                Collections.emptyList());
        if (isLocalAccount) {
            loadLocalAchievements(empty);
        } else {
            empty.ensureDisplaySlots();
            empty.pruneEmptyAchievementBackpack();
        }
        empty.setTimestamps(ProfileTimestamps.defaults());
        return empty;
    }

    /**
     * The snapshot's elo is written into the player before construction so that derived stats and
     * rank lookups use it. Derived stats then fill the counters from the stored matches before
     * achievements are loaded. First-online is recorded once and persisted, and last-online is
     * always the current time.
     */
    public static MockStatisticPlayer forLocalAccount(OnlinePlayer localPlayer) {
        if (localPlayer == null) {
            localPlayer = MockPlayerFactory.createLocalPlayer();
        }
        LocalProfileStore.ProfileSnapshot snap = LocalProfileStore.get();
        int elo = snap.elo;
        localPlayer.setElo(elo);
        List<SimMatchData> matches = new ArrayList<>(snap.matches);
        SimPlayerCountry country = SimPlayerCountry.of(localPlayer.getCountry());
        MockStatisticPlayer profile = new MockStatisticPlayer(
                localPlayer,
                0,
                snap.phasePoints,
                elo,
                elo,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0L,
                country,
                true,
                Collections.emptyList(),
                MockProfileData.createEmptyDisplayAchievements(),
                MockProfileData.createEmptyAllAchievements(),
                MockProfileData.createEmptyEloCurve(),
                matches);
        profile.applyDerivedStats();
        profile.refreshLeaderboardRank();
        loadLocalAchievements(profile);
        long nowMs = System.currentTimeMillis();
        // A non-positive first-online time means none was recorded yet. Writing it back through
        // replace makes later calls reuse the same value.
        if (snap.firstOnlineMs <= 0) {
            snap.firstOnlineMs = nowMs;
            LocalProfileStore.replace(snap);
        }
        profile.setTimestamps(new ProfileTimestamps(snap.firstOnlineMs, nowMs, null));
        return profile;
    }

    /**
     * Fills both lists in place from MockAchievementStorage and then normalizes them with
     * syncAchievementState.
     */
    public static void loadLocalAchievements(MockStatisticPlayer profile) {
        if (profile == null || !profile.isMe()) {
            // Do not leak local persisted achievements into other players' profiles.
            return;
        }
        MockAchievementStorage.loadInto(profile.getDisplayAchievements(), profile.getAllAchievements());
        syncAchievementState(profile);
    }

    /**
     * Normalizes achievement backpack/display lists: unlocked equipped achievements keep their slots,
     * the other owned achievements go to the backpack.
     */
    public static void syncAchievementState(MockStatisticPlayer profile) {
        // Sanitizing comes first so that the ownership check and the key comparisons below see
        // sanitized entries.
        sanitizeAchievementLists(profile);
        List<PlayerAchievement> owned = profile.getOwnedAchievements();
        // When no unlocked achievement exists in either list, the display is reset to fresh
        // placeholders, the backpack is emptied and persisted storage is cleared.
        if (owned.isEmpty()) {
            profile.getDisplayAchievements().clear();
            profile.getDisplayAchievements().addAll(MockProfileData.createEmptyDisplayAchievements());
            profile.getAllAchievements().clear();
            MockAchievementStorage.clear();
            return;
        }
        // Duplicates are removed before the snapshot, so only the first slot holding a key
        // survives into the rebuilt display.
        normalizeDisplayUnique(profile);
        List<PlayerAchievement> prevDisplay = new ArrayList<>(profile.getDisplayAchievements());

        // Keys of equipped unlocked achievements. Those stay in their slots and are left out of
        // the backpack; for example, with A, B and C owned and B in slot 0, the backpack becomes A
        // and C.
        java.util.HashSet<String> displayKeys = new java.util.HashSet<>();
        for (PlayerAchievement a : prevDisplay) {
            if (isUnlockedAchievement(a)) {
                displayKeys.add(AchievementCatalog.achievementKey(a));
            }
        }

        profile.getAllAchievements().clear();
        for (PlayerAchievement a : owned) {
            if (!displayKeys.contains(AchievementCatalog.achievementKey(a))) {
                profile.getAllAchievements().add(a);
            }
        }
        profile.pruneEmptyAchievementBackpack();

        // Rebuilds exactly getMaxAchievementSlots() entries. Slot i keeps the previous entry i
        // only if it is unlocked, and every other slot gets a placeholder carrying its own index.
        profile.getDisplayAchievements().clear();
        int slots = profile.getMaxAchievementSlots();
        for (int i = 0; i < slots; i++) {
            PlayerAchievement slot = MockProfileData.emptySlot(i);
            if (i < prevDisplay.size() && isUnlockedAchievement(prevDisplay.get(i))) {
                slot = prevDisplay.get(i);
            }
            profile.getDisplayAchievements().add(slot);
        }
        normalizeDisplayUnique(profile);
    }

    /** Runs backpack entries and unlocked equipped entries through {@link AchievementValidation#sanitize}. */
    private static void sanitizeAchievementLists(MockStatisticPlayer profile) {
        if (profile == null) {
            return;
        }
        // Every backpack entry is sanitized, but in the display list only unlocked entries are, so
        // placeholders and locked slots stay as they are.
        for (int i = 0; i < profile.getAllAchievements().size(); i++) {
            PlayerAchievement a = profile.getAllAchievements().get(i);
            profile.getAllAchievements().set(i, AchievementValidation.sanitize(a));
        }
        for (int i = 0; i < profile.getDisplayAchievements().size(); i++) {
            PlayerAchievement a = profile.getDisplayAchievements().get(i);
            if (isUnlockedAchievement(a)) {
                profile.getDisplayAchievements().set(i, AchievementValidation.sanitize(a));
            }
        }
    }

    /** At most one equipped slot per achievement key; later duplicates become empty slots. */
    private static void normalizeDisplayUnique(MockStatisticPlayer profile) {
        List<PlayerAchievement> display = profile.getDisplayAchievements();
        java.util.HashSet<String> used = new java.util.HashSet<>();
        // The first occurrence of a key wins; for example, slots A, B, A become A, B,
        // emptySlot(2). Locked entries and placeholders are ignored.
        for (int i = 0; i < display.size(); i++) {
            PlayerAchievement a = display.get(i);
            if (isUnlockedAchievement(a)) {
                String key = AchievementCatalog.achievementKey(a);
                if (!used.add(key)) {
                    display.set(i, MockProfileData.emptySlot(i));
                }
            }
        }
    }

    private void ensureDisplaySlots() {
        // Only appends, never trims, and each placeholder gets the index it lands at.
        while (displayAchievements.size() < getMaxAchievementSlots()) {
            displayAchievements.add(MockProfileData.emptySlot(displayAchievements.size()));
        }
    }

    /** Removes null and placeholder "empty" entries from the backpack list. */
    public void pruneEmptyAchievementBackpack() {
        // A null entry or one with ID "empty" is removed.
        allAchievements.removeIf(a -> a == null || "empty".equals(a.getID()));
    }

    public static boolean isUnlockedAchievement(PlayerAchievement a) {
        // Returns false for null, for the "empty" placeholder ID and for locked achievements.
        return a != null && !"empty".equals(a.getID()) && a.isUnlocked();
    }

    public List<PlayerAchievement> getOwnedAchievements() {
        // Deduplicates on ID, level and joined data. Backpack entries come first, so a backpack
        // entry is kept over a display entry with the same key, and the result lists backpack
        // entries before display ones.
        List<PlayerAchievement> owned = new ArrayList<>();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (PlayerAchievement a : allAchievements) {
            if (!isUnlockedAchievement(a)) {
                continue;
            }
            String key = a.getID() + "\t" + a.getLevel() + "\t" + String.join("|", a.getData());
            if (seen.add(key)) {
                owned.add(a);
            }
        }
        for (PlayerAchievement a : displayAchievements) {
            if (!isUnlockedAchievement(a)) {
                continue;
            }
            String key = a.getID() + "\t" + a.getLevel() + "\t" + String.join("|", a.getData());
            if (seen.add(key)) {
                owned.add(a);
            }
        }
        return owned;
    }

    /** Adds this earned achievement to the backpack, replacing any entry with the same key; equip only via display. */
    public static void grantOwnedAchievement(MockStatisticPlayer profile, PlayerAchievement unlocked) {
        if (profile == null || unlocked == null) {
            return;
        }
        // The input is sanitized before the unlocked check, so an achievement that fails
        // sanitizing into an unlocked state is ignored.
        unlocked = AchievementValidation.sanitize(unlocked);
        if (!isUnlockedAchievement(unlocked)) {
            return;
        }
        String key = AchievementCatalog.achievementKey(unlocked);
        // Removing the old entry with the same key first lets a re-grant replace it instead of
        // adding a second copy. The display list is not touched, so an equipped copy remains until
        // the next syncAchievementState drops the backpack duplicate.
        profile.getAllAchievements().removeIf(a ->
                AchievementCatalog.achievementKey(a).equals(key));
        insertOwnedByDate(profile.getAllAchievements(), unlocked);
        profile.pruneEmptyAchievementBackpack();
        ensureDisplaySlots(profile);
    }

    private static void ensureDisplaySlots(MockStatisticPlayer profile) {
        while (profile.getDisplayAchievements().size() < profile.getMaxAchievementSlots()) {
            profile.getDisplayAchievements().add(MockProfileData.emptySlot(profile.getDisplayAchievements().size()));
        }
    }

    /**
     * Inserts before the first entry whose date is strictly earlier, which keeps a newest-first
     * list sorted. For example, dates 10, 8, 5 plus a new 8 give 10, 8, new 8, 5, and an empty
     * list gives index 0. Every date must be non-null because before is called on them.
     */
    private static void insertOwnedByDate(List<PlayerAchievement> list, PlayerAchievement unlocked) {
        int insertAt = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDate().before(unlocked.getDate())) {
                insertAt = i;
                break;
            }
            insertAt = i + 1;
        }
        list.add(insertAt, unlocked);
    }

    /**
     * A negative index is ignored. A larger index first appends placeholders up to it; for
     * example, index 7 with five slots adds slots 5, 6 and 7. The removed achievement goes back to
     * the backpack only if it is unlocked and its key is not already there.
     */
    public static void unequipDisplaySlot(MockStatisticPlayer profile, int slotIndex) {
        if (profile == null || slotIndex < 0) {
            return;
        }
        List<PlayerAchievement> display = profile.getDisplayAchievements();
        while (display.size() <= slotIndex) {
            display.add(MockProfileData.emptySlot(display.size()));
        }
        PlayerAchievement removed = display.get(slotIndex);
        display.set(slotIndex, MockProfileData.emptySlot(slotIndex));
        if (isUnlockedAchievement(removed)) {
            String key = AchievementCatalog.achievementKey(removed);
            boolean inBackpack = false;
            for (PlayerAchievement a : profile.getAllAchievements()) {
                if (AchievementCatalog.achievementKey(a).equals(key)) {
                    inBackpack = true;
                    break;
                }
            }
            if (!inBackpack) {
                insertOwnedByDate(profile.getAllAchievements(), removed);
            }
        }
        ensureDisplaySlots(profile);
    }

    /** Simulation: remove a specific earned achievement from backpack and every equipped slot. */
    public static void revokeOwnedAchievement(MockStatisticPlayer profile, PlayerAchievement template) {
        if (profile == null || template == null) {
            return;
        }
        // Matching uses AchievementCatalog.achievementKey on every entry, including placeholders.
        // The final sync may then clear persisted storage when nothing owned remains.
        String key = AchievementCatalog.achievementKey(template);
        profile.getAllAchievements().removeIf(a ->
                AchievementCatalog.achievementKey(a).equals(key));
        List<PlayerAchievement> display = profile.getDisplayAchievements();
        for (int i = 0; i < display.size(); i++) {
            if (AchievementCatalog.achievementKey(display.get(i)).equals(key)) {
                display.set(i, MockProfileData.emptySlot(i));
            }
        }
        syncAchievementState(profile);
    }

    public static int countUnlockedDisplay(List<PlayerAchievement> display) {
        // A null list counts as zero.
        if (display == null) {
            return 0;
        }
        int n = 0;
        for (PlayerAchievement a : display) {
            if (isUnlockedAchievement(a)) {
                n++;
            }
        }
        return n;
    }

    public List<SimMatchData> getSimMatches() {
        // Returns the live list, so edits made through it do not recompute derived stats.
        return simMatches;
    }

    public void setSimMatches(List<SimMatchData> loaded) {
        // The final list is refilled in place, so earlier references see the new contents. The
        // order is kept as given, and stats are not recomputed.
        simMatches.clear();
        if (loaded != null) {
            simMatches.addAll(loaded);
        }
    }

    /** Re-reads {@link LocalProfileStore} matches for the local account. */
    public boolean syncLocalMatchesFromStore() {
        // Checks the me field, not isMe(), so a profile whose base player is local but which was
        // built with me false returns false. It returns true only when the stored matches differed
        // and were applied.
        if (!me) {
            return false;
        }
        List<SimMatchData> storeMatches = LocalProfileStore.getMatches();
        if (matchesListsEqual(simMatches, storeMatches)) {
            return false;
        }
        setSimMatches(storeMatches);
        LocalProfileStore.ProfileSnapshot snap = LocalProfileStore.get();
        // The snapshot elo goes to the base player before the recompute, which reads getElo() for
        // its fallbacks and rank lookup.
        base.setElo(snap.elo);
        applyDerivedStats();
        return true;
    }

    private static boolean matchesListsEqual(List<SimMatchData> a, List<SimMatchData> b) {
        // Compares only size and the id at each position. An edited match that keeps its id and
        // position therefore counts as equal.
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getId() != b.get(i).getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Derived stats are recomputed only for a profile built with me set.
     */
    public void addSimMatch(SimMatchData match) {
        if (match == null) {
            return;
        }
        insertSimMatchByDate(match);
        if (me) {
            applyDerivedStats();
        }
    }

    public boolean removeSimMatchById(int matchId) {
        // Removes every entry with that id, not just the first.
        boolean removed = simMatches.removeIf(m -> m.getId() == matchId);
        if (removed && me) {
            applyDerivedStats();
        }
        return removed;
    }

    public void replaceSimMatch(SimMatchData match) {
        if (match == null) {
            return;
        }
        // The first match with the same id is removed and reinserted by date, so a changed date
        // moves it. When no id matches, it is added as new.
        for (int i = 0; i < simMatches.size(); i++) {
            if (simMatches.get(i).getId() == match.getId()) {
                simMatches.remove(i);
                insertSimMatchByDate(match);
                if (me) {
                    applyDerivedStats();
                }
                return;
            }
        }
        addSimMatch(match);
    }

    private void insertSimMatchByDate(SimMatchData match) {
        // A null date counts as time 0. The match is inserted before the first strictly older
        // entry; for example, times 300, 200, 100 plus a new 200 give index 2.
        long ts = match.getDate() == null ? 0L : match.getDate().getTime();
        int insertAt = 0;
        for (; insertAt < simMatches.size(); insertAt++) {
            SimMatchData existing = simMatches.get(insertAt);
            long ets = existing.getDate() == null ? 0L : existing.getDate().getTime();
            if (ets < ts) {
                break;
            }
        }
        simMatches.add(insertAt, match);
    }

    public void mergeSimMatches(List<SimMatchData> apiMatches) {
        // A null or empty API list leaves the local list unchanged. Stats are not recomputed in
        // either case.
        if (apiMatches == null || apiMatches.isEmpty()) {
            return;
        }
        // API matches come first in their own order and win over local ones with the same id.
        // Local-only matches follow in their current order. For an id repeated within the API
        // list, the later match is kept at the first position.
        LinkedHashMap<Integer, SimMatchData> merged = new LinkedHashMap<>();
        for (SimMatchData m : apiMatches) {
            merged.put(m.getId(), m);
        }
        for (SimMatchData m : simMatches) {
            merged.putIfAbsent(m.getId(), m);
        }
        simMatches.clear();
        simMatches.addAll(merged.values());
    }

    /**
     * A null country clears the profile's country info but leaves the base player's code
     * unchanged.
     */
    public void setCountry(SimPlayerCountry country) {
        this.country = country;
        if (country != null) {
            base.setCountry(country.getCode());
        }
    }

    public SimPlayerCountry getCountryInfo() {
        return country;
    }

    public OnlinePlayer getBase() {
        return base;
    }

    /**
     * True when either the construction flag or the base player marks this as the local account.
     */
    public boolean isMe() {
        return me || base.isMe();
    }

    /**
     * Fixed at five; getMaxAchievements returns the same value.
     */
    public int getMaxAchievementSlots() {
        return 5;
    }

    public int getMaxAchievements() {
        return getMaxAchievementSlots();
    }

    public int getElo() {
        return base.getElo();
    }

    public PlayerTier getTier() {
        return base.getTier();
    }

    public String getCountry() {
        return base.getCountry();
    }

    public int getRank() {
        return rank;
    }

    /** Stores a normalized rank hint as fallback, and as the rank when none is known yet. */
    public void applyRankHint(int rankHint) {
        int normalized = OnlinePlayer.normalizeEloRank(rankHint);
        if (normalized > 0) {
            apiRankFallback = normalized;
            if (rank <= 0) {
                rank = normalized;
            }
        }
    }

    /**
     * Resolves the rank from {@link LeaderboardRankService}, falling back to the API rank hint.
     */
    public void refreshLeaderboardRank() {
        // Three cases apply in order: a positive service result is normalized and used; otherwise,
        // if the cache lookup by elo is negative, no rank is set and a fallback exists, the
        // fallback is used; otherwise a result of exactly 0 with a ready cache resets the rank to
        // 0. In every other case the rank is left unchanged.
        int resolved = LeaderboardRankService.resolveRankForPlayer(base);
        if (resolved > 0) {
            rank = OnlinePlayer.normalizeEloRank(resolved);
        } else if (LeaderboardRankService.resolveRankFromCache(getElo()) < 0 && rank <= 0 && apiRankFallback > 0) {
            rank = OnlinePlayer.normalizeEloRank(apiRankFallback);
        } else if (resolved == 0 && LeaderboardRankService.isCacheReady()) {
            rank = 0;
        }
    }

    public int getPhasePoints() {
        return phasePoints;
    }

    public void setPhasePoints(int phasePoints) {
        // A negative value is stored as 0.
        this.phasePoints = Math.max(0, phasePoints);
    }

    /**
     * The tier is recomputed from the new score. For the local account the leaderboard service is
     * notified before the rank is resolved again.
     */
    public void setElo(int elo) {
        base.setElo(elo);
        base.setTier(PlayerTier.fromScore(elo));
        if (isMe()) {
            LeaderboardRankService.onLocalEloChanged(elo);
        }
        refreshLeaderboardRank();
    }

    /** Derives ranked/casual/streak/elo-curve from {@link #simMatches}; manual values in the local store take precedence. */
    public void applyDerivedStats() {
        // Reads the local store snapshot whether or not this is the local account. Season counts
        // and wins and losses always come from the calculator, while the other fields prefer
        // manual values flagged in the snapshot.
        ProfileStatisticsCalculator.DerivedStats d =
                ProfileStatisticsCalculator.compute(base.getUUID(), simMatches, getElo());
        LocalProfileStore.ProfileSnapshot snap = LocalProfileStore.get();
        seasonRankedPlayed = d.seasonRankedPlayed;
        seasonCasualPlayed = d.seasonCasualPlayed;
        totalRankedPlayed = snap.manualTotalRankedSet ? snap.manualTotalRanked : d.totalRankedPlayed;
        rankedWins = d.rankedWins;
        rankedLosses = d.rankedLosses;
        casualWins = d.casualWins;
        casualLosses = d.casualLosses;
        totalWinStreak = snap.manualTotalWinStreakSet ? snap.manualTotalWinStreak : d.totalWinStreak;
        currentWinStreak = snap.manualCurrentWinStreakSet ? snap.manualCurrentWinStreak : d.currentWinStreak;
        // Without a manual value, a derived extreme of 0 or below falls back to the current elo;
        // for example, no matches and elo 1000 give 1000 for both highest and lowest.
        highestElo = snap.manualHighestEloSet ? snap.manualHighestElo : (d.highestElo > 0 ? d.highestElo : getElo());
        lowestElo = snap.manualLowestEloSet ? snap.manualLowestElo : (d.lowestElo > 0 ? d.lowestElo : getElo());
        bestTimeMs = snap.manualBestTimeSet ? snap.manualBestTimeMs : d.bestTimeMs;
        // The list is refilled in place rather than replaced, because the field is final and
        // getEloCurve exposes it.
        eloCurve.clear();
        eloCurve.addAll(d.eloCurve);
        refreshLeaderboardRank();
    }

    public void setTotalRankedPlayed(int totalRankedPlayed) {
        // Negative values are clamped to 0 here and in the other count setters, but not in the elo
        // setters below.
        this.totalRankedPlayed = Math.max(0, totalRankedPlayed);
    }

    public void setSeasonRankedPlayed(int seasonRankedPlayed) {
        this.seasonRankedPlayed = Math.max(0, seasonRankedPlayed);
    }

    public void setTotalWinStreak(int totalWinStreak) {
        this.totalWinStreak = Math.max(0, totalWinStreak);
    }

    public void setCurrentWinStreak(int currentWinStreak) {
        this.currentWinStreak = Math.max(0, currentWinStreak);
    }

    public void setHighestElo(int highestElo) {
        this.highestElo = highestElo;
    }

    public void setLowestElo(int lowestElo) {
        this.lowestElo = lowestElo;
    }

    public int getHighestElo() {
        return highestElo;
    }

    public int getLowestElo() {
        return lowestElo;
    }

    public int getTotalRankedPlayed() {
        return totalRankedPlayed;
    }

    public int getSeasonRankedPlayed() {
        return seasonRankedPlayed;
    }

    public int getSeasonCasualPlayed() {
        return seasonCasualPlayed;
    }

    public int getTotalWinStreak() {
        return totalWinStreak;
    }

    public int getCurrentWinStreak() {
        return currentWinStreak;
    }

    public int getRankedWins() {
        return rankedWins;
    }

    public int getRankedLosses() {
        return rankedLosses;
    }

    public int getCasualWins() {
        return casualWins;
    }

    public int getCasualLosses() {
        return casualLosses;
    }

    public long getBestTimeMs() {
        return bestTimeMs;
    }

    public void setBestTimeMs(long bestTimeMs) {
        this.bestTimeMs = Math.max(0L, bestTimeMs);
    }

    public List<MockProfileData.MatchHistoryEntry> getMatches() {
        return matches;
    }

    /**
     * Returns the live list, which the static achievement helpers modify directly.
     */
    public List<PlayerAchievement> getDisplayAchievements() {
        return displayAchievements;
    }

    /**
     * Returns the live backpack list, which grant, unequip, revoke and sync edit in place.
     */
    public List<PlayerAchievement> getAllAchievements() {
        return allAchievements;
    }

    public List<Integer> getEloCurve() {
        return eloCurve;
    }
}
