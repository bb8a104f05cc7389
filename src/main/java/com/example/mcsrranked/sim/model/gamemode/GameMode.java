package com.example.mcsrranked.sim.model.gamemode;

import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.world.TimerBridge;
import com.example.mcsrranked.sim.world.WorldCreator;

import org.jetbrains.annotations.Nullable;

/**
 * Base for all game modes. A subclass passes its type tag, and the hooks default to no extra data,
 * the ranked timer and seed changes allowed.
 */
public abstract class GameMode {

    public static GameMode nextGameMode(GameMode gameMode) {
        return next(gameMode);
    }

    /**
     * Cycles Default, then Scout, then MostPercent, then back to Default. Any other mode, and
     * null, maps to Default because instanceof is false for null.
     */
    public static GameMode next(GameMode gameMode) {
        if (gameMode instanceof DefaultGameMode) {
            return new ScoutRouteGameMode();
        }

        if (gameMode instanceof ScoutRouteGameMode) {
            return new MostPercentGameMode();
        }

        return new DefaultGameMode();
    }

    /**
     * The first payload entry is the type tag, and whatever follows it goes to that mode's
     * constructor. A null payload, an empty payload or an unknown tag gives Default.
     */
    public static GameMode fromPayload(@Nullable SocketPayload payload) {
        if (payload == null || !payload.hasNext()) {
            return new DefaultGameMode();
        }

        String type = payload.getNextString();

        if ("most".equals(type)) {
            return new MostPercentGameMode(payload);
        }

        if ("scout".equals(type)) {
            return new ScoutRouteGameMode(payload);
        }

        return new DefaultGameMode();
    }

    private final String type;

    protected GameMode(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    // EN: Serialize extra game-mode settings to a data string.
    // RO: Serializează setările suplimentare ale game mode într-un string de date.
    public String toDataString() {
        return "";
    }

    // EN: Apply game-mode specific settings to the world creator before joining a world.
    // RO: Aplică setările specifice game mode pe world creator înainte de join într-o lume.
    public void onBeforeJoinWorld(WorldCreator worldCreator) {}

    // EN: Initialize timer state for this game mode.
    // RO: Inițializează starea timerului pentru acest game mode.
    public void onTimerInitialize(OnlineMatch onlineMatch) {
        TimerBridge.initializeRankedTimer(onlineMatch);
    }

    // EN: Indicate whether seed changes are allowed for this game mode.
    // RO: Indică dacă schimbarea seedului este permisă pentru acest game mode.
    public boolean enableSeedChange() {
        return true;
    }

}
