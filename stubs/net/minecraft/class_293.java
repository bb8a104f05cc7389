// Stands in for Minecraft 1.16.1's client.render.VertexFormat (net.minecraft.class_293).
package net.minecraft;

public class class_293 {

}
