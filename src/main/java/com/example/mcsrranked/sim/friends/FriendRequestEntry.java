/*
 * Holds one immutable friend request: a numeric id plus the requester's UUID, nickname and
 * country, all set once in the constructor.
 */
package com.example.mcsrranked.sim.friends;

import java.util.UUID;

public final class FriendRequestEntry {
    public final long id;
    public final UUID requesterUuid;
    public final String requesterNickname;
    public final String country;

    public FriendRequestEntry(long id, UUID requesterUuid, String requesterNickname, String country) {
        this.id = id;
        this.requesterUuid = requesterUuid;
        this.requesterNickname = requesterNickname;
        this.country = country;
    }
}
