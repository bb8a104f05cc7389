/*
 * Lets the player type a room code and join either as a player or as a spectator. Both buttons and
 * the Enter key go through join(). join() hands the trimmed, upper-cased code and a queue flag to
 * MatchRoomScreen.openQueue: 0 for a player, JOIN_AS_SPECTATOR for a spectator. The join buttons
 * are enabled only while that code is non-empty. A hint reaches an open screen through
 * showJoinHint, or waits in the static pendingHint until the next init shows and clears it.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.RoomJoinFieldHint;
import com.example.mcsrranked.sim.local.PrivateRoomQueueFlags;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

/**
 * Join a private room by its code, as a player or as a spectator. A failed join comes back as a
 * red hint above the code field.
 */
public class InsertMatchCodeScreen extends RankedScreen {
    /** A hint that arrived while this screen was not open; shown on the next open. */
    private static class_2561 pendingHint;

    private final RoomJoinFieldHint hint = new RoomJoinFieldHint();
    private class_342 codeField;
    private class_4185 joinButton;
    private class_4185 spectateButton;

    public InsertMatchCodeScreen(class_437 parent) {
        super(parent, new class_2588("mcsrranked_simulator.menu.join_room"));
    }

    /**
     * Static state, so the hint waits until some instance's next init, whichever screen object
     * that is.
     */
    public static void scheduleJoinHint(class_2561 message) {
        pendingHint = message;
    }

    public void showJoinHint(class_2561 message) {
        this.hint.show(message);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (this.field_22787 != null) {
            this.field_22787.field_1774.method_1462(true);
        }
        // If init runs again on this screen, the typed text is carried over into the newly built
        // field.
        String text = this.codeField != null ? this.codeField.method_1882() : "";
        this.codeField = this.method_25429(new class_342(this.field_22793, this.field_22789 / 2 - 60, this.field_22790 / 2 - 20, 120, 20, class_2585.field_24366));
        this.codeField.method_1880(6);
        this.codeField.method_1852(text);
        this.codeField.method_1863(value -> updateButtons());
        this.joinButton = this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 10, 98, 20,
                new class_2588("mcsrranked_simulator.room.join_button"), button -> join(0)));
        this.spectateButton = this.method_25411(new class_4185(this.field_22789 / 2 + 2, this.field_22790 / 2 + 10, 98, 20,
                new class_2588("mcsrranked_simulator.room.join_spectator"), button -> join(PrivateRoomQueueFlags.JOIN_AS_SPECTATOR)));
        this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 34, 200, 20, RankedScreenTexts.BACK.text(), button -> this.close()));
        this.method_20085(this.codeField);
        // The responder was attached after the text was restored and fires only on edits, so the
        // buttons' starting state is set here by hand.
        updateButtons();
        if (pendingHint != null) {
            this.hint.show(pendingHint);
            // Cleared so a later init does not show the same hint again.
            pendingHint = null;
        }
    }

    private String code() {
        // Example: " ab12 " gives "AB12"; a field holding only spaces gives an empty code, which
        // keeps both join buttons disabled.
        return this.codeField.method_1882().trim().toUpperCase(Locale.ROOT);
    }

    private void updateButtons() {
        boolean ready = !code().isEmpty();
        this.joinButton.field_22763 = ready;
        this.spectateButton.field_22763 = ready;
    }

    private void join(int queueFlag) {
        if (!code().isEmpty()) {
            MatchRoomScreen.openQueue(this.field_22787, this, code(), queueFlag);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter always joins as a player; with an empty code it falls through to the default key
        // handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && !code().isEmpty()) {
            join(0);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.codeField.method_1865();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);
        super.method_25394(matrices, mouseX, mouseY, delta);
        // The code field is drawn after super's pass, field_22785 is centred 40 pixels above the
        // field's top, and the hint comes last so nothing covers it.
        this.codeField.method_25394(matrices, mouseX, mouseY, delta);
        method_27534(matrices, this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 60, 0xFFFFFF);
        this.hint.render(matrices, this.field_22793, this.field_22789 / 2, this.codeField.field_22761);
    }
}
