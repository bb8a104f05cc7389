/*
 * Adds ranked match and weekly race behaviour to the class_433 screen through Mixin injections. On
 * init, a scout toggle and a world-reset button are added when a match or race is playing. Each
 * tick then counts up mcsrranked$tickCount and, through a state-key comparison, relabels and gates
 * the existing buttons. Their click handlers are intercepted at HEAD to open confirmation screens
 * or emit simulator events instead of running the original action. The render tail draws countdown
 * overlays over buttons still locked by tick-based or vote cooldowns, and both render and tick
 * bail out first when RankedScreenNavigation asks for the screen to be aborted.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.MessageToast;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.crashreport.BugReportScreen;
import com.example.mcsrranked.sim.gui.screen.match.EndMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ForfeitMatchConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.LeaveRaceConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ResetConfirmScreen;
import com.example.mcsrranked.sim.gui.screen.match.ScoutConfirmScreen;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.util.Objects;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {

    /**
     * Only set in a playing match whose game mode is a ScoutRouteGameMode with free scout enabled
     * and a non-spectator local player; otherwise it stays null. That null check also decides the
     * reset button layout and whether this button mirrors the reset lock.
     */
    @Unique
    private class_4185 mcsrranked$gameModeButton;
    @Unique
    private class_4185 mcsrranked$resetButton;
    /**
     * Ticks since init, counted only on ticks that are not aborted. It is compared against 20 for
     * the vote and pause lockouts and against getWorldResetCooldown() * 20 for the reset lockout.
     */
    @Unique
    private int mcsrranked$tickCount;
    /**
     * The vote button's field_22763 as computed before the 20-tick startup lockout, so the overlay
     * can tell a locked-but-usable button from one with no vote on offer.
     */
    @Unique
    private boolean mcsrranked$isActivateVoteButton;
    /**
     * Whether canResetWorld() allowed a reset, recorded before the cooldown lock; the overlay
     * draws a countdown only when this is set and the button is still inactive.
     */
    @Unique
    private boolean mcsrranked$isActiveResetButton;
    /**
     * Cached on the first match by label, because refresh replaces the label and later passes
     * could no longer find the button by its original text.
     */
    @Unique
    private class_339 mcsrranked$openLanButton;
    /**
     * Cached for the same reason as mcsrranked$openLanButton, but only assigned while the match
     * can be paused.
     */
    @Unique
    private class_339 mcsrranked$feedbackButton;
    /**
     * Cached for the same reason as mcsrranked$openLanButton, since the return button is
     * relabelled on every refresh.
     */
    @Unique
    private class_339 mcsrranked$quitButton;
    // 上次刷新时的战局状态 key，状态未变时跳过刷新
    @Unique
    private int mcsrranked$lastMenuStateKey = Integer.MIN_VALUE;

    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_20543", at = @At("TAIL"))
    private void mcsrranked$onInit(CallbackInfo ci) {
        if (field_22787 == null)
            return;

        // Nothing is added outside a playing match or race, so the reset and scout fields stay
        // null and the later overlays skip them.
        if (!MCSRRankedSimulatorClient.getOnlineMatch().map(m -> m.getStatus().isPlaying()).orElse(false)
                && !MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isPlaying).orElse(false)
        )
            return;

        final var onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (onlineMatch != null && onlineMatch.getStatus().isPlaying() &&
                onlineMatch.getOption().getGameMode() instanceof ScoutRouteGameMode gameMode &&
                gameMode.isEnableFreeScout()) {
            // Spectators get no scout toggle. The click handler re-checks canResetWorld() at click
            // time and passes the opposite of the current scouting state to ScoutConfirmScreen.
            if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && !MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator())
                mcsrranked$gameModeButton = this.method_25411(new class_4185(
                                this.field_22789 / 2 - 100, this.field_22790 - 40, 98, 20,
                                new class_2588(gameMode.isScouting() ? "projectelo.button.disable_scout" : "projectelo.button.enable_scout"), button -> {
                                    if (onlineMatch.canResetWorld()) {
                                        this.field_22787.method_1507(new ScoutConfirmScreen(!gameMode.isScouting(), this));
                                    }
                                }
                        )
                );
        }

        // With a scout button, the reset button takes the right half (x = width/2 + 2, 98 wide)
        // beside the scout button at width/2 - 100. Without one it spans 200 from width/2 - 100,
        // so for a width of 400 it starts at x 100 instead of 202.
        final boolean gameModeExist = mcsrranked$gameModeButton != null;
        mcsrranked$resetButton = this.method_25411(
                new class_4185(
                        this.field_22789 / 2 - (gameModeExist ? -2 : 100), this.field_22790 - 40, gameModeExist ? 98 : 200, 20, new class_2588("projectelo.button.reset_world"), button -> {
                    // Re-checked on click because the state may have changed since init; a click
                    // while neither condition holds does nothing.
                    if (MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::canResetWorld).orElse(false)
                            || MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isPlaying).orElse(false)) {
                        this.field_22787.method_1507(new ResetConfirmScreen(this));
                    }
                }
                )
        );

        mcsrranked$tickCount = 0;
        mcsrranked$lastMenuStateKey = Integer.MIN_VALUE; // 下一次 tick 强制刷新
        mcsrranked$refreshRankedMenuButtons();
    }

    /**
     * Cancelled every time, so the original handler never runs; BugReportScreen receives this
     * screen as its parent. require = 0 lets loading continue when the target method is absent.
     */
    @Inject(method = "method_19841(Lnet/minecraft/class_4185;)V", remap = false, at = @At("HEAD"), cancellable = true, require = 0)
    private void mcsrranked$bugReport(class_4185 button, CallbackInfo ci) {
        if (field_22787 != null)
            field_22787.method_1507(new BugReportScreen(this));
        ci.cancel();
    }

    @Inject(method = "method_19842(Ljava/lang/String;Lnet/minecraft/class_4185;)V", remap = false, at = @At("HEAD"), cancellable = true, require = 0)
    private void mcsrranked$giveFeedback(CallbackInfo ci) {
        // While the match can be paused, this button carries the pause label set in refresh: it
        // emits p$pause and skips the link prompt.
        if (MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::canPauseMatch).orElse(false)) {
            LocalRankedSimulator.getInstance().emit("p$pause", true);
            ci.cancel();
            return;
        }

        final var discordUrl = "https://mcsrranked.com/discord";
        if (field_22787 != null)
            field_22787.method_1507(new class_407(accept -> {
                if (accept) {
                    class_156.method_668().method_670(discordUrl);
                }

                field_22787.method_1507(this);
            }, discordUrl, true));
        ci.cancel();
    }

    @Inject(method = "method_19836(Lnet/minecraft/class_4185;)V", remap = false, at = @At("HEAD"), cancellable = true, require = 0)
    private void mcsrranked$leaveConfirm(class_4185 buttonWidget, CallbackInfo ci) {
        // With no field_22787 the original handler runs unchanged.
        if (this.field_22787 == null)
            return;

        // A playing race takes precedence over any match and always goes through
        // LeaveRaceConfirmScreen.
        if (MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isPlaying).orElse(false)) {
            this.field_22787.method_1507(new LeaveRaceConfirmScreen(this));
            ci.cancel();
            return;
        }

        if (MCSRRankedSimulatorClient.getOnlineMatch().map(m -> m.getStatus().isPlaying()).orElse(false)) {
            // The action is chosen from the label set by refresh, compared as translated strings,
            // so these keys must stay in step with mcsrranked$refreshRankedMenuButtons.
            final var text = buttonWidget.method_25369().getString();

            if (text.equals(new class_2588("projectelo.button.leave_room").getString())) {
                // Leaving a private room needs no confirmation: p$leave is emitted and a running
                // WorldCreator is stopped at once.
                LocalRankedSimulator.getInstance().emit("p$leave");

                if (WorldCreator.getInstance().isRunning())
                    WorldCreator.getInstance().shutdown();

                ci.cancel();
                return;
            }

            if (text.equals(new class_2588("projectelo.button.forfeit_match").getString()))
                this.field_22787.method_1507(new ForfeitMatchConfirmScreen(this));
            else if (text.equals(new class_2588("projectelo.button.end_match").getString()))
                this.field_22787.method_1507(new EndMatchConfirmScreen(this));

            // Cancelled even when the label matched nothing, such as the "-" placeholder, so the
            // original handler never runs during a playing match.
            ci.cancel();
            return;
        }

        // Outside any playing match or race, a running WorldCreator is shut down in place of the
        // original action; otherwise the original handler runs.
        if (WorldCreator.getInstance().isRunning()) {
            WorldCreator.getInstance().shutdown();
            ci.cancel();
        }
    }

    @Inject(method = "method_19838(Lnet/minecraft/class_4185;)V", remap = false, at = @At("HEAD"), cancellable = true, require = 0)
    private void mcsrranked$blockOpenLan(class_4185 button, CallbackInfo ci) {
        // With no match the original handler runs.
        final var onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        if (onlineMatch == null)
            return;

        // 对局进行中，或 private 赛后 rematch 换种子时，都需要处理投票
        final boolean voteContext = onlineMatch.getStatus().isPlaying()
                || onlineMatch.isPrivatePostMatchRematchSeedChange();
        if (!voteContext)
            return;

        // voteType -1 means no vote is offered; 0 is a seed change vote and any other value is a
        // draw vote, sent to the simulator as 1.
        final var voteType = onlineMatch.getVoteType();
        if (field_22787 != null && voteType != -1) {
            boolean privateHostSeedChange = voteType == 0 && onlineMatch.isPrivateHostSeedChangeVote();

            // The toast appears only when this click starts a new vote that is not a private
            // host's seed change.
            if (!onlineMatch.isVoteStarted() && !privateHostSeedChange)
                MessageToast.show(new class_2588(voteType == 0 ? "projectelo.toast.start_seed_change_vote" : "projectelo.toast.start_draw_vote"));

            LocalRankedSimulator.getInstance().emit("p$vote", voteType == 0 ? 0 : 1);
            onlineMatch.setVoteType(voteType);
            // private 房主换种子或单人对局时不等待对方响应
            if (privateHostSeedChange) {
                onlineMatch.setVoteWaitingOpponent(false);
            } else if (!onlineMatch.isSoloPrivatePlaying()) {
                // In solo private play neither branch runs, so the waiting flag keeps its previous
                // value.
                onlineMatch.setVoteWaitingOpponent(true);
            }
        }
        // Whatever the vote state, field_22763 is cleared and the click cancelled, so the original
        // action never runs in a vote context; a later refresh recomputes field_22763.
        button.field_22763 = false;
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$onRenderHead(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // When RankedScreenNavigation wants the screen gone, the abort is requested and the whole
        // render is cancelled, including the tail overlays.
        if (RankedScreenNavigation.shouldAbortPlayerBoundScreen(this.field_22787)) {
            RankedScreenNavigation.abortPlayerBoundScreenIfNeeded(this.field_22787);
            ci.cancel();
        }
    }

    @Unique
    private void mcsrranked$maybeRefreshMenuButtons() {
        // A refresh happens when the key differs from the last one, and on every tick inside the
        // cooldown window. With a reset cooldown of 3, cooldownUntil is 60, so the first 60 ticks
        // after init always refresh; with 0 it is still 20.
        int stateKey = mcsrranked$computeMenuStateKey();
        // 冷却期间即使 stateKey 未变也每 tick 刷新，以推进按钮的冷却状态
        int cooldownUntil = Math.max(20, SimulatorOptions.get().getWorldResetCooldown() * 20);
        long nextVoteMs = MCSRRankedSimulatorClient.getOnlineMatch()
                .map(OnlineMatch::getNextVoteAvailableTime).orElse(0L);
        boolean inCooldownWindow = mcsrranked$tickCount <= cooldownUntil
                || mcsrranked$tickCount < 20
                || nextVoteMs > System.currentTimeMillis();
        if (stateKey == mcsrranked$lastMenuStateKey && !inCooldownWindow)
            return;

        mcsrranked$lastMenuStateKey = stateKey;
        mcsrranked$refreshRankedMenuButtons();
    }

    /**
     * Hashes every input that refresh reads, so a change to any of them triggers a refresh once
     * the cooldown window is over. A new condition read in refresh must be added here, or its
     * label stops updating after the cooldowns end. The boolean comparing the current time with
     * getNextVoteAvailableTime() flips when the vote cooldown expires, which forces a refresh at
     * that moment.
     */
    @Unique
    private int mcsrranked$computeMenuStateKey() {
        final var onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        final boolean racePlaying = MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isPlaying).orElse(false);
        final int voteType = onlineMatch != null ? onlineMatch.getVoteType() : -1;
        return Objects.hash(
                this.field_22789, this.field_22790, racePlaying,
                onlineMatch != null ? onlineMatch.getStatus().ordinal() : -1,
                voteType,
                onlineMatch != null && onlineMatch.isVoteWaitingOpponent(),
                onlineMatch != null && onlineMatch.isVoteStarted(),
                // 按秒取整，避免毫秒级变化导致 key 每帧都变
                onlineMatch != null ? onlineMatch.getNextVoteAvailableTime() / 1000L : 0L,
                onlineMatch != null && System.currentTimeMillis() > onlineMatch.getNextVoteAvailableTime(),
                onlineMatch != null && onlineMatch.shouldBlockBehaviors(),
                onlineMatch != null && onlineMatch.hasLocalCompleted(),
                onlineMatch != null && onlineMatch.hasLocalForfeited(),
                onlineMatch != null && onlineMatch.canManage(),
                onlineMatch != null ? onlineMatch.getType() : null,
                onlineMatch != null && onlineMatch.canPauseMatch(),
                onlineMatch != null && onlineMatch.canResetWorld(),
                MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator(),
                onlineMatch != null && onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_FORFEIT),
                SimulatorOptions.get().isDisableForfeitButton(),
                mcsrranked$gameModeButton != null && onlineMatch != null && onlineMatch.getOption().getGameMode() instanceof ScoutRouteGameMode scoutMode ? scoutMode.isScouting() : false
        );
    }

    /**
     * Buttons in field_22791 are matched by cached reference or by original translated label, then
     * get a new label and field_22763. active marks a running-or-later match or a playing race,
     * which hides the "menu.quitWorld" button at the end. The status test relies on MatchStatus
     * declaration order, counting every constant from RUNNING on.
     */
    @Unique
    private void mcsrranked$refreshRankedMenuButtons() {
        var active = false;
        // Refresh lan/quit/reset
        if (MCSRRankedSimulatorClient.getOnlineMatch().map(m -> m.getStatus().ordinal() >= MatchStatus.RUNNING.ordinal()).orElse(false)) {
            active = true;
            final var onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            if (onlineMatch != null) {
                for (final var button : this.field_22791) {
                    // The return button is moved to x = width/2 - 102 and y = height/4 + 104,
                    // widened to 204, given the "-" placeholder and then relabelled by the rules
                    // below.
                    if (mcsrranked$quitButton == button || button.method_25369().getString().equals(new class_2588("menu.returnToMenu").getString())) {
                        button.field_22760 = this.field_22789 / 2 - 102;
                        button.field_22761 = this.field_22790 / 4 + 104;
                        button.method_25358(204);
                        button.method_25355(new class_2585("-"));

                        // 需要阻止操作时禁用按钮
                        if (onlineMatch.shouldBlockBehaviors()) {
                            button.field_22763 = false;
                        }
                        // 已完成或已投降
                        else if (onlineMatch.hasLocalCompleted() || onlineMatch.hasLocalForfeited()
                                // 观战者不能投降
                                || (MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator())
                                // 内置禁用投降按钮
                                || onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_FORFEIT)
                                // 手动禁用投降按钮
                                || SimulatorOptions.get().isDisableForfeitButton()) {
                            // 结束比赛房主可用
                            if (onlineMatch.canManage()) {
                                button.method_25355(new class_2588("projectelo.button.end_match"));
                                button.field_22763 = true;
                            } else {
                                // Private 房间本地已结束后可离开房间
                                if (onlineMatch.getType() == MatchType.PRIVATE && (onlineMatch.hasLocalForfeited() || onlineMatch.hasLocalCompleted())) {
                                    button.method_25355(new class_2588("projectelo.button.leave_room"));
                                    button.field_22763 = true;
                                } else
                                    button.field_22763 = false;
                            }
                        } else {
                            // Only a player still able to forfeit gets this label, and
                            // leaveConfirm dispatches on it.
                            button.method_25355(new class_2588("projectelo.button.forfeit_match"));
                            button.field_22763 = true;
                        }
                        this.mcsrranked$quitButton = button;
                    }

                    if (mcsrranked$openLanButton == button || button.method_25369().getString().equals(new class_2588("menu.shareToLan").getString())) {
                        final var voteType = onlineMatch.getVoteType();
                        if (voteType != -1) {
                            button.method_25355(new class_2588(voteType == 0 ? "projectelo.button.seed_change_vote" : "projectelo.button.draw_vote"));
                            // Usable only when not waiting on the opponent and either a vote is
                            // already under way or the next-vote time has passed.
                            button.field_22763 = !onlineMatch.isVoteWaitingOpponent() && (onlineMatch.isVoteStarted() || System.currentTimeMillis() > onlineMatch.getNextVoteAvailableTime());
                        } else {
                            button.method_25355(new class_2585("-"));
                            button.field_22763 = false;
                        }

                        mcsrranked$isActivateVoteButton = button.field_22763;
                        // The first 20 ticks after init keep it locked regardless; the earlier
                        // value stays in mcsrranked$isActivateVoteButton for the overlay.
                        if (mcsrranked$tickCount < 20)
                            button.field_22763 = false;
                        mcsrranked$openLanButton = button;
                    }

                    if (mcsrranked$resetButton == button) {
                        // Locked until tickCount reaches getWorldResetCooldown() * 20, which is 60
                        // ticks for a cooldown of 3. The scout button copies the final state.
                        mcsrranked$isActiveResetButton = button.field_22763 = onlineMatch.canResetWorld();
                        if (mcsrranked$tickCount < SimulatorOptions.get().getWorldResetCooldown() * 20)
                            button.field_22763 = false;
                        if (mcsrranked$gameModeButton != null)
                            mcsrranked$gameModeButton.field_22763 = button.field_22763;
                    }
                }
            }
        }
        if (MCSRRankedSimulatorClient.getCurrentRace().map(WeeklyRace::isPlaying).orElse(false)) {
            active = true;
            for (final var button : this.field_22791) {
                // During a race the LAN button is always locked and keeps its label.
                if (mcsrranked$openLanButton == button || button.method_25369().getString().equals(new class_2588("menu.shareToLan").getString())) {
                    button.field_22763 = false;
                    mcsrranked$openLanButton = button;
                }
            }
        }

        for (final var button : this.field_22791) {
            // Hidden through field_22764 whenever active is set, whether by a match or by a race.
            if (button.method_25369().getString().equals(new class_2588("menu.quitWorld").getString()) && active)
                button.field_22764 = false;

            if (mcsrranked$feedbackButton == button || button.method_25369().getString().equals(new class_2588("menu.sendFeedback").getString())) {
                // Relabelled for pausing and usable from tick 20 while the match can be paused;
                // otherwise it only gets the link label.
                if (MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::canPauseMatch).orElse(false)) {
                    mcsrranked$feedbackButton = button;
                    button.method_25355(new class_2588("projectelo.button.pause_match"));
                    button.field_22763 = mcsrranked$tickCount >= 20;
                } else {
                    button.method_25355(new class_2585("Discord Server"));
                }
            }
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void mcsrranked$onRenderTail(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs after the original render so the overlays cover the buttons. The vote countdown is
        // the larger of the remaining vote cooldown in tenths and the startup lockout: 2500 ms
        // left gives 25 and tick 4 gives 10 - 2 = 8, so "2.5..." is drawn.
        if (mcsrranked$openLanButton != null && !mcsrranked$openLanButton.field_22763) {
            int nextVoteCooldown = (int) Math.max(MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(OnlineMatch::getNextVoteAvailableTime).orElse(0L) - System.currentTimeMillis(), 0L) / 100;

            int defaultCooldown = 10 - mcsrranked$tickCount / 2;
            int cooldown = Math.max(nextVoteCooldown, defaultCooldown);

            // Drawn only while a vote cooldown remains or while the button would be usable except
            // for the startup lockout.
            if (nextVoteCooldown > 0 || mcsrranked$isActivateVoteButton) {
                drawCooldownOverlay(matrices, mcsrranked$openLanButton, cooldown);
            }
        }

        if (mcsrranked$resetButton != null && mcsrranked$isActiveResetButton && !mcsrranked$resetButton.field_22763) {
            // With a cooldown of 3 and tickCount 20 this is 30 - 10 = 20, drawn as "2.0...", on
            // the reset button and, when present, the scout button.
            int countdown = SimulatorOptions.get().getWorldResetCooldown() * 10 - mcsrranked$tickCount / 2;

            drawCooldownOverlay(matrices, mcsrranked$resetButton, countdown);
            if (mcsrranked$gameModeButton != null)
                drawCooldownOverlay(matrices, mcsrranked$gameModeButton, countdown);
        }

        // The pause countdown runs from 10 down as ticks pass and only while pausing is possible.
        if (mcsrranked$feedbackButton != null && !mcsrranked$feedbackButton.field_22763 && MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::canPauseMatch).orElse(false)) {
            drawCooldownOverlay(matrices, mcsrranked$feedbackButton, 10 - mcsrranked$tickCount / 2);
        }
    }

    @Inject(method = "method_25393", at = @At("HEAD"), cancellable = true)
    private void mcsrranked$onTick(CallbackInfo ci) {
        // An abort skips the increment, so tickCount advances only on ticks that run normally.
        if (RankedScreenNavigation.shouldAbortPlayerBoundScreen(this.field_22787)) {
            RankedScreenNavigation.abortPlayerBoundScreenIfNeeded(this.field_22787);
            ci.cancel();
            return;
        }
        // 按战局状态与冷却按需刷新按钮文案
        mcsrranked$tickCount++;
        mcsrranked$maybeRefreshMenuButtons();
    }

    /**
     * Fills the button rectangle with 0x96000000 and centres the remaining time over it, formatted
     * from tenths so that 25 becomes "2.5...". The text y is offset by (height - 8) / 2, which is
     * 6 for a button 20 high.
     */
    @Unique
    private void drawCooldownOverlay(class_4587 matrices, class_339 button, int remainTenths) {
        method_25294(matrices,
                button.field_22760,
                button.field_22761,
                button.field_22760 + button.method_25368(),
                button.field_22761 + button.method_25364(),
                0x96000000);

        method_27534(matrices, this.field_22793,
                new class_2585(String.format("%d.%d...", remainTenths / 10, remainTenths % 10)),
                button.field_22760 + button.method_25368() / 2,
                button.field_22761 + (button.method_25364() - 8) / 2,
                0xFFFFFF);
    }
}
