// Stands in for Minecraft 1.16.1's client.toast.SystemToast (net.minecraft.class_370).
package net.minecraft;

public class class_370 implements class_368 {
    private final class_370.class_371 type;
    private class_2561 title;
    private class_2561 description;

    public class_370(class_370.class_371 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    @Override
    public class_368.class_369 method_1986(class_4587 matrices, class_374 manager, long startTime) {
        // Draws no background, unlike Minecraft.
        class_327 textRenderer = manager.method_1995().field_1772;
        textRenderer.method_27528(matrices, this.title, 18.0F, 7.0F, -256);
        if (this.description != null) {
            textRenderer.method_27528(matrices, this.description, 18.0F, 18.0F, -1);
        }
        return startTime < 5000L ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }

    /**
     * Doesn't restart the five-second timer, while Minecraft's toast starts it again after an
     * update.
     */
    public void method_1990(class_2561 title, class_2561 description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public Object method_1987() {
        return this.type;
    }

    public static void method_27024(class_374 manager, class_370.class_371 type, class_2561 title, class_2561 description) {
        manager.method_1999(new class_370(type, title, description));
    }

    public enum class_371 {
        field_2218, field_2219, field_2220, field_21809, field_23774, field_25039
    }
}
