// Stands in for Minecraft 1.16.1's util.hit.HitResult (net.minecraft.class_239).
package net.minecraft;

public abstract class class_239 {
    public class_239.class_240 method_17783() { return null; }
    public enum class_240 {
        field_1333, field_1332, field_1331;
    }
}
