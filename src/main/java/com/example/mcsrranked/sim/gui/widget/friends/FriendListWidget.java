/*
 * Shows the session's friends as a selectable, filterable list, with the official messages bot row
 * added at the bottom when the filter allows it. refreshEntries rebuilds every row from
 * FriendSessionCache, sorts the rows by presence, and restores the previous selection by UUID.
 * setFilter calls refreshEntries, so a filter change always rebuilds the rows. Two callbacks
 * report selection events: onSelect runs on each selection through the overridden setter, and
 * onSelectionLost runs only when the selected friend is gone from the cache. Each Entry draws a
 * head, a name, a status and an unread count from FriendUnreadMessageTracker.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.friends.FriendPresence;
import com.example.mcsrranked.sim.friends.OfficialMessagesBot;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsUiStyle;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.RankedEntryListWidget;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.local.FriendUnreadMessageTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

public class FriendListWidget extends class_4280<FriendListWidget.Entry> implements RankedEntryListWidget {
    /**
     * Stored lowercased and never null, so refreshEntries can match it against lowercased
     * nicknames with contains; an empty value means no filtering.
     */
    private String filter = "";
    private Runnable onSelect;
    /**
     * Runs only when a refresh finds that the previously selected UUID is missing from the whole
     * friend list, not when the filter merely hides that friend.
     */
    private Runnable onSelectionLost;

    public FriendListWidget(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        super(client, width, height, top, bottom, itemHeight);
    }

    @Override public boolean isActiveSpecialBackground() { return true; }

    @Override public boolean useFullHeightListShade() { return false; }

    @Override
    public int method_25322() { return field_22742 - 10; }

    /**
     * Returns a position 6 pixels inside the list's right edge: left 40 and width 200 give 234.
     */
    @Override
    protected int method_25329() {
        return field_19088 + field_22742 - 6;
    }

    public void setFilter(String filter) {
        // Lowercasing with Locale.ROOT makes the match independent of the user's locale, and the
        // immediate refresh keeps the rows in step with the filter.
        this.filter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        refreshEntries();
    }

    public void setOnSelect(Runnable onSelect) {
        this.onSelect = onSelect;
    }

    public void setOnSelectionLost(Runnable onSelectionLost) {
        this.onSelectionLost = onSelectionLost;
    }

    public void refreshEntries() {
        // Read before the rows are rebuilt, because each refresh creates new Entry objects and the
        // selection can only be found again by UUID.
        UUID prev = getSelectedUuid();
        method_25339();
        List<FriendEntry> all = FriendSessionCache.get().getFriends();
        String q = filter;
        List<FriendEntry> filtered = new ArrayList<>();
        for (FriendEntry e : all) {
            // Bot entries are dropped here; a single bot entry is appended after sorting if
            // matchesFilter accepts the query.
            if (OfficialMessagesBot.isOfficial(e.uuid)) continue;
            // Case-insensitive substring match: the query "ali" keeps both "Alice" and "Kalila".
            if (!q.isEmpty() && !e.nickname.toLowerCase(Locale.ROOT).contains(q)) continue;
            filtered.add(e);
        }
        filtered.sort((a, b) -> {
            if (OfficialMessagesBot.isOfficial(a.uuid)) return 1;
            if (OfficialMessagesBot.isOfficial(b.uuid)) return -1;
            int aRank = presenceSortRank(a.presence);
            int bRank = presenceSortRank(b.presence);
            // Higher rank comes first, so rank-2 presences come before AFK or DND (rank 1), which
            // come before the rest (rank 0).
            if (aRank != bRank) return Integer.compare(bRank, aRank);
            // Within ranks 1 and 2 the order is alphabetical, ignoring case; rank 0 falls through
            // to newest-added first, so an addedAtMs of 5000 sorts before 3000.
            if (aRank > 0) return a.nickname.compareToIgnoreCase(b.nickname);
            return Long.compare(b.addedAtMs, a.addedAtMs);
        });
        // Appended after sorting, so the bot row always ends the list whenever the query matches
        // it.
        if (OfficialMessagesBot.matchesFilter(q)) {
            filtered.add(OfficialMessagesBot.createEntry());
        }
        Entry restored = null;
        for (FriendEntry e : filtered) {
            Entry entry = new Entry(e);
            method_25321(entry);
            // Matches by UUID because Entry objects are recreated on each refresh; if two entries
            // share the UUID, the later one wins.
            if (prev != null && e.uuid.equals(prev)) restored = entry;
        }
        // Calls the superclass setter directly, so restoring the selection, or clearing it with
        // null when the friend is filtered out, does not run onSelect.
        super.method_25313(restored);
        // Checks against the unfiltered list: a friend hidden only by the filter loses the
        // selection silently, while a friend removed from the cache triggers onSelectionLost.
        if (prev != null && restored == null && onSelectionLost != null) {
            boolean stillFriend = false;
            for (FriendEntry e : all) {
                if (e.uuid.equals(prev)) {
                    stillFriend = true;
                    break;
                }
            }
            if (!stillFriend) onSelectionLost.run();
        }
    }

    @Override
    public void method_25313(Entry entry) {
        // Every selection through this method runs onSelect afterwards, including clicks from
        // Entry and selecting null.
        super.method_25313(entry);
        if (onSelect != null) onSelect.run();
    }

    public UUID getSelectedUuid() {
        Entry e = (Entry) method_25334();
        return e == null ? null : e.friend.uuid;
    }

    /**
     * The bounds are half-open: the left and top edges count as inside, and the right and bottom
     * edges do not.
     */
    public boolean isMouseOverList(double mouseX, double mouseY) {
        return mouseX >= field_19088 && mouseX < field_19088 + field_22742
                && mouseY >= field_19085 && mouseY < field_19086;
    }

    /**
     * Any presence not listed here, OFFLINE included, ranks 0 and so sorts by add time rather than
     * by name.
     */
    private static int presenceSortRank(FriendPresence p) {
        switch (p) {
            case IN_PRIVATE:
            case IN_RANKED:
            case ONLINE:
                return 2;
            case AFK:
            case DND:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    @Nullable
    public class_364 method_25399() { return super.method_25336(); }

    public class Entry extends class_4280.class_4281<Entry> {
        /**
         * The friend this row draws; getSelectedUuid reports its uuid.
         */
        final FriendEntry friend;

        Entry(FriendEntry friend) { this.friend = friend; }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int entryWidth, int entryHeight,
                                 int mouseX, int mouseY, boolean hovered, float tickDelta) {
            FriendsUiStyle.drawListRow(matrices, x, y, entryWidth, entryHeight, hovered);

            // The head is a square 4 pixels shorter than the row, drawn with a 2-pixel inset, and
            // the text starts 6 pixels past it. For a 24-pixel row the head is 20, the text sits
            // at x + 26, and the status line at y + 16 (24 * 0.7 = 16.8, truncated).
            int head = entryHeight - 4;
            class_327 tr = field_22740.field_1772;
            int textX = x + head + 6;
            int nameH = (int) (entryHeight * 0.7f);
            // The official row draws a bold localized name, centered vertically, in place of a
            // nickname and status, and then returns early; (24 - 8) / 2 puts the name at y + 8.
            if (friend.systemOfficial) {
                RenderUtils.renderOfficialBotHead(matrices, x + 2, y + 2, head, head);
                class_2561 name = new class_2588("mcsrranked_simulator.friends.official.name")
                        .method_27695(class_124.field_1065, class_124.field_1067);
                tr.method_27517(matrices, name, textX, y + (entryHeight - 8) / 2, 0xFFFFFF);
                drawUnreadBadge(matrices, tr, x, y, entryWidth, entryHeight);
                return;
            }
            // Offline friends get a head at 42% opacity and a gray nickname; every other presence
            // draws at full opacity.
            boolean offline = friend.presence == FriendPresence.OFFLINE;
            float headAlpha = offline ? 0.42f : 1f;
            RenderUtils.renderPlayerHead(friend.uuid, matrices, x + 2, y + 2, head, head, headAlpha);

            int nameColor = offline ? 0xFF888888 : 0xFFFFFF;
            tr.method_1720(matrices, friend.nickname, textX, y + 2, nameColor);
            class_2561 status = statusText(friend.presence);
            tr.method_27517(matrices, status, textX, y + nameH, 0xFFFFFF);
            drawUnreadBadge(matrices, tr, x, y, entryWidth, entryHeight);
        }

        private void drawUnreadBadge(class_4587 matrices, class_327 tr, int x, int y, int entryWidth, int entryHeight) {
            int unread = FriendUnreadMessageTracker.getUnread(friend.uuid);
            // Zero or negative counts draw nothing, and counts above 99 show as 99+.
            if (unread <= 0) return;
            String badge = unread > 99 ? "99+" : String.valueOf(unread);
            class_2561 badgeText = new class_2585(badge)
                    .method_27695(class_124.field_1061, class_124.field_1067);
            int badgeW = tr.method_27525(badgeText);
            // Right-aligns the badge 4 pixels from the row's right edge, using the measured text
            // width so that longer counts extend leftward.
            int bx = x + entryWidth - badgeW - 4;
            int by = y + (entryHeight - 8) / 2;
            tr.method_27517(matrices, badgeText, bx, by, 0xFFFF5555);
        }

        private class_2561 statusText(FriendPresence p) {
            switch (p) {
                case IN_PRIVATE:
                    return new class_2588("mcsrranked_simulator.friends.status.in_private");
                case IN_RANKED:
                    return new class_2588("mcsrranked_simulator.friends.status.in_ranked");
                case ONLINE:
                    return new class_2588("mcsrranked_simulator.friends.status.online").method_27692(class_124.field_1060);
                case AFK:
                    return new class_2588("mcsrranked_simulator.friends.status.afk");
                case DND:
                    return new class_2588("mcsrranked_simulator.friends.status.dnd");
                default:
                    return new class_2588("mcsrranked_simulator.friends.status.offline")
                            .method_27695(class_124.field_1080, class_124.field_1067);
            }
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Only button 0 selects, and it goes through the outer setter so onSelect runs; any
            // other button returns false.
            if (button == 0) {
                FriendListWidget.this.method_25313(this);
                return true;
            }
            return false;
        }
    }
}
