// Stands in for Minecraft 1.16.1's client.gui.screen.ProgressScreen (net.minecraft.class_435).
package net.minecraft;

public class class_435 extends class_437 {
    private class_2561 title;
    private class_2561 task;
    private int progress;
    public class_435() { super(class_2585.field_24366); }
    public void method_15412(class_2561 title) { this.title = title; }
    public void method_15414(class_2561 task) { this.task = task; }
    public void method_15410(int percentage) { this.progress = percentage; }
    @Override public boolean method_25422() { return false; }
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.title != null) this.method_27534(matrices, this.field_22793, this.title, this.field_22789 / 2, 70, 0xFFFFFF);
        if (this.task != null) this.method_27534(matrices, this.field_22793, this.task, this.field_22789 / 2, 90, 0xFFFFFF);
    }
}
