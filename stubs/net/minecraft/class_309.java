// Stands in for Minecraft 1.16.1's client.Keyboard (net.minecraft.class_309): key and character input to the current screen or the key bindings.
package net.minecraft;

public class class_309 {
    public final class_310 field_1678;
    public boolean field_1679;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        // The window handle is ignored; the real Keyboard drops events from any window but the
        // client's.
        if (action != 0) {
            class_3675.setHeld(key, true);
        } else {
            class_3675.setHeld(key, false);
        }
        class_437 screen = this.field_1678.field_1755;
        if (screen != null) {
            if (action == 1 || action == 2) {
                screen.method_25404(key, scancode, modifiers);
            } else {
                screen.method_16803(key, scancode, modifiers);
            }
            return;
        }
        class_3675.class_306 k = class_3675.method_15985(key, scancode);
        if (action == 0) {
            class_304.method_1416(k, false);
            // Releasing F3 toggles the debug screen unless an F3 combination was used while it was held.
            if (key == 292) {
                if (this.field_1679) {
                    this.field_1679 = false;
                } else {
                    this.field_1678.field_1690.field_1866 = !this.field_1678.field_1690.field_1866;
                }
            }
        } else {
            if (key == 256) {
                this.field_1678.method_20539(class_3675.method_15987(window, 292));
                return;
            }
            if (key == 292) {
                return;
            }
            if (class_3675.method_15987(window, 292) && this.method_1468(key)) {
                this.field_1679 = true;
                return;
            }
            class_304.method_1416(k, true);
            class_304.method_1420(k);
        }
    }

    /** processF3: the F3 combinations the stand-in has (C copies the location, D clears the chat); others are not combinations. */
    public boolean method_1468(int key) {
        class_746 player = this.field_1678.field_1724;
        switch (key) {
            case 67 -> {
                if (player == null) {
                    return false;
                }
                this.field_1678.field_1705.method_1743().method_1812(new class_2585("").method_10852(new class_2588("debug.prefix")).method_27693(" ")
                        .method_10852(new class_2588("debug.copy_location.message")));
                this.method_1455(String.format(java.util.Locale.ROOT, "/execute in %s run tp @s %.2f %.2f %.2f %.2f %.2f", player.field_6002.method_27983().method_29177(),
                        player.method_23317(), player.method_23318(), player.method_23321(), player.field_6031, player.field_5965));
                return true;
            }
            case 68 -> {
                this.field_1678.field_1705.method_1743().method_1808(false);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Ignores its argument, unlike the real Keyboard, which keeps it to decide how held-key
     * repeats are handled.
     */
    public void method_1462(boolean repeatEvents) {
    }

    public String method_1460() {
        return this.clipboard;
    }

    public void method_1455(String clipboard) {
        // Keeps the text in a field; the real Keyboard writes the system clipboard through GLFW.
        this.clipboard = clipboard;
    }
}
