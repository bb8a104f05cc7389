/*
 * Holds the network settings for online private rooms and Modrinth update checks, loaded from
 * network.json under the Fabric config directory. get() loads once lazily, and reload() replaces
 * the shared instance. loadFromDisk lays file values over field defaults and migrates an old or
 * deprecated WS URL. It then lets an environment variable, and after that a system property,
 * override the WS URL and Modrinth slug. The file is rewritten when its version is old or the
 * final URL differs from what was read, and values are exposed only through getters.
 */
package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 在线私房与模组更新的网络配置，读写 {@code network.json}。
 */
public final class RankedNetworkConfig {
    private static final Gson GSON = new Gson();
    /** 默认 WS 地址；可用 {@code network.json}、环境变量或系统属性覆盖 */
    private static final String DEFAULT_WS = "ws://203.0.113.10:3300/ws/ranked-private";
    /**
     * A file whose configVersion is below 2, or absent and thus read as 0, has its WS URL checked
     * by migrateLegacyWsUrl and is rewritten with version 2.
     */
    private static final int CONFIG_VERSION = 2;

    private static final String WS_ENV = "MCSR_RANKED_ROOM_WS_URL";
    private static final String WS_PROP = "mcsr.rankedRoomWsUrl";

    /** Modrinth 项目 slug，默认 mca4r-rank3d；可用环境变量 MCSR_MODRINTH_SLUG 或 -Dmcsr.modrinthSlug 覆盖 */
    private static final String MODRINTH_SLUG_ENV = "MCSR_MODRINTH_SLUG";
    private static final String MODRINTH_SLUG_PROP = "mcsr.modrinthSlug";

    /** 默认 Modrinth 项目 slug */
    public static final String DEFAULT_MODRINTH_SLUG = "mca4r-rank3d";

    /**
     * Both fields are volatile and instance is written before loaded, so a thread that sees loaded
     * as true also sees the loaded instance.
     */
    private static volatile RankedNetworkConfig instance;
    private static volatile boolean loaded;

    private boolean onlinePrivateRoomEnabled = true;
    private String rankedRoomWsUrl = DEFAULT_WS;
    private int connectTimeoutMs = 10_000;
    private String modrinthProjectSlug = DEFAULT_MODRINTH_SLUG;
    private boolean modUpdateFromModrinth = true;
    private String modUpdateGameVersion = "1.16.1";
    private String modUpdateLoader = "fabric";

    private RankedNetworkConfig() {
    }

    public static RankedNetworkConfig get() {
        if (!loaded) {
            synchronized (RankedNetworkConfig.class) {
                if (!loaded) {
                    instance = loadFromDisk();
                    loaded = true;
                }
            }
        }
        return instance;
    }

    /**
     * Callers that kept the previous instance keep its old values.
     */
    public static void reload() {
        synchronized (RankedNetworkConfig.class) {
            instance = loadFromDisk();
            loaded = true;
        }
    }

