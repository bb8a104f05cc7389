// Stands in for Minecraft 1.16.1's advancement.PlayerAdvancementTracker (net.minecraft.class_2985): one player's
// progress per advancement id.
package net.minecraft;

public class class_2985 {
    public class_3222 field_13391;
    private final java.util.Map<class_2960, class_167> progress = new java.util.HashMap<>();
    public class_2985(class_3222 owner) { this.field_13391 = owner; }
    /** grantCriterion: true when the criterion was newly obtained. */
    public boolean method_12878(class_161 advancement, String criterion) { return this.method_12882(advancement).method_743(criterion); }
    public class_167 method_12882(class_161 advancement) { return this.progress.computeIfAbsent(advancement.method_688(), id -> new class_167(advancement.standin$criteria())); }
}
