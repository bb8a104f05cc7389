package com.example.mcsrranked.sim.standardrng;

import com.example.mcsrranked.sim.world.SeedSeparateHelper;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_5285;
import net.minecraft.server.MinecraftServer;

/**
 * Random streams seeded from the match RNG seed, one per use, kept in the overworld under the name
 * "ranked_rng". Every world built from the same seeds draws the same sequence. Nothing is saved: a
 * reloaded world starts its streams over.
 */
public class WorldRNGState extends class_18 {
    private final long seed;
    private final Map<Type, Random> randoms = new EnumMap<>(Type.class);

    public WorldRNGState(long seed) {
        super("ranked_rng");
        this.seed = seed;
    }

    public static WorldRNGState fromServer(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(() -> new WorldRNGState(rngSeed(server)), "ranked_rng");
    }

    /** The RNG seed of the world's generator options, or the world seed without one. */
    private static long rngSeed(MinecraftServer server) {
        class_5285 options = server.method_27728().method_28057();
        if (options instanceof SeedSeparateHelper) {
            return ((SeedSeparateHelper) options).ss$getRNGSeed();
        }
        return server.method_30002().method_8412();
    }

    public Random getRandom(Type type) {
        return randoms.computeIfAbsent(type, t -> new Random(seed + t.ordinal()));
    }

    @Override
    public void method_77(class_2487 tag) {
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        return tag;
    }

    public enum Type {
        /** Spawn-point offset of players. */
        SPAWN
    }
}
