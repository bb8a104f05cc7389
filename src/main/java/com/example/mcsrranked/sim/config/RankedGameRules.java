package com.example.mcsrranked.sim.config;

import com.example.mcsrranked.sim.mixin.access.BooleanRuleInvoker;
import com.example.mcsrranked.sim.mixin.access.GameRulesInvoker;

import net.minecraft.class_1928;

/**
 * The mod's boolean game rules, registered when this class loads. They must be registered before
 * the first class_1928 of a world is built, which is why the main entrypoint calls register().
 */
public final class RankedGameRules {
    public static final class_1928.class_4313<class_1928.class_4310> MODIFIED_PORTAL_BEHAVIORS = register("modifiedPortalBehaviors", false);
    public static final class_1928.class_4313<class_1928.class_4310> CLEAN_SPAWN_BLOCK_ENTITIES = register("cleanSpawnBlockEntities", false);
    public static final class_1928.class_4313<class_1928.class_4310> DISABLE_MINING_FATIGUE = register("disableMiningFatigue", false);
    public static final class_1928.class_4313<class_1928.class_4310> MODIFY_PIGLIN_BARTER = register("modifyPiglinBarter", false);
    public static final class_1928.class_4313<class_1928.class_4310> NO_MONSTER_SPAWN_IN_BASTION = register("noMonsterSpawnInBastion", false);
    public static final class_1928.class_4313<class_1928.class_4310> STANDARDIZED_DRAGON_PERCH = register("standardizedDragonPerch", false);
    public static final class_1928.class_4313<class_1928.class_4310> LOWER_DRAGON_FIRST_NODE = register("lowerDragonFirstNode", false);
    public static final class_1928.class_4313<class_1928.class_4310> IMMEDIATELY_DRAGON_PERCH = register("immediatelyDragonPerch", false);
    public static final class_1928.class_4313<class_1928.class_4310> GENERATE_ARTIFICIAL_LAVA_POOLS = register("generateArtificialLavaPools", false);
    public static final class_1928.class_4313<class_1928.class_4310> RESPAWN_AT_MAJOR_SPLIT = register("respawnAtMajorSplit", false);
    public static final class_1928.class_4313<class_1928.class_4310> MODIFIED_LOOT_TABLES = register("modifiedLootTables", false);
    public static final class_1928.class_4313<class_1928.class_4310> REPLACE_ZOMBIE_SPAWNER = register("replaceZombieSpawner", false);
    public static final class_1928.class_4313<class_1928.class_4310> STANDARDIZED_DRAGON_PATH = register("standardizedDragonPath", false);
    public static final class_1928.class_4313<class_1928.class_4310> UPDATED_RNG_VERSION = register("updatedRngVersion", false);
    /** On unless a race of the first weeks turns it off. */
    public static final class_1928.class_4313<class_1928.class_4310> STANDARDIZED_FORTRESS_SPAWN = register("standardizedFortressSpawn", true);
    /** Nothing sets it: on in every world, switched off by SimulatorOptions' disable-oneshot-fix. */
    public static final class_1928.class_4313<class_1928.class_4310> FIX_ONE_SHOT_VELOCITY = register("fixOneShotVelocity", true);

    private RankedGameRules() {
    }

    /**
     * Loading the class registers the rules; this makes the entrypoint load it.
     */
    public static void register() {
    }

    private static class_1928.class_4313<class_1928.class_4310> register(String name, boolean defaultValue) {
        return GameRulesInvoker.invokeRegister(name, class_1928.class_5198.field_24100, BooleanRuleInvoker.invokeCreate(defaultValue));
    }
}
