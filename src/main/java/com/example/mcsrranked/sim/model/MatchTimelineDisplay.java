package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_5250;

/**
 * Whether a timeline event is shown and the chat line posted for it.
 */
public final class MatchTimelineDisplay {
    private MatchTimelineDisplay() {
    }

    /**
     * Hidden without SHOW_ADVANCEMENT; with SHOW_FIRST_ADVANCEMENT_ONLY only the first of each
     * type is shown.
     */
    public static boolean resolveShown(OnlineMatch match, String type) {
        MatchFlag flag = match.getOption().getFlag();
        if (!flag.isEnableFlag(MatchFlag.Type.SHOW_ADVANCEMENT)) {
            return false;
        }
        return !flag.isEnableFlag(MatchFlag.Type.SHOW_FIRST_ADVANCEMENT_ONLY) || !match.hasTimelineOfType(type);
    }

    /**
     * The place of the next player to complete: 1 + players who already have a completion time.
     */
    public static int resolveCompletePlace(OnlineMatch match) {
        int completed = 0;
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (match.getPlayLog(player).getCompletion() > 0L) {
                completed++;
            }
        }
        return completed + 1;
    }

    /**
     * Shown events of other players go to chat; the local player's own are announced elsewhere.
     */
    public static boolean shouldPostChat(OnlineMatch match, OnlinePlayer player, MatchSplit split, String type, boolean shown) {
        return shown && !player.isMe();
    }

    /**
     * "<nickname> <split or advancement title> (m:ss.SSS)". Types that are not splits are vanilla
     * advancement ids such as "story.mine_stone".
     */
    public static class_2561 buildChatText(OnlineMatch match, OnlinePlayer player, String nickname, String type,
                                           MatchSplit split, long timeMs) {
        boolean advancement = MatchSplit.fromTimelineType(type) == null
                && !type.startsWith("projectelo") && type.contains(".");
        class_2561 event = advancement ? new class_2588("advancements." + type + ".title") : split.getText();
        class_5250 text = new class_2585(nickname + " ").method_27692(class_124.field_1054);
        return text.method_10852(event)
                .method_10852(new class_2585(" (" + TimeFormatUtils.timeToStringFormat(timeMs) + ")").method_27692(class_124.field_1080));
    }
}
