// Stands in for Minecraft 1.16.1's server.QueueingWorldGenerationProgressListener (net.minecraft.class_3952): passes each
// progress call on to its delegate through the executor (the client's render queue).
package net.minecraft;

public class class_3952 implements class_3949 {
    private final class_3949 delegate;
    private final java.util.concurrent.Executor executor;
    public class_3952(class_3949 delegate, java.util.concurrent.Executor executor) { this.delegate = delegate; this.executor = executor; }
    @Override public void method_17669(class_1923 spawnPos) { this.executor.execute(() -> this.delegate.method_17669(spawnPos)); }
    @Override public void method_17670(class_1923 pos, class_2806 status) { this.executor.execute(() -> this.delegate.method_17670(pos, status)); }
    @Override public void method_17671() { this.executor.execute(this.delegate::method_17671); }
}
