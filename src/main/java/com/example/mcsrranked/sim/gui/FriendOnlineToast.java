/*
 * Shows a toast when a friend comes online, with a fixed frame line, a translated line naming the
 * friend, a one-time sound and the friend's head. show requires the friends screen to be closed
 * and the friendMessageToast setting to be on. It resolves the name from the hint or
 * FriendSessionCache, and uses delayed retries on MCSRRankedSimulatorClient.THREAD_EXECUTOR when
 * the result is "?". enqueue builds the translated line and adds the toast through client.execute,
 * checking both conditions again first.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Advancement-toast shown when a friend comes online.
 */
public final class FriendOnlineToast implements class_368 {

    private static final int TOAST_WIDTH = 160;
    private static final int TOAST_HEIGHT = 32;
    /**
     * A name longer than 12 characters keeps its first 12 and gets "...", so a 20-character name
     * becomes 15.
     */
    private static final int NAME_MAX_CHARS = 12;

    private final class_2561 line;
    private final UUID headUuid;
    /**
     * method_1986 runs on every draw, so this per-instance flag limits the sound to the first one.
     */
    private boolean playedSound;

    public FriendOnlineToast(class_2561 line, UUID headUuid) {
        this.line = line;
        this.headUuid = headUuid;
    }

    public static void show(UUID friendUuid, String nicknameHint) {
        if (FriendsScreen.isOpen()
                || !FriendSessionCache.get().getSettings().friendMessageToast) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || friendUuid == null) {
            return;
        }
        String name = trimName(resolveName(friendUuid, nicknameHint));
        if ("?".equals(name)) {
            // The count steps down from 4 to 1, with a 400 ms wait and a fresh lookup at each
            // step; reaching 0 shows the toast with "?".
            scheduleRetry(client, friendUuid, nicknameHint, 4);
            return;
        }
        enqueue(client, friendUuid, name);
    }

    private static void scheduleRetry(
            class_310 client,
            UUID friendUuid,
            String nicknameHint,
            int attemptsLeft) {
        if (attemptsLeft <= 0) {
            enqueue(client, friendUuid, "?");
            return;
        }
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                Thread.sleep(400L);
            } catch (InterruptedException ignored) {
                // The interrupt flag is restored and the toast is dropped.
                Thread.currentThread().interrupt();
                return;
            }
            // Both conditions are checked again after the wait, since the screen may have opened
            // or the setting changed meanwhile.
            client.execute(() -> {
                if (FriendsScreen.isOpen()
                        || !FriendSessionCache.get().getSettings().friendMessageToast) {
                    return;
                }
                String name = trimName(resolveName(friendUuid, nicknameHint));
                if ("?".equals(name)) {
                    scheduleRetry(client, friendUuid, nicknameHint, attemptsLeft - 1);
                } else {
                    enqueue(client, friendUuid, name);
                }
            });
        });
    }

    private static void enqueue(class_310 client, UUID friendUuid, String name) {
        class_2561 line = new class_2588(
                "mcsrranked_simulator.friends.online_toast", new Object[]{name});
        client.execute(() -> {
            if (FriendsScreen.isOpen()
                    || !FriendSessionCache.get().getSettings().friendMessageToast) {
                return;
            }
            client.method_1566().method_1999(new FriendOnlineToast(line, friendUuid));
        });
    }

    private static String resolveName(UUID friendUuid, String nicknameHint) {
        // Any non-empty hint is used as given, with no UUID-shape check.
        if (nicknameHint != null && !nicknameHint.isEmpty()) {
            return nicknameHint;
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(friendUuid);
        if (entry != null && entry.nickname != null && !entry.nickname.isEmpty()) {
            return entry.nickname;
        }
        return "?";
    }

    private static String trimName(String name) {
        if (name.length() <= NAME_MAX_CHARS) {
            return name;
        }
        return name.substring(0, NAME_MAX_CHARS) + "...";
    }

    @Override
    public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return class_368.class_369.field_2209;
        }
        client.method_1531().method_22813(class_368.field_2207);
        RenderSystem.color3f(1.0F, 1.0F, 1.0F);
        class_332.method_25290(matrices, 0, 0, 0.0F, 0.0F, TOAST_WIDTH, TOAST_HEIGHT, 256, 256);

        if (!playedSound) {
            playedSound = true;
            client.method_1483().method_4873(class_1109.method_4757(
                    class_3417.field_14561, 0.65F, 1.15F));
        }

        class_327 textRenderer = client.field_1772;
        // The top line reuses the added_toast_frame translation key, and the name line sits below
        // it at y=18.
        class_2561 frame = new class_2588(
                "mcsrranked_simulator.friends.added_toast_frame")
                .method_27692(class_124.field_1060);
        textRenderer.method_27528(matrices, frame, 30.0F, 7.0F, 0xFFFFFF);
        textRenderer.method_27528(matrices, line, 30.0F, 18.0F, 0xFFFFFF);
        // friendUuid is never null on the show path, so this guard matters only for toasts built
        // directly through the constructor.
        if (headUuid != null) {
            RenderUtils.renderPlayerHead(headUuid, matrices, 8, 8, 16, 16);
        }
        return startTime >= 5000L ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}
