// Stands in for Minecraft 1.16.1's client.gui.widget.TextFieldWidget (net.minecraft.class_342).
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The text, length cap, character filter and predicate checks follow the game, but there is no
 * selection. Backspace and Delete remove one character even with Ctrl held, arrow keys never
 * select, and Ctrl+A, C and X are not handled, where the game erases words and selects and copies.
 * A click inside puts the cursor at the end rather than under the pointer, and the tick method
 * does nothing. Rendering draws no border, cursor or scrolling and always uses the editable color.
 * It shows the suggestion only while the text is empty, whereas the game draws it after the text
 * whenever the cursor is at the end.
 */
public class class_342 extends class_339 implements class_4068, class_364 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean focusUnlocked = true;
    private boolean editable = true;
    private int cursor;
    private int editableColor = 0xE0E0E0;
    private String suggestion;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = s -> true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        this(textRenderer, x, y, width, height, null, text);
    }

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_342 copyFrom, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
        if (copyFrom != null) {
            this.method_1852(copyFrom.method_1882());
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1865() {
    }

    public void method_1852(String text) {
        if (this.textPredicate.test(text)) {
            this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
            this.cursor = this.text.length();
            this.onChanged(this.text);
        }
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_1867(String insert) {
        StringBuilder filtered = new StringBuilder();
        for (char c : insert.toCharArray()) {
            if (isValidChar(c)) filtered.append(c);
        }
        int room = this.maxLength - this.text.length();
        String add = filtered.length() > room ? filtered.substring(0, Math.max(0, room)) : filtered.toString();
        String next = this.text.substring(0, this.cursor) + add + this.text.substring(this.cursor);
        if (this.textPredicate.test(next)) {
            this.text = next;
            this.cursor += add.length();
            this.onChanged(this.text);
        }
    }

    private void onChanged(String newText) {
        if (this.changedListener != null) {
            this.changedListener.accept(newText);
        }
    }

    private void erase(int offset) {
        int from = Math.max(0, Math.min(this.cursor, this.cursor + offset));
        int to = Math.min(this.text.length(), Math.max(this.cursor, this.cursor + offset));
        if (from == to) return;
        String next = this.text.substring(0, from) + this.text.substring(to);
        if (this.textPredicate.test(next)) {
            this.text = next;
            this.cursor = from;
            this.onChanged(this.text);
        }
    }

    private static boolean isValidChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public int method_1881() {
        return this.cursor;
    }

    public void method_1883(int cursor) {
        this.cursor = Math.max(0, Math.min(this.text.length(), cursor));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.method_20315()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> { if (this.editable) this.erase(-1); }
            case 261 -> { if (this.editable) this.erase(1); }
            case 262 -> this.method_1883(this.cursor + 1);
            case 263 -> this.method_1883(this.cursor - 1);
            case 268 -> this.method_1883(0);
            case 269 -> this.method_1883(this.text.length());
            case 86 -> {
                if (!class_437.method_25441()) return false;
                if (this.editable) this.method_1867(class_310.method_1551().field_1774.method_1460());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean method_20315() {
        return this.field_22764 && this.method_25370() && this.editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.method_20315()) {
            return false;
        }
        if (isValidChar(chr)) {
            this.method_1867(Character.toString(chr));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.field_22764) {
            return false;
        }
        boolean inside = this.standin$contains(mouseX, mouseY);
        if (this.focusUnlocked) {
            this.method_1876(inside);
        }
        if (this.method_25370() && inside && button == 0) {
            this.cursor = this.text.length();
            return true;
        }
        return false;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22764) {
            int x = this.drawsBackground ? this.field_22760 + 4 : this.field_22760;
            int y = this.drawsBackground ? this.field_22761 + (this.field_22759 - 8) / 2 : this.field_22761;
            if (!this.text.isEmpty()) {
                this.textRenderer.method_1720(matrices, this.text, x, y, this.editableColor);
            }
            if (this.suggestion != null && this.text.isEmpty()) {
                this.textRenderer.method_1720(matrices, this.suggestion, x, y, 0x808080);
            }
        }
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
            this.onChanged(this.text);
        }
        this.cursor = Math.min(this.cursor, this.text.length());
    }

    public boolean method_1851() {
        return this.drawsBackground;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    public void method_1856(boolean focusUnlocked) {
        this.focusUnlocked = focusUnlocked;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1876(boolean selected) {
        this.method_25365(selected);
    }

    public boolean method_1885() {
        return this.field_22764;
    }

    public void method_1862(boolean visible) {
        this.field_22764 = visible;
    }

    public void method_1887(String suggestion) {
        this.suggestion = suggestion;
    }

    public int method_1859() {
        return this.drawsBackground ? this.field_22758 - 8 : this.field_22758;
    }
}
