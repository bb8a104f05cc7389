// Stands in for Minecraft 1.16.1's server.QueueingWorldGenerationProgressListener (net.minecraft.class_3952).
package net.minecraft;

public class class_3952 implements class_3949 {
    private final class_3949 delegate;
    private final java.util.concurrent.Executor executor;
    public class_3952(class_3949 delegate, java.util.concurrent.Executor executor) { this.delegate = delegate; this.executor = executor; }
}
