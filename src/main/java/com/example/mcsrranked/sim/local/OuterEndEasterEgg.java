/*
 * Stages a special match for a local player whose matchmaking elo resolves below zero: an opponent
 * with a fixed UUID whose shown nickname and elo change on timed refreshes, a toast on world
 * entry, and a forfeit when the local player dies. The display helpers return ordinary players'
 * own values and vary output only for that UUID. Shown values are cached in volatile fields and
 * regenerated at most every 250 ms (nickname) and 500 ms (elo). createRankedOpponent zeroes the
 * timestamps so the next read regenerates both. An atomic flag allows one death forfeit until
 * resetDeathForfeitGate clears it.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.gui.OuterEndAdvancementToast;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerStatus;
import com.example.mcsrranked.sim.model.PlayerTier;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * Easter egg for a negative matchmaking elo: ranked match against a glitched opponent with a garbled
 * nickname and flickering elo, an advancement toast on world entry, and forfeit on local death.
 */
public final class OuterEndEasterEgg {

    /**
     * A name-based UUID from fixed bytes, so isGlitchOpponent recognises every opponent that
     * createRankedOpponent builds.
     */
    public static final UUID GLITCH_OPPONENT_UUID =
        UUID.nameUUIDFromBytes("".getBytes());

    private static final int NICK_REFRESH_MS = 250;
    private static final int ELO_REFRESH_MS = 500;
    private static final char[] GARBLE_POOL =
        "".toCharArray();

    /**
     * Cached display values shared across threads; each is replaced only after its refresh
     * interval has passed.
     */
    private static volatile String cachedNickname = "???";
    private static volatile long cachedNicknameAt;
    private static volatile int cachedElo;
    private static volatile long cachedEloAt;
    private static final AtomicBoolean deathForfeitDispatched = new AtomicBoolean(false);

    private OuterEndEasterEgg() {
    }

    public static boolean shouldTrigger(OnlinePlayer local) {
        return MatchmakingEloResolver.resolveTriggerElo(local) < 0;
    }

    public static boolean isGlitchOpponent(OnlinePlayer player) {
        return player != null && GLITCH_OPPONENT_UUID.equals(player.getUUID());
    }

    public static OnlinePlayer createRankedOpponent() {
        // Zeroing the timestamps makes the new opponent's first display call generate fresh
        // values.
        resetDisplayCache();
        return new OnlinePlayer(
            GLITCH_OPPONENT_UUID,
            "???",
            -1,
            0,
            "xx",
            PlayerTier.UNRATED,
            false,
            false,
            PlayerStatus.ONLINE
        );
    }

    public static String displayNickname(OnlinePlayer player) {
        if (!isGlitchOpponent(player)) {
            return player == null ? "" : player.getNickname();
        }

        long now = System.currentTimeMillis();
        // Example: with a value cached at 1000, a call at 1200 returns the cached value and a call
        // at 1250 regenerates it.
        if (now - cachedNicknameAt >= NICK_REFRESH_MS) {
            cachedNickname = generateGarbledNickname();
            cachedNicknameAt = now;
        }
        return cachedNickname;
    }

    public static int displayElo(OnlinePlayer player) {
        if (!isGlitchOpponent(player)) {
            return player == null ? 0 : player.getElo();
        }

        long now = System.currentTimeMillis();
        if (now - cachedEloAt >= ELO_REFRESH_MS) {
            // The upper bound is exclusive, so shown values range from 0 to 3000.
            cachedElo = ThreadLocalRandom.current().nextInt(0, 3001);
            cachedEloAt = now;
        }
        return cachedElo;
    }

    public static void showWorldEntryToast(class_310 client) {
        if (client == null) {
            return;
        }
        // The toast is queued on the client's executor rather than added on the calling thread.
        client.execute(() -> client.method_1566().method_1999(
            new OuterEndAdvancementToast(new class_2588("mcsrranked_simulator.outer_end_easter_egg.advancement_title"))
        ));
    }

    public static void resetDeathForfeitGate() {
        deathForfeitDispatched.set(false);
    }

    /** Forfeits the easter egg match when the local player dies; runs on the client thread. */
    public static void forfeitMatchOnDeath() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        Runnable action = () -> MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!shouldForfeitOnDeath(match)) {
                return;
            }
            // The gate is claimed only after eligibility passes, so an ineligible death does not
            // use it up.
            if (!deathForfeitDispatched.compareAndSet(false, true)) {
                return;
            }

            MCSRRankedSimulatorMod.LOGGER.info(
                "[OuterEndEasterEgg] Local death -> forfeit match"
            );
            LocalRankedSimulator.getInstance().emit("p$forfeit");
        });

        // Already on the client thread the action runs at once; otherwise it is queued, so the
        // match checks and the emit always run on that thread.
        if (client.method_18854()) {
            action.run();
        } else {
            client.execute(action);
        }
    }

    /**
     * Requires a ranked match flagged as this easter egg that is still playing, with no local
     * forfeit, no local completion and no result.
     */
    public static boolean shouldForfeitOnDeath(OnlineMatch match) {
        if (match == null || match.getType() != MatchType.RANKED || !match.isNegativeEloOuterEndEasterEgg()) {
            return false;
        }
        return match.getStatus().isPlaying()
            && !match.hasLocalForfeited()
            && !match.isLocalCompleted()
            && match.getResult() == null;
    }

    /**
     * Zero timestamps make the next display call regenerate both values.
     */
    private static void resetDisplayCache() {
        cachedNicknameAt = 0L;
        cachedEloAt = 0L;
    }

    private static String generateGarbledNickname() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // nextInt(10) yields 0–9, so names are 6 to 15 characters long.
        int len = 6 + random.nextInt(10);
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(GARBLE_POOL[random.nextInt(GARBLE_POOL.length)]);
        }
        return sb.toString();
    }
}
