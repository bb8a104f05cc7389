package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.OnlinePlayer;

/**
 * Applies the stored sponsor role (0 none, 1 stone, 2 iron, 3 diamond pickaxe) to the local
 * player, whose role the permission checks read. It grants nothing beyond the stored role.
 */
public final class LocalSponsorPermissionService {
    private LocalSponsorPermissionService() {
    }

    /** Values outside 0..3 count as no role. */
    public static void applyLocalRoleType(int roleType) {
        int role = roleType >= 0 && roleType <= 3 ? roleType : 0;
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local != null && local.getRoleType() != role) {
            local.setRoleType(role);
        }
    }
}
