/*
 * Holds this session's friends, incoming requests and friend settings in one shared instance, and
 * runs a single listener after each change. Friend and request lists are swapped whole for new
 * copies, and getters hand out fresh copies, so callers never hold the stored lists. The official
 * contact is kept apart and only appended by getFriends or returned by findFriend. updatePresence
 * is the one path that changes an entry in place; it also shows the online toast.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.friends.FriendClientPreferences;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.friends.FriendPresence;
import com.example.mcsrranked.sim.friends.FriendRequestEntry;
import com.example.mcsrranked.sim.friends.FriendSettings;
import com.example.mcsrranked.sim.friends.OfficialMessagesBot;
import com.example.mcsrranked.sim.gui.FriendOnlineToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This session's copy of the server's friend data. Written on the client thread; each change
 * runs the listener.
 */
public final class FriendSessionCache {
    /**
     * Created eagerly with the class; get() always returns this same object.
     */
    private static final FriendSessionCache INSTANCE = new FriendSessionCache();

    /**
     * Made once per session and never placed in friends, so replaceFriends cannot drop it.
     */
    private final FriendEntry official = OfficialMessagesBot.createEntry();
    private final FriendSettings settings = new FriendSettings();
    /**
     * Volatile so a reader on another thread sees a replaced list at once; the lists are swapped
     * whole, not edited.
     */
    private volatile List<FriendEntry> friends = new ArrayList<>();
    private volatile List<FriendRequestEntry> requests = new ArrayList<>();
    /**
     * A single slot: setting a listener replaces the previous one, and null turns notifications
     * off.
     */
    private volatile Runnable listener;

    private FriendSessionCache() {
    }

    public static FriendSessionCache get() {
        return INSTANCE;
    }

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    private void changed() {
        // Read into a local once, so a concurrent setListener(null) between the check and the call
        // cannot cause a NullPointerException.
        Runnable l = listener;
        if (l != null) {
            l.run();
        }
    }

    public void replaceFriends(List<FriendEntry> list) {
        // Copied so later changes to the caller's list do not reach the cache.
        friends = new ArrayList<>(list);
        changed();
    }

    public void replaceRequests(List<FriendRequestEntry> list) {
        requests = new ArrayList<>(list);
        changed();
    }

    /** The sound volume is local only, so it comes from the client preferences. */
    public void applySettings(FriendSettings s) {
        settings.allowFriendRequests = s.allowFriendRequests;
        settings.allowFriendInvites = s.allowFriendInvites;
        settings.friendMessageToast = s.friendMessageToast;
        settings.presenceStatus = s.presenceStatus;
        // Always the local preference value; whatever volume s carries is ignored.
        settings.friendSoundVolume = FriendClientPreferences.getSoundVolume();
        changed();
    }

    /** The live instance: callers change it in place. */
    public FriendSettings getSettings() {
        return settings;
    }

    /** Friends, then the official contact. */
    public List<FriendEntry> getFriends() {
        // A new list on each call, with the official contact always last.
        List<FriendEntry> out = new ArrayList<>(friends);
        out.add(official);
        return out;
    }

    /**
     * Skips entries flagged systemOfficial that came in the server list; the separate official
     * contact is never added.
     */
    public List<FriendEntry> getRealFriends() {
        List<FriendEntry> out = new ArrayList<>();
        for (FriendEntry e : friends) {
            if (!e.systemOfficial) {
                out.add(e);
            }
        }
        return out;
    }

    public FriendEntry findFriend(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        for (FriendEntry e : friends) {
            if (uuid.equals(e.uuid)) {
                return e;
            }
        }
        // A UUID not among the friends still resolves when it is the official contact's.
        return OfficialMessagesBot.isOfficial(uuid) ? official : null;
    }

    public List<FriendRequestEntry> getIncomingRequests() {
        return new ArrayList<>(requests);
    }

    public int getIncomingRequestCount() {
        return requests.size();
    }

    public boolean hasIncomingRequest(long id) {
        for (FriendRequestEntry r : requests) {
            if (r.id == id) {
                return true;
            }
        }
        return false;
    }

    /** Unknown UUIDs are ignored. A friend coming back from OFFLINE gets the online toast. */
    public void updatePresence(UUID uuid, FriendPresence presence) {
        FriendEntry entry = null;
        for (FriendEntry e : friends) {
            // Stops at the first match, so with duplicate UUIDs only the first entry is updated.
            if (e.uuid.equals(uuid)) {
                entry = e;
                break;
            }
        }
        if (entry == null) {
            return;
        }
        FriendPresence old = entry.presence;
        entry.presence = presence;
        // The offline message tracker is told of every change, including ones that show no toast.
        FriendOfflineMessageTracker.onPresenceChanged(uuid, presence);
        // OFFLINE to any other presence shows the toast; a change between two non-OFFLINE
        // presences, or to OFFLINE, does not.
        if (old == FriendPresence.OFFLINE && presence != FriendPresence.OFFLINE) {
            FriendOnlineToast.show(uuid, entry.nickname);
        }
        // The listener runs even when the new presence equals the old one.
        changed();
    }
}
