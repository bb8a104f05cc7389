package com.example.mcsrranked.sim.world;

/**
 * Separate nether, end and RNG seeds carried by a class_5285 (GeneratorOptionsSeedMixin). They are
 * kept in memory only, not written to level.dat.
 */
public interface SeedSeparateHelper {
    long ss$getNetherSeed();

    void ss$setNetherSeed(long seed);

    long ss$getTheEndSeed();

    void ss$setTheEndSeed(long seed);

    long ss$getRNGSeed();

    void ss$setRNGSeed(long seed);
}
