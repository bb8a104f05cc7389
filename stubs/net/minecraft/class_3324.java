// Stands in for Minecraft 1.16.1's server.PlayerManager (net.minecraft.class_3324).
package net.minecraft;

public abstract class class_3324 {
    public int method_14568() { return 0; }
    public java.util.List<class_3222> method_14571() { return this.players; }
    public String[] method_14580() { return null; }
    public class_3222 method_14602(java.util.UUID a0) { return null; }
    public void method_14607(boolean a0) {  }
    public final java.util.List<class_3222> players = new java.util.ArrayList<>();
}
