// Stands in for Minecraft 1.16.1's client.render.VertexConsumerProvider (net.minecraft.class_4597).
package net.minecraft;

public interface class_4597 {
    static class_4597.class_4598 method_22991(class_287 buffer) { return new class_4597.class_4598(buffer); }
    public static class class_4598 implements class_4597 {
        private final class_287 buffer;
        protected class_4598(class_287 buffer) { this.buffer = buffer; }
        /**
         * Draws nothing, unlike the game's buffered draw.
         */
        public void method_22993() {  }
    }
}
