/*
 * Shows a modal that lists the player's real friends from the session cache, each row with a
 * cancel icon, plus a second confirm modal for one chosen friend. FriendsScreen drives both: open
 * builds the picker layout and a Done button, and a click on a row's icon goes to
 * parent.openDeleteConfirm. openConfirm rebuilds the layout with Yes and No buttons, and Yes sends
 * the delete request. close clears the target, buttons and layout, so render and mouseClicked do
 * nothing until the overlay is opened again.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.widget.friends.FriendModalButton;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.network.FriendApiClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** Delete-friend confirmation modal and picker. */
public final class FriendDeleteOverlay {

    /**
     * Height of each picker row; render and mouseClicked both step y by this amount, so the drawn
     * rows and the click targets line up.
     */
    private static final int ROW_HEIGHT = 48;
    private static final int CONFIRM_BODY_H = 56;
    private static final int BTN_GAP = 10;

    private final FriendsScreen parent;

    private class_4185 closeButton;
    private FriendModalButton yesButton;
    private FriendModalButton noButton;
    private FriendEntry confirmTarget;
    private FriendsUiStyle.FriendOverlayLayout layout;
    /**
     * Pixel offset subtracted from the list top in both render and mouseClicked; at 0 the first
     * row starts at bodyTop() + 4.
     */
    private int scroll;

    FriendDeleteOverlay(FriendsScreen parent) {
        this.parent = parent;
    }

    void open() {
        // Panel width is 38% of the screen width, clamped to 260..300: an 800-wide screen gives
        // 304, capped to 300, and a 600-wide one gives 228, raised to 260.
        int panelW = Math.min(300, Math.max(260, (int) (parent.field_22789 * 0.38F)));
        int minH = 136;
        layout = FriendsUiStyle.FriendOverlayLayout.centered(parent.field_22789, parent.field_22790, panelW, minH);
        // Clearing the target makes render draw the picker and lets mouseClicked accept clicks
        // again.
        confirmTarget = null;
        closeButton = new class_4185(
                layout.centerX() - 50,
                layout.footerButtonY(),
                100,
                20,
                RankedScreenTexts.DONE.text(),
                b -> parent.closeOverlay());
        parent.addOverlayChild(closeButton);
    }

    void openConfirm(FriendEntry target) {
        confirmTarget = target;
        int panelW = Math.min(320, Math.max(280, (int) (parent.field_22789 * 0.36F)));
        int minH = 112;
        layout = FriendsUiStyle.FriendOverlayLayout.centered(parent.field_22789, parent.field_22790, panelW, minH);
        // Two equal buttons fill the panel with a 10-pixel margin on each side and BTN_GAP between
        // them: for panelW 320, btnW = (320 - 20 - 10) / 2 = 145, Yes sits at panelX + 10 and No
        // at panelX + 165, ending at panelX + 310.
        int btnW = (layout.panelW - 10 * 2 - BTN_GAP) / 2;
        int btnY = layout.footerButtonY();
        int yesX = layout.panelX + 10;
        int noX = yesX + btnW + BTN_GAP;
        yesButton = new FriendModalButton(yesX, btnY, btnW,
                RankedScreenTexts.YES.text(),
                b -> confirmDelete(target));
        noButton = new FriendModalButton(noX, btnY, btnW,
                RankedScreenTexts.NO.text(),
                b -> parent.closeOverlay());
        parent.addOverlayChild(yesButton);
        parent.addOverlayChild(noButton);
    }

    /**
     * Sends the delete for the friend's uuid. On error it shows the failure hint and leaves the
     * confirm modal open, so the player can try again or press No. Otherwise the parent drops the
     * friend and the overlay closes.
     */
    private void confirmDelete(FriendEntry target) {
        FriendApiClient.get().deleteFriend(target.uuid, (res, err) -> {
            if (err != null) {
                parent.showAddCenterHint("mcsrranked_simulator.friends.delete.failed");
                return;
            }
            parent.onFriendDeleted(target.uuid);
            parent.closeOverlay();
        });
    }

    boolean isConfirming() {
        return confirmTarget != null;
    }

