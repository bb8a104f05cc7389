package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.session.SessionUuidHelper;

import java.util.UUID;

/**
 * UUID of the player on this machine.
 */
public final class LocalPlayerIdentity {
    private LocalPlayerIdentity() {
    }

    /**
     * The session profile UUID, or null. Never reads LocalProfileStore, which calls this while it
     * loads.
     */
    public static UUID peekSessionUuid() {
        return SessionUuidHelper.resolveProfileId();
    }

    /**
     * Never null: the session UUID, then the UUID the profile remembers, then the demo account.
     */
    public static UUID resolve() {
        UUID session = peekSessionUuid();
        if (session != null) {
            return session;
        }
        UUID stored = LocalProfileStore.getRememberedPlayerUuid();
        return stored != null ? stored : DemoAccount.UUID;
    }
}
