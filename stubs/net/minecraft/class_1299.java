// Stands in for Minecraft 1.16.1's entity.EntityType (net.minecraft.class_1299).
package net.minecraft;

/**
 * Only field_6052 has a factory. Every other type here has a null factory, so method_5883 gives
 * null for it, where the game creates the entity.
 */
public class class_1299<T extends class_1297> {
    public class_238 method_17683(double x, double y, double z) { return new class_238(x - this.width / 2, y, z - this.width / 2, x + this.width / 2, y + this.height, z + this.width / 2); }
    public float method_17685() { return this.width; }
    public T method_5883(class_1937 world) { return this.factory == null ? null : this.factory.create(this, world); }
    public boolean method_5896() { return true; }
    /**
     * Each of these types shares one spawn group and the default 0.6 by 1.8 size, and is
     * registered under its field name, unlike the game's types.
     */
    public static final class_1299<class_1297> field_6045 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6045"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6049 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6049"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6066 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6066"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6068 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6068"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6082 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6082"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6085 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6085"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6093 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6093"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6099 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6099"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6100 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6100"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6115 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6115"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6116 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6116"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6122 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6122"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6127 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6127"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6129 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6129"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6130 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6130"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6132 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6132"), new class_1299<class_1297>(null, class_1311.field_17715));
    public static final class_1299<class_1297> field_6133 = class_2378.method_10230(class_2378.field_11145, new class_2960("field_6133"), new class_1299<class_1297>(null, class_1311.field_17715));
    private final class_1299.class_4049<T> factory;
    private final class_1311 spawnGroup;
    private float width = 0.6F;
    private float height = 1.8F;
    public class_1299(class_1299.class_4049<T> factory, class_1311 spawnGroup) { this.factory = factory; this.spawnGroup = spawnGroup; }
    public class_1311 method_5891() { return this.spawnGroup; }
    public float method_17686() { return this.height; }
    public static final class_1299<class_1542> field_6052 = class_2378.method_10230(class_2378.field_11145, new class_2960("item"), new class_1299<class_1542>(class_1542::new, class_1311.field_17715));
    public static class class_1300<T extends class_1297> {
        private final class_1299.class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6F;
        private float height = 1.8F;
        private class_1300(class_1299.class_4049<T> factory, class_1311 spawnGroup) { this.factory = factory; this.spawnGroup = spawnGroup; }
        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 spawnGroup) { return new class_1299.class_1300<>(factory, spawnGroup); }
        public class_1299.class_1300<T> method_17687(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * The id argument is not used here.
         */
        public class_1299<T> method_5905(String id) { class_1299<T> type = new class_1299<>(this.factory, this.spawnGroup); type.width = this.width; type.height = this.height; return type; }
    }
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
