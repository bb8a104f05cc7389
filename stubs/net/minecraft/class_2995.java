// Stands in for Minecraft 1.16.1's scoreboard.ServerScoreboard (net.minecraft.class_2995).
package net.minecraft;

public class class_2995 extends class_269 {

}
