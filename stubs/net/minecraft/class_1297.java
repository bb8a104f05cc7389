// Stands in for Minecraft 1.16.1's entity.Entity (net.minecraft.class_1297).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/**
 * Position, velocity, pose, name and riding are kept in plain fields, with no data tracker and no
 * world updates, unlike the game's entity.
 */
public abstract class class_1297 {
    public float field_5965;
    public double field_5969;
    public boolean field_5988;
    public class_1937 field_6002;
    public boolean field_6007;
    public int field_6012;
    public double field_6014;
    public float field_6031;
    public double field_6036;
    public class_4050 method_18376() { return this.pose; }
    public void method_18380(class_4050 pose) { this.pose = pose; }
    /**
     * Always 0 here, while the game works out eye height from the pose's dimensions.
     */
    public float method_18381(class_4050 a0) { return 0; }
    protected class_243 method_18796(class_243 movement, class_1313 type) { return movement; }
    public class_243 method_18798() { return this.velocity; }
    public class_243 method_19538() { return new class_243(this.x, this.y, this.z); }
    public double method_23317() { return this.x; }
    public double method_23318() { return this.y; }
    public double method_23321() { return this.z; }
    public void method_23327(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public class_2338 method_24515() { return new class_2338(this.x, this.y, this.z); }
    public double method_5621() { return 0; }
    public int method_5628() { return this.id; }
    public void method_5641(double x, double y, double z, float yaw, float pitch) { this.field_6014 = x; this.field_6036 = y; this.field_5969 = z; this.method_23327(x, y, z); this.field_6031 = yaw; this.field_5965 = pitch; }
    public boolean method_5643(class_1282 a0, float a1) { return false; }
    public void method_5650() { this.field_5988 = true; }
    public Iterable<class_1799> method_5661() { return java.util.Collections.emptyList(); }
    public java.util.UUID method_5667() { return this.uuid; }
    /**
     * Always null, whereas the game builds a command source for the entity.
     */
    public class_2168 method_5671() { return null; }
    public void method_5673(class_1304 a0, class_1799 a1) {  }
    public MinecraftServer method_5682() { return this.field_6002 == null ? null : this.field_6002.method_8503(); }
    /**
     * Never moves the entity and always gives null, whereas the game moves it to the given world.
     */
    public class_1297 method_5731(class_3218 a0) { return null; }
    public float method_5739(class_1297 other) { return (float) this.method_19538().method_1022(other.method_19538()); }
    public void method_5773() { this.field_6014 = this.x; this.field_6036 = this.y; this.field_5969 = this.z; this.field_6012++; }
    public void method_5783(class_3414 a0, float a1, float a2) {  }
    public float method_5791() { return this.headYaw; }
    public boolean method_5805() { return !this.field_5988; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) { this.method_5641(x, y, z, yaw, pitch); }
    public boolean method_5810() { return false; }
    public void method_5848() { this.vehicle = null; }
    public boolean method_5851() { return this.glowing; }
    public class_1299<?> method_5864() { return this.type; }
    public void method_5872(double a0, double a1) {  }
    /**
     * Sets the vehicle with no checks and does not add this entity to the vehicle's passengers,
     * unlike the game.
     */
    public boolean method_5873(class_1297 entity, boolean force) { this.vehicle = entity; return true; }
    public Iterable<class_1799> method_5877() { return java.util.Collections.emptyList(); }
    public void method_5982() {  }
    public boolean method_7325() { return false; }
    protected static final org.apache.logging.log4j.Logger field_5955 = org.apache.logging.log4j.LogManager.getLogger();
    private static int nextId;
    private final class_1299<?> type;
    private int id = ++nextId;
    private java.util.UUID uuid = java.util.UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float headYaw;
    private boolean glowing;
    private boolean noGravity;
    private class_4050 pose = class_4050.field_18076;
    private class_1297 vehicle;
    public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.field_6002 = world; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_5847(float headYaw) { this.headYaw = headYaw; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_5740() { return this.noGravity; }
    public void method_5834(boolean glowing) { this.glowing = glowing; }
    public void method_5826(java.util.UUID uuid) { this.uuid = uuid; }
    public void method_5838(int id) { this.id = id; }
    public class_1297 method_5854() { return this.vehicle; }
    public class_1937 method_5770() { return this.field_6002; }
    private class_2561 customName;
    private boolean customNameVisible;
    public void method_5665(class_2561 name) { this.customName = name; }
    public class_2561 method_5797() { return this.customName; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    public boolean method_5807() { return this.customNameVisible; }
}
