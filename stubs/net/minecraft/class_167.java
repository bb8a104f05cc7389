// Stands in for Minecraft 1.16.1's advancement.AdvancementProgress (net.minecraft.class_167): the criteria obtained so far.
package net.minecraft;

public class class_167 implements Comparable<class_167> {
    private final java.util.List<String> required;
    private final java.util.Set<String> obtained = new java.util.LinkedHashSet<>();
    public class_167(java.util.List<String> required) { this.required = required; }
    public boolean method_740() { return !this.required.isEmpty() && this.obtained.containsAll(this.required); }
    /** obtain: true when the criterion was not obtained before. */
    public boolean method_743(String criterion) { return this.required.contains(criterion) && this.obtained.add(criterion); }
    public int compareTo(class_167 o) { return Integer.compare(this.obtained.size(), o.obtained.size()); }
}
