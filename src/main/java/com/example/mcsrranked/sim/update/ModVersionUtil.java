/*
 * Reads the installed mod version from the Fabric loader and compares it with a version string
 * received from outside, using semantic version ordering.
 */
package com.example.mcsrranked.sim.update;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * 单 Jar 模组 — 当前版本读取（来自 {@code fabric.mod.json}）与版本比较。
 */
public final class ModVersionUtil {

    /** 模组 jar 文件名前缀；可用 -Dmcsr.sim.jarPrefix= 覆盖 */
    public static final String JAR_NAME_PREFIX = System.getProperty("mcsr.sim.jarPrefix", "MCA4R-Rank3d");

    private ModVersionUtil() {
    }

    /**
     * Falls back to "0.0.0" when no container named mcsrranked-simulator is loaded.
     */
    public static String getCurrentVersion() {
        return FabricLoader.getInstance()
                .getModContainer("mcsrranked-simulator")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
    }

    /**
     * @return true 若 {@code latest} 版本比当前新（应提示更新）
     */
    public static boolean isOlderThan(String latest) {
        // Null or blank input means there is nothing to compare, so no update is reported.
        if (latest == null || latest.trim().isEmpty()) {
            return false;
        }
        try {
            Version current = FabricLoader.getInstance()
                    .getModContainer("mcsrranked-simulator")
                    .map(c -> c.getMetadata().getVersion())
                    .orElse(SemanticVersion.parse("0.0.0"));
            Version latestVer = SemanticVersion.parse(normalize(latest));
            // True when the installed version sorts before latest; for example, installed 1.2.0
            // against "v1.3.0" gives true.
            return current.compareTo(latestVer) < 0;
        } catch (VersionParsingException e) {
            // A version that cannot be parsed is logged and treated as not newer.
            MCSRRankedSimulatorMod.LOGGER.warn("Invalid mod version compare: current={}, latest={}",
                    getCurrentVersion(), latest, e);
            return false;
        }
    }

    private static String normalize(String version) {
        String v = version.trim();
        if (v.startsWith("v") || v.startsWith("V")) {
            // A leading v or V is dropped.
            return v.substring(1);
        }
        // Without such a prefix, anything after the first + is cut off, so "1.3.0+fabric" becomes
        // "1.3.0".
        return v.split("\\+")[0];
    }
}
