// Stands in for Minecraft 1.16.1's client.util.math.Vector3f (net.minecraft.class_1160).
package net.minecraft;

/**
 * Unlike the game's Vector3f, this stub does not override equals or hashCode, so two vectors with
 * the same x, y and z compare unequal.
 */
public class class_1160 {
    private float x;
    private float y;
    private float z;
    public class_1160() {}
    public class_1160(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public float method_4943() { return this.x; }
    public float method_4945() { return this.y; }
    public float method_4947() { return this.z; }
    public void method_4949(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
}
