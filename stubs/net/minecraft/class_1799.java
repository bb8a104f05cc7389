// Stands in for Minecraft 1.16.1's item.ItemStack (net.minecraft.class_1799).
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    public class_1792 method_7909() { return this.item; }
    public class_2487 method_7911(String key) { return this.method_7948().method_10562(key); }
    public boolean method_7942() { return this.tag != null && this.tag.method_10573("Enchantments", 9); }
    public int method_7947() { return this.count; }
    public class_2487 method_7948() { if (this.tag == null) this.tag = new class_2487(); return this.tag; }
    public boolean method_7960() { return this.item == null || this.count <= 0; }
    private final class_1792 item;
    private int count;
    private class_2487 tag;
    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item == null ? null : item.method_8389(); this.count = count; }
    public void method_7939(int count) { this.count = count; }
    public class_2487 method_7969() { return this.tag; }
    /**
     * The copy shares this stack's tag object, while the game copies the tag, so an edit here
     * shows in both stacks.
     */
    public class_1799 method_7972() { class_1799 copy = new class_1799(this.item, this.count); copy.tag = this.tag; return copy; }
}
