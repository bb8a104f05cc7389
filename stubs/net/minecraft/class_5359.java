// Stands in for Minecraft 1.16.1's resource.DataPackSettings (net.minecraft.class_5359).
package net.minecraft;

public class class_5359 {
    public java.util.List<String> method_29547() { return this.enabled; }
    public java.util.List<String> method_29550() { return this.disabled; }
    public final java.util.List<String> enabled;
    public final java.util.List<String> disabled;
    public class_5359(java.util.List<String> enabled, java.util.List<String> disabled) { this.enabled = enabled; this.disabled = disabled; }
    public static final class_5359 field_25393 = new class_5359(java.util.Collections.singletonList("vanilla"), java.util.Collections.emptyList());
}
