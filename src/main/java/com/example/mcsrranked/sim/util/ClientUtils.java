/*
 * Converts a class_243 into a class_1160 by narrowing its three double fields to float, in the
 * same order.
 */
package com.example.mcsrranked.sim.util;

import net.minecraft.class_1160;
import net.minecraft.class_243;

public final class ClientUtils {
    private ClientUtils() {
    }

    public static class_1160 vec3dToVector3f(class_243 vec) {
        return new class_1160((float) vec.field_1352, (float) vec.field_1351, (float) vec.field_1350);
    }
}
