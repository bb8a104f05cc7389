/*
 * Writes match game rules from a MatchOption's flags into a class_1928. class_1928.field_19406 is
 * set to false first, whatever the option. With a null option, no other rule is touched. Most
 * ranked rules copy one flag each. Beginner mode only ever turns its two rules on, modified loot
 * tables is the inverse of its disable flag, and the standardized dragon path is always true.
 */
package com.example.mcsrranked.sim.world;

import com.example.mcsrranked.sim.config.RankedGameRules;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;

import net.minecraft.class_1928;

public final class MatchGameRulesApplicator {
    private MatchGameRulesApplicator() {
    }

    public static void apply(class_1928 rules, MatchOption option) {
        rules.method_20746(class_1928.field_19406).method_20758(false, null);
        // A null option leaves every rule except field_19406 at its previous value.
        if (option == null) {
            return;
        }
        MatchFlag flag = option.getFlag();
        rules.method_20746(RankedGameRules.MODIFIED_PORTAL_BEHAVIORS).method_20758(flag.isEnableFlag(MatchFlag.Type.MODIFIED_PORTAL_BEHAVIORS), null);
        rules.method_20746(RankedGameRules.CLEAN_SPAWN_BLOCK_ENTITIES).method_20758(flag.isEnableFlag(MatchFlag.Type.CLEAN_SPAWN), null);
        rules.method_20746(RankedGameRules.DISABLE_MINING_FATIGUE).method_20758(flag.isEnableFlag(MatchFlag.Type.DISABLE_MINING_FATIGUE), null);
        rules.method_20746(RankedGameRules.MODIFY_PIGLIN_BARTER).method_20758(flag.isEnableFlag(MatchFlag.Type.MODIFY_PIGLIN_BARTER), null);
        rules.method_20746(RankedGameRules.NO_MONSTER_SPAWN_IN_BASTION).method_20758(flag.isEnableFlag(MatchFlag.Type.NO_MONSTER_SPAWN_IN_BASTION), null);
        rules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PERCH).method_20758(flag.isEnableFlag(MatchFlag.Type.STANDARDIZED_PERCH), null);
        rules.method_20746(RankedGameRules.LOWER_DRAGON_FIRST_NODE).method_20758(flag.isEnableFlag(MatchFlag.Type.LOWER_DRAGON_FIRST_NODE), null);
        rules.method_20746(RankedGameRules.IMMEDIATELY_DRAGON_PERCH).method_20758(flag.isEnableFlag(MatchFlag.Type.IMMEDIATELY_DRAGON_PERCH), null);
        rules.method_20746(RankedGameRules.GENERATE_ARTIFICIAL_LAVA_POOLS).method_20758(flag.isEnableFlag(MatchFlag.Type.GENERATE_ARTIFICIAL_LAVA_POOLS), null);
        // With beginner mode off, field_19389 and RESPAWN_AT_MAJOR_SPLIT are not reset, so values
        // set earlier stay.
        if (flag.isEnableFlag(MatchFlag.Type.BEGINNER_MODE)) {
            rules.method_20746(class_1928.field_19389).method_20758(true, null);
            rules.method_20746(RankedGameRules.RESPAWN_AT_MAJOR_SPLIT).method_20758(true, null);
        }
        // Inverted: setting DISABLE_MODIFIED_LOOT_TABLES turns the rule off.
        rules.method_20746(RankedGameRules.MODIFIED_LOOT_TABLES).method_20758(!flag.isEnableFlag(MatchFlag.Type.DISABLE_MODIFIED_LOOT_TABLES), null);
        rules.method_20746(RankedGameRules.REPLACE_ZOMBIE_SPAWNER).method_20758(flag.isEnableFlag(MatchFlag.Type.REPLACE_ZOMBIE_SPAWNER), null);
        // Set to true whatever the flags are.
        rules.method_20746(RankedGameRules.STANDARDIZED_DRAGON_PATH).method_20758(true, null);
    }
}
