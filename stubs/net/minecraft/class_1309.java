// Stands in for Minecraft 1.16.1's entity.LivingEntity (net.minecraft.class_1309).
package net.minecraft;

/**
 * method_5805 is not overridden, so an entity at zero health counts as alive until it is removed;
 * the game's living entity also checks health.
 */
public abstract class class_1309 extends class_1297 {
    public boolean method_29504() { return this.health <= 0.0F; }
    public class_1324 method_5996(class_1320 a0) { return null; }
    public void method_6007() {  }
    public float method_6032() { return this.health; }
    public void method_6033(float health) { this.health = health; }
    public boolean method_6057(class_1297 a0) { return false; }
    public class_1268 method_6058() { return null; }
    public class_1306 method_6068() { return class_1306.field_6183; }
    /** onDeath: the entity takes the dying pose. */
    public void method_6078(class_1282 source) { this.method_18380(class_4050.field_18082); }
    public boolean method_6102() { return false; }
    public void method_6104(class_1268 a0) {  }
    protected void method_6108() {}
    public class_1799 method_6118(class_1304 a0) { return null; }
    private float health = 20.0F;
    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) { super(type, world); }
    public static class_5132.class_5133 method_26827() { return new class_5132.class_5133(); }
    /** damage: lowers health; at none left the entity dies. */
    @Override public boolean method_5643(class_1282 source, float amount) {
        if (this.method_29504()) return false;
        this.health = Math.max(0.0F, this.health - amount);
        if (this.method_29504()) this.method_6078(source);
        return true;
    }
    @Override public void method_5773() { super.method_5773(); }
}
