// Stands in for Minecraft 1.16.1's nbt.CompoundTag (net.minecraft.class_2487).
package net.minecraft;

public class class_2487 implements class_2520 {
    public void method_10548(String key, float value) { this.entries.put(key, value); }
    public void method_10549(String key, double value) { this.entries.put(key, value); }
    /**
     * Ignores the element type; Minecraft returns an empty list when the stored list holds another
     * type.
     */
    public class_2499 method_10554(String key, int type) { return this.entries.get(key) instanceof class_2499 t ? t : new class_2499(); }
    public void method_10556(String key, boolean value) { this.entries.put(key, (byte) (value ? 1 : 0)); }
    public String method_10558(String key) { return this.entries.get(key) instanceof String s ? s : ""; }
    public class_2487 method_10562(String key) { return this.entries.get(key) instanceof class_2487 t ? t : new class_2487(); }
    public class_2520 method_10566(String key, class_2520 tag) { Object old = this.entries.put(key, tag); return old instanceof class_2520 t ? t : null; }
    public void method_10567(String key, byte value) { this.entries.put(key, value); }
    /**
     * Ignores the type, so any stored key counts; Minecraft also requires a matching tag type.
     */
    public boolean method_10573(String key, int type) { return this.entries.containsKey(key); }
    public double method_10574(String key) { return this.entries.get(key) instanceof Number n ? n.doubleValue() : 0.0; }
    public boolean method_10577(String key) { return this.entries.get(key) instanceof Number n && n.byteValue() != 0; }
    public void method_10582(String key, String value) { this.entries.put(key, value); }
    public float method_10583(String key) { return this.entries.get(key) instanceof Number n ? n.floatValue() : 0.0F; }
    private final java.util.Map<String, Object> entries = new java.util.LinkedHashMap<>();
    public void method_10569(String key, int value) { this.entries.put(key, value); }
    public int method_10550(String key) { return this.entries.get(key) instanceof Number n ? n.intValue() : 0; }
    public void method_10544(String key, long value) { this.entries.put(key, value); }
    public long method_10537(String key) { return this.entries.get(key) instanceof Number n ? n.longValue() : 0L; }
    public boolean method_10545(String key) { return this.entries.containsKey(key); }
    public java.util.Set<String> method_10541() { return this.entries.keySet(); }
    public void method_10551(String key) { this.entries.remove(key); }
}
