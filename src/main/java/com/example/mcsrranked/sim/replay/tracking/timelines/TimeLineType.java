/*
 * Maps every recorded timeline kind to a byte id, a ghost flag and the factory that builds,
 * decodes and resets that kind. The type id is framed outside each timeline's own bytes, and byId
 * turns it back into a constant whose factory decodes the body. Only ITEM_EQUIP and the eight
 * PLAYER_ types are ghost types; the other nineteen are not. Factories are reached through
 * suppliers, so no factory is touched until getFactory is called.
 */
package com.example.mcsrranked.sim.replay.tracking.timelines;

import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockBreakTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockProgressTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV1;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.BlockUpdateTimeLineV2;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.ChestAnimationTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.block.ExplosionEffectTimeline;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.CrystalDestroyTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonDeathTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonHealthTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.dragon.DragonPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityAddTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityDamageTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMoveLookTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMovePosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityMoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.entity.EntityRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.ItemEquipTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile.ItemEntityTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.item.projectile.ProjectileEntityTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPauseTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPoseTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionLookTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionPosTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerPositionTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRemoveTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerRideTimeLine;
import com.example.mcsrranked.sim.replay.tracking.timelines.types.player.PlayerSpawnTimeLine;

import java.util.function.Supplier;

/**
 * The ordinal is the type's id in recorded data: new types go at the end, none are removed or
 * reordered. Ghost types are the ones that still run in ghost mode (the player alone).
 */
@SuppressWarnings("deprecation")
public enum TimeLineType {
    /**
     * Id 0. Each constant's id is its place in this list, so BLOCK_BREAK is 1 and PLAYER_SPAWN,
     * the last, is 27. Inserting a constant above any other shifts every id after it, and recorded
     * data would then decode as the wrong type.
     */
    BLOCK_UPDATE_V1(false, () -> BlockUpdateTimeLineV1.BlockUpdateTimeLineFactory.INSTANCE),
    BLOCK_BREAK(false, () -> BlockBreakTimeLine.BlockBreakTimeLineFactory.INSTANCE),
    BLOCK_UPDATE_V2(false, () -> BlockUpdateTimeLineV2.BlockUpdateTimeLineFactory.INSTANCE),
    BLOCK_REMOVE(false, () -> BlockRemoveTimeLine.BlockRemoveTimeLineFactory.INSTANCE),
    BLOCK_PROGRESS(false, () -> BlockProgressTimeLine.BlockProgressTimeLineFactory.INSTANCE),
    CHEST_ANIMATION(false, () -> ChestAnimationTimeLine.ChestAnimationTimeLineFactory.INSTANCE),
    EXPLOSION_EFFECT(false, () -> ExplosionEffectTimeline.ExplosionEffectTimelineFactory.INSTANCE),
    CRYSTAL_DESTROY(false, () -> CrystalDestroyTimeLine.CrystalDestroyTimeLineFactory.INSTANCE),
    DRAGON_DEATH(false, () -> DragonDeathTimeLine.DragonDeathTimeLineFactory.INSTANCE),
    DRAGON_HEALTH(false, () -> DragonHealthTimeLine.DragonHealthTimeLineFactory.INSTANCE),
    DRAGON_POSITION(false, () -> DragonPositionTimeLine.DragonPositionTimeLineFactory.INSTANCE),
    ENTITY_ADD(false, () -> EntityAddTimeLine.EntityAddTimeLineFactory.INSTANCE),
    ENTITY_DAMAGE(false, () -> EntityDamageTimeLine.EntityDamageTimeLineFactory.INSTANCE),
    ENTITY_MOVE_LOOK(false, () -> EntityMoveLookTimeLine.EntityMoveLookTimeLineFactory.INSTANCE),
    ENTITY_MOVE_POS(false, () -> EntityMovePosTimeLine.EntityMovePosTimeLineFactory.INSTANCE),
    ENTITY_MOVE(false, () -> EntityMoveTimeLine.EntityMoveTimeLineFactory.INSTANCE),
    ENTITY_REMOVE(false, () -> EntityRemoveTimeLine.EntityRemoveTimeLineFactory.INSTANCE),
    /**
     * The first ghost type, id 17. Every type from here down is a ghost type except ITEM_ENTITY
     * and PROJECTILE_ENTITY.
     */
    ITEM_EQUIP(true, () -> ItemEquipTimeLine.ItemEquipTimeLineFactory.INSTANCE),
    ITEM_ENTITY(false, () -> ItemEntityTimeLine.ItemEntityTimeLineFactory.INSTANCE),
    PROJECTILE_ENTITY(false, () -> ProjectileEntityTimeLine.ProjectileEntityTimeLineFactory.INSTANCE),
    PLAYER_PAUSE(true, () -> PlayerPauseTimeLine.PlayerPauseTimeLineFactory.INSTANCE),
    PLAYER_POSE(true, () -> PlayerPoseTimeLine.PlayerPoseTimeLineFactory.INSTANCE),
    PLAYER_POSITION_LOOK(true, () -> PlayerPositionLookTimeLine.PlayerPositionLookTimeLineFactory.INSTANCE),
    PLAYER_POSITION_POS(true, () -> PlayerPositionPosTimeLine.PlayerPositionPosTimeLineFactory.INSTANCE),
    PLAYER_POSITION(true, () -> PlayerPositionTimeLine.PlayerPositionTimeLineFactory.INSTANCE),
    PLAYER_REMOVE(true, () -> PlayerRemoveTimeLine.PlayerRemoveTimeLineFactory.INSTANCE),
    PLAYER_RIDE(true, () -> PlayerRideTimeLine.PlayerRideTimeLineFactory.INSTANCE),
    PLAYER_SPAWN(true, () -> PlayerSpawnTimeLine.PlayerSpawnTimeLineFactory.INSTANCE);

    private final boolean ghost;
    /**
     * Holds a lambda rather than the factory itself. The lambda body reads INSTANCE only when get
     * runs, so building these constants initializes no factory class.
     */
    private final Supplier<TimeLineFactorySingleton<?>> factory;

    TimeLineType(boolean ghost, Supplier<TimeLineFactorySingleton<?>> factory) {
        this.ghost = ghost;
        this.factory = factory;
    }

    public boolean isGhost() {
        return ghost;
    }

    public TimeLineFactorySingleton<?> getFactory() {
        // Each call re-runs the supplier, and each supplier returns a static final INSTANCE, so
        // repeated calls give the same factory object.
        return factory.get();
    }

    public byte getId() {
        // The cast keeps the value unchanged only for ordinals up to 127. Past that the byte turns
        // negative, and byId rejects it if handed that signed value. The 28 constants use 0 to 27.
        return (byte) ordinal();
    }

    /**
     * Throws for an unknown id: the bytes after it cannot be read.
     */
    public static TimeLineType byId(int id) {
        // values() returns a fresh copy of the constant array on each call, so nothing done to it
        // can affect later lookups.
        TimeLineType[] values = values();
        // Example: byId(2) returns BLOCK_UPDATE_V2, while byId(28) or byId(-1) throws; 28 is one
        // past PLAYER_SPAWN.
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("Unknown timeline type " + id);
        }
        return values[id];
    }
}
