// Stands in for Minecraft 1.16.1's client.render.entity.EntityRenderDispatcher (net.minecraft.class_898).
package net.minecraft;

public class class_898 {
    public void method_3956(class_4587 a0, class_4588 a1, class_1297 a2, float a3) {  }
}
