/*
 * Holds one world's list of planned lava pools and saves it as a list of compounds, each with x,
 * y, z and a generated flag. Each LavaLakeInfo gets this state as its owner, so when it places its
 * pool it marks this state dirty for saving. copy() gives a new world the same positions with
 * every flag reset.
 */
package com.example.mcsrranked.sim.standardrng;

import com.example.mcsrranked.sim.world.CloneableState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;

/**
 * The spawn-area plan of one world, saved under the name "ranked_spawn": its artificial lava
 * pools. A later world of the same seeds starts from a copy with nothing placed yet.
 */
public class WorldSpawnState extends class_18 implements CloneableState<WorldSpawnState> {
    /**
     * The list is copy-on-write, so a loop over it sees a snapshot and is not broken by a lake
     * added in the meantime.
     */
    private final List<LavaLakeInfo> lavaLakeList = new CopyOnWriteArrayList<>();

    public WorldSpawnState() {
        super("ranked_spawn");
    }

    public static WorldSpawnState fromWorld(class_3218 world) {
        return world.method_17983().method_17924(WorldSpawnState::new, "ranked_spawn");
    }

    public List<LavaLakeInfo> getLavaLakeList() {
        return lavaLakeList;
    }

    @Override
    public WorldSpawnState copy() {
        WorldSpawnState copy = new WorldSpawnState();
        for (LavaLakeInfo lake : lavaLakeList) {
            // The owner is the copy, not this state, so placing a lake in the new world marks the
            // new world's state dirty. Generated is false, so each lake can be placed there again.
            copy.lavaLakeList.add(new LavaLakeInfo(copy, lake.getPos(), false));
        }
        return copy;
    }

    @Override
    public void method_77(class_2487 tag) {
        // The list is cleared first so that a reload replaces it instead of adding to it.
        lavaLakeList.clear();
        class_2499 lakes = tag.method_10554("lava_lakes", 10);
        for (int i = 0; i < lakes.size(); i++) {
            class_2487 lake = lakes.method_10602(i);
            class_2338 pos = new class_2338(lake.method_10550("x"), lake.method_10550("y"), lake.method_10550("z"));
            lavaLakeList.add(new LavaLakeInfo(this, pos, lake.method_10577("generated")));
        }
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 lakes = new class_2499();
        for (LavaLakeInfo lavaLake : lavaLakeList) {
            class_2487 lake = new class_2487();
            lake.method_10569("x", lavaLake.getPos().method_10263());
            lake.method_10569("y", lavaLake.getPos().method_10264());
            lake.method_10569("z", lavaLake.getPos().method_10260());
            lake.method_10556("generated", lavaLake.isGenerated());
            lakes.add(lake);
        }
        tag.method_10566("lava_lakes", lakes);
        return tag;
    }
}
