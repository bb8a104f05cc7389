// Stands in for Minecraft 1.16.1's entity.attribute.DefaultAttributeContainer (net.minecraft.class_5132).
package net.minecraft;

public class class_5132 {
    public static class class_5133 {
        public final java.util.Map<class_1320, Double> values = new java.util.HashMap<>();
        public class_5132.class_5133 method_26867(class_1320 attribute) { this.values.put(attribute, attribute.field_23706); return this; }
        public class_5132.class_5133 method_26868(class_1320 attribute, double value) { this.values.put(attribute, value); return this; }
    }
}
