// Stands in for Minecraft 1.16.1's client.gui.hud.spectator.SpectatorMenu (net.minecraft.class_531): the spectator
// hotbar menu; slots 0-6 show six commands of the current page (slot 0 goes back from page 2 on), 7 the next page,
// 8 closes; a slot's command runs when the slot is chosen a second time.
package net.minecraft;

public class class_531 {
    private static final class_537 BLANK = new class_537() { };
    private final class_536 closeCallback;
    public class_535 field_3258;
    private int selectedSlot = -1;
    private int page;

    public class_531(class_536 closeCallback) {
        this.closeCallback = closeCallback;
    }

    public class_535 method_2776() { return this.field_3258; }

    public void method_2778(class_535 group) {
        this.field_3258 = group;
        this.selectedSlot = -1;
        this.page = 0;
    }

    /** The command in a hotbar slot of the current page. */
    public class_537 standin$command(int slot) {
        int index = slot + this.page * 6;
        java.util.List<class_537> commands = this.field_3258 == null ? java.util.List.of() : this.field_3258.method_2780();
        if (this.page > 0 && slot == 0) return new PageCommand(-1, true);
        if (slot == 7) return new PageCommand(1, index < commands.size());
        if (slot == 8) return new CloseCommand();
        return index >= 0 && index < commands.size() && commands.get(index) != null ? commands.get(index) : BLANK;
    }

    /** useCommand: the first choice of a slot selects it, the second runs its command if enabled. */
    public void standin$useCommand(int slot) {
        class_537 command = this.standin$command(slot);
        if (command != BLANK) {
            if (this.selectedSlot == slot && command.method_16893()) {
                command.method_2783(this);
            } else {
                this.selectedSlot = slot;
            }
        }
    }

    public class_537 standin$selectedCommand() {
        return this.selectedSlot < 0 ? BLANK : this.standin$command(this.selectedSlot);
    }

    private final class PageCommand implements class_537 {
        private final int direction;
        private final boolean enabled;

        PageCommand(int direction, boolean enabled) {
            this.direction = direction;
            this.enabled = enabled;
        }

        @Override public void method_2783(class_531 menu) { menu.page += this.direction; menu.selectedSlot = -1; }
        @Override public class_2561 method_16892() { return new class_2588(this.direction < 0 ? "spectatorMenu.previous_page" : "spectatorMenu.next_page"); }
        @Override public boolean method_16893() { return this.enabled; }
    }

    private final class CloseCommand implements class_537 {
        @Override public void method_2783(class_531 menu) { menu.closeCallback.standin$close(menu); }
        @Override public class_2561 method_16892() { return new class_2588("spectatorMenu.close"); }
        @Override public boolean method_16893() { return true; }
    }
}
