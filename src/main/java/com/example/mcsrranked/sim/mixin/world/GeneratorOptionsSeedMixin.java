/*
 * Extends the generator options class with three extra seeds, for the nether, the end and an RNG,
 * each read back as the main seed field_24526 while it is still zero. The setters store raw values
 * and the getters apply that fallback. Four return-point injections copy the three raw fields onto
 * the options instance that method_28024, method_28037, method_28038 and method_29573 return, so a
 * derived copy carries the same extra seeds as the instance it came from.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.world.SeedSeparateHelper;

import java.util.OptionalLong;

import net.minecraft.class_2370;
import net.minecraft.class_5285;
import net.minecraft.class_5363;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5285.class)
public abstract class GeneratorOptionsSeedMixin
implements SeedSeparateHelper {
    /**
     * Zero marks a seed as unset, so calling a setter with 0 restores the fallback to field_24526
     * rather than storing a zero seed.
     */
    @Unique private long ranked$netherSeed;
    @Unique private long ranked$theEndSeed;
    @Unique private long ranked$rngSeed;

    @Shadow private long field_24526; // seed

    @Override
    public long ss$getNetherSeed() {
        // Example: with field_24526 = 123, an unset nether seed reads 123; after
        // ss$setNetherSeed(5) it reads 5.
        return ranked$netherSeed == 0 ? this.field_24526 : ranked$netherSeed;
    }

    @Override
    public void ss$setNetherSeed(long seed) {
        this.ranked$netherSeed = seed;
    }

    @Override
    public long ss$getTheEndSeed() {
        return ranked$theEndSeed == 0 ? this.field_24526 : ranked$theEndSeed;
    }

    @Override
    public void ss$setTheEndSeed(long seed) {
        this.ranked$theEndSeed = seed;
    }

    @Override
    public long ss$getRNGSeed() {
        return ranked$rngSeed == 0 ? this.field_24526 : ranked$rngSeed;
    }

    @Override
    public void ss$setRNGSeed(long seed) {
        this.ranked$rngSeed = seed;
    }

    // Copy the separate seeds onto every new options instance these methods return

    @Inject(method = "method_28024", at = @At("RETURN"), require = 0)
    private void copySeedsHardcore(boolean hardcore, OptionalLong optionalSeed, CallbackInfoReturnable<class_5285> cir) {
        // Runs at RETURN, so the returned options object already exists; require = 0 lets the
        // mixin still apply if this target method is not found.
        copySeedsTo(cir.getReturnValue());
    }

    @Inject(method = "method_28037", at = @At("RETURN"), require = 0)
    private void copySeedsStructures(CallbackInfoReturnable<class_5285> cir) {
        copySeedsTo(cir.getReturnValue());
    }

    @Inject(method = "method_28038", at = @At("RETURN"), require = 0)
    private void copySeedsBonus(CallbackInfoReturnable<class_5285> cir) {
        copySeedsTo(cir.getReturnValue());
    }

    @Inject(method = "method_29573", at = @At("RETURN"), require = 0, remap = true)
    private void copySeedsDims(class_2370<class_5363> registry, CallbackInfoReturnable<class_5285> cir) {
        copySeedsTo(cir.getReturnValue());
    }

    /**
     * Copies the raw fields rather than the getter results. An unset seed here reaches the target
     * as 0 and so keeps falling back to the target's own field_24526.
     */
    @Unique
    private void copySeedsTo(class_5285 target) {
        // A null return value, or an instance that lacks this mixin, fails the instanceof test,
        // and then nothing is copied.
        if (target instanceof SeedSeparateHelper) {
            SeedSeparateHelper helper = (SeedSeparateHelper) target;
            helper.ss$setNetherSeed(this.ranked$netherSeed);
            helper.ss$setTheEndSeed(this.ranked$theEndSeed);
            helper.ss$setRNGSeed(this.ranked$rngSeed);
        }
    }
}
