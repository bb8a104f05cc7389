/*
 * Decides whether the running client session counts as online. A non-blank username plus an access
 * token that, trimmed, is non-empty, not "0" and at least 16 characters returns true at once;
 * otherwise the profile UUID decides. Any missing piece or exception yields false.
 */
package com.example.mcsrranked.sim.session;

import java.util.UUID;

import net.minecraft.class_310;

/**
 * Offline / online session detection (UUID fallback when the access token does not look valid).
 */
public final class PlayerSessionMode {
    private PlayerSessionMode() {
    }

    public static boolean isCurrentSessionOnlineMode() {
        class_310 minecraftClient = class_310.method_1551();
        if (minecraftClient == null || minecraftClient.method_1548() == null) {
            return false;
        }

        String username = minecraftClient.method_1548().method_1676();
        if (username == null || username.trim().isEmpty()) {
            return false;
        }

        try {
            String accessToken = minecraftClient.method_1548().method_1674();
            if (accessToken == null) {
                return false;
            }

            accessToken = accessToken.trim();
            // A token of "0" or of 10 characters does not return false here; it falls through to
            // the UUID check below.
            if (!accessToken.isEmpty() && !"0".equals(accessToken) && accessToken.length() >= 16) {
                return true;
            }
        } catch (Exception exception) {
            return false;
        }

        try {
            UUID uuid = minecraftClient.method_1548().method_1677().getId();
            // Version 3 is the name-based kind made by UUID.nameUUIDFromBytes, so such ids count
            // as offline.
            return uuid != null && uuid.version() != 3;
        } catch (Exception exception) {
            return false;
        }
    }
}