    /**
     * A missing file gets defaults written and returned with the overrides applied, before any
     * migration. For an existing file, keys that are absent keep their field defaults, and any read
     * or parse failure keeps what was read so far.
     */
    private static RankedNetworkConfig loadFromDisk() {
        RankedNetworkConfig cfg = new RankedNetworkConfig();
        Path file = configPath();
        if (!Files.isRegularFile(file)) {
            cfg.saveDefault();
            cfg.rankedRoomWsUrl = resolveWsUrlOverride(cfg.rankedRoomWsUrl);
            cfg.modrinthProjectSlug = resolveModrinthSlugOverride(cfg.modrinthProjectSlug);
            return cfg;
        }
        // Stays 0 when the key is missing or reading fails, which forces a migration check and a
        // rewrite.
        int fileConfigVersion = 0;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object, or a value of the wrong type, throws and lands in
            // the catch below.
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            if (root.has("configVersion")) {
                fileConfigVersion = root.get("configVersion").getAsInt();
            }
            if (root.has("onlinePrivateRoomEnabled")) {
                cfg.onlinePrivateRoomEnabled = root.get("onlinePrivateRoomEnabled").getAsBoolean();
            }
            // The emptiness check runs before trim, so a blank value becomes an empty string here
            // and is then replaced with the default by migrateLegacyWsUrl.
            if (root.has("rankedRoomWsUrl") && !root.get("rankedRoomWsUrl").getAsString().isEmpty()) {
                cfg.rankedRoomWsUrl = root.get("rankedRoomWsUrl").getAsString().trim();
            }
            if (root.has("connectTimeoutMs")) {
                // Values are clamped to at least 3000 ms, so 1500 in the file loads as 3000.
                cfg.connectTimeoutMs = Math.max(3000, root.get("connectTimeoutMs").getAsInt());
            }
            if (root.has("modrinthProjectSlug")) {
                // An empty or blank slug is kept here and replaced by the default in
                // resolveModrinthSlugOverride.
                cfg.modrinthProjectSlug = root.get("modrinthProjectSlug").getAsString().trim();
            }
            if (root.has("modUpdateFromModrinth")) {
                cfg.modUpdateFromModrinth = root.get("modUpdateFromModrinth").getAsBoolean();
            }
            if (root.has("modUpdateGameVersion") && !root.get("modUpdateGameVersion").getAsString().isEmpty()) {
                cfg.modUpdateGameVersion = root.get("modUpdateGameVersion").getAsString().trim();
            }
            if (root.has("modUpdateLoader") && !root.get("modUpdateLoader").getAsString().isEmpty()) {
                cfg.modUpdateLoader = root.get("modUpdateLoader").getAsString().trim();
            }
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to load network config, using defaults", e);
        }
        // The comparison also runs after the overrides, so with a file URL A and the environment
        // variable set to B, the URL becomes B and B is written to the file.
        String beforeMigrate = cfg.rankedRoomWsUrl;
        cfg.rankedRoomWsUrl = migrateLegacyWsUrl(cfg.rankedRoomWsUrl, fileConfigVersion);
        cfg.rankedRoomWsUrl = resolveWsUrlOverride(cfg.rankedRoomWsUrl);
        cfg.modrinthProjectSlug = resolveModrinthSlugOverride(cfg.modrinthProjectSlug);
        if (!cfg.rankedRoomWsUrl.equals(beforeMigrate) || fileConfigVersion < CONFIG_VERSION) {
            // When both conditions hold, the logged reason is configVersion.
            cfg.persist(fileConfigVersion < CONFIG_VERSION ? "configVersion" : "legacyWsUrl");
        }
        return cfg;
    }

    /** 将空的、已废弃的或旧版本配置中的非默认 WS 地址改为默认地址。 */
    private static String migrateLegacyWsUrl(String url, int fileConfigVersion) {
        if (url == null || url.isEmpty()) {
            return DEFAULT_WS;
        }
        String lower = url.toLowerCase();
        // The check is case-insensitive and applies whatever the file version; either deprecated
        // marker maps to the default.
        if (lower.contains("203.0.113.33") || lower.contains(":8888/")) {
            MCSRRankedSimulatorMod.LOGGER.warn("network.json rankedRoomWsUrl 已废弃 ({}), 已迁移至 {}", url, DEFAULT_WS);
            return DEFAULT_WS;
        }
        // For example, a version-1 file with a custom URL is reset to the default, while the same
        // URL in a version-2 file is kept.
        if (fileConfigVersion < CONFIG_VERSION && !lower.contains("203.0.113.10:3300")) {
            MCSRRankedSimulatorMod.LOGGER.warn("network.json 缺少 configVersion 且 WS 非官方地址 ({}), 已对齐 {}", url, DEFAULT_WS);
            return DEFAULT_WS;
        }
        return url;
    }

    /**
     * Writes the current field values, including any applied overrides, with configVersion 2; IO
     * failures are only logged.
     */
    private void persist(String reason) {
        try {
            Files.createDirectories(configPath().getParent());
            JsonObject root = new JsonObject();
            root.addProperty("configVersion", CONFIG_VERSION);
            root.addProperty("onlinePrivateRoomEnabled", onlinePrivateRoomEnabled);
            root.addProperty("rankedRoomWsUrl", rankedRoomWsUrl);
            root.addProperty("connectTimeoutMs", connectTimeoutMs);
            root.addProperty("modrinthProjectSlug", modrinthProjectSlug);
            root.addProperty("modUpdateFromModrinth", modUpdateFromModrinth);
            root.addProperty("modUpdateGameVersion", modUpdateGameVersion);
            root.addProperty("modUpdateLoader", modUpdateLoader);
            Files.write(configPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            MCSRRankedSimulatorMod.LOGGER.info("已更新 network.json ({})", reason);
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to update network config", e);
        }
    }

    /**
     * Precedence is environment variable, then system property, then fallback, and blank values
     * count as absent. Results are trimmed, and an empty or null fallback yields the default slug,
     * so the loaded slug is never empty.
     */
    private static String resolveModrinthSlugOverride(String fallback) {
        String env = System.getenv(MODRINTH_SLUG_ENV);
        if (env != null && !env.trim().isEmpty()) {
            return env.trim();
        }
        String prop = System.getProperty(MODRINTH_SLUG_PROP);
        if (prop != null && !prop.trim().isEmpty()) {
            return prop.trim();
        }
        return fallback != null && !fallback.isEmpty() ? fallback : DEFAULT_MODRINTH_SLUG;
    }

    private static String resolveWsUrlOverride(String fallback) {
        String env = System.getenv(WS_ENV);
        if (env != null && !env.trim().isEmpty()) {
            return env.trim();
        }
        String prop = System.getProperty(WS_PROP);
        if (prop != null && !prop.trim().isEmpty()) {
            return prop.trim();
        }
        // Unlike the slug, the fallback is returned unchanged; loadFromDisk relies on the
        // missing-file default or on migrateLegacyWsUrl for a non-empty URL.
        return fallback;
    }

    /**
     * The URL, slug, update flag, game version and loader are written as literal defaults.
     * onlinePrivateRoomEnabled and connectTimeoutMs come from the fields, which equal their
     * defaults on a fresh instance.
     */
    public void saveDefault() {
        try {
            Files.createDirectories(configPath().getParent());
            JsonObject root = new JsonObject();
            root.addProperty("configVersion", CONFIG_VERSION);
            root.addProperty("onlinePrivateRoomEnabled", onlinePrivateRoomEnabled);
            root.addProperty("rankedRoomWsUrl", DEFAULT_WS);
            root.addProperty("connectTimeoutMs", connectTimeoutMs);
            root.addProperty("modrinthProjectSlug", DEFAULT_MODRINTH_SLUG);
            root.addProperty("modUpdateFromModrinth", true);
            root.addProperty("modUpdateGameVersion", "1.16.1");
            root.addProperty("modUpdateLoader", "fabric");
            Files.write(configPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MCSRRankedSimulatorMod.LOGGER.warn("Failed to write default network config", e);
        }
    }

    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("mcsrranked_sim").resolve("network.json");
    }

    public boolean isOnlinePrivateRoomEnabled() {
        return onlinePrivateRoomEnabled;
    }

    public String getRankedRoomWsUrl() {
        return rankedRoomWsUrl;
    }

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public String getModrinthProjectSlug() {
        return modrinthProjectSlug;
    }

    public boolean isModUpdateFromModrinth() {
        // Update checks need both the flag and a non-empty slug.
        return modUpdateFromModrinth && modrinthProjectSlug != null && !modrinthProjectSlug.isEmpty();
    }

    public String getModUpdateGameVersion() {
        return modUpdateGameVersion;
    }

    public String getModUpdateLoader() {
        return modUpdateLoader;
    }
}
