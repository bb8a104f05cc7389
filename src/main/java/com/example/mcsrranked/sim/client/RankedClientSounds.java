/*
 * Plays the mod's UI and match sounds at fixed pitch and volume. Every helper goes through
 * playSound, which queues the playback with client.execute instead of playing at once.
 */
package com.example.mcsrranked.sim.client;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * UI sounds. Safe to call from any thread: playback is handed to the client thread.
 */
public final class RankedClientSounds {
    private RankedClientSounds() {
    }

    public static void playSound(class_3414 sound, float pitch, float volume) {
        class_310 client = class_310.method_1551();
        // With no client instance there is nothing to queue on, so the request is dropped without
        // error.
        if (client == null) {
            return;
        }
        // The sound instance is built and played inside the queued task, on the client thread, not
        // the caller's.
        client.execute(() -> client.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume)));
    }

    public static void playUiClick() {
        // field_15015 at pitch 1.0 and volume 0.25.
        playSound(class_3417.field_15015, 1.0F, 0.25F);
    }

    public static void playMatchFoundSound() {
        playSound(RankedSoundEvents.MATCH_FOUND, 1.0F, 1.0F);
    }

    public static void playStartSound() {
        playSound(RankedSoundEvents.MATCH_START, 1.0F, 1.0F);
    }

    public static void playEndSound() {
        playSound(RankedSoundEvents.MATCH_END, 1.0F, 1.0F);
    }
}
