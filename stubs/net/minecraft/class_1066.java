// Stands in for Minecraft 1.16.1's client.resource.ClientBuiltinResourcePackProvider (net.minecraft.class_1066).
package net.minecraft;

public class class_1066 implements class_3285 {

}
