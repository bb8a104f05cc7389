package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.client.RankedClientSounds;
import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.gui.screen.RaceInfoScreen;
import com.example.mcsrranked.sim.gui.screen.race.RaceResultScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.local.LocalDataMerger;
import com.example.mcsrranked.sim.local.LocalSimulationData;
import com.example.mcsrranked.sim.local.MockWeeklyRaceData;
import com.example.mcsrranked.sim.local.WeeklyRaceCache;
import com.example.mcsrranked.sim.local.WeeklyRaceLeaderboardStore;
import com.example.mcsrranked.sim.model.RunTimer;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.file.ReplayRecordFile;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.world.TimerBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1928;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * State of one weekly race run. Fields are volatile because the client thread and the executor
 * both read them. The completed flag makes sure only one completion is processed.
 */
public final class WeeklyRace {

    private final int weekId;
    private volatile boolean active;
    private volatile boolean running;
    private volatile boolean practicing;
    private final AtomicBoolean completed = new AtomicBoolean(false);
    private volatile long startMs;
    private volatile int completedTimeMs;
    private volatile MockWeeklyRaceData.RaceInfo raceInfo;
    private volatile MockWeeklyRaceData.Record selectedGhost;
    private final List<RaceTimeline> currentTimelines = new ArrayList<>();

    /**
     * Until resetTimer is called, this timer has no world-load pause limit set.
     */
    private RunTimer runTimer = new RunTimer();
    private RaceFlag flags = RaceFlag.getDefault();
    private WeeklyRaceResult result;
    private Replay replay;
    private ReplayProcessor replayProcessor;

    // EN: Create weekly race state for the given week and race info.
    // RO: Creează starea weekly race pentru săptămâna și race info-ul date.
    public WeeklyRace(int weekId, MockWeeklyRaceData.RaceInfo raceInfo) {
        this.weekId = weekId;
        this.raceInfo = raceInfo;
        // The construction time is the last fallback for the final time in onComplete.
        this.startMs = System.currentTimeMillis();
        this.active = true;

        // Flags come from the race info when present, and otherwise stay at the defaults.
        if (raceInfo != null && raceInfo.seeds != null && raceInfo.seeds.flags != null) {
            this.flags = raceInfo.seeds.flags;
        }
    }

    public WeeklyRace(int weekId, boolean practicing, MockWeeklyRaceData.RaceInfo raceInfo) {
        this(weekId, raceInfo);
        this.practicing = practicing;
    }

    public int getWeekId() {
        return weekId;
    }

