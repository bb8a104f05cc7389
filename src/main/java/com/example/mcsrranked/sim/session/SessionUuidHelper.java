/*
 * Reads the id of the current client session's profile, returning null when the client, session or
 * profile is absent or reading it throws.
 */
package com.example.mcsrranked.sim.session;

import java.util.UUID;

import net.minecraft.class_310;

/**
 * Client-side Minecraft session / profile UUID helpers.
 */
public final class SessionUuidHelper {
    private SessionUuidHelper() {
    }

    public static UUID resolveProfileId() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1548() == null) {
            return null;
        }

        try {
            if (client.method_1548().method_1677() == null) {
                return null;
            }

            return client.method_1548().method_1677().getId();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Plain alias of resolveProfileId with the same null-on-failure result.
     */
    public static UUID resolveCurrent() {
        return resolveProfileId();
    }
}
