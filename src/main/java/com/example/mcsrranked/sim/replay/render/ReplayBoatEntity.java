/*
 * A class_1309 subclass used to show a boat in replays, drawn by its nested Renderer with the oak
 * boat texture. It carries no equipment and can record a ReplayPlayerEntity as its target.
 * getDirection turns a step toward a new position into an angle in degrees. Its tick does nothing
 * while field_6002 is null.
 */
package com.example.mcsrranked.sim.replay.render;

import com.google.common.collect.Lists;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_897;
import net.minecraft.class_898;

public class ReplayBoatEntity extends class_1309 {
    private ReplayPlayerEntity targetPlayer;

    public ReplayBoatEntity(class_1299<? extends class_1309> entityType, class_1937 world) {
        super((class_1299) entityType, world);
    }

    /**
     * Reports no equipment: each call returns a new empty list, every slot gives the empty stack,
     * and equip calls are ignored.
     */
    public Iterable<class_1799> method_5661() {
        return Lists.newArrayList();
    }

    public class_1799 method_6118(class_1304 slot) {
        return class_1799.field_8037;
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    public double method_5621() {
        return -0.1;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_6102() {
        return false;
    }

    public ReplayPlayerEntity getTargetPlayer() {
        return targetPlayer;
    }

    public void setTargetPlayer(ReplayPlayerEntity targetPlayer) {
        this.targetPlayer = targetPlayer;
    }

    @Override
    public void method_5773() {
        // Skips the whole tick, including the superclass tick, while field_6002 is null; otherwise
        // it sets field_6007 to true before delegating.
        if (this.field_6002 == null) {
            return;
        }

        this.field_6007 = true;
        super.method_5773();
    }

    /**
     * Computes atan2(-dx, dz) in degrees from the current position to newPos; for example, a step
     * of +1 in z gives 0 and +1 in x gives -90.
     */
    public float getDirection(class_243 newPos) {
        class_243 dir = newPos.method_1020(this.method_19538());
        // A zero step has no defined angle, so the method returns field_6031 unchanged.
        if (dir.equals(class_243.field_1353)) {
            return field_6031;
        }

        return (float) (Math.atan2(-dir.field_1352, dir.field_1350) * 180 / Math.PI);
    }

    public static class Renderer extends class_897<ReplayBoatEntity> {
        private static final class_2960 TEXTURE = new class_2960("minecraft", "textures/entity/boat/oak.png");

        public Renderer(class_898 dispatcher) {
            super(dispatcher);
        }

        @Override
        public class_2960 method_3931(ReplayBoatEntity entity) {
            return TEXTURE;
        }
    }
}
