package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import org.lwjgl.glfw.GLFW;

/**
 * Match chat field for the ranked screens. Enter sends the text as p$chat; the shared history of
 * the current match is drawn above the field. Unsent text is handed to the vanilla chat screen
 * through chatContext.
 */
public class MatchChatWidget extends class_342 {
    private static final int HEIGHT = 16;
    private static final int MAX_HISTORY = 50;
    private static final int SHOWN_LINES = 8;
    /** How long after the last p$writing the typing marker stays. */
    private static final long TYPING_MS = 3000L;
    private static final List<class_2561> HISTORY = new ArrayList<>();

    /** Text typed in a widget (or the vanilla chat) and not sent yet. */
    public static String chatContext = "";
    /** True while chatContext came from this widget; the vanilla chat screen then restores it. */
    public static boolean chatContextWidget;
    /** Time of the last p$writing (someone is typing). */
    public static long latestChatUpdate;

    private final class_327 textRenderer;
    private boolean focused;

    /** The screen argument is the host screen; the widget needs nothing from it. */
    public MatchChatWidget(class_327 textRenderer, int x, int y, int width, class_437 screen) {
        super(textRenderer, x, y, width, HEIGHT, class_2585.field_24366);
        this.textRenderer = textRenderer;
        this.method_1880(256);
        this.method_1852(chatContext);
        this.method_1863(text -> {
            chatContext = text;
            chatContextWidget = true;
        });
    }

    /**
     * A remote copy of the local player's own message is dropped: it was shown when sent. Remote
     * messages also go to the in-game chat while a world is open.
     */
    public static void addPlayerChat(OnlinePlayer player, String message, boolean remote) {
        if (player == null || message == null) {
            return;
        }
        if (remote && player.isMe()) {
            return;
        }
        class_2561 line = new class_2585("<").method_10852(new class_2585(player.getNickname()).method_27692(class_124.field_1065))
                .method_27693("> " + message);
        addHistory(line);
        if (remote) {
            addToInGameChat(line);
        }
    }

    public static void addSystemChat(class_2561 text, boolean inGameChat) {
        if (text == null) {
            return;
        }
        addHistory(text.method_27662().method_27692(class_124.field_1054));
        if (inGameChat) {
            addToInGameChat(text);
        }
    }

    public static void clearChat() {
        synchronized (HISTORY) {
            HISTORY.clear();
        }
        chatContext = "";
        chatContextWidget = false;
        latestChatUpdate = 0L;
    }

    private static void addHistory(class_2561 line) {
        synchronized (HISTORY) {
            HISTORY.add(line);
            while (HISTORY.size() > MAX_HISTORY) {
                HISTORY.remove(0);
            }
        }
    }

    private static void addToInGameChat(class_2561 line) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(line);
        }
    }

    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);
        this.focused = focused;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean clicked = super.method_25402(mouseX, mouseY, button);
        this.focused = this.field_22764 && this.method_25405(mouseX, mouseY);
        return clicked;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.focused && this.field_22764 && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            send();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void send() {
        String message = this.method_1882().trim();
        if (message.isEmpty()) {
            return;
        }
        OnlineMatch match = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (match == null || local == null) {
            return;
        }
        if (match.isChatDisabled() && !match.canManage(local)) {
            addSystemChat(new class_2588("projectelo.text.chat_disabled_room"), false);
            return;
        }
        LocalRankedSimulator.getInstance().emit("p$chat", message);
        addPlayerChat(local, message, false);
        this.method_1852("");
        chatContext = "";
        chatContextWidget = false;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22764) {
            renderHistory(matrices);
        }
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    /**
     * The newest lines, wrapped to the field width, stacked upwards from just above the field. Only
     * the newest entries that fill the shown lines are wrapped.
     */
    private void renderHistory(class_4587 matrices) {
        List<class_5348> lines = new ArrayList<>();
        synchronized (HISTORY) {
            for (int i = HISTORY.size() - 1; i >= 0 && lines.size() < SHOWN_LINES; i--) {
                lines.addAll(0, this.textRenderer.method_1728(HISTORY.get(i), this.field_22758));
            }
        }
        if (System.currentTimeMillis() - latestChatUpdate < TYPING_MS) {
            lines.add(new class_2585("...").method_27692(class_124.field_1080));
        }
        int from = Math.max(0, lines.size() - SHOWN_LINES);
        int y = this.field_22761 - 2 - (lines.size() - from) * 10;
        for (int i = from; i < lines.size(); i++) {
            class_332.method_25294(matrices, this.field_22760 - 1, y - 1, this.field_22760 + this.field_22758 + 1, y + 9, 0x80000000);
            this.textRenderer.method_27517(matrices, lines.get(i), this.field_22760, y, 0xFFFFFF);
            y += 10;
        }
    }
}
