/*
 * Buttons for the friends modals, all with the fixed ROW_H height of 20 so their rows line up;
 * only x, y and width vary.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.gui.screen.friends.FriendsUiStyle;
import com.example.mcsrranked.sim.gui.widget.FreeSizeButtonWidget;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

/** Кнопки модалок друзей фиксированной высоты 20. */
public final class FriendModalButton extends FreeSizeButtonWidget {

    public static final int ROW_H = 20;

    public FriendModalButton(int x, int y, int width, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, ROW_H, message, onPress);
    }

    /**
     * Builds a button whose label comes from FriendsUiStyle.toggleText for the given key and on
     * state.
     */
    public static FriendModalButton toggle(int x, int y, int width, String langKey, boolean on, class_4185.class_4241 onPress) {
        return new FriendModalButton(x, y, width, FriendsUiStyle.toggleText(langKey, on), onPress);
    }
}
