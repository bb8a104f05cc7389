// Stands in for Minecraft 1.16.1's item.BucketItem (net.minecraft.class_1755).
package net.minecraft;

public class class_1755 extends class_1792 {
    public void method_7727(class_1657 a0, class_1936 a1, class_2338 a2) {  }
    /**
     * Places nothing and returns false, unlike the game.
     */
    public boolean method_7731(class_1657 a0, class_1937 a1, class_2338 a2, class_3965 a3) { return false; }
    @Override public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { return super.method_7836(world, user, hand); }
}
