// Stands in for Minecraft 1.16.1's client.gui.hud.InGameHud (net.minecraft.class_329).
package net.minecraft;

public class class_329 extends class_332 {
    public class_365 method_1739() { return this.spectatorHud; }
    public class_338 method_1743() { return this.chatHud; }
    public void method_1753(class_4587 matrices, float tickDelta) {
        class_327 tr = this.client.field_1772;
        // Titles expire by wall-clock time here, not by counting down ticks as the game does.
        if (this.title != null && System.currentTimeMillis() > this.titleUntil) { this.title = null; this.subtitle = null; }
        if (this.title != null) tr.method_27517(matrices, this.title, 0, 0, -1);
        if (this.subtitle != null) tr.method_27517(matrices, this.subtitle, 0, 0, -1);
        for (int i = Math.min(9, this.chatHud.messages.size() - 1); i >= 0; i--) tr.method_27517(matrices, this.chatHud.messages.get(i), 2, 0, -1);
        this.spectatorHud.standin$render(matrices);
        class_746 player = this.client.field_1724;
        if (this.client.field_1690.field_1866 && player != null) {
            tr.method_27517(matrices, new class_2585(String.format(java.util.Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", player.method_23317(), player.method_23318(), player.method_23321())), 2, 0, -1);
        }
    }
    /** setTitles: a title shows for fade-in + stay + fade-out ticks (10 + 70 + 20 unless set); a later time-only call re-times a showing title. */
    public void method_1763(class_2561 title, class_2561 subtitle, int fadeInTicks, int remainTicks, int fadeOutTicks) {
        if (title != null) {
            this.title = title;
            // Each tick counts as 50 ms, so the default 100 ticks show the title for 5000 ms.
            this.titleUntil = System.currentTimeMillis() + 50L * this.titleTicks;
        } else if (subtitle != null) {
            this.subtitle = subtitle;
        } else {
            this.titleTicks = Math.max(0, fadeInTicks) + Math.max(0, remainTicks) + Math.max(0, fadeOutTicks);
            if (this.title != null) this.titleUntil = System.currentTimeMillis() + 50L * this.titleTicks;
        }
    }
    private int titleTicks = 100;
    private long titleUntil;
    public final class_310 client;
    private final class_338 chatHud;
    private final class_365 spectatorHud;
    public class_2561 title;
    public class_2561 subtitle;
    public class_329(class_310 client) { this.client = client; this.chatHud = new class_338(client); this.spectatorHud = new class_365(client); }
}
