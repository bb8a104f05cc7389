// Stands in for Minecraft 1.16.1's util.Util (net.minecraft.class_156).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class class_156 {
    public static java.util.concurrent.Executor method_18349() { return null; }
    public static long method_658() { return System.nanoTime() / 1000000L; }

    /** The operating system this runs on (field_1133 is Windows, as the mod's callers read it). */
    public static class_156.class_158 method_668() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.field_1133;
        if (os.contains("mac")) return class_158.field_1142;
        if (os.contains("solaris") || os.contains("sunos")) return class_158.field_1137;
        return os.contains("linux") || os.contains("unix") ? class_158.field_1135 : class_158.field_1132;
    }

    /** Opens nothing here: records each address or folder it is asked to open; the host prints them. */
    public enum class_158 {
        field_1135, field_1137, field_1133, field_1142, field_1132;
        private static final List<String> OPENED = new ArrayList<>();
        public void method_670(String a0) { synchronized (OPENED) { OPENED.add(a0); } }
        public void method_672(java.io.File a0) { method_670(a0.getAbsolutePath()); }

        /** What was asked to be opened since the last call. */
        public static List<String> standin$takeOpened() {
            synchronized (OPENED) {
                List<String> opened = new ArrayList<>(OPENED);
                OPENED.clear();
                return opened;
            }
        }
    }
}
