// Stands in for Minecraft 1.16.1's world.explosion.Explosion (net.minecraft.class_1927).
package net.minecraft;

public class class_1927 {
    public class_1927.class_4179 field_9184;
    public class_1937 field_9187;
    public java.util.List<class_2338> field_9188 = new java.util.ArrayList<>();
    public double field_9189;
    public float field_9190;
    public double field_9192;
    public double field_9195;
    /**
     * Changes nothing here, whereas the game breaks the affected blocks.
     */
    public void method_8350(boolean a0) {  }
    public enum class_4179 {
        field_18685, field_18686, field_18687;
    }
}
