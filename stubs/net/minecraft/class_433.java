// Stands in for Minecraft 1.16.1's client.gui.screen.GameMenuScreen (net.minecraft.class_433).
package net.minecraft;

public class class_433 extends class_437 {
    private void method_20543() {
        int y = this.field_22790 / 4 - 16;
        int x = this.field_22789 / 2;
        this.method_25411(new class_4185(x - 102, y + 24, 204, 20, new class_2588("menu.returnToGame"), b -> { this.field_22787.method_1507(null); this.field_22787.field_1729.method_1612(); }));
        // The game opens its advancements and statistics screens from these buttons; here they do
        // nothing.
        this.method_25411(new class_4185(x - 102, y + 48, 98, 20, new class_2588("gui.advancements"), b -> {}));
        this.method_25411(new class_4185(x + 4, y + 48, 98, 20, new class_2588("gui.stats"), b -> {}));
        String url = "https://aka.ms/javafeedback?ref=game";
        this.method_25411(new class_4185(x - 102, y + 72, 98, 20, new class_2588("menu.sendFeedback"), b -> this.method_19842(url, b)));
        this.method_25411(new class_4185(x + 4, y + 72, 98, 20, new class_2588("menu.reportBugs"), this::method_19841));
        this.method_25411(new class_4185(x - 102, y + 96, 98, 20, new class_2588("menu.options"), b -> {}));
        class_4185 lan = this.method_25411(new class_4185(x + 4, y + 96, 98, 20, new class_2588("menu.shareToLan"), this::method_19838));
        lan.field_22763 = this.field_22787.method_1542();
        class_4185 quit = this.method_25411(new class_4185(x - 102, y + 120, 204, 20, new class_2588("menu.returnToMenu"), this::method_19836));
        if (!this.field_22787.method_1542()) quit.method_25355(new class_2588("menu.disconnect"));
    }
    private final boolean showMenu;
    public class_433(boolean showMenu) { super(showMenu ? new class_2588("menu.game") : new class_2588("menu.paused")); this.showMenu = showMenu; }
    @Override protected void method_25426() { if (this.showMenu) this.method_20543(); }
    private void method_19836(class_4185 button) {
        button.field_22763 = false;
        if (this.field_22787.field_1687 != null) this.field_22787.field_1687.method_8525();
        this.field_22787.method_18099();
        // Always the title screen, whereas the game shows it only after singleplayer and otherwise
        // a server or Realms list.
        this.field_22787.method_1507(new class_442());
    }
    private void method_19838(class_4185 button) {}
    private void method_19841(class_4185 button) {}
    private void method_19842(String url, class_4185 button) {}
    @Override public void method_25393() {}
    @Override public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) { this.method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, 40, 0xFFFFFF); super.method_25394(matrices, mouseX, mouseY, delta); }
}
