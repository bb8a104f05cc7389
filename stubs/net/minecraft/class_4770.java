// Stands in for Minecraft 1.16.1's block.AbstractFireBlock (net.minecraft.class_4770).
package net.minecraft;

public abstract class class_4770 extends class_2248 {

}
