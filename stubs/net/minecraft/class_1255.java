// Stands in for Minecraft 1.16.1's util.thread.ThreadExecutor (net.minecraft.class_1255).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public abstract class class_1255<R extends Runnable> implements Executor {
    private final String name;
    private final Queue<R> tasks = new ConcurrentLinkedQueue<>();
    private int executionsInProgress;

    protected class_1255(String name) {
        this.name = name;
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

    public int method_21684() {
        return this.tasks.size();
    }

    public String method_16898() {
        return this.name;
    }

    public <V> CompletableFuture<V> method_5385(Supplier<V> task) {
        return this.method_5384() ? CompletableFuture.supplyAsync(task, this) : CompletableFuture.completedFuture(task.get());
    }

    public CompletableFuture<Void> method_20493(Runnable task) {
        return CompletableFuture.supplyAsync(() -> {
            task.run();
            return null;
        }, this);
    }

    public CompletableFuture<Void> method_5382(Runnable task) {
        if (this.method_5384()) {
            return this.method_20493(task);
        }
        task.run();
        return CompletableFuture.completedFuture(null);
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
            task.run();
        } finally {
            this.executionsInProgress--;
        }
        return true;
    }

    public void method_18857(BooleanSupplier stopCondition) {
        this.executionsInProgress++;
        try {
            while (!stopCondition.getAsBoolean()) {
                if (!this.method_16075()) {
                    this.method_20813();
                }
            }
        } finally {
            this.executionsInProgress--;
        }
    }

    protected void method_20813() {
        Thread.yield();
        LockSupport.parkNanos("waiting for tasks", 100000L);
    }
}
