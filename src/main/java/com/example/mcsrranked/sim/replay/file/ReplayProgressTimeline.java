/*
 * Holds one replay timeline event: the player's UUID as a string, an event type key, a time in
 * milliseconds, a list of extra strings and a shown flag. Rows are built with of(), and the
 * getters substitute an all-zero UUID and an empty type when fields are null, so the type checks
 * and the MatchSplit lookup never receive null.
 */
package com.example.mcsrranked.sim.replay.file;

import com.example.mcsrranked.sim.model.MatchSplit;
import com.example.mcsrranked.sim.util.UuidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3532;

public class ReplayProgressTimeline {
    private String uuid;
    private String type;
    private long time;
    private List<String> data = new ArrayList<>();
    private boolean shown;

    public static ReplayProgressTimeline of(UUID playerUuid, String type, long timeMs) {
        ReplayProgressTimeline row = new ReplayProgressTimeline();
        // A null player UUID is stored as null and later read back by getUUID as the all-zero
        // UUID.
        row.uuid = playerUuid == null ? null : playerUuid.toString();
        row.type = type;
        row.time = timeMs;
        return row;
    }

    public UUID getUUID() {
        return uuid == null ? new UUID(0, 0) : UuidUtils.parse(uuid);
    }

    public long getTime() {
        return time;
    }

    /**
     * Divides milliseconds by 50 as a float before method_15386 yields the int tick; for example,
     * 120 ms gives 2.4.
     */
    public int getTick() {
        return class_3532.method_15386(this.time / 50f);
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public List<String> getData() {
        return data;
    }

    public boolean isShown() {
        return shown;
    }

    public MatchSplit toMatchSplit() {
        return MatchSplit.fromTimelineType(getType());
    }

    public class_2561 getText(String nickname) {
        return new class_2588(getType(), nickname);
    }

    public boolean isReset() {
        return "projectelo.timeline.reset".equals(getType());
    }

    public boolean isComplete() {
        return "projectelo.timeline.complete".equals(getType());
    }

    /**
     * Matches types that end in .root but lie outside the projectelo prefix, so story.root passes
     * and projectelo.x.root does not.
     */
    public boolean isAdvancementRoot() {
        return !getType().startsWith("projectelo") && getType().endsWith(".root");
    }
}
