/*
 * Picks a skin id for a player in a fixed order. For the local player it tries a usable custom
 * skin, then the live client player's skin; for others it tries a usable custom skin. After that
 * it uses a usable cached entry in SKINS, or else a fallback from class_1068.method_4648(uuid).
 * The fallback is stored in SKINS while requestMojangSkin asks the client's method_1582 provider,
 * whose SKIN callback overwrites it. Custom skins sit in both CUSTOM_SKINS and SKINS, and ids that
 * fail isUsableSkinIdentifier are dropped when read. Preloading goes through a queue capped at
 * MAX_CONCURRENT_PRELOADS in-flight provider requests, and each completion frees a slot and drains
 * the queue again.
 */
package com.example.mcsrranked.sim.gui.util;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1068;
import net.minecraft.class_1071;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Resolves and caches player skin textures.
 */
public final class PlayerSkinCache {
    /**
     * Current id per UUID. It may hold a fallback placeholder until the provider callback replaces
     * it.
     */
    private static final ConcurrentHashMap<UUID, class_2960> SKINS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, class_2960> CUSTOM_SKINS = new ConcurrentHashMap<>();
    /**
     * UUIDs with a provider request in flight; add() returning false stops a second request for
     * the same UUID.
     */
    private static final Set<UUID> LOADING_MOJANG = ConcurrentHashMap.newKeySet();
    private static final int MAX_CONCURRENT_PRELOADS = 4;
    /**
     * Preload requests started but not yet completed; drainPreloadQueue compares this against
     * MAX_CONCURRENT_PRELOADS.
     */
    private static final AtomicInteger ACTIVE_PRELOADS = new AtomicInteger(0);
    private static final Queue<OnlinePlayer> PRELOAD_QUEUE = new ConcurrentLinkedQueue<>();

    private PlayerSkinCache() {
    }

    public static class_2960 getCustomSkin(UUID uuid) {
        return uuid == null ? null : CUSTOM_SKINS.get(uuid);
    }

    public static void setCustomSkin(UUID uuid, class_2960 skinId) {
        if (uuid == null || skinId == null) {
            return;
        }
        // Written to both maps, so the cache checks in resolve and preloadPlayerImmediate also see
        // the custom id.
        CUSTOM_SKINS.put(uuid, skinId);
        SKINS.put(uuid, skinId);
    }

    public static void clearCustomSkin(UUID uuid) {
        if (uuid == null) {
            return;
        }
        CUSTOM_SKINS.remove(uuid);
        SKINS.remove(uuid);
    }

    public static class_2960 resolve(UUID uuid, String nickname) {
        if (uuid == null) {
            return class_1068.method_4648(new UUID(0L, 0L));
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local != null && isLocalPlayer(uuid, nickname)) {
            // The caller's uuid and nickname are swapped for the local profile's, so a match on
            // nickname alone still reads the local player's custom skin and cache entry.
            uuid = local.getUUID();
            nickname = local.getNickname();

            class_2960 custom = resolveRegisteredCustom(uuid);
            if (custom != null) {
                return custom;
            }

            class_2960 live = resolveLiveClientSkin();
            if (live != null) {
                return live;
            }
        } else {
            class_2960 custom = resolveRegisteredCustom(uuid);
            if (custom != null) {
                return custom;
            }
        }

        class_2960 cached = SKINS.get(uuid);
        if (cached != null && isUsableSkinIdentifier(cached)) {
            return cached;
        }
        if (cached != null) {
            // Uses remove(key, value), so an id that a provider callback put in after the get
            // above is not dropped.
            SKINS.remove(uuid, cached);
        }

        class_2960 fallback = class_1068.method_4648(uuid);
        // Stored before the request so later calls return it at once; a request starts on every
        // cache miss, but LOADING_MOJANG lets only one run per UUID.
        SKINS.put(uuid, fallback);
        requestMojangSkin(uuid, nickname, null);
        return fallback;
    }

