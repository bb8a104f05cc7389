// Stands in for Minecraft 1.16.1's block.Material (net.minecraft.class_3614).
package net.minecraft;

public class class_3614 {
    public boolean method_15799() { return this.solid; }
    public boolean method_15801() { return this.blocksMovement; }
    public static final class_3614 field_15959 = new class_3614(false, false);
    public static final class_3614 field_15914 = new class_3614(true, true);
    private final boolean solid;
    private final boolean blocksMovement;
    /**
     * This stub keeps only two of the game's Material flags.
     */
    public class_3614(boolean solid, boolean blocksMovement) { this.solid = solid; this.blocksMovement = blocksMovement; }
}
