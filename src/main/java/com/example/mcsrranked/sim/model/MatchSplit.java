/*
 * Lists timeline events, each with a timeline type string, two ints and a display flag, and maps
 * incoming strings back to them. fromTimelineType matches only the type and returns null when
 * nothing matches. fromString and byName fall back to STARTED, and byName also accepts the
 * constant name.
 */
package com.example.mcsrranked.sim.model;

import java.util.Locale;

import net.minecraft.class_2588;

/**
 * 时间线上的关键事件
 */
public enum MatchSplit {
    COMPLETE_MATCH("projectelo.timeline.complete", 48, 48, false),
    /**
     * Forfeit, leave and scouting carry -1 for both ints.
     */
    FORFEIT_MATCH("projectelo.timeline.forfeit", -1, -1, false),
    LEAVE_MATCH("projectelo.timeline.leave", -1, -1, false),

    ENTER_END("story.enter_the_end", 32, 48, true),
    EYE_SPY("story.follow_ender_eye", 16, 48, true),
    BLINDED("projectelo.timeline.blind_travel", 0, 48, true),
    DRAGON_DEATH("projectelo.timeline.dragon_death", 48, 48, true),

    ENTER_FORTRESS("nether.find_fortress", 48, 32, true),
    ENTER_BASTION("nether.find_bastion", 32, 32, true),
    ENTER_NETHER("story.enter_the_nether", 16, 32, true),

    RESET_WORLD("projectelo.timeline.reset", 0, 32, true),
    SCOUTING("projectelo.timeline.scout", -1, -1, true),
    STARTED("projectelo.timeline.started", 0, 32, true);

    private final String type;
    private final int u, v;
    private final boolean display;

    MatchSplit(String type, int u, int v, boolean display) {
        this.type = type;
        this.u = u;
        this.v = v;
        this.display = display;
    }

    public String getTranslationKey() {
        // The key comes from the lower-cased constant name, not from type; for example,
        // ENTER_NETHER gives "projectelo.player.status.enter_nether".
        return "projectelo.player.status." + name().toLowerCase(Locale.ROOT);
    }

    public class_2588 getText() {
        return new class_2588(getTranslationKey());
    }

    public String getType() {
        return type;
    }

    public int getU() {
        return u;
    }

    public int getV() {
        return v;
    }

    public boolean shouldDisplay() {
        return display;
    }

    public String getTeleportText() {
        return new class_2588("projectelo.player.teleport." + name().toLowerCase(Locale.ROOT)).getString();
    }

    public static MatchSplit fromString(String raw) {
        MatchSplit split = fromTimelineType(raw);
        return split != null ? split : STARTED;
    }

    public static MatchSplit fromTimelineType(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        for (MatchSplit split : values()) {
            // Matching ignores case, and the first constant in declaration order wins.
            if (split.type.equalsIgnoreCase(raw)) {
                return split;
            }
        }
        return null;
    }

    public static MatchSplit byName(String raw) {
        if (raw == null || raw.isEmpty()) {
            return STARTED;
        }
        for (MatchSplit split : values()) {
            // Either form matches, so "enter_nether" finds ENTER_NETHER by name and
            // "nether.find_fortress" finds ENTER_FORTRESS by type.
            if (split.name().equalsIgnoreCase(raw) || split.type.equalsIgnoreCase(raw)) {
                return split;
            }
        }
        return STARTED;
    }
}
