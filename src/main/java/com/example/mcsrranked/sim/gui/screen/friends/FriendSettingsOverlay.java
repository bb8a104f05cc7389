/*
 * Builds a settings modal with three toggle buttons, a sound volume slider and a button that opens
 * the delete-friend picker, all reading the FriendSettings object held by the session cache. A
 * toggle flips its field in that object, relabels the buttons at once, then sends the whole object
 * to the server. A failed update triggers a full refresh, and a successful one relabels again. The
 * slider writes its value both to client preferences and to the cached settings. close drops every
 * widget and the layout, so render does nothing until open runs again.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.friends.FriendClientPreferences;
import com.example.mcsrranked.sim.friends.FriendSettings;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.widget.friends.FriendModalButton;
import com.example.mcsrranked.sim.gui.widget.friends.FriendSoundSliderWidget;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.network.FriendApiClient;

import net.minecraft.class_124;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_4587;

/** Friend settings editor: permissions, sound volume, and friend removal. */
public final class FriendSettingsOverlay {

    /**
     * Each toggle row advances y by ROW_H + ROW_GAP = 26 pixels.
     */
    private static final int ROW_H = 20;
    private static final int ROW_GAP = 6;
    private static final int INNER_PAD = 8;
    private static final int SOUND_LABEL_H = 10;
    private static final int SOUND_LABEL_GAP = 4;

    private final FriendsScreen parent;

    private FriendModalButton allowRequestsBtn;
    private FriendModalButton allowInvitesBtn;
    private FriendModalButton messageToastBtn;
    private FriendSoundSliderWidget soundVolumeSlider;
    private FriendModalButton deleteFriendBtn;
    private class_4185 closeButton;
    private FriendsUiStyle.FriendOverlayLayout layout;
    private int soundLabelY;
    private int soundSliderY;

    FriendSettingsOverlay(FriendsScreen parent) {
        this.parent = parent;
    }

    void open() {
        int panelW = Math.min(360, Math.max(300, (int) (parent.field_22789 * 0.42f)));
        int contentH = 162;
        // The panel needs at least 56 pixels beyond the 162 of content, giving a minimum height of
        // 218.
        int minPanelH = 56 + contentH;
        layout = FriendsUiStyle.FriendOverlayLayout.centered(parent.field_22789, parent.field_22790, panelW, minPanelH);
        int btnW = layout.panelW - 20;
        int btnX = layout.panelX + 10;
        int closeY = layout.footerButtonY();
        // With y starting at bodyTop() + 8, the three toggles sit at +8, +34 and +60, the sound
        // label at +86, the slider at +100 and the delete button at +128.
        int y = layout.bodyTop() + INNER_PAD;

        FriendSettings s = FriendSessionCache.get().getSettings();
        // The cached settings take the locally stored volume, so any snapshot pushed later carries
        // it.
        s.friendSoundVolume = FriendClientPreferences.getSoundVolume();

        allowRequestsBtn = mkToggle(btnX, y, btnW, s.allowFriendRequests,
                "mcsrranked_simulator.friends.settings.allow_requests",
                () -> {
                    // Each toggle re-reads the settings from the cache at click time instead of
                    // using s, so it edits the object the cache holds at that moment.
                    FriendSettings settings = FriendSessionCache.get().getSettings();
                    settings.allowFriendRequests = !settings.allowFriendRequests;
                    push(settings);
                });
        y += ROW_H + ROW_GAP;

        allowInvitesBtn = mkToggle(btnX, y, btnW, s.allowFriendInvites,
                "mcsrranked_simulator.friends.settings.allow_invites",
                () -> {
                    FriendSettings settings = FriendSessionCache.get().getSettings();
                    settings.allowFriendInvites = !settings.allowFriendInvites;
                    push(settings);
                });
        y += ROW_H + ROW_GAP;

        messageToastBtn = mkToggle(btnX, y, btnW, s.friendMessageToast,
                "mcsrranked_simulator.friends.settings.message_toast",
                () -> {
                    FriendSettings settings = FriendSessionCache.get().getSettings();
                    settings.friendMessageToast = !settings.friendMessageToast;
                    push(settings);
                });
        y += ROW_H + ROW_GAP;

        soundLabelY = y;
        y += SOUND_LABEL_H + SOUND_LABEL_GAP;

        soundSliderY = y;
        // Reserves 28 pixels for the slider row before the delete button.
        y += 28;

        int deleteY = y;

        soundVolumeSlider = new FriendSoundSliderWidget(btnX, soundSliderY, btnW,
                () -> FriendClientPreferences.getSoundVolume(),
                v -> {
                    FriendClientPreferences.setSoundVolume(v);
                    FriendSessionCache.get().getSettings().friendSoundVolume = v;
                });

        deleteFriendBtn = new FriendModalButton(btnX, deleteY, btnW,
                new class_2588("mcsrranked_simulator.friends.settings.delete_friend")
                        .method_11020()
                        .method_27692(class_124.field_1061),
                b -> parent.openDeleteOverlay());

        closeButton = new class_4185(
                layout.centerX() - 50,
                closeY,
                100,
                20,
                RankedScreenTexts.DONE.text(),
                b -> parent.closeOverlay());

        parent.addOverlayChild(allowRequestsBtn);
        parent.addOverlayChild(allowInvitesBtn);
        parent.addOverlayChild(messageToastBtn);
        parent.addOverlayChild(soundVolumeSlider);
        parent.addOverlayChild(deleteFriendBtn);
        parent.addOverlayChild(closeButton);
        // Sets the button labels from the current settings right after the buttons are created.
        syncToggleLabels();
    }

