// Stands in for Minecraft 1.16.1's util.thread.ThreadExecutor (net.minecraft.class_1255).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final Queue<R> tasks = new ConcurrentLinkedQueue<>();
    private int executionsInProgress;

    protected class_1255(String name) {
    }

    protected abstract R method_16211(Runnable runnable);

    protected abstract boolean method_18856(R task);

    public boolean method_18854() {
        return Thread.currentThread() == this.method_3777();
    }

    public abstract Thread method_3777();

    protected boolean method_5384() {
        return this.executionsInProgress != 0 || !this.method_18854();
    }

    public <V> CompletableFuture<V> method_5385(Supplier<V> task) {
        return this.method_5384() ? CompletableFuture.supplyAsync(task, this) : CompletableFuture.completedFuture(task.get());
    }

    public void send(R task) {
        this.tasks.add(task);
        LockSupport.unpark(this.method_3777());
    }

    @Override
    public void execute(Runnable runnable) {
        if (this.method_5384()) {
            this.send(this.method_16211(runnable));
        } else {
            runnable.run();
        }
    }

    public void method_18855() {
        this.tasks.clear();
    }

    protected void method_5383() {
        while (this.method_16075()) {
        }
    }

    protected boolean method_16075() {
        R task = this.tasks.peek();
        if (task == null || !this.method_18856(task)) {
            return false;
        }
        this.tasks.remove();
        this.executionsInProgress++;
        try {
            // A throwing task propagates out of here, whereas Minecraft's executor catches and
            // logs task exceptions and keeps going.
            task.run();
        } finally {
            this.executionsInProgress--;
        }
        return true;
    }

    protected void method_20813() {
        Thread.yield();
        LockSupport.parkNanos("waiting for tasks", 100000L);
    }
}
