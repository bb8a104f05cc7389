package com.example.mcsrranked.sim.replay;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.replay.render.ReplayPlayerEntity;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * One entity the replay put into the world. The target lives in the server world; isVisible
 * tells whether it is still there.
 */
public class ReplayEntityTracker<T extends class_1297> {
    private volatile T target;

    public ReplayEntityTracker(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public boolean isVisible() {
        T entity = this.target;
        return entity != null && !entity.field_5988 && entity.field_6002 != null;
    }

    /**
     * Each frame: the client's copy of a replay player glows while it is at least the replay glow
     * distance away from the local player (0 turns the glow off).
     */
    public void onRender() {
        T entity = this.target;
        class_310 client = class_310.method_1551();
        if (!(entity instanceof ReplayPlayerEntity) || !isVisible() || client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        class_1297 shown = client.field_1687.method_8469(entity.method_5628());
        if (shown != null) {
            int distance = SimulatorOptions.get().getReplayGlowDistance();
            shown.method_5834(distance > 0 && shown.method_5739(client.field_1724) >= distance);
        }
    }
}
