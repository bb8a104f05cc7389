/*
 * Handles two client key actions. The cancel-queue key defaults to 9 and cancels through
 * QueueInfoHud when that HUD accepts it. A private-chat toggle flips
 * MCSRRankedSimulatorClient.PRIVATE_CHAT_MODE when both Ctrl keys are down. The boolean results
 * tell the caller whether the key press was handled.
 */
package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

public final class RankedKeyBindings {
    private static int cancelQueueKey = GLFW.GLFW_KEY_9;

    private RankedKeyBindings() {
    }

    public static boolean onKeyPressed(int key) {
        if (key == cancelQueueKey && QueueInfoHud.getInstance().shouldAcceptCancelKey()) {
            QueueInfoHud.getInstance().cancelQueue();
            return true;
        }
        return false;
    }

    /**
     * 私聊模式切换：在线对局中于聊天输入框内同时按住左右 Ctrl。
     */
    public static boolean tryTogglePrivateChat(int key) {
        class_310 client = class_310.method_1551();
        // The toggle only applies while a class_408 screen is open and an online match exists.
        if (client == null || !(client.field_1755 instanceof class_408) || !MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
            return false;
        }
        if (key != GLFW.GLFW_KEY_LEFT_CONTROL && key != GLFW.GLFW_KEY_RIGHT_CONTROL) {
            return false;
        }
        long window = client.method_22683().method_4490();
        // The pressed key alone is not enough: both Ctrl keys are polled from the window, so the
        // toggle fires on whichever Ctrl is pressed second.
        if (!class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || !class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            return false;
        }
        MCSRRankedSimulatorClient.PRIVATE_CHAT_MODE = !MCSRRankedSimulatorClient.PRIVATE_CHAT_MODE;
        if (client.field_1724 != null) {
            client.field_1724.method_5783(class_3417.field_14622, 2.0F, 1.0F);
        }
        return true;
    }

    public static String getPrivateChatToggleKeyLabel() {
        return "Ctrl+Ctrl";
    }

    public static String getCancelQueueKeyName() {
        class_2561 text = class_3675.method_15985(cancelQueueKey, 0).method_27445();
        String name = text == null ? "" : text.getString();
        // Falls back to "9" when the key has no readable name.
        if (name == null || name.isEmpty()) {
            return "9";
        }
        return name;
    }

    public static boolean isCancelQueueKey(int key) {
        return key == cancelQueueKey;
    }

    public static boolean isQueueCancelContextActive() {
        if (!MCSRRankedSimulatorClient.getCurrentQueue().isPresent() && !LocalRankedSimulator.getInstance().isQueueActive()) {
            return false;
        }
        // With a queue active, cancelling is allowed unless an online match is preparing or
        // playing; no online match at all counts as allowed.
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(match -> !match.getStatus().isPreparing() && !match.getStatus().isPlaying())
                .orElse(true);
    }
}
