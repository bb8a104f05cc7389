/*
 * Maps an Elo score to a named tier with a chat colour and draws that tier's badge texture or
 * coloured name. fromScore and fromId are the two ways in: the first walks the score thresholds,
 * the second matches the lowercased constant name.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

/**
 * Elo tiers. The id (lowercased name) is stored in mcsrranked_sim_local.json, sent as the auth
 * "tier" and names the badge texture textures/gui/rank/<id>.png.
 */
public enum PlayerTier {
    /**
     * UNRATED's threshold is never compared, since fromScore skips this constant; it is reached
     * only through a null score or an unmatched id.
     */
    UNRATED("Unrated", Integer.MIN_VALUE, class_124.field_1080),
    /**
     * The constants must stay in ascending threshold order, because fromScore keeps the last tier
     * whose minimum the score reaches.
     */
    COAL_1("Coal I", 0, class_124.field_1063),
    COAL_2("Coal II", 400, class_124.field_1063),
    COAL_3("Coal III", 800, class_124.field_1063),
    IRON_1("Iron I", 1200, class_124.field_1068),
    IRON_2("Iron II", 1400, class_124.field_1068),
    IRON_3("Iron III", 1600, class_124.field_1068),
    DIAMOND_1("Diamond I", 1800, class_124.field_1075),
    DIAMOND_2("Diamond II", 2000, class_124.field_1075),
    DIAMOND_3("Diamond III", 2200, class_124.field_1075);

    private final String displayName;
    private final int minScore;
    private final class_124 formatting;

    PlayerTier(String displayName, int minScore, class_124 formatting) {
        this.displayName = displayName;
        this.minScore = minScore;
        this.formatting = formatting;
    }

    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }

    public class_124 getFormatting() {
        return formatting;
    }

    public class_124 getBracketFormatting() {
        return class_124.field_1080;
    }

    public class_5250 getText() {
        return new class_2585(displayName).method_27692(formatting);
    }

    /**
     * Binds the texture named by getId and draws the whole of it at x, y, filling width by height;
     * nothing is drawn when there is no client instance.
     */
    public void renderBadge(class_4587 ms, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1531().method_22813(GuiIdentifiers.rank(getId()));
        class_332.method_25293(ms, x, y, width, height, 0.0F, 0.0F, width, height, width, height);
    }

    public void renderFullText(class_4587 ms, int x, int y) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.field_1772.method_27528(ms, getText(), x, y, 0xFFFFFF);
        }
    }

    /**
     * Null (no Elo) is UNRATED; a negative Elo counts as the lowest tier.
     */
    public static PlayerTier fromScore(Integer score) {
        if (score == null) {
            return UNRATED;
        }
        // Starting at COAL_1 gives negative scores the lowest rated tier. For example, 1450 passes
        // COAL_1 through IRON_2 (1400), fails IRON_3 (1600) and later tiers, and returns IRON_2.
        PlayerTier result = COAL_1;
        for (PlayerTier tier : values()) {
            if (tier != UNRATED && score >= tier.minScore) {
                result = tier;
            }
        }
        return result;
    }

    /**
     * Unknown or null ids give UNRATED.
     */
    public static PlayerTier fromId(String id) {
        // equalsIgnoreCase returns false for a null id, so a null id falls through to UNRATED.
        for (PlayerTier tier : values()) {
            if (tier.getId().equalsIgnoreCase(id)) {
                return tier;
            }
        }
        return UNRATED;
    }
}
