/*
 * Plays the friend and private-message notification sounds. Each public method picks a fixed sound
 * event, pitch and base volume. play() multiplies the base volume by the user's friend sound
 * volume preference, and RankedClientSounds plays the result unless it is zero or below.
 */
package com.example.mcsrranked.sim.client;

import com.example.mcsrranked.sim.friends.FriendClientPreferences;

import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * 好友 / 私聊提示音（按 {@link FriendClientPreferences#getSoundVolume()} 缩放）。
 */
public final class FriendClientSounds {
    private static final float SOFT = 0.17F;
    private static final float SOFTER = 0.13F;
    private static final float MESSAGE_PITCH = 0.98F;

    private FriendClientSounds() {
    }

    private static float scaled(float base) {
        return base * FriendClientPreferences.getSoundVolume();
    }

    private static void play(class_3414 sound, float pitch, float volume) {
        float vol = scaled(volume);
        // A preference of 0 gives 0 here, so the sound is skipped instead of played silently; with
        // a preference of 0.5, SOFT (0.17) plays at 0.085.
        if (vol <= 0.0F) {
            return;
        }
        RankedClientSounds.playSound(sound, pitch, vol);
    }

    /**
     * 预览时使用与实际收消息一致的叮声音色。
     */
    public static void previewMessageReceived() {
        playMessageReceived();
    }

    public static void playMessageReceived() {
        play(class_3417.field_15114, MESSAGE_PITCH, SOFTER);
    }

    public static void playInviteReceived() {
        play(class_3417.field_14793, 1.22F, SOFT);
    }

    public static void playRequestReceived() {
        play(class_3417.field_14793, 1.28F, SOFT);
    }

    public static void playRequestSent() {
        play(class_3417.field_14622, 1.35F, SOFTER);
    }

    public static void playInviteRejected() {
        play(class_3417.field_14989, 0.92F, SOFTER);
    }

    public static void playReadyConfirm() {
        play(class_3417.field_14622, 1.18F, SOFT);
    }
}
