/*
 * Holds the settings for the scout game mode: a scout time, five boolean options packed into bit
 * flags, and a runtime scouting state that is never serialized. The payload constructor reads the
 * scout time and then one flag integer, and toDataString writes them back as "time:flags" using
 * the same bit indices, so the two must change together. onBeforeJoinWorld grants cheats only
 * while scouting, onTimerInitialize may reset the run timer after the base setup, and seed changes
 * are always refused.
 */
package com.example.mcsrranked.sim.model.gamemode;

import com.example.mcsrranked.sim.local.SocketPayload;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.util.EasyBitFlag;
import com.example.mcsrranked.sim.world.WorldCreator;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class ScoutRouteGameMode extends GameMode {

    /**
     * Defaults to 900 (15 * 60) when no payload value is given.
     */
    private int scoutTime = 15 * 60;
    private boolean enableFreeScout = false;
    private boolean enableCheat = true;
    private boolean enableSeed = true;
    private boolean allowMultipleCompletions = false;
    private boolean resetTimer = false;
    private boolean scouting = false;

    public ScoutRouteGameMode() {
        super("scout");
    }

    public ScoutRouteGameMode(@Nullable SocketPayload payload) {
        this();

        // A null or empty payload leaves every field at its default.
        if (payload == null || !payload.hasNext()) return;

        this.scoutTime = payload.getNextInteger();

        // When only the time is sent, the flags keep their defaults: cheat and seed on, the rest
        // off.
        if (payload.hasNext()) {
            EasyBitFlag flags = new EasyBitFlag(payload.getNextInteger());

            // Bits 0 to 4 must match the indices used in toDataString, or a round trip would swap
            // options.
            this.enableCheat = flags.includeValue(0);
            this.enableSeed = flags.includeValue(1);
            this.enableFreeScout = flags.includeValue(2);
            this.allowMultipleCompletions = flags.includeValue(3);
            this.resetTimer = flags.includeValue(4);
        }
    }

    public int getScoutTime() {
        return this.scoutTime;
    }

    public void setScoutTime(int scoutTime) {
        // Negative values become 0; the payload constructor does not clamp.
        this.scoutTime = Math.max(0, scoutTime);
    }

    public boolean isEnableFreeScout() {
        return this.enableFreeScout;
    }

    public void setEnableFreeScout(boolean enableFreeScout) {
        this.enableFreeScout = enableFreeScout;
    }

    public boolean isEnableCheat() {
        return this.enableCheat;
    }

    public void setEnableCheat(boolean enableCheat) {
        this.enableCheat = enableCheat;
    }

    public boolean isEnableSeed() {
        return this.enableSeed;
    }

    public void setEnableSeed(boolean enableSeed) {
        this.enableSeed = enableSeed;
    }

    public boolean isAllowMultipleCompletions() {
        return this.allowMultipleCompletions;
    }

    public void setAllowMultipleCompletions(boolean allowMultipleCompletions) {
        this.allowMultipleCompletions = allowMultipleCompletions;
    }

    public boolean shouldResetTimer() {
        return resetTimer;
    }

    public void setResetTimer(boolean resetTimer) {
        this.resetTimer = resetTimer;
    }

    public boolean isScouting() {
        return this.scouting;
    }

    public void setScouting(boolean scouting) {
        this.scouting = scouting;
    }

    @Override
    public void onBeforeJoinWorld(WorldCreator worldCreator) {
        if (Objects.isNull(worldCreator)) return;

        // Both conditions are needed: with enableCheat true but scouting false, cheats are turned
        // off.
        worldCreator.setEnableCheat(this.isScouting() && this.enableCheat);
    }

    @Override
    public void onTimerInitialize(OnlineMatch onlineMatch) {
        // The base ranked timer setup runs before the null check and the optional reset.
        super.onTimerInitialize(onlineMatch);

        if (Objects.isNull(onlineMatch)) return;

        // EN: Reset the run timer when multiple completions are allowed and the player already completed or a reset is requested, outside scouting and after the match start.
        // RO: Resetăm timerul cand sunt permise completari multiple si user-ul a mai completat sau se cere reset, in afara scoutingului si dupa startul meciului.
        if (this.isAllowMultipleCompletions() && (onlineMatch.hasLocalCompleted() || this.shouldResetTimer()) && !this.isScouting() && System.currentTimeMillis() > onlineMatch.getStartTimeMs()) {
            onlineMatch.getRunTimer().reset();
        }
    }

    @Override
    public boolean enableSeedChange() {
        // EN: Scout mode does not allow seed changes.
        // RO: Modul scout nu permite schimbarea seedului.
        return false;
    }

    @Override
    public String toDataString() {
        EasyBitFlag flags = new EasyBitFlag(0);
        flags.updateValue(0, this.enableCheat);
        flags.updateValue(1, this.enableSeed);
        flags.updateValue(2, this.enableFreeScout);
        flags.updateValue(3, this.allowMultipleCompletions);
        flags.updateValue(4, this.resetTimer);

        // With default fields this yields "900:" followed by the flag integer holding bits 0 and
        // 1.
        return this.scoutTime + ":" + flags.getFlagValue();
    }

}
