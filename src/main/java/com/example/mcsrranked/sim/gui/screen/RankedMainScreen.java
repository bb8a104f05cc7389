/*
 * Builds the simulator's ranked main menu, whose widgets are added from method_25393 rather than
 * from method_25426. method_25426 and method_25410 only start the simulator connection and the ban
 * check, then clear isInitialized. The next tick builds either the banned layout or the normal
 * layout: a left action column, a right sidebar of icon buttons and a hidden background picker.
 * Pressing G toggles menuEditMode, which re-lays-out the sidebar and shows the picker trigger.
 * method_25394 draws one of three things: a ban overlay, a connection-status message, or the
 * banner, sidebar labels and picker previews.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.EditScreenTexts;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.screen.match.replay.ReplayListScreen;
import com.example.mcsrranked.sim.gui.util.BackgroundFilePicker;
import com.example.mcsrranked.sim.gui.util.CustomBackgroundService;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.FreeSizeButtonWidget;
import com.example.mcsrranked.sim.local.FriendUnreadMessageTracker;
import com.example.mcsrranked.sim.local.LocalProfileStore;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MockPlayerFactory;
import com.example.mcsrranked.sim.local.ProfileLoader;
import com.example.mcsrranked.sim.local.SocketStatus;
import com.example.mcsrranked.sim.network.FriendApiClient;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.security.PlayerBanGate;
import com.example.mcsrranked.sim.session.PlayerSessionMode;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import org.lwjgl.glfw.GLFW;

/**
 * resetToNewPlayer opens a fresh instance with the same parent, so every field below starts at its
 * default again after a reset.
 */
public class RankedMainScreen extends com.example.mcsrranked.sim.gui.RankedScreen {

    public static final class_2960 ICON_TEXTURE = com.example.mcsrranked.sim.gui.GuiIdentifiers.ICON;
    public static final class_2960 TITLE_TEXTURE = com.example.mcsrranked.sim.gui.GuiIdentifiers.TITLE;

    /**
     * Background picker geometry in pixels. Cards are 54 wide with 10 between them. Each card's
     * 18-high label button sits at y 8, and its 30-high preview is drawn 3 below the label. The
     * trigger keeps 12 clear of the nearest card.
     */
    private static final int BG_PICKER_TOP = 8;
    private static final int BG_PICKER_CARD_W = 54;
    private static final int BG_PICKER_GAP = 10;
    private static final int BG_PICKER_LABEL_H = 18;
    private static final int BG_PICKER_PREVIEW_H = 30;
    private static final int BG_PICKER_TRIGGER_GAP = 12;
    private static final int SIDEBAR_ICON_PX = 16;
    /**
     * 16 * 0.8 = 12.8 rounds to 13, so the friends icon sits (16 - 13) / 2 = 1 pixel inside the
     * 16-pixel icon slot the other sidebar rows use.
     */
    private static final int FRIENDS_ICON_PX = Math.round(16f * 0.8f);

    /**
     * Stays false until method_25393 has added a widget set. It is cleared by method_25426, by
     * method_25410 and when a ban is detected, so the next tick rebuilds the widgets.
     */
    private boolean isInitialized;
    private boolean menuEditMode;
    /**
     * Only has an effect while menuEditMode is true, and is cleared whenever edit mode is switched
     * off.
     */
    private boolean backgroundPickerExpanded;
    private FreeSizeButtonWidget changeBackgroundButton;
    private FreeSizeButtonWidget resetBackgroundButton;
    /**
     * Filled by index from SimulatorOptions.BackgroundType.values(), so the fixed length of 3 must
     * be at least the number of background types.
     */
    private final FreeSizeButtonWidget[] backgroundTypeButtons = new FreeSizeButtonWidget[3];

    /**
     * Sidebar buttons are kept so updateRightSidebarLayout can move them. profileButton also marks
     * that the normal layout exists, which the ban branch in method_25393 relies on.
     */
    private class_4185 profileButton;
    private class_4185 leaderboardButton;
    private class_4185 newPlayerButton;
    private class_4185 friendsButton;
    private class_4185 reportPlayersButton;
    private class_4185 replayButton;
    private class_4185 wikiButton;

