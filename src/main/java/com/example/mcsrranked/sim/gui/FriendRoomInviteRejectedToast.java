/*
 * Shows a toast when an invited friend rejects a room invite. show plays the rejection sound and
 * queues a toast that holds one translated line naming the invitee. method_1986 then draws a fixed
 * frame line above that line until startTime reaches 5000.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.mojang.blaze3d.systems.RenderSystem;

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
 * Advancement-toast when an invited friend rejects a multiplayer room invite.
 */
public final class FriendRoomInviteRejectedToast implements class_368 {

    private static final int TOAST_WIDTH = 160;
    private static final int TOAST_HEIGHT = 32;

    private final class_2561 line;

    public FriendRoomInviteRejectedToast(class_2561 line) {
        this.line = line;
    }

    public static void show(String inviteeNickname) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_2561 line = new class_2588(
                "mcsrranked_simulator.friends.invite.rejected_toast",
                new Object[]{inviteeNickname != null && !inviteeNickname.isEmpty() ? inviteeNickname : "?"});
        // The sound plays immediately, while the toast is added only when the client.execute task
        // runs.
        FriendClientSounds.playInviteRejected();
        client.execute(() -> client.method_1566().method_1999(
                new FriendRoomInviteRejectedToast(line)));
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
                "mcsrranked_simulator.friends.invite.rejected_toast_frame")
                .method_27692(class_124.field_1054);
        // No head icon is drawn, so both lines start at x=8 instead of 30.
        textRenderer.method_27528(matrices, frame, 8.0F, 7.0F, 0xFFFFFF);
        textRenderer.method_27528(matrices, line, 8.0F, 18.0F, 0xFFFFFF);
        return startTime >= 5000L ? class_369.field_2209 : class_369.field_2210;
    }
}
