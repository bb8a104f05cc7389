// Stands in for Minecraft 1.16.1's advancement.Advancement (net.minecraft.class_161): an id, a display and the
// criteria that complete it.
package net.minecraft;

public class class_161 {
    private final class_2960 id;
    private final class_185 display;
    private final java.util.List<String> criteria;
    public class_161(class_2960 id, class_185 display, java.util.List<String> criteria) { this.id = id; this.display = display; this.criteria = criteria; }
    public class_185 method_686() { return this.display; }
    public class_2960 method_688() { return this.id; }
    public java.util.List<String> standin$criteria() { return this.criteria; }
}
