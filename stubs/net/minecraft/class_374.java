// Stands in for Minecraft 1.16.1's client.toast.ToastManager (net.minecraft.class_374).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_374 extends class_332 {
    private static final int MAX_VISIBLE = 5;
    private final class_310 client;
    private final List<Entry> visible = new ArrayList<>();
    private final Deque<class_368> queue = new ArrayDeque<>();

    public class_374(class_310 client) {
        this.client = client;
    }

    public void method_1996(class_4587 matrices) {
        // Drops a toast once its draw returns field_2209, while Minecraft first slides it out.
        this.visible.removeIf(entry -> entry.draw(matrices));
        while (this.visible.size() < MAX_VISIBLE && !this.queue.isEmpty()) {
            this.visible.add(new Entry(this.queue.removeFirst()));
        }
    }

    public void method_1999(class_368 toast) {
        this.queue.add(toast);
    }

    public class_310 method_1995() {
        return this.client;
    }

    private class Entry {
        private final class_368 toast;
        private long startTime = -1L;

        private Entry(class_368 toast) {
            this.toast = toast;
        }

        private boolean draw(class_4587 matrices) {
            long now = class_156.method_658();
            if (this.startTime == -1L) this.startTime = now;
            return this.toast.method_1986(matrices, class_374.this, now - this.startTime) == class_368.class_369.field_2209;
        }
    }
}
