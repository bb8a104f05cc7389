/*
 * Shows a scrolling list of one player's simulated matches, one row per match, each with the
 * result as seen by that player, a time, seed and bastion icons, and the match date formatted as a
 * duration. updateMatchList rebuilds the rows, and the list draws them, clipped to its viewport
 * when the special background is active, then shows a tooltip built by the hovered row. In edit
 * mode a click only hands the match to the onSelect callback, and rows whose ids are in the
 * selected set get a white outline. Otherwise a click on an openable match notifies the callback
 * and opens the match info screen. Rows draw nothing unless a player profile was given.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.client.RankedClientSounds;
import com.example.mcsrranked.sim.gui.EditScreenTexts;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.screen.UserMatchInfoScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.MockStatisticPlayer;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.SimEloChange;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchResult;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the profile whose point of view decides win or loss colouring and tooltip order, an
 * optional edit profile passed on to the info screen, and the ids outlined in edit mode.
 */
public class UserMatchListWidget extends class_4265<UserMatchListWidget.MatchEntry> implements RankedEntryListWidget {
    /**
     * The constructor and syncViewportBounds both derive the list bottom from this, so the two
     * agree; a screen height of 240 gives a bottom of 180.
     */
    private static final int LIST_BOTTOM_INSET = 60;
    private final RankedScreen screen;
    private final OnlinePlayer playerProfile;
    private final MockStatisticPlayer editProfile;
    private final boolean editMode;
    /**
     * May be null; both click paths check it before calling it.
     */
    private Consumer<SimMatchData> onSelect;
    /**
     * Holds only positive ids, and they are drawn only while editMode is true.
     */
    private final java.util.Set<Integer> selectedMatchIds = new java.util.HashSet<>();

    /**
     * Read-only form: no edit profile, edit mode off, no callback, and a list top of 36.
     */
    public UserMatchListWidget(class_310 client, RankedScreen screen,
                               OnlinePlayer playerProfile) {
        this(client, screen, playerProfile, null, false, null);
    }

    public UserMatchListWidget(class_310 client, RankedScreen screen,
                               OnlinePlayer playerProfile,
                               MockStatisticPlayer editProfile,
                               boolean editMode, Consumer<SimMatchData> onSelect) {
        this(client, screen, playerProfile, editProfile, editMode, 36, onSelect);
    }

    /**
     * The bottom passed to super is the screen height minus LIST_BOTTOM_INSET, the same rule
     * syncViewportBounds uses.
     */
    public UserMatchListWidget(class_310 client, RankedScreen screen,
                               OnlinePlayer playerProfile,
                               MockStatisticPlayer editProfile,
                               boolean editMode,
                               int listTop, Consumer<SimMatchData> onSelect) {
        super(client, screen.field_22789, screen.field_22790, listTop, screen.field_22790 - LIST_BOTTOM_INSET, 11);
        this.screen = screen;
        this.playerProfile = playerProfile;
        this.editProfile = editProfile;
        this.editMode = editMode;
        this.onSelect = onSelect;
        this.method_29344(false);
    }

    /**
     * Adds 80 to the parent's value.
     */
    @Override
    public int method_25322() {
        return super.method_25322() + 80;
    }

    /**
     * Adds 40 to the parent's value.
     */
    @Override
    protected int method_25329() {
        return super.method_25329() + 40;
    }

    /** Resizes the list when the screen or viewport changed, then clamps the scroll position. */
    public void syncViewportBounds(int width, int height, int top) {
        int bottom = height - LIST_BOTTOM_INSET;
        // The resize call runs only when width, height, top or bottom differs from the stored
        // value, so repeated calls at the same size skip it.
        if (this.field_22742 != width || this.field_22743 != height || this.field_19085 != top || this.field_19086 != bottom) {
            this.method_25323(width, height, top, bottom);
        }
        // The clamp runs on every call, because the entry count can change even when the bounds do
        // not.
        clampScrollToViewport();
    }

    private void clampScrollToViewport() {
        // The usable height is the viewport minus 4 pixels. With top 36, bottom 180 and content
        // 200, the height is 140 and maxScroll is 60, so a scroll of 90 drops to 60. With content
        // of 100, maxScroll is 0.
        int viewportH = field_19086 - field_19085 - 4;
        int maxScroll = Math.max(0, method_25317() - viewportH);
        if (this.method_25341() > maxScroll) {
            this.method_25307(maxScroll);
        }
    }

