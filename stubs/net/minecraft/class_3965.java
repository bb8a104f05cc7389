// Stands in for Minecraft 1.16.1's util.hit.BlockHitResult (net.minecraft.class_3965).
package net.minecraft;

public class class_3965 extends class_239 {

}
