// Stands in for Minecraft 1.16.1's util.math.ChunkPos (net.minecraft.class_1923).
package net.minecraft;

public class class_1923 {
    public int field_9180;
    public int field_9181;
    public static java.util.stream.Stream<class_1923> method_19280(class_1923 center, int radius) { java.util.List<class_1923> l = new java.util.ArrayList<>(); for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) l.add(new class_1923(center.field_9181 + x, center.field_9180 + z)); return l.stream(); }
    /**
     * method_8323 through method_8329 give null or 0 here, while the game derives them from the
     * chunk's coordinates.
     */
    public class_2338 method_8323() { return null; }
    public long method_8324() { return 0; }
    public int method_8326() { return 0; }
    public int method_8327() { return 0; }
    public int method_8328() { return 0; }
    public int method_8329() { return 0; }
    public class_1923(int x, int z) { this.field_9181 = x; this.field_9180 = z; }
    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }
    public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == this.field_9181 && c.field_9180 == this.field_9180; }
    public int hashCode() { return 31 * this.field_9181 + this.field_9180; }
}
