package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;

/**
 * Keeps other speedrun mods out of the way of sim worlds. Atum's auto-reset is only reachable
 * through AtumPrevent, which asks this class; StandardSettings and FastReset are not part of this
 * build, so their hooks do nothing.
 */
public final class SimCompatibleWorker {
    /**
     * Read by AtumPrevent: an Atum reset goes ahead only while this is set; nothing sets it true.
     */
    public static boolean APPROVED_ATUM_RESET = false;

    private static volatile boolean fastResetActive;

    private SimCompatibleWorker() {
    }

    /** Set while WorldCreator leaves or swaps a world. */
    public static void setFastResetActivate(boolean active) {
        fastResetActive = active;
    }

    public static boolean isFastResetActive() {
        return fastResetActive;
    }

    /** A sim world being built revokes any approved Atum reset. */
    public static void disableAtumResetting() {
        APPROVED_ATUM_RESET = false;
    }

    public static void standardSettingsInit() {
    }

    public static void standardSettingsTail(String worldName) {
    }

    /** True while a sim world runs or is being swapped. */
    public static boolean shouldAtumCancel() {
        return fastResetActive || WorldCreator.getInstance().isRunning();
    }

    /** An Atum reset asked for on the title screen is refused with a warning in the log. */
    public static boolean submitAtumWarning() {
        MCSRRankedSimulatorMod.LOGGER.warn("[SimCompatibleWorker] Atum auto-reset refused: worlds are made by the simulator");
        return true;
    }
}