    public int getViewportTop() {
        return field_19085;
    }

    public int getViewportBottom() {
        return field_19086;
    }

    /**
     * Passes the current bottom to the getContentBottom(int) overload.
     */
    public int getContentBottom() {
        return getContentBottom(field_19086);
    }

    /**
     * A null or empty list just clears the rows. Otherwise the rows are cleared and one entry is
     * added per match, in list order. The selected ids are left as they were.
     */
    public void updateMatchList(List<SimMatchData> list) {
        if(list == null || list.isEmpty()) {
            this.method_25339();
            return;
        }

        this.method_25339();
        list.forEach((matchData) -> {
            UserMatchListWidget.MatchEntry entry = new UserMatchListWidget.MatchEntry(matchData);
            this.method_25321(entry);
        });
    }

    /**
     * Replaces the selection with one id. A zero or negative id leaves it empty.
     */
    public void setSelectedMatchId(int matchId) {
        selectedMatchIds.clear();
        if (matchId > 0) selectedMatchIds.add(matchId);
    }

    /**
     * A null collection leaves the selection empty. Null and non-positive ids are skipped, and
     * duplicates collapse in the set.
     */
    public void setSelectedMatchIds(java.util.Collection<Integer> matchIds) {
        selectedMatchIds.clear();
        if (matchIds == null) return;
        for (Integer id : matchIds) {
            if (id != null && id > 0) selectedMatchIds.add(id);
        }
    }

    private List<OnlinePlayer> sortedPlayersForTooltip(SimMatchData matchData) {
        // The sort works on a copy of the match's player list.
        List<OnlinePlayer> players = new ArrayList<>(matchData.getPlayers());
        if (playerProfile != null) {
            java.util.UUID self = playerProfile.getUUID();
            // false sorts before true, so the profile's own player comes first and the rest follow
            // by nickname. Without a profile, the match's own order is kept.
            players.sort(java.util.Comparator
                    .comparing((OnlinePlayer p) -> !p.getUUID().equals(self))
                    .thenComparing(OnlinePlayer::getNickname));
        }
        return players;
    }

    public void drawListBoundaryCovers(int screenWidth, int screenHeight) {
        if (isActiveSpecialBackground()) {
            RenderUtils.drawRankedListBoundaryCovers(0, field_19085, field_19086, screenWidth, screenHeight);
        }
    }

