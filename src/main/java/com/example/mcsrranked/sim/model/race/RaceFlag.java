package com.example.mcsrranked.sim.model.race;

import com.example.mcsrranked.sim.util.EasyBitFlag;

/**
 * The world rules of a weekly race, one bit per Type ordinal (new types go at the end).
 */
public final class RaceFlag {
    private final EasyBitFlag flags = new EasyBitFlag(0);

    /**
     * The rules of a default ranked match.
     */
    public static RaceFlag getDefault() {
        RaceFlag flag = new RaceFlag();
        flag.set(Type.CLEAN_SPAWN, true);
        flag.set(Type.GENERATE_ARTIFICIAL_LAVA_POOLS, true);
        flag.set(Type.NO_MONSTER_SPAWN_IN_BASTION, true);
        flag.set(Type.LOWER_DRAGON_FIRST_NODE, true);
        flag.set(Type.MODIFIED_LOOT_TABLES, true);
        return flag;
    }

    public void set(Type type, boolean enable) {
        flags.updateValue(type.ordinal(), enable);
    }

    public boolean isEnableFlag(Type type) {
        return flags.includeValue(type.ordinal());
    }

    public enum Type {
        CLEAN_SPAWN,
        GENERATE_ARTIFICIAL_LAVA_POOLS,
        NO_MONSTER_SPAWN_IN_BASTION,
        STANDARDIZED_DRAGON_PATH,
        LOWER_DRAGON_FIRST_NODE,
        MODIFIED_LOOT_TABLES,
        IMMEDIATELY_DRAGON_PERCH,
        UPDATED_RNG_VERSION
    }
}
