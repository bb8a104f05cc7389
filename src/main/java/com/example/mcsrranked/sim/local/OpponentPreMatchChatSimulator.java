/*
 * Schedules chat lines from the simulated opponent on the simulator's scheduler. Countdown start
 * and the player's chat messages call in; each path checks the match and the opponent, rolls a
 * chance, and passes text to send. At fire time, send checks again that the same operation and
 * match are still current before replying as p$chat. greetedMatch and answeredMatch remember the
 * last match greeted or answered, so each happens at most once per match. cancel stops every
 * queued line that has not started.
 */
package com.example.mcsrranked.sim.local;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Chat from the simulated ranked/casual opponent before the run: sometimes a greeting during the
 * pre-match countdown, an answer to the player's "gl", and in the Outer End match the glitched
 * opponent echoing the player's words scrambled.
 */
public final class OpponentPreMatchChatSimulator {
    private static final String[] GREETINGS = {"gl", "glhf", "gl hf", "good luck"};
    private static final String[] GL_ANSWERS = {"gl", "you too", "u2", "glhf"};
    /**
     * The pattern is matched against the trimmed, lower-cased message and allows trailing '!', '.'
     * or spaces. "GL!!" matches, "gl everyone" does not.
     */
    private static final Pattern GL_PATTERN = Pattern.compile("^(gl|glhf|gl hf|good ?luck)[!. ]*$");
    /**
     * Probability that a greeting is sent; ANSWER_CHANCE is the same for answering the player's
     * "gl".
     */
    private static final double GREETING_CHANCE = 0.6;
    private static final double ANSWER_CHANCE = 0.85;

    /**
     * A copy-on-write list, so cancel can iterate while send adds futures from other threads; it
     * is emptied only by cancel.
     */
    private static final CopyOnWriteArrayList<ScheduledFuture<?>> pending = new CopyOnWriteArrayList<>();
    /**
     * Compared by reference, so a new OnlineMatch object counts as a new match even for the same
     * game.
     */
    private static volatile OnlineMatch greetedMatch;
    private static volatile OnlineMatch answeredMatch;

    private OpponentPreMatchChatSimulator() {
    }

    public static void cancel() {
        for (ScheduledFuture<?> task : pending) {
            task.cancel(false);
        }
        pending.clear();
    }

    /** At most one greeting per match, within the countdown. */
    public static void onCountdownStarted(LocalRankedSimulator sim, OnlineMatch match, int cooldownSec) {
        OnlinePlayer opponent = simulatedOpponent(match);
        if (sim == null || opponent == null || OuterEndEasterEgg.isGlitchOpponent(opponent) || greetedMatch == match) {
            return;
        }
        // Recorded before the chance roll, so a failed roll still uses up this match's one
        // greeting.
        greetedMatch = match;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (random.nextDouble() >= GREETING_CHANCE) {
            return;
        }
        // The delay is drawn from [800, max(1000, cooldown ms - 1000)). A 5 s cooldown gives 800
        // to 3999 ms, landing at least a second before the countdown ends; a cooldown of 0 or 1 s
        // gives 800 to 999 ms.
        long delayMs = random.nextLong(800L, Math.max(1_000L, cooldownSec * 1000L - 1_000L));
        send(sim, match, opponent, GREETINGS[random.nextInt(GREETINGS.length)], delayMs);
    }

    /** Answers the player's first "gl" of the match, before the run. */
    public static void onPlayerGlChat(LocalRankedSimulator sim, OnlineMatch match, String message) {
        OnlinePlayer opponent = simulatedOpponent(match);
        // Once the run timer has started, a "gl" gets no answer.
        if (sim == null || opponent == null || OuterEndEasterEgg.isGlitchOpponent(opponent) || match.isTimerStarted()
                || message == null || !isGl(message) || answeredMatch == match) {
            return;
        }
        answeredMatch = match;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (random.nextDouble() >= ANSWER_CHANCE) {
            return;
        }
        send(sim, match, opponent, GL_ANSWERS[random.nextInt(GL_ANSWERS.length)], random.nextLong(1_000L, 3_500L));
    }

    public static void onPlayerEasterEggChat(LocalRankedSimulator sim, OnlineMatch match, String message) {
        // The scramble applies only to the negative-Elo Outer End match, to non-blank text, and
        // while the match is not ended or finished.
        if (sim == null || match == null || !match.isNegativeEloOuterEndEasterEgg() || message == null
                || message.trim().isEmpty() || match.getStatus() == MatchStatus.END || match.getStatus() == MatchStatus.FINISHED) {
            return;
        }
        OnlinePlayer opponent = simulatedOpponent(match);
        if (opponent == null || !OuterEndEasterEgg.isGlitchOpponent(opponent)) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        char[] chars = message.trim().toCharArray();
        // A Fisher–Yates shuffle of the trimmed characters. For example, "hello" might come back
        // as "lleoh", and a one-character message is unchanged.
        for (int i = chars.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char c = chars[i];
            chars[i] = chars[j];
            chars[j] = c;
        }
        send(sim, match, opponent, new String(chars), random.nextLong(600L, 2_000L));
    }

    static boolean isGl(String message) {
        return GL_PATTERN.matcher(message.trim().toLowerCase(Locale.ROOT)).matches();
    }

    private static void send(LocalRankedSimulator sim, OnlineMatch match, OnlinePlayer opponent, String text, long delayMs) {
        // The generation is captured now, so a line queued for an operation that has since been
        // replaced is dropped at fire time.
        int generation = sim.getOperationGeneration();
        String uuid = opponent.getUUID().toString();
        pending.add(sim.getScheduler().schedule(() -> {
            OnlineMatch active = MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
            // The reply is silently skipped if the operation ended, the client's current match is
            // another object, or chat is disabled.
            if (sim.isOperationActive(generation) && active == match && !match.isChatDisabled()) {
                sim.reply("p$chat", uuid, text);
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    /** The other non-bot player of a ranked or casual match. */
    private static OnlinePlayer simulatedOpponent(OnlineMatch match) {
        if (match == null || (match.getType() != MatchType.RANKED && match.getType() != MatchType.CASUAL)) {
            return null;
        }
        OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Takes the first non-spectator who is not the local player; if that player is a bot, the
        // result is null without looking further. With no LOCAL_PLAYER, the first listed player is
        // taken.
        for (OnlinePlayer player : match.getPlayersExcludeSpectator()) {
            if (local != null && player.getUUID().equals(local.getUUID())) {
                continue;
            }
            return player.isBot() ? null : player;
        }
        return null;
    }
}
