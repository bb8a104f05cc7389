/*
 * Creates a private room before a room invite is sent. start stores one Handler in a volatile
 * field and opens the room screen on the class_310 thread. notifyRoomReady or notifyFailed then
 * takes and clears that handler, so it is called at most once per start.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.model.MatchType;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * 发送房间邀请前先创建私人房间；房间就绪或创建失败时回调 handler。
 */
public final class FriendRoomInviteBootstrap {
    /**
     * Holds a single handler; a second start replaces the first, which is then never called.
     */
    private static volatile Handler pending;

    private FriendRoomInviteBootstrap() {
    }

    public static boolean isActive() {
        return pending != null;
    }

    /** @return true 表示已开始创建流程并将回调 handler */
    public static boolean start(Handler handler) {
        if (handler == null) {
            return false;
        }
        pending = handler;
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(FriendRoomInviteBootstrap::ensurePrivateRoomScreenOpen);
        } else if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            LocalRankedSimulator.getInstance().emit("p$queue", MatchType.PRIVATE.getID(), "", 0);
        }
        return true;
    }

    private static void ensurePrivateRoomScreenOpen() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // A room screen already showing is kept, so no second one opens.
        if (client.field_1755 instanceof MatchRoomScreen) {
            return;
        }
        class_437 parent = client.field_1755;
        MatchRoomScreen.openQueue(client, parent, "");
    }

    public static void notifyRoomReady(String roomCode) {
        // The handler is taken and cleared before the checks, so a null or empty code consumes it
        // without a callback.
        Handler handler = pending;
        pending = null;
        if (handler == null || roomCode == null || roomCode.isEmpty()) {
            return;
        }
        class_310 client = class_310.method_1551();
        Runnable deliver = () -> handler.onRoomReady(roomCode.trim());
        // Screen work and the callback run together on the class_310 thread. The screen goes
        // first, so the handler sees a visible room screen.
        if (client != null) {
            client.execute(() -> {
                ensurePrivateRoomScreenVisible(client);
                deliver.run();
            });
        } else {
            deliver.run();
        }
    }

    /**
     * An existing screen is refreshed from the match; otherwise a new one opens with the current
     * screen as parent. onRoomInitialized runs in both cases.
     */
    private static void ensurePrivateRoomScreenVisible(class_310 client) {
        if (client.field_1755 instanceof MatchRoomScreen) {
            MatchRoomScreen.onRoomInitialized();
            ((MatchRoomScreen) client.field_1755).refreshFromMatch();
            return;
        }
        MatchRoomScreen.openQueue(client, client.field_1755, "");
        MatchRoomScreen.onRoomInitialized();
    }

    public static void notifyFailed() {
        Handler handler = pending;
        pending = null;
        if (handler != null) {
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(handler::onCreateFailed);
            } else {
                handler.onCreateFailed();
            }
        }
    }

    public interface Handler {
        void onRoomReady(String roomCode);

        void onCreateFailed();
    }
}
