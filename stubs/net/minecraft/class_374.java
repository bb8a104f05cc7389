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
        this.visible.removeIf(entry -> entry.draw(matrices));
        while (this.visible.size() < MAX_VISIBLE && !this.queue.isEmpty()) {
            this.visible.add(new Entry(this.queue.removeFirst()));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends class_368> T method_1997(Class<? extends T> toastClass, Object type) {
        for (Entry entry : this.visible) {
            if (toastClass.isAssignableFrom(entry.toast.getClass()) && entry.toast.method_1987().equals(type)) return (T) entry.toast;
        }
        for (class_368 toast : this.queue) {
            if (toastClass.isAssignableFrom(toast.getClass()) && toast.method_1987().equals(type)) return (T) toast;
        }
        return null;
    }

    public void method_2000() {
        this.visible.clear();
        this.queue.clear();
    }

    public void method_1999(class_368 toast) {
        this.queue.add(toast);
    }

    public class_310 method_1995() {
        return this.client;
    }

    /** The toasts now shown, oldest first. */
    public List<class_368> visibleToasts() {
        List<class_368> list = new ArrayList<>();
        for (Entry entry : this.visible) list.add(entry.toast);
        return list;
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
