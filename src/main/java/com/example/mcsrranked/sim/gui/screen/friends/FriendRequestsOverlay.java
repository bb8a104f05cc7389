/*
 * Shows incoming friend requests from the session cache in a scrollable, searchable modal, with
 * accept and reject icons on each row. open starts a server refresh, builds the search box and a
 * Done button, and fills the visible list. Each edit of the search box lowercases the text into
 * filter and rebuilds visible. render and mouseClicked both walk visible with the same row
 * geometry and scroll offset. Accept and reject send their request, then on the client thread
 * either show the error or refresh all friend data.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.friends.FriendRequestEntry;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.network.FriendApiClient;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** Incoming friend requests with accept/reject actions. */
public final class FriendRequestsOverlay {

    private final FriendsScreen parent;

    private class_342 searchField;
    private class_4185 closeButton;
    private FriendsUiStyle.FriendOverlayLayout layout;
    private int rowHeight;
    private String filter = "";
    private int scroll;
    /**
     * Requests that pass the current filter, in cache order; refreshVisible rebuilds it, and
     * render and mouseClicked read it.
     */
    private List<FriendRequestEntry> visible = new ArrayList<>();

    FriendRequestsOverlay(FriendsScreen parent) {
        this.parent = parent;
    }

    void open() {
        class_310 client = parent.getClient();
        // Without a client nothing is built and layout keeps its current value, so after close,
        // render and clicks stay inert.
        if (client == null) return;
        // Each open makes an empty search box, so the filter starts empty too.
        filter = "";
        FriendApiClient.get().refreshAll((v, err) -> parent.onDataRefresh());

        // Width is 42% of the screen width, capped at 300 with no lower bound: a 500-wide screen
        // gives 210.
        int panelW = Math.min(300, (int) (parent.field_22789 * 0.42f));
        int minH = 200;
        layout = FriendsUiStyle.FriendOverlayLayout.centered(parent.field_22789, parent.field_22790, panelW, minH);
        rowHeight = 52;

        searchField = new class_342(client.field_1772,
                layout.panelX + 10,
                layout.bodyTop(),
                layout.panelW - 20,
                18,
                class_2585.field_24366);
        // Limits search input to 32 characters.
        searchField.method_1880(32);
        searchField.method_1856(true);
        // Each text change is lowercased with Locale.ROOT, so the match in refreshVisible ignores
        // case; a null value counts as empty.
        searchField.method_1863(s -> {
            filter = s == null ? "" : s.toLowerCase(Locale.ROOT);
            refreshVisible();
        });

        closeButton = new class_4185(
                layout.centerX() - 50,
                layout.footerButtonY(),
                100,
                20,
                RankedScreenTexts.DONE.text(),
                b -> parent.closeOverlay());

        parent.addOverlayChild(searchField);
        parent.addOverlayChild(closeButton);
        // Fills visible from whatever the cache already holds, before the refresh started above
        // has answered.
        refreshVisible();
    }

