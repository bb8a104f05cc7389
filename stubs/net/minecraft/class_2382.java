// Stands in for Minecraft 1.16.1's util.math.Vec3i (net.minecraft.class_2382).
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    public int method_10260() { return this.z; }
    public int method_10263() { return this.x; }
    public int method_10264() { return this.y; }
    public boolean method_19771(class_2382 o, double distance) { double dx = this.x - o.method_10263(), dy = this.y - o.method_10264(), dz = this.z - o.method_10260(); return dx * dx + dy * dy + dz * dz < distance * distance; }
    public String method_23854() { return this.x + ", " + this.y + ", " + this.z; }
    private final int x;
    private final int y;
    private final int z;
    public class_2382(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public class_2382(double x, double y, double z) { this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public boolean equals(Object o) { return o instanceof class_2382 v && v.x == this.x && v.y == this.y && v.z == this.z; }
    public int hashCode() { return (this.y + this.z * 31) * 31 + this.x; }
    public String toString() { return getClass().getSimpleName() + "{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}"; }
    public int compareTo(class_2382 o) { return this.y != o.y ? this.y - o.y : this.z != o.z ? this.z - o.z : this.x - o.x; }
}
