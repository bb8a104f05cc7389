// Stands in for Minecraft 1.16.1's world.level.storage.LevelStorage (net.minecraft.class_32).
package net.minecraft;

public class class_32 {
    public java.nio.file.Path method_19636() { return this.savesDirectory; }
    public boolean method_230(String name) { return java.nio.file.Files.isDirectory(this.savesDirectory.resolve(name)); }
    public class_32.class_5143 method_27002(String directoryName) { return new class_32.class_5143(directoryName); }
    public final java.nio.file.Path savesDirectory;
    public class_32(java.nio.file.Path savesDirectory) { this.savesDirectory = savesDirectory; }
    public static class class_5143 implements AutoCloseable {
        public void close() {}
        public final String directoryName;
        public class_5143(String directoryName) { this.directoryName = directoryName; }
        public void method_27425(class_5318 registryTracker, class_5219 saveProperties) {}
    }
}
