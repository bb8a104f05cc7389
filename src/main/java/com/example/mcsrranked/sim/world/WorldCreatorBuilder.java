/*
 * Gathers the seeds, queue settings, game-mode flags and callbacks for one WorldCreator through
 * chained setters, each returning the builder itself. build() then passes them all, by position,
 * to WorldCreator's constructor. Every callback field starts as a no-op lambda, so a hook whose
 * setter is never called reaches WorldCreator as a no-op rather than null. Only the overworld and
 * nether seeds are fixed at construction. Setters may be called in any order and more than once;
 * the last call wins, except for game-rule consumers, which accumulate.
 */
package com.example.mcsrranked.sim.world;

import java.util.function.Consumer;

import net.minecraft.class_1928;
import net.minecraft.class_1934;

/**
 * Collects a WorldCreator's settings. Touches no Minecraft state, so WorldCreator can build its
 * first instance while the class loads.
 */
public class WorldCreatorBuilder {
    private final long overworldSeed;
    private final long netherSeed;
    private long theEndSeed;
    private long rngSeed;

    /**
     * Zero unless setQueueSettings is called.
     */
    private int serverCount;
    /**
     * Thread.NORM_PRIORITY is 5, so queued worlds use the normal thread priority when
     * setQueueSettings is never called.
     */
    private int queuePriority = Thread.NORM_PRIORITY;

    private boolean spectate;
    /** Null means survival, and lets a cheat switch choose creative (see WorldCreator). */
    private class_1934 defaultGameMode;
    private boolean hardcore;
    private boolean allowCommands;

    private WorldCreator.TimerInitializer timerConsumer = (timer, serverInfo) -> {
    };
    /**
     * Final and with no setter, so build() always passes this no-op.
     */
    private final WorldCreator.DataPacksModifier dataPacksModifier = (enabled, disabled) -> {
    };
    private Runnable afterServerSetup = () -> {
    };
    private Runnable beforeReset = () -> {
    };
    private Runnable beforeLeave = () -> {
    };
    private Consumer<class_1928> gameRulesConsumer = rules -> {
    };
    private Consumer<WorldCreator> beforeJoin = creator -> {
    };

    /** The end and RNG seeds default to the overworld seed. */
    public WorldCreatorBuilder(long overworldSeed, long netherSeed) {
        this.overworldSeed = overworldSeed;
        this.netherSeed = netherSeed;
        // Copying the overworld seed here means the end and RNG seeds match it unless their
        // setters are called; for example, new WorldCreatorBuilder(7, 9) yields an end seed of 7,
        // an RNG seed of 7 and a nether seed of 9.
        this.theEndSeed = overworldSeed;
        this.rngSeed = overworldSeed;
    }

    public WorldCreatorBuilder setTheEndSeed(long theEndSeed) {
        this.theEndSeed = theEndSeed;
        return this;
    }

    public WorldCreatorBuilder setRNGSeed(long rngSeed) {
        this.rngSeed = rngSeed;
        return this;
    }

    /**
     * serverCount extra worlds are built ahead; queuePriority is their threads' priority and must
     * lie in 1..10.
     */
    public WorldCreatorBuilder setQueueSettings(int serverCount, int queuePriority) {
        this.serverCount = serverCount;
        this.queuePriority = queuePriority;
        return this;
    }

    public WorldCreatorBuilder setTimerConsumer(WorldCreator.TimerInitializer timerConsumer) {
        this.timerConsumer = timerConsumer;
        return this;
    }

    public WorldCreatorBuilder setJoinConsumer(Consumer<WorldCreator> beforeJoin) {
        this.beforeJoin = beforeJoin;
        return this;
    }

    public WorldCreatorBuilder setBeforeLeave(Runnable beforeLeave) {
        this.beforeLeave = beforeLeave;
        return this;
    }

    public WorldCreatorBuilder setBeforeReset(Runnable beforeReset) {
        this.beforeReset = beforeReset;
        return this;
    }

    public WorldCreatorBuilder setAfterServerSetup(Runnable afterServerSetup) {
        this.afterServerSetup = afterServerSetup;
        return this;
    }

    /**
     * No method clears this flag once it is set.
     */
    public WorldCreatorBuilder spectate() {
        this.spectate = true;
        return this;
    }

    public WorldCreatorBuilder setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
        return this;
    }

    public WorldCreatorBuilder setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
        return this;
    }

    public WorldCreatorBuilder setDefaultGameMode(class_1934 defaultGameMode) {
        this.defaultGameMode = defaultGameMode;
        return this;
    }

    /** Consumers run in the order added, each on the fresh game rules of every world built. */
    public WorldCreatorBuilder addGameRulesConsumer(Consumer<class_1928> consumer) {
        // andThen chains onto the consumer already stored. After adding A and then B, each world's
        // rules pass through the initial no-op, then A, then B. Assigning the new consumer instead
        // would drop the earlier ones.
        this.gameRulesConsumer = this.gameRulesConsumer.andThen(consumer);
        return this;
    }

    /**
     * The trailing argument is always false for a creator made by this builder.
     */
    public WorldCreator build() {
        return new WorldCreator(
                overworldSeed,
                netherSeed,
                theEndSeed,
                rngSeed,
                serverCount,
                queuePriority,
                spectate,
                defaultGameMode,
                hardcore,
                allowCommands,
                timerConsumer,
                dataPacksModifier,
                afterServerSetup,
                beforeReset,
                beforeLeave,
                gameRulesConsumer,
                beforeJoin,
                false
        );
    }
}
