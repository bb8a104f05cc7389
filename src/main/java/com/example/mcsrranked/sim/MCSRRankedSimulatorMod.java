/*
 * Fabric main entrypoint: initialisation calls RankedGameRules.register(), which loads that class
 * so its game rules get registered; LOGGER is the mod-wide log.
 */
package com.example.mcsrranked.sim;

import com.example.mcsrranked.sim.config.RankedGameRules;
import net.fabricmc.api.ModInitializer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCSRRankedSimulatorMod implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger("MCSRRankedSimulator");

    @Override
    public void onInitialize() {
        RankedGameRules.register();
    }
}
