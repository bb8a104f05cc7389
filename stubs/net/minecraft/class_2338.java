// Stands in for Minecraft 1.16.1's util.math.BlockPos (net.minecraft.class_2338).
package net.minecraft;

public class class_2338 extends class_2382 {
    public long method_10063() { return ((long) this.method_10263() & 0x3FFFFFFL) << 38 | ((long) this.method_10264() & 0xFFFL) | ((long) this.method_10260() & 0x3FFFFFFL) << 12; }
    /**
     * Always builds a new position, even for a zero offset, where Minecraft returns the same
     * instance.
     */
    public class_2338 method_10069(int x, int y, int z) { return new class_2338(this.method_10263() + x, this.method_10264() + y, this.method_10260() + z); }
    public class_2338 method_10084() { return this.method_10069(0, 1, 0); }
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    public class_2338(int x, int y, int z) { super(x, y, z); }
    public class_2338(double x, double y, double z) { super(x, y, z); }
    public class_2338(class_243 pos) { this(pos.field_1352, pos.field_1351, pos.field_1350); }
    public class_2338(class_2382 pos) { this(pos.method_10263(), pos.method_10264(), pos.method_10260()); }
    public static class_2338 method_10092(long packed) { return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); }
    public class_2338 method_10074() { return this.method_10069(0, -1, 0); }
}
