/*
 * Holds mutable friend preferences with their defaults: friend requests, invites and message
 * toasts on, sound volume 1.0, and presence ONLINE.
 */
package com.example.mcsrranked.sim.friends;

public final class FriendSettings {
    public boolean allowFriendRequests = true;
    public boolean allowFriendInvites = true;
    public boolean friendMessageToast = true;
    public float friendSoundVolume = 1.0F;
    public com.example.mcsrranked.sim.friends.FriendPresence presenceStatus = com.example.mcsrranked.sim.friends.FriendPresence.ONLINE;
}
