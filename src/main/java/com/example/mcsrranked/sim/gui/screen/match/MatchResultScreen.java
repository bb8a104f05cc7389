/*
 * Post-match screen showing the final time, the player list, the chat and, for filtered random
 * seeds, like/dislike rating buttons. For the first 2 s only a fading overlay and the chat are
 * drawn. After that the content appears and the overlay fades out until 4 s. The Done label counts
 * down, and method_25393 presses Done automatically after 14 s. Done stops the world and calls
 * exitMatch. For a private match with a resolvable room code, where the local player is not LEAVE
 * or OFFLINE, exitMatch reuses this OnlineMatch to reopen the room screen. Otherwise it emits
 * "p$leave" and opens the main menu once the online match is cleared.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.screen.RankedMainScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.gui.widget.MatchResultMemberListWidget;
import com.example.mcsrranked.sim.local.LocalPrivateRoom;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.world.WorldCreator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

public class MatchResultScreen extends RankedScreen {
    private final OnlineMatch onlineMatch;
    private MatchResultMemberListWidget memberListWidget;
    private MatchChatWidget matchChatWidget;
    private class_4185 doneButton;
    private class_4185 likeButton, dislikeButton;
    private final long startTime;

    public MatchResultScreen(OnlineMatch onlineMatch) {
        super(new RankedMainScreen(), new class_2588("projectelo.title.match_result"));
        // A match without a result is rejected here because render reads getResult() without a
        // null check.
        this.onlineMatch = Objects.requireNonNull(onlineMatch);
        Objects.requireNonNull(onlineMatch.getResult());
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
            this.field_22787.field_1690.field_1848 = false;
        }
        this.memberListWidget = this.method_25429(new MatchResultMemberListWidget(this.field_22787, this, this.onlineMatch));
        this.memberListWidget.updatePlayerList(this.onlineMatch.getPlayersExcludeSpectator());
        this.doneButton = this.method_25411(new class_4185(this.field_22789 - 210, this.field_22790 - 30, 200, 20, RankedScreenTexts.DONE.text(), (button) -> {
            // Locking every button first means the Done button is no longer enabled, so the
            // 14-second auto-press in method_25393 cannot run the exit a second time.
            for (class_339 childButton : this.field_22791) {
                childButton.field_22763 = false;
            }
            WorldCreator.getInstance().stopWorld();
            this.exitMatch();
        }));
        // Rating is offered only when no set seed was used and the FILTERED_SEED flag is on.
        if (!this.onlineMatch.getOption().isSetSeed() && this.onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED)) {
            this.likeButton = this.method_25411(new class_4185(this.field_22789 * 4 / 5 - 21, 26, 20, 20, new class_2585("▲").method_27695(class_124.field_1060, class_124.field_1067), button -> {
                // Each rating button locks both, so only the first vote on this screen is emitted.
                button.field_22763 = false;
                if (this.dislikeButton != null)
                    this.dislikeButton.field_22763 = false;
                LocalRankedSimulator.getInstance().emit("p$seed_rate", true);
            }));
            this.dislikeButton = this.method_25411(new class_4185(this.field_22789 * 4 / 5 + 1, 26, 20, 20, new class_2585("▼").method_27695(class_124.field_1061, class_124.field_1067), button -> {
                button.field_22763 = false;
                if (this.likeButton != null)
                    this.likeButton.field_22763 = false;
                LocalRankedSimulator.getInstance().emit("p$seed_rate", false);
            }));
        }
        // The chat is 70% of half the screen width, e.g. a width of 854 gives 427 × 0.7 = 298.9,
        // cast to 298.
        this.matchChatWidget = this.method_25429(new MatchChatWidget(this.field_22793, 10, this.field_22790 - 27, (int) ((float) this.field_22789 / 2 * 0.7f), this));
        this.method_20085(this.matchChatWidget);
    }

    private void exitMatch() {
        for (class_339 button : this.field_22791) {
            button.field_22763 = false;
        }
        // Buttons are locked even when there is no client, but without one no exit path runs.
        if (this.field_22787 == null) return;
        if (shouldReturnToPrivateRoomLobby(this.onlineMatch)) {
            returnToPrivateRoomLobby();
            return;
        }
        leaveMatchToMainMenu();
    }

    private static boolean shouldReturnToPrivateRoomLobby(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.PRIVATE) {
            return false;
        }
        // Without any room code from the match, socket client or local room, there is no lobby to
        // return to.
        if (resolvePrivateRoomCode(match) == null) {
            return false;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // If LOCAL_PLAYER is null or not in the match's player list, the method still returns
        // true; only an explicit LEAVE or OFFLINE status sends the player to the main menu.
        if (local != null) {
            java.util.UUID selfUUID = local.getUUID();
            OnlinePlayer selfInMatch = match.getPlayers().stream()
                    .filter(p -> p.getUUID().equals(selfUUID))
                    .findFirst()
                    .orElse(null);
            if (selfInMatch != null) {
                PlayerStatus status = selfInMatch.getStatus();
                if (status == PlayerStatus.LEAVE
                        || status == PlayerStatus.OFFLINE) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String resolvePrivateRoomCode(OnlineMatch match) {
        // Sources are tried in order: the match code, then the socket client's active room code,
        // then LocalPrivateRoom. Empty strings are skipped at the first two steps, and the last
        // value is returned as is.
        if (match != null && match.getCode() != null && !match.getCode().isEmpty()) {
            return match.getCode();
        }
        String code = RemoteRankedSocketClient
                .getInstance().getActiveRoomCode();
        if (code != null && !code.isEmpty()) {
            return code;
        }
        return LocalPrivateRoom.getActiveCode();
    }

    private void returnToPrivateRoomLobby() {
        // The match is re-registered as current and bound to the simulator before it is cleaned
        // up, reset and prepared for the lobby. Its option is then saved as LAST_MATCH_OPTION, and
        // the simulator is told the match is initialized, all before the room screen opens.
        MCSRRankedSimulatorClient.setOnlineMatch(this.onlineMatch);
        LocalRankedSimulator.getInstance().bindMatch(this.onlineMatch);
        this.onlineMatch.cleanUp();
        this.onlineMatch.reset();
        this.onlineMatch.prepareReturnToLobby();
        if (this.onlineMatch.getOption() != null) {
            MCSRRankedSimulatorClient.LAST_MATCH_OPTION = this.onlineMatch.getOption().copy();
        }
        LocalRankedSimulator.getInstance().onMatchInitialized();
        RankedScreenNavigation.dismissWorkingScreen(this.field_22787);
        RankedScreenNavigation.openScreenDirect(this.field_22787, new MatchRoomScreen(new RankedMainScreen(),
                resolvePrivateRoomCode(this.onlineMatch), true));
        MatchRoomScreen.onRoomInitialized();
    }

    private void leaveMatchToMainMenu() {
        // The waiter polls getOnlineMatch on a background thread, parking about 0.1 ms (100,000
        // ns) per pass, and has no timeout. The main menu opens, on the client thread, only after
        // the online match is cleared.
        Runnable cleanupWorld = () -> CompletableFuture.runAsync(
                () -> {
                    while (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
                        Thread.yield();
                        LockSupport.parkNanos("waiting for ready to requeue", 100_000L);
                    }
                    if (this.field_22787 != null) {
                        this.field_22787.execute(() -> RankedScreenNavigation.openScreenDirect(this.field_22787, new RankedMainScreen()));
                    }
                });
        // "p$leave" is emitted before the waiter starts, so the waiter watches for the match to
        // clear after the leave request.
        LocalRankedSimulator.getInstance().emit("p$leave");
        cleanupWorld.run();
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) return;
        long duration = System.currentTimeMillis() - this.startTime;
        RenderSystem.enableBlend();
        if (duration > 2000) {
            // The countdown is 14 minus whole elapsed seconds, floored at 0, e.g. 5.3 s shows
            // "(9)", matching the 14 s auto-press in method_25393.
            this.doneButton.method_25355(new class_2585("").method_10852(RankedScreenTexts.DONE.text())
                    .method_27693(String.format(" (%s)", Math.max(0, 14 - (int) duration / 1000))));
            this.method_25420(ms);
            if (this.memberListWidget != null)
                this.memberListWidget.method_25394(ms, mouseX, mouseY, delta);
            super.method_25394(ms, mouseX, mouseY, delta);
            drawCenteredTextWithShadow(ms, this.field_22785.method_27662().method_27695(class_124.field_1067, class_124.field_1065), this.field_22789 / 2, 12, 0xFFFFFF);
            drawCenteredTextWithShadow(ms, new class_2588("projectelo.text.match.final_time").method_27693(": ").method_10852(new class_2585(TimeFormatUtils.timeToStringFormat(this.onlineMatch.getResult().getFinalTime())).method_27695(class_124.field_1054, class_124.field_1067)), this.field_22789 / 2, 32, 0xFFFFFF);
        }
        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
        }
        if (duration <= 2000) {
            // The overlay alpha rises with time, e.g. 1000 ms gives 127.5, cast to 127, so alpha
            // << 24 is 0x7F000000: zero colour bits with half alpha.
            int alpha = (int) class_3532.method_15363((duration / 2000f) * 255f, 0f, 255f);
            MatchResultScreen.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
        } else if (duration < 4000) {
            // The overlay alpha falls, e.g. 3000 ms gives 255 − 127.5 = 127.5, cast to 127; from
            // 4000 ms on, no overlay is drawn.
            int alpha = (int) (255f - class_3532.method_15363(((duration - 2000) / 2000f) * 255f, 0f, 255f));
            MatchResultScreen.method_25294(ms, 0, 0, this.field_22789, this.field_22790, alpha << 24);
        }
        RenderSystem.disableBlend();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (this.matchChatWidget != null) this.matchChatWidget.method_1865();
        long currentTime = System.currentTimeMillis() - this.startTime;
        // Presses Done after 14 s unless it is already locked, running the same handler as a
        // manual click.
        if (currentTime > 14000 && this.doneButton != null && this.doneButton.field_22763) {
            this.doneButton.method_25306();
        }
    }

    @Override
    public boolean method_25421() {
        // True whenever the spectate-at-ends option is off; otherwise only after the first 2 s.
        return !SimulatorOptions.get().isSpectateAtEnds() || System.currentTimeMillis() - this.startTime > 2000;
    }

    @Override
    public boolean shouldRenderMatchHud() {
        return false;
    }
}
