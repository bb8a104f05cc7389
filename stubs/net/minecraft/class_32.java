// Stands in for Minecraft 1.16.1's world.level.storage.LevelStorage (net.minecraft.class_32): the saves folder, one
// folder per world; a session writes the world's level.dat (as plain text here).
package net.minecraft;

public class class_32 {
    public java.nio.file.Path method_19636() { return this.savesDirectory; }
    public boolean method_230(String name) { return java.nio.file.Files.isDirectory(this.savesDirectory.resolve(name)); }
    public class_32.class_5143 method_27002(String directoryName) {
        try {
            // Only creates the folder; the game's session also locks it through a session.lock
            // file.
            java.nio.file.Files.createDirectories(this.savesDirectory.resolve(directoryName));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return new class_32.class_5143(this.savesDirectory.resolve(directoryName));
    }
    public final java.nio.file.Path savesDirectory;
    public class_32(java.nio.file.Path savesDirectory) { this.savesDirectory = savesDirectory; }
    public static class class_5143 implements AutoCloseable {
        public void close() {}
        public final java.nio.file.Path directory;
        public class_5143(java.nio.file.Path directory) { this.directory = directory; }
        /** backupLevelDataFile: writes level.dat from the save properties. */
        public void method_27425(class_5318 registryTracker, class_5219 saveProperties) {
            String text = "LevelName=" + saveProperties.method_150() + "\nRandomSeed=" + saveProperties.method_28057().method_28028()
                    + "\nDifficulty=" + saveProperties.method_207() + "\nServerBrands=" + String.join(",", saveProperties.method_27432()) + "\n";
            try {
                // Overwrites level.dat in place; the game keeps the previous file as
                // level.dat_old.
                java.nio.file.Files.writeString(this.directory.resolve("level.dat"), text);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }
}
