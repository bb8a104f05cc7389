// Stands in for Minecraft 1.16.1's client.render.BufferBuilder (net.minecraft.class_287): keeps only whether it is building.
package net.minecraft;

public class class_287 implements class_4588 {
    private boolean building;
    public class_287(int initialCapacity) {}
    public void method_1328(int drawMode, class_293 format) { this.building = true; }
    public void method_1326() { this.building = false; }
    public boolean method_22893() { return this.building; }
}
