package com.example.mcsrranked.sim.model;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * The level is the wire form; -1 on the wire means no bot and is not a level.
 */
public enum BotDifficulty {
    RANDOM(0),
    EASY(1),
    NORMAL(2),
    HARD(3);

    private final int level;

    BotDifficulty(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public class_2561 getText() {
        return new class_2588("projectelo.option.ranked_bot_difficulty." + name().toLowerCase(Locale.ROOT));
    }

    /**
     * Any other id, -1 included, gives RANDOM.
     */
    public static BotDifficulty byId(int level) {
        for (BotDifficulty difficulty : values()) {
            if (difficulty.level == level) {
                return difficulty;
            }
        }
        return RANDOM;
    }
}
