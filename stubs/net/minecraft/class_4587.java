// Stands in for Minecraft 1.16.1's client.util.math.MatrixStack (net.minecraft.class_4587).
package net.minecraft;

public class class_4587 {
    /**
     * These leave the matrix unchanged, unlike the game.
     */
    public void method_22903() {  }
    public void method_22904(double a0, double a1, double a2) {  }
    public void method_22905(float a0, float a1, float a2) {  }
    public void method_22909() {  }
    private final class_4665 entry = new class_4665();
    public class_4587.class_4665 method_23760() { return entry; }
    public static class class_4665 {
        private final class_1159 model = new class_1159();
        public class_1159 method_23761() { return model; }
    }
}
