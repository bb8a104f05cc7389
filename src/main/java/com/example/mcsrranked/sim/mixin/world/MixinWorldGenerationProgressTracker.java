/*
 * Throttles world-generation progress reports. On every third chunk-status callback, and only for
 * the tracker the world creator treats as active ranked generation, it reports the tracker's
 * method_17679 value lowered by one and held within 0 to 99.
 */
package com.example.mcsrranked.sim.mixin.world;

import com.example.mcsrranked.sim.local.WorldGenProgressReporter;
import com.example.mcsrranked.sim.world.WorldCreator;

import net.minecraft.class_1923;
import net.minecraft.class_2806;
import net.minecraft.class_3953;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3953.class)
public abstract class MixinWorldGenerationProgressTracker {
	@Unique
	private int mcsrranked$progressEmitSkip;

	@Inject(method = "method_17670", at = @At("HEAD"))
	private void mcsrranked$onChunkStatus(class_1923 pos, class_2806 status, CallbackInfo ci) {
		// The post-increment compares the old value: old values 0 and 1 return early, while old
		// value 2 passes and resets the counter. So calls 1 and 2 skip and call 3 reports.
		if (this.mcsrranked$progressEmitSkip++ < 2) return;
		this.mcsrranked$progressEmitSkip = 0;

		class_3953 self = (class_3953) (Object) this;
		if (!WorldCreator.isActiveRankedGenerationTracker(self)) return;

		// Example: 100 becomes 99, and 0 becomes -1, which is clamped to 0.
		int percent = Math.max(0, Math.min(99, self.method_17679() - 1));
		WorldGenProgressReporter.reportIfNeeded(percent);
	}
}
