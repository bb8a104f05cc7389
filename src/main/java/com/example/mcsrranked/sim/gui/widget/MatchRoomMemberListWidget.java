/*
 * Shows the members of a match room as rows with a ready icon, head, host crown, nickname, Elo and
 * a kick button. updatePlayers sorts the players, drops private-lobby members who left or are
 * pending before the match runs, and replaces the rows while restoring scroll. Each MemberEntry
 * copies the compact flag when it is built, so a layout change shows only after the rows are
 * rebuilt. Kicking emits a "p$kick" event carrying the player's UUID string to the
 * LocalRankedSimulator singleton.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.overlay.RankedTooltipOverlay;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

public class MatchRoomMemberListWidget extends class_4265<MatchRoomMemberListWidget.MemberEntry>
        implements RankedEntryListWidget {
    /**
     * Pixels between the ready icon's right edge and the player head.
     */
    private static final int READY_ICON_GAP = 2;
    /**
     * The ready icon is drawn square at 10 px in compact rows and 12 px in normal rows.
     */
    private static final int READY_ICON_COMPACT = 10;
    private static final int READY_ICON_NORMAL = 12;
    private static final class_2960 TRIAL_ICON = new class_2960("realms", "textures/gui/realms/trial_icon.png");
    private final RankedScreen screen;
    private boolean compact;
    /**
     * Rows actually shown after hiding, which can be fewer than the match's players.
     */
    private int entryCount;

    public MatchRoomMemberListWidget(class_310 client, RankedScreen screen, Void ignored) {
        super(client, screen.field_22789, screen.field_22790, 50, screen.field_22790 - 60, 34);
        this.screen = screen;
    }

    @Override
    public int method_25322() {
        return super.method_25322() + 20;
    }

    public int getEntryCount() {
        return this.entryCount;
    }

    public void updatePlayers(OnlineMatch onlineMatch) {
        if (onlineMatch == null) {
            // With no match the list is emptied, and entryCount keeps its last value.
            this.method_25339();
            return;
        }
        double scrollAmount = method_25341();
        boolean compactBefore = compact;
        // Counts non-spectators only: four players plus two spectators still use the normal layout
        // even though six rows are shown.
        compact = onlineMatch.getPlayersExcludeSpectator().size() > 4;
        if (compactBefore != compact) {
            method_25307(0.0d);
        }
        // compareTrueFirst puts true ahead of false, and each key breaks ties of the one before
        // it. Order is host first, then spectators, then the local player, then those showing a
        // ready indicator who are not yet ready. sortedCopy is stable, so players equal on every
        // key keep the match's order.
        Ordering<OnlinePlayer> ordering = Ordering.from((first, second) -> ComparisonChain.start()
                .compareTrueFirst(onlineMatch.isHost(first), onlineMatch.isHost(second))
                .compareTrueFirst(first.isSpectator(), second.isSpectator())
                .compareTrueFirst(first.isMe(), second.isMe())
                .compareTrueFirst(onlineMatch.showsReadyIndicator(first) && !onlineMatch.hasPlayerReady(first),
                                  onlineMatch.showsReadyIndicator(second) && !onlineMatch.hasPlayerReady(second))
                .result());
        List<MemberEntry> memberEntries = Lists.newArrayList();
        for (OnlinePlayer player : ordering.sortedCopy(onlineMatch.getPlayers())) {
            if (shouldHideDisconnectedLobbyMember(onlineMatch, player)) {
                continue;
            }
            // compact is passed in, so this row keeps the layout chosen here for its whole life.
            memberEntries.add(new MemberEntry(this.screen, player, onlineMatch, compact));
        }
        this.method_25314(memberEntries);
        // Set after hiding, so it counts only the rows that were added.
        entryCount = memberEntries.size();
        method_25307(scrollAmount);
    }

    /** Hides private-room members who left, went offline or await a response, unless the match is running. */
    private static boolean shouldHideDisconnectedLobbyMember(OnlineMatch onlineMatch, OnlinePlayer player) {
        // Only private rooms hide anyone; a null match or player shows the row.
        if (onlineMatch == null || player == null || onlineMatch.getType() != MatchType.PRIVATE) {
            return false;
        }
        // Once the match runs, every member stays listed whatever their status.
        if (onlineMatch.getStatus() == MatchStatus.RUNNING) {
            return false;
        }
        return player.isWaitingResponse() || player.getStatus() == PlayerStatus.LEAVE
               || player.getStatus() == PlayerStatus.OFFLINE;
    }

    @Nullable
    @Override
    public class_364 method_25399() {
        return super.method_25336();
    }

    /**
     * Static nested class, so all state it draws is passed in through the constructor.
     */
    static final class MemberEntry extends class_4265.class_4266<MemberEntry> {
        private final RankedScreen screen;
        private final OnlinePlayer player;
        private final OnlineMatch onlineMatch;
        private final boolean compact;
        private final FreeSizeButtonWidget kickButton;

        MemberEntry(RankedScreen screen, OnlinePlayer player, OnlineMatch onlineMatch, boolean compact) {
            this.screen = screen;
            this.player = player;
            this.onlineMatch = onlineMatch;
            this.compact = compact;
            // Starts with empty text and is 16 px tall in compact rows, 20 px otherwise; its label
            // and position are set on every draw.
            this.kickButton =
                    new FreeSizeButtonWidget(0, 0, 40, pick(16, 20),
                                             class_2585.field_24366,
                                             btn -> LocalRankedSimulator.getInstance()
                                                     .emit("p$kick", player.getUUID().toString()));
            // Hidden until the first draw places it and decides whether it should show.
            this.kickButton.field_22764 = false;
        }

        private <T> T pick(T compactValue, T normalValue) {
            return compact ? compactValue : normalValue;
        }

        @Override
        public List<? extends class_364> method_25396() {
            // Lists the kick button as the row's only child so the list can pass input to it.
            return Lists.newArrayList(this.kickButton);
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
            int readySize = pick(READY_ICON_COMPACT, READY_ICON_NORMAL);
            int headLeft = rowLeft + pick(12, 0);
            int headTop = rowY + pick(1, 0);
            int headSize = pick(16, 32);
            // The check icon appears only when the match shows an indicator for this player and
            // the player is ready.
            boolean playerReady = onlineMatch.showsReadyIndicator(player) && onlineMatch.hasPlayerReady(player);
            if (playerReady) {
                // Normal: 12 px icon at rowLeft - 14 and rowY + (32 - 12) / 2 = rowY + 10.
                // Compact: 10 px icon at rowLeft + 12 - 12 = rowLeft and rowY + 1 + 3.
                int iconX = headLeft - readySize - READY_ICON_GAP;
                int iconY = headTop + (headSize - readySize) / 2;
                RenderUtils.prepareWidgetRenderState();
                client.method_1531().method_22813(GuiIdentifiers.FRIEND_CONFIRM);
                RenderSystem.enableBlend();
                RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
                // Scales the whole 16x16 texture down to readySize.
                class_332.method_25293(matrices, iconX, iconY, readySize, readySize, 0, 0, 16, 16, 16, 16);
                RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
                // Hovering over the icon adds the ready tooltip overlay to the screen on that
                // frame.
                if (mouseX >= iconX && mouseX < iconX + readySize && mouseY >= iconY && mouseY < iconY + readySize) {
                    screen.addOverlay(new RankedTooltipOverlay.Builder().setText(new class_2588("projectelo.button.ready"))
                                              .build(screen));
                }
            }

            RenderUtils.renderPlayerHead(
                    this.player,
                    matrices,
                    headLeft,
                    headTop,
                    headSize,
                    headSize);

            int xOffset = 0;
            client.method_1531().method_22813(GuiIdentifiers.DEFAULT_GUI);
            if (onlineMatch.isHost(this.player)) {
                int crownX = rowLeft + pick(32, 40);
                int crownY = rowY + pick(1, 6);
                class_332.method_25293(matrices, crownX - 4, crownY, 16, 8, 0, 52, 16, 8, 128, 128);
                xOffset += 12;
            }

            BasePlayerRender.renderNickname(
                    matrices,
                    rowLeft + pick(32, 40) + xOffset,
                    rowY + pick(1, 6),
                    this.player,
                    this.screen,
                    mouseX,
                    mouseY);

            int y = rowY + pick(10, 17);
            int eloX = rowLeft + pick(32, 40);

            BasePlayerRender.renderEloText(matrices, eloX, y, this.player.getElo(),
                    BasePlayerRender.resolveDisplayEloRank(this.player));

            // Right-aligns the button inside the row and centers it vertically, computed again on
            // every draw because rows move when the list scrolls.
            this.kickButton.field_22760 = rowLeft + rowWidth - this.kickButton.method_25368();
            this.kickButton.field_22761 = rowY + (rowHeight - this.kickButton.method_25364()) / 2;
            // Shown only when the match reports isHost(), the row is not the local player and the
            // player is interactable; it is checked each frame, so it follows host changes.
            this.kickButton.field_22764 = onlineMatch.isHost() && !this.player.isMe() && this.player.isInteractable();
            this.kickButton.method_25355(new class_2588("projectelo.button.kick"));
            this.kickButton.method_25394(matrices, mouseX, mouseY, tickDelta);

            if (this.player.isMe()) {
                client.method_1531().method_22813(TRIAL_ICON);
                int iconSize = 8;
                // Alternates between the two halves of the icon texture every 800 ms
                int iconY = ((int) (System.currentTimeMillis() / 800L)) & 1;
                // Same blinking marker as the result list: an 8x8 half of the 8x16 texture,
                // switched by the iconY bit.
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
