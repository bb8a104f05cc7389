/*
 * Builds and draws the member list shown after a match. updatePlayerList turns the given players
 * into rows, orders them by score or finishing rank once the match has a result, and swaps them in
 * while keeping the scroll position. Each ResultEntry reads its enclosing widget's compact flag to
 * choose between a small layout (more than four players) and a large one. It then draws the head,
 * host crown, nickname, completion time or Elo, the result badge and a blinking marker on the
 * local player's row. Play logs and the result are read from the held OnlineMatch at draw time, so
 * rows follow its current state.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlineMatchResult;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayLog;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

public class MatchResultMemberListWidget extends class_4265<MatchResultMemberListWidget.ResultEntry> {
    private static final class_2960 TRIAL_ICON = new class_2960("realms", "textures/gui/realms/trial_icon.png");
    private final OnlineMatch onlineMatch;
    private final RankedScreen screen;
    private boolean compact;

    public MatchResultMemberListWidget(class_310 client, RankedScreen screen, OnlineMatch onlineMatch) {
        // Rows are 34 px tall, and the list runs from 50 px below the top to 60 px above the
        // bottom of the owning screen.
        super(client, screen.field_22789, screen.field_22790, 50, screen.field_22790 - 60, 34);
        this.screen = screen;
        this.onlineMatch = onlineMatch;
    }

    @Override
    public int method_25322() {
        // Widens rows by 20 px beyond the default so the right-aligned badge fits next to the
        // name.
        return super.method_25322() + 20;
    }

    public void updatePlayerList(List<OnlinePlayer> players) {
        // Saved before the entries are replaced and restored at the end, so a periodic refresh
        // keeps the view where it was.
        double scrollAmount = method_25341();
        boolean compactBefore = compact;
        // Every ResultEntry reads this flag through pick, so it is set before any row is drawn:
        // five players gives the compact layout, four gives the normal one.
        compact = players.size() > 4;
        if (compactBefore != compact) {
            method_25307(0.0d);
        }
        CopyOnWriteArrayList<ResultEntry> list = new CopyOnWriteArrayList<>();

        for (OnlinePlayer player : players) {
            list.add(new ResultEntry(player));
        }

        // Without a result, rows keep the order of the given list.
        if (this.onlineMatch.getResult() != null) {
            // Higher scores come first because keys are negated: scores 70 and 90 become -70 and
            // -90, so 90 sorts ahead.
            if (this.onlineMatch.getOption().getGameMode() instanceof MostPercentGameMode) list.sort(
                    Comparator.comparingInt(entry -> -this.onlineMatch.getPlayLog(entry.player).getScore()));
            else list.sort(Comparator.comparingInt(entry -> {
                // Other modes sort by ascending finishing rank, and rank 0 maps to
                // Integer.MAX_VALUE so unranked players go last: ranks 2, 0, 1 end up ordered 1,
                // 2, 0.
                int r = this.onlineMatch.getPlayLog(entry.player).getResultRank();
                return r == 0 ? Integer.MAX_VALUE : r;
            }));
        }

        this.method_25314(list);
        method_25307(scrollAmount);
    }

    @Nullable
    @Override
    public class_364 method_25399() {
        return super.method_25336();
    }

    /**
     * Inner, not static, so each row reads the widget's onlineMatch, screen and current compact
     * flag.
     */
    public class ResultEntry extends class_4265.class_4266<ResultEntry> {
        private final OnlinePlayer player;

        ResultEntry(OnlinePlayer player) {
            this.player = player;
        }

        /**
         * Reads compact at draw time, so existing rows follow a layout change without being
         * rebuilt.
         */
        private <T> T pick(T compactValue, T normalValue) {
            return compact ? compactValue : normalValue;
        }

        @Override
        public List<? extends class_364> method_25396() {
            // Rows have no interactive children, so an empty list is returned.
            return Lists.newArrayList();
        }

        @Override
        public void method_25343(
                class_4587 matrices, int index, int rowY, int rowLeft, int rowWidth, int rowHeight, int mouseX,
                int mouseY, boolean hovered, float tickDelta
        ) {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            // Compact draws a 16 px head indented 12 px and 1 px down; normal draws a 32 px head
            // at the row's top-left corner.
            RenderUtils.renderPlayerHead(
                    this.player,
                    matrices,
                    rowLeft + pick(12, 0),
                    rowY + pick(1, 0),
                    pick(16, 32),
                    pick(16, 32));

            // Becomes 12 when a crown is drawn, which pushes the nickname right past it.
            int xOffset = 0;
            client.method_1531().method_22813(GuiIdentifiers.DEFAULT_GUI);
            if (onlineMatch.isHost(this.player)) {
                int crownX = rowLeft + pick(32, 40);
                int crownY = rowY + pick(1, 6);
                // Draws the 16x8 crown from offset (0, 52) of the 128x128 texture bound just
                // above, starting 4 px left of the name column.
                class_332.method_25293(matrices, crownX - 4, crownY, 16, 8, 0, 52, 16, 8, 128, 128);
                xOffset += 12;
            }

            BasePlayerRender.renderNickname(
                    matrices,
                    rowLeft + pick(32, 40) + xOffset,
                    rowY + pick(1, 6),
                    this.player,
                    MatchResultMemberListWidget.this.screen,
                    mouseX,
                    mouseY);

            // The second text line sits 10 px below the row top in compact and 17 px in normal
            // layout.
            int y = rowY + pick(10, 17);
            int eloX = rowLeft + pick(32, 40);
            PlayLog playLog = onlineMatch.getPlayLog(player);
            long time = playLog.getCompletion();
            // A positive completion time replaces Elo and is shown in yellow; zero or less falls
            // back to Elo with its rank.
            if (time > 0) {
                class_2561 text = new class_2585(TimeFormatUtils.timeToStringFormat(time)).method_27692(class_124.field_1054);
                client.field_1772.method_27517(matrices, text, eloX, y, 0xFFFFFF);
            } else {
                BasePlayerRender.renderEloText(matrices, eloX, y, player.getElo(),
                        BasePlayerRender.resolveDisplayEloRank(this.player));
            }

            OnlineMatchResult matchResult = onlineMatch.getResult();
            // Badges appear only once the match has a result.
            if (matchResult != null) {
                if (onlineMatch.getOption().getGameMode() instanceof MostPercentGameMode) {
                    // Score badge in bold: yellow for the winner, gray for everyone else.
                    class_2561 rank = (new class_2585(String.valueOf(playLog.getScore()))).method_27695(
                            this.player.getUUID().equals(matchResult.getWinner()) ? class_124.field_1054 :
                            class_124.field_1080,
                            class_124.field_1067);
                    // Badge x is 30 px left of the row's right edge in compact and 16 px in
                    // normal; y is 5 or 23 px below the row top.
                    RenderUtils.drawOutlineText(
                            client.field_1772, matrices, rank, rowLeft + pick(rowWidth - 30, rowWidth - 16),
                            rowY + pick(5, 23));
                } else {
                    if (this.player.getUUID().equals(matchResult.getWinner())) {
                        RenderUtils.drawOutlineText(
                                client.field_1772, matrices,
                                new class_2585("Winner!").method_27695(class_124.field_1054, class_124.field_1067),
                                rowLeft + pick(rowWidth - 30, rowWidth - 16),
                                rowY + pick(5, 23));
                    } else if (playLog.getResultRank() > 1) {
                        RenderUtils.drawOutlineText(
                                client.field_1772, matrices,
                                new class_2585("#" + playLog.getResultRank()).method_27695(class_124.field_1080,
                                                                                          class_124.field_1067),
                                rowLeft + pick(rowWidth - 30, rowWidth - 16),
                                rowY + pick(5, 23));
                    }
                }
            }

            if (this.player.isMe()) {
                client.method_1531().method_22813(TRIAL_ICON);
                int iconSize = 8;
                // Alternates between the two halves of the icon texture every 800 ms
                int iconY = ((int) (System.currentTimeMillis() / 800L)) & 1;
                // Draws an 8x8 piece of an 8x16 texture, and v of 0 or 8 picks the half.
                class_332.method_25293(
                        matrices,
                        rowLeft + 1,
                        rowY + pick(5, 1),
                        8,
                        8,
                        0,
                        (float) (iconY == 1 ? iconSize : 0),
                        8,
                        8,
                        (int) (iconSize * 1.0F),
                        (int) (iconSize * 2.0F));
            }
        }
    }
}
