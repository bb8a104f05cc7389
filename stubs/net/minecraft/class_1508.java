// Stands in for Minecraft 1.16.1's entity.boss.dragon.EnderDragonPart (net.minecraft.class_1508).
package net.minecraft;

public class class_1508 extends class_1297 {
    public final class_1510 field_7007;
    public final String field_7008;
    /**
     * Width and height are ignored here, while the game sizes the part by them.
     */
    public class_1508(class_1510 owner, String name, float width, float height) { super(owner.method_5864(), owner.field_6002); this.field_7007 = owner; this.field_7008 = name; }
}
