/*
 * Keeps custom player skins as PNG files in the config directory and registers them as textures,
 * recording each identifier in PlayerSkinCache. The local player uses one fixed file and one fixed
 * identifier, while other players get <uuid>.png in a skins subdirectory and an identifier built
 * from the UUID. applySkinFile loads and checks a new image before copying it into place, and
 * reloadPersistedSkin re-registers a stored file. LOADING_PERSISTED marks in-flight loads per
 * UUID, and read or size failures leave a message in lastError.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimMatchData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

public final class CustomSkinService {

	private static final class_2960 LOCAL_SKIN_ID = new class_2960("mcsrranked-simulator", "custom_skin/local");
	private static final String STORED_FILE = "mcsrranked_custom_skin.png";
	private static final String SKINS_DIR = "mcsrranked_skins";

	/**
	 * Holds the most recent failure message. It is reset at the start of applySkinFile and is
	 * volatile so other threads see the latest write.
	 */
	private static volatile String lastError = "";

	/**
	 * UUIDs with a stored-skin load in progress. Each is removed on every failure path, or once
	 * the texture is registered, which may happen later on the client's executor.
	 */
	private static final Set<UUID> LOADING_PERSISTED = ConcurrentHashMap.newKeySet();

	private CustomSkinService() {
	}

	public static String getLastError() {
		return lastError;
	}

	public static Path getStoredSkinPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(STORED_FILE);
	}

	/**
	 * Returns null for a null UUID. The local player maps to the single stored file, and everyone
	 * else to <uuid>.png under the skins directory.
	 */
	public static Path getStoredSkinPath(UUID uuid) {
		if (uuid == null)
			return null;
		if (isLocalPlayer(uuid))
			return getStoredSkinPath();
		return getSkinsDirectory().resolve(uuid + ".png");
	}

	private static Path getSkinsDirectory() {
		return FabricLoader.getInstance().getConfigDir().resolve(SKINS_DIR);
	}

	private static boolean isLocalPlayer(UUID uuid) {
		return MCSRRankedSimulatorClient.LOCAL_PLAYER != null
				&& uuid.equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID());
	}

	private static class_2960 textureIdFor(UUID uuid) {
		if (isLocalPlayer(uuid))
			return LOCAL_SKIN_ID;
		// Dashes are stripped, leaving the 32 hex digits of the UUID in the path.
		return new class_2960("mcsrranked-simulator", "custom_skin/" + uuid.toString().replace("-", ""));
	}

	public static boolean hasStoredSkin(UUID uuid) {
		Path stored = getStoredSkinPath(uuid);
		return stored != null && Files.isRegularFile(stored);
	}

	/**
	 * Returns true only after the image has loaded, passed the 64x32 or 64x64 check, and been
	 * copied over the stored file.
	 */
	public static boolean applySkinFile(Path source, UUID uuid) {
		lastError = "";
		if (source == null || uuid == null || !Files.isRegularFile(source)) {
			lastError = "文件不存在";
			return false;
		}

		class_310 client = class_310.method_1551();
		if (client == null) {
			lastError = "客户端未就绪";
			return false;
		}

		try {
			Path stored = getStoredSkinPath(uuid);
			if (stored == null) {
				lastError = "无效 UUID";
				return false;
			}
			// The source is loaded synchronously first. It is copied into place only once it has
			// been accepted, so the skin persists.
			Files.createDirectories(stored.getParent());
			// Clearing the cache first stops loadStoredSkin from returning early on the old
			// identifier, so the new image is actually read.
			PlayerSkinCache.clearCustomSkin(uuid);
			if (!loadStoredSkin(uuid, source, source.toAbsolutePath().toString(), true)) {
				// The stored file is untouched, so its skin is registered again and keeps showing.
				reloadPersistedSkin(uuid);
				return false;
			}
			Files.copy(source, stored, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			lastError = "读取皮肤失败";
			return false;
		}
	}

	public static void reloadPersistedSkin(UUID uuid) {
		if (uuid == null)
			return;
		Path stored = getStoredSkinPath(uuid);
		if (stored == null || !Files.isRegularFile(stored)) {
			PlayerSkinCache.clearCustomSkin(uuid);
			return;
		}
		class_310 client = class_310.method_1551();
		textureIdFor(uuid);
		class_2960 cached = PlayerSkinCache.getCustomSkin(uuid);
		// A cached identifier that is still usable means nothing needs loading. An unusable one is
		// dropped so a fresh load can replace it.
		if (cached != null && PlayerSkinCache.isUsableSkinIdentifier(cached))
			return;
		if (cached != null)
			PlayerSkinCache.clearCustomSkin(uuid);

		// add returns false while a load for this UUID is already in flight, so overlapping calls
		// do not read the file twice.
		if (!LOADING_PERSISTED.add(uuid))
			return;

		String remembered = isLocalPlayer(uuid) ? LocalProfileStore.getCustomSkinPath() : stored.toString();
		// The texture is registered immediately when method_18854 reports true; otherwise
		// registration is queued with client.execute.
		boolean sync = client != null && client.method_18854();
		// On failure the in-flight mark is cleared so a later call can retry. On success it stays
		// until registration clears it.
		if (!loadStoredSkin(uuid, stored, remembered != null ? remembered : stored.toString(), sync))
			LOADING_PERSISTED.remove(uuid);
	}

	/**
	 * Lookup order: the cached custom skin, then a stored skin reloaded now, then the current
	 * player entity's skin when method_3127 is true, else null. A reload that was queued leaves
	 * the cache empty, so until it completes this can fall through to the entity skin.
	 */
	public static class_2960 resolveActiveLocalSkinIdentifier() {
		OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
		if (local == null)
			return null;
		UUID uuid = local.getUUID();
		class_2960 cached = PlayerSkinCache.getCustomSkin(uuid);
		if (cached != null)
			return cached;
		if (hasStoredSkin(uuid)) {
			reloadPersistedSkin(uuid);
			cached = PlayerSkinCache.getCustomSkin(uuid);
			if (cached != null)
				return cached;
		}
		class_310 client = class_310.method_1551();
		if (client != null && client.field_1724 instanceof class_742) {
			class_742 acp = (class_742) client.field_1724;
			if (acp.method_3127())
				return acp.method_3117();
		}
		return null;
	}

	public static class_2960 resolveStoredSkinIdentifier(UUID uuid) {
		if (uuid == null || !hasStoredSkin(uuid))
			return null;
		class_2960 cached = PlayerSkinCache.getCustomSkin(uuid);
		if (cached != null)
			return cached;
		reloadPersistedSkin(uuid);
		return PlayerSkinCache.getCustomSkin(uuid);
	}

	/**
	 * Reloads each distinct UUID once, starting with the local player and then every player in
	 * stored matches. Any error or initialiser failure while walking the matches ends the loop
	 * silently.
	 */
	public static void reloadAllMatchPlayerSkins() {
		Set<UUID> seen = new HashSet<>();
		if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
			UUID local = MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID();
			reloadPersistedSkin(local);
			seen.add(local);
		}
		try {
			for (SimMatchData match : LocalProfileStore.getMatches()) {
				for (OnlinePlayer player : match.getPlayers()) {
					if (player != null && player.getUUID() != null && seen.add(player.getUUID()))
						reloadPersistedSkin(player.getUUID());
				}
			}
		} catch (ExceptionInInitializerError | Exception ignored) {
		}
	}

	public static void preloadOnlineMatchSkins(OnlineMatch match) {
		if (match == null)
			return;
		class_310 client = class_310.method_1551();
		if (client == null)
			return;
		// Preloading runs on the client's executor, not on the caller's thread.
		client.execute(() -> {
			for (OnlinePlayer player : match.getPlayers())
				PlayerSkinCache.preloadPlayer(player);
		});
	}

	private static boolean loadStoredSkin(UUID uuid, Path stored, String rememberedPath) {
		return loadStoredSkin(uuid, stored, rememberedPath, false);
	}

	private static boolean loadStoredSkin(UUID uuid, Path stored, String rememberedPath, boolean sync) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			lastError = "客户端未就绪";
			LOADING_PERSISTED.remove(uuid);
			return false;
		}

		class_2960 skinId = textureIdFor(uuid);
		class_2960 existing = PlayerSkinCache.getCustomSkin(uuid);
		if (existing != null && PlayerSkinCache.isUsableSkinIdentifier(existing)) {
			LOADING_PERSISTED.remove(uuid);
			return true;
		}

		try (InputStream in = Files.newInputStream(stored)) {
			class_1011 image = class_1011.method_4309(in);
			// Only 64 wide by 32 or 64 tall is accepted. The rejected image is closed here because
			// no texture will own it.
			if (!isValidSkinSize(image.method_4307(), image.method_4323())) {
				image.close();
				lastError = "皮肤尺寸须为 64x32 或 64x64";
				LOADING_PERSISTED.remove(uuid);
				return false;
			}

			// In the queued branch the image is handed to the task, which registers it later.
			if (sync)
				registerStoredSkinTexture(client, uuid, skinId, image);
			else
				client.execute(() -> registerStoredSkinTexture(client, uuid, skinId, image));

			// The remembered path is saved only for the local player, after the size check passes.
			if (isLocalPlayer(uuid))
				LocalProfileStore.setCustomSkinPath(rememberedPath);
			return true;
		} catch (IOException e) {
			lastError = "加载皮肤失败";
			LOADING_PERSISTED.remove(uuid);
			return false;
		}
	}

	private static void registerStoredSkinTexture(class_310 client, UUID uuid, class_2960 skinId,
			class_1011 image) {
		// An existing entry under this identifier is passed to method_4615 before the new texture
		// is registered, because identifiers are reused across reloads.
		if (client.method_1531().method_4619(skinId) != null)
			client.method_1531().method_4615(skinId);
		class_1043 texture = new class_1043(image);
		client.method_1531().method_4616(skinId, texture);
		PlayerSkinCache.setCustomSkin(uuid, skinId);
		LOADING_PERSISTED.remove(uuid);
	}

	private static boolean isValidSkinSize(int width, int height) {
		return width == 64 && (height == 32 || height == 64);
	}
}
