package com.example.mcsrranked.sim.standardrng;

import com.example.mcsrranked.sim.config.RankedGameRules;

import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3031;
import net.minecraft.class_3087;
import net.minecraft.class_3218;
import net.minecraft.class_5138;

/**
 * One planned artificial lava pool of a world's WorldSpawnState: placed once, as a vanilla lava
 * lake, when its chunk is there.
 */
public final class LavaLakeInfo {
    private final WorldSpawnState owner;
    private final class_2338 pos;
    private boolean generated;

    LavaLakeInfo(WorldSpawnState owner, class_2338 pos, boolean generated) {
        this.owner = owner;
        this.pos = pos;
        this.generated = generated;
    }

    class_2338 getPos() {
        return pos;
    }

    boolean isGenerated() {
        return generated;
    }

    /**
     * Places the pool if the rule GENERATE_ARTIFICIAL_LAVA_POOLS is on, it was not placed yet and
     * its chunk is loaded. One attempt only: a lake the feature refuses is not tried again.
     */
    public void checkGenerated(class_3218 world, class_5138 structureAccessor, class_2794 chunkGenerator) {
        if (generated || !world.method_8450().method_8355(RankedGameRules.GENERATE_ARTIFICIAL_LAVA_POOLS)) {
            return;
        }
        if (!world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            return;
        }
        // Seeded from the world seed and the position, so a seed's pools look the same in every
        // world built from it.
        Random random = new Random(world.method_8412() + 31L * pos.method_10263() + pos.method_10260());
        class_3031.field_13573.method_13151(world, structureAccessor, chunkGenerator, random, pos,
                new class_3087(class_2246.field_10164.method_9564()));
        generated = true;
        owner.method_80();
    }
}
