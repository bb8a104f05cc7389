// Stands in for Minecraft 1.16.1's util.Pair (net.minecraft.class_3545).
package net.minecraft;

public class class_3545<A, B> {
    private A left;
    private B right;
    public class_3545(A left, B right) { this.left = left; this.right = right; }
    public A method_15442() { return this.left; }
    public B method_15441() { return this.right; }
    public void method_15448(A left) { this.left = left; }
    public void method_15449(B right) { this.right = right; }
}
