// Stands in for Minecraft 1.16.1's world.gen.feature.SingleStateFeatureConfig (net.minecraft.class_3087).
package net.minecraft;

public class class_3087 {
    public final class_2680 field_13632;
    public class_3087(class_2680 state) { this.field_13632 = state; }
}
