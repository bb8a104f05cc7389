package com.example.mcsrranked.sim.achievement;

import com.example.mcsrranked.sim.model.PlayerAchievement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Normalises achievement entries read from storage or granted by the editor.
 */
public final class AchievementValidation {
    private AchievementValidation() {
    }

    /**
     * A copy with a trimmed id, a level of at least 0 and data without null or blank entries. A
     * blank id becomes a locked "empty" entry; an unlocked entry without a date gets epoch 0.
     */
    public static PlayerAchievement sanitize(PlayerAchievement achievement) {
        if (achievement == null) {
            return null;
        }
        String id = achievement.getID() != null ? achievement.getID().trim() : "";
        boolean unlocked = achievement.isUnlocked() && !id.isEmpty();
        List<String> data = new ArrayList<>();
        if (achievement.getData() != null) {
            for (String entry : achievement.getData()) {
                if (entry != null && !entry.trim().isEmpty()) {
                    data.add(entry.trim());
                }
            }
        }
        Date date = achievement.getDate();
        if (unlocked && date == null) {
            date = new Date(0L);
        }
        return new PlayerAchievement(id.isEmpty() ? "empty" : id, Math.max(0, achievement.getLevel()), data, unlocked, date);
    }
}
