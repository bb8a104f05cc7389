// Stands in for Minecraft 1.16.1's entity.attribute.EntityAttribute (net.minecraft.class_1320).
package net.minecraft;

public class class_1320 {
    public final double field_23706;
    private final String translationKey;
    /**
     * This one-argument form, with a fallback of 0, exists only in this stub; the game's
     * EntityAttribute is always given a fallback.
     */
    public class_1320(String translationKey) { this(translationKey, 0.0); }
    public class_1320(String translationKey, double fallback) { this.translationKey = translationKey; this.field_23706 = fallback; }
    public String method_26830() { return this.translationKey; }
}
