// Stands in for Minecraft 1.16.1's server.command.ServerCommandSource (net.minecraft.class_2168).
package net.minecraft;

public class class_2168 implements class_2172 {
    public class_2168 method_9206(int a0) { return null; }
    public class_2168 method_9217() { return null; }
}