    @Override
    protected void method_25311(class_4587 matrices, int startX, int startY, int mouseX, int mouseY, float delta) {
        if (isActiveSpecialBackground()) {
            RenderUtils.enableListViewportScissor(field_19088, field_19085, field_22742, field_19086);
        }
        super.method_25311(matrices, startX, startY, mouseX, mouseY, delta);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25394(matrices, mouseX, mouseY, delta);
        if (isActiveSpecialBackground()) {
            RenderUtils.disableScissor();
        }
        // Every entry added by updateMatchList is a MatchEntry. The tooltip appears only when an
        // entry lies under the mouse and method_25394's hit test also passes.
        MatchEntry entry = (MatchEntry) this.method_25308(mouseX, mouseY);
        if(entry != null && this.method_25405(mouseX, mouseY)) {
            List<class_2561> tooltipText = entry.buildTooltip();
            if(!tooltipText.isEmpty())
                screen.method_25417(matrices, tooltipText, mouseX, mouseY);
        }
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

    /**
     * One row per match. It has no child elements, since method_25396 returns a new empty list.
     */
    public class MatchEntry extends class_4265.class_4266<MatchEntry> {
        private final SimMatchData matchData;

        MatchEntry(SimMatchData matchData) {
            this.matchData = matchData;
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList();
        }

        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean isHovered, float delta) {
            int contentBottom = getContentBottom();
            // skip rows that lie completely outside the visible viewport
            if (y + height <= field_19085 || y >= contentBottom) {
                return;
            }

            class_310 client = class_310.method_1551();
            if (client == null || UserMatchListWidget.this.playerProfile == null) {
                return;
            }

            class_327 textRenderer = client.field_1772;

            UUID profileUuid = UserMatchListWidget.this.playerProfile.getUUID();
            SimMatchResult resultData = matchData.getResult();
            UUID winner = resultData.getWinner();

            // A decayed match shows the decay label in place of any result. Otherwise a null
            // winner means a draw, and the win or loss is judged against the profile's UUID.
            class_5250 topText = new class_2588(matchData.getType().getKey()).method_27693(" - ");
            if (matchData.isDecayed()) {
                topText.method_10852(new class_2588("projectelo.text.match.decay").method_27692(class_124.field_1080));
            } else {
                if (winner == null) {
                    topText.method_10852(new class_2588("projectelo.text.match.draw").method_27695(class_124.field_1063, class_124.field_1067));
                } else if (winner.equals(profileUuid)) {
                    topText.method_10852(new class_2588("projectelo.text.match.win").method_27692(class_124.field_1060));
                } else {
                    topText.method_10852(new class_2588("projectelo.text.match.lose").method_27692(class_124.field_1061));
                }
            }
            screen.method_27535(matrices, textRenderer, topText, x, y, 0xFFFFFF);

            class_5250 matchTime;
            // A forfeit takes precedence over a draw. Losses show the time grey and struck
            // through, and wins show it in a separate colour. The time comes from
            // getListDisplayTimeMs for the profile's UUID.
            if (matchData.isForfeited()) {
                matchTime = new class_2588("projectelo.text.match.forfeited").method_27695(class_124.field_1063, class_124.field_1056);
            } else if (winner == null) {
                matchTime = new class_2588("projectelo.text.match.draw").method_27695(class_124.field_1063, class_124.field_1067);
            } else if (!Objects.equals(winner, profileUuid)) {
                matchTime = new class_2585(TimeFormatUtils.timeToStringFormat(matchData.getListDisplayTimeMs(profileUuid))).method_27695(class_124.field_1080, class_124.field_1056);
            } else {
                matchTime = new class_2585(TimeFormatUtils.timeToStringFormat(matchData.getListDisplayTimeMs(profileUuid))).method_27692(class_124.field_1075);
            }
            int matchTimeWidth = textRenderer.method_27525(matchTime);
            // With a row width of 220 and text 40 wide, the time starts at x + 90.
            int centeredX = x + (width - matchTimeWidth) / 2;
            screen.method_27535(matrices, textRenderer, matchTime, centeredX, y, 0xFFFFFF);

            // The two 8-pixel icons start 3 and 13 pixels after the time, leaving a 2-pixel gap
            // between them.
            matchData.getSeedType().renderIcon(matrices, centeredX + matchTimeWidth + 3, y, 8, 8);
            matchData.getBastionType().renderIcon(matrices, centeredX + matchTimeWidth + 13, y, 8, 8);

            class_2561 dateText = new class_2585(TimeFormatUtils.timeToDurationFormat(matchData.getDate().getTime()));
            // Right-aligned by subtracting the text width from the row's right edge.
            screen.method_27535(matrices, textRenderer, dateText, x + width - textRenderer.method_27525(dateText), y, 0xFFFFFF);

            if (editMode && selectedMatchIds.contains(matchData.getId())) {
                // The outline is four 1-pixel white lines spanning x-2 to x+width+2 and y-1 to
                // y+height-1. With x 10 and width 200, it spans 8 to 212.
                int selectX0 = x - 2;
                int selectY0 = y - 1;
                int selectX1 = x + width + 2;
                int selectY1 = y + height - 1;
                class_332.method_25294(matrices, selectX0, selectY0, selectX1, selectY0 + 1, 0xFFFFFFFF);
                class_332.method_25294(matrices, selectX0, selectY1 - 1, selectX1, selectY1, 0xFFFFFFFF);
                class_332.method_25294(matrices, selectX0, selectY0, selectX0 + 1, selectY1, 0xFFFFFFFF);
                class_332.method_25294(matrices, selectX1 - 1, selectY0, selectX1, selectY1, 0xFFFFFFFF);
            }
        }

        List<class_2561> buildTooltip() {
            ArrayList<class_2561> tooltip = Lists.newArrayList();
            // A decayed match gets only the decay line before the player list. Other matches get
            // winner, final time, a blank line and a players header.
            if (!matchData.isDecayed()) {
                OnlinePlayer winner = findPlayer(matchData.getResult().getWinner());
                // When findPlayer returns null, as it does for a null winner, the draw label is
                // shown.
                tooltip.add(new class_2588("projectelo.text.match.winner").method_27693(": ").method_10852(winner != null ? new class_2585(winner.getNickname()).method_27692(class_124.field_1054) : new class_2588("projectelo.text.match.draw").method_27695(class_124.field_1080, class_124.field_1067)));
                tooltip.add(new class_2588("projectelo.text.match.final_time").method_27693(": ").method_10852(new class_2585(TimeFormatUtils.timeToStringFormat(matchData.getResult().getTime())).method_27692(class_124.field_1075)));
                tooltip.add(class_2585.field_24366);
                tooltip.add(new class_2588("projectelo.text.match.match_players").method_27693(":"));
            } else {
                tooltip.add(new class_2588("projectelo.tooltip.elo_decay").method_27692(class_124.field_1080));
            }
            int shown = 0;
            for(OnlinePlayer player : sortedPlayersForTooltip(matchData)) {
                // Once 8 players are listed, the next one becomes an "and more" line counting the
                // rest. With 12 players, that line counts 4.
                if (shown >= 8) {
                    tooltip.add(new class_2585("- ").method_10852(new class_2588("projectelo.tooltip.and_more_players", String.valueOf(matchData.getPlayers().size() - shown)).method_27692(class_124.field_1080)));
                    break;
                }
                shown++;
                // 添加玩家昵称（默认白色）
                class_5250 line = new class_2585("- " + player.getNickname() + " ");

                SimEloChange change = matchData.getEloChangeByUuid(player.getUUID());
                // The Elo part appears only when a change with a rate exists, and a null change
                // amount counts as 0. The sign is '-', '+' or nothing, and zero is coloured green
                // like a gain. A change of -15 from 1200 shows "(-15 from 1200)" in red.
                if (change != null && change.getEloRate() != null) {
                    int changedValue = change.getChange() == null ? 0 : change.getChange();
                    // 构建分数变化部分（加减号和颜色）
                    class_5250 scoreChange = new class_2585(
                            "(" + (changedValue < 0 ? "-" :
                                    changedValue > 0 ? "+" : "") +
                                    Math.abs(changedValue) + " from "  + change.getEloRate() +
                                    ")"
                    ).method_27692(changedValue < 0 ? class_124.field_1061 :
                            class_124.field_1060);

                    // 组合内容
                    line.method_10852(scoreChange);
                }
                tooltip.add(line);
            }
            // In edit mode the multi-select hint replaces the click-to-open hint.
            if (editMode) {
                tooltip.add(class_2585.field_24366);
                tooltip.add(EditScreenTexts.key("multi_select_hint").method_27662().method_27692(class_124.field_1054));
            } else if (canOpen()) {
                tooltip.add(class_2585.field_24366);
                tooltip.add(new class_2585("(").method_10852(new class_2588("projectelo.tooltip.click_to_open_match_info")).method_27693(")").method_27692(class_124.field_1054));
            }
            return tooltip;
        }

        /**
         * A match can be opened only if it has not decayed and lists at least one player.
         */
        boolean canOpen() {
            return !matchData.isDecayed() && !matchData.getPlayers().isEmpty();
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // The parent is called first, and its result is ignored.
            super.method_25402(mouseX, mouseY, button);
            // In edit mode every click is consumed and only notifies the callback, so the info
            // screen is never opened, decayed matches included.
            if (editMode) {
                RankedClientSounds.playUiClick();
                if (onSelect != null) onSelect.accept(matchData);
                return true;
            }
            if (canOpen()) {
                RankedClientSounds.playUiClick();
                if (onSelect != null) onSelect.accept(matchData);
                class_310 client = class_310.method_1551();
                // The info screen gets this list's parent screen as its own parent, plus the match
                // id, the edit profile and the edit flag.
                client.method_1507(new UserMatchInfoScreen(screen, matchData.getId(), editProfile, editMode));
                return true;
            }
            return false;
        }

        /**
         * A linear search by UUID. A null UUID, or one not among the players, gives null.
         */
        private OnlinePlayer findPlayer(UUID uuid) {
            if (uuid == null) return null;
            for (OnlinePlayer p : matchData.getPlayers()) {
                if (p.getUUID().equals(uuid)) return p;
            }
            return null;
        }
    }


}
