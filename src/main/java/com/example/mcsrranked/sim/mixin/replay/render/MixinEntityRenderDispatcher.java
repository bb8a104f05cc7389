/*
 * Cancels method_3956 at its head for entities of either replay entity type. The types are
 * compared by reference, so other entities still take the normal path.
 */
package com.example.mcsrranked.sim.mixin.replay.render;

import com.example.mcsrranked.sim.replay.Replay;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public class MixinEntityRenderDispatcher {
	
	@Inject(method = "method_3956", at = @At("HEAD"), cancellable = true)
	public void onRenderHitbox(class_4587 matrices, class_4588 vertices, class_1297 entity, float tickDelta, CallbackInfo ci) {
		if (entity.method_5864() == Replay.REPLAY_BOAT_ENTITY_TYPE || entity.method_5864() == Replay.REPLAY_PLAYER_ENTITY_TYPE) {
			ci.cancel();
		}
	}
}
