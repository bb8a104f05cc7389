// Stands in for Minecraft 1.16.1's resource.ServerResourceManager (net.minecraft.class_5350).
package net.minecraft;

public class class_5350 implements AutoCloseable {
    public class_3300 method_29474() { return null; }
    public void method_29475() {  }
    public void close() {}
    /**
     * Loads no packs, completing at once, unlike the game.
     */
    public static java.util.concurrent.CompletableFuture<class_5350> method_29466(java.util.List<class_3262> packs, class_2170.class_5364 environment, int functionPermissionLevel, java.util.concurrent.Executor prepareExecutor, java.util.concurrent.Executor applyExecutor) { return java.util.concurrent.CompletableFuture.completedFuture(new class_5350()); }
}
