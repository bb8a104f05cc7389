// Stands in for Minecraft 1.16.1's advancement.criterion.FilledBucketCriterion (net.minecraft.class_2054).
package net.minecraft;

public class class_2054 {
    public void method_8932(class_3222 a0, class_1799 a1) {  }
}
