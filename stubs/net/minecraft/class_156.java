// Stands in for Minecraft 1.16.1's util.Util (net.minecraft.class_156).
package net.minecraft;

public class class_156 {
    public static java.util.concurrent.Executor method_18349() { return null; }
    public static long method_658() { return System.nanoTime() / 1000000L; }
    public static class_156.class_158 method_668() { return null; }
    public enum class_158 {
        field_1135, field_1137, field_1133, field_1142, field_1132;
        public void method_670(String a0) {  }
        public void method_672(java.io.File a0) {  }
    }
}