    /**
     * Runs onComplete at once when there is no client, the uuid is null or a request is already
     * loading. This keeps the preload counter from leaking a slot. Otherwise onComplete runs on
     * the first callback; the completed flag keeps it to at most one run even if the callback
     * fires for several texture types.
     */
    private static void requestMojangSkin(UUID uuid, String nickname, Runnable onComplete) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (uuid == null || !LOADING_MOJANG.add(uuid)) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        final UUID profileUuid = uuid;
        class_1071 provider = client.method_1582();
        String profileName = nickname == null ? "" : nickname;
        GameProfile profile = new GameProfile(profileUuid, profileName);
        final AtomicBoolean completed = new AtomicBoolean(false);
        provider.method_4652(profile, (type, id, texture) -> {
            LOADING_MOJANG.remove(profileUuid);
            // Only a SKIN-type callback with an id updates SKINS; other types only clear the
            // loading mark and complete.
            if (type == MinecraftProfileTexture.Type.SKIN && id != null) {
                SKINS.put(profileUuid, id);
            }
            if (onComplete != null && completed.compareAndSet(false, true)) {
                onComplete.run();
            }
        }, true);
    }

    private static class_2960 resolveRegisteredCustom(UUID uuid) {
        class_2960 custom = getCustomSkin(uuid);
        if (custom == null) {
            return null;
        }
        if (isUsableSkinIdentifier(custom)) {
            return custom;
        }
        // A custom id that is no longer usable is removed from both maps, so the caller falls
        // through to the next source.
        clearCustomSkin(uuid);
        return null;
    }

    /**
     * Default resources under minecraft:textures/entity/ pass without a lookup. Any other id must
     * be found by method_4619. Ids in this mod's custom_skin/ path and any class_1043 texture also
     * need a 64x64 or 64x32 image. Other texture types pass only if the path contains "skin".
     */
    static boolean isUsableSkinIdentifier(class_2960 id) {
        if (id == null) {
            return false;
        }
        if (isDefaultSkinResource(id)) {
            return true;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }
        class_1044 texture = client.method_1531().method_4619(id);
        if (texture == null) {
            return false;
        }
        if ("mcsrranked-simulator".equals(id.method_12836())
                && id.method_12832().startsWith("custom_skin/")) {
            return hasValidSkinDimensions(texture);
        }
        if (texture instanceof class_1043) {
            return hasValidSkinDimensions(texture);
        }
        return id.method_12832().contains("skins") || id.method_12832().contains("skin");
    }

    /**
     * Resolved skin bitmap size. Falls back to 64x64 when the texture is not loaded or has unexpected dimensions.
     */
    static int[] resolveSkinTextureSize(class_2960 id) {
        if (id == null) {
            return new int[]{64, 64};
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            class_1044 texture = client.method_1531().method_4619(id);
            if (texture instanceof class_1043) {
                class_1011 image = ((class_1043) texture).method_4525();
                if (image != null) {
                    int w = image.method_4307();
                    int h = image.method_4323();
                    // Only 64 wide with 32 or 64 high is kept; for example, a 128x128 image yields
                    // {64, 64}.
                    if (w == 64 && (h == 32 || h == 64)) {
                        return new int[]{w, h};
                    }
                }
            }
        }
        return new int[]{64, 64};
    }

    private static boolean isDefaultSkinResource(class_2960 id) {
        return "minecraft".equals(id.method_12836()) && id.method_12832().startsWith("textures/entity/");
    }

    private static boolean hasValidSkinDimensions(class_1044 texture) {
        if (!(texture instanceof class_1043)) {
            // A texture of another type has no image to measure, so it is accepted.
            return true;
        }
        class_1011 image = ((class_1043) texture).method_4525();
        if (image == null) {
            return false;
        }
        int w = image.method_4307();
        int h = image.method_4323();
        return w == 64 && (h == 32 || h == 64);
    }

    private static class_2960 resolveLiveClientSkin() {
        class_310 client = class_310.method_1551();
        // Null unless field_1724 is a class_742 and method_3127 is true, so resolve falls back to
        // the caches.
        if (client == null || !(client.field_1724 instanceof class_742)) {
            return null;
        }
        class_742 acp = client.field_1724;
        if (!acp.method_3127()) {
            return null;
        }
        return acp.method_3117();
    }

    public static class_2960 resolveForPlayer(OnlinePlayer player) {
        if (player == null) {
            return class_1068.method_4648(new UUID(0L, 0L));
        }
        UUID uuid = player.getDisplayUUID();
        String nickname = player.getNickname();
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // The nickname match ignores case and replaces only the uuid; resolve then repeats the
        // local check.
        if (local != null && nickname != null && nickname.equalsIgnoreCase(local.getNickname())) {
            uuid = local.getUUID();
        }
        return resolve(uuid, nickname);
    }

    /**
     * Queues a preload request and starts as many as the concurrency limit allows.
     */
    public static void preloadPlayer(OnlinePlayer player) {
        if (player == null) {
            return;
        }
        // Duplicate entries are not removed; a repeat is normally handled by
        // preloadPlayerImmediate without a new request.
        PRELOAD_QUEUE.offer(player);
        drainPreloadQueue();
    }

    private static void drainPreloadQueue() {
        // Players served immediately do not use a slot, so the loop keeps polling until the cap is
        // reached or the queue is empty.
        while (ACTIVE_PRELOADS.get() < MAX_CONCURRENT_PRELOADS) {
            OnlinePlayer player = PRELOAD_QUEUE.poll();
            if (player == null) {
                return;
            }
            if (preloadPlayerImmediate(player)) {
                continue;
            }

            ACTIVE_PRELOADS.incrementAndGet();
            UUID skinUuid = resolvePreloadUuid(player);
            String nickname = player.getNickname();
            if (skinUuid != null) {
                // The placeholder is written only if SKINS has no entry, so an existing id is
                // never overwritten before the provider answers.
                SKINS.putIfAbsent(skinUuid, class_1068.method_4648(skinUuid));
            }
            // The callback frees the slot and drains again. With a null uuid, requestMojangSkin
            // runs it synchronously, so the slot is released at once.
            requestMojangSkin(skinUuid, nickname, () -> {
                ACTIVE_PRELOADS.decrementAndGet();
                drainPreloadQueue();
            });
        }
    }

    private static boolean preloadPlayerImmediate(OnlinePlayer player) {
        UUID skinUuid = resolvePreloadUuid(player);
        if (skinUuid != null && CustomSkinService.hasStoredSkin(skinUuid)) {
            CustomSkinService.reloadPersistedSkin(skinUuid);
        }

        class_2960 custom = skinUuid == null ? null : resolveRegisteredCustom(skinUuid);
        if (custom != null) {
            // The result is discarded; the call only brings the caches up to date for this player.
            resolveForPlayer(player);
            return true;
        }

        if (skinUuid != null) {
            class_2960 cached = SKINS.get(skinUuid);
            if (cached != null && isUsableSkinIdentifier(cached)) {
                resolveForPlayer(player);
                return true;
            }
        }

        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local != null && isLocalPlayer(skinUuid, player.getNickname())) {
            class_2960 live = resolveLiveClientSkin();
            if (live != null) {
                resolveForPlayer(player);
                return true;
            }
        }
        return false;
    }

    /**
     * Same local-player substitution as resolveForPlayer, so preload checks and requests use the
     * UUID that resolve will look up.
     */
    private static UUID resolvePreloadUuid(OnlinePlayer player) {
        UUID skinUuid = player.getDisplayUUID();
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local != null && player.getNickname() != null
                && player.getNickname().equalsIgnoreCase(local.getNickname())) {
            skinUuid = local.getUUID();
        }
        return skinUuid;
    }

    private static boolean isLocalPlayer(UUID uuid, String nickname) {
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return false;
        }
        // A match on either the exact UUID or the nickname, ignoring case, is enough.
        if (uuid != null && uuid.equals(local.getUUID())) {
            return true;
        }
        return nickname != null && nickname.equalsIgnoreCase(local.getNickname());
    }
}
