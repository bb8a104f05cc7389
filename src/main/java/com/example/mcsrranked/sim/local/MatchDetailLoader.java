/*
 * Turns a match id into a SimMatchDetail for display. loadBlocking looks for a local match first:
 * the given profile's matches, then LocalProfileStore's. A local hit is wrapped with season 0 and
 * category "any". Otherwise it fetches "matches/<id>" through RankedApiClient and parses the
 * object, with its timelines sorted by time. When the profile is the local player and holds a
 * match with that id, the match data is then rebuilt from the local copy. Wherever a detail ends
 * up with no timelines but a replay is known to exist, the timelines are read from the replay file
 * instead.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.api.RankedApiClient;
import com.example.mcsrranked.sim.model.SimMatchData;
import com.example.mcsrranked.sim.model.SimMatchDetail;
import com.example.mcsrranked.sim.model.SimMatchTimeline;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.file.ReplayUiHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * <p>Loads match detail: local matches first, then API with local override merge.
 */
public final class MatchDetailLoader {

    private MatchDetailLoader() {}

    /**
     * <p>Performs blocking fetch; call off the main thread.
     *
     * @param matchId server match id
     * @param localProfile local tester profile for override, may be null
     *
     * @return match detail, or null if not found anywhere
     */
    public static SimMatchDetail loadBlocking(int matchId, MockStatisticPlayer localProfile) {
        // A local hit returns without any API request.
        SimMatchData local = findLocalMatch(matchId, localProfile);
        if (local != null) {
            return fromSimMatch(local);
        }
        JsonElement json = RankedApiClient.get("matches/" + matchId);
        // A failed fetch and a non-object reply both count as not found.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        SimMatchDetail detail = parseDetail(json.getAsJsonObject());
        if (detail == null) {
            return null;
        }
        return mergeLocalOverride(detail, localProfile, matchId);
    }

    /**
     * The profile's matches are searched before the store, so on a duplicate id the profile's copy
     * wins.
     */
    private static SimMatchData findLocalMatch(int matchId, MockStatisticPlayer localProfile) {
        if (localProfile != null) {
            for (SimMatchData m : localProfile.getSimMatches()) {
                if (m.getId() == matchId) return m;
            }
        }
        for (SimMatchData m : LocalProfileStore.getMatches()) {
            if (m.getId() == matchId) return m;
        }
        return null;
    }

    private static SimMatchDetail mergeLocalOverride(
            SimMatchDetail api, MockStatisticPlayer local, int matchId) {
        // The override applies only to a profile that reports isMe; any other profile gets the API
        // detail unchanged.
        if (local == null || !local.isMe()) return api;
        for (SimMatchData m : local.getSimMatches()) {
            if (m.getId() == matchId) {
                // The local timelines are preferred, and the API's are used only when the local
                // list is empty.
                List<SimMatchTimeline> timelines = m.getTimelines().isEmpty()
                        ? api.getTimelines() : m.getTimelines();
                if (timelines.isEmpty() && (m.isReplayExist() || api.isReplayExist()
                        || ReplayUiHelper.hasLocalReplay(matchId, String.valueOf(matchId)))) {
                    timelines = ReplayManager.readTimelinesFromRrf(matchId, String.valueOf(matchId));
                }
                // The players, result and Elo come from the local match, while season and category
                // are kept from the API response.
                return new SimMatchDetail(m, api.getSeason(), api.getCategory(),
                        m.isReplayExist() || api.isReplayExist() || ReplayUiHelper.hasLocalReplay(matchId, String.valueOf(matchId)),
                        timelines);
            }
        }
        return api;
    }

    private static SimMatchDetail fromSimMatch(SimMatchData m) {
        boolean replay = m.isReplayExist() || ReplayUiHelper.hasLocalReplay(m.getId(), String.valueOf(m.getId()));
        // The timelines are copied into a new list, so the detail does not hold the match's own
        // list when no replay read replaces it.
        List<SimMatchTimeline> timelines = new ArrayList<>(m.getTimelines());
        if (timelines.isEmpty() && replay) {
            timelines = ReplayManager.readTimelinesFromRrf(m.getId(), String.valueOf(m.getId()));
        }
        return new SimMatchDetail(m, 0, "any", replay, timelines);
    }

    private static SimMatchDetail parseDetail(JsonObject obj) {
        SimMatchData match = RankedApiClient.parseMatchPublic(obj);
        if (match == null) return null;
        // A missing season becomes 0 and a missing or JSON-null category becomes "any", the same
        // defaults fromSimMatch uses.
        int season = obj.has("season") ? obj.get("season").getAsInt() : 0;
        String category = obj.has("category") && !obj.get("category").isJsonNull()
                ? obj.get("category").getAsString() : "any";
        boolean replay = obj.has("replayExist") && obj.get("replayExist").getAsBoolean();
        // A local replay file marks the replay as existing even when the server says it does not.
        replay = replay || ReplayUiHelper.hasLocalReplay(match.getId(), String.valueOf(match.getId()));
        List<SimMatchTimeline> timelines = new ArrayList<>();
        if (obj.has("timelines") && obj.get("timelines").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("timelines")) {
                if (!el.isJsonObject()) continue;
                JsonObject t = el.getAsJsonObject();
                // Any entry with a missing or malformed uuid, type or time throws here and is
                // skipped alone, without dropping the rest.
                try {
                    UUID uuid = RankedApiClient.parseUuid(t.get("uuid").getAsString());
                    String type = t.get("type").getAsString();
                    long time = t.get("time").getAsLong();
                    timelines.add(new SimMatchTimeline(uuid, type, time));
                } catch (Exception ignored) { }
            }
        }
        // List.sort is stable, so entries with equal times keep their API order.
        timelines.sort(Comparator.comparingLong(SimMatchTimeline::getTime));
        return new SimMatchDetail(match, season, category, replay, timelines);
    }
}
