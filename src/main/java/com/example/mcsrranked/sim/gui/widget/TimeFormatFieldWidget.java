package com.example.mcsrranked.sim.gui.widget;

import java.util.function.Consumer;

import net.minecraft.class_2585;
import net.minecraft.class_327;
import net.minecraft.class_342;

/**
 * A text field for a duration typed as "m:ss" (or whole minutes "m"). Each valid edit reports the
 * seconds; clearing the field reports null. setTime fills the field without reporting.
 */
public class TimeFormatFieldWidget extends class_342 {
    private final Consumer<Integer> onSeconds;
    private boolean updating;

    public TimeFormatFieldWidget(class_327 textRenderer, int x, int y, int width, int height, Consumer<Integer> onSeconds) {
        super(textRenderer, x, y, width, height, class_2585.field_24366);
        this.onSeconds = onSeconds;
        this.method_1880(6);
        this.method_1890(text -> text.matches("\\d{0,3}(:\\d{0,2})?"));
        this.method_1863(this::onTextChanged);
    }

    public void setTime(int seconds) {
        this.updating = true;
        this.method_1852(String.format("%d:%02d", Math.max(0, seconds) / 60, Math.max(0, seconds) % 60));
        this.updating = false;
    }

    private void onTextChanged(String text) {
        if (this.updating) {
            return;
        }
        if (text.isEmpty()) {
            this.onSeconds.accept(null);
            return;
        }
        Integer seconds = parse(text);
        if (seconds != null) {
            this.onSeconds.accept(seconds);
        }
    }

    /** "2:05" gives 125 and "3" gives 180; seconds of 60 or more, or a missing part, give null. */
    private static Integer parse(String text) {
        int colon = text.indexOf(':');
        try {
            if (colon < 0) {
                return Integer.parseInt(text) * 60;
            }
            String min = text.substring(0, colon);
            String sec = text.substring(colon + 1);
            if (min.isEmpty() || sec.length() != 2) {
                return null;
            }
            int s = Integer.parseInt(sec);
            return s < 60 ? Integer.parseInt(min) * 60 + s : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
