/*
 * Hooks into class_1676 to record each projectile in the active replay tracker, and to change how
 * it collides while the replay processor says ticking should stop. At the tail of method_5773, the
 * projectile's entity type picks a builder from PROJECTILE_TIMELINE. That builder sets a
 * SoundPlayType, and for three types a velocity, before the timeline is added. At the head of
 * method_7488, PROJECTILE_SOUNDS picks the sound to play and the normal collision handling is
 * skipped. Both maps are static, filled once by anonymous HashMap subclasses and only read
 * afterwards.
 */
package com.example.mcsrranked.sim.mixin.replay.timeline;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.tracking.PersonalPlayerTracker;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile.ProjectileEntityTimeLine;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1676.class)
public abstract class ProjectileEntityMixin extends class_1297 {
    /**
     * Maps an entity type (method_5864) to a function that builds its timeline through the shared
     * factory; onTick falls back to SoundPlayType.EMPTY for any type not listed here.
     */
    @Unique
    private static final Map<class_1299<?>, Function<class_1676, ProjectileEntityTimeLine>> PROJECTILE_TIMELINE = new HashMap<class_1299<?>, Function<class_1676, ProjectileEntityTimeLine>>() {{
        put(class_1299.field_6066, entity -> {
            // Only the three entries whose builder also calls setVelocity cast to class_1668, so
            // they can copy field_7601, field_7600 and field_7599 into the timeline; the cast goes
            // through Object because class_1676 and class_1668 are unrelated at compile time here.
            class_1668 fireball = (class_1668) (Object) entity;
            return ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.GHAST_FIREBALL).setVelocity(fireball.field_7601, fireball.field_7600, fireball.field_7599).build();
        });
        put(class_1299.field_6049, entity -> {
            class_1668 fireball = (class_1668) (Object) entity;
            return ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.BLAZE_FIREBALL).setVelocity(fireball.field_7601, fireball.field_7600, fireball.field_7599).build();
        });
        put(class_1299.field_6127, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.ENTITY_TRIDENT).build());
        put(class_1299.field_6100, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.SHULKER_BULLET).build());
        put(class_1299.field_6129, entity -> {
            class_1668 fireball = (class_1668) (Object) entity;
            return ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.DRAGON_FIREBALL).setVelocity(fireball.field_7601, fireball.field_7600, fireball.field_7599).build();
        });
        put(class_1299.field_6130, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.WITHER_SKULL).build());
        // For field_6122 the sound depends on the owner: with a non-null method_24921, any stack
        // from its method_5877 whose item is field_8399 selects ENTITY_SHOT_CROSSBOW.
        put(class_1299.field_6122, entity -> {
            if (entity.method_24921() != null) {
                for (class_1799 stack : entity.method_24921().method_5877()) {
                    if (stack.method_7909() == class_1802.field_8399) {
                        return ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.ENTITY_SHOT_CROSSBOW).build();
                    }
                }
            }
            // Reached when the owner is null or none of its stacks holds field_8399, so such
            // arrows are tagged SHOOT_ARROW.
            return ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.SHOOT_ARROW).build();
        });
        put(class_1299.field_6068, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.SHOOT_SNOWBALL).build());
        put(class_1299.field_6133, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.FIREWORK_FIRE).build());
        put(class_1299.field_6082, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.PLAYER_PEARL_THROW).build());
        put(class_1299.field_6045, entity -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(entity, ProjectileEntityTimeLine.SoundPlayType.ENTITY_POTION_THROW).build());
    }};

    /**
     * Keyed like PROJECTILE_TIMELINE, but only five types have a sound; the Boolean argument is
     * whether the hit type equals field_1331, and only field_6127 and field_6100 choose between
     * two sounds with it.
     */
    @Unique
    private static final Map<class_1299<?>, Function<Boolean, class_3414>> PROJECTILE_SOUNDS = new HashMap<class_1299<?>, Function<Boolean, class_3414>>() {{
        put(class_1299.field_6127, hit -> hit ? class_3417.field_15213 : class_3417.field_15104);
        put(class_1299.field_6100, hit -> hit ? class_3417.field_14895 : class_3417.field_14977);
        put(class_1299.field_6129, hit -> class_3417.field_14803);
        put(class_1299.field_6122, hit -> class_3417.field_15151);
        put(class_1299.field_6045, hit -> class_3417.field_14839);
    }};

    /**
     * Forwards type and world to class_1297's constructor, which Java requires because the mixin
     * class extends it.
     */
    public ProjectileEntityMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    // While the replay is stopped, a projectile that hits something only plays its hit sound and disappears
    @Inject(method = "method_7488", at = @At("HEAD"), cancellable = true)
    private void onCollisionForRemove(class_239 hitResult, CallbackInfo ci) {
        // An absent replay processor counts as not stopped, and a hit whose type is field_1333
        // falls through to the normal handling.
        if (MCSRRankedSimulatorClient.getReplayProcessor().map(ReplayProcessor::shouldStopTick).orElse(false) && hitResult.method_17783() != class_239.class_240.field_1333) {
            // Types missing from PROJECTILE_SOUNDS give null here, so they are still removed
            // below, just silently.
            Function<Boolean, class_3414> targetSound = PROJECTILE_SOUNDS.get(method_5864());
            if (targetSound != null) {
                // Volume and pitch are both 1; for example, a field_6127 hit of type field_1331
                // plays field_15213, and any other hit type plays field_15104.
                this.method_5783(targetSound.apply(hitResult.method_17783() == class_239.class_240.field_1331), 1f, 1f);
            }
            this.method_5650();
            // Cancelling at HEAD skips the whole original body of method_7488, so method_5650 and
            // the optional sound are the only effects of this hit.
            ci.cancel();
        }
    }

    // The projectile is recorded once, on its second tick
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        // Only records while the tracker exists and is active, and only when the world's
        // field_9236 flag is false.
        if (MCSRRankedSimulatorClient.getCurrentReplayTracker().map(PersonalPlayerTracker::isActive).orElse(false) && !field_6002.field_9236) {
            // Equality, not a threshold, makes the record happen at most once per entity; one
            // whose field_6012 never equals 2 at the end of method_5773 is never recorded.
            if (field_6012 == 2) {
                // The mixin itself is typed as class_1297, so this is cast through Object to
                // class_1676 before being handed to the chosen builder.
                MCSRRankedSimulatorClient.getCurrentReplayTracker().ifPresent(tracker -> tracker.addTimeLine(PROJECTILE_TIMELINE.getOrDefault(this.method_5864(),
                        target -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE.getFromEntity(target, ProjectileEntityTimeLine.SoundPlayType.EMPTY).build()).apply((class_1676) (Object) this)));
            }
        }
    }
}
