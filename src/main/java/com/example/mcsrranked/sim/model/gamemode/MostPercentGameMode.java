/*
 * Holds the most-percent mode settings and converts them to and from the payload form. The payload
 * constructor reads three fields in the order toDataString writes them. Values read from a payload
 * pass through the same clamping setters a caller would use.
 */
package com.example.mcsrranked.sim.model.gamemode;

import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.util.EasyBitFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Most-percent mode: players are ranked by score, with an elimination time (seconds) and the
 * number of players eliminated each time.
 */
public final class MostPercentGameMode extends GameMode {

    private int eliminationTime = 0;
    /**
     * Defaults are no elimination time, 15 players per elimination, score reset off and score
     * display on; a payload that lacks a field keeps these values.
     */
    private int eliminationPlayers = 15;
    private boolean enableResetScore = false;
    private boolean enableDisplayScore = true;

    public MostPercentGameMode() {
        super("most");
    }

    /**
     * Reads toDataString's fields in order; missing ones keep their defaults.
     */
    public MostPercentGameMode(@Nullable SocketPayload payload) {
        this();

        if (payload == null || !payload.hasNext()) return;

        // A negative time read here becomes 0 through the setter.
        this.setEliminationTime(payload.getNextInteger());

        if (payload.hasNext()) {
            this.setEliminationPlayers(payload.getNextInteger());
        }

        // Bit 0 reset score, bit 1 display score, as written by toDataString.
        if (payload.hasNext()) {
            EasyBitFlag flags = new EasyBitFlag(payload.getNextInteger());

            // When the payload ends before this field, both flags keep their defaults, so display
            // stays on and reset stays off.
            this.enableResetScore = flags.includeValue(0);
            this.enableDisplayScore = flags.includeValue(1);
        }
    }

    public int getEliminationTime() {
        return this.eliminationTime;
    }

    public void setEliminationTime(int eliminationTime) {
        this.eliminationTime = Math.max(0, eliminationTime);
    }

    public int getEliminationPlayers() {
        return this.eliminationPlayers;
    }

    /**
     * Clamped to 1..100.
     */
    public void setEliminationPlayers(int eliminationPlayers) {
        // Example: 0 becomes 1 and 250 becomes 100.
        this.eliminationPlayers = Math.max(1, Math.min(100, eliminationPlayers));
    }

    public boolean isEnableResetScore() {
        return this.enableResetScore;
    }

    public void setEnableResetScore(boolean enableResetScore) {
        this.enableResetScore = enableResetScore;
    }

    public boolean isEnableDisplayScore() {
        return this.enableDisplayScore;
    }

    public void setEnableDisplayScore(boolean enableDisplayScore) {
        this.enableDisplayScore = enableDisplayScore;
    }

    @Override
    public String toDataString() {
        // The flag starts empty, so only the two bits set below appear in the value; the bit order
        // must match the one the payload constructor reads.
        EasyBitFlag flags = new EasyBitFlag(0);
        flags.updateValue(0, this.enableResetScore);
        flags.updateValue(1, this.enableDisplayScore);

        // "eliminationTime:eliminationPlayers:flagValue", without the type tag.
        return this.eliminationTime + ":" + this.eliminationPlayers + ":" + flags.getFlagValue();
    }

}
