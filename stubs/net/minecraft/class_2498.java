// Stands in for Minecraft 1.16.1's sound.BlockSoundGroup (net.minecraft.class_2498).
package net.minecraft;

public class class_2498 {
    public float method_10597() { return this.volume; }
    public class_3414 method_10598() { return this.placeSound; }
    public float method_10599() { return this.pitch; }
    public static final class_2498 field_11544 = new class_2498(1.0F, 1.0F, new class_3414(new class_2960("block.stone.place")));
    private final float volume;
    private final float pitch;
    private final class_3414 placeSound;
    public class_2498(float volume, float pitch, class_3414 placeSound) { this.volume = volume; this.pitch = pitch; this.placeSound = placeSound; }
}
