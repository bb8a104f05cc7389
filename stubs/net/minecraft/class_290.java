// Stands in for Minecraft 1.16.1's client.render.VertexFormats (net.minecraft.class_290).
package net.minecraft;

public class class_290 {
    public static class_293 field_1576;
}
