/*
 * Draws the standard requests button, then overlays a count of incoming friend requests read from
 * FriendSessionCache on every render, so the badge follows the cache without any refresh call.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.local.FriendSessionCache;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

public final class FriendRequestsButton extends class_4185 {
    private static final int BADGE_PAD_X = 6;

    public FriendRequestsButton(int x, int y, int width, int height, class_4185.class_4241 onPress) {
        super(x, y, width, height, new class_2588("mcsrranked_simulator.friends.requests"), onPress);
    }

    @Override
    public void method_25359(class_4587 ms, int mouseX, int mouseY, float delta) {
        super.method_25359(ms, mouseX, mouseY, delta);
        // Read each frame; a count of zero or less leaves the plain button unchanged.
        int count = FriendSessionCache.get().getIncomingRequestCount();
        if (count <= 0) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;
        // Capped at 99+ and placed 6 pixels from the left edge, centered vertically: a height of
        // 20 gives y + 6.
        String badge = count > 99 ? "99+" : String.valueOf(count);
        class_2561 badgeText = new class_2585(badge).method_27695(class_124.field_1061, class_124.field_1067);
        client.field_1772.method_27517(ms, badgeText, field_22760 + BADGE_PAD_X, field_22761 + (field_22759 - 8) / 2, 0xFFFF5555);
    }
}
