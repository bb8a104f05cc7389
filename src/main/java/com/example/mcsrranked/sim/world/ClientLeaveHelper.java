package com.example.mcsrranked.sim.world;

/**
 * Implemented on class_310 by MinecraftClientWorldCreatorMixin; used when WorldCreator leaves a
 * world by hand.
 */
public interface ClientLeaveHelper {
    void mcsrranked$cancelClientTasks();

    void mcsrranked$resetWorldCache();
}