    void render(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (layout == null) return;
        FriendsUiStyle.drawModalOverlay(ms, layout);
        if (confirmTarget != null) {
            FriendsUiStyle.drawModalTitle(ms, parent.getClient().field_1772,
                    new class_2588("mcsrranked_simulator.friends.delete.confirm_title"), layout);
            parent.drawOverlayCenteredGray(ms,
                    new class_2588("mcsrranked_simulator.friends.delete.confirm_body"),
                    layout.centerX(), layout.panelY + layout.panelH / 2 - 4);
            return;
        }
        FriendsUiStyle.drawModalTitle(ms, parent.getClient().field_1772,
                new class_2588("mcsrranked_simulator.friends.delete.title"), layout);
        List<FriendEntry> friends = FriendSessionCache.get().getRealFriends();
        int listTop = layout.bodyTop() + 4;
        int viewH = layout.bodyBottom() - listTop;
        RenderUtils.enableScissor(layout.panelX + 6, listTop, layout.panelW - 12, viewH);
        // Each row is placed at the list top minus scroll and drawn only when some part of it
        // falls between listTop and bodyBottom; the scissor clips partly visible rows to the panel
        // body.
        int y = listTop - scroll;
        for (FriendEntry f : friends) {
            if (y + ROW_HEIGHT >= listTop && y < layout.bodyBottom()) {
                drawFriendRow(ms, f, y, mouseX, mouseY);
            }
            y += ROW_HEIGHT;
        }
        RenderUtils.disableScissor();
    }

    private void drawFriendRow(class_4587 ms, FriendEntry f, int y, int mouseX, int mouseY) {
        int rowX = layout.panelX + 8;
        int rowW = layout.panelW - 16;
        // The row highlight is turned off while the pointer is over the action icon, so only the
        // icon shows hover in that case.
        boolean hover = mouseX >= rowX && mouseX < rowX + rowW
                && mouseY >= y && mouseY < y + ROW_HEIGHT
                && !FriendsUiStyle.isActionIconHovered(mouseX, mouseY,
                        layout.panelRight() - 28,
                        y + ROW_HEIGHT / 2 - 8);
        FriendsUiStyle.drawListRow(ms, rowX, y, rowW, ROW_HEIGHT, hover);
        RenderUtils.renderPlayerHead(f.uuid, ms,
                layout.panelX + 12, y + 8, 32, 32);
        parent.getClient().field_1772.method_1720(ms, f.nickname,
                layout.panelX + 48, y + 16, 0xFFFFFF);
        int iconX = layout.panelRight() - 28;
        int iconY = y + ROW_HEIGHT / 2 - 8;
        FriendsUiStyle.drawActionIcon(ms, GuiIdentifiers.FRIEND_CANCEL, iconX, iconY, mouseX, mouseY,
                1437217587, -39322);
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are ignored unless they come from the left button (0) while the picker, not the
        // confirm modal, is showing.
        if (layout == null || button != 0 || confirmTarget != null) return false;
        // Iterates a copy of the cached list, so the loop walks a fixed list.
        List<FriendEntry> friends = new ArrayList<>(FriendSessionCache.get().getRealFriends());
        int listTop = layout.bodyTop() + 4;
        // Clicks above or below the list body are rejected before any row is tested, matching the
        // scissor area used in render.
        if (mouseY < listTop || mouseY >= layout.bodyBottom()) return false;
        int y = listTop - scroll;
        for (FriendEntry f : friends) {
            int iconX = layout.panelRight() - 28;
            int iconY = y + ROW_HEIGHT / 2 - 8;
            // Only the cancel icon opens the confirm modal. The icon sits 28 pixels left of the
            // panel's right edge and is centred vertically in the 48-pixel row, at row top + 16.
            if (FriendsUiStyle.isActionIconHovered((int) mouseX, (int) mouseY, iconX, iconY)) {
                parent.openDeleteConfirm(f);
                return true;
            }
            y += ROW_HEIGHT;
        }
        return false;
    }

    void close() {
        confirmTarget = null;
        closeButton = null;
        yesButton = null;
        noButton = null;
        layout = null;
    }
}
