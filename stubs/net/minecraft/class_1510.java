// Stands in for Minecraft 1.16.1's entity.boss.dragon.EnderDragonEntity (net.minecraft.class_1510).
package net.minecraft;

public class class_1510 extends class_1308 {
    public float field_7019;
    public float field_7030;
    public void method_6828(class_1511 a0, class_2338 a1, class_1282 a2) {  }
    /**
     * Creates no body parts and no phase manager, unlike the game's dragon.
     */
    public class_1510(class_1299<? extends class_1510> type, class_1937 world) { super(type, world); }
    @Override public void method_6007() { super.method_6007(); }
    @Override protected void method_6108() { super.method_6108(); }
}
