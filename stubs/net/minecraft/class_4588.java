// Stands in for Minecraft 1.16.1's client.render.VertexConsumer (net.minecraft.class_4588): vertices go nowhere.
package net.minecraft;

public interface class_4588 {
    default void method_1344() {  }
    default class_4588 method_22912(double a0, double a1, double a2) { return this; }
    default class_4588 method_22915(float a0, float a1, float a2, float a3) { return this; }
    default class_4588 method_22918(class_1159 a0, float a1, float a2, float a3) { return this; }
}
