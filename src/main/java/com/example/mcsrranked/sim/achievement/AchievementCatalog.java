package com.example.mcsrranked.sim.achievement;

import com.example.mcsrranked.sim.model.PlayerAchievement;

/**
 * Identity of an achievement entry: id, level and data. Equal keys are the same achievement.
 */
public final class AchievementCatalog {
    private AchievementCatalog() {
    }

    /** Same form as MockStatisticPlayer's owned-achievement key; null gives "". */
    public static String achievementKey(PlayerAchievement achievement) {
        if (achievement == null) {
            return "";
        }
        String data = achievement.getData() != null ? String.join("|", achievement.getData()) : "";
        return achievement.getID() + "\t" + achievement.getLevel() + "\t" + data;
    }
}
