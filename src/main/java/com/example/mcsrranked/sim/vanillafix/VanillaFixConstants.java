/*
 * Static helpers that act on a server world. The first decides, from the world's class_2881 state
 * and a velocity's size, whether a velocity check applies. The second shortens a displacement to
 * the first player-centred chunk box that yields a trace point. The third sleeps the server thread
 * so a short tick lasts 50 ms.
 */
package com.example.mcsrranked.sim.vanillafix;

import com.example.mcsrranked.sim.interf.AccessorMinecraftServerTick;
import com.example.mcsrranked.sim.mixin.access.EnderDragonFightAccess;

import java.util.Optional;

import net.minecraft.class_156;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2881;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class VanillaFixConstants {
    private VanillaFixConstants() {
    }

    public static boolean shouldCheckVelocityInUnloadedChunk(class_3218 world, class_243 velocity) {
        class_2881 fight = world.method_29198();
        // The check is off when the world has no fight object or its dragon is flagged as killed.
        if (fight == null || ((EnderDragonFightAccess) fight).ranked$isDragonKilled()) {
            return false;
        }

        // Only the first and third components count. The second is zeroed before method_1033 is
        // compared with 16.
        class_243 horizontal = new class_243(velocity.field_1352, 0, velocity.field_1350);
        return horizontal.method_1033() > 16d;
    }

    public static class_243 maximumLoadedPosVelocity(class_3218 world, class_243 pos, class_243 velocity) {
        // The box radius in chunks is method_14568 of the player list minus one.
        int viewDistance = world.method_8503().method_3760().method_14568() - 1;
        for (class_3222 player : world.method_18456()) {
            class_1923 centerPos = new class_1923(player.method_24515());
            class_1923 minPos = new class_1923(centerPos.field_9181 - viewDistance, centerPos.field_9180 - viewDistance);
            class_1923 maxPos = new class_1923(centerPos.field_9181 + viewDistance, centerPos.field_9180 + viewDistance);
            // The box covers each player's chunk square from height 0 to 256, with both horizontal
            // edges shifted by half a block.
            class_238 chunkBox = new class_238(
                    minPos.method_8326() + 0.5, 0, minPos.method_8328() + 0.5,
                    maxPos.method_8327() + 0.5, 256, maxPos.method_8329() + 0.5
            );
            // method_992 gets the end point pos + velocity first and pos second. When it yields a
            // point, the result is that point minus pos, so the caller moves only that far.
            Optional<class_243> traceResult = chunkBox.method_992(pos.method_1019(velocity), pos);
            if (traceResult.isPresent()) {
                return traceResult.get().method_1020(pos);
            }
        }
        // With no players, or when no box yields a point, the velocity is returned unchanged.
        return velocity;
    }

    public static void delayToMaximumTick(class_3218 world) {
        MinecraftServer server = world.method_8503();
        // Servers without the AccessorMinecraftServerTick interface are never delayed.
        if (!(server instanceof AccessorMinecraftServerTick)) {
            return;
        }

        long time = class_156.method_658() - ((AccessorMinecraftServerTick)server).ranked$getLastTickTime();
        // For example, 30 ms since the last tick gives a 20 ms sleep, so the tick lasts 50 ms. Up
        // to 10 ms, or more than 50 ms, gives no sleep. An interrupt restores the thread's flag
        // rather than dropping it.
        if (time > 10 && time <= 50) {
            try {
                Thread.sleep(50 - time);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
