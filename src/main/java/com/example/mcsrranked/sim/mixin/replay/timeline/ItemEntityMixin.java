/*
 * Records an ItemEntityTimeLine after method_5773 on class_1542 returns, while the tracker is
 * active and the world's field_9236 is false. It only fires on a tick where field_7204 equals 1
 * and field_5988 is false. The client player must also pass method_19771 with a range of 32.0
 * against this entity's block position. The entry captures position, velocity, pitch, yaw, entity
 * id and the item from method_6983.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile.ItemEntityTimeLine;
import com.example.mcsrranked.sim.replay.tracking.util.WorldTypes;
import com.example.mcsrranked.sim.util.ClientUtils;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin extends class_1297 {

    @Shadow private int field_7204;

    @Shadow public abstract class_1799 method_6983();

    public ItemEntityMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    public void onItemEntitySpawn(CallbackInfo ci) {
        // The client and player are looked up before the tracker check; a null player only
        // prevents recording and does not affect the earlier returns.
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;

        if (!MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false))
            return;
        if (this.field_6002.field_9236) return;

        // The null check on player must precede the method_24515 call, which short-circuit
        // evaluation guarantees; a fixed 32.0 is used here instead of the tracker's getRange.
        if (this.field_7204 == 1 && !this.field_5988 && player!= null && player.method_24515().method_19771(this.method_24515(), 32.0)) {
            // The position goes through ClientUtils.vec3dToVector3f while velocity is passed in
            // its original type from method_18798.
            MCSRRankedSimulatorClient.getCurrentReplayTracker().get().addTimeLine(
                    ItemEntityTimeLine.ItemEntityTimeLineFactory.INSTANCE.getBuilder()
                            .setWorld(WorldTypes.fromDimension(this.field_6002.method_8597()))
                            .setPosition(ClientUtils.vec3dToVector3f(this.method_19538()))
                            .setVelocity(this.method_18798())
                            .setPitch(this.field_5965)
                            .setYaw(this.field_6031)
                            .setEntityId(this.method_5628())
                            .setItem(this.method_6983().method_7909())
                            .build()

            );
        }
    }

}
