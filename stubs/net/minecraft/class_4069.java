// Stands in for Minecraft 1.16.1's client.gui.ParentElement (net.minecraft.class_4069).
package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * Doesn't override method_25407, so it gives false, while Minecraft's parent element moves focus
 * through its children.
 */
public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    default Optional<class_364> method_19355(double mouseX, double mouseY) {
        for (class_364 e : this.method_25396()) {
            if (e.method_25405(mouseX, mouseY)) return Optional.of(e);
        }
        return Optional.empty();
    }

    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 e : this.method_25396()) {
            if (e.method_25402(mouseX, mouseY, button)) {
                this.method_25395(e);
                if (button == 0) this.method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        this.method_25398(false);
        return this.method_19355(mouseX, mouseY).filter(e -> e.method_25406(mouseX, mouseY, button)).isPresent();
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return this.method_25399() != null && this.method_25397() && button == 0
                && this.method_25399().method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    boolean method_25397();

    void method_25398(boolean dragging);

    @Override
    default boolean method_25401(double mouseX, double mouseY, double amount) {
        return this.method_19355(mouseX, mouseY).filter(e -> e.method_25401(mouseX, mouseY, amount)).isPresent();
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return this.method_25399() != null && this.method_25399().method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return this.method_25399() != null && this.method_25399().method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        return this.method_25399() != null && this.method_25399().method_25400(chr, modifiers);
    }

    class_364 method_25399();

    void method_25395(class_364 focused);

    default void method_20085(class_364 element) {
        this.method_25395(element);
        element.method_25407(true);
    }
}
