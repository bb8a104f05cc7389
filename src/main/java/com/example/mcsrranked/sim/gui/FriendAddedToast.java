package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.gui.util.RenderUtils;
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
 * A Minecraft advancement-style toast shown when a friend has been added.
 * Uses a 160×32 pixel layout on the vanilla toast texture.
 *
 * <p>Shows a translated frame line above the friend's nickname, and the
 * friend's player head on the left when a UUID is known.
 */
public final class FriendAddedToast implements class_368 {

    private static final int TOAST_WIDTH = 160;
    private static final int TOAST_HEIGHT = 32;

    private final class_2561 title;
    private final UUID headUuid;
    private boolean playedSound;

    public FriendAddedToast(class_2561 title, UUID headUuid) {
        this.title = title;
        this.headUuid = headUuid;
    }

    /** Shows the toast with nickname + head. */
    public static void show(String nickname, String uuidStr) {
        // May be called off the client thread; the toast is only added inside client.execute,
        // which runs it on the client thread.
        class_310 client = class_310.method_1551();
        if (client == null) return;

        // A null, empty or unparseable UUID string leaves uuid null, so the toast still shows,
        // just without a head.
        UUID uuid = null;
        if (uuidStr != null && !uuidStr.isEmpty()) {
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (Exception ignored) {
            }
        }

        class_2561 title = new class_2588(
                "mcsrranked_simulator.friends.added_toast", new Object[]{nickname});
        // The lambda needs an effectively final copy, because uuid may be reassigned in the try
        // block.
        UUID finalUuid = uuid;
        client.execute(() -> client.method_1566().method_1999(
                new FriendAddedToast(title, finalUuid)));
    }

    @Override
    public class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        class_310 client = class_310.method_1551();
        if (client == null) return class_369.field_2209;

        client.method_1531().method_22813(class_368.field_2207);
        RenderSystem.color3f(1.0F, 1.0F, 1.0F);

        // Draws the 160×32 region at the top-left of the 256×256 toast texture as the background.
        class_332.method_25290(matrices, 0, 0, 0.0F, 0.0F,
                TOAST_WIDTH, TOAST_HEIGHT, 256, 256);

        // This method runs every frame, so the flag limits the sound to once per toast instance.
        if (!playedSound) {
            playedSound = true;
            client.method_1483().method_4873(class_1109.method_4757(
                    class_3417.field_14561, 0.65F, 1.15F));
        }

        class_327 textRenderer = client.field_1772;

        class_2561 frame = new class_2588(
                "mcsrranked_simulator.friends.added_toast_frame")
                .method_27692(class_124.field_1060);
        // Text starts at x=30 to clear the 16-pixel head drawn at x=8 (8 + 16 = 24).
        textRenderer.method_27528(matrices, frame, 30.0F, 7.0F, 0xFFFFFF);
        textRenderer.method_27528(matrices, title, 30.0F, 18.0F, 0xFFFFFF);

        // Player head on the far-left, matching vanilla toast icon position
        if (headUuid != null) {
            RenderUtils.renderPlayerHead(headUuid, matrices, 8, 8, 16, 16);
        }

        // Stays visible until 5000 ms after the toast started, then hides.
        return startTime >= 5000L ? class_369.field_2209 : class_369.field_2210;
    }
}