    void refreshVisible() {
        visible.clear();
        for (FriendRequestEntry r : FriendSessionCache.get().getIncomingRequests()) {
            // An empty filter keeps every request; otherwise only nicknames that contain the
            // filter as a substring are kept, e.g. filter "ab" keeps "Crabby".
            if (!filter.isEmpty() && !r.requesterNickname.toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            visible.add(r);
        }
    }

    void render(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (layout == null) return;
        FriendsUiStyle.drawModalOverlay(ms, layout);
        FriendsUiStyle.drawModalTitle(ms, parent.getClient().field_1772,
                new class_2588("mcsrranked_simulator.friends.requests.title"), layout);

        // The list starts 24 pixels below the body top, leaving room for the 18-pixel search field
        // placed at bodyTop().
        int listTop = layout.bodyTop() + 24;
        int listBottom = layout.bodyBottom();
        int viewH = listBottom - listTop;
        // Scroll is clamped here rather than in mouseScrolled. With 5 rows of 52 (260 pixels) in a
        // 150-pixel view, maxScroll is 110. When all rows fit, maxScroll is 0 and scroll is forced
        // back to 0.
        int maxScroll = Math.max(0, visible.size() * rowHeight - viewH);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        RenderUtils.enableScissor(layout.panelX + 6, listTop, layout.panelW - 12, viewH);
        if (visible.isEmpty()) {
            parent.drawOverlayCenteredGray(ms,
                    new class_2588("mcsrranked_simulator.friends.requests.empty"),
                    layout.centerX(), listTop + viewH / 2 - 4);
        }
        int y = listTop - scroll;
        for (FriendRequestEntry r : visible) {
            if (y + rowHeight >= listTop && y <= listBottom) {
                drawRow(ms, r, layout.panelX + 8, y, layout.panelW - 16, rowHeight, mouseX, mouseY);
            }
            y += rowHeight;
        }
        RenderUtils.disableScissor();
    }

    private void drawRow(class_4587 ms, FriendRequestEntry r, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Both 16-pixel icons are centred vertically in the row; confirm sits 40 pixels and cancel
        // 20 pixels left of the row's right edge.
        int btnY = y + h / 2 - 8;
        int confirmX = x + w - 40;
        int cancelX = x + w - 20;
        boolean hoverOk = isIconHovered(mouseX, mouseY, confirmX, btnY);
        boolean hoverNo = isIconHovered(mouseX, mouseY, cancelX, btnY);
        // The row is highlighted only when the pointer is inside it but off both icons.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
                && !hoverOk && !hoverNo;
        FriendsUiStyle.drawListRow(ms, x, y, w, h, hover);

        RenderUtils.renderPlayerHead(r.requesterUuid, ms, x + 4, y + 10, 32, 32);
        parent.getClient().field_1772.method_1720(ms, r.requesterNickname, x + 42, y + 18, 0xFFFFFF);

        drawIconBtn(ms, GuiIdentifiers.FRIEND_CONFIRM, confirmX, btnY, hoverOk,
                1429449301, -10027111);
        drawIconBtn(ms, GuiIdentifiers.FRIEND_CANCEL, cancelX, btnY, hoverNo,
                1437217587, -39322);
    }

    private static boolean isIconHovered(int mouseX, int mouseY, int x, int y) {
        int pad = 2;
        // The hit box grows the 16-pixel icon by 2 pixels on every side, giving a 20-by-20 area;
        // drawIconBtn uses the same pad for its hover frame.
        return mouseX >= x - pad && mouseX < x + 16 + pad
                && mouseY >= y - pad && mouseY < y + 16 + pad;
    }

    private void drawIconBtn(class_4587 ms, class_2960 tex, int x, int y, boolean hover,
            int hoverBg, int hoverBorder) {
        if (hover) {
            int pad = 2;
            int left = x - pad;
            int top = y - pad;
            int right = x + 16 + pad;
            int bottom = y + 16 + pad;
            // Fills the padded box with hoverBg, then draws its four 1-pixel edges in hoverBorder
            // to frame it.
            class_332.method_25294(ms, left, top, right, bottom, hoverBg);
            class_332.method_25294(ms, left, top, right, top + 1, hoverBorder);
            class_332.method_25294(ms, left, bottom - 1, right, bottom, hoverBorder);
            class_332.method_25294(ms, left, top, left + 1, bottom, hoverBorder);
            class_332.method_25294(ms, right - 1, top, right, bottom, hoverBorder);
        }
        parent.getClient().method_1531().method_22813(tex);
        // Hovered icons are tinted brighter by a factor of 1.25; the color is reset to white
        // afterwards so later draws are not tinted.
        RenderSystem.color3f(hover ? 1.25f : 1f, hover ? 1.25f : 1f, hover ? 1.25f : 1f);
        class_332.method_25293(ms, x, y, 16, 16, 0, 0, 16, 16, 16, 16);
        RenderSystem.color3f(1, 1, 1);
    }

    boolean mouseClickedSearchField(double mouseX, double mouseY, int button) {
        // When the field takes the click, it is passed to the parent's method_25395 and the click
        // counts as handled.
        if (searchField != null && searchField.method_25402(mouseX, mouseY, button)) {
            parent.method_25395(searchField);
            return true;
        }
        return false;
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (layout == null || button != 0) return false;
        int listTop = layout.bodyTop() + 24;
        if (mouseY < listTop || mouseY >= layout.bodyBottom()) return false;
        int y = listTop - scroll;
        for (FriendRequestEntry r : visible) {
            if (mouseY >= y && mouseY < y + rowHeight) {
                // drawRow receives x = panelX + 8 and w = panelW - 16, so its x + w - 40 and x + w
                // - 20 equal panelX + panelW - 48 and panelX + panelW - 28. These offsets hit the
                // same icons when panelRight() is panelX + panelW.
                int confirmX = layout.panelRight() - 48;
                int cancelX = layout.panelRight() - 28;
                int btnY = y + rowHeight / 2 - 8;
                if (isIconHovered((int) mouseX, (int) mouseY, confirmX, btnY)) {
                    // Returns true as soon as the request is sent. The reply arrives in the
                    // callback, which moves onto the client thread with execute before touching
                    // the screen.
                    FriendApiClient.get().acceptRequest(r.id, (res, err) -> {
                        class_310 mc = class_310.method_1551();
                        if (mc == null) return;
                        mc.execute(() -> {
                            if (err != null) {
                                parent.showFriendActionError(err);
                                return;
                            }
                            // On success the whole friend data set is refreshed and the parent is
                            // notified, rather than the row being removed locally.
                            FriendApiClient.get().refreshAll((v, e) -> parent.onDataRefresh());
                        });
                    });
                    return true;
                }
                if (isIconHovered((int) mouseX, (int) mouseY, cancelX, btnY)) {
                    // Reject mirrors accept, with the same error and refresh handling.
                    FriendApiClient.get().rejectRequest(r.id, (res, err) -> {
                        class_310 mc = class_310.method_1551();
                        if (mc == null) return;
                        mc.execute(() -> {
                            if (err != null) {
                                parent.showFriendActionError(err);
                                return;
                            }
                            FriendApiClient.get().refreshAll((v, e) -> parent.onDataRefresh());
                        });
                    });
                    return true;
                }
            }
            y += rowHeight;
        }
        return false;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (layout == null) return false;
        int listTop = layout.bodyTop() + 24;
        if (mouseX >= layout.panelX && mouseX <= layout.panelRight()
                && mouseY >= listTop && mouseY <= layout.bodyBottom()) {
            // One wheel notch (amount 1) moves the list 52 pixels; positive amounts scroll toward
            // the top, and render clamps the result.
            scroll -= (int) (amount * rowHeight);
            return true;
        }
        return false;
    }

    void close() {
        searchField = null;
        closeButton = null;
        layout = null;
    }
}
