/*
 * Queries the Modrinth v2 project versions endpoint for one game version and loader, and turns the
 * JSON reply into a single ModrinthRelease. fetchLatest builds the URL and reads the body;
 * pickLatest chooses an entry, and parseVersion picks that entry's file. Every failure path
 * returns null rather than throwing.
 */
package com.example.mcsrranked.sim.update;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 从 Modrinth API 获取项目最新版本（与私服无关时的版本检查数据源）。
 */
public final class ModrinthClient {

	/**
	 * The MCSR_MODRINTH_API_URL environment variable takes precedence over the mcsr.modrinthApiUrl
	 * system property, which takes precedence over the public API.
	 */
	private static final String API_BASE = System.getenv().getOrDefault("MCSR_MODRINTH_API_URL",
			System.getProperty("mcsr.modrinthApiUrl", "https://api.modrinth.com/v2"));
	private static final String USER_AGENT = "MCSR-Ranked-Sim/";

	private ModrinthClient() {
	}

	/**
	 * 解析当前游戏版本/加载器下最新 primary 文件。
	 *
	 * @param projectSlug Modrinth 项目 slug
	 * @param gameVersion 如 {@code 1.16.1}
	 * @param loader      如 {@code fabric}
	 */
	public static ModrinthRelease fetchLatest(String projectSlug, String gameVersion, String loader) {
		// A missing slug returns null before any request is made.
		if (projectSlug == null || projectSlug.trim().isEmpty()) {
			return null;
		}
		try {
			String slug = projectSlug.trim();
			// A null game version or loader falls back to 1.16.1 and fabric respectively.
			String gv = encodeJsonArray(gameVersion == null ? "1.16.1" : gameVersion);
			String ld = encodeJsonArray(loader == null ? "fabric" : loader);
			// The filters are sent as URL-encoded JSON arrays, so the query contains
			// game_versions=%5B%221.16.1%22%5D.
			String apiUrl = API_BASE + "/project/" + slug + "/version?game_versions=" + gv + "&loaders=" + ld;
			HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(12000);
			conn.setRequestProperty("User-Agent", USER_AGENT + ModVersionUtil.getCurrentVersion());
			int code = conn.getResponseCode();
			// Any status other than 200, such as 404 for an unknown slug, is logged and returns
			// null.
			if (code != HttpURLConnection.HTTP_OK) {
				MCSRRankedSimulatorMod.LOGGER.warn("Modrinth API HTTP {} for {}", code, slug);
				conn.disconnect();
				return null;
			}
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				JsonElement parsed = new JsonParser().parse(sb.toString());
				// A non-array or empty reply means no matching version, so null is returned.
				if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) {
					return null;
				}
				return pickLatest(parsed.getAsJsonArray());
			}
		} catch (Exception e) {
			MCSRRankedSimulatorMod.LOGGER.warn("Modrinth fetch failed for {}: {}", projectSlug, e.getMessage());
			return null;
		}
	}

	/**
	 * Entries are visited in the order the API returns them, and invalid entries are skipped.
	 */
	private static ModrinthRelease pickLatest(JsonArray versions) {
		ModrinthRelease releaseCandidate = null;
		ModrinthRelease anyCandidate = null;
		for (JsonElement el : versions) {
			if (!el.isJsonObject()) {
				continue;
			}
			ModrinthRelease parsed = parseVersion(el.getAsJsonObject());
			if (parsed == null || !parsed.isValid()) {
				continue;
			}
			if (anyCandidate == null) {
				anyCandidate = parsed;
			}
			String type = el.getAsJsonObject().has("version_type")
					? el.getAsJsonObject().get("version_type").getAsString() : "";
			// The first valid entry whose version_type is "release" is returned at once.
			if ("release".equalsIgnoreCase(type)) {
				return parsed;
			}
			if (releaseCandidate == null) {
				releaseCandidate = parsed;
			}
		}
		// When there is no release-type entry, the first valid entry of any type is returned; null
		// means none was valid.
		return releaseCandidate != null ? releaseCandidate : anyCandidate;
	}

	private static ModrinthRelease parseVersion(JsonObject version) {
		// An entry without version_number or files, or with an empty files array, yields null.
		if (!version.has("version_number") || !version.has("files")) {
			return null;
		}
		String versionNumber = version.get("version_number").getAsString();
		JsonArray files = version.get("files").getAsJsonArray();
		if (files.size() == 0) {
			return null;
		}
		JsonObject file = null;
		for (JsonElement f : files) {
			if (!f.isJsonObject()) {
				continue;
			}
			JsonObject obj = f.getAsJsonObject();
			// The first file flagged primary wins; otherwise the first file object in the list is
			// used.
			if (obj.has("primary") && obj.get("primary").getAsBoolean()) {
				file = obj;
				break;
			}
			if (file == null) {
				file = obj;
			}
		}
		if (file == null || !file.has("url")) {
			return null;
		}
		String url = file.get("url").getAsString();
		// When filename is absent, a name is built from the jar prefix and the version, such as
		// MCA4R-Rank3d-1.3.0.jar.
		String fileName = file.has("filename") ? file.get("filename").getAsString()
				: ModVersionUtil.JAR_NAME_PREFIX + "-" + versionNumber + ".jar";
		// Files that are not .jar files are rejected.
		if (!fileName.endsWith(".jar")) {
			return null;
		}
		return new ModrinthRelease(versionNumber, url, fileName);
	}

	private static String encodeJsonArray(String value) {
		try {
			// Wraps the value in a one-element JSON array and encodes it for a query string.
			return URLEncoder.encode("[\"" + value + "\"]", StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			return "%5B%22" + value + "%22%5D";
		}
	}
}
