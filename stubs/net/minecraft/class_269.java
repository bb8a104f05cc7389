// Stands in for Minecraft 1.16.1's scoreboard.Scoreboard (net.minecraft.class_269).
package net.minecraft;

public class class_269 {
    public java.util.Collection<Object> method_1151() { return new java.util.ArrayList<>(); }
    public java.util.Collection<Object> method_1159() { return new java.util.ArrayList<>(); }
}
