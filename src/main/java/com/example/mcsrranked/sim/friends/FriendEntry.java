/*
 * Holds one friend-list row. uuid, nickname, country, systemOfficial and addedAtMs are final,
 * while presence and allowFriendInvites can be updated in place. The shorter constructors chain to
 * the seven-argument one, which sets allowFriendInvites to true and systemOfficial to false unless
 * they are given.
 */
package com.example.mcsrranked.sim.friends;

import java.util.UUID;

public final class FriendEntry {
    public final UUID uuid;
    public final String nickname;
    public final String country;
    public FriendPresence presence;
    /**
     * The full constructor always overwrites this initializer, so the true default only shows
     * through the two shorter constructors.
     */
    public boolean allowFriendInvites = true;
    public final boolean systemOfficial;
    public final long addedAtMs;

    public FriendEntry(UUID uuid, String nickname, String country, FriendPresence presence, long addedAtMs) {
        this(uuid, nickname, country, presence, addedAtMs, true, false);
    }

    public FriendEntry(UUID uuid, String nickname, String country, FriendPresence presence, long addedAtMs, boolean allowFriendInvites) {
        this(uuid, nickname, country, presence, addedAtMs, allowFriendInvites, false);
    }

    public FriendEntry(UUID uuid, String nickname, String country, FriendPresence presence, long addedAtMs, boolean allowFriendInvites, boolean systemOfficial) {
        this.uuid = uuid;
        this.nickname = nickname;
        this.country = country;
        this.presence = presence;
        this.allowFriendInvites = allowFriendInvites;
        this.systemOfficial = systemOfficial;
        this.addedAtMs = addedAtMs;
    }
}
