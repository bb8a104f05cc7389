/*
 * Shows a toast for an incoming friend request, with a frame line, the sender's nickname and, when
 * the UUID parses, their head. show skips request ids that FriendSessionCache already lists as
 * incoming or that SHOWN_REQUEST_IDS already holds. It records new ids, plays the received sound
 * and adds the toast through client.execute. forgetRequest removes an id, so a later show for the
 * same id toasts again.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.util.UuidUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Shown when someone sends a friend request to the current player.
 * Each request id is shown at most once until it is forgotten.
 */
public final class FriendRequestReceivedToast implements class_368 {

    private static final int TOAST_WIDTH = 160;
    private static final int TOAST_HEIGHT = 32;

    /**
     * Acts as a concurrent set of request ids already toasted; entries stay until forgetRequest
     * removes them.
     */
    private static final ConcurrentHashMap<Long, Boolean> SHOWN_REQUEST_IDS =
            new ConcurrentHashMap<>();

    private final class_2561 title;
    private final UUID headUuid;

    public FriendRequestReceivedToast(class_2561 title, UUID headUuid) {
        this.title = title;
        this.headUuid = headUuid;
    }

    public static void show(long requestId, String nickname, String uuidStr) {
        // Ids of 0 or below skip deduplication and always toast. When the cache already has the
        // request, putIfAbsent is never reached, so that id is not recorded.
        if (requestId > 0
                && (FriendSessionCache.get().hasIncomingRequest(requestId)
                        || SHOWN_REQUEST_IDS.putIfAbsent(requestId, Boolean.TRUE) != null)) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null) return;

        UUID uuid = null;
        if (uuidStr != null && !uuidStr.isEmpty()) {
            try {
                // A null, empty or unparsable string leaves uuid null, and the toast is then drawn
                // without a head.
                uuid = UuidUtils.parse(uuidStr);
            } catch (Exception ignored) {
            }
        }

        class_2561 title = new class_2588(
                "mcsrranked_simulator.friends.request_received_toast", new Object[]{nickname});
        UUID finalUuid = uuid;
        // The sound plays right away on the calling thread, before the toast is queued.
        FriendClientSounds.playRequestReceived();
        client.execute(() -> client.method_1566().method_1999(
                new FriendRequestReceivedToast(title, finalUuid)));
    }

    public static void forgetRequest(long requestId) {
        if (requestId > 0) {
            SHOWN_REQUEST_IDS.remove(requestId);
        }
    }

    @Override
    public class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        class_310 client = class_310.method_1551();
        if (client == null) return class_369.field_2209;

        client.method_1531().method_22813(class_368.field_2207);
        RenderSystem.color3f(1.0F, 1.0F, 1.0F);

        class_332.method_25290(matrices, 0, 0, 0.0F, 0.0F,
                TOAST_WIDTH, TOAST_HEIGHT, 256, 256);

        class_327 textRenderer = client.field_1772;

        class_2561 frame = new class_2588(
                "mcsrranked_simulator.friends.request_received_toast_frame")
                .method_27692(class_124.field_1054);
        textRenderer.method_27528(matrices, frame, 30.0F, 7.0F, 0xFFFFFF);
        textRenderer.method_27528(matrices, title, 30.0F, 18.0F, 0xFFFFFF);

        if (headUuid != null) {
            RenderUtils.renderPlayerHead(headUuid, matrices, 8, 8, 16, 16);
        }

        return startTime >= 5000L ? class_369.field_2209 : class_369.field_2210;
    }
}