    public boolean isPractice() {
        return practicing;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPracticing() {
        return practicing;
    }

    public boolean isPlaying() {
        return running || practicing;
    }

    public int getCompletedTimeMs() {
        return completedTimeMs;
    }

    public MockWeeklyRaceData.RaceInfo getRaceInfo() {
        return raceInfo;
    }

    public MockWeeklyRaceData.Record getUser() {
        return raceInfo != null ? raceInfo.user : null;
    }

    public void setRaceInfo(MockWeeklyRaceData.RaceInfo raceInfo) {
        this.raceInfo = raceInfo;
        // If the race info or its flags are null, the previous flags are kept.
        if (raceInfo != null && raceInfo.seeds != null && raceInfo.seeds.flags != null) {
            this.flags = raceInfo.seeds.flags;
        }
    }

    // EN: Ghost record selected for replay, or null if none.
    // RO: Ghost-ul selectat pentru replay, sau null dacă nu există.
    public MockWeeklyRaceData.Record getSelectedGhost() {
        return selectedGhost;
    }

    public void setSelectedGhost(MockWeeklyRaceData.Record selectedGhost) {
        this.selectedGhost = selectedGhost;
    }

    public RaceFlag getFlags() {
        return flags;
    }

    public RunTimer getRunTimer() {
        return runTimer;
    }

    public List<RaceTimeline> getCurrentTimelines() {
        return this.currentTimelines;
    }

    public WeeklyRaceResult getResult() {
        return this.result;
    }

    public void setResult(WeeklyRaceResult result) {
        this.result = result;
    }

    // EN: Replace the run timer with a new one and set its world-load pause limit.
    // RO: Înlocuiește run timer-ul cu unul nou și setează limita de pauză la încărcarea lumii.
    public void resetTimer() {
        this.runTimer = new RunTimer();
        this.runTimer.setWorldLoadPauseLimit(3000L, 1);
    }

    // EN: Create a new replay with optional tracking and load the selected ghost replay if it exists.
    // RO: Creează un replay nou cu tracking opțional și încarcă replay-ul ghost-ului selectat dacă există.
    public void initReplay(boolean startTracking) {
        // Cleared first so that a failed or missing ghost leaves no processor from an earlier run.
        this.replayProcessor = null;
        this.replay = new Replay(MCSRRankedSimulatorClient.LOCAL_REPLAY_SIGNED_KEY != null ? MCSRRankedSimulatorClient.LOCAL_REPLAY_SIGNED_KEY : "");
        this.replay.getPersonalPlayerTracker().setActiveType(startTracking ? PersonalPlayerTracker.ActiveType.RACE : PersonalPlayerTracker.ActiveType.NONE);
        this.replay.getPersonalPlayerTracker().setRange(24);

        MockWeeklyRaceData.Record ghost = this.getSelectedGhost();

        // Without a ghost, or when its replay does not exist, only the fresh replay is set up.
        if (ghost == null || !ghost.replayExist) return;

        File replayFile = ReplayManager.downloadReplayFile(this, ghost);

        if (replayFile == null) return;

        try {
            // EN: Try to parse replay file.
            // RO: Incearca să parseze replay file-ul.
            ReplayRecordFile recordFile = ReplayManager.convertReplayFile(replayFile);
            ReplayProcessor replayProcessor = recordFile.getProcessor();
            // The ghost is loaded in ghost-only mode and left inactive.
            replayProcessor.enableGhostOnly();
            replayProcessor.setActive(false);

            this.replayProcessor = replayProcessor;
        } catch (Exception e) {
            MCSRRankedSimulatorMod.LOGGER.error("Weekly race ghost replay failed", e);
        }
    }

    // EN: Reset replay-related runtime state for current race.
    // RO: Resetează starea runtime legată de replay pentru race-ul curent.
    public void resetReplay() {
        if (this.replay != null) this.replay.reset();
        if (this.replayProcessor != null) this.replayProcessor.reset();
    }

    public Replay getReplay() {
        return this.replay;
    }

    public ReplayProcessor getReplayProcessor() {
        return this.replayProcessor;
    }

    public void setRunning(boolean running) {
        // Every change of running state, in either direction, drops the collected timelines.
        this.currentTimelines.clear();
        this.running = running;
    }

    public void setPracticing(boolean practicing) {
        this.practicing = practicing;
    }

    // EN: Build game-rule consumer based on flags.
    // RO: Construiește consumer-ul de game-rules pe baza flags.
    public Consumer<class_1928> getGameRuleConsumer() {
        // Flags are read through getFlags when the consumer runs, so flags changed later by
        // setRaceInfo take effect.
        return gameRules -> {
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.CLEAN_SPAWN_BLOCK_ENTITIES)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.CLEAN_SPAWN), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.GENERATE_ARTIFICIAL_LAVA_POOLS)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.GENERATE_ARTIFICIAL_LAVA_POOLS), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.NO_MONSTER_SPAWN_IN_BASTION)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.NO_MONSTER_SPAWN_IN_BASTION), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.STANDARDIZED_DRAGON_PATH), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.LOWER_DRAGON_FIRST_NODE)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.LOWER_DRAGON_FIRST_NODE), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.MODIFIED_LOOT_TABLES)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.MODIFIED_LOOT_TABLES), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.IMMEDIATELY_DRAGON_PERCH)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.IMMEDIATELY_DRAGON_PERCH), null);
            ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.UPDATED_RNG_VERSION)).method_20758(this.getFlags().isEnableFlag(RaceFlag.Type.UPDATED_RNG_VERSION), null);

            // Fixed overrides for the earliest weeks.
            if (this.weekId == 1) {
                ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH)).method_20758(true, null);
            }

            // These week overrides run after the flag-driven rules, so they win. Weeks 1 to 3
            // always get false here, and week 1 always gets the standardized dragon path.
            if (this.weekId <= 3) {
                ((class_1928.class_4310) gameRules.method_20746(RankedGameRules.STANDARDIZED_FORTRESS_SPAWN)).method_20758(false, null);
            }
        };
    }

    // EN: Promote runtime completion state and submit result centrally.
    // RO: Promovează starea de completare runtime și trimite rezultatul centralizat.
    public void onComplete() {
        // Only a running race can complete. compareAndSet lets a single caller through, so the
        // result is submitted only once.
        if (!this.isRunning() || !this.completed.compareAndSet(false, true)) return;

        this.running = false;
        this.practicing = false;

        // Fallback order is the bridge timer, then this race's timer, then the client's current
        // timer, then wall time since construction with a floor of 1000 ms. For example, if every
        // timer gives 0 and 400 ms have passed, the final time is 1000.
        long finalTime = TimerBridge.getElapsedMs();

        if (finalTime <= 0L) {
            finalTime = this.runTimer.getIGT();
        }

        if (finalTime <= 0L) {
            finalTime = MCSRRankedSimulatorClient.getCurrentTimer().map(RunTimer::getIGT).orElse(0L);
        }

        if (finalTime <= 0L) {
            finalTime = Math.max(1000L, System.currentTimeMillis() - this.startMs);
        }

        // Times above Integer.MAX_VALUE ms are stored as that value, while the result keeps the
        // full long.
        this.completedTimeMs = (int) Math.min(Integer.MAX_VALUE, finalTime);
        WeeklyRaceResult raceResult = new WeeklyRaceResult(this, finalTime);

        this.setResult(raceResult);
        raceResult.submit(0);

        // EN: Compute whether this clear is a strict new best before local/cache updates alter stored times.
        // RO: Calculează dacă acest clear este un best strict înainte de a altera valorile locale/cache.
        MockWeeklyRaceData.Record prevUser = this.getUser();
        // Without a previous user record, a clear is never counted as a new best.
        boolean newBest = prevUser != null && prevUser.timeMs > finalTime;

        // EN: Store the completion time locally and in the leaderboard store.
        // RO: Salvează timpul de completare local și în leaderboard store.
        LocalSimulationData.setWeeklyRaceTimeMs(this.weekId, this.completedTimeMs);
        WeeklyRaceLeaderboardStore.recordLocalFinish(this.weekId, this.completedTimeMs);

        // EN: Merge the completion into the race info, then apply the stored leaderboard to it.
        // RO: Îmbină completarea în race info, apoi aplică leaderboard-ul salvat peste el.
        if (this.raceInfo != null) {
            // The completion is merged first and the stored leaderboard is applied on top of it.
            // Reversing these steps would change which data wins.
            MockWeeklyRaceData.RaceInfo merged = LocalDataMerger.mergeWeeklyRace(this.raceInfo);
            if (merged != null) {
                this.setRaceInfo(WeeklyRaceLeaderboardStore.applyToRaceInfo(merged));
            }
        }

        this.refreshRaceCacheAsync();

        // EN: Show result screen + completion title, then play the end sound and mark the screen as ended asynchronously.
        // RO: Afișează ecranul de rezultat + titlul de final, apoi redă sunetul de final și marchează ecranul ca terminat asincron.
        class_310 client = class_310.method_1551();

        // Without a client, the time is stored and submitted, but no screen or sound follows.
        if (client == null) return;

        // finalTime is reassigned above, so the lambda needs an effectively final copy.
        final long displayTime = finalTime;
        RaceResultScreen raceResultScreen = new RaceResultScreen(new RaceInfoScreen(null, this.weekId), this);

        // Screen and HUD changes must run on the client thread.
        client.execute(() -> {
            client.method_1507(raceResultScreen);
            showCompletionTitles(client, displayTime, newBest);
        });

        // The sound plays about 1 s after completion and markEnd runs about 10 s after. An
        // interrupt skips the rest and restores the interrupt flag.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
            try {
                Thread.sleep(1000);
                RankedClientSounds.playEndSound();
                Thread.sleep(9000);

                if (client != null) client.execute(raceResultScreen::markEnd);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        });
    }

    // EN: Show the completion title and final-time subtitle on the HUD.
    // RO: Afișează titlul de completare și subtitle-ul cu timpul final în HUD.
    private static void showCompletionTitles(class_310 client, long finalTime, boolean newBest) {
        // If there is no HUD, no title is shown.
        if (client.field_1705 == null) return;

        class_2561 title = newBest
                ? new class_2588("projectelo.title.new_best").method_27695(class_124.field_1065, class_124.field_1067)
                : new class_2588("projectelo.title.completed").method_27695(class_124.field_1060, class_124.field_1067);

        class_2561 subtitle = new class_2588("projectelo.text.match.final_time")
                .method_10852(new class_2585(String.format(" (%s)", TimeFormatUtils.timeToStringFormat(finalTime))).method_27692(class_124.field_1065));

        client.field_1705.method_1763(title, null, 0, 0, 0);
        client.field_1705.method_1763(null, subtitle, 0, 0, 0);
        client.field_1705.method_1763(null, null, 20, 120, 20);
    }

    // EN: Handle leave-world behavior by stopping active run state.
    // RO: Gestionează ieșirea din lume prin oprirea stării active a run-ului.
    public void onWorldLeft() {
        // A race that is completed or not playing is left unchanged.
        if (this.completed.get() || !this.isPlaying()) return;

        // EN: Mark race stopped while preserving completed flag.
        // RO: Marchează race-ul ca oprit păstrând flag-ul de completed.
        this.running = false;
        this.practicing = false;
    }

    public void forfeit() {
        // Unlike onWorldLeft, this clears both states even after completion and never touches the
        // completed flag.
        this.running = false;
        this.practicing = false;
    }

    // EN: Reload the weekly race cache for this week asynchronously.
    // RO: Reîncarcă asincron cache-ul weekly race pentru această săptămână.
    private void refreshRaceCacheAsync() {
        // Runs on the executor so that completion does not wait for the cache reload.
        MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> WeeklyRaceCache.load(this.weekId));
    }

}
