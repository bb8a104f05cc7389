// Stands in for Minecraft 1.16.1's advancement.AdvancementDisplay (net.minecraft.class_185).
package net.minecraft;

public class class_185 {
    private final boolean showToast;
    public class_185(boolean showToast) { this.showToast = showToast; }
    public boolean method_823() { return this.showToast; }
}
