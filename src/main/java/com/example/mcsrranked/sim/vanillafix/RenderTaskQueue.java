package com.example.mcsrranked.sim.vanillafix;

/**
 * Implemented on class_310 by MinecraftClientRenderMixin: queues a task for the render thread,
 * run at the start of its next frame. Safe to call from any thread.
 */
public interface RenderTaskQueue {
    void ranked$addRenderTask(Runnable task);
}
