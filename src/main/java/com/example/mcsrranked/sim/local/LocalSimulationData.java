/*
 * Keeps local simulation settings in one LocalSnapshot loaded when the class initializes: the
 * weekly race time with its week, Elo, country code, role type with a matching legacy tier id, and
 * whether the edit mode welcome was dismissed. Each setter changes the snapshot and then rewrites
 * the whole JSON file in the game directory's config folder. Role type is the stored form of the
 * sponsor setting, and the legacy PlayerTier is mapped to and from it. Role changes are also
 * pushed to LocalSponsorPermissionService and to LOCAL_PLAYER.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.PlayerTier;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 离线模拟数据：周赛成绩、Elo、地区与赞助角色等本地设置，保存在 mcsrranked_sim_local.json。
 */
public final class LocalSimulationData {
    /**
     * Used when no file exists, when the elo key is absent, and on reset.
     */
    public static final int DEFAULT_NEW_PLAYER_ELO = 2000;

    private static final String FILE_NAME = "mcsrranked_sim_local.json";

    /**
     * Loaded at class init before the static block below, which reads it.
     */
    private static LocalSnapshot snapshot = load();

    static {
        // Applies the loaded role when the class is first used, so permissions match the file
        // before any setter runs.
        LocalSponsorPermissionService.applyLocalRoleType(snapshot.roleType);
    }

    private LocalSimulationData() {
    }

    public static int getWeeklyRaceTimeMs() {
        // Returns the stored time whichever week it belongs to.
        return snapshot.weeklyRaceTimeMs;
    }

    public static int getWeeklyRaceTimeMs(int weekId) {
        // A time counts only for its own week: stored week 12 with 65000 ms gives 65000 for week
        // 12 and 0 for week 13.
        if (snapshot.weeklyRaceWeekId == weekId && snapshot.weeklyRaceTimeMs > 0) {
            return snapshot.weeklyRaceTimeMs;
        }
        return 0;
    }

    public static boolean hasWeeklyRaceEntry() {
        return snapshot.weeklyRaceTimeMs > 0;
    }

    public static void setWeeklyRaceTimeMs(int timeMs) {
        // Week 0 is used when no week is given.
        setWeeklyRaceTimeMs(0, timeMs);
    }

    public static void setWeeklyRaceTimeMs(int weekId, int timeMs) {
        // Zero or negative times are ignored, so they can't erase a stored time.
        if (timeMs <= 0) {
            return;
        }
        // Within the same week only an improvement sticks: stored 65000 and new 70000 keeps 65000.
        // A different week replaces the record outright, even with a slower time.
        if (snapshot.weeklyRaceWeekId == weekId && snapshot.weeklyRaceTimeMs > 0) {
            timeMs = Math.min(snapshot.weeklyRaceTimeMs, timeMs);
        }
        snapshot.weeklyRaceWeekId = weekId;
        snapshot.weeklyRaceTimeMs = timeMs;
        save();
    }

    public static void clearWeeklyRaceTime(int weekId) {
        // A positive weekId clears only when it matches the stored week; zero or a negative value
        // clears whatever is stored.
        if (weekId > 0 && snapshot.weeklyRaceWeekId != weekId) {
            return;
        }
        snapshot.weeklyRaceWeekId = 0;
        snapshot.weeklyRaceTimeMs = 0;
        save();
    }

    /** 磁盘上保存的 Elo；没有存档文件时返回新玩家默认值 */
    public static int getPersistedElo() {
        // The file is checked on every call, so the answer follows whether the file exists at call
        // time.
        if (!hasPersistedSaveFile()) {
            return DEFAULT_NEW_PLAYER_ELO;
        }
        return snapshot.elo;
    }

    public static boolean hasPersistedSaveFile() {
        return Files.isRegularFile(getFile());
    }

    public static int getSnapshotElo() {
        return snapshot.elo;
    }

