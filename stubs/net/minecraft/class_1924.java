// Stands in for Minecraft 1.16.1's world.EntityView (net.minecraft.class_1924).
package net.minecraft;

/**
 * Finds no players and no entities: both lists are always empty.
 */
public interface class_1924 {
    default java.util.List<? extends class_1657> method_18456() { return new java.util.ArrayList<>(); }
    default java.util.List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> p) { return new java.util.ArrayList<>(); }
}