    public RankedMainScreen() {
        this(null);
    }

    public RankedMainScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.menu"));
    }

    @Override
    protected void method_25426() {
        // Runs mod initialization on first open when LOCAL_PLAYER has not been set yet.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            MCSRRankedSimulatorClient.onInitializeMod();
        }
        LocalRankedSimulator.getInstance().connect();
        PlayerBanGate.checkBanStatusAsync();
        // No widgets are added here; method_25393 adds them once the simulator is connected or in
        // error and the ban status is known.
        isInitialized = false;
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        super.method_25410(client, width, height);
        // Clearing the flag makes the next tick add widgets again, placed against the new
        // field_22789 and field_22790.
        isInitialized = false;
    }

    private void initBannedWidgets() {
        // The banned layout offers only the back button, at the same spot as in the normal layout.
        this.method_25411(new class_4185(30, this.field_22790 - 50, 140, 20, new class_2588("projectelo.text.back_to_main_menu"), (button) -> this.close()));
    }

    private void initNormalWidgets() {
        // Left column at x 30: three 140-wide buttons at field_22790 - 98, - 74 and - 50, 24
        // pixels apart.
        this.method_25411(new class_4185(30, this.field_22790 - 98, 140, 20, new class_2588("projectelo.button.start_match"), (button) -> this.openScreen(new MatchMenuScreen(this))));
        this.method_25411(new class_4185(30, this.field_22790 - 74, 140, 20, new class_2588("projectelo.button.settings"), (button) -> this.openScreen(new RankedOptionsScreen(this))));
        this.method_25411(new class_4185(30, this.field_22790 - 50, 140, 20, new class_2588("projectelo.text.back_to_main_menu"), (button) -> this.close()));
        // Sidebar buttons carry empty text because renderRightSidebar draws their icons and
        // labels. These starting y values match the rows updateRightSidebarLayout assigns later.
        this.profileButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 50, 20, 20, class_2585.field_24366, (button) -> this.openScreen(new UserProfileScreen(ProfileLoader.localProfileQuery(), this))));
        this.leaderboardButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 74, 20, 20, class_2585.field_24366, (button) -> this.openScreen(new LeaderboardMenuScreen(this))));
        this.newPlayerButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 98, 20, 20, class_2585.field_24366, (button) -> {
            // Outside edit mode this button does nothing. In edit mode it asks for confirmation
            // before resetToNewPlayer runs.
            if (menuEditMode) {
                openScreen(new NewPlayerConfirmScreen(this, this::resetToNewPlayer));
            }
        }));
        this.friendsButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 122, 20, 20, class_2585.field_24366, (button) -> {
            // Connects and authenticates the remote socket before FriendsScreen opens, so that
            // screen starts with a live connection.
            RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
            ws.ensureConnected();
            ws.ensureAuthIfNeeded();
            ws.refreshOnlineAuthIfNeeded();
            this.openScreen(new FriendsScreen(this));
        }));
        this.reportPlayersButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 146, 20, 20, new class_2585("!").method_27695(class_124.field_1061, class_124.field_1067), (button) -> this.openScreen(new PlaceholderScreen(this, "projectelo.title.report_players"))));
        this.replayButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 170, 20, 20, class_2585.field_24366, (button) -> this.openScreen(new ReplayListScreen(this))));
        this.wikiButton = this.method_25411(new class_4185(this.field_22789 - 40, this.field_22790 - 194, 20, 20, class_2585.field_24366, (button) -> {}));
        // Order matters here. The picker widgets must exist before refreshEditModeUi positions and
        // hides them. Calling updateRightSidebarLayout applies the new-player width if edit mode
        // was already on when the widgets were rebuilt.
        this.initBackgroundPickerWidgets();
        this.updateRightSidebarLayout();
        this.refreshEditModeUi();
        // In online sessions, opening the menu also brings up the remote socket and refreshes all
        // friend data, passing null to refreshAll.
        if (PlayerSessionMode.isCurrentSessionOnlineMode()) {
            RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
            ws.ensureConnected();
            ws.ensureAuthIfNeeded();
            ws.refreshOnlineAuthIfNeeded();
            FriendApiClient.get().refreshAll(null);
        }
    }

    private void initBackgroundPickerWidgets() {
        // Every picker widget is created at 0,0 with field_22764 false; layoutBackgroundPicker and
        // refreshEditModeUi later set its position and its field_22764 flag.
        changeBackgroundButton = this.method_25411(new FreeSizeButtonWidget(0, 0, 100, 18,
                EditScreenTexts.key("change_background"), button -> {
            // Toggles the card row open or closed, then re-runs layout and the field_22764 flags
            // so the change shows at once.
            backgroundPickerExpanded = !backgroundPickerExpanded;
            refreshEditModeUi();
        }));
        changeBackgroundButton.field_22764 = false;
        SimulatorOptions.BackgroundType[] types = SimulatorOptions.BackgroundType.values();
        for (int i = 0; i < types.length; i++) {
            SimulatorOptions.BackgroundType type = types[i];
            // The lambda captures this iteration's type, so each card applies its own background
            // type.
            backgroundTypeButtons[i] = this.method_25411(new FreeSizeButtonWidget(0, 0, BG_PICKER_CARD_W, BG_PICKER_LABEL_H,
                    type.getText(), button -> pickBackgroundImage(type)));
            backgroundTypeButtons[i].field_22764 = false;
        }
        // The reset card comes after the type cards and uses the same size.
        resetBackgroundButton = this.method_25411(new FreeSizeButtonWidget(0, 0, BG_PICKER_CARD_W, BG_PICKER_LABEL_H,
                EditScreenTexts.reset(), button -> resetBackgroundImages()));
        resetBackgroundButton.field_22764 = false;
    }

    private void pickBackgroundImage(SimulatorOptions.BackgroundType type) {
        if (this.field_22787 == null) return;
        // The ok flag is ignored; a non-null message is shown through field_1724.method_7353, and
        // only when field_1724 exists.
        BackgroundFilePicker.pickAndApply(this.field_22787, type, (ok, message) -> {
            if (this.field_22787.field_1724 != null && message != null) {
                this.field_22787.field_1724.method_7353(message, true);
            }
        });
    }

    private void resetBackgroundImages() {
        // Clears every custom background at once, then reports it through the same message path as
        // pickBackgroundImage.
        CustomBackgroundService.resetAll();
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(EditScreenTexts.key("background_reset"), true);
        }
    }

    private void layoutBackgroundPicker() {
        if (changeBackgroundButton == null) return;
        // Trigger width is the text width plus 14, at least 96, and the trigger is right-aligned
        // with a 10-pixel margin. With field_22789 427 and text width 90, triggerW is 104 and
        // triggerX is 427 - 104 - 10 = 313.
        int triggerW = Math.max(96, this.field_22793.method_27525(changeBackgroundButton.method_25369()) + 14);
        int triggerX = this.field_22789 - triggerW - BG_PICKER_GAP;
        changeBackgroundButton.field_22760 = triggerX;
        changeBackgroundButton.field_22761 = BG_PICKER_TOP;
        changeBackgroundButton.method_25358(triggerW);

        // A closed picker only needs the trigger placed; the cards keep stale positions but stay
        // hidden.
        if (!menuEditMode || !backgroundPickerExpanded) return;

        int optionCount = backgroundTypeButtons.length + 1;
        // Three type cards plus reset give 4 * 54 + 3 * 10 = 246. With triggerX 313, optionsRight
        // is 301 and optionX is 55, so the cards land at 55, 119 and 183 and reset at 247, ending
        // at 301. On narrow screens optionX is clamped to 10.
        int optionsWidth = optionCount * BG_PICKER_CARD_W + (optionCount - 1) * BG_PICKER_GAP;
        int optionsRight = triggerX - BG_PICKER_TRIGGER_GAP;
        int optionX = Math.max(BG_PICKER_GAP, optionsRight - optionsWidth);
        for (int i = 0; i < backgroundTypeButtons.length; i++) {
            FreeSizeButtonWidget btn = backgroundTypeButtons[i];
            if (btn == null) continue;
            btn.field_22760 = optionX + i * (BG_PICKER_CARD_W + BG_PICKER_GAP);
            btn.field_22761 = BG_PICKER_TOP;
            btn.method_25358(BG_PICKER_CARD_W);
        }
        if (resetBackgroundButton != null) {
            resetBackgroundButton.field_22760 = optionX + backgroundTypeButtons.length * (BG_PICKER_CARD_W + BG_PICKER_GAP);
            resetBackgroundButton.field_22761 = BG_PICKER_TOP;
            resetBackgroundButton.method_25358(BG_PICKER_CARD_W);
        }
    }

    private void refreshEditModeUi() {
        // Layout runs first so that cards becoming visible already have their positions. The
        // trigger shows in edit mode, and the cards and reset show only when the picker is also
        // expanded.
        layoutBackgroundPicker();
        if (changeBackgroundButton != null) {
            changeBackgroundButton.field_22764 = menuEditMode;
        }
        boolean showOptions = menuEditMode && backgroundPickerExpanded;
        for (int i = 0; i < backgroundTypeButtons.length; i++) {
            class_4185 btn = backgroundTypeButtons[i];
            if (btn != null) {
                btn.field_22764 = showOptions;
            }
        }
        if (resetBackgroundButton != null) {
            resetBackgroundButton.field_22764 = showOptions;
        }
    }

    private int rightSidebarButtonY(int row) {
        // Row 0 sits at field_22790 - 50 and each further row is 24 higher; for example, row 3 is
        // at field_22790 - 122. Labels are offset 6 down and icons 2 down within a row.
        return this.field_22790 - 50 - row * 24;
    }

    private int rightSidebarLabelY(int row) {
        return rightSidebarButtonY(row) + 6;
    }

    private int rightSidebarIconY(int row) {
        return rightSidebarButtonY(row) + 2;
    }

    private void updateRightSidebarLayout() {
        // Rows go from the bottom up: profile 0, leaderboard 1, new player 2, friends 3, report 4,
        // replay 5, wiki 6. renderRightSidebar counts rows in the same order, so both must be
        // changed together.
        int sidebarX = this.field_22789 - 40;
        int row = 0;
        if (profileButton != null) {
            profileButton.field_22760 = sidebarX;
            profileButton.field_22761 = rightSidebarButtonY(row);
        }
        row++;
        if (leaderboardButton != null) {
            leaderboardButton.field_22760 = sidebarX;
            leaderboardButton.field_22761 = rightSidebarButtonY(row);
        }
        row++;
        if (newPlayerButton != null) {
            // field_22764 and field_22763 are set true on every layout pass, whatever mode is
            // active.
            newPlayerButton.field_22764 = true;
            newPlayerButton.field_22763 = true;
            newPlayerButton.field_22761 = rightSidebarButtonY(row);
            // In edit mode the button widens leftward to cover its label. With label width 50 it
            // starts at field_22789 - 92 and is 74 wide, so its right edge lands at field_22789 -
            // 18.
            if (menuEditMode) {
                class_2561 label = EditScreenTexts.key("new_player");
                int labelWidth = this.field_22793.method_27525(label);
                newPlayerButton.field_22760 = this.field_22789 - 42 - labelWidth;
                newPlayerButton.method_25358(labelWidth + 24);
            } else {
                newPlayerButton.field_22760 = sidebarX;
                newPlayerButton.method_25358(20);
            }
            row++;
        }
        if (friendsButton != null) {
            friendsButton.field_22760 = sidebarX;
            friendsButton.field_22761 = rightSidebarButtonY(row);
        }
        row++;
        if (reportPlayersButton != null) {
            reportPlayersButton.field_22760 = sidebarX;
            reportPlayersButton.field_22761 = rightSidebarButtonY(row);
        }
        row++;
        if (replayButton != null) {
            replayButton.field_22760 = sidebarX;
            replayButton.field_22761 = rightSidebarButtonY(row);
        }
        row++;
        if (wikiButton != null) {
            wikiButton.field_22760 = sidebarX;
            wikiButton.field_22761 = rightSidebarButtonY(row);
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (this.field_22787 == null) return;

        // Runs once when a ban is seen after the normal layout was built. Nulling profileButton
        // stops it repeating. Both widget lists are emptied, and the cleared flag lets the block
        // below add the banned layout in the same tick.
        if (PlayerBanGate.isBanned() && profileButton != null) {
            profileButton = null;
            isInitialized = false;
            this.field_22791.clear();
            this.field_22786.clear();
        }

        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        // Widgets are built once per initialization. If the status is an error, the player is not
        // banned and there is no connection, nothing is added but the flag is still set.
        if ((sim.isConnected() || sim.getStatus().isError()) && !isInitialized) {
            if (PlayerBanGate.isBanned()) {
                initBannedWidgets();
            } else if (sim.isConnected()) {
                initNormalWidgets();
            }
            isInitialized = true;
        }

        if (sim.isConnected() && !PlayerBanGate.isBanned()) {
            // Time is in whole seconds. The shared static refreshCached limits "p$refresh" to once
            // per 60 seconds across all instances; for example, with refreshCached 1000, the emit
            // happens at 1061 and not at 1060.
            long now = System.currentTimeMillis() / 1000;
            if (now - MCSRRankedSimulatorClient.refreshCached > 60) {
                sim.emit("p$refresh");
                MCSRRankedSimulatorClient.refreshCached = now;
            }
        }
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.field_22787 == null) return;
        this.renderSpecialBackground(matrices);

        // The ban overlay replaces the body and foreground entirely; a ban without BAN_INFO falls
        // through to the normal drawing path.
        if (PlayerBanGate.isBanned() && PlayerBanGate.BAN_INFO != null) {
            renderBanOverlay(matrices, mouseX, mouseY, delta);
            return;
        }

        this.renderRankedBody(matrices, mouseX, mouseY, delta);
        this.renderMainForeground(matrices);
    }

    private void renderBanOverlay(class_4587 matrices, int mouseX, int mouseY, float delta) {
        List<class_2561> messageLines = new ArrayList<>();
        messageLines.add(new class_2588("projectelo.text.socketmessage.banned").method_27695(class_124.field_1061, class_124.field_1067));
        messageLines.add(class_2585.field_24366);
        messageLines.add(new class_2588("projectelo.text.ban_message"));
        messageLines.add(new class_2588("mcsrranked_simulator.text.ban_appeal"));
        messageLines.add(class_2585.field_24366);

        // Indices used: 1 holds the until value, 2 the ban id and 3 the reason. Each is optional
        // and guarded by a length check.
        String[] banInfo = PlayerBanGate.BAN_INFO;
        if (banInfo.length > 3 && banInfo[3] != null && !banInfo[3].isEmpty()) {
            messageLines.add(new class_2588("projectelo.text.reason", banInfo[3]));
        }

        String untilText = this.formatBanUntil(banInfo);
        if (untilText != null) {
            messageLines.add(new class_2588("projectelo.text.until", untilText));
        }

        if (banInfo.length > 2 && banInfo[2] != null && !banInfo[2].isEmpty()) {
            messageLines.add(new class_2585("Ban ID: " + banInfo[2]));
        }

        // A translucent fill covers the whole screen behind the text.
        class_332.method_25294(matrices, 0, 0, this.field_22789, this.field_22790, 0xCC000000);

        int y = this.field_22790 / 2 - 60;
        for (class_2561 messageLine : messageLines) {
            // An empty entry becomes a 9-pixel gap. Text entries wrap to 90% of field_22789 and
            // advance 10 pixels per wrapped line, starting at field_22790 / 2 - 60.
            if (messageLine.getString().isEmpty()) {
                y += 9;
                continue;
            }
            for (class_5348 wrapLine : this.field_22793.method_1728(messageLine, (int) (this.field_22789 * 0.9f))) {
                method_25300(matrices, this.field_22793, wrapLine.getString(), this.field_22789 / 2, y, 0xFFFFFF);
                y += 10;
            }
        }

        // The superclass render runs last, so whatever it draws appears above the overlay.
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    private String formatBanUntil(String[] banInfo) {
        // Returns null when there is no until value, and the caller then omits that line.
        if (banInfo == null || banInfo.length < 2) {
            return null;
        }

        try {
            long banTime = Long.parseLong(banInfo[1]);
            // -1 means permanent. Values under 1000 are read as a season number, so "5" gives
            // "Season 5". Anything larger is taken as seconds and converted to milliseconds, so
            // 86400 is passed as 86400000. Non-numeric text is shown unchanged.
            if (banTime == -1) {
                return new class_2588("projectelo.text.permanent").getString();
            }
            if (banTime < 1000) {
                return "Season " + banInfo[1];
            }
            return TimeFormatUtils.timeToDurationFormat(banTime * 1000);
        } catch (NumberFormatException e) {
            return banInfo[1];
        }
    }

    private void renderMainForeground(class_4587 matrices) {
        LocalRankedSimulator sim = LocalRankedSimulator.getInstance();
        if (sim.getStatus() != SocketStatus.CONNECTED) {
            // Any status other than CONNECTED shows a message keyed by the status name in lower
            // case, appended to "projectelo.text.socketmessage.". The rest of the menu is skipped
            // until the status becomes CONNECTED.
            this.drawCenteredTextWithShadow(matrices, new class_2588("projectelo.text.socketmessage." + sim.getStatus().name().toLowerCase()), this.field_22789 / 2, this.field_22790 / 2 - 30, 0xFFFFFF);
            if (sim.getStatus().isLoading()) {
                renderLoadingText(matrices, this.field_22789 / 2, this.field_22790 / 2 + 10);
            }
            return;
        }

        renderTitleBanner(matrices);
        renderRightSidebar(matrices);
        renderBackgroundPickerPreviews(matrices);

        if (menuEditMode) {
            drawCenteredTextWithShadow(matrices, EditScreenTexts.key("mode_hint_menu"), this.field_22789 / 2, this.field_22790 - 32, 0xFFAAAAAA);
        }

        // Falls back to "?" when no mod container with that id is present. The version text is
        // right-aligned 10 pixels from field_22789.
        String modVersion = FabricLoader.getInstance().getModContainer("mcsrranked-simulator")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
        class_2561 version = new class_2588("projectelo.text.client_version", modVersion);
        this.field_22793.method_27517(matrices, version, this.field_22789 - this.field_22793.method_27525(version) - 10, this.field_22790 - 19, 0xFFFFFF);
    }

    private void renderTitleBanner(class_4587 matrices) {
        // With field_22789 427, titleWidth is 170, titleHeight is 170 / 4.56 = 37 and iconWidth is
        // 37.28 / 0.869 = 42. The title is drawn 128 wide at x 126 from the whole 492x131 image.
        // The icon starts at (427 + 91) / 2 = 259, leaving a 5-pixel gap.
        int titleWidth = (int) (this.field_22789 / 2.5f);
        int iconWidth = (int) (titleWidth / 4.56f / 0.869f);
        int titleHeight = (int) (titleWidth / 4.56f);
        this.field_22787.method_1531().method_22813(TITLE_TEXTURE);
        class_332.method_25293(matrices, (this.field_22789 - (titleWidth + 5)) / 2, 26, titleWidth - iconWidth, titleHeight, 0.0f, 0.0f, 492, 131, 492, 131);
        IconRenderHelper.draw(matrices, (this.field_22789 + (titleWidth - iconWidth * 2 + 5)) / 2, 26, iconWidth, titleHeight);
    }

    private void renderRightSidebar(class_4587 matrices) {
        int row = 0;
        // The player head is skipped while LOCAL_PLAYER is null; the label is drawn either way.
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            RenderUtils.renderPlayerHead(MCSRRankedSimulatorClient.LOCAL_PLAYER, matrices, this.field_22789 - 36, rightSidebarButtonY(row) + 4, 12, 12);
        }
        drawSidebarLabel(matrices, new class_2588("projectelo.button.profile"), rightSidebarLabelY(row));
        row++;

        drawDefaultGuiIcon(matrices, 16, 0, rightSidebarIconY(row));
        drawSidebarLabel(matrices, new class_2588("projectelo.button.leaderboard"), rightSidebarLabelY(row));
        row++;

        // The push and pop keep the half-pixel shift from affecting later draws.
        RenderSystem.pushMatrix();
        RenderSystem.translatef(-0.5f, -0.5f, 0.0f);
        this.field_22787.method_1531().method_22813(com.example.mcsrranked.sim.gui.GuiIdentifiers.DIAMOND_PICKAXE);
        class_332.method_25293(matrices, this.field_22789 - 38, rightSidebarIconY(row), 16, 16, 0.0f, 0.0f, 16, 16, 16, 16);
        RenderSystem.popMatrix();
        class_2561 newPlayerLabel = menuEditMode ? EditScreenTexts.key("new_player") : new class_2588("projectelo.button.store");
        drawSidebarLabel(matrices, newPlayerLabel, rightSidebarLabelY(row));
        row++;

        drawFriendsSidebarIcon(matrices, row);
        drawSidebarLabel(matrices, new class_2588("mcsrranked_simulator.button.friends"), rightSidebarLabelY(row));
        row++;

        // This row has no icon; its red "!" is the button's own text.
        drawSidebarLabel(matrices, new class_2588("projectelo.title.report_players"), rightSidebarLabelY(row));
        row++;

        RenderSystem.pushMatrix();
        RenderSystem.translatef(0.5f, 0.5f, 0.0f);
        this.field_22787.method_1531().method_22813(com.example.mcsrranked.sim.gui.GuiIdentifiers.STREAM_INDICATOR);
        class_332.method_25293(matrices, this.field_22789 - 38, rightSidebarIconY(row), 16, 16, 0.0f, 0.0f, 16, 16, 16, 64);
        RenderSystem.popMatrix();
        drawSidebarLabel(matrices, new class_2588("projectelo.title.my_replays"), rightSidebarLabelY(row));
        row++;

        this.field_22787.method_1531().method_22813(com.example.mcsrranked.sim.gui.GuiIdentifiers.KNOWLEDGE_BOOK);
        class_332.method_25293(matrices, this.field_22789 - 38, rightSidebarIconY(row), 16, 16, 0.0f, 0.0f, 16, 16, 16, 16);
        drawSidebarLabel(matrices, new class_2588("projectelo.title.wiki"), rightSidebarLabelY(row));
    }

    private void drawSidebarLabel(class_4587 matrices, class_2561 text, int y) {
        // Labels are right-aligned to end at field_22789 - 42, two pixels left of the sidebar
        // buttons at field_22789 - 40.
        this.field_22793.method_27517(matrices, text, this.field_22789 - 42 - this.field_22793.method_27525(text), y, 0xFFFFFF);
    }

    private void drawDefaultGuiIcon(class_4587 matrices, int u, int v, int y) {
        this.field_22787.method_1531().method_22813(com.example.mcsrranked.sim.gui.GuiIdentifiers.DEFAULT_GUI);
        // Draws one 16x16 cell at (u, v) from a 128x128 atlas; the leaderboard row uses u 16, v 0.
        class_332.method_25293(matrices, this.field_22789 - 38, y, 16, 16, u, v, 16, 16, 128, 128);
    }

    private void drawFriendsSidebarIcon(class_4587 matrices, int row) {
        int inset = (SIDEBAR_ICON_PX - FRIENDS_ICON_PX) / 2;
        int x = this.field_22789 - 38 + inset;
        int y = rightSidebarIconY(row) + inset;
        this.field_22787.method_1531().method_22813(com.example.mcsrranked.sim.gui.GuiIdentifiers.FRIENDS);
        class_332.method_25293(matrices, x, y, FRIENDS_ICON_PX, FRIENDS_ICON_PX, 0.0f, 0.0f, 16, 16, 16, 16);
        drawFriendsMenuBadge(matrices, row);
    }

    private void drawFriendsMenuBadge(class_4587 matrices, int row) {
        // A null badge string means nothing is drawn. Otherwise the count sits at the friends
        // button's top-left corner, one pixel in.
        String badge = com.example.mcsrranked.sim.local.FriendUnreadMessageTracker.formatBadgeCount(
                com.example.mcsrranked.sim.local.FriendUnreadMessageTracker.getMenuBadgeCount());
        if (badge == null) {
            return;
        }
        int btnX = this.field_22789 - 40;
        int btnY = rightSidebarButtonY(row);
        class_2561 badgeText = new class_2585(badge).method_27695(class_124.field_1061, class_124.field_1067);
        this.field_22793.method_27517(matrices, badgeText, btnX + 1, btnY + 1, 0xFFFF5555);
    }

    private void renderBackgroundPickerPreviews(class_4587 matrices) {
        // Each visible type card gets a preview 3 pixels below its label, inside a 1-pixel frame.
        // The frame is highlighted for the type currently stored in SimulatorOptions and grey for
        // the others.
        if (!menuEditMode || !backgroundPickerExpanded) return;
        SimulatorOptions.BackgroundType current = SimulatorOptions.get().getBackgroundType();
        SimulatorOptions.BackgroundType[] types = SimulatorOptions.BackgroundType.values();
        for (int i = 0; i < backgroundTypeButtons.length && i < types.length; i++) {
            class_4185 btn = backgroundTypeButtons[i];
            if (btn == null || !btn.field_22764) continue;
            int previewX = btn.field_22760;
            int previewY = btn.field_22761 + BG_PICKER_LABEL_H + 3;
            boolean selected = types[i] == current;
            int frame = selected ? 0xFFE8C84A : 0xFF5A5A5A;
            class_332.method_25294(matrices, previewX - 1, previewY - 1, previewX + BG_PICKER_CARD_W + 1, previewY + BG_PICKER_PREVIEW_H + 1, frame);
            CustomBackgroundService.drawCover(matrices, previewX, previewY, BG_PICKER_CARD_W, BG_PICKER_PREVIEW_H, types[i]);
        }
        // The reset card has no image; a red frame and a centered hint text take its place.
        if (resetBackgroundButton != null && resetBackgroundButton.field_22764) {
            int previewX = resetBackgroundButton.field_22760;
            int previewY = resetBackgroundButton.field_22761 + BG_PICKER_LABEL_H + 3;
            class_332.method_25294(matrices, previewX - 1, previewY - 1, previewX + BG_PICKER_CARD_W + 1, previewY + BG_PICKER_PREVIEW_H + 1, 0xFF8B3A3A);
            class_2561 resetHint = EditScreenTexts.key("background_reset_hint");
            drawCenteredTextWithShadow(matrices, resetHint, previewX + BG_PICKER_CARD_W / 2, previewY + BG_PICKER_PREVIEW_H / 2 - 4, 0xFFDDDDDD);
        }
    }

    private void resetToNewPlayer() {
        // The profile store is reset and a new local player assigned before the new screen opens,
        // so the rebuilt menu reads the fresh profile.
        LocalProfileStore.resetToNewPlayer();
        MCSRRankedSimulatorClient.LOCAL_PLAYER = MockPlayerFactory.createLocalPlayer();
        this.openScreen(new RankedMainScreen(this.getParent()));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // G toggles edit mode and consumes the key. Leaving edit mode also collapses the picker,
        // so it reopens closed next time. All other keys go to the superclass.
        if (keyCode == GLFW.GLFW_KEY_G) {
            menuEditMode = !menuEditMode;
            if (!menuEditMode) {
                backgroundPickerExpanded = false;
            }
            updateRightSidebarLayout();
            refreshEditModeUi();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Holds the report-players entry: a title from the given key and a centered back button.
     */
    public static class PlaceholderScreen extends com.example.mcsrranked.sim.gui.RankedScreen {

        public PlaceholderScreen(class_437 parent, String titleKey) {
            super(parent, new class_2588(titleKey));
        }

        @Override
        protected void method_25426() {
            super.method_25426();
            this.method_25411(new class_4185(this.field_22789 / 2 - 100, this.field_22790 - 30, 200, 20, new class_2588("projectelo.text.back_to_main_menu"), (button) -> this.close()));
        }

        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
            // method_25420 runs first, then the title at y 20, then renderQueUiContent last, so
            // the shared content is drawn on top.
            this.method_25420(matrices);
            this.drawCenteredTextWithShadow(matrices, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
            this.renderQueUiContent(matrices, mouseX, mouseY, delta);
        }
    }
}
