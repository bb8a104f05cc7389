/*
 * A text field for friends chat that, once applyChatWeightLimit is called, accepts at most 200
 * characters and rejects any edit whose FriendMessageWeight does not fit. Rejected non-empty edits
 * run the onWeightLimitReached callback. The callback is read when each edit is checked, so it can
 * be set before or after the limit is applied.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.friends.FriendMessageWeight;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

/** Ванильный {@link class_342} с ограничением веса сообщений чата друзей. */
public final class FriendsTextFieldWidget extends class_342 {

    private Runnable onWeightLimitReached;

    public FriendsTextFieldWidget(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(textRenderer, x, y, width, height, text);
    }

    /** Задаёт фокус ввода поля. */
    public void applyInputFocus(boolean focused) {
        method_25365(focused);
    }

    public void setOnWeightLimitReached(Runnable onWeightLimitReached) {
        this.onWeightLimitReached = onWeightLimitReached;
    }

    /** Ограничивает ввод чата: не более 200 символов и в пределах веса сообщения. */
    public void applyChatWeightLimit() {
        method_1880(200);
        method_1890(this::acceptChatText);
    }

    /**
     * A null or empty proposal that fails the weight check is rejected without running the
     * callback.
     */
    private boolean acceptChatText(String proposed) {
        if (FriendMessageWeight.fits(proposed)) {
            return true;
        }
        if (onWeightLimitReached != null && proposed != null && !proposed.isEmpty()) {
            onWeightLimitReached.run();
        }
        return false;
    }
}
