// Stands in for Minecraft 1.16.1's util.math.Box (net.minecraft.class_238).
package net.minecraft;

public class class_238 {
    public boolean method_1006(class_243 p) { return p.field_1352 >= this.field_1323 && p.field_1352 < this.field_1320 && p.field_1351 >= this.field_1322 && p.field_1351 < this.field_1325 && p.field_1350 >= this.field_1321 && p.field_1350 < this.field_1324; }
    /**
     * Always empty here; Minecraft returns the point where the segment first enters the box.
     */
    public java.util.Optional<class_243> method_992(class_243 a0, class_243 a1) { return java.util.Optional.empty(); }
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2); this.field_1322 = Math.min(y1, y2); this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2); this.field_1325 = Math.max(y1, y2); this.field_1324 = Math.max(z1, z2);
    }
    public class_238(class_2338 pos) { this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1); }
    public class_238(class_2338 a, class_2338 b) { this(a.method_10263(), a.method_10264(), a.method_10260(), b.method_10263(), b.method_10264(), b.method_10260()); }
    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }
}
