/*
 * Turns an incoming friend chat message into a toast showing the sender's name, a shortened
 * preview of the body and the sender's head. show returns early while the friends screen is open
 * or the friendMessageToast setting is off. Otherwise it resolves a display name from the nickname
 * hint or FriendSessionCache. When that yields "?", scheduleShowRetry re-resolves after short
 * waits on MCSRRankedSimulatorClient.THREAD_EXECUTOR before giving up. enqueueToast adds the toast
 * through client.execute, and method_1986 draws it until startTime reaches 5000.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Advancement-toast-style notification when a friend sends a chat message.
 * Not shown while the friends screen is open.
 */
public final class FriendMessageToast implements class_368 {

    private static final int TOAST_WIDTH = 160;
    private static final int TOAST_HEIGHT = 32;
    /**
     * Previews and titles longer than these limits are cut and get "..." appended, so drawn text
     * is at most 13 and 15 characters.
     */
    private static final int PREVIEW_MAX_CHARS = 10;
    private static final int TITLE_MAX_CHARS = 12;

    private final class_2561 title;
    private final class_2561 preview;
    private final UUID headUuid;

    public FriendMessageToast(class_2561 title, class_2561 preview, UUID headUuid) {
        this.title = title;
        this.preview = preview;
        this.headUuid = headUuid;
    }

    /**
     * Null gives an empty preview; otherwise the trimmed body is kept up to 10 characters, e.g.
     * "hello there friend" becomes "hello ther...".
     */
    public static String previewBody(String body) {
        if (body == null) {
            return "";
        }
        String t = body.trim();
        if (t.length() <= PREVIEW_MAX_CHARS) {
            return t;
        }
        return t.substring(0, PREVIEW_MAX_CHARS) + "...";
    }

    /**
     * The hint is used only when it is non-empty and not UUID-like, so a UUID passed as a nickname
     * falls through to the cache lookup; "?" is the marker callers treat as unresolved.
     */
    private static String resolveSenderName(UUID senderUuid, String senderNicknameHint) {
        if (senderNicknameHint != null && !senderNicknameHint.isEmpty()
                && !isUuidLike(senderNicknameHint)) {
            return senderNicknameHint;
        }
        if (senderUuid == null) {
            return "?";
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(senderUuid);
        if (entry != null && entry.nickname != null && !entry.nickname.isEmpty()) {
            return entry.nickname;
        }
        return "?";
    }

    /**
     * True for trimmed text of 32 or more characters that contains a hyphen, or for exactly 32 hex
     * digits in either case, so a long hyphenated nickname also counts.
     */
    private static boolean isUuidLike(String value) {
        String t = value.trim();
        if (t.length() >= 32 && t.contains("-")) {
            return true;
        }
        return t.length() == 32 && t.chars().allMatch(c ->
                (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
    }

    private static String trimTitle(String name) {
        if (name.length() <= TITLE_MAX_CHARS) {
            return name;
        }
        return name.substring(0, TITLE_MAX_CHARS) + "...";
    }

    public static void show(UUID senderUuid, String body) {
        show(senderUuid, body, null);
    }

    public static void show(UUID senderUuid, String body, String senderNicknameHint) {
        if (FriendsScreen.isOpen()) {
            return;
        }
        // Honor the user's "friend message toast" setting.
        if (!FriendSessionCache.get().getSettings().friendMessageToast) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || senderUuid == null) {
            return;
        }
        // A nickname that is literally "?" looks the same as an unresolved one and also triggers
        // the retries.
        String senderName = trimTitle(resolveSenderName(senderUuid, senderNicknameHint));
        if ("?".equals(senderName)) {
            // The counter goes 4, 3, 2, 1 with one 400 ms wait at each step, about 1.6 s in all;
            // the call with 0 then shows the toast with "?".
            scheduleShowRetry(client, senderUuid, body, senderNicknameHint, 4);
            return;
        }
        enqueueToast(client, senderUuid, body, senderName);
    }

    /** Retries resolving the sender name before falling back to "?". */
    private static void scheduleShowRetry(
            class_310 client, UUID senderUuid, String body, String senderNicknameHint, int attemptsLeft) {
        if (attemptsLeft <= 0) {
            enqueueToast(client, senderUuid, body, "?");
            return;
        }
        // An interrupt during the wait drops the message without showing a toast.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                Thread.sleep(400L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
            // The screen and setting checks are repeated after the wait, because either may have
            // changed in the meantime.
            client.execute(() -> {
                if (FriendsScreen.isOpen()) {
                    return;
                }
                if (!FriendSessionCache.get().getSettings().friendMessageToast) {
                    return;
                }
                String senderName = trimTitle(resolveSenderName(senderUuid, senderNicknameHint));
                if ("?".equals(senderName)) {
                    scheduleShowRetry(client, senderUuid, body, senderNicknameHint, attemptsLeft - 1);
                } else {
                    enqueueToast(client, senderUuid, body, senderName);
                }
            });
        });
    }

    private static void enqueueToast(
            class_310 client, UUID senderUuid, String body, String senderName) {
        class_2561 title = new class_2585(senderName).method_27692(class_124.field_1065);
        class_2561 preview = new class_2585(previewBody(body));
        // These checks run again when the queued task executes, because conditions checked earlier
        // by show or a retry may no longer hold.
        client.execute(() -> {
            if (FriendsScreen.isOpen()) {
                return;
            }
            if (!FriendSessionCache.get().getSettings().friendMessageToast) {
                return;
            }
            client.method_1566().method_1999(new FriendMessageToast(title, preview, senderUuid));
        });
    }

    @Override
    public class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return class_368.class_369.field_2209;
        }
        // Draws the 160×32 top-left region of class_368.field_2207. Text starts at x=30 to leave
        // room for the 16×16 head drawn at (8,8).
        client.method_1531().method_22813(field_2207);
        RenderSystem.color3f(1.0F, 1.0F, 1.0F);
        class_332.method_25290(matrices, 0, 0, 0.0F, 0.0F, TOAST_WIDTH, TOAST_HEIGHT, 256, 256);

        class_327 textRenderer = client.field_1772;
        textRenderer.method_27528(matrices, title, 30.0F, 7.0F, 0xFFFFFF);
        textRenderer.method_27528(matrices, preview, 30.0F, 18.0F, 0xFFFFFF);
        // No null guard is used here: every show route returns early on a null senderUuid, and
        // that UUID becomes headUuid.
        RenderUtils.renderPlayerHead(headUuid, matrices, 8, 8, 16, 16);

        return startTime >= 5000L ? class_369.field_2209 : class_369.field_2210;
    }
}
