/*
 * Implements the friends hub. A friend list with a filter field, an add-friend button and a
 * requests button sits on the left. A chat panel with a message input and invite and settings
 * buttons sits on the right. Modal overlays for requests, settings and deletion are drawn over the
 * same screen. method_25426 builds every widget from the metrics computed in layoutMetrics and
 * registers a session-cache listener, so both cache changes and API refreshes lead into
 * onDataRefresh, which resyncs the list, chat, open overlay and buttons. A static field holds the
 * open instance so static hooks can reload chats or dismiss the screen when a private match
 * forbids friends. Opening an overlay rebuilds the main layout and then removes its elements,
 * leaving only the overlay's own children to take input.
 */
package com.example.mcsrranked.sim.gui.screen.friends;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.friends.FriendEntry;
import com.example.mcsrranked.sim.friends.FriendMessage;
import com.example.mcsrranked.sim.friends.FriendMessageWeight;
import com.example.mcsrranked.sim.friends.FriendPresence;
import com.example.mcsrranked.sim.friends.FriendRoomInviteJoinTracker;
import com.example.mcsrranked.sim.friends.FriendRoomInvitePayload;
import com.example.mcsrranked.sim.friends.OfficialMessagesBot;
import com.example.mcsrranked.sim.gui.PrivateRoomJoinMessages;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.widget.friends.FriendChatPanel;
import com.example.mcsrranked.sim.gui.widget.friends.FriendFooterIconButton;
import com.example.mcsrranked.sim.gui.widget.friends.FriendListWidget;
import com.example.mcsrranked.sim.gui.widget.friends.FriendRequestsButton;
import com.example.mcsrranked.sim.gui.widget.friends.FriendsTextFieldWidget;
import com.example.mcsrranked.sim.local.FriendChatStore;
import com.example.mcsrranked.sim.local.FriendOfflineMessageTracker;
import com.example.mcsrranked.sim.local.FriendRoomInviteBootstrap;
import com.example.mcsrranked.sim.local.FriendSessionCache;
import com.example.mcsrranked.sim.local.FriendUnreadMessageTracker;
import com.example.mcsrranked.sim.local.LocalPrivateRoom;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.network.FriendApiClient;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.example.mcsrranked.sim.session.PlayerSessionMode;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** Friends hub — single screen with inline overlay dialogs. */
public class FriendsScreen extends RankedScreen {

    /**
     * This is the screen that most recently finished method_25426 unblocked. The static callbacks
     * reach the open screen only through this field. method_25419, returnToPreviousScreen and the
     * private-match dismissal clear it only while it still points at the same instance, so closing
     * an older instance never unsets a newer one.
     */
    private static FriendsScreen active;

    private FriendsTextFieldWidget filterField;
    private FriendsTextFieldWidget chatInput;
    private class_4185 addFriendBtn;
    private class_4185 requestsBtn;
    private class_4185 settingsBtn;
    private class_4185 inviteBtn;
    private class_4185 backBtn;
    private FriendListWidget friendList;
    private FriendChatPanel chatPanel;
    /**
     * Fallback peer for the chat; getActiveChatPeer prefers the list selection and only uses this
     * when the list is absent or has no selection, such as right after a rebuild.
     */
    private UUID activeChatPeer;
    /**
     * Nickname source read by onAddFriend only when filterField is null.
     */
    private String addNameBuffer = "";

    /**
     * Chooses which overlay owns input and drawing; DELETE_CONFIRM is set only through
     * openDeleteConfirm, as the second step of the delete flow.
     */
    private enum OverlayType { NONE, REQUESTS, SETTINGS, DELETE, DELETE_CONFIRM }
    private OverlayType overlay = OverlayType.NONE;
    /**
     * Snapshot written by method_25410; method_25426 reads these three fields once and resets
     * them, so they carry over a single rebuild only.
     */
    private OverlayType overlayBeforeResize = OverlayType.NONE;
    private UUID peerBeforeResize;
    private String filterBeforeResize = "";

    /**
     * Created once per screen instance and kept across rebuilds; each one is given this screen in
     * its constructor.
     */
    private final FriendRequestsOverlay requestsOverlay = new FriendRequestsOverlay(this);
    private final FriendSettingsOverlay settingsOverlay = new FriendSettingsOverlay(this);
    private final FriendDeleteOverlay deleteOverlay = new FriendDeleteOverlay(this);
    private final FriendsCenterHint centerHint = new FriendsCenterHint();

    /**
     * Elements added by the open overlay through addOverlayChild; emptied on every rebuild and
     * overlay close, and used for focus syncing and for key and char forwarding.
     */
    private final List<class_364> overlayChildren = new ArrayList<>();

    /**
     * Filled by layoutMetrics on each method_25426: zone1 holds the filter row and requests
     * button, zone2 the friend list and zone3 the back button row.
     */
    private int leftX, leftW, zone1Top, zone1H, zone2Top, zone2H, zone3Top, zone3H;
    private int chatX, chatW, chatPanelTop, chatPanelH, chatRight, chatBottom, chatFooterTop;
    private int chatInputX, chatInputY, chatInputW, inviteBtnX, settingsBtnX;
    private int filterFieldW, filterRowY, addFriendBtnX, requestsBtnY;

    private static final int PAD = 8;
    /**
     * ZONE1_H must fit the 20-pixel filter row at zone1Top + 4 and the 18-pixel requests button at
     * zone1Top + 28, which ends at zone1Top + 46.
     */
    private static final int ZONE1_H = 50;
    private static final int ZONE3_H = 28;
    private static final int CHAT_FOOTER_H = 28;
    private static final int CHAT_HEADER_H = 14;
    private static final int CHAT_INPUT_H = 20;
    private static final int CHAT_INNER_PAD = 6;
    private static final int FOOTER_ICON_BTN_W = 24;
    private static final int FOOTER_ICON_GAP = 4;
    private static final int INPUT_ICON_GAP = 4;

    public FriendsScreen(class_437 parent) {
        super(parent, new class_2588("mcsrranked_simulator.friends.title"));
    }

    /**
     * In offline account mode the screen builds only a back button and draws a hint, and it never
     * contacts the socket or the friend API.
     */
    private static boolean isOfflineAccountMode() {
        return !PlayerSessionMode.isCurrentSessionOnlineMode();
    }

