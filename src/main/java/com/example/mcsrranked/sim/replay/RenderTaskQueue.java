package com.example.mcsrranked.sim.replay;

/**
 * Nothing is queued, so a task's exceptions reach the addTask caller.
 */
public final class RenderTaskQueue {
    private RenderTaskQueue() {
    }

    // Runs the task right away on the calling thread; null tasks are ignored.
    public static void addTask(Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
