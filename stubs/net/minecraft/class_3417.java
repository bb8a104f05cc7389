// Stands in for Minecraft 1.16.1's sound.SoundEvents (net.minecraft.class_3417).
package net.minecraft;

/**
 * Each event is registered in class_2378.field_11156 under an id equal to its own field name. In
 * the game, the ids are the sound names from its assets instead, so any code that compares, looks
 * up or shows these ids sees different values here.
 */
public class class_3417 {
    public static final class_3414 field_14561 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14561"), new class_3414(new class_2960("field_14561")));
    public static final class_3414 field_14622 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14622"), new class_3414(new class_2960("field_14622")));
    public static final class_3414 field_14624 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14624"), new class_3414(new class_2960("field_14624")));
    public static final class_3414 field_14773 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14773"), new class_3414(new class_2960("field_14773")));
    public static final class_3414 field_14793 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14793"), new class_3414(new class_2960("field_14793")));
    public static final class_3414 field_14803 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14803"), new class_3414(new class_2960("field_14803")));
    public static final class_3414 field_14839 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14839"), new class_3414(new class_2960("field_14839")));
    public static final class_3414 field_14895 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14895"), new class_3414(new class_2960("field_14895")));
    public static final class_3414 field_14977 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14977"), new class_3414(new class_2960("field_14977")));
    public static final class_3414 field_14989 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_14989"), new class_3414(new class_2960("field_14989")));
    public static final class_3414 field_15015 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15015"), new class_3414(new class_2960("field_15015")));
    public static final class_3414 field_15104 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15104"), new class_3414(new class_2960("field_15104")));
    public static final class_3414 field_15114 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15114"), new class_3414(new class_2960("field_15114")));
    public static final class_3414 field_15151 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15151"), new class_3414(new class_2960("field_15151")));
    public static final class_3414 field_15195 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15195"), new class_3414(new class_2960("field_15195")));
    public static final class_3414 field_15213 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_15213"), new class_3414(new class_2960("field_15213")));
    public static final class_3414 field_19197 = class_2378.method_10230(class_2378.field_11156, new class_2960("field_19197"), new class_3414(new class_2960("field_19197")));
}
