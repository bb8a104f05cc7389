// Stands in for Minecraft 1.16.1's client.gui.screen.ChatScreen (net.minecraft.class_408).
package net.minecraft;

public class class_408 extends class_437 {
    private String field_18973 = "";
    protected class_342 field_2382;
    /**
     * This is empty here, while Minecraft refreshes command suggestions as the text changes.
     */
    private void method_23945(String chatText) {}
    public class_408(String originalChatText) { super(class_2585.field_24366); this.field_18973 = originalChatText; }
    @Override protected void method_25426() {
        this.field_2382 = new class_342(this.field_22793, 4, this.field_22790 - 12, this.field_22789 - 4, 12, new class_2588("chat.editBox"));
        this.field_2382.method_1880(256);
        this.field_2382.method_1858(false);
        this.field_2382.method_1852(this.field_18973);
        this.field_2382.method_1863(this::method_23945);
        this.field_22786.add(this.field_2382);
        this.method_20085(this.field_2382);
        this.field_2382.method_1876(true);
    }
    @Override public void method_25393() { this.field_2382.method_1865(); }
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { this.field_22787.method_1507(null); return true; }
        if (keyCode == 257 || keyCode == 335) {
            String text = this.field_2382.method_1882().trim();
            // Sends without adding to chat history, while Minecraft's chat screen also records the
            // message there.
            if (!text.isEmpty() && this.field_22787.field_1724 != null) this.field_22787.field_1724.method_3142(text);
            this.field_22787.method_1507(null);
            return true;
        }
        return this.field_2382.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
    }
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) { this.field_2382.method_25394(matrices, mouseX, mouseY, delta); super.method_25394(matrices, mouseX, mouseY, delta); }
    @Override public boolean method_25421() { return false; }
}
