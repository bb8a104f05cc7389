package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.local.LocalRankedSimulator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Submits a finished weekly race run: p$race_end [weekId, finalTimeMs, phase], answered by
 * p$race_phase with the next phase, which is submitted in turn until the server stops answering.
 */
public class WeeklyRaceResult {
    private static final AtomicBoolean LISTENING = new AtomicBoolean(false);
    private static volatile WeeklyRaceResult submitting;

    private final WeeklyRace race;
    private final long finalTimeMs;

    public WeeklyRaceResult(WeeklyRace race, long finalTimeMs) {
        this.race = race;
        this.finalTimeMs = finalTimeMs;
    }

    public void submit(int phase) {
        LocalRankedSimulator simulator = LocalRankedSimulator.getInstance();
        if (LISTENING.compareAndSet(false, true)) {
            simulator.on("p$race_phase", payload -> {
                WeeklyRaceResult result = submitting;
                if (result != null) {
                    result.submit(payload.getNextInteger());
                }
            });
        }
        submitting = this;
        simulator.emit("p$race_end", race.getWeekId(), finalTimeMs, phase);
    }
}
