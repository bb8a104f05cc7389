// Stands in for Minecraft 1.16.1's util.math.Vec3d (net.minecraft.class_243).
package net.minecraft;

public class class_243 implements class_2374 {
    public final double field_1350;
    public final double field_1351;
    public final double field_1352;
    public static final class_243 field_1353 = new class_243(0, 0, 0);
    public class_243 method_1019(class_243 v) { return this.method_1031(v.field_1352, v.field_1351, v.field_1350); }
    public class_243 method_1020(class_243 v) { return this.method_1031(-v.field_1352, -v.field_1351, -v.field_1350); }
    public double method_1033() { return Math.sqrt(this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350); }
    public class_243(double x, double y, double z) { this.field_1352 = x; this.field_1351 = y; this.field_1350 = z; }
    public class_243(class_1160 v) { this(v.method_4943(), v.method_4945(), v.method_4947()); }
    public class_243 method_1031(double x, double y, double z) { return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z); }
    public class_243 method_1021(double f) { return new class_243(this.field_1352 * f, this.field_1351 * f, this.field_1350 * f); }
    public double method_1022(class_243 o) { double x = o.field_1352 - this.field_1352, y = o.field_1351 - this.field_1351, z = o.field_1350 - this.field_1350; return Math.sqrt(x * x + y * y + z * z); }
    /**
     * Compares with ==, so 0.0 equals -0.0 and NaN never equals itself; Minecraft uses
     * Double.compare, which gives the opposite in both cases.
     */
    public boolean equals(Object o) { return o instanceof class_243 v && v.field_1352 == this.field_1352 && v.field_1351 == this.field_1351 && v.field_1350 == this.field_1350; }
    public int hashCode() { return java.util.Objects.hash(this.field_1352, this.field_1351, this.field_1350); }
    public String toString() { return "(" + this.field_1352 + ", " + this.field_1351 + ", " + this.field_1350 + ")"; }
}