    private FriendModalButton mkToggle(int x, int y, int w, boolean on, String labelKey, Runnable onToggle) {
        // The change runs before syncToggleLabels, so the label shows the new state before the
        // server replies.
        return FriendModalButton.toggle(x, y, w, labelKey, on, b -> {
            onToggle.run();
            syncToggleLabels();
        });
    }

    /**
     * The null checks let this run before open or after close without error.
     */
    void syncToggleLabels() {
        FriendSettings s = FriendSessionCache.get().getSettings();
        if (allowRequestsBtn != null) {
            allowRequestsBtn.method_25355(FriendsUiStyle.toggleText(
                    "mcsrranked_simulator.friends.settings.allow_requests", s.allowFriendRequests));
        }
        if (allowInvitesBtn != null) {
            allowInvitesBtn.method_25355(FriendsUiStyle.toggleText(
                    "mcsrranked_simulator.friends.settings.allow_invites", s.allowFriendInvites));
        }
        if (messageToastBtn != null) {
            messageToastBtn.method_25355(FriendsUiStyle.toggleText(
                    "mcsrranked_simulator.friends.settings.message_toast", s.friendMessageToast));
        }
    }

    private void push(FriendSettings snapshot) {
        FriendApiClient.get().updateSettings(snapshot, (res, err) -> {
            class_310 client = parent.getClient();
            if (client == null) return;
            client.execute(() -> {
                // On failure the local flip has already happened, so all data is reloaded from the
                // server through refreshAll; on success the labels are synced again on the client
                // thread.
                if (err != null) {
                    FriendApiClient.get().refreshAll((v, e) -> parent.onDataRefresh());
                    return;
                }
                syncToggleLabels();
            });
        });
    }

    /**
     * Only the panel, the title and the sound label are drawn here; the label sits above the
     * slider at soundLabelY.
     */
    void render(class_4587 ms, int mouseX, int mouseY, float delta) {
        if (layout == null) return;
        FriendsUiStyle.drawModalOverlay(ms, layout);
        FriendsUiStyle.drawModalTitle(ms, parent.getClient().field_1772,
                new class_2588("mcsrranked_simulator.friends.settings.title"), layout);
        FriendsUiStyle.drawSectionLabel(ms, parent.getClient().field_1772,
                new class_2588("mcsrranked_simulator.friends.settings.sound_volume"),
                layout.panelX + 10, soundLabelY);
    }

    void close() {
        allowRequestsBtn = null;
        allowInvitesBtn = null;
        messageToastBtn = null;
        soundVolumeSlider = null;
        deleteFriendBtn = null;
        closeButton = null;
        layout = null;
    }
}
