// Stands in for Minecraft 1.16.1's client.toast.Toast (net.minecraft.class_368).
package net.minecraft;

public interface class_368 {
    Object field_25041 = new Object();
    class_2960 field_2207 = new class_2960("textures/gui/toasts.png");

    class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime);

    default Object method_1987() {
        return field_25041;
    }

    enum class_369 {
        field_2210, field_2209
    }
}
