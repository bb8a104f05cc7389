/*
 * Cleans the mods folder of older copies of this mod, and downloads a replacement jar into that
 * folder from a URL. check reads each candidate jar's fabric.mod.json and deletes it when its
 * version sorts below the running version. downloadUrl keeps the written file inside the mods
 * folder and removes it again if the copy fails partway.
 */
package com.example.mcsrranked.sim.update;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

/**
 * 移除客户端旧版本 Jar，并支持从 URL 下载新 Jar。
 */
public final class UpdateChecker {

	private UpdateChecker() {
	}

	public static void check() {
		String modVersion = ModVersionUtil.getCurrentVersion();
		File modsDir = FabricLoader.getInstance().getGameDir().resolve("mods").toFile();
		// listFiles returns null when the mods folder is missing or unreadable, and in that case
		// nothing is done.
		File[] files = modsDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.isFile() || !file.getName().endsWith(".jar")) {
				continue;
			}
			String fileName = file.getName();
			// Only jars whose names start with the configured prefix or with mcsrranked-simulator
			// are inspected.
			if (!fileName.startsWith(ModVersionUtil.JAR_NAME_PREFIX) && !fileName.startsWith("mcsrranked-simulator")) {
				continue;
			}
			try (FileInputStream inputStream = new FileInputStream(file)) {
				JsonObject fabricJson = readFabricJson(inputStream);
				if (fabricJson == null || !fabricJson.has("version")) {
					continue;
				}
				String jarVersion = fabricJson.get("version").getAsString();
				// Only strictly older jars are deleted. For example, with 1.2.0 running, a jar at
				// 1.1.0 matches "<1.2.0", while the running jar's own 1.2.0 does not match.
				if (VersionPredicate.parse("<" + modVersion).test(SemanticVersion.parse(jarVersion))) {
					if (!file.delete()) {
						MCSRRankedSimulatorMod.LOGGER.warn("Failed to delete outdated mod jar: {}", fileName);
					} else {
						MCSRRankedSimulatorMod.LOGGER.info("Removed outdated mod jar: {}", fileName);
					}
				}
			} catch (Exception e) {
				// One bad jar is logged and skipped, and the scan goes on with the next file.
				MCSRRankedSimulatorMod.LOGGER.error("Failed to inspect mod jar {}", fileName, e);
			}
		}
	}

	private static JsonObject readFabricJson(InputStream inputStream) throws IOException {
		// Entries are scanned in order until one named exactly fabric.mod.json is found at the
		// archive root; when no such entry exists, null is returned.
		try (ZipInputStream zip = new ZipInputStream(inputStream)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if ("fabric.mod.json".equals(entry.getName())) {
					// The JSON is parsed straight from the entry's stream, so only that entry's
					// bytes are read.
					JsonElement parsed = new JsonParser().parse(new InputStreamReader(zip, StandardCharsets.UTF_8));
					zip.closeEntry();
					return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
				}
				zip.closeEntry();
			}
		}
		return null;
	}

	/**
	 * 从 URL 下载到 mods 目录。
	 */
	public static boolean downloadUrl(String fileName, String urlString) {
		if (fileName == null || urlString == null || urlString.trim().isEmpty()) {
			return false;
		}
		InputStream is = null;
		FileOutputStream os = null;
		File partial = null;
		try {
			Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods").toAbsolutePath().normalize();
			Path targetPath = modsDir.resolve(fileName).normalize();
			// The normalized target must stay inside mods and must not be the folder itself. For
			// example, "../other.jar" resolves outside mods and is rejected, and an empty name
			// resolves to mods itself and is rejected too.
			if (!targetPath.startsWith(modsDir) || targetPath.equals(modsDir)) {
				MCSRRankedSimulatorMod.LOGGER.warn("Mod download rejected, file name outside mods folder: {}", fileName);
				return false;
			}
			URL url = new URL(urlString.trim());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "MCSR-Ranked-Sim/" + ModVersionUtil.getCurrentVersion()
					+ " (mcsrranked-simulator)");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);

			int responseCode = conn.getResponseCode();
			// Only a 200 response is written to disk; any other status is logged and returns false
			// without creating a file.
			if (responseCode == 200) {
				is = conn.getInputStream();
				File target = targetPath.toFile();
				os = new FileOutputStream(target);
				// The target is marked as partial from the moment it is opened, so an exception
				// during the copy leads to its deletion in finally.
				partial = target;
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				// Cleared only after the last byte is written, so a complete download is kept.
				partial = null;
				MCSRRankedSimulatorMod.LOGGER.info("Mod update downloaded to {}", target.getAbsolutePath());
				return true;
			}
			MCSRRankedSimulatorMod.LOGGER.warn("Mod download HTTP {}", responseCode);
			conn.disconnect();
			return false;
		} catch (Exception e) {
			MCSRRankedSimulatorMod.LOGGER.error("Mod download failed", e);
			return false;
		} finally {
			// Both streams are closed before the partial-file check, so the file is no longer open
			// when the delete runs.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException ignored) {
			}
			// Removes a half-written jar that a failed copy left behind; if the delete fails, only
			// a warning is logged.
			if (partial != null && partial.exists() && !partial.delete()) {
				MCSRRankedSimulatorMod.LOGGER.warn("Failed to delete incomplete mod jar: {}", partial.getAbsolutePath());
			}
		}
	}
}
