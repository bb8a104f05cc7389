/*
 * Shows the pre-match waiting view. Each frame it reads the current online match and paints either
 * a seed-type background or a special background under a dark overlay. It then draws a countdown
 * to the RUNNING time (or an idle message), the opponent or a rotating world-generating player,
 * the chat widget and, outside private matches, one tip picked when the screen is created. Once
 * the countdown time passes, rendering hands off to MatchBeginHelper.tryBegin and stops drawing if
 * that succeeds. Static handlers registered once on the local simulator open or close the pause
 * screen from socket events. onTimeline feeds split and world-generation progress from payloads
 * into the match, and each tick forwards the match to MatchFlowHandlers.onPreMatchWorldReady.
 */
package com.example.mcsrranked.sim.gui.screen.match;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.OverworldSeedType;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.world.MatchBeginHelper;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;

/**
 * 对局等待界面模块，负责开局等待或进度展示。
 */
public class MatchWaitingScreen extends RankedScreen {

    /**
     * tipIndex is drawn from 0 to 47 with this bound and becomes the suffix of the tip translation
     * key.
     */
    private static final int TIP_MESSAGE_COUNT = 48;
    /**
     * Shared by all instances, so the pause and unpause handlers are registered on the simulator
     * only once, however often initListener is called.
     */
    private static boolean listenerInitialized = false;

    /**
     * Chosen once per screen instance, so the same tip stays visible for the whole wait; a new
     * screen may pick another.
     */
    private final int tipIndex = new Random().nextInt(TIP_MESSAGE_COUNT);
    private MatchChatWidget matchChatWidget;

    /**
     * 创建对局等待界面实例。
     */
    public MatchWaitingScreen() {
        super(null, new class_2588("projectelo.title.match_waiting"));
    }

    /**
     * 初始化暂停/恢复事件监听，处理对局暂停相关流程。
     */
    public static void initListener() {
        // Repeated calls return here, so the simulator never gets duplicate handlers that would
        // open two pause screens for one event.
        if (listenerInitialized) {
            return;
        }
        listenerInitialized = true;

        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();

        // 对局被暂停
        sim.on("m$pause", MatchWaitingScreen::onPause);

        // 对局被恢复
        sim.on("m$unpause", payload -> onUnpause());
    }

