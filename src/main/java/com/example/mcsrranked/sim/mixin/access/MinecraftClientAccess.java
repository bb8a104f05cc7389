/*
 * Mixin interface over class_310 that provides setters for four of its fields, a getter for a
 * CompletableFuture field, and a direct call to its method_1523 with a boolean argument. The
 * setters write the fields in place, so callers can replace the connection and server references
 * and flip the two boolean flags. The returned future can be checked to see whether the work it
 * tracks has completed.
 */
package com.example.mcsrranked.sim.mixin.access;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1132;
import net.minecraft.class_2535;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_310.class)
public interface MinecraftClientAccess {
    @Accessor("field_1746")
    void setConnection(class_2535 connection);

    @Accessor("field_1759")
    void setIntegratedServerRunning(boolean running);

    @Accessor("field_1766")
    void setServer(class_1132 server);

    @Accessor("field_1734")
    void setPaused(boolean paused);

    @Accessor("field_18174")
    CompletableFuture<Void> mcsrranked$getResourceReloadFuture();

    @Invoker("method_1523")
    void mcsrranked$render(boolean tick);
}
