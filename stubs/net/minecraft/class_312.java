// Stands in for Minecraft 1.16.1's client.Mouse (net.minecraft.class_312): position and buttons routed to the current screen.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double field_1795;
    private double field_1794;
    private boolean cursorLocked;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** Moves the cursor, in window pixels. */
    public void method_1601(long window, double x, double y) {
        this.field_1795 = x;
        this.field_1794 = y;
    }

    /** A wheel turn (onMouseScroll) at the cursor, routed to the current screen in scaled coordinates. */
    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = this.client.field_1755;
        if (screen == null || this.client.method_18506() != null) {
            return;
        }
        class_1041 w = this.client.method_22683();
        screen.method_25401(this.field_1795 * w.method_4486() / Math.max(1, w.method_4480()), this.field_1794 * w.method_4502() / Math.max(1, w.method_4507()), vertical);
    }

    public double method_1603() {
        return this.field_1795;
    }

    public double method_1604() {
        return this.field_1794;
    }

    public void method_1606() {
    }

    public boolean method_1613() {
        return this.cursorLocked;
    }

    public void method_1612() {
        this.cursorLocked = true;
    }

    public void method_1610() {
        this.cursorLocked = false;
    }
}
