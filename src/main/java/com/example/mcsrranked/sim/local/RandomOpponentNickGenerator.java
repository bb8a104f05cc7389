/*
 * Builds a name from a first word, an underscore one time in four, and a second word. It then adds
 * nothing, a number 0–99 or a year 1990–2009 with equal odds, and one time in five lower-cases the
 * whole name.
 */
package com.example.mcsrranked.sim.local;

import java.util.Random;

/**
 * Made-up player names that follow Minecraft's rules: 3 to 16 letters, digits or underscores.
 */
public final class RandomOpponentNickGenerator {
    private static final String[] FIRST = {
            "Swift", "Pearl", "Blaze", "Ender", "Piglin", "Frost", "Shadow", "Lucky", "Iron", "Crimson",
            "Warped", "Quick", "Silent", "Golden", "Lava", "Nether", "Stone", "Sleepy", "Cosmic", "Tiny"
    };
    private static final String[] SECOND = {
            "Runner", "Rod", "Eye", "Bastion", "Fox", "Wolf", "Speed", "Hunter", "Miner", "Dragon",
            "Barter", "Knight", "Bucket", "Portal", "Boat", "Axe", "Bed", "Strider", "Ghast", "Chest"
    };
    private static final int MAX_LENGTH = 16;

    private RandomOpponentNickGenerator() {
    }

    public static String generate(Random random) {
        StringBuilder name = new StringBuilder(FIRST[random.nextInt(FIRST.length)]);
        if (random.nextInt(4) == 0) {
            name.append('_');
        }
        name.append(SECOND[random.nextInt(SECOND.length)]);
        int style = random.nextInt(3);
        if (style == 1) {
            name.append(random.nextInt(100));
        } else if (style == 2) {
            name.append(1990 + random.nextInt(20));
        }
        if (random.nextInt(5) == 0) {
            for (int i = 0; i < name.length(); i++) {
                name.setCharAt(i, Character.toLowerCase(name.charAt(i)));
            }
        }
        // Long names are cut to 16 characters, even through a suffix. For example,
        // "Crimson_Bastion2005" (19 characters) becomes "Crimson_Bastion2". The shortest possible
        // result, such as "IronRod", is 7 characters.
        return name.length() > MAX_LENGTH ? name.substring(0, MAX_LENGTH) : name.toString();
    }
}