    /** 运行时 Elo：优先 LOCAL_PLAYER，再 profile，最后磁盘 */
    public static int getElo() {
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            return MCSRRankedSimulatorClient.LOCAL_PLAYER.getElo();
        }
        try {
            LocalProfileStore.ProfileSnapshot profile = LocalProfileStore.get();
            if (profile != null) {
                return profile.elo;
            }
        } catch (ExceptionInInitializerError | Exception ignored) {
        }
        return getPersistedElo();
    }

    public static void setElo(int elo) {
        // The snapshot, the profile store, the file and the leaderboard rank are updated in that
        // order; a profile store failure is ignored and does not stop the save.
        snapshot.elo = elo;
        try {
            LocalProfileStore.updatePersistedElo(elo);
        } catch (ExceptionInInitializerError | Exception ignored) {
        }
        save();
        LeaderboardRankService.onLocalEloChanged(elo);
    }

    public static String getCountryCode() {
        return snapshot.countryCode;
    }

    public static void setCountryCode(String code) {
        // Null or empty becomes null, which save leaves out of the file; other codes are
        // upper-cased in the root locale, for example "de" becomes "DE".
        snapshot.countryCode = code != null && !code.isEmpty() ? code.toUpperCase(Locale.ROOT) : null;
        save();
    }

    public static PlayerTier getSponsorTier() {
        return mapRoleTypeToLegacyTier(snapshot.roleType);
    }

    public static void setSponsorTier(PlayerTier tier) {
        setRoleType(mapLegacyTierToRoleType(tier));
    }

    public static int getRoleType() {
        return normalizeRoleType(snapshot.roleType);
    }

    public static void setRoleType(int roleType) {
        // Role type is clamped to 0..3, and the legacy tier id is stored beside it; for example, 2
        // stores IRON_1's id.
        int resolved = normalizeRoleType(roleType);
        snapshot.roleType = resolved;
        snapshot.sponsorTierId = mapRoleTypeToLegacyTier(resolved).getId();
        LocalSponsorPermissionService.applyLocalRoleType(resolved);
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setRoleType(resolved);
        }
        save();
    }

    /** 剪辑模式欢迎页是否已关闭 */
    public static boolean isEditModeWelcomeDismissed() {
        return snapshot.editModeWelcomeDismissed;
    }

    public static void dismissEditModeWelcome() {
        // Saves only on the first dismissal.
        if (!snapshot.editModeWelcomeDismissed) {
            snapshot.editModeWelcomeDismissed = true;
            save();
        }
    }

    /**
     * Restores the values of LocalSnapshot.defaults, also resets LOCAL_PLAYER's elo, country and
     * role when present, then saves and invalidates the leaderboard rank.
     */
    public static void resetForNewPlayer() {
        snapshot.weeklyRaceWeekId = 0;
        snapshot.weeklyRaceTimeMs = 0;
        snapshot.elo = DEFAULT_NEW_PLAYER_ELO;
        snapshot.countryCode = null;
        snapshot.roleType = 0;
        snapshot.sponsorTierId = PlayerTier.UNRATED.getId();
        snapshot.editModeWelcomeDismissed = false;
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setElo(DEFAULT_NEW_PLAYER_ELO);
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setCountry("xx");
            MCSRRankedSimulatorClient.LOCAL_PLAYER.setRoleType(0);
        }
        save();
        LeaderboardRankService.invalidate();
    }

    private static Path getFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config").resolve(FILE_NAME);
    }

    private static LocalSnapshot load() {
        Path file = getFile();
        if (!Files.isRegularFile(file)) {
            return LocalSnapshot.defaults();
        }
        try {
            JsonObject obj = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            LocalSnapshot s = new LocalSnapshot();
            // Each missing key falls back to its default; a wrong value type or unreadable JSON
            // throws, and the whole snapshot then falls back to defaults.
            s.weeklyRaceTimeMs = obj.has("weeklyRaceTimeMs") ? obj.get("weeklyRaceTimeMs").getAsInt() : 0;
            s.weeklyRaceWeekId = obj.has("weeklyRaceWeekId") ? obj.get("weeklyRaceWeekId").getAsInt() : 0;
            s.elo = obj.has("elo") ? obj.get("elo").getAsInt() : DEFAULT_NEW_PLAYER_ELO;
            if (obj.has("countryCode") && !obj.get("countryCode").isJsonNull()) {
                s.countryCode = obj.get("countryCode").getAsString();
            }
            if (obj.has("sponsorTierId") && !obj.get("sponsorTierId").isJsonNull()) {
                s.sponsorTierId = obj.get("sponsorTierId").getAsString();
            }
            // Files without roleType derive it from sponsorTierId; for example, a stored IRON_2 id
            // gives role 2.
            if (obj.has("roleType") && !obj.get("roleType").isJsonNull()) {
                s.roleType = normalizeRoleType(obj.get("roleType").getAsInt());
            } else {
                s.roleType = mapLegacyTierToRoleType(PlayerTier.fromId(s.sponsorTierId));
            }
            // A file that lacks this key counts as dismissed, while defaults without a file count
            // as not dismissed.
            s.editModeWelcomeDismissed = obj.has("editModeWelcomeDismissed")
                    ? obj.get("editModeWelcomeDismissed").getAsBoolean()
                    : true;
            return s;
        } catch (Exception e) {
            return LocalSnapshot.defaults();
        }
    }

    /**
     * Only IOException is caught; on failure the stack trace is printed and the snapshot keeps its
     * change in memory only.
     */
    private static void save() {
        try {
            Path file = getFile();
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty("weeklyRaceTimeMs", snapshot.weeklyRaceTimeMs);
            obj.addProperty("weeklyRaceWeekId", snapshot.weeklyRaceWeekId);
            obj.addProperty("elo", snapshot.elo);
            if (snapshot.countryCode != null) {
                obj.addProperty("countryCode", snapshot.countryCode);
            }
            obj.addProperty("roleType", snapshot.roleType);
            obj.addProperty("sponsorTierId", snapshot.sponsorTierId);
            obj.addProperty("editModeWelcomeDismissed", snapshot.editModeWelcomeDismissed);
            Files.write(file, obj.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final class LocalSnapshot {
        int weeklyRaceWeekId;
        int weeklyRaceTimeMs;
        int elo;
        String countryCode;
        int roleType;
        String sponsorTierId;
        boolean editModeWelcomeDismissed;

        static LocalSnapshot defaults() {
            LocalSnapshot s = new LocalSnapshot();
            s.weeklyRaceWeekId = 0;
            s.weeklyRaceTimeMs = 0;
            s.elo = DEFAULT_NEW_PLAYER_ELO;
            s.countryCode = null;
            s.roleType = 0;
            s.sponsorTierId = PlayerTier.UNRATED.getId();
            s.editModeWelcomeDismissed = false;
            return s;
        }
    }

    /**
     * Clamps to 0..3; for example, -1 becomes 0 and 7 becomes 3.
     */
    private static int normalizeRoleType(int roleType) {
        if (roleType < 0) {
            return 0;
        }
        if (roleType > 3) {
            return 3;
        }
        return roleType;
    }

    /**
     * The COAL, IRON and DIAMOND tier groups map to roles 1, 2 and 3; null and every other tier
     * map to 0.
     */
    private static int mapLegacyTierToRoleType(PlayerTier tier) {
        if (tier == null) {
            return 0;
        }
        switch (tier) {
            case COAL_1:
            case COAL_2:
            case COAL_3:
                return 1;
            case IRON_1:
            case IRON_2:
            case IRON_3:
                return 2;
            case DIAMOND_1:
            case DIAMOND_2:
            case DIAMOND_3:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Maps back to the first tier of each group, so COAL_3 goes to role 1 and back to COAL_1,
     * losing the sub-level.
     */
    private static PlayerTier mapRoleTypeToLegacyTier(int roleType) {
        switch (normalizeRoleType(roleType)) {
            case 1:
                return PlayerTier.COAL_1;
            case 2:
                return PlayerTier.IRON_1;
            case 3:
                return PlayerTier.DIAMOND_1;
            default:
                return PlayerTier.UNRATED;
        }
    }
}
