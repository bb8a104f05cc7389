// Stands in for Minecraft 1.16.1's client.render.VertexConsumerProvider (net.minecraft.class_4597).
package net.minecraft;

public interface class_4597 {
    static class_4597.class_4598 method_22991(class_287 a0) { return null; }
    public static class class_4598 implements class_4597 {
        public void method_22993() {  }
    }
}