    /** Invite room join finished on client — refresh the peer's chat. */
    public static void onInviteJoinCompleted(UUID peer) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // The active check runs inside the queued task, so a screen released before the task runs
        // is skipped.
        mc.execute(() -> {
            if (active == null || peer == null) return;
            active.reloadChat(peer);
        });
    }

    /** Forwards a successful invite room join to the join tracker. */
    public static void onFriendInviteJoinSucceeded(String roomCode) {
        FriendRoomInviteJoinTracker.onJoinSucceeded(roomCode);
    }

    /** Forwards a failed invite room join to the join tracker. */
    public static void onFriendInviteJoinFailed() {
        FriendRoomInviteJoinTracker.onJoinFailed();
    }

    /**
     * Reloads the given peer's chat through reloadChat, which also makes that peer the active
     * chat, then refreshes the list entries; both happen inside the queued task and only while a
     * screen is active.
     */
    public static void onRemoteMessage(UUID peer) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.execute(() -> {
            if (active == null || peer == null) return;
            active.reloadChat(peer);
            if (active.friendList != null) {
                active.friendList.refreshEntries();
            }
        });
    }

    public static boolean isOpen() {
        return active != null;
    }

    /** Dismiss friends UI when a private match starts while this screen is open. */
    public static void dismissIfPrivateMatchInProgress() {
        class_310 mc = class_310.method_1551();
        if (mc == null || active == null) return;
        if (!isPrivateMatchFriendsBlocked()) return;
        // The instance and its parent are captured now because active may change before the queued
        // task runs; release then clears active only if it still points at this instance.
        FriendsScreen screen = active;
        class_437 parent = screen.getParent();
        mc.execute(() -> {
            release(screen);
            RankedScreenNavigation.openScreenDirect(mc, parent);
        });
    }

    /** Clears active only while it is this screen, and removes the cache listener. */
    private static void release(FriendsScreen screen) {
        if (active == screen) active = null;
        FriendSessionCache.get().setListener(null);
    }

    /**
     * True only while an online match exists, is PRIVATE and disallows friends in the room; with
     * no online match the Optional yields false.
     */
    private static boolean isPrivateMatchFriendsBlocked() {
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getType() == MatchType.PRIVATE
                        && !m.isPrivateRoomFriendsAllowed())
                .orElse(false);
    }

    /**
     * Goes through getActiveChatPeer, so a peer selected in the list counts even before
     * activeChatPeer has been updated.
     */
    public static boolean isViewingPeer(UUID peer) {
        if (active == null || peer == null) return false;
        return peer.equals(active.getActiveChatPeer());
    }

    @Override
    protected void method_25426() {
        // When a private match forbids friends, the parent is reopened through method_1507 and
        // this returns before super.method_25426 and before active is set, so none of the widgets,
        // connections or listeners below are created.
        if (isPrivateMatchFriendsBlocked()) {
            if (this.field_22787 != null) this.field_22787.method_1507(getParent());
            return;
        }
        super.method_25426();
        active = this;
        // Take the resize snapshot and reset it at once, so a later rebuild through closeOverlay
        // starts without restoring stale state.
        OverlayType restoreOverlay = overlayBeforeResize;
        UUID restorePeer = peerBeforeResize;
        String restoreFilter = filterBeforeResize;
        overlayBeforeResize = OverlayType.NONE;
        peerBeforeResize = null;
        filterBeforeResize = "";

        layoutMetrics();
        // Each rebuild starts with no overlay and no friend list. friendList stays null until the
        // new list is built, which the null checks in the filter responder and onDataRefresh rely
        // on.
        overlay = OverlayType.NONE;
        overlayChildren.clear();
        friendList = null;

        // The chat panel is built in both modes. Its invite buttons route to acceptRoomInvite and
        // rejectRoomInvite, which act on whatever peer getActiveChatPeer returns.
        chatPanel = new FriendChatPanel(chatX, chatPanelTop, chatW, chatPanelH);
        chatPanel.setInviteActionHandler(new FriendChatPanel.InviteActionHandler() {
            @Override
            public void onAccept(FriendMessage message, FriendRoomInvitePayload invite) {
                acceptRoomInvite(message, invite);
            }

            @Override
            public void onReject(FriendMessage message, FriendRoomInvitePayload invite) {
                rejectRoomInvite(message, invite);
            }
        });

        // Offline account mode gets only a centered back button; the socket, simulator, filter,
        // list, chat input and icon buttons below are not set up.
        if (isOfflineAccountMode()) {
            backBtn = this.method_25411(new class_4185(field_22789 / 2 - 100, field_22790 - 28, 200, 20,
                    resolveBackButtonText(), b -> returnToPreviousScreen()));
            return;
        }

        // On each online build, the socket is asked to connect and authenticate and the local
        // simulator to connect, before any friend data is requested.
        RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
        ws.ensureConnected();
        ws.ensureAuthIfNeeded();
        LocalRankedSimulator.getInstance().connect();

        filterField = new FriendsTextFieldWidget(field_22793, leftX + 4, filterRowY + 1,
                filterFieldW, 18, class_2585.field_24366);
        filterField.method_1880(32);
        filterField.method_1856(true);
        // Every filter edit is pushed into the current friendList; the null check covers edits
        // that arrive while no list exists.
        filterField.method_1863(s -> {
            if (friendList != null) friendList.setFilter(s);
        });
        this.method_25429(filterField);

        addFriendBtn = this.method_25411(FriendFooterIconButton.addFriend(
                addFriendBtnX, filterRowY, FOOTER_ICON_BTN_W, 20, b -> onAddFriend()));

        requestsBtn = this.method_25411(new FriendRequestsButton(leftX + 4, requestsBtnY, leftW - 8,
                18, b -> openRequestsOverlay()));

        // The list fills zone2 with a 2-pixel inset at the top and bottom. Row height is an eighth
        // of zone2 but at least 32; for example, a zone2H of 146 gives 146 / 8 = 18, so 32 is
        // used.
        int listTop = zone2Top + 2;
        int listBottom = zone2Top + zone2H - 2;
        int itemH = Math.max(32, zone2H / 8);
        friendList = new FriendListWidget(this.field_22787, leftW - 8, this.field_22790, listTop, listBottom, itemH);
        friendList.method_25333(leftX + 4);
        friendList.setOnSelect(this::onFriendSelected);
        friendList.setOnSelectionLost(this::onFriendSelectionLost);
        friendList.refreshEntries();
        this.method_25429(friendList);

        backBtn = this.method_25411(new class_4185(leftX + 4, zone3Top + 4, leftW - 8, 20,
                resolveBackButtonText(), b -> returnToPreviousScreen()));

        chatInput = new FriendsTextFieldWidget(field_22793, chatInputX, chatInputY,
                chatInputW, CHAT_INPUT_H, class_2585.field_24366);
        // Reaching the weight limit while typing shows the input_limit hint; sendChat still
        // rechecks FriendMessageWeight.fits before anything is sent.
        chatInput.setOnWeightLimitReached(() -> centerHint.show(
                new class_2588("mcsrranked_simulator.friends.chat.input_limit")));
        chatInput.applyChatWeightLimit();
        chatInput.method_1856(true);
        this.method_25429(chatInput);

        inviteBtn = this.method_25411(new class_4185(inviteBtnX, chatInputY, FOOTER_ICON_BTN_W, 20,
                new class_2585("+"), b -> onInviteRoom()));

        settingsBtn = this.method_25411(FriendFooterIconButton.settings(
                settingsBtnX, chatInputY, FOOTER_ICON_BTN_W, 20, b -> openSettingsOverlay()));

        // With the listener set, any FriendSessionCache change triggers onDataRefresh. The refresh
        // callback calls onDataRefresh directly and, when it gets a non-empty error code, shows
        // the hint chosen by mapConnectionBlockKey.
        FriendSessionCache.get().setListener(this::onCacheChanged);
        FriendApiClient.get().refreshAllWhenReady((v, err) -> {
            onDataRefresh();
            if (err != null && !err.isEmpty()) {
                showConnectionBlockHint(err);
            }
        });

        // Restoring happens only after all widgets exist, because the saved filter, peer and
        // overlay each write into them. The overlay goes last, since restoreOverlayState clears
        // the element lists that the main widgets were just registered in.
        if (restoreFilter != null && !restoreFilter.isEmpty() && filterField != null) {
            filterField.method_1852(restoreFilter);
            if (friendList != null) friendList.setFilter(restoreFilter);
        }
        if (restorePeer != null) {
            activeChatPeer = restorePeer;
            reloadChat(restorePeer);
        }
        if (restoreOverlay != OverlayType.NONE) {
            restoreOverlayState(restoreOverlay);
        }
        // Runs last so the invite button reflects any restored peer; with no peer the button stays
        // disabled.
        refreshInviteButtonState();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // Saves the overlay, peer and filter text before super.method_25410 rebuilds the screen,
        // because the rebuild replaces the widgets that hold them.
        overlayBeforeResize = overlay;
        peerBeforeResize = activeChatPeer;
        filterBeforeResize = filterField != null ? filterField.method_1882() : "";
        super.method_25410(client, width, height);
    }

    private void layoutMetrics() {
        int gap = PAD;
        leftX = PAD;
        // Three PADs are taken out: the left margin, the gap between the columns and the right
        // margin. For a 400x240 screen, contentW = 376 and 376 * 3 / 10 = 112, so leftW is raised
        // to 140. That gives chatW = 236 and chatX = 8 + 140 + 8 = 156, and chatRight ends at 392.
        int contentW = field_22789 - PAD * 3;
        leftW = Math.max(140, contentW * 3 / 10);
        chatW = contentW - leftW;
        chatX = leftX + leftW + gap;

        int leftH = field_22790 - PAD * 2;
        zone1H = ZONE1_H;
        zone3H = ZONE3_H;
        // zone2 takes the height left after the fixed zones, with a floor of 64. At height 240
        // that is 224 - 50 - 28 = 146, which puts zone2Top at 58 and zone3Top at 204.
        zone2H = Math.max(64, leftH - zone1H - zone3H);
        zone1Top = PAD;
        zone2Top = zone1Top + zone1H;
        zone3Top = zone2Top + zone2H;

        chatRight = chatX + chatW;
        chatBottom = field_22790 - PAD;
        chatFooterTop = chatBottom - CHAT_FOOTER_H;
        // The chat message area starts below the 14-pixel header plus 4 pixels and stops 4 pixels
        // above the footer. At height 240, chatPanelTop is 26 and chatFooterTop is 204, which
        // gives chatPanelH = 174.
        chatPanelTop = PAD + CHAT_HEADER_H + 4;
        chatPanelH = Math.max(48, chatFooterTop - chatPanelTop - 4);

        int innerLeft = chatX + CHAT_INNER_PAD;
        int innerRight = chatRight - CHAT_INNER_PAD;
        // The footer row is laid out right to left: settings sits at the inner right edge, invite
        // sits one icon and gap to its left, and the input takes what remains. At width 400,
        // settingsBtnX is 362, inviteBtnX is 334 and chatInputW = 334 - 4 - 162 = 168.
        settingsBtnX = innerRight - FOOTER_ICON_BTN_W;
        inviteBtnX = settingsBtnX - INPUT_ICON_GAP - FOOTER_ICON_BTN_W;
        chatInputX = innerLeft;
        chatInputW = inviteBtnX - INPUT_ICON_GAP - innerLeft;
        chatInputY = chatFooterTop + 4;

        filterRowY = zone1Top + 4;
        // The filter field shares its row with the add-friend icon; with leftW 140 it is 140 - 8 -
        // 24 - 4 = 104 wide, and the icon sits at x 120.
        filterFieldW = leftW - 8 - FOOTER_ICON_BTN_W - FOOTER_ICON_GAP;
        addFriendBtnX = leftX + leftW - 4 - FOOTER_ICON_BTN_W;
        requestsBtnY = filterRowY + 20 + 4;
    }

    /**
     * Records the element in overlayChildren for focus syncing and key forwarding. class_4185 and
     * class_339 instances are then registered through method_25411, and anything else through
     * method_25429 alone.
     */
    void addOverlayChild(class_364 el) {
        overlayChildren.add(el);
        if (el instanceof class_4185) {
            this.method_25411((class_4185) el);
        } else if (el instanceof class_339) {
            this.method_25411((class_339) el);
        } else {
            this.method_25429(el);
        }
    }

    /**
     * Clears the overlay state and both element lists, then rebuilds the whole screen through
     * method_25426. activeChatPeer is kept, so the next onDataRefresh reloads that peer's chat
     * into the new panel.
     */
    void closeOverlay() {
        overlay = OverlayType.NONE;
        overlayChildren.clear();
        field_22791.clear();
        field_22786.clear();
        method_25426();
    }

    /**
     * Rebuilds the main layout through closeOverlay so the metrics are current, then clears the
     * element lists again so only what requestsOverlay.open adds receives input; method_25394
     * still draws the main frames behind it.
     */
    void openRequestsOverlay() {
        closeOverlay();
        overlay = OverlayType.REQUESTS;
        field_22791.clear();
        field_22786.clear();
        requestsOverlay.open();
    }

    /**
     * Same sequence as openRequestsOverlay, for the settings overlay.
     */
    void openSettingsOverlay() {
        closeOverlay();
        overlay = OverlayType.SETTINGS;
        field_22791.clear();
        field_22786.clear();
        settingsOverlay.open();
    }

    /**
     * Same sequence as openRequestsOverlay, for the list of friends that can be deleted.
     */
    void openDeleteOverlay() {
        closeOverlay();
        overlay = OverlayType.DELETE;
        field_22791.clear();
        field_22786.clear();
        deleteOverlay.open();
    }

    /**
     * Unlike the other openers, this skips closeOverlay and does not rebuild the layout; it only
     * replaces the current elements with the confirmation step for target.
     */
    void openDeleteConfirm(FriendEntry target) {
        overlay = OverlayType.DELETE_CONFIRM;
        field_22791.clear();
        field_22786.clear();
        deleteOverlay.openConfirm(target);
    }

    /**
     * Reopens a saved overlay after a resize rebuild without calling closeOverlay, since
     * method_25426 has just built the layout; the default branch opens nothing.
     */
    private void restoreOverlayState(OverlayType type) {
        overlay = type;
        field_22791.clear();
        field_22786.clear();
        switch (type) {
            case REQUESTS -> requestsOverlay.open();
            case SETTINGS -> settingsOverlay.open();
            case DELETE -> deleteOverlay.open();
            default -> { }
        }
    }

    void onDataRefresh() {
        // The peer is read before refreshEntries because the rebuilt list may lose its selection.
        // If that peer is still in the cache, its chat is reloaded; otherwise the chat is cleared.
        // Then the open overlay, the invite button and the chat input's editable state are brought
        // in line.
        UUID peer = getActiveChatPeer();
        if (friendList != null) friendList.refreshEntries();
        // field_22763 is set to true on every refresh, whatever state the requests button was in.
        if (requestsBtn != null) requestsBtn.field_22763 = true;
        if (peer != null) {
            if (FriendSessionCache.get().findFriend(peer) != null) {
                activeChatPeer = peer;
                reloadChat(peer);
            } else {
                activeChatPeer = null;
                if (chatPanel != null) chatPanel.setPeer(null);
            }
        }
        if (overlay == OverlayType.REQUESTS) requestsOverlay.refreshVisible();
        if (overlay == OverlayType.SETTINGS) settingsOverlay.syncToggleLabels();
        refreshInviteButtonState();
        syncChatInputForPeer();
    }

    /** Shows why the connection to the friends service is blocked. */
    private void showConnectionBlockHint(String code) {
        centerHint.show(new class_2588(mapConnectionBlockKey(code)));
    }

    /**
     * Null, empty, unlisted codes and the named connect failures all map to connection.failed; for
     * example, mod_outdated maps to add.mod_outdated and not_authed maps to add.session_required.
     */
    private static String mapConnectionBlockKey(String code) {
        if (code == null || code.isEmpty()) {
            return "mcsrranked_simulator.friends.connection.failed";
        }
        return switch (code) {
            case "not_authed", "online_session_required" ->
                    "mcsrranked_simulator.friends.add.session_required";
            case "online_uuid_required" ->
                    "mcsrranked_simulator.friends.add.online_uuid_required";
            case "network_disabled" ->
                    "mcsrranked_simulator.friends.connection.disabled";
            case "mod_outdated" ->
                    "mcsrranked_simulator.friends.add.mod_outdated";
            case "ws_connect_failed", "connect failed", "connection timeout",
                    "ranked room server unreachable" ->
                    "mcsrranked_simulator.friends.connection.failed";
            default -> "mcsrranked_simulator.friends.connection.failed";
        };
    }

    void onCacheChanged() {
        // Defers onDataRefresh through field_22787.execute; with no client reference the change is
        // dropped.
        if (this.field_22787 != null) this.field_22787.execute(this::onDataRefresh);
    }

    void onFriendDeleted(UUID uuid) {
        // Clears the chat at once if the deleted friend is open, rather than waiting for the full
        // refresh to return.
        if (uuid != null && uuid.equals(activeChatPeer)) {
            activeChatPeer = null;
            if (chatPanel != null) chatPanel.setPeer(null);
        }
        FriendApiClient.get().refreshAll((v, err) -> onDataRefresh());
    }

    void showFriendActionError(String err) {
        // Codes are translated by mapAddError; a null error shows nothing.
        if (err != null) showAddCenterHint(mapAddError(err));
    }

    /**
     * activeChatPeer and the panel peer are set before reloadChat, the unread count for the peer
     * is cleared and focus moves to the chat input. Then the offline pending count, the input's
     * editable state and the invite button are updated for the new peer.
     */
    private void onFriendSelected() {
        if (friendList == null || chatPanel == null) return;
        UUID peer = friendList.getSelectedUuid();
        if (peer == null) return;
        activeChatPeer = peer;
        chatPanel.setPeer(peer);
        FriendUnreadMessageTracker.clear(peer);
        if (chatInput != null) this.method_25395(chatInput);
        reloadChat(peer);
        syncOfflinePendingCount(peer);
        syncChatInputForPeer();
        refreshInviteButtonState();
    }

    @Override
    public void method_25395(class_364 focused) {
        super.method_25395(focused);
        syncTextFieldFocusState(focused);
    }

    private void syncTextFieldFocusState(class_364 focused) {
        if (filterField != null) {
            filterField.applyInputFocus(filterField == focused);
        }
        if (chatInput != null) {
            chatInput.applyInputFocus(chatInput == focused);
        }
        for (class_364 el : overlayChildren) {
            if (el instanceof FriendsTextFieldWidget) {
                ((FriendsTextFieldWidget) el).applyInputFocus(el == focused);
            }
        }
    }

    @Override
    protected boolean handleMouseClick(class_364 element, double mouseX, double mouseY, int button) {
        if (element == null || !element.method_25402(mouseX, mouseY, button)) {
            return false;
        }
        this.method_25395(element);
        if (button == 0) {
            this.method_25398(true);
        }
        return true;
    }

    /**
     * Queries only friends whose presence is OFFLINE. The callback records a returned count and
     * ignores errors, writing to the tracker without going through the client's execute.
     */
    private void syncOfflinePendingCount(UUID peer) {
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        if (entry == null || entry.presence != FriendPresence.OFFLINE) return;
        FriendApiClient.get().fetchOfflinePendingCount(peer, (count, err) -> {
            if (count != null) FriendOfflineMessageTracker.setPending(peer, count);
        });
    }

    /**
     * activeChatPeer must be cleared along with the panel, or getActiveChatPeer would fall back to
     * the old peer.
     */
    private void onFriendSelectionLost() {
        activeChatPeer = null;
        if (chatPanel != null) chatPanel.setPeer(null);
        syncChatInputForPeer();
        refreshInviteButtonState();
    }

    /**
     * The official bot's chat is read-only: method_1888 receives false and the text is emptied.
     * For any other peer, or no peer, the input stays editable.
     */
    private void syncChatInputForPeer() {
        if (chatInput == null) return;
        UUID peer = getActiveChatPeer();
        boolean readonly = peer != null && OfficialMessagesBot.isOfficial(peer);
        chatInput.method_1888(!readonly);
        if (readonly) {
            chatInput.method_1852("");
        }
    }

    /**
     * Enabled only with a peer that is in the cache, is not the official bot and allows friend
     * invites; a peer missing from the cache disables it.
     */
    private void refreshInviteButtonState() {
        if (inviteBtn == null) return;
        UUID peer = getActiveChatPeer();
        if (peer == null) {
            inviteBtn.field_22763 = false;
            return;
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        inviteBtn.field_22763 = entry != null && !entry.systemOfficial && entry.allowFriendInvites;
    }

    private UUID getActiveChatPeer() {
        if (friendList != null) {
            UUID selected = friendList.getSelectedUuid();
            if (selected != null) return selected;
        }
        return activeChatPeer;
    }

    /**
     * Replaces the panel's messages with FriendChatStore.load for the peer and makes that peer the
     * active chat; it does nothing before the panel exists or when given a null peer.
     */
    void reloadChat(UUID peer) {
        if (chatPanel == null || peer == null) return;
        activeChatPeer = peer;
        chatPanel.setPeer(peer);
        chatPanel.replaceMessages(FriendChatStore.load(peer));
    }

    /**
     * Local checks run first: an empty name, the official bot's nickname and the player's own name
     * are rejected without any network call. Then the socket is asked to connect and the search
     * waits until an online session is ready; if it is not, the block reason is shown through
     * mapConnectionBlockKey.
     */
    private void onAddFriend() {
        // The filter field's trimmed text doubles as the name to add.
        String nick = filterField != null ? filterField.method_1882().trim() : addNameBuffer;
        if (nick.isEmpty()) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.add.name_required"));
            return;
        }
        if (OfficialMessagesBot.matchesNickname(nick)) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.official.cannot_add"));
            return;
        }
        if (isLocalPlayerNickname(nick)) {
            showAddSelfHint();
            return;
        }
        RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
        ws.ensureConnected();
        FriendApiClient.get().runWhenOnlineSessionReady((ready, blockReason) -> {
            if (!ready) {
                showConnectionBlockHint(blockReason);
                return;
            }
            searchAndSendFriendRequest(nick);
        });
    }

    /**
     * The search result is checked in a fixed order: found, self, allowFriendRequests,
     * hasIncomingRequest, and then the returned player's uuid. A missing flag does not block the
     * request, except found, whose absence is treated as not found.
     */
    private void searchAndSendFriendRequest(String nick) {
        FriendApiClient.get().searchPlayer(nick, (res, err) -> {
            class_310 mc = class_310.method_1551();
            if (mc == null) return;
            mc.execute(() -> {
                if (err != null) {
                    showAddCenterHint(mapAddError(err));
                    return;
                }
                if (res == null || !res.has("found") || !res.get("found").getAsBoolean()) {
                    showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.not_found"));
                    return;
                }
                if (res.has("self") && res.get("self").getAsBoolean()) {
                    showAddSelfHint();
                    return;
                }
                if (res.has("allowFriendRequests") && !res.get("allowFriendRequests").getAsBoolean()) {
                    showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.rejected"));
                    return;
                }
                if (res.has("hasIncomingRequest") && res.get("hasIncomingRequest").getAsBoolean()) {
                    showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.incoming_request"));
                    return;
                }
                // The uuid checks catch the player's own account, the official bot or an existing
                // friend, even when the nickname checks passed. An unparsable uuid is ignored and
                // the request still goes out.
                if (res.has("player") && res.get("player").isJsonObject()) {
                    JsonObject player = res.getAsJsonObject("player");
                    if (player.has("uuid")) {
                        try {
                            UUID targetUuid = UUID.fromString(player.get("uuid").getAsString());
                            if (isLocalPlayerUuid(targetUuid)) {
                                showAddSelfHint();
                                return;
                            }
                            if (OfficialMessagesBot.isOfficial(targetUuid)) {
                                centerHint.show(new class_2588("mcsrranked_simulator.friends.official.cannot_add"));
                                return;
                            }
                            if (FriendSessionCache.get().findFriend(targetUuid) != null) {
                                showAddAlreadyFriendHint();
                                return;
                            }
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                // The search's online flag is the default for the sent hint; a targetOnline field
                // in the send response overrides it.
                boolean searchOnline = res.has("online") && res.get("online").getAsBoolean();
                // The request is sent by nickname, not by the uuid found above.
                FriendApiClient.get().sendFriendRequest(nick, (r2, e2) -> {
                    class_310 client = class_310.method_1551();
                    if (client == null) return;
                    client.execute(() -> {
                        // The named codes get their hints here; any other code goes through
                        // mapAddError, whose default is add.network_error.
                        if (e2 != null) {
                            if ("cannot_add_self".equals(e2)) {
                                showAddSelfHint();
                            } else if ("already_friends".equals(e2)) {
                                showAddAlreadyFriendHint();
                            } else if ("requests_disabled".equals(e2)) {
                                showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.rejected"));
                            } else if ("incoming_request_exists".equals(e2)) {
                                showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.incoming_request"));
                            } else {
                                showAddCenterHint(mapAddError(e2));
                            }
                            return;
                        }
                        boolean targetOnline = searchOnline;
                        if (r2 != null && r2.has("targetOnline")) {
                            targetOnline = r2.get("targetOnline").getAsBoolean();
                        }
                        if (targetOnline) {
                            showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.sent_online"));
                        } else {
                            showAddCenterHint(new class_2588("mcsrranked_simulator.friends.add.sent_offline"));
                        }
                        // The sound plays only on success, after the sent hint.
                        FriendClientSounds.playRequestSent();
                    });
                });
            });
        });
    }

    private void showAddSelfHint() {
        centerHint.show(new class_2588("mcsrranked_simulator.friends.add.self"));
    }

    private void showAddCenterHint(class_2561 message) {
        centerHint.show(message);
    }

    void showAddCenterHint(String langKey) {
        centerHint.show(new class_2588(langKey));
    }

    private void showAddAlreadyFriendHint() {
        centerHint.show(new class_2588("mcsrranked_simulator.friends.add.already_added"));
    }

    /**
     * Matches case-insensitively against LOCAL_PLAYER's nickname first, then the session name from
     * field_22787.method_1548(); a blank name never matches.
     */
    private boolean isLocalPlayerNickname(String nick) {
        String q = nick.trim();
        if (q.isEmpty()) return false;
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null) {
            String localNick = MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname();
            if (localNick != null && localNick.equalsIgnoreCase(q)) return true;
        }
        if (this.field_22787 != null && this.field_22787.method_1548() != null) {
            String sessionName = this.field_22787.method_1548().method_1676();
            return sessionName != null && sessionName.equalsIgnoreCase(q);
        }
        return false;
    }

    /**
     * Compares against LOCAL_PLAYER's UUID, then the session profile id; any exception while
     * reading the profile is swallowed and counts as no match.
     */
    private boolean isLocalPlayerUuid(UUID uuid) {
        if (uuid == null) return false;
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                && uuid.equals(MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID())) return true;
        if (this.field_22787 != null && this.field_22787.method_1548() != null) {
            try {
                UUID sessionUuid = this.field_22787.method_1548().method_1677().getId();
                return sessionUuid != null && sessionUuid.equals(uuid);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Turns server error codes into language keys, with add.network_error for unknown codes;
     * no_http_base is treated like a missing session. There is no null branch, so callers check
     * the code for null first, as showFriendActionError and the send callbacks do.
     */
    private String mapAddError(String code) {
        return switch (code) {
            case "not_authed", "online_session_required", "no_http_base" ->
                    "mcsrranked_simulator.friends.add.session_required";
            case "mod_outdated" ->
                    "mcsrranked_simulator.friends.add.mod_outdated";
            case "online_uuid_required" ->
                    "mcsrranked_simulator.friends.add.online_uuid_required";
            case "requests_disabled" ->
                    "mcsrranked_simulator.friends.add.rejected";
            case "request_pending" ->
                    "mcsrranked_simulator.friends.add.pending";
            case "incoming_request_exists" ->
                    "mcsrranked_simulator.friends.add.incoming_request";
            case "request_not_found" ->
                    "mcsrranked_simulator.friends.requests.not_found";
            case "cannot_add_self" ->
                    "mcsrranked_simulator.friends.add.self";
            case "already_friends" ->
                    "mcsrranked_simulator.friends.add.already_added";
            case "player_not_found" ->
                    "mcsrranked_simulator.friends.add.not_found";
            default -> "mcsrranked_simulator.friends.add.network_error";
        };
    }

    /**
     * Sends the key through field_1724.method_7353 when that field is set; otherwise the status is
     * dropped. Unlike centerHint, this works with no overlay check.
     */
    private void showChatStatus(String key) {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(new class_2588(key), false);
        }
    }

    /**
     * Official bots and friends with invites disabled are refused, while a peer missing from the
     * cache passes both checks. With no room code, a room is created through
     * FriendRoomInviteBootstrap and the invite is sent once it reports ready. Otherwise the
     * existing code must pass canSendOnlineRoomInvite before it is sent.
     */
    private void onInviteRoom() {
        UUID peer = getActiveChatPeer();
        if (peer == null) {
            showChatStatus("mcsrranked_simulator.friends.chat.select_friend");
            return;
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        if (entry != null && entry.systemOfficial) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.official.cannot_invite"));
            return;
        }
        if (entry != null && !entry.allowFriendInvites) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.invite.disabled"));
            return;
        }
        String code = resolveActiveRoomCode();
        if (code.isEmpty()) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.invite.creating_room"));
            FriendRoomInviteBootstrap.start(new FriendRoomInviteBootstrap.Handler() {
                @Override
                public void onRoomReady(String roomCode) {
                    class_310 client = class_310.method_1551();
                    if (client == null) return;
                    client.execute(() -> {
                        // A newly created room is checked the same way as an existing one, inside
                        // the execute task, before the invite is sent.
                        if (!FriendsScreen.canSendOnlineRoomInvite(roomCode)) {
                            showChatStatus("mcsrranked_simulator.friends.invite.offline_room");
                            return;
                        }
                        dispatchRoomInvite(peer, roomCode);
                    });
                }

                @Override
                public void onCreateFailed() {
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> showChatStatus("mcsrranked_simulator.friends.invite.create_failed"));
                    }
                }
            });
            return;
        }
        if (!canSendOnlineRoomInvite(code)) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.invite.offline_room"));
            return;
        }
        dispatchRoomInvite(peer, code);
    }

    /**
     * When online private rooms are enabled, only allow invites for the room
     * of the connected ranked socket session.
     */
    private static boolean canSendOnlineRoomInvite(String roomCode) {
        // With online private rooms disabled, every code passes, including an empty one. Otherwise
        // the code must match the room of a connected socket, ignoring case; for example, abcd
        // passes when the connected socket reports ABCD.
        if (!RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            return true;
        }
        if (roomCode == null || roomCode.isEmpty()) {
            return false;
        }
        RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
        String serverCode = ws.getActiveRoomCode();
        return ws.isConnected()
                && serverCode != null
                && roomCode.equalsIgnoreCase(serverCode);
    }

    private void dispatchRoomInvite(UUID peer, String code) {
        String modeLabel = resolvePrivateRoomModeLabel();
        // The inviter nickname is read before sending; with no local player it is "?".
        String inviterNick = MCSRRankedSimulatorClient.LOCAL_PLAYER != null
                ? MCSRRankedSimulatorClient.LOCAL_PLAYER.getNickname() : "?";
        FriendApiClient.get().sendRoomInvite(peer, code, modeLabel, (res, err) -> {
            class_310 client = class_310.method_1551();
            if (client == null) return;
            client.execute(() -> {
                if (err != null) {
                    if ("invites_disabled".equals(err)) {
                        showChatStatus("mcsrranked_simulator.friends.invite.disabled");
                    } else if ("peer_already_in_room".equals(err)) {
                        centerHint.show(new class_2588("mcsrranked_simulator.friends.invite.peer_in_room"));
                    } else if ("offline_message_limit".equals(err)) {
                        centerHint.show(new class_2588("mcsrranked_simulator.friends.chat.offline_limit"));
                    } else {
                        showChatStatus("mcsrranked_simulator.friends.chat.send_failed");
                    }
                    return;
                }
                // A missing response or local player ends here without any hint.
                if (res == null || MCSRRankedSimulatorClient.LOCAL_PLAYER == null) return;
                // The inviteId is read only when invite is an object that has it; any other shape
                // gives an empty id. The messageId falls back to a random UUID when no message
                // object is returned.
                String inviteId = res.has("invite") && res.get("invite").isJsonObject()
                        ? res.getAsJsonObject("invite").has("inviteId")
                        ? res.getAsJsonObject("invite").get("inviteId").getAsString() : "" : "";
                String messageId = res.has("message") && res.get("message").isJsonObject()
                        ? res.getAsJsonObject("message").get("messageId").getAsString()
                        : UUID.randomUUID().toString();
                FriendRoomInvitePayload payload = new FriendRoomInvitePayload(
                        inviteId, code, inviterNick, modeLabel, "pending");
                FriendMessage localMsg = new FriendMessage(
                        messageId,
                        MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID(),
                        peer,
                        payload.toMessageBody(),
                        System.currentTimeMillis());
                // The sent invite is stored as a pending message from the local player so it shows
                // in the chat at once.
                FriendChatStore.append(peer, localMsg);
                reloadChat(peer);
                centerHint.show(new class_2588("mcsrranked_simulator.friends.invite.sent"));
            });
        });
    }

    private String resolvePrivateRoomModeLabel() {
        // Uses the online match's display name when a match exists, otherwise the translated name
        // of the PRIVATE match type.
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getDisplayName().getString())
                .orElse(new class_2588(MatchType.PRIVATE.getKey()).getString());
    }

    private class_2561 resolveBackButtonText() {
        // Shows back-to-room when opened from a MatchRoomScreen, back-to-main-menu in offline
        // account mode, and gui.back otherwise.
        if (getParent() instanceof MatchRoomScreen) {
            return new class_2588("mcsrranked_simulator.friends.back_to_room");
        }
        if (isOfflineAccountMode()) {
            return new class_2588("projectelo.text.back_to_main_menu");
        }
        return new class_2588("gui.back");
    }

    private void returnToPreviousScreen() {
        class_437 parent = getParent();
        // Release comes first so static callbacks stop targeting this screen. With no parent,
        // method_25419 releases again, and the active check makes that second call leave active
        // untouched.
        release(this);
        if (this.field_22787 == null) return;
        if (parent != null) {
            RankedScreenNavigation.openScreenDirect(this.field_22787, parent);
        } else {
            this.method_25419();
        }
    }

    private boolean isMouseOverBackButton(double mouseX, double mouseY) {
        // Counts only when field_22764 and field_22763 are both true; the right and bottom edges
        // are exclusive.
        return backBtn != null
                && backBtn.field_22764
                && backBtn.field_22763
                && mouseX >= backBtn.field_22760
                && mouseX < backBtn.field_22760 + backBtn.method_25368()
                && mouseY >= backBtn.field_22761
                && mouseY < backBtn.field_22761 + backBtn.method_25364();
    }

    private boolean isMouseOverChatPanel(double mouseX, double mouseY) {
        // Covers the chat area from chatPanelTop down to chatBottom, which includes the footer row
        // with the input and icons.
        return mouseX >= chatX && mouseX < chatRight
                && mouseY >= chatPanelTop && mouseY < chatBottom;
    }

    private static boolean isInActivePrivateRoom() {
        // A private online match counts until its status is END or FINISHED.
        return MCSRRankedSimulatorClient.getOnlineMatch()
                .map(m -> m.getType() == MatchType.PRIVATE
                        && m.getStatus() != MatchStatus.END
                        && m.getStatus() != MatchStatus.FINISHED)
                .orElse(false);
    }

    private static String resolveActiveRoomCode() {
        // Tries the socket's active room, then LocalPrivateRoom, then the online match code. The
        // first value that is neither null nor empty is chosen and then trimmed. With none, the
        // result is an empty string, never null.
        String code = RemoteRankedSocketClient.getInstance().getActiveRoomCode();
        if (code == null || code.isEmpty()) {
            code = LocalPrivateRoom.getActiveCode();
        }
        if (code == null || code.isEmpty()) {
            code = MCSRRankedSimulatorClient.getOnlineMatch()
                    .map(m -> m.getCode())
                    .orElse(null);
        }
        return code == null ? "" : code.trim();
    }

    private void acceptRoomInvite(FriendMessage message, FriendRoomInvitePayload invite) {
        UUID peer = getActiveChatPeer();
        // Only pending invites are handled. When already in a private room, no server call is
        // made: if the current code equals the invite's room, the invite is marked accepted
        // locally; otherwise the player is told to leave the room first.
        if (peer == null || message == null || invite == null || !invite.isPending()) return;
        if (isInActivePrivateRoom()) {
            String current = resolveActiveRoomCode();
            if (!current.isEmpty() && current.equalsIgnoreCase(invite.roomCode.trim())) {
                markInviteStatus(peer, message, invite.withStatus("accepted"));
                showChatStatus("mcsrranked_simulator.friends.invite.already_in_room");
            } else {
                showChatStatus("mcsrranked_simulator.friends.invite.leave_room_first");
            }
            return;
        }
        FriendApiClient.get().acceptRoomInvite(invite.inviteId, (res, err) -> {
            class_310 client = class_310.method_1551();
            if (client == null) return;
            client.execute(() -> {
                if (err != null) {
                    // Expired and invalid invites are marked locally. invite_not_pending leads to
                    // a join by the invite's own room code, and the other codes show hints.
                    if ("invite_expired".equals(err)) {
                        markInviteStatus(peer, message, invite.withStatus("expired"));
                    } else if ("invite_not_pending".equals(err)) {
                        retryRoomInviteJoin(peer, message, invite);
                    } else if ("invite_invalid".equals(err)) {
                        markInviteStatus(peer, message, invite.withStatus("invalid"));
                    } else if ("leave_room_first".equals(err)) {
                        showChatStatus("mcsrranked_simulator.friends.invite.leave_room_first");
                    } else if ("room_in_game".equals(err)
                            || "room_busy".equals(err)
                            || "room_not_found".equals(err)) {
                        // For room-state errors, progressKind and progressValue from the response
                        // feed PrivateRoomJoinMessages.build; absent fields become empty strings.
                        String kind = res != null && res.has("progressKind")
                                ? res.get("progressKind").getAsString() : "";
                        String value = res != null && res.has("progressValue")
                                ? res.get("progressValue").getAsString() : "";
                        showJoinBlockedHint(PrivateRoomJoinMessages.build(
                                err, kind, value));
                    } else {
                        showChatStatus("mcsrranked_simulator.friends.chat.send_failed");
                    }
                    // Every error path ends by reloading the peer's chat.
                    reloadChat(peer);
                    return;
                }
                // The server's roomCode is preferred over the invite's. The join is registered
                // with FriendRoomInviteJoinTracker before MatchRoomScreen.openQueue is called with
                // this screen.
                String roomCode = res != null && res.has("roomCode")
                        ? res.get("roomCode").getAsString() : invite.roomCode;
                FriendRoomInviteJoinTracker.track(peer, message.messageId, invite);
                MatchRoomScreen.openQueue(
                        client, this, roomCode.trim(), 0);
            });
        });
    }

    public void showJoinBlockedHint(class_2561 message) {
        centerHint.show(message);
    }

    public void showInviteJoinRetryHint(String roomCode, UUID peer) {
        if (roomCode != null && !roomCode.isEmpty()) {
            centerHint.show(new class_2588(
                    "mcsrranked_simulator.friends.invite.join_retry", roomCode));
        }
    }

    /**
     * Rejoins by the invite's own trimmed room code; if it has none, the invite is marked invalid
     * instead.
     */
    private void retryRoomInviteJoin(UUID peer, FriendMessage message,
                                     FriendRoomInvitePayload invite) {
        String roomCode = invite.roomCode == null ? "" : invite.roomCode.trim();
        if (roomCode.isEmpty()) {
            markInviteStatus(peer, message, invite.withStatus("invalid"));
            return;
        }
        FriendRoomInviteJoinTracker.track(peer, message.messageId, invite);
        class_310 client = class_310.method_1551();
        if (client != null) {
            MatchRoomScreen.openQueue(client, this, roomCode, 0);
        }
    }

    private void rejectRoomInvite(FriendMessage message, FriendRoomInvitePayload invite) {
        UUID peer = getActiveChatPeer();
        if (peer == null || message == null || invite == null || !invite.isPending()) return;
        FriendApiClient.get().rejectRoomInvite(invite.inviteId, (res, err) -> {
            class_310 client = class_310.method_1551();
            if (client == null) return;
            client.execute(() -> {
                // invite_not_pending is treated like success, so the invite is still marked
                // rejected locally; any other error leaves it pending and shows send_failed.
                if (err != null && !"invite_not_pending".equals(err)) {
                    showChatStatus("mcsrranked_simulator.friends.chat.send_failed");
                    return;
                }
                markInviteStatus(peer, message, invite.withStatus("rejected"));
            });
        });
    }

    /**
     * Writes the status by inviteId and also calls updatePendingRoomInvitesForRoom with the room
     * code, skipping either call when its key is null or empty, then reloads the chat.
     */
    private void markInviteStatus(UUID peer, FriendMessage message, FriendRoomInvitePayload updated) {
        if (updated.inviteId != null && !updated.inviteId.isEmpty()) {
            FriendChatStore.updateRoomInviteStatus(peer, updated.inviteId, updated.status);
        }
        if (updated.roomCode != null && !updated.roomCode.isEmpty()) {
            FriendChatStore.updatePendingRoomInvitesForRoom(peer, updated.roomCode, updated.status);
        }
        reloadChat(peer);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && overlay == OverlayType.NONE
                && getParent() instanceof MatchRoomScreen) {
            returnToPreviousScreen();
            return true;
        }
        if (!isOfflineAccountMode() && chatInput != null && this.method_25399() == chatInput && keyCode == 257) {
            sendChat();
            return true;
        }
        if (forwardKeyToOverlayTextFields(keyCode, scanCode, modifiers)) {
            return true;
        }
        class_364 focused = this.method_25399();
        if (focused instanceof class_342
                && ((class_342) focused).method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Returns true only when the focused element is one of the overlay's class_342 fields and that
     * field consumed the key.
     */
    private boolean forwardKeyToOverlayTextFields(int keyCode, int scanCode, int modifiers) {
        for (class_364 el : overlayChildren) {
            if (el instanceof class_342
                    && this.method_25399() == el
                    && ((class_342) el).method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (forwardCharToOverlayTextFields(chr, modifiers)) {
            return true;
        }
        class_364 focused = this.method_25399();
        if (focused instanceof class_342
                && ((class_342) focused).method_25400(chr, modifiers)) {
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    private boolean forwardCharToOverlayTextFields(char chr, int modifiers) {
        for (class_364 el : overlayChildren) {
            if (el instanceof class_342
                    && this.method_25399() == el
                    && ((class_342) el).method_25400(chr, modifiers)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order: non-empty text after trimming, FriendMessageWeight.fits, a peer, not
     * the official bot, a local player, and the offline allowance when the friend is offline. The
     * message is appended and shown before it is relayed. If the relay fails, it is removed by its
     * id, the chat is reloaded and the text is put back in the input.
     */
    private void sendChat() {
        if (chatInput == null) return;
        String text = chatInput.method_1882().trim();
        if (text.isEmpty()) return;
        if (!FriendMessageWeight.fits(text)) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.chat.message_too_long"));
            return;
        }
        UUID peer = getActiveChatPeer();
        if (peer == null) {
            showChatStatus("mcsrranked_simulator.friends.chat.select_friend");
            return;
        }
        if (OfficialMessagesBot.isOfficial(peer)) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.official.readonly"));
            return;
        }
        if (MCSRRankedSimulatorClient.LOCAL_PLAYER == null) {
            showChatStatus("mcsrranked_simulator.friends.chat.send_failed");
            return;
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        if (entry != null && entry.presence == FriendPresence.OFFLINE
                && !FriendOfflineMessageTracker.canSendToOffline(peer)) {
            centerHint.show(new class_2588("mcsrranked_simulator.friends.chat.offline_limit"));
            return;
        }
        String msgId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        FriendMessage localMsg = new FriendMessage(msgId, MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID(),
                peer, text, now);
        FriendChatStore.append(peer, localMsg);
        reloadChat(peer);
        chatInput.method_1852("");
        // The trimmed text is kept so the input can be refilled if the relay fails.
        String sentText = text;

        // This callback updates the store, the chat and the input directly, not through the
        // client's execute.
        FriendApiClient.get().relayMessage(peer, text, msgId, (res, err) -> {
            if (err != null) {
                FriendChatStore.removeByMessageId(peer, msgId);
                reloadChat(peer);
                if (chatInput != null) chatInput.method_1852(sentText);
                if ("offline_message_limit".equals(err)) {
                    centerHint.show(new class_2588("mcsrranked_simulator.friends.chat.offline_limit"));
                } else if ("message_too_long".equals(err)) {
                    centerHint.show(new class_2588("mcsrranked_simulator.friends.chat.message_too_long"));
                } else {
                    showChatStatus("mcsrranked_simulator.friends.chat.send_failed");
                }
                return;
            }
            // pendingCount updates the offline tracker, which canSendToOffline and the input
            // placeholder both read.
            if (res != null && res.has("pendingCount")) {
                FriendOfflineMessageTracker.setPending(peer, res.get("pendingCount").getAsInt());
            }
        });
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (overlay == OverlayType.REQUESTS) {
            if (requestsOverlay.mouseClicked(mouseX, mouseY, button)) return true;
            if (requestsOverlay.mouseClickedSearchField(mouseX, mouseY, button)) return true;
        }
        if (overlay == OverlayType.DELETE || overlay == OverlayType.DELETE_CONFIRM) {
            if (deleteOverlay.mouseClicked(mouseX, mouseY, button)) return true;
        }
        if (overlay == OverlayType.NONE && !isOfflineAccountMode()) {
            if (isMouseOverBackButton(mouseX, mouseY)
                    && handleMouseClick(backBtn, mouseX, mouseY, button)) {
                return true;
            }
            if (chatPanel != null && isMouseOverChatPanel(mouseX, mouseY)
                    && chatPanel.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            if (friendList != null && friendList.isMouseOverList(mouseX, mouseY)
                    && handleMouseClick(friendList, mouseX, mouseY, button)) {
                return true;
            }
            if (filterField != null
                    && handleMouseClick(filterField, mouseX, mouseY, button)) {
                return true;
            }
            if (chatInput != null
                    && handleMouseClick(chatInput, mouseX, mouseY, button)) {
                return true;
            }
            if (!isMouseOverBackButton(mouseX, mouseY)) {
                blurTextFieldsIfClickOutside(mouseX, mouseY);
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** Unfocuses the focused text field when the click lands outside of it. */
    private void blurTextFieldsIfClickOutside(double mouseX, double mouseY) {
        class_364 focused = this.method_25399();
        if (!(focused instanceof FriendsTextFieldWidget)) {
            return;
        }
        FriendsTextFieldWidget field = (FriendsTextFieldWidget) focused;
        if (mouseX >= field.field_22760 && mouseX < field.field_22760 + field.method_25368()
                && mouseY >= field.field_22761 && mouseY < field.field_22761 + field.method_25364()) {
            return;
        }
        field.applyInputFocus(false);
        this.method_25395(null);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (overlay == OverlayType.REQUESTS && requestsOverlay.mouseScrolled(mouseX, mouseY, amount)) return true;
        if (overlay == OverlayType.NONE) {
            if (chatPanel != null && chatPanel.mouseScrolled(mouseX, mouseY, amount)) return true;
            if (friendList != null && friendList.isMouseOverList(mouseX, mouseY)) {
                return friendList.method_25401(mouseX, mouseY, amount);
            }
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    @Override
    public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
        renderMatchMenuBackground(ms);
        drawCenteredTextWithShadow(ms, this.field_22785.method_27662().method_27695(class_124.field_1065, class_124.field_1067),
                field_22789 / 2, 8, -1521590);
        if (isOfflineAccountMode()) {
            drawCenteredTextWithShadow(ms, new class_2588("mcsrranked_simulator.friends.offline_hint"),
                    field_22789 / 2, field_22790 / 2, -39322);
            super.method_25394(ms, mouseX, mouseY, delta);
            return;
        }
        if (overlay != OverlayType.NONE) {
            renderMainPanels(ms);
            if (overlay == OverlayType.REQUESTS) requestsOverlay.render(ms, mouseX, mouseY, delta);
            else if (overlay == OverlayType.SETTINGS) settingsOverlay.render(ms, mouseX, mouseY, delta);
            else if (overlay == OverlayType.DELETE || overlay == OverlayType.DELETE_CONFIRM) deleteOverlay.render(ms, mouseX, mouseY, delta);
            super.method_25394(ms, mouseX, mouseY, delta);
            return;
        }
        renderMainPanels(ms);
        if (filterField != null) filterField.method_25394(ms, mouseX, mouseY, delta);
        if (friendList != null) {
            friendList.method_25394(ms, mouseX, mouseY, delta);
            renderFriendListHints(ms);
        }
        if (chatPanel != null) chatPanel.render(ms, mouseX, mouseY);
        renderChatHeader(ms);
        if (chatInput != null) {
            chatInput.method_25394(ms, mouseX, mouseY, delta);
            renderChatInputPlaceholder(ms);
        }
        renderInviteButtonHint(ms, mouseX, mouseY);
        super.method_25394(ms, mouseX, mouseY, delta);
        centerHint.render(ms, this.field_22793, field_22789, field_22790);
    }

    /**
     * The official bot shows the official name key; other friends show their nickname, or the UUID
     * string when it is null. A name wider than the panel minus padding is cut by method_27523 to
     * leave room for "...".
     */
    private void renderChatHeader(class_4587 ms) {
        UUID peer = getActiveChatPeer();
        if (peer == null) return;
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        if (entry == null) return;
        class_2561 name = entry.systemOfficial
                ? new class_2588("mcsrranked_simulator.friends.official.name")
                : new class_2585(entry.nickname != null ? entry.nickname : peer.toString());
        String nameStr = name.method_10851();
        int textX = chatX + CHAT_INNER_PAD;
        int maxW = chatW - CHAT_INNER_PAD * 2;
        if (field_22793.method_1727(nameStr) > maxW) {
            nameStr = field_22793.method_27523(nameStr, maxW - field_22793.method_1727("...")) + "...";
        }
        int textY = 11;
        field_22793.method_1720(ms, nameStr, textX, textY,
                entry.systemOfficial ? -22016 : 0xFFFFFF);
    }

    private void renderInviteButtonHint(class_4587 ms, int mouseX, int mouseY) {
        // The invite.disabled tooltip shows only while the button is visible, field_22763 is false
        // and the button is hovered.
        if (inviteBtn == null || inviteBtn.field_22763 || !inviteBtn.field_22764) return;
        if (!inviteBtn.method_25367()) return;
        FriendsUiStyle.renderHoverTooltip(this,
                new class_2588("mcsrranked_simulator.friends.invite.disabled"), mouseX, mouseY);
    }

    private void renderChatInputPlaceholder(class_4587 ms) {
        // Nothing is drawn while text is typed or no peer is chosen. The bot gets the read-only
        // hint; offline friends get offline_placeholder while the tracker still allows sending,
        // and offline_limit otherwise. Text is centered for an 8-pixel line, so with an input
        // height of 20 it sits 6 pixels below the top.
        if (chatInput == null || !chatInput.method_1882().isEmpty()) return;
        UUID peer = getActiveChatPeer();
        if (peer == null) return;
        if (OfficialMessagesBot.isOfficial(peer)) {
            field_22793.method_27517(ms, new class_2588("mcsrranked_simulator.friends.official.readonly"),
                    chatInput.field_22760 + 4, chatInput.field_22761 + (chatInput.method_25364() - 8) / 2, 0x55AAAAAA);
            return;
        }
        FriendEntry entry = FriendSessionCache.get().findFriend(peer);
        if (entry == null || entry.presence != FriendPresence.OFFLINE) return;
        class_2561 hint = FriendOfflineMessageTracker.canSendToOffline(peer)
                ? new class_2588("mcsrranked_simulator.friends.chat.offline_placeholder")
                : new class_2588("mcsrranked_simulator.friends.chat.offline_limit");
        field_22793.method_27517(ms, hint, chatInput.field_22760 + 4, chatInput.field_22761 + (chatInput.method_25364() - 8) / 2, 0x55AAAAAA);
    }

    /**
     * An empty list with a non-blank filter shows the filter_empty pair, and an empty list with no
     * filter shows the list_empty pair; each pair is centered in zone2, 10 pixels above and 2
     * pixels below its middle.
     */
    private void renderFriendListHints(class_4587 ms) {
        if (friendList == null) return;
        int count = friendList.method_25396().size();
        String filter = filterField != null ? filterField.method_1882().trim().toLowerCase(Locale.ROOT) : "";
        if (count == 0 && !filter.isEmpty()) {
            drawCenteredText(ms, new class_2588("mcsrranked_simulator.friends.filter_empty"),
                    leftX + leftW / 2, zone2Top + zone2H / 2 - 10);
            drawCenteredText(ms, new class_2588("mcsrranked_simulator.friends.filter_empty_sub"),
                    leftX + leftW / 2, zone2Top + zone2H / 2 + 2);
        } else if (count == 0) {
            drawCenteredText(ms, new class_2588("mcsrranked_simulator.friends.list_empty"),
                    leftX + leftW / 2, zone2Top + zone2H / 2 - 10);
            drawCenteredText(ms, new class_2588("mcsrranked_simulator.friends.list_empty_sub"),
                    leftX + leftW / 2, zone2Top + zone2H / 2 + 2);
        }
    }

    public void drawOverlayCentered(class_4587 ms, class_2561 text, int y) {
        drawCenteredTextWithShadow(ms, text, field_22789 / 2, y, 0xFFFFFF);
    }

    public void drawOverlayCenteredGray(class_4587 ms, class_2561 text, int cx, int y) {
        // Centers by the text's width: at cx 78, a text 40 pixels wide starts at x 58.
        int w = field_22793.method_27525(text);
        field_22793.method_27517(ms, text, cx - w / 2, y, 0xFFAAAAAA);
    }

    private void drawCenteredText(class_4587 ms, class_2561 text, int cx, int y) {
        drawOverlayCenteredGray(ms, text, cx, y);
    }

    /**
     * The left frame runs from zone1Top to the bottom margin, with zone2Top and zone3Top as its
     * inner boundaries. The chat frame uses chatPanelTop and chatFooterTop the same way. The list
     * gets an inset solid background 2 pixels inside zone2.
     */
    private void renderMainPanels(class_4587 ms) {
        int leftRight = leftX + leftW;
        int leftBottom = field_22790 - PAD;
        FriendsUiStyle.drawPanelFrame(ms, leftX, zone1Top, leftRight, leftBottom,
                zone1Top + zone1H, zone3Top);
        FriendsUiStyle.drawSectionLabel(ms, field_22793,
                new class_2588("mcsrranked_simulator.friends.filter_hint"),
                leftX + 8, zone1Top + 6);
        FriendsUiStyle.drawSolidPanel(ms, leftX + 2, zone2Top + 2, leftW - 4, zone2H - 4);

        FriendsUiStyle.drawPanelFrame(ms, chatX, PAD, chatRight, chatBottom,
                chatPanelTop, chatFooterTop);
    }

    @Override
    public void method_25419() {
        // Release comes before the default close so static callbacks stop reaching this instance.
        release(this);
        super.method_25419();
    }

    @Override
    public void method_25393() {
        // Checked on every tick as well as in method_25426, so a private match that starts while
        // the screen is open sends it back to the parent; otherwise both text fields get their
        // per-tick method_1865 call.
        if (isPrivateMatchFriendsBlocked()) {
            release(this);
            if (this.field_22787 != null) this.field_22787.method_1507(getParent());
            return;
        }
        super.method_25393();
        if (filterField != null) filterField.method_1865();
        if (chatInput != null) chatInput.method_1865();
    }
}
