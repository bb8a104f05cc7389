// Stands in for Minecraft 1.16.1's block.Blocks (net.minecraft.class_2246).
package net.minecraft;

public class class_2246 {
    /**
     * Each block is registered under its field name, not Minecraft's block id, so a lookup by the
     * real id finds nothing.
     */
    public static final class_2248 field_10027 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10027"), new class_2248());
    public static final class_2248 field_10036 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10036"), new class_4770() {});
    public static final class_2248 field_10120 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10120"), new class_2244());
    public static final class_2248 field_10124 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10124"), new class_2248(class_3614.field_15959, class_2498.field_11544));
    public static final class_2248 field_10149 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10149"), new class_2323());
    public static final class_2248 field_10164 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10164"), new class_2404(() -> class_3612.field_15908));
    public static final class_2248 field_10382 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10382"), new class_2404(() -> class_3612.field_15910));
    public static final class_2248 field_10398 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10398"), new class_2333());
    public static final class_2248 field_10540 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_10540"), new class_2248());
    public static final class_2248 field_23152 = class_2378.method_10230(class_2378.field_11146, new class_2960("field_23152"), new class_4969());
}
