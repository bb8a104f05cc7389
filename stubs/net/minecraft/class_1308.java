// Stands in for Minecraft 1.16.1's entity.mob.MobEntity (net.minecraft.class_1308).
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    /**
     * Always null, whereas the game returns the entity data passed in.
     */
    public class_1315 method_5943(class_1936 a0, class_1266 a1, class_3730 a2, class_1315 a3, class_2487 a4) { return null; }
    public boolean method_5957(class_4538 a0) { return false; }
    public boolean method_5979(class_1936 a0, class_3730 a1) { return false; }
    public boolean method_5987() { return this.aiDisabled; }
    private boolean aiDisabled;
    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }
    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }
    @Override public void method_5982() { super.method_5982(); }
}
