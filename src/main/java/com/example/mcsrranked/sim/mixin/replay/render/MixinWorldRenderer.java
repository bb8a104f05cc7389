/*
 * Filters the entity iteration in method_22710 to entities near the view while a pose or
 * render-distance change is recent and few chunks are ready. The filter keeps entities the view
 * entity can see or those within 18 units. ReplayConfig holds the timestamps: CHANGE_RD_TIME is
 * refreshed on every method_3279 call, while CHANGE_POSE_TIME is read here only. Breaking-info
 * maps can also be emptied through BlockBreakingStack.
 */
package com.example.mcsrranked.sim.mixin.replay.render;

import com.example.mcsrranked.sim.replay.ReplayConfig;
import com.example.mcsrranked.sim.replay.render.BlockBreakingStack;
import com.google.common.collect.Lists;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.SortedSet;
import java.util.stream.Collectors;

import net.minecraft.class_1159;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3191;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class MixinWorldRenderer implements BlockBreakingStack {

	@Shadow
	private class_638 field_4085;

	@Shadow
	@Final
	private Int2ObjectMap<class_3191> field_4058;
	@Shadow
	@Final
	private Long2ObjectMap<SortedSet<class_3191>> field_20950;

	@Unique
	private class_4184 clientCamera = null;
	
	@Shadow
	protected abstract int method_3246();

	@Inject(method = "method_3279", at = @At("HEAD"))
	public void onRender(CallbackInfo ci) {
		// Because this stamp is refreshed on each call, culling ends 3000 ms after the last call,
		// unless a pose change is newer than 1500 ms.
		ReplayConfig.CHANGE_RD_TIME = System.currentTimeMillis();
	}

	@Inject(method = "method_22710", at = @At("HEAD"))
	public void onRenderStart(class_4587 matrices, float tickDelta, long limitTime, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer, class_765 lightmapTextureManager, class_1159 matrix4f, CallbackInfo ci) {
		// This runs at the head of method_22710, so the redirect below inside the same method
		// always sees the camera of the current frame.
		this.clientCamera = camera;
	}

	@Redirect(method = "method_22710", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_638;method_18112()Ljava/lang/Iterable;"))
	public Iterable<class_1297> onSetupTerrain(class_638 instance) {
		// Culling also needs the view entity to be a class_1657, which is what makes the cast in
		// isTargetCulling valid.
		if (this.isNeedCulling() && this.clientCamera.method_19331() instanceof class_1657) {
			// The entities are copied into a list before filtering, so a new list is returned
			// rather than the world's own iterable.
			return Lists.newArrayList(instance.method_18112()).stream().filter(this::isTargetCulling).collect(Collectors.toList());
		}
		return instance.method_18112();
	}

	@Unique
	private boolean isTargetCulling(class_1297 entity) {
		boolean isCanSee = ((class_1657) this.clientCamera.method_19331()).method_6057(entity);
		double distance = entity.method_5739(this.clientCamera.method_19331());
		boolean distanceInner = distance < 18;

		// An entity is kept if either test passes. One hidden behind a wall at distance 10 stays,
		// and one visible at distance 40 also stays.
		return isCanSee || distanceInner;
	}

	@Unique
	private boolean isNeedCulling() {
		// Always cull shortly after a pose change
		if (ReplayConfig.CHANGE_POSE_TIME + 1500 > System.currentTimeMillis()) {
			return true;
		}
		// Stop culling once the render distance change is old enough
		if (ReplayConfig.CHANGE_RD_TIME + 3000 < System.currentTimeMillis()) {
			return false;
		}

		// With no world loaded, the chunk ratio cannot be computed, so no culling takes place.
		if (this.field_4085 == null)
			return false;

		double maxChunks = this.field_4085.method_2935().method_20182();
		float chunkCount = this.method_3246();
		// The ratio is worked out in double. For example, 50 of 1089 gives about 0.046, which
		// turns culling on. A maximum of zero gives infinity or NaN, and both compare false.
		double chunkLoad = chunkCount / maxChunks;

		return chunkLoad < 0.05f;
	}

	@Override
	public void ranked$clearAllBreakingInfo() {
		// Both maps are final, so they are cleared in place rather than replaced.
		this.field_4058.clear();
		this.field_20950.clear();
	}
}