    /**
     * 对局暂停时打开暂停界面。
     */
    private static void onPause(SocketPayload payload) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The screen change is queued through client.execute instead of being done inside the
        // event callback.
        client.execute(() -> {
            // A pause event that arrives while a pause screen is already showing does nothing, so
            // pause screens never stack. The screen current at that moment becomes the parent that
            // unpause returns to.
            if (!(client.field_1755 instanceof MatchPauseScreen)) {
                RankedScreenNavigation.openScreenDirect(client, new MatchPauseScreen(client.field_1755));
            }
        });
    }

    /**
     * 对局恢复时关闭暂停界面并回到其父界面。
     */
    private static void onUnpause() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> {
            // If the player has already left the pause screen, the unpause event changes nothing.
            if (client.field_1755 instanceof MatchPauseScreen) {
                class_437 parent = ((MatchPauseScreen) client.field_1755).getParent();
                RankedScreenNavigation.openScreenDirect(client, parent);
            }
        });
    }

    /**
     * 处理时间线事件并更新玩家的分段与世界生成进度。
     */
    public static void onTimeline(SocketPayload payload) {
        // Payload order is UUID, split name, time, progress. Trailing fields are optional and
        // default to STARTED, 0 and -1, so a payload with only a UUID records STARTED at time 0
        // and leaves progress unchanged.
        if (payload == null || !payload.hasNext()) {
            return;
        }
        String uuidStr = payload.getNextString();
        String splitName = payload.hasNext() ? payload.getNextString() : MatchSplit.STARTED.name();
        long time = payload.hasNext() ? payload.getNextLong() : 0L;
        int progress = payload.hasNext() ? payload.getNextInteger() : -1;
        // A malformed UUID string, or any other IllegalArgumentException raised in this block,
        // drops the event silently.
        try {
            UUID uuid = UUID.fromString(uuidStr);
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
                match.updateSplit(uuid, MatchSplit.byName(splitName), time);
                // -1 marks that no progress was sent, so world-generation progress is updated only
                // from a non-negative value.
                if (progress >= 0) {
                    match.updateWorldGenProgress(uuid, progress);
                }
            });
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    /**
     * 初始化界面控件、状态与交互回调。
     */
    protected void method_25426() {
        super.method_25426();
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
        }

        // The chat widget sits 10 px from the left edge and 25 px above the bottom. Its width is
        // 35% of the screen (half the width times 0.7), so a 400 px wide screen gives 140 px.
        this.matchChatWidget = this.method_25429(new MatchChatWidget(
                this.field_22793, 10, this.field_22790 - 25, (int) (this.field_22789 / 2f * 0.7f), this));
        this.method_20085(this.matchChatWidget);
    }

    @Override
    /**
     * 每个 tick 更新聊天组件，并检查对局世界是否就绪。
     */
    public void method_25393() {
        super.method_25393();
        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_1865();
        }

        // This runs on every tick while a match exists and the client is set, not just once per
        // match.
        MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (this.field_22787 != null) {
                MatchFlowHandlers.onPreMatchWorldReady(match);
            }
        });
    }

    @Override
    /**
     * 该界面不显示对局 HUD。
     */
    public boolean shouldRenderMatchHud() {
        return false;
    }

    @Override
    /**
     * 返回该界面是否暂停游戏逻辑。
     */
    public boolean method_25421() {
        return false;
    }

    @Override
    /**
     * 根据当前界面状态刷新并绘制界面内容。
     */
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) {
            return;
        }

        OnlineMatch onlineMatch = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
        // Before any match exists, only an opaque black fill is drawn, with no chat, tips or
        // countdown.
        if (onlineMatch == null) {
            class_332.method_25294(ms, 0, 0, this.field_22789, this.field_22790, 0xFF000000);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The RUNNING timestamp serves as the scheduled start. When it is null, no start is
        // scheduled, so the idle message appears and the seed type stays hidden.
        Long startTime = onlineMatch.getEachTime(MatchStatus.RUNNING);
        // Once the start time is reached, tryBegin is retried on every frame until it reports
        // success, and a success skips the rest of that frame.
        if (startTime != null && startTime <= currentTime) {
            if (MatchBeginHelper.tryBegin(onlineMatch, this.field_22787)) {
                return;
            }
        }

        // The seed type is shown only when a start is scheduled, there is no start command and no
        // set seed, the DISPLAY_SEED_TYPE flag is on and the seed type is known. Casual matches
        // additionally need the user option that allows it.
        boolean showSeedType = startTime != null
                && !onlineMatch.getOption().hasStartCommand()
                && !onlineMatch.getOption().isSetSeed()
                && onlineMatch.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISPLAY_SEED_TYPE)
                && onlineMatch.getCurrentSeedType() != OverworldSeedType.UNKNOWN
                && (onlineMatch.getType() != MatchType.CASUAL
                    || SimulatorOptions.get().isSeedTypeDisplayCasual());

        this.method_25433(ms, 0);
        if (showSeedType) {
            onlineMatch.getCurrentSeedType().renderBackground(ms, this.field_22789, this.field_22790);
        } else {
            renderSpecialBackground(ms);
        }
        RenderSystem.enableBlend();
        // A translucent black layer (alpha 0x78, about 47%) darkens whichever background was
        // drawn.
        method_25294(ms, 0, 0, this.field_22789, this.field_22790, 0x78000000);
        RenderSystem.disableBlend();

        super.method_25394(ms, mouseX, mouseY, delta);

        if (showSeedType) {
            this.drawCenteredTextWithShadow(ms, new class_2588("projectelo.text.seed_type"), this.field_22789 / 2, 4, 0xFFFFFF);
            RenderSystem.pushMatrix();
            // Coordinates below are in 1.5x space, so width / 3 lands at the screen centre (width
            // / 3 * 1.5 = width / 2).
            RenderSystem.scalef(1.5F, 1.5F, 1f);
            class_2561 seedLabel = onlineMatch.getCurrentSeedType().getText();
            // Centres icon and label together: the label width plus 11 (8 px icon, 3 px gap) is
            // halved and subtracted from the scaled centre. For example, width 480 and a 50 px
            // label give 160 - 30 = 130.
            int xOffset = this.field_22789 / 3 - (this.field_22793.method_27525(seedLabel) + 11) / 2;
            onlineMatch.getCurrentSeedType().renderIcon(ms, xOffset, 10, 8, 8);
            this.drawTextWithShadow(ms, this.field_22793, seedLabel, xOffset + 11, 10, 0xFFFFFF);
            RenderSystem.popMatrix();
        }

        if (startTime == null) {
            RenderSystem.pushMatrix();
            // At scale 2, width / 4 and height / 4 map to the screen centre, and the -5 lifts the
            // text by 10 screen pixels.
            RenderSystem.scalef(2f, 2f, 1f);
            this.drawCenteredTextWithShadow(ms,
                    new class_2588("projectelo.text.roommessage.idle"),
                    this.field_22789 / 4, this.field_22790 / 4 - 5, 0xFFFFFF);
            RenderSystem.popMatrix();
        } else {
            RenderSystem.pushMatrix();
            RenderSystem.scalef(4f, 4f, 1f);
            // Shows whole seconds left, adding one to the truncated quotient and clamping at zero.
            // For example, 2300 ms left shows 3, 0 ms shows 1, and 1500 ms past the start gives -1
            // + 1 = 0.
            long remain = Math.max(0L, (startTime - currentTime) / 1000L + 1L);
            this.drawCenteredTextWithShadow(ms,
                    new class_2585(String.valueOf(remain)),
                    this.field_22789 / 8, this.field_22790 / 8 - 5, 0xFFFFFF);
            RenderSystem.popMatrix();
        }

        OnlinePlayer targetPlayer = resolveTargetPlayer(onlineMatch);
        if (targetPlayer != null) {
            renderOpponent(ms, onlineMatch, targetPlayer, mouseX, mouseY);
        }

        if (this.matchChatWidget != null) {
            this.matchChatWidget.method_25394(ms, mouseX, mouseY, delta);
        }

        // Tips appear only outside private matches. The tip is wrapped to 75% of the screen width
        // and each line is centred on its own width, starting at y 42 with 10 px steps.
        if (onlineMatch.getType() != MatchType.PRIVATE) {
            this.drawCenteredTextWithShadow(ms,
                    new class_2588("projectelo.tip_message.title").method_27692(class_124.field_1054),
                    this.field_22789 / 2, 32, 0xFFFFFF);

            int row = 0;
            class_2561 tip = new class_2588("projectelo.tip_message." + this.tipIndex);
            for (class_5348 line : this.field_22793.method_1728(tip, (int) (this.field_22789 * 0.75f))) {
                int lineWidth = this.field_22793.method_27525(line);
                this.field_22793.method_27517(ms, line,
                        this.field_22789 / 2 - lineWidth / 2,
                        42 + 10 * (row++),
                        0xFFFFFF);
            }
        }
    }

    /**
     * 确定要展示的玩家：非私人对局取对手，私人对局轮流展示正在生成世界的玩家。
     */
    private OnlinePlayer resolveTargetPlayer(OnlineMatch onlineMatch) {
        if (onlineMatch.getType() != MatchType.PRIVATE) {
            // Takes the first player not marked as me, or null when there is none, in which case
            // no player panel is drawn.
            for (OnlinePlayer player : onlineMatch.getPlayers()) {
                if (!player.isMe()) {
                    return player;
                }
            }
            return null;
        }

        List<Map.Entry<OnlinePlayer, PlayLog>> progresses = onlineMatch.getWorldGeneratingPlayers();
        if (progresses.isEmpty()) {
            return null;
        }
        // Private matches cycle through world-generating players, switching every 1.5 s of
        // wall-clock time. With 3 players, t = 4500 ms gives 3 % 3 = 0 and t = 6000 ms gives 4 % 3
        // = 1.
        return progresses.get((int) (System.currentTimeMillis() / 1500L) % progresses.size()).getKey();
    }

    /**
     * 渲染目标玩家的头像、昵称，排位赛时另渲染段位信息。
     */
    private void renderOpponent(class_4587 ms, OnlineMatch onlineMatch, OnlinePlayer targetPlayer, int mouseX, int mouseY) {
        int nicknameWidth = BasePlayerRender.getNicknameWidth(targetPlayer);
        // Non-private matches draw the panel at 1.5x, so positions are computed in scaled space.
        // The head sits at xPos and the nickname at xPos + 10, which puts the nickname's right end
        // 10 scaled pixels inside the right edge.
        float scale = onlineMatch.getType() != MatchType.PRIVATE ? 1.5f : 1f;
        int xPos = (int) (this.field_22789 / scale - nicknameWidth - 20f);
        // Dividing the 40 px offset by the scale places the row 40 screen pixels below the
        // vertical centre at either scale.
        int yPos = (int) (this.field_22790 / scale / 2f + 40f / scale);

        RenderSystem.pushMatrix();
        RenderSystem.scalef(scale, scale, 1f);

        if (onlineMatch.getType() == MatchType.RANKED) {
            // Ranked matches lift the row by 11 scaled pixels to make room for the Elo line drawn
            // 11 below it.
            yPos -= 11;
            RenderUtils.renderPlayerHead(targetPlayer, ms, xPos, yPos, 8, 8);
            // Mouse coordinates are divided by the scale to match the scaled drawing space.
            BasePlayerRender.renderNickname(ms, xPos + 10, yPos, targetPlayer, this, (int) (mouseX / scale), (int) (mouseY / scale));
            Integer displayRank = BasePlayerRender.resolveDisplayEloRank(targetPlayer);
            int displayElo = BasePlayerRender.resolveDisplayElo(targetPlayer);
            // The Elo text is right-aligned to the nickname's right end by subtracting the Elo
            // text's own width.
            BasePlayerRender.renderEloText(ms,
                    xPos + 10 + nicknameWidth
                            - BasePlayerRender.getEloTextWidth(displayElo, displayRank, targetPlayer),
                    yPos + 11,
                    displayElo,
                    displayRank);
        } else {
            RenderUtils.renderPlayerHead(targetPlayer, ms, xPos, yPos, 8, 8);
            BasePlayerRender.renderNickname(ms, xPos + 10, yPos, targetPlayer, this, (int) (mouseX / scale), (int) (mouseY / scale));
        }

        RenderSystem.popMatrix();
    }
}
