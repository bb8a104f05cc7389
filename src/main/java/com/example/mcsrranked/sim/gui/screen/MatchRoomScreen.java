/*
 * Drives a paged room screen: page 0 shows a queue message while a room is being found, page 1
 * shows the room with members, chat and start, ready and leave controls, and higher pages hold
 * room settings reached through a shared column of tab buttons. A static RoomStatus and queue
 * start time are shared by every instance and changed by public static callbacks (onPending,
 * onRoomInitialized, onRemoteRoomError) as well as by the screen itself. Each tick, method_25393
 * refreshes widgets from MCSRRankedSimulatorClient.getOnlineMatch() and polls an offline fallback
 * that fires after 18 seconds of searching. Settings edits write into the current match's option
 * object, and closeOption or individual handlers send the room with PrivateRoomSync.emitEditRoom.
 * Leave and cancel requests arm five-second background watchdogs keyed by a token, so a newer
 * request or an explicit cancel voids an older watchdog.
 */
package com.example.mcsrranked.sim.gui.screen;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.client.FriendClientSounds;
import com.example.mcsrranked.sim.config.RankedNetworkConfig;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.PrivateRoomJoinFeedback;
import com.example.mcsrranked.sim.gui.PrivateRoomNavigationGuard;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenNavigation;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.overlay.RankedTooltipOverlay;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsScreen;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.gui.util.TextureUtils;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.FreeSizeButtonWidget;
import com.example.mcsrranked.sim.gui.widget.FreeSizeTexturedButtonWidget;
import com.example.mcsrranked.sim.gui.widget.MatchCategoryListWidget;
import com.example.mcsrranked.sim.gui.widget.MatchChatWidget;
import com.example.mcsrranked.sim.gui.widget.MatchJoinRequestListWidget;
import com.example.mcsrranked.sim.gui.widget.MatchOptionListWidget;
import com.example.mcsrranked.sim.gui.widget.MatchPresetListWidget;
import com.example.mcsrranked.sim.gui.widget.MatchRoomMemberListWidget;
import com.example.mcsrranked.sim.gui.widget.TimeFormatFieldWidget;
import com.example.mcsrranked.sim.local.FriendUnreadMessageTracker;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.local.MatchFlowHandlers;
import com.example.mcsrranked.sim.local.PrivateRoomSync;
import com.example.mcsrranked.sim.local.RankedSeedPoolService;
import com.example.mcsrranked.sim.model.BotDifficulty;
import com.example.mcsrranked.sim.model.MatchFlag;
import com.example.mcsrranked.sim.model.MatchOption;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.MatchType;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.example.mcsrranked.sim.model.PlayerPermission;
import com.example.mcsrranked.sim.model.gamemode.GameMode;
import com.example.mcsrranked.sim.model.gamemode.MostPercentGameMode;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.network.FriendApiClient;
import com.example.mcsrranked.sim.network.RemoteRankedSocketClient;
import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5348;

/**
 * Every page lives in RankedScreen's pagination through getPagination, setPaginationPage,
 * addPageElement and registerPageTab. The page numbers used here are 0 loading, 1 room, 2 options,
 * 3 rules, 4 misc, 5 category, 6 join requests, 7 seed type, 8 and 9 presets, 10 game mode and 11
 * bot. The page render callbacks read the match anew on every frame, so most widget state below is
 * recomputed rather than stored.
 */
public class MatchRoomScreen extends RankedScreen {
   /**
    * The friends button is a 20 px square and its icon is drawn 13 px square at a 3 px inset,
    * which leaves 4 px on the far side (3 + 13 + 4 = 20).
    */
   private static final int FRIENDS_BTN_SIZE = 20;
   private static final int FRIENDS_ICON_PX = 13;
   
   /**
    * Static so the callbacks can update it while no room screen is open. The constructor,
    * method_25426, onPending, onRoomInitialized, onRemoteRoomError, tryQueueOfflineFallback's
    * callees, closeAfterLeave and method_25419 all feed into it, and getRoomMessage turns its
    * lowercased name into a translation key.
    */
   private static RoomStatus roomStatus = RoomStatus.NONE;
   /**
    * Wall-clock start of the current search in milliseconds, or -1 when no search is being timed.
    * tryQueueOfflineFallback sets it back to -1 as soon as it fires, so each timed search triggers
    * the fallback at most once.
    */
   private static long queueStartedMs = -1L;
   /**
    * Once a FINDING search is at least this old, with no match present, tryQueueOfflineFallback
    * gives up on the remote queue and takes a fallback path.
    */
   private static final long QUEUE_FALLBACK_MS = 18000L;
   /**
    * Token of the newest leave watchdog, 0 when none is armed. It is written on the calling thread
    * and read on the executor and client threads, which is why it is volatile.
    */
   private static volatile long leaveAckToken = 0L;
   /**
    * Token of the newest queue-cancel watchdog, 0 when none is armed; same threading as
    * leaveAckToken.
    */
   private static volatile long cancelAckToken = 0L;
   /**
    * Never null, because the constructor maps null to an empty string. An empty code means this
    * screen creates a room, a non-empty one means it joins that code, and tryQueueOfflineFallback
    * picks its fallback on exactly this distinction.
    */
   private final String targetMatchCode;
   /**
    * Passed unchanged to the socket or local queue request and to the offline fallback; the
    * shorter openQueue and constructor overloads use 0.
    */
   private final int queueFlag;
   private MatchRoomMemberListWidget memberListWidget;
   
   /**
    * Arms a five-second watchdog for a leave request. Each call stores a fresh System.nanoTime()
    * token, so an older sleeping task sees a different token and exits, and cancelLeaveAckTimeout
    * zeroes the token to the same effect. A still-current watchdog re-checks on the client thread;
    * with a match present and an open MatchRoomScreen whose tryLeaveRoom is set, it forces a local
    * leave, and with no match left it clears itself.
    */
   public static void scheduleLeaveAckTimeout() {
      final long token = System.nanoTime();
      leaveAckToken = token;
      MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
         try {
            // An interrupt restores the thread's interrupt flag and abandons the watchdog without
            // touching any state.
            Thread.sleep(5000L);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
         }
         
         // This first check runs on the executor thread and avoids posting work to the client for
         // a watchdog that was already replaced or cancelled.
         if (leaveAckToken != token) {
            return;
         } else {
            class_310 client = class_310.method_1551();
            if (client == null) {
               return;
            } else {
               // The token is checked again inside the posted task because a cancel or a newer
               // leave can arrive between the first check and the moment the client runs this
               // task.
               client.execute(() -> {
                  if (leaveAckToken == token) {
                     if (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
                        if (client.field_1755 instanceof MatchRoomScreen) {
                           MatchRoomScreen screen = (MatchRoomScreen)client.field_1755;
                           // tryLeaveRoom is set only by this screen's leave button, so the forced
                           // leave happens only when the leave was started from an open room
                           // screen.
                           if (screen.tryLeaveRoom) {
                              LocalRankedSimulator.getInstance().forceLocalLeaveAfterTimeout();
                           }
                        }
                     } else {
                        cancelLeaveAckTimeout();
                     }
                  }
               });
            }
         }
      });
   }
   
   /**
    * Any sleeping leave watchdog compares its own token with this field on both threads, so
    * zeroing it makes that watchdog exit without forcing anything.
    */
   public static void cancelLeaveAckTimeout() {
      leaveAckToken = 0L;
   }
   
   /**
    * Same token scheme as the leave watchdog, for a queue-cancel request. After five seconds a
    * still-current token with an open MatchRoomScreen calls forceLocalCancelAfterTimeout; unlike
    * the leave path it does not look at the match or at tryLeaveRoom.
    */
   public static void scheduleCancelAckTimeout() {
      final long token = System.nanoTime();
      cancelAckToken = token;
      MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> {
         try {
            Thread.sleep(5000L);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
         }
         
         if (cancelAckToken != token) {
            return;
         } else {
            class_310 client = class_310.method_1551();
            if (client == null) {
               return;
            } else {
               client.execute(() -> {
                  if (cancelAckToken == token) {
                     if (client.field_1755 instanceof MatchRoomScreen) {
                        LocalRankedSimulator.getInstance().forceLocalCancelAfterTimeout();
                     }
                  }
               });
            }
         }
      });
   }
   
   /**
    * Zeroes the token so any pending cancel watchdog exits at either of its checks.
    */
   public static void cancelCancelAckTimeout() {
      cancelAckToken = 0L;
   }
   
   /**
    * The shared tab column for every settings page. The same widget instances are added to several
    * pages by addOptionTabsToPage, so initTabButtons has to run before any page init that adds
    * tabs, or those pages get an empty column.
    */
   private final List<class_339> tabButtons = new ArrayList<>();
   /**
    * Flipped by the toggle button; while false the header shows the translated hidden label in
    * angle brackets instead of the real code.
    */
   private boolean matchCodeVisible;
   /**
    * Set once a leave click is accepted and not cleared anywhere in this class. It keeps the leave
    * button's field_22763 false in the page-1 pre-render and lets the leave watchdog force a local
    * leave.
    */
   private boolean tryLeaveRoom;
   /**
    * Set just before the friends screen is opened so that a method_25419 on this screen keeps
    * roomStatus; method_25419 clears it again on every call.
    */
   private boolean preserveQueueOnClose;
   private FreeSizeButtonWidget seedTabButton;
   private FreeSizeTexturedButtonWidget joinRequestButton;
   private MatchOptionListWidget rulesListWidget;
   private MatchOptionListWidget miscListWidget;
   private MatchCategoryListWidget categoryListWidget;
   private MatchJoinRequestListWidget joinRequestListWidget;
   private MatchPresetListWidget presetListWidget;
   private FreeSizeButtonWidget joinRequestModeButton;
   private FreeSizeButtonWidget joinRequestAcceptAllButton;
   private FreeSizeTexturedButtonWidget replayIndicator;
   /**
    * Player count last pushed to the member list; a difference from the match's count makes
    * method_25393 rebuild the list.
    */
   private int currentMemberCount;
   /**
    * Tick countdown that holds the join-request buttons' field_22763 false after a mode toggle or
    * accept-all. Clicks set it to 60 and method_25393 subtracts one per tick. Starting at 1 makes
    * the first tick reach 0 and set the mode button's field_22763 from the permission.
    */
   private int lastToggleRequestMode = 1;
   /**
    * Time of the last accepted leave click; clicks less than 500 ms after it are ignored.
    */
   private long lastLeaveClickMs;
   /**
    * Time of the last delete click on the preset page; a preset is deleted only when two clicks
    * land within 3000 ms of each other.
    */
   private long lastPresetDeleteTime;
   private class_4185 loadOptionsButton;
   private FreeSizeButtonWidget buriedTreasureButton;
   private FreeSizeButtonWidget shipwreckButton;
   private FreeSizeButtonWidget villageButton;
   private FreeSizeButtonWidget ruinedPortalButton;
   private FreeSizeButtonWidget desertTempleButton;
   private FreeSizeButtonWidget gameModeButton;
   private FreeSizeButtonWidget freeScoutButton;
   private FreeSizeButtonWidget scoutCommandButton;
   private FreeSizeButtonWidget scoutSeedButton;
   private FreeSizeButtonWidget multipleCompletionButton;
   private FreeSizeButtonWidget resetTimerButton;
   private FreeSizeButtonWidget mostResetButton;
   private FreeSizeButtonWidget mostDisplayButton;
   private TimeFormatFieldWidget scoutTimeField;
   private TimeFormatFieldWidget mostEliminateTimeField;
   private class_342 mostEliminatePlayersField;
   /**
    * Widest scout-route label in pixels; the scout input column and the label x positions are both
    * derived from it.
    */
   private int scoutMaxTextWidth;
   /**
    * Widest most-percent label in pixels, used the same way for that mode's controls.
    */
   private int mostMaxTextWidth;
   private FreeSizeButtonWidget presetDeleteButton;
   private FreeSizeButtonWidget presetApplyButton;
   private class_342 presetNameField;
   private FreeSizeButtonWidget presetSaveButton;
   private class_4185 loadingCancelButton;
   private class_4185 leaveButton;
   private class_4185 startButton;
   private class_4185 optionButton;
   private class_4185 readyButton;
   private class_4185 copyMatchCodeButton;
   private class_4185 toggleMatchCodeButton;
   private class_4185 friendsButton;
   private MatchChatWidget chatField;
   private FreeSizeButtonWidget chatDisableButton;
   /**
    * The chat field starts at x 10 and its toggle sits PRIVATE_ROOM_CHAT_TOGGLE_GAP pixels past
    * the field's end; layoutPrivateRoomChatControls applies these each frame.
    */
   private static final int PRIVATE_ROOM_CHAT_X = 10;
   private static final int PRIVATE_ROOM_CHAT_HEIGHT = 15;
   private static final int PRIVATE_ROOM_CHAT_TOGGLE_SIZE = 20;
   private static final int PRIVATE_ROOM_CHAT_TOGGLE_GAP = 4;
   private class_342 maxPlayersField;
   private class_342 completionsField;
   private class_342 overworldSeedField;
   private class_342 netherSeedField;
   private class_342 theEndSeedField;
   private class_342 rngSeedField;
   /**
    * True only while refreshSeedFieldsFromOption is writing into the seed fields, so
    * onManualSeedFieldChanged ignores the change events those writes raise instead of writing them
    * back into the option and sending the room again.
    */
   private boolean suppressSeedFieldSync;
   
   /**
    * Moves the status to WAITING only while no match exists; once a room is present its view owns
    * the status and a late pending notice is ignored.
    */
   public static void onPending() {
      if (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
         return;
      } else {
         roomStatus = MatchRoomScreen.RoomStatus.WAITING;
      }
   }
   
   /**
    * Marks the room as ready: status IDLE and queueStartedMs -1, which disarms the 18-second
    * fallback. It schedules a seed-pool warm-up for the match, reports a successful friend-invite
    * join for private rooms, and, when a room screen is open, moves it off the loading page and
    * refreshes its member list.
    */
   public static void onRoomInitialized() {
      roomStatus = MatchRoomScreen.RoomStatus.IDLE;
      queueStartedMs = -1L;
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(RankedSeedPoolService::schedulePrivateRoomWarmup);
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> {
         if (m.getType() == MatchType.PRIVATE) {
            FriendsScreen.onFriendInviteJoinSucceeded(m.getCode());
         }
         
      });
      class_310 client = class_310.method_1551();
      if (client != null && client.field_1755 instanceof MatchRoomScreen) {
         MatchRoomScreen screen = (MatchRoomScreen)client.field_1755;
         // Only page 0 is changed; a user already on page 1 or on a settings page stays where they
         // are.
         if (screen.getPagination().getCurrentPage() == 0) {
            screen.setPaginationPage(1);
         }
         
         screen.refreshFromMatch();
      }
   }
   
   /**
    * Resets the status to NONE and disarms the fallback timer before passing the reason and
    * progress strings to PrivateRoomJoinFeedback for display.
    */
   public static void onRemoteRoomError(String reason, String progressKind, String progressValue) {
      roomStatus = MatchRoomScreen.RoomStatus.NONE;
      queueStartedMs = -1L;
      PrivateRoomJoinFeedback.dispatch(reason, progressKind, progressValue);
   }
   
   /**
    * Polled every tick from method_25393 and does nothing until a FINDING search is 18 s old.
    * Example: queueStartedMs 1000 and now 18999 gives 17999, which is below 18000, so it waits; at
    * 19000 it fires. Firing sets queueStartedMs to -1 first, so later ticks return at the first
    * check.
    */
   private static void tryQueueOfflineFallback() {
      if (queueStartedMs < 0L) {
         return;
      } else if (roomStatus != MatchRoomScreen.RoomStatus.FINDING) {
         return;
      } else if (System.currentTimeMillis() - queueStartedMs < QUEUE_FALLBACK_MS) {
         return;
      } else if (MCSRRankedSimulatorClient.getOnlineMatch().isPresent()) {
         // A room arrived in time, so only the timer is disarmed and no fallback runs.
         queueStartedMs = -1L;
      } else {
         queueStartedMs = -1L;
         class_310 c = class_310.method_1551();
         // Without an open room screen there is no target code or queueFlag to work from, so
         // nothing further happens even though the timer was disarmed.
         if (c != null && c.field_1755 instanceof MatchRoomScreen) {
            MatchRoomScreen screen = (MatchRoomScreen)c.field_1755;
            // Join by code: if the socket is still waiting on a response it is failed through the
            // socket client, otherwise the error callback is called directly with reason
            // join_timeout and empty progress strings.
            if (screen.targetMatchCode != null && !screen.targetMatchCode.isEmpty()) {
               if (RemoteRankedSocketClient.getInstance().isAwaitingPrivateRoomResponse()) {
                  RemoteRankedSocketClient.getInstance().forceJoinTimeoutFailure();
               } else {
                  onRemoteRoomError("join_timeout", "", "");
               }
            } else if (RemoteRankedSocketClient.getInstance().isAwaitingPrivateRoomResponse()) {
               RemoteRankedSocketClient.getInstance().forceOfflineCreateFallback();
            } else {
               LocalRankedSimulator.getInstance().queuePrivateRoomOffline("", screen.queueFlag);
            }
         }
      }
   }
   
   /**
    * Joins or creates with queueFlag 0.
    */
   public static void openQueue(class_310 client, class_437 parent, String matchCode) {
      openQueue(client, parent, matchCode, 0);
   }
   
   /**
    * Does nothing for a null client. With online private rooms enabled, the socket is connected
    * and authenticated before the screen opens, so the queue request sent from method_25426 has a
    * connection. The screen is built with rejoin false, which resets the status to NONE and makes
    * method_25426 start a search.
    */
   public static void openQueue(class_310 client, class_437 parent, String matchCode, int queueFlag) {
      if (client != null) {
         if (RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
            RemoteRankedSocketClient ws = RemoteRankedSocketClient.getInstance();
            ws.ensureConnected();
            ws.ensureAuthIfNeeded();
         }
         
         // openScreenDirect is used rather than this screen's own navigation because this is a
         // static entry point with only the client and parent at hand.
         RankedScreenNavigation.openScreenDirect(client, new MatchRoomScreen(parent, matchCode, false, queueFlag));
      }
   }
   
   /**
    * Same as the four-argument constructor with queueFlag 0.
    */
   public MatchRoomScreen(class_437 parent, String targetMatchCode, boolean rejoin) {
      this(parent, targetMatchCode, rejoin, 0);
   }
   
   /**
    * rejoin true puts the shared status straight into IDLE, so method_25426 skips starting a
    * search; false resets it to NONE so one is started. This write affects every instance because
    * the status is static.
    */
   public MatchRoomScreen(class_437 parent, String targetMatchCode, boolean rejoin, int queueFlag) {
      super(parent, new class_2588("projectelo.title.match_room"));
      this.targetMatchCode = targetMatchCode == null ? "" : targetMatchCode;
      this.queueFlag = queueFlag;
      roomStatus = rejoin ? MatchRoomScreen.RoomStatus.IDLE : MatchRoomScreen.RoomStatus.NONE;
   }
   
   /**
    * Runs each time the screen is built or rebuilt. Only a NONE status starts anything: if the
    * socket is already waiting on a room response the search is adopted as FINDING, otherwise a
    * new search records its start, prefetches seeds and queues over the socket or through the
    * local simulator. The page inits follow in a fixed order, with initTabButtons before the pages
    * that add tabs.
    */
   protected void method_25426() {
      super.method_25426();
      if (roomStatus == MatchRoomScreen.RoomStatus.NONE) {
         RemoteRankedSocketClient wsClient = RemoteRankedSocketClient.getInstance();
         if (wsClient.isAwaitingPrivateRoomResponse()) {
            roomStatus = MatchRoomScreen.RoomStatus.FINDING;
            // A value of 0 or below means no start was recorded, so an adopted search keeps its
            // original start time and a rebuild does not push the 18-second fallback further out.
            if (queueStartedMs <= 0L) {
               queueStartedMs = System.currentTimeMillis();
            }
         } else {
            roomStatus = MatchRoomScreen.RoomStatus.FINDING;
            // A fresh search always restarts the timer, unlike the adopted case above.
            queueStartedMs = System.currentTimeMillis();
            RankedSeedPoolService.prefetchAsync();
            if (RankedNetworkConfig.get().isOnlinePrivateRoomEnabled()) {
               wsClient.beginPrivateRoomQueue(this.targetMatchCode, this.queueFlag);
            } else {
               // The local path passes the private type id, the target code (empty to create) and
               // queueFlag as the queue event's arguments.
               LocalRankedSimulator.getInstance().emit("p$queue", MatchType.PRIVATE.getID(), this.targetMatchCode, this.queueFlag);
            }
         }
      }
      
      this.getPagination().setAlwaysVisibleSelects(false);
      this.initLoadingPage();
      this.initTabButtons();
      this.initMemberListPage();
      this.initOptionsPage();
      this.initRulesPage();
      this.initMiscPage();
      this.initCategoryPage();
      this.initJoinRequestPage();
      this.initSeedPage();
      this.initGameModePage();
   }
   
   /**
    * Key code 256 on any settings page (page 2 or higher) goes through closeOption, which returns
    * to page 1 and sends the edited room; on pages 0 and 1 the key is handed to the parent
    * handler.
    */
   public boolean method_25404(int keyCode, int scanCode, int modifiers) {
      if (keyCode == 256 && this.getPagination().getCurrentPage() >= 2) {
         this.closeOption();
         return true;
      } else {
         return super.method_25404(keyCode, scanCode, modifiers);
      }
   }
   
   /**
    * Returns to page 1 and publishes the edited options. Private rooms resync their seed mode,
    * other room types resync manual seed rules, and then the whole room is sent with
    * PrivateRoomSync.emitEditRoom. Both the Done tab and key 256 end here, so edits made on pages
    * whose handlers do not send the room themselves, such as the game-mode and seed-type toggles,
    * are sent at this point.
    */
   private void closeOption() {
      this.setPaginationPage(1);
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
         if (match.getType() == MatchType.PRIVATE) {
            match.getOption().syncPrivateRoomSeedMode();
         } else {
            match.getOption().syncManualSeedRoomRules();
         }
         
         PrivateRoomSync.emitEditRoom(match);
      });
   }
   
   /**
    * Recomputes the players' Elo ranks, then flags the match as updated and rebuilds the member
    * list. With no match it does nothing; before initMemberListPage has run only the ranks are
    * refreshed.
    */
   public void refreshFromMatch() {
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
         MatchFlowHandlers.refreshMatchPlayerEloRanks(match);
         if (this.memberListWidget != null) {
            match.markAsUpdate(true);
            this.memberListWidget.updatePlayers(match);
         }
         
      });
   }
   
   /**
    * Per-tick work in a fixed order: text fields and option lists tick, join requests refresh
    * while page 6 is shown, the join-request buttons are updated, the countdown runs, the offline
    * fallback is polled and the member list is rebuilt when stale.
    */
   public void method_25393() {
      super.method_25393();
      if (this.chatField != null) {
         this.chatField.method_1865();
      }
      
      if (this.maxPlayersField != null) {
         this.maxPlayersField.method_1865();
      }
      
      if (this.overworldSeedField != null) {
         this.overworldSeedField.method_1865();
      }
      
      if (this.netherSeedField != null) {
         this.netherSeedField.method_1865();
      }
      
      if (this.theEndSeedField != null) {
         this.theEndSeedField.method_1865();
      }
      
      if (this.rulesListWidget != null) {
         this.rulesListWidget.tickEntries();
      }
      
      if (this.miscListWidget != null) {
         this.miscListWidget.tickEntries();
      }
      
      // The join-request list is refreshed only while its page is on screen.
      if (this.joinRequestListWidget != null && this.getPagination().getCurrentPage() == 6) {
         this.joinRequestListWidget.refresh(MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
      }
      
      if (this.joinRequestAcceptAllButton != null && this.joinRequestListWidget != null) {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // The label shows how many request entries the list holds. Accept-all gets field_22763
            // only with the join-request permission, an expired countdown and at least one entry;
            // the mode button needs the first two.
            this.joinRequestAcceptAllButton.method_25355(new class_2588("projectelo.button.accept_all_requests", new Object[]{this.joinRequestListWidget.method_25396().size()}));
            boolean canReq = match.checkPermission(PlayerPermission::isJoinRequest, false);
            this.joinRequestAcceptAllButton.field_22763 = canReq && this.lastToggleRequestMode == 0 && !this.joinRequestListWidget.method_25396().isEmpty();
            if (this.joinRequestModeButton != null) {
               this.joinRequestModeButton.field_22763 = canReq && this.lastToggleRequestMode == 0;
            }
            
         });
      }
      
      // Example: a click sets 60, so for the next 60 ticks both buttons stay false here, and on
      // the tick that reaches 0 the mode button's field_22763 is set from the permission alone.
      if (this.lastToggleRequestMode > 0) {
         --this.lastToggleRequestMode;
         if (this.lastToggleRequestMode == 0 && this.joinRequestModeButton != null) {
            MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
               this.joinRequestModeButton.field_22763 = match.checkPermission(PlayerPermission::isJoinRequest, false);
            });
         }
      }
      
      tryQueueOfflineFallback();
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
         List<OnlinePlayer> players = match.getPlayers();
         // The list is rebuilt when the player count changed since the last rebuild, when it
         // differs from the list's entry count, or when markAsUpdate() reports an update, which
         // refreshFromMatch requests with markAsUpdate(true). Each rebuild also sets the shared
         // status to IDLE.
         if (this.memberListWidget != null && (this.currentMemberCount != players.size() || players.size() != this.memberListWidget.getEntryCount() || match.markAsUpdate())) {
            this.currentMemberCount = players.size();
            this.memberListWidget.updatePlayers(match);
            roomStatus = MatchRoomScreen.RoomStatus.IDLE;
         }
         
         // With a match present the loading page has no purpose, so page 0 is replaced by page 1.
         if (this.getPagination().getCurrentPage() == 0) {
            this.setPaginationPage(1);
         }
         
      });
   }
   
   /**
    * Re-applies page rules every frame before drawing. A present match pulls page 0 to page 1;
    * outside page 7 the seed tab's field_22763 follows the seed options; and a user who can no
    * longer manage the match is sent from a settings page to page 0, from which the next tick or
    * frame moves them on to page 1.
    */
   public void method_25394(class_4587 ms, int mouseX, int mouseY, float delta) {
      if (field_22787 == null) {
         return;
      }
      
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> {
         if (this.getPagination().getCurrentPage() == 0) {
            this.setPaginationPage(1);
         }
         
      });
      if (this.getPagination().getCurrentPage() != 7) {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (this.seedTabButton != null) {
               // The seed-type tab gets field_22763 only when no set seed is chosen and the
               // FILTERED_SEED flag is enabled; while page 7 is shown the value is left as it was.
               this.seedTabButton.field_22763 = !match.getOption().isSetSeed() && match.getOption().getFlag().isEnableFlag(MatchFlag.Type.FILTERED_SEED);
            }
            
         });
      }
      
      if (this.getPagination().getCurrentPage() > 1) {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.canManage()) {
               this.setPaginationPage(0);
            }
            
         });
      }
      
      this.renderRankedFrame(ms, mouseX, mouseY, delta);
   }
   
   /**
    * Ends the room view after a confirmed leave: status NONE, any pending start cleared, and the
    * inherited close run inside PrivateRoomNavigationGuard.runAllowingParentNavigation. It calls
    * the parent close directly, so this class's method_25419 override and its guard check are
    * skipped.
    */
   public void closeAfterLeave() {
      roomStatus = MatchRoomScreen.RoomStatus.NONE;
      PrivateRoomNavigationGuard.clearStartPending();
      PrivateRoomNavigationGuard.runAllowingParentNavigation(this::superOnClose);
   }
   
   /**
    * Method-reference target that reaches RankedScreen's close without going through this class's
    * override.
    */
   private void superOnClose() {
      super.method_25419();
   }
   
   /**
    * Page 0 shows the room message, loading text and title, plus a cancel button that is shown
    * only while the status is WAITING or FINDING. Visibility is recomputed inside the render
    * callback each frame, so the initial false covers only the time before the first render.
    */
   private void initLoadingPage() {
      // A click clears the button's own field_22763 and emits p$req_cancel; rebuilding the screen
      // creates a new button with its default state.
      this.loadingCancelButton = new class_4185(field_22789 / 2 - 75, field_22790 / 2 + 60, 150, 20, RankedScreenTexts.CANCEL.text(), (b) -> {
         b.field_22763 = false;
         LocalRankedSimulator.getInstance().emit("p$req_cancel");
      });
      this.loadingCancelButton.field_22764 = false;
      this.addPageElement(0, this.loadingCancelButton);
      this.getPagination().setRenderPage(0, (matrices, mx, my, d) -> {
         drawCenteredTextWithShadow(matrices, this.field_22793, this.getRoomMessage(), field_22789 / 2, field_22790 / 2 - 6, 16777215);
         this.renderLoadingText(matrices, field_22789 / 2, field_22790 / 2 + 5);
         this.drawTitleText(matrices, field_22789 / 2);
         this.loadingCancelButton.field_22764 = roomStatus == MatchRoomScreen.RoomStatus.WAITING || roomStatus == MatchRoomScreen.RoomStatus.FINDING;
      });
   }
   
   /**
    * Builds the shared tab column. Options, rules, misc and seed tabs stack in 26 px steps at y 0,
    * 26, 52 and 78; the category and game-mode tabs are placed at y -9999 with field_22764 false
    * but are still registered as tabs for pages 5 and 10. A Done button sits at the bottom.
    * Clearing first prevents a second build from doubling the column.
    */
   private void initTabButtons() {
      this.tabButtons.clear();
      int tabY = 0;
      this.registerOptionTab(2, tabY, new class_2588("projectelo.button.options"));
      tabY += 26;
      this.registerOptionTab(3, tabY, new class_2588("projectelo.button.rules"));
      tabY += 26;
      this.registerOptionTab(4, tabY, RankedScreenTexts.MISC.text());
      tabY += 26;
      FreeSizeButtonWidget categoryTab = this.registerOptionTab(5, -9999, new class_2588("projectelo.button.category"));
      categoryTab.field_22764 = false;
      FreeSizeButtonWidget gameModeTab = this.registerOptionTab(10, -9999, new class_2588("projectelo.button.gameMode"));
      gameModeTab.field_22764 = false;
      this.seedTabButton = this.registerOptionTab(7, tabY, new class_2588("projectelo.text.match.seed"));
      // Done is added to the column but not registered as a page tab, so it is placed on each
      // settings page yet switches pages only through closeOption.
      this.tabButtons.add(new FreeSizeButtonWidget(0, field_22790 - 26, 80, 26, RankedScreenTexts.DONE.text(), (b) -> {
         this.closeOption();
      }));
   }
   
   /**
    * Adds every tab built so far, Done included, to one page; every settings page that calls this
    * shares the same instances.
    */
   private void addOptionTabsToPage(int page) {
      for (class_339 tab : this.tabButtons) {
         this.addPageElement(page, tab);
      }
      
   }
   
   /**
    * Creates an 80x26 tab at x 0 that switches to its page when clicked, adds it to the shared
    * column and registers it with the pagination for that page.
    */
   private FreeSizeButtonWidget registerOptionTab(int page, int y, class_2561 label) {
      FreeSizeButtonWidget btn = new FreeSizeButtonWidget(0, y, 80, 26, label, (b) -> {
         this.setPaginationPage(page);
      });
      this.tabButtons.add(btn);
      this.registerPageTab(page, btn);
      return btn;
   }
   
   /**
    * Builds page 1: member list, chat field with a host-only chat toggle, leave, start, options
    * and ready buttons, code copy and visibility buttons, a join-request button, a replay
    * indicator and a friends button. A pre-render callback sets the buttons' state from the match
    * each frame, and a render callback draws header, tooltips and the status line.
    */
   private void initMemberListPage() {
      this.memberListWidget = new MatchRoomMemberListWidget(field_22787, this, null);
      this.addPageElement(1, this.memberListWidget);
      this.chatDisableButton = new FreeSizeButtonWidget(0, 0, PRIVATE_ROOM_CHAT_TOGGLE_SIZE, PRIVATE_ROOM_CHAT_TOGGLE_SIZE, class_2585.field_24366, (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> {
            // Only the host may toggle chat; the new value is stored on the match first and then
            // emitted as p$chat_toggle with that value.
            if (!m.isHost()) {
               return;
            } else {
               boolean next = !m.isChatDisabled();
               m.setChatDisabled(next);
               LocalRankedSimulator.getInstance().emit("p$chat_toggle", next);
            }
         });
      });
      this.chatDisableButton.field_22764 = false;
      this.addPageElement(1, this.chatDisableButton);
      // The chat field is created at its final size; layoutPrivateRoomChatControls repeats the
      // placement every frame so later width changes are followed.
      this.chatField = new MatchChatWidget(field_22793, PRIVATE_ROOM_CHAT_X, field_22790 - 27, this.privateRoomChatFieldWidth(), this);
      this.addPageElement(1, this.chatField);
      this.layoutPrivateRoomChatControls();
      // Debounced by 500 ms. An accepted click clears the button's field_22763, sets tryLeaveRoom
      // and emits p$leave; because tryLeaveRoom stays true, the pre-render callback keeps
      // field_22763 false from then on.
      this.leaveButton = new class_4185(field_22789 - 130, field_22790 - 30, 120, 20, new class_2588("projectelo.button.leave_room"), (b) -> {
         long now = System.currentTimeMillis();
         if (now - this.lastLeaveClickMs >= 500L) {
            this.lastLeaveClickMs = now;
            b.field_22763 = false;
            this.tryLeaveRoom = true;
            LocalRankedSimulator.getInstance().emit("p$leave");
         }
      });
      // Managers only: start, options and ready are set false, the seed fields are written into
      // the option, the room is prepared and a start is marked pending before p$start is emitted.
      this.startButton = new class_4185(field_22789 - 130, field_22790 - 55, 58, 20, new class_2588("projectelo.button.start"), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.canManage()) {
               MatchStatus before = match.getStatus();
               b.field_22763 = false;
               this.optionButton.field_22763 = false;
               this.readyButton.field_22763 = false;
               this.flushSeedFieldsToOption(match);
               LocalRankedSimulator.getInstance().preparePrivateRoomForStart(match);
               // canManage is asked again because preparePrivateRoomForStart runs in between; the
               // pending flag is set only if the user still manages the room.
               if (match.canManage()) {
                  PrivateRoomNavigationGuard.setStartPending(true);
               }
               
               LocalRankedSimulator.getInstance().emit("p$start");
               // If emitting left the status at IDLE, the start did not take: the pending flag is
               // cleared and the three buttons are given back the values the pre-render callback
               // would compute from readiness and preparation.
               if (match.getStatus() == before && before == MatchStatus.IDLE) {
                  PrivateRoomNavigationGuard.clearStartPending();
                  boolean preparing = match.isPreparing();
                  b.field_22763 = match.isReadyToStart() && !preparing;
                  this.optionButton.field_22763 = !preparing;
                  this.readyButton.field_22763 = true;
               }
               
            }
         });
      });
      this.startButton.field_22764 = false;
      this.optionButton = new class_4185(field_22789 - 68, field_22790 - 55, 58, 20, new class_2588("projectelo.button.options"), (b) -> {
         this.setPaginationPage(2);
      });
      this.optionButton.field_22764 = false;
      // Non-managers flip their own ready flag, recompute the room's ready state, refresh the list
      // and emit p$ready with the new value; the confirm sound plays only on becoming ready. A
      // null LOCAL_PLAYER makes the click do nothing.
      this.readyButton = new class_4185(field_22789 - 130, field_22790 - 55, 120, 20, new class_2588("projectelo.button.ready"), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (!match.canManage()) {
               OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
               if (local != null) {
                  boolean next = !match.hasPlayerReady(local);
                  match.setPlayerReady(local, next);
                  match.updateReadyState();
                  this.refreshFromMatch();
                  LocalRankedSimulator.getInstance().emit("p$ready", next);
                  if (next) {
                     FriendClientSounds.playReadyConfirm();
                  }
                  
               }
            }
         });
      });
      this.readyButton.field_22764 = false;
      // Copy and toggle sit side by side around the centre, 40 px each with a 4 px gap (x
      // centre-42 and centre+2).
      this.copyMatchCodeButton = new class_4185(field_22789 / 2 - 42, 28, 40, 20, new class_2588("projectelo.button.copy"), (b) -> {
         this.copyMatchCode();
      });
      this.addPageElement(1, this.copyMatchCodeButton);
      this.toggleMatchCodeButton = new class_4185(field_22789 / 2 + 2, 28, 40, 20, new class_2588("projectelo.button.toggle"), (b) -> {
         this.matchCodeVisible = !this.matchCodeVisible;
      });
      this.addPageElement(1, this.toggleMatchCodeButton);
      // Placed 20 px left of the copy button and 4 px lower; clicking it opens page 6.
      this.joinRequestButton = new FreeSizeTexturedButtonWidget(this.copyMatchCodeButton.field_22760 - 20, this.copyMatchCodeButton.field_22761 + 4, 15, 12, 182, 24, 15, 12, class_4185.field_22757, 256, 256, (b) -> {
         this.setPaginationPage(6);
      });
      this.joinRequestButton.setHoveredOffset(-16, 0);
      this.joinRequestButton.field_22764 = false;
      this.addPageElement(1, this.joinRequestButton);
      // Placed 5 px right of the toggle button; its click handler is empty, and the render
      // callback draws its texture and tooltip while field_22764 is set.
      this.replayIndicator = new FreeSizeTexturedButtonWidget(this.toggleMatchCodeButton.field_22760 + this.toggleMatchCodeButton.method_25368() + 5, this.toggleMatchCodeButton.field_22761 + 3, 15, 15, 182, 24, 0, 0, class_4185.field_22757, 256, 256, (b) -> {
      });
      this.addPageElement(1, this.replayIndicator);
      // Top-right square. When the room allows friends it refreshes friend data and opens
      // FriendsScreen with this screen as parent, setting preserveQueueOnClose first so that a
      // method_25419 during the switch keeps roomStatus.
      this.friendsButton = new class_4185(field_22789 - FRIENDS_BTN_SIZE - 8, 8, FRIENDS_BTN_SIZE, FRIENDS_BTN_SIZE, class_2585.field_24366, (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (match.isPrivateRoomFriendsAllowed()) {
               FriendApiClient.get().refreshAll(null);
               this.preserveQueueOnClose = true;
               this.openScreen(new FriendsScreen(this));
            }
         });
      });
      this.addPageElement(1, this.friendsButton);
      this.addPageElement(1, this.leaveButton);
      this.addPageElement(1, this.startButton);
      this.addPageElement(1, this.optionButton);
      this.addPageElement(1, this.readyButton);
      // Resets all three action buttons to hidden before deciding. Managers see start, with
      // field_22763 when ready to start, and options, both only while not preparing. Non-host,
      // non-spectator players in a private room that needs readies see the ready button, labelled
      // cancel-ready once ready. Everyone else sees none of them.
      this.getPagination().setPreRenderPage(1, (matrices, mx, my, d) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            this.optionButton.field_22764 = false;
            this.startButton.field_22764 = false;
            this.readyButton.field_22764 = false;
            this.optionButton.field_22763 = true;
            this.startButton.field_22763 = true;
            this.readyButton.field_22763 = false;
            if (match.canManage()) {
               boolean preparing = match.isPreparing();
               this.startButton.field_22764 = !preparing;
               this.startButton.field_22763 = match.isReadyToStart() && !preparing;
               this.optionButton.field_22764 = !preparing;
            } else if (shouldShowPrivateReadyButton(match)) {
               boolean localReady = match.hasPlayerReady(MCSRRankedSimulatorClient.LOCAL_PLAYER);
               class_2561 readyText = (class_2561)(localReady ? new class_2588("projectelo.button.cancel_ready") : new class_2588("projectelo.button.ready"));
               this.readyButton.method_25355(readyText);
               this.readyButton.field_22764 = true;
               this.readyButton.field_22763 = true;
               this.optionButton.field_22763 = false;
               this.startButton.field_22763 = false;
            }
            
            // Leave is held false while the room is preparing and after a leave was requested.
            this.leaveButton.field_22763 = !match.isPreparing() && !this.tryLeaveRoom;
            if (this.joinRequestButton != null) {
               this.joinRequestButton.field_22764 = false;
            }
            
            if (this.replayIndicator != null) {
               this.replayIndicator.field_22764 = false;
            }
            
            if (this.friendsButton != null) {
               // The friends button needs both online private rooms in the config and a room that
               // allows friends.
               this.friendsButton.field_22764 = RankedNetworkConfig.get().isOnlinePrivateRoomEnabled() && match.isPrivateRoomFriendsAllowed();
            }
            
            if (this.chatDisableButton != null) {
               boolean host = match.isHost();
               this.chatDisableButton.field_22764 = host;
               this.chatDisableButton.field_22763 = host;
            }
            
            // Re-laid out every frame so the chat field and its toggle follow the current screen
            // width.
            this.layoutPrivateRoomChatControls();
         });
      });
      this.getPagination().setRenderPage(1, (matrices, mx, my, d) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            // A bold '!' is drawn over the join-request button when the list has a new request and
            // the button is shown.
            if (this.joinRequestListWidget != null && this.joinRequestListWidget.hasNewRequest() && this.joinRequestButton != null && this.joinRequestButton.field_22764) {
               RenderUtils.drawOutlineText(this.field_22793, matrices, (new class_2585("!")).method_27695(new class_124[]{class_124.field_1067, class_124.field_1065}), this.joinRequestButton.field_22760, this.joinRequestButton.field_22761);
            }
            
            if (match.isHost() && this.replayIndicator != null && this.replayIndicator.field_22764 && field_22787 != null) {
               int playerCount = match.getPlayersExcludeSpectator().size();
               int minReplayLimit = match.getMinPrivateRoomReplayLimit();
               int maxReplayLimit = match.getMaxPrivateRoomReplayLimit();
               // The replay indicator counts as active when the non-spectator count lies within
               // [min, max]. Example: min 2, max 8 and 3 players gives true, texture u 192 and
               // both tooltip lines styled field_1060; with 1 player it is false, u 224, and the
               // first line is styled field_1061.
               boolean activated = maxReplayLimit >= playerCount && playerCount >= minReplayLimit;
               field_22787.method_1531().method_22813(class_4185.field_22757);
               class_332.method_25293(matrices, this.replayIndicator.field_22760, this.replayIndicator.field_22761, 15, 15, activated ? 192.0F : 224.0F, 0.0F, 15, 15, 256, 256);
               if (this.replayIndicator.method_25367()) {
                  List<class_5348> replayTips = this.field_22793.method_1728((class_2561)((new class_2588("projectelo.tooltip.private_room_replay")).method_27693("\n- ").method_10852((new class_2588("projectelo.tooltip.players_at_least", new Object[]{minReplayLimit, playerCount})).method_27692(playerCount >= minReplayLimit ? class_124.field_1060 : class_124.field_1061)).method_27693("\n- ").method_10852((new class_2588("projectelo.tooltip.players_limit", new Object[]{maxReplayLimit, playerCount})).method_27692(maxReplayLimit >= playerCount ? class_124.field_1060 : class_124.field_1061)).method_27693("\n").method_10852((new class_2588("projectelo.tooltip.check_store_page")).method_27692(class_124.field_1080))), (int)((float)field_22789 * 0.8F));
                  this.addOverlay((new RankedTooltipOverlay.Builder()).setTexts(replayTips).build(this));
               }
            }
            
            if (this.copyMatchCodeButton != null && this.copyMatchCodeButton.method_25367()) {
               this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.tooltip.copy_match_code")).build(this));
            }
            
            if (this.toggleMatchCodeButton != null && this.toggleMatchCodeButton.method_25367()) {
               this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.tooltip.toggle_match_code_visibility")).build(this));
            }
            
            if (this.joinRequestButton != null && this.joinRequestButton.field_22764 && this.joinRequestButton.method_25367()) {
               this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.title.pending_join_requests")).build(this));
            }
            
            if (this.friendsButton != null && this.friendsButton.field_22764 && this.friendsButton.method_25367()) {
               this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("mcsrranked_simulator.friends.room_button.tooltip")).build(this));
               this.drawFriendsRoomIcon(matrices);
            } else if (this.friendsButton != null && this.friendsButton.field_22764) {
               this.drawFriendsRoomIcon(matrices);
            }
            
            // Host only. The icon uses u 32 while chat is editable and u 48 when disabled, is
            // tinted by color4f 0.5 when the button's field_22763 is false, and color4f is set
            // back to 1 afterwards so later draws are not tinted.
            if (this.chatDisableButton != null && this.chatDisableButton.field_22764 && match.isHost() && field_22787 != null) {
               boolean editable = !match.isChatDisabled();
               field_22787.method_1531().method_22813(GuiIdentifiers.DEFAULT_GUI);
               RenderSystem.pushMatrix();
               if (!this.chatDisableButton.field_22763) {
                  RenderSystem.color4f(0.5F, 0.5F, 0.5F, 1.0F);
               }
               
               TextureUtils.drawGuiAtlas(matrices, this.chatDisableButton.field_22760 + 2, this.chatDisableButton.field_22761 + 2, 16, editable ? 32.0F : 48.0F, 0.0F);
               RenderSystem.popMatrix();
               RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
               if (this.chatDisableButton.method_25367()) {
                  this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.text.chat_disabled_room")).build(this));
               }
            }
            
            drawCenteredTextWithShadow(matrices, this.field_22793, this.buildPrivateRoomHeaderText(match), field_22789 / 2, 17, 16777215);
            int spectators = match.getSpectators().size();
            int matchPlayers = match.getPlayersExcludeSpectator().size();
            boolean isSpectator = MCSRRankedSimulatorClient.LOCAL_PLAYER != null && MCSRRankedSimulatorClient.LOCAL_PLAYER.isSpectator();
            boolean preparing = match.isPreparing();
            boolean showReadyHud = shouldShowPrivateReadyHud(match);
            // Status line under the list, first matching case wins: preparing shows loading text
            // and the room message; a private room needing readies shows the ready count plus the
            // player count for managers and spectators or the room message for others; managers
            // and spectators otherwise see the room message when IDLE or the player count;
            // everyone else sees loading text and the room message.
            if (preparing) {
               this.renderLoadingText(matrices, field_22789 / 2, field_22790 - 40);
               drawCenteredTextWithShadow(matrices, this.field_22793, this.getRoomMessage(), field_22789 / 2, field_22790 - 50, 16777215);
            } else if (showReadyHud) {
               drawPrivateReadyCount(matrices, match, field_22790 - 40);
               if (match.canManage() || isSpectator) {
                  drawMatchPlayerCountLine(matrices, match, spectators, matchPlayers, field_22790 - 50);
               } else {
                  drawCenteredTextWithShadow(matrices, this.field_22793, this.getRoomMessage(), field_22789 / 2, field_22790 - 50, 16777215);
               }
            } else if (match.canManage() || isSpectator) {
               this.renderLoadingText(matrices, field_22789 / 2, field_22790 - 40);
               if (roomStatus == MatchRoomScreen.RoomStatus.IDLE) {
                  drawCenteredTextWithShadow(matrices, this.field_22793, this.getRoomMessage(), field_22789 / 2, field_22790 - 50, 16777215);
               } else {
                  drawMatchPlayerCountLine(matrices, match, spectators, matchPlayers, field_22790 - 50);
               }
            } else {
               this.renderLoadingText(matrices, field_22789 / 2, field_22790 - 40);
               drawCenteredTextWithShadow(matrices, this.field_22793, this.getRoomMessage(), field_22789 / 2, field_22790 - 50, 16777215);
            }
            
            this.drawTitleText(matrices, field_22789 / 2);
         });
      });
   }
   
   /**
    * Seventy percent of half the screen width, truncated. Example: width 427 gives 213.5 × 0.7 =
    * 149.45, so 149.
    */
   private int privateRoomChatFieldWidth() {
      return (int)(field_22789 / 2.0 * 0.7);
   }
   
   /**
    * Keeps the chat field at x 10, 27 px above the bottom, and puts the toggle 4 px past the
    * field's end and 2 px higher. Example: width 427 gives a 149 px field and the toggle at x 10 +
    * 149 + 4 = 163. Nothing happens before the chat field exists.
    */
   private void layoutPrivateRoomChatControls() {
      if (this.chatField != null) {
         int chatY = field_22790 - 27;
         int chatWidth = this.privateRoomChatFieldWidth();
         this.chatField.field_22760 = PRIVATE_ROOM_CHAT_X;
         this.chatField.field_22761 = chatY;
         this.chatField.method_25358(chatWidth);
         if (this.chatDisableButton != null) {
            int toggleX = PRIVATE_ROOM_CHAT_X + chatWidth + PRIVATE_ROOM_CHAT_TOGGLE_GAP;
            int toggleY = chatY - 2;
            this.chatDisableButton.setPosition(toggleX, toggleY);
         }
         
      }
   }
   
   /**
    * Builds page 2: maximum players, completion count and four seed fields (overworld, nether,
    * end, RNG), plus a button that copies the options of the last match. Fields are refilled from
    * the match every time the page is entered, and renderOptionsPage draws the labels beside them.
    */
   private void initOptionsPage() {
      this.addOptionTabsToPage(2);
      class_2561 maxPlayersText = (new class_2588("projectelo.text.private_room_max_players")).method_11020().method_27693(": ").method_27692(class_124.field_1080);
      int maxPlayersTextWidth = this.field_22793.method_27525(maxPlayersText);
      // Centres a 30 px field plus its label in the area right of the 80 px tab column. Example:
      // width 427 and a 90 px label gives (427 + 90 + 86 - 30) / 2 = 286.
      int maxPlayersFieldX = (field_22789 + maxPlayersTextWidth + 86 - 30) / 2;
      // Runs on every edit. A leading zero is trimmed ("05" becomes "5"), a value above the
      // permission cap is replaced by the cap in the field, and the result is stored as
      // manualMaxPlayers. Empty text fails to parse and stores 0, which the page-2 listener treats
      // as unset and replaces with the match's max players.
      this.maxPlayersField = this.narrowNumberField(maxPlayersFieldX, 28, 3, (text) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            try {
               int v = Integer.parseInt(text);
               if (text.startsWith("0") && text.length() > 1) {
                  this.maxPlayersField.method_1852(text.substring(1));
               }
               
               // Example: a cap of 8 and input 12 stores 8 and rewrites the field to "8".
               int cap = match.getPermissionMaxPlayers();
               if (v > cap) {
                  v = cap;
                  this.maxPlayersField.method_1852(String.valueOf(v));
               }
               
               match.getOption().setManualMaxPlayers(v);
            } catch (NumberFormatException ignored) {
               match.getOption().setManualMaxPlayers(0);
            }
            
         });
      });
      this.addPageElement(2, this.maxPlayersField);
      class_2561 completionsText = (new class_2588("projectelo.text.completion_percentage")).method_11020().method_27693(": ").method_27692(class_124.field_1080);
      int completionsTextWidth = this.field_22793.method_27525(completionsText);
      int completionsFieldX = (field_22789 + completionsTextWidth + 86 - 30) / 2;
      // The parsed value is clamped to 0..player count, with 1 as the smallest upper bound so an
      // empty room still allows 1. Example: 3 players and input 5 stores 3 while the field keeps
      // showing 5. Empty text stores 0.
      this.completionsField = this.narrowNumberField(completionsFieldX, 48, 3, (text) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            try {
               int v = Integer.parseInt(text);
               if (text.startsWith("0") && text.length() > 1) {
                  this.completionsField.method_1852(text.substring(1));
               }
               
               int maxPlayers = Math.max(1, match.getPlayersExcludeSpectator().size());
               match.getOption().setCompletions(Math.min(maxPlayers, Math.max(0, v)));
            } catch (NumberFormatException ignored) {
               match.getOption().setCompletions(0);
            }
            
         });
      });
      // Accepts empty text or an integer from 0 to 64; any other text is rejected as typed.
      this.completionsField.method_1890((s) -> {
         if (s.isEmpty()) {
            return true;
         } else {
            try {
               int v = Integer.parseInt(s);
               return v >= 0 && v <= 64;
            } catch (NumberFormatException e) {
               return false;
            }
         }
      });
      this.addPageElement(2, this.completionsField);
      class_2561 overworldSeedText = this.seedLabelText("projectelo.dim.overworld");
      int overworldSeedTextWidth = this.field_22793.method_27525(overworldSeedText);
      class_2561 netherSeedText = this.seedLabelText("projectelo.dim.nether");
      int netherSeedTextWidth = this.field_22793.method_27525(netherSeedText);
      class_2561 theEndSeedText = this.seedLabelText("projectelo.dim.the_end");
      int theEndSeedTextWidth = this.field_22793.method_27525(theEndSeedText);
      class_2561 rngSeedText = (new class_2585("RNG Seed: ")).method_27692(class_124.field_1080);
      int rngSeedTextWidth = this.field_22793.method_27525(rngSeedText);
      int seedFieldWidth = 140;
      // All four seed fields share one x derived from the widest seed label, so they line up in a
      // column.
      int maxSeedTextWidth = Math.max(overworldSeedTextWidth, Math.max(netherSeedTextWidth, Math.max(theEndSeedTextWidth, rngSeedTextWidth)));
      // Example: width 427 and a widest label of 110 px gives (427 + 110 + 86 - 140) / 2 = 241 for
      // the 140 px seed fields.
      int seedFieldX = (field_22789 + maxSeedTextWidth + 86 - seedFieldWidth) / 2;
      this.overworldSeedField = this.seedField(seedFieldX, 119, (s) -> {
         this.onManualSeedFieldChanged(MatchRoomScreen.SeedDim.OVERWORLD, s);
      });
      this.addPageElement(2, this.overworldSeedField);
      this.netherSeedField = this.seedField(seedFieldX, 139, (s) -> {
         this.onManualSeedFieldChanged(MatchRoomScreen.SeedDim.NETHER, s);
      });
      this.addPageElement(2, this.netherSeedField);
      this.theEndSeedField = this.seedField(seedFieldX, 159, (s) -> {
         this.onManualSeedFieldChanged(MatchRoomScreen.SeedDim.THE_END, s);
      });
      this.addPageElement(2, this.theEndSeedField);
      this.rngSeedField = this.seedField(seedFieldX, 179, (s) -> {
         this.onManualSeedFieldChanged(MatchRoomScreen.SeedDim.RNG, s);
      });
      this.addPageElement(2, this.rngSeedField);
      // Replaces the room's option with a copy of LAST_MATCH_OPTION, refreshes the list and sends
      // the room. Any click leaves the button's field_22763 false; the page-2 listener sets it
      // again from whether LAST_MATCH_OPTION exists.
      this.loadOptionsButton = new class_4185((field_22789 + 80) / 2 - 100, field_22790 - 30, 200, 20, new class_2588("projectelo.button.load_all_from_match"), (b) -> {
         if (MCSRRankedSimulatorClient.getOnlineMatch().isPresent() && MCSRRankedSimulatorClient.LAST_MATCH_OPTION != null) {
            ((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().get()).setOption(MCSRRankedSimulatorClient.LAST_MATCH_OPTION.copy());
            this.refreshFromMatch();
            PrivateRoomSync.emitEditRoom((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().get());
         }
         
         b.field_22763 = false;
      });
      this.addPageElement(2, this.loadOptionsButton);
      // Entering page 2 refills every field from the option: max players shows the manual value
      // when positive and the match's max players otherwise, and null seeds show as empty text.
      this.getPagination().setPageChangeListener(2, () -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (this.loadOptionsButton != null) {
               this.loadOptionsButton.field_22763 = MCSRRankedSimulatorClient.LAST_MATCH_OPTION != null;
            }
            
            this.maxPlayersField.method_1852(String.valueOf(match.getOption().getManualMaxPlayers() > 0 ? match.getOption().getManualMaxPlayers() : match.getMaxPlayers()));
            this.completionsField.method_1852(String.valueOf(match.getOption().getCompletions()));
            this.overworldSeedField.method_1852(nullToEmpty(match.getOption().getOverworldSeed()));
            this.netherSeedField.method_1852(nullToEmpty(match.getOption().getNetherSeed()));
            this.theEndSeedField.method_1852(nullToEmpty(match.getOption().getTheEndSeed()));
            this.rngSeedField.method_1852(nullToEmpty(match.getOption().getRngSeed()));
         });
      });
      this.getPagination().setRenderPage(2, (matrices, mx, my, d) -> {
         this.renderOptionsPage(matrices, mx, my, maxPlayersText, maxPlayersTextWidth, completionsText, completionsTextWidth, overworldSeedText, netherSeedText, theEndSeedText, rngSeedText, maxSeedTextWidth);
      });
   }
   
   /**
    * Builds "<insert seed> (<dimension>): " for the given dimension key, styled with
    * class_124.field_1080.
    */
   private class_2561 seedLabelText(String biomeKey) {
      return (new class_2588("projectelo.text.insert_seed")).method_11020().method_27693(" (").method_10852(new class_2588(biomeKey)).method_27693("): ").method_27692(class_124.field_1080);
   }
   
   /**
    * Draws the completion description: variant 1 when completions is 0 and variant 2 otherwise,
    * each with lines .1 (given the count) and .2, then the fixed line .0. The max-players and
    * completions labels end 8 px before their fields, while the four seed labels all start at the
    * field x minus the widest seed label minus 8, so they share one left edge.
    */
   private void renderOptionsPage(class_4587 matrices, int mouseX, int mouseY, class_2561 maxPlayersText, int maxPlayersTextWidth, class_2561 completionsText, int completionsTextWidth, class_2561 overworldSeedText, class_2561 netherSeedText, class_2561 theEndSeedText, class_2561 rngSeedText, int maxSeedTextWidth) {
      int completions = (Integer)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
         return m.getOption().getCompletions();
      }).orElse(0);
      int descIndex = completions == 0 ? 1 : 2;
      int centerX = (field_22789 + 80) / 2;
      drawCenteredTextWithShadow(matrices, this.field_22793, (new class_2588("projectelo.text.completion_percentage.description." + descIndex + ".1", new Object[]{completions})).method_27692(class_124.field_1060), centerX, this.completionsField.field_22761 + 20, 16777215);
      drawCenteredTextWithShadow(matrices, this.field_22793, (new class_2588("projectelo.text.completion_percentage.description." + descIndex + ".2")).method_27692(class_124.field_1080), centerX, this.completionsField.field_22761 + 30, 16777215);
      drawCenteredTextWithShadow(matrices, this.field_22793, new class_2588("projectelo.text.completion_percentage.description.0"), centerX, this.completionsField.field_22761 + 44, 16777215);
      class_327 tr = this.field_22793;
      tr.method_27517(matrices, maxPlayersText, this.maxPlayersField.field_22760 - maxPlayersTextWidth - 8, this.maxPlayersField.field_22761 + 3, 16777215);
      tr.method_27517(matrices, completionsText, this.completionsField.field_22760 - completionsTextWidth - 8, this.completionsField.field_22761 + 3, 16777215);
      tr.method_27517(matrices, overworldSeedText, this.overworldSeedField.field_22760 - maxSeedTextWidth - 8, this.overworldSeedField.field_22761 + 3, 16777215);
      tr.method_27517(matrices, netherSeedText, this.netherSeedField.field_22760 - maxSeedTextWidth - 8, this.netherSeedField.field_22761 + 3, 16777215);
      tr.method_27517(matrices, theEndSeedText, this.theEndSeedField.field_22760 - maxSeedTextWidth - 8, this.theEndSeedField.field_22761 + 3, 16777215);
      tr.method_27517(matrices, rngSeedText, this.rngSeedField.field_22760 - maxSeedTextWidth - 8, this.rngSeedField.field_22761 + 3, 16777215);
      this.drawTitleText(matrices, centerX);
   }
   
   /**
    * A 30x14 field limited to maxLen characters that accepts only empty text or digits; onChange
    * receives the text of each edit.
    */
   private class_342 narrowNumberField(int x, int y, int maxLen, Consumer<String> onChange) {
      class_342 field = new class_342(this.field_22793, x, y, 30, 14, class_2585.field_24366);
      field.method_1880(maxLen);
      field.method_1890((s) -> {
         return s.isEmpty() || s.matches("\\d+");
      });
      field.method_1863(onChange);
      return field;
   }
   
   /**
    * Order matters: onManualSeedFieldChanged switches on ordinal, so 0 is overworld, 1 nether, 2
    * end and 3 RNG, and reordering the constants would send text to the wrong seed.
    */
   private static enum SeedDim {
      OVERWORLD,
      NETHER,
      THE_END,
      RNG;
      
      private SeedDim() {
      }
   }
   
   
   /**
    * Ignored while suppressSeedFieldSync is set. Otherwise writes the text into the matching seed,
    * lets syncManualSeedRoomRules normalise the option, writes the normalised seeds back into all
    * four fields under suppression and sends the room.
    */
   private void onManualSeedFieldChanged(SeedDim dim, String value) {
      if (!this.suppressSeedFieldSync) {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            MatchOption opt = match.getOption();
            switch (dim.ordinal()) {
               case 0:
                  opt.setOverworldSeed(value);
                  break;
               case 1:
                  opt.setNetherSeed(value);
                  break;
               case 2:
                  opt.setTheEndSeed(value);
                  break;
               case 3:
                  opt.setRngSeed(value);
            }

            opt.syncManualSeedRoomRules();
            this.refreshSeedFieldsFromOption(opt);
            PrivateRoomSync.emitEditRoom(match);
         });
      }
   }
   
   /**
    * Used right before starting: copies whatever the four fields show into the option, independent
    * of change events, and normalises it. Skipped for a null match or before the options page has
    * built its fields.
    */
   private void flushSeedFieldsToOption(OnlineMatch match) {
      if (match != null && this.overworldSeedField != null) {
         MatchOption opt = match.getOption();
         opt.setOverworldSeed(this.overworldSeedField.method_1882());
         opt.setNetherSeed(this.netherSeedField.method_1882());
         opt.setTheEndSeed(this.theEndSeedField.method_1882());
         opt.setRngSeed(this.rngSeedField.method_1882());
         opt.syncManualSeedRoomRules();
      }
   }
   
   /**
    * Writes all four seeds into their fields with suppression on; the finally block clears the
    * flag even if a write throws, so later user edits are not ignored.
    */
   private void refreshSeedFieldsFromOption(MatchOption opt) {
      if (opt != null && this.overworldSeedField != null) {
         // Guard against the fields' change listeners writing back while they are being filled
         this.suppressSeedFieldSync = true;

         try {
            this.overworldSeedField.method_1852(nullToEmpty(opt.getOverworldSeed()));
            this.netherSeedField.method_1852(nullToEmpty(opt.getNetherSeed()));
            this.theEndSeedField.method_1852(nullToEmpty(opt.getTheEndSeed()));
            this.rngSeedField.method_1852(nullToEmpty(opt.getRngSeed()));
         } finally {
            this.suppressSeedFieldSync = false;
         }

      }
   }
   
   /**
    * A 140x14 field holding up to 32 characters; it shows the "..." hint only while empty, then
    * forwards the text to onChange.
    */
   private class_342 seedField(int x, int y, Consumer<String> onChange) {
      class_342 field = new class_342(this.field_22793, x, y, 140, 14, class_2585.field_24366);
      field.method_1880(32);
      field.method_1863((text) -> {
         field.method_1887(text.isEmpty() ? "..." : "");
         onChange.accept(text);
      });
      return field;
   }
   
   /**
    * Lets null seeds be shown in a text field.
    */
   private static String nullToEmpty(String value) {
      return value == null ? "" : value;
   }
   
   /**
    * Formats the seconds with TimeFormatUtils and keeps only the text before the first '.'
    * (character 46), or the whole string when there is none.
    */
   private static class_2561 formatLimitSeconds(int seconds) {
      String formatted = TimeFormatUtils.timeToStringFormat((long)seconds * 1000L);
      int dot = formatted.indexOf(46);
      return (class_2561)(new class_2585(dot >= 0 ? formatted.substring(0, dot) : formatted));
   }
   
   /**
    * Page 3 lists rule options (flag true). Entering it scrolls to the top and reloads entries
    * from the current match; hovered tooltip entries show a tooltip with 6 px first-line padding.
    */
   private void initRulesPage() {
      this.rulesListWidget = new MatchOptionListWidget(field_22787, this, (OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null), true);
      this.addPageElement(3, this.rulesListWidget);
      this.addOptionTabsToPage(3);
      this.getPagination().setPageChangeListener(3, () -> {
         this.rulesListWidget.method_25307(0.0);
         this.rulesListWidget.updateEntries((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
      });
      this.getPagination().setRenderPage(3, (matrices, mx, my, d) -> {
         this.renderOptionListTooltip(this.rulesListWidget, mx, my, false);
         this.drawTitleText(matrices, (field_22789 + 80) / 2);
      });
   }
   
   /**
    * Page 4 uses the same list type with the flag false; its tooltips drop the first-line padding.
    */
   private void initMiscPage() {
      this.miscListWidget = new MatchOptionListWidget(field_22787, this, (OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null), false);
      this.addPageElement(4, this.miscListWidget);
      this.addOptionTabsToPage(4);
      this.getPagination().setPageChangeListener(4, () -> {
         this.miscListWidget.method_25307(0.0);
         this.miscListWidget.updateEntries((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
      });
      this.getPagination().setRenderPage(4, (matrices, mx, my, d) -> {
         this.renderOptionListTooltip(this.miscListWidget, mx, my, true);
         this.drawTitleText(matrices, (field_22789 + 80) / 2);
      });
   }
   
   /**
    * Only entries implementing ToolTipEntry get a tooltip. Text wraps to 80% of the width and is
    * placed at x width/10 and y height minus 10 px per line, so longer tooltips start higher.
    * Example: height 240 and 3 lines gives y 210.
    */
   private void renderOptionListTooltip(MatchOptionListWidget widget, int mouseX, int mouseY, boolean miscPage) {
      if (widget != null) {
         MatchOptionListWidget.OptionEntry entry = widget.getHoveredEntry(mouseX, mouseY);
         if (entry instanceof MatchOptionListWidget.ToolTipEntry) {
            class_2561 tip = ((MatchOptionListWidget.ToolTipEntry)entry).getTooltip();
            List<class_5348> lines = this.field_22793.method_1728(tip, (int)(field_22789 * 0.8));
            RankedTooltipOverlay.Builder builder = (new RankedTooltipOverlay.Builder()).setTexts(lines).setPosition(field_22789 / 10, field_22790 - lines.size() * 10).setWrapWidth((int)(field_22789 * 0.9));
            if (miscPage) {
               builder.disableFirstLinePadding();
            } else {
               builder.setFirstLinePaddingHeight(6);
            }
            
            this.addOverlay(builder.build(this));
         }
      }
   }
   
   /**
    * Page 5, reached through a tab parked off screen; entering it scrolls to the top and loads the
    * current match info.
    */
   private void initCategoryPage() {
      this.categoryListWidget = new MatchCategoryListWidget(field_22787, this);
      this.addPageElement(5, this.categoryListWidget);
      this.addOptionTabsToPage(5);
      this.getPagination().setPageChangeListener(5, () -> {
         this.categoryListWidget.method_25307(0.0);
         this.categoryListWidget.updateMatchInfo((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
      });
      this.getPagination().setRenderPage(5, (matrices, mx, my, d) -> {
         this.drawTitleText(matrices, (field_22789 + 80) / 2);
      });
   }
   
   /**
    * Builds page 6: request list, a cancel button back to page 1, a mode toggle and accept-all.
    * The pre-render callback adds each pending player missing from the list, matched by UUID, so
    * requests that arrive while the page is open appear; the render callback adds a tier notice
    * for users without the join-request permission.
    */
   private void initJoinRequestPage() {
      this.joinRequestListWidget = new MatchJoinRequestListWidget(field_22787, this);
      this.addPageElement(6, this.joinRequestListWidget);
      this.addPageElement(6, new class_4185(field_22789 / 2 - 100, field_22790 - 25, 200, 20, RankedScreenTexts.CANCEL.text(), (b) -> {
         this.setPaginationPage(1);
      }));
      // Flips join-request mode on the match, emits p$req_toggle, relabels itself and starts the
      // 60-tick countdown, with both buttons' field_22763 false until method_25393 counts it down.
      this.joinRequestModeButton = new FreeSizeButtonWidget(field_22789 / 2 - 152, 26, 150, 20, this.joinRequestModeLabel(), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            boolean next = !match.isJoinRequest();
            match.setJoinRequest(next);
            LocalRankedSimulator.getInstance().emit("p$req_toggle", next);
            b.method_25355(this.joinRequestModeLabel());
            this.lastToggleRequestMode = 60;
            b.field_22763 = false;
            if (this.joinRequestAcceptAllButton != null) {
               this.joinRequestAcceptAllButton.field_22763 = false;
            }

         });
      });
      this.addPageElement(6, this.joinRequestModeButton);
      // Accepts every listed request, refreshes the list from the match and starts the same
      // 60-tick countdown with both buttons set false.
      this.joinRequestAcceptAllButton = new FreeSizeButtonWidget(field_22789 / 2 + 2, 26, 150, 20, new class_2588("projectelo.button.accept_all_requests", new Object[]{0}), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(m -> {
            b.field_22763 = false;
            if (this.joinRequestModeButton != null) {
               this.joinRequestModeButton.field_22763 = false;
            }

            if (this.joinRequestListWidget != null) {
               this.joinRequestListWidget.acceptAll();
               this.joinRequestListWidget.refresh(m);
            }

            this.lastToggleRequestMode = 60;
         });
      });
      this.addPageElement(6, this.joinRequestAcceptAllButton);
      this.getPagination().setPreRenderPage(6, (matrices, mx, my, d) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
            if (this.joinRequestListWidget == null) {
               return;
            }

            // Each pending player whose UUID is not found among the list entries is added once
            // through onReceivedRequest; players already listed are skipped.
            for (OnlinePlayer pending : match.getPendingPlayers()) {
               boolean exists = false;
               for (MatchJoinRequestListWidget.RequestEntry child : this.joinRequestListWidget.method_25396()) {
                  if (child.onlinePlayer.getUUID().equals(pending.getUUID())) {
                     exists = true;
                     break;
                  }
               }

               if (!exists) {
                  this.joinRequestListWidget.onReceivedRequest(pending);
               }
            }
         });
      });
      this.getPagination().setPageChangeListener(6, () -> {
         this.joinRequestListWidget.method_25307(0.0);
         this.joinRequestListWidget.refresh((OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null));
         if (this.joinRequestModeButton != null) {
            this.joinRequestModeButton.method_25355(this.joinRequestModeLabel());
         }

      });
      this.getPagination().setRenderPage(6, (matrices, mx, my, d) -> {
         drawCenteredTextWithShadow(matrices, new class_2588("projectelo.title.pending_join_requests"), field_22789 / 2, 12, 16777215);
         // Without a match the permission check defaults to false, so the tier notice is shown.
         if (!(Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
            return m.checkPermission(PlayerPermission::isJoinRequest, false);
         }).orElse(false)) {
            drawCenteredTextWithShadow(matrices, this.field_22793, (new class_2588("projectelo.text.available_tier", new Object[]{"Diamond Pickaxe"})).method_27692(class_124.field_1061), field_22789 / 2, this.joinRequestModeButton.field_22761 + 34, 16777215);
         }

      });
   }
   
   /**
    * Reads the current mode and shows off when no match is present.
    */
   private class_2561 joinRequestModeLabel() {
      boolean on = (Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::isJoinRequest).orElse(false);
      return (new class_2588("projectelo.button.join_request_mode")).method_27693(": ").method_10852(on ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
   }
   
   /**
    * Builds page 7: five structure toggles, each bound to one bit of the option's seed type (0
    * buried treasure, 1 shipwreck, 2 village, 3 ruined portal, 4 desert temple). Labels are
    * rebuilt from the bits every frame, and the buttons take field_22763 from the custom-seed-type
    * permission; without it a wrapped tier notice is drawn from y 200 at 10 px per line.
    */
   private void initSeedPage() {
      int centerX = (field_22789 + 80) / 2;
      this.addOptionTabsToPage(7);
      this.buriedTreasureButton = this.addSeedStructureButton(centerX, 60, 0, "projectelo.seed_structure_type.buried_treasure");
      this.shipwreckButton = this.addSeedStructureButton(centerX, 85, 1, "projectelo.seed_structure_type.shipwreck");
      this.villageButton = this.addSeedStructureButton(centerX, 110, 2, "projectelo.seed_structure_type.village");
      this.ruinedPortalButton = this.addSeedStructureButton(centerX, 135, 3, "projectelo.seed_structure_type.ruined_portal");
      this.desertTempleButton = this.addSeedStructureButton(centerX, 160, 4, "projectelo.seed_structure_type.desert_temple");
      this.getPagination().setPreRenderPage(7, (matrices, mx, my, d) -> {
         this.refreshSeedStructureButton(this.buriedTreasureButton, 0, "projectelo.seed_structure_type.buried_treasure");
         this.refreshSeedStructureButton(this.shipwreckButton, 1, "projectelo.seed_structure_type.shipwreck");
         this.refreshSeedStructureButton(this.villageButton, 2, "projectelo.seed_structure_type.village");
         this.refreshSeedStructureButton(this.ruinedPortalButton, 3, "projectelo.seed_structure_type.ruined_portal");
         this.refreshSeedStructureButton(this.desertTempleButton, 4, "projectelo.seed_structure_type.desert_temple");
         boolean enabled = (Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
            return m.checkPermission(PlayerPermission::isCustomSeedType, false);
         }).orElse(false);
         this.buriedTreasureButton.field_22763 = enabled;
         this.shipwreckButton.field_22763 = enabled;
         this.villageButton.field_22763 = enabled;
         this.ruinedPortalButton.field_22763 = enabled;
         this.desertTempleButton.field_22763 = enabled;
      });
      this.getPagination().setRenderPage(7, (matrices, mx, my, d) -> {
         this.drawTitleText(matrices, centerX);
         drawCenteredTextWithShadow(matrices, this.field_22793, new class_2588("projectelo.text.seed_type"), centerX, 48, 16777215);
         boolean enabled = (Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
            return m.checkPermission(PlayerPermission::isCustomSeedType, false);
         }).orElse(false);
         if (!enabled) {
            List<class_5348> lines = this.field_22793.method_1728((new class_2588("projectelo.text.available_tier", new Object[]{"Stone Pickaxe"})).method_27692(class_124.field_1061), (int)((float)field_22789 * 0.7F));

            for(int i = 0; i < lines.size(); ++i) {
               class_5348 line = (class_5348)lines.get(i);
               this.field_22793.method_27517(matrices, line, centerX - this.field_22793.method_27525(line) / 2, 200 + i * 10, 16777215);
            }

         }
      });
   }
   
   /**
    * A 150x25 button centred on centerX that flips its bit with updateValue and the negation of
    * includeValue. It starts with a blank label, which refreshSeedStructureButton fills on the
    * next pre-render.
    */
   private FreeSizeButtonWidget addSeedStructureButton(int centerX, int y, int bit, String labelKey) {
      FreeSizeButtonWidget button = new FreeSizeButtonWidget(centerX - 75, y, 150, 25, class_2585.field_24366, (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            match.getOption().getSeedType().updateValue(bit, !match.getOption().getSeedType().includeValue(bit));
         });
      });
      this.addPageElement(7, button);
      return button;
   }
   
   /**
    * Reads the bit, false without a match, and labels the button "<structure>: ON" or ": OFF",
    * each with its own formatting.
    */
   private void refreshSeedStructureButton(FreeSizeButtonWidget button, int bit, String labelKey) {
      boolean on = (Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
         return m.getOption().getSeedType().includeValue(bit);
      }).orElse(false);
      button.method_25355((new class_2588(labelKey)).method_27693(": ").method_10852(on ? RankedScreenTexts.ON.text().method_27662().method_27695(new class_124[]{class_124.field_1060, class_124.field_1067}) : RankedScreenTexts.OFF.text().method_27662().method_27695(new class_124[]{class_124.field_1061, class_124.field_1067})));
   }
   
   /**
    * Builds pages 8 and 9 around one shared preset list: page 8 imports, deletes, applies and
    * opens page 9, and page 9 takes a name and exports. Delete and apply take field_22763 from
    * whether a preset is selected, checked every frame, and entering page 8 reloads the list.
    */
   private void initPresetPage() {
      int centerX = (field_22789 + 80) / 2;
      this.addOptionTabsToPage(8);
      this.addOptionTabsToPage(9);
      this.presetListWidget = new MatchPresetListWidget(field_22787, this);
      this.addPageElement(8, this.presetListWidget);
      this.addPageElement(9, this.presetListWidget);
      this.addPageElement(8, new FreeSizeButtonWidget(centerX - 125, field_22790 - 30, 60, 25, new class_2588("projectelo.button.import"), (b) -> {
         this.presetListWidget.tryImport();
      }));
      this.addPageElement(8, new FreeSizeButtonWidget(centerX - 65, field_22790 - 30, 60, 25, new class_2588("projectelo.button.export"), (b) -> {
         this.setPaginationPage(9);
      }));
      // The first click only records the time; a second click within 3000 ms deletes, and each
      // click restarts the window.
      this.presetDeleteButton = new FreeSizeButtonWidget(centerX + 5, field_22790 - 30, 60, 25, new class_2588("projectelo.button.delete"), (b) -> {
         // Deletion requires a second click within three seconds
         if (System.currentTimeMillis() - this.lastPresetDeleteTime < 3000L) {
            this.presetListWidget.deleteFromPresets();
         }

         this.lastPresetDeleteTime = System.currentTimeMillis();
      });
      this.presetDeleteButton.field_22763 = false;
      this.addPageElement(8, this.presetDeleteButton);
      this.presetApplyButton = new FreeSizeButtonWidget(centerX + 65, field_22790 - 30, 60, 25, new class_2588("projectelo.button.apply"), (b) -> {
         this.presetListWidget.apply();
      });
      this.presetApplyButton.field_22763 = false;
      this.addPageElement(8, this.presetApplyButton);
      this.addPageElement(9, new FreeSizeButtonWidget(centerX + 65, field_22790 - 30, 60, 25, RankedScreenTexts.CANCEL.text(), (b) -> {
         this.setPaginationPage(8);
      }));
      // Name input limited to 64 characters, with a placeholder hint while empty.
      this.presetNameField = new class_342(this.field_22793, centerX - 125, field_22790 - 29, 120, 22, class_2585.field_24366);
      this.presetNameField.method_1880(64);
      this.presetNameField.method_1887("My Preset Name...");
      this.addPageElement(9, this.presetNameField);
      // Exports under the trimmed name, returns to page 8, clears the name and sets its own
      // field_22763 false; the name listener sets it again on the next edit.
      this.presetSaveButton = new FreeSizeButtonWidget(centerX + 5, field_22790 - 30, 60, 25, new class_2588("projectelo.button.export"), (b) -> {
         this.presetListWidget.tryExport(this.presetNameField.method_1882().trim());
         this.setPaginationPage(8);
         this.presetNameField.method_1852("");
         b.field_22763 = false;
      });
      this.presetSaveButton.field_22763 = false;
      this.addPageElement(9, this.presetSaveButton);
      // Export gets field_22763 only when checkName returns non-null for the trimmed name.
      this.presetNameField.method_1863((text) -> {
         this.presetSaveButton.field_22763 = this.presetListWidget.checkName(text.trim()) != null;
      });
      this.getPagination().setPreRenderPage(8, (matrices, mx, my, d) -> {
         boolean selected = this.presetListWidget.getSelectedOrNull() != null;
         this.presetDeleteButton.field_22763 = selected;
         this.presetApplyButton.field_22763 = selected;
      });
      this.getPagination().setPageChangeListener(8, () -> {
         this.presetListWidget.reload();
      });
      this.getPagination().setRenderPage(8, (matrices, mx, my, d) -> {
         this.drawTitleText(matrices, centerX);
      });
      this.getPagination().setRenderPage(9, (matrices, mx, my, d) -> {
         this.drawTitleText(matrices, centerX);
      });
   }
   
   /**
    * Builds page 10: a mode switch plus scout-route controls (free scout, scouting time, commands,
    * seed, multiple completions, timer reset) and most-percent controls (elimination time and
    * players, score reset and display). Both groups are placed on the page; refreshGameModeWidgets
    * hides them all and then shows the group matching the current mode.
    */
   private void initGameModePage() {
      int centerX = (field_22789 + 80) / 2;
      this.addOptionTabsToPage(10);
      class_2561 freeScoutLabel = (new class_2588("projectelo.text.free_toggle_scout")).method_27693(": ");
      class_2561 scoutTimeLabel = (new class_2588("projectelo.text.scouting_time_limit")).method_27693(" (").method_10852(new class_2588("projectelo.text.time_format")).method_27693("): ");
      class_2561 scoutCommandLabel = (new class_2588("projectelo.text.enable_commands")).method_27693(": ");
      class_2561 scoutSeedLabel = (new class_2588("projectelo.text.enable_seed")).method_27693(": ");
      class_2561 multipleCompletionLabel = (new class_2588("projectelo.text.allow_multiple_completions")).method_27693(": ");
      class_2561 resetTimerLabel = (new class_2588("projectelo.text.reset_timer_on_world_reset")).method_27693(": ");
      // Widest scout label; the time label counts 12 px extra because its field is placed 12 px
      // left of the toggle column.
      this.scoutMaxTextWidth = (Integer)Lists.newArrayList(new Integer[]{this.field_22793.method_27525(freeScoutLabel), this.field_22793.method_27525(scoutTimeLabel) + 12, this.field_22793.method_27525(scoutCommandLabel), this.field_22793.method_27525(scoutSeedLabel), this.field_22793.method_27525(multipleCompletionLabel), this.field_22793.method_27525(resetTimerLabel)}).stream().max(Integer::compareTo).orElse(100);
      int scoutToggleX = (field_22789 + this.scoutMaxTextWidth + 86 - 30) / 2;
      // Label "game mode: <type>" using the gamemode.<type> key, with "default" when no match
      // exists.
      Supplier<class_2561> gameModeText = () -> {
         String type = (String)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
            return m.getOption().getGameMode().getType();
         }).orElse("default");
         return (new class_2588("projectelo.button.gameMode")).method_27693(": ").method_10852((new class_2588("projectelo.text.gamemode." + type)).method_27692(class_124.field_1075));
      };
      // Cycles to GameMode.nextGameMode, relabels itself and rearranges the visible controls; the
      // room is not sent here.
      this.gameModeButton = new FreeSizeButtonWidget(centerX - 100, 40, 200, 24, (class_2561)gameModeText.get(), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            match.getOption().setGameMode(GameMode.nextGameMode(match.getOption().getGameMode()));
            b.method_25355((class_2561)gameModeText.get());
            this.refreshGameModeWidgets();
         });
      });
      this.addPageElement(10, this.gameModeButton);
      // A null time stores 0; the value is applied only while the mode is scout-route.
      this.scoutTimeField = new TimeFormatFieldWidget(this.field_22793, (field_22789 + this.scoutMaxTextWidth + 86 - 30) / 2 - 12, 103, 42, 20, (seconds) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            if (match.getOption().getGameMode() instanceof ScoutRouteGameMode) {
               ((ScoutRouteGameMode)match.getOption().getGameMode()).setScoutTime(seconds != null ? seconds : 0);
            }

         });
      });
      this.addPageElement(10, this.scoutTimeField);
      // Each toggle passes a getter and setter for one boolean of the scout-route mode.
      this.freeScoutButton = this.createScoutToggle(scoutToggleX, 74, ScoutRouteGameMode::isEnableFreeScout, (m, v) -> {
         m.setEnableFreeScout(v);
      });
      this.addPageElement(10, this.freeScoutButton);
      this.scoutCommandButton = this.createScoutToggle(scoutToggleX, 126, ScoutRouteGameMode::isEnableCheat, (m, v) -> {
         m.setEnableCheat(v);
      });
      this.addPageElement(10, this.scoutCommandButton);
      this.scoutSeedButton = this.createScoutToggle(scoutToggleX, 152, ScoutRouteGameMode::isEnableSeed, (m, v) -> {
         m.setEnableSeed(v);
      });
      this.addPageElement(10, this.scoutSeedButton);
      this.multipleCompletionButton = this.createScoutToggle(scoutToggleX, 178, ScoutRouteGameMode::isAllowMultipleCompletions, (m, v) -> {
         m.setAllowMultipleCompletions(v);
      });
      this.addPageElement(10, this.multipleCompletionButton);
      this.resetTimerButton = this.createScoutToggle(scoutToggleX, 204, ScoutRouteGameMode::shouldResetTimer, (m, v) -> {
         m.setResetTimer(v);
      });
      this.addPageElement(10, this.resetTimerButton);
      class_2561 mostEliminateTimeLabel = (new class_2588("projectelo.text.eliminate_time")).method_27693(" (").method_10852(new class_2588("projectelo.text.time_format")).method_27693("): ");
      class_2561 mostEliminatePlayersLabel = (new class_2588("projectelo.text.eliminate_players")).method_27693(": ");
      class_2561 mostResetScoreLabel = (new class_2588("projectelo.text.reset_score")).method_27693(": ");
      class_2561 mostDisplayScoreLabel = (new class_2588("projectelo.text.display_score")).method_27693(": ");
      this.mostMaxTextWidth = (Integer)Lists.newArrayList(new Integer[]{this.field_22793.method_27525(mostEliminateTimeLabel) + 12, this.field_22793.method_27525(mostEliminatePlayersLabel), this.field_22793.method_27525(mostResetScoreLabel), this.field_22793.method_27525(mostDisplayScoreLabel)}).stream().max(Integer::compareTo).orElse(100);
      int mostToggleX = (field_22789 + this.mostMaxTextWidth + 86 - 30) / 2;
      // Same pattern for the most-percent elimination time: null stores 0, applied only in that
      // mode.
      this.mostEliminateTimeField = new TimeFormatFieldWidget(this.field_22793, (field_22789 + this.mostMaxTextWidth + 86 - 30) / 2 - 12, 77, 42, 20, (seconds) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            if (match.getOption().getGameMode() instanceof MostPercentGameMode) {
               ((MostPercentGameMode)match.getOption().getGameMode()).setEliminationTime(seconds != null ? seconds : 0);
            }

         });
      });
      this.addPageElement(10, this.mostEliminateTimeField);
      this.mostEliminatePlayersField = new class_342(this.field_22793, (field_22789 + this.mostMaxTextWidth + 86 - 30) / 2, 103, 30, 14, class_2585.field_24366);
      this.mostEliminatePlayersField.method_1880(3);
      // Accepts empty text or an integer from 1 to 100.
      this.mostEliminatePlayersField.method_1890((s) -> {
         if (s.isEmpty()) {
            return true;
         } else {
            try {
               int v = Integer.parseInt(s);
               return v >= 1 && v <= 100;
            } catch (NumberFormatException e) {
               return false;
            }
         }
      });
      // Applied only in most-percent mode. A leading zero is trimmed as in the other numeric
      // fields, and empty text or a parse failure stores 15.
      this.mostEliminatePlayersField.method_1863((text) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            if (match.getOption().getGameMode() instanceof MostPercentGameMode) {
               try {
                  int v = Integer.parseInt(text);
                  if (text.startsWith("0") && text.length() > 1) {
                     this.mostEliminatePlayersField.method_1852(text.substring(1));
                  }

                  ((MostPercentGameMode)match.getOption().getGameMode()).setEliminationPlayers(v);
               } catch (NumberFormatException ignored) {
                  ((MostPercentGameMode)match.getOption().getGameMode()).setEliminationPlayers(15);
               }
            }

         });
      });
      this.addPageElement(10, this.mostEliminatePlayersField);
      this.mostResetButton = this.createMostToggle(mostToggleX, 126, MostPercentGameMode::isEnableResetScore, (m, v) -> {
         m.setEnableResetScore(v);
      });
      this.addPageElement(10, this.mostResetButton);
      this.mostDisplayButton = this.createMostToggle(mostToggleX, 152, MostPercentGameMode::isEnableDisplayScore, (m, v) -> {
         m.setEnableDisplayScore(v);
      });
      this.addPageElement(10, this.mostDisplayButton);
      // Entering page 10 reads the current mode back into the widgets and relabels the mode
      // button.
      this.getPagination().setPageChangeListener(10, () -> {
         this.refreshGameModeWidgets();
         if (this.gameModeButton != null) {
            this.gameModeButton.method_25355((class_2561)gameModeText.get());
         }

      });
      // Draws labels to the left of each shown control for the active mode. The scouting-time
      // label uses colour 10526880 while free scout is on, and the timer-reset label uses it
      // unless multiple completions are allowed; otherwise 16777215 is used.
      this.getPagination().setRenderPage(10, (matrices, mx, my, d) -> {
         this.drawTitleText(matrices, centerX);
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            GameMode gameMode = match.getOption().getGameMode();
            if (gameMode instanceof ScoutRouteGameMode) {
               ScoutRouteGameMode scout = (ScoutRouteGameMode)gameMode;
               int labelX = this.freeScoutButton.field_22760 - this.scoutMaxTextWidth - 8;
               this.field_22793.method_27517(matrices, freeScoutLabel, labelX, this.freeScoutButton.field_22761 + 6, 16777215);
               int timeLabelColor = scout.isEnableFreeScout() ? 10526880 : 16777215;
               this.field_22793.method_27517(matrices, scoutTimeLabel, this.scoutTimeField.field_22760 + 12 - this.scoutMaxTextWidth - 8, this.scoutTimeField.field_22761 + 3, timeLabelColor);
               this.field_22793.method_27517(matrices, scoutCommandLabel, labelX, this.scoutCommandButton.field_22761 + 6, 16777215);
               this.field_22793.method_27517(matrices, scoutSeedLabel, labelX, this.scoutSeedButton.field_22761 + 6, 16777215);
               this.field_22793.method_27517(matrices, multipleCompletionLabel, labelX, this.multipleCompletionButton.field_22761 + 6, 16777215);
               int resetLabelColor = scout.isAllowMultipleCompletions() ? 16777215 : 10526880;
               this.field_22793.method_27517(matrices, resetTimerLabel, labelX, this.resetTimerButton.field_22761 + 6, resetLabelColor);
            } else if (gameMode instanceof MostPercentGameMode) {
               int labelX = this.mostEliminatePlayersField.field_22760 - this.mostMaxTextWidth - 8;
               this.field_22793.method_27517(matrices, mostEliminateTimeLabel, this.mostEliminateTimeField.field_22760 + 12 - this.mostMaxTextWidth - 8, this.mostEliminateTimeField.field_22761 + 3, 16777215);
               this.field_22793.method_27517(matrices, mostEliminatePlayersLabel, labelX, this.mostEliminatePlayersField.field_22761 + 3, 16777215);
               if (this.mostEliminatePlayersField.method_25405(mx, my)) {
                  this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.text.eliminate_players.description")).build(this));
               }

               this.field_22793.method_27517(matrices, mostResetScoreLabel, labelX, this.mostResetButton.field_22761 + 6, 16777215);
               this.field_22793.method_27517(matrices, mostDisplayScoreLabel, labelX, this.mostDisplayButton.field_22761 + 6, 16777215);
            }

         });
      });
   }
   
   /**
    * Builds page 11: a bot toggle plus four difficulty buttons in 50 px steps. Each frame the
    * toggle's field_22763 follows the bot permission and whether the option can activate a bot,
    * and a difficulty button gets field_22763 only while the bot is active and that level is not
    * the current one. Each change is sent with emitEditRoom.
    */
   private void initBotPage() {
      int centerX = (field_22789 + 80) / 2;
      this.addOptionTabsToPage(11);
      Supplier<class_2561> botEnableText = () -> {
         return (new class_2588("projectelo.option.ranked_bot")).method_27693(": ").method_10852((Boolean)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
            return m.getOption().isAvailableFakePlayer();
         }).orElse(false) ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
      };
      FreeSizeButtonWidget botButton = new FreeSizeButtonWidget(centerX - 100, 40, 200, 24, (class_2561)botEnableText.get(), (button) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            match.getOption().setAvailableFakePlayer(!match.getOption().isAvailableFakePlayer());
            button.method_25355((class_2561)botEnableText.get());
            PrivateRoomSync.emitEditRoom(match);
         });
      });
      botButton.field_22763 = false;
      this.addPageElement(11, botButton);
      FreeSizeButtonWidget difficultyRandomButton = new FreeSizeButtonWidget(centerX - 100, botButton.field_22761 + 50, 50, 20, BotDifficulty.RANDOM.getText(), (button) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((m) -> {
            m.getOption().setFakePlayerLevel(BotDifficulty.RANDOM);
            PrivateRoomSync.emitEditRoom(m);
         });
      });
      FreeSizeButtonWidget difficultyEasyButton = new FreeSizeButtonWidget(centerX - 50, botButton.field_22761 + 50, 50, 20, BotDifficulty.EASY.getText(), (button) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((m) -> {
            m.getOption().setFakePlayerLevel(BotDifficulty.EASY);
            PrivateRoomSync.emitEditRoom(m);
         });
      });
      FreeSizeButtonWidget difficultyNormalButton = new FreeSizeButtonWidget(centerX, botButton.field_22761 + 50, 50, 20, BotDifficulty.NORMAL.getText(), (button) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((m) -> {
            m.getOption().setFakePlayerLevel(BotDifficulty.NORMAL);
            PrivateRoomSync.emitEditRoom(m);
         });
      });
      FreeSizeButtonWidget difficultyHardButton = new FreeSizeButtonWidget(centerX + 50, botButton.field_22761 + 50, 50, 20, BotDifficulty.HARD.getText(), (button) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((m) -> {
            m.getOption().setFakePlayerLevel(BotDifficulty.HARD);
            PrivateRoomSync.emitEditRoom(m);
         });
      });
      this.addPageElement(11, difficultyRandomButton);
      this.addPageElement(11, difficultyEasyButton);
      this.addPageElement(11, difficultyNormalButton);
      this.addPageElement(11, difficultyHardButton);
      this.getPagination().setPreRenderPage(11, (matrices, mx, my, d) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((onlineMatch) -> {
            // The toggle's own field_22763 feeds activeBot, so without the permission all
            // difficulty buttons are false as well.
            botButton.field_22763 = PlayerPermission.canActivePrivateRoomBot() && onlineMatch.getOption().canActiveFakePlayer();
            boolean activeBot = botButton.field_22763 && onlineMatch.getOption().isAvailableFakePlayer();
            difficultyRandomButton.field_22763 = activeBot && onlineMatch.getOption().getFakePlayerLevel() != BotDifficulty.RANDOM;
            difficultyEasyButton.field_22763 = activeBot && onlineMatch.getOption().getFakePlayerLevel() != BotDifficulty.EASY;
            difficultyNormalButton.field_22763 = activeBot && onlineMatch.getOption().getFakePlayerLevel() != BotDifficulty.NORMAL;
            difficultyHardButton.field_22763 = activeBot && onlineMatch.getOption().getFakePlayerLevel() != BotDifficulty.HARD;
            if (botButton.method_25405(mx, my)) {
               this.addOverlay((new RankedTooltipOverlay.Builder()).setText(new class_2588("projectelo.option.ranked_bot.description")).build(this));
            }

         });
      });
      this.getPagination().setRenderPage(11, (matrices, mx, my, d) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((onlineMatch) -> {
            this.drawTitleText(matrices, centerX);
            if (PlayerPermission.canActivePrivateRoomBot()) {
               drawCenteredTextWithShadow(matrices, this.field_22793, new class_2588("projectelo.option.ranked_bot_difficulty"), centerX, botButton.field_22761 + 38, 16777215);
            } else {
               drawCenteredTextWithShadow(matrices, this.field_22793, (new class_2588("projectelo.text.available_tier", new Object[]{"Iron Pickaxe"})).method_27692(class_124.field_1061), centerX, botButton.field_22761 + 40, 16777215);
            }

         });
      });
   }
   
   /**
    * A 30x20 button that starts as OFF; a click in scout-route mode flips the value through getter
    * and setter, then refreshGameModeWidgets relabels every control.
    */
   private FreeSizeButtonWidget createScoutToggle(int x, int y, Function<ScoutRouteGameMode, Boolean> getter, BiConsumer<ScoutRouteGameMode, Boolean> setter) {
      return new FreeSizeButtonWidget(x, y, 30, 20, RankedScreenTexts.OFF.text(), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            if (match.getOption().getGameMode() instanceof ScoutRouteGameMode) {
               ScoutRouteGameMode scout = (ScoutRouteGameMode)match.getOption().getGameMode();
               setter.accept(scout, !(Boolean)getter.apply(scout));
               this.refreshGameModeWidgets();
            }

         });
      });
   }
   
   /**
    * Same as createScoutToggle for the most-percent mode's booleans.
    */
   private FreeSizeButtonWidget createMostToggle(int x, int y, Function<MostPercentGameMode, Boolean> getter, BiConsumer<MostPercentGameMode, Boolean> setter) {
      return new FreeSizeButtonWidget(x, y, 30, 20, RankedScreenTexts.OFF.text(), (b) -> {
         MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
            if (match.getOption().getGameMode() instanceof MostPercentGameMode) {
               MostPercentGameMode most = (MostPercentGameMode)match.getOption().getGameMode();
               setter.accept(most, !(Boolean)getter.apply(most));
               this.refreshGameModeWidgets();
            }

         });
      });
   }
   
   /**
    * Hides every control of both modes, then shows and fills the group for the current mode; any
    * other mode leaves them all hidden. In scout mode the time field's method_1888 receives the
    * inverse of free scout, and timer reset gets field_22763 only with multiple completions
    * allowed.
    */
   private void refreshGameModeWidgets() {
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
         GameMode mode = match.getOption().getGameMode();
         boolean scout = mode instanceof ScoutRouteGameMode;
         boolean most = mode instanceof MostPercentGameMode;
         if (this.freeScoutButton != null) {
            this.freeScoutButton.field_22764 = false;
         }

         if (this.scoutTimeField != null) {
            this.scoutTimeField.field_22764 = false;
         }

         if (this.scoutCommandButton != null) {
            this.scoutCommandButton.field_22764 = false;
         }

         if (this.scoutSeedButton != null) {
            this.scoutSeedButton.field_22764 = false;
         }

         if (this.multipleCompletionButton != null) {
            this.multipleCompletionButton.field_22764 = false;
         }

         if (this.resetTimerButton != null) {
            this.resetTimerButton.field_22764 = false;
         }

         if (this.mostEliminateTimeField != null) {
            this.mostEliminateTimeField.field_22764 = false;
         }

         if (this.mostEliminatePlayersField != null) {
            this.mostEliminatePlayersField.field_22764 = false;
         }

         if (this.mostResetButton != null) {
            this.mostResetButton.field_22764 = false;
         }

         if (this.mostDisplayButton != null) {
            this.mostDisplayButton.field_22764 = false;
         }

         if (scout && mode instanceof ScoutRouteGameMode) {
            ScoutRouteGameMode scoutMode = (ScoutRouteGameMode)mode;
            if (this.freeScoutButton != null) {
               this.freeScoutButton.field_22764 = true;
               this.freeScoutButton.method_25355(scoutMode.isEnableFreeScout() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }

            if (this.scoutTimeField != null) {
               this.scoutTimeField.field_22764 = true;
               this.scoutTimeField.setTime(scoutMode.getScoutTime());
               this.scoutTimeField.method_1888(!scoutMode.isEnableFreeScout());
            }

            if (this.scoutCommandButton != null) {
               this.scoutCommandButton.field_22764 = true;
               this.scoutCommandButton.method_25355(scoutMode.isEnableCheat() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }

            if (this.scoutSeedButton != null) {
               this.scoutSeedButton.field_22764 = true;
               this.scoutSeedButton.method_25355(scoutMode.isEnableSeed() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }

            if (this.multipleCompletionButton != null) {
               this.multipleCompletionButton.field_22764 = true;
               this.multipleCompletionButton.method_25355(scoutMode.isAllowMultipleCompletions() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }

            if (this.resetTimerButton != null) {
               this.resetTimerButton.field_22764 = true;
               this.resetTimerButton.method_25355(scoutMode.shouldResetTimer() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
               this.resetTimerButton.field_22763 = scoutMode.isAllowMultipleCompletions();
            }
         } else if (most && mode instanceof MostPercentGameMode) {
            MostPercentGameMode mostMode = (MostPercentGameMode)mode;
            if (this.mostEliminateTimeField != null) {
               this.mostEliminateTimeField.field_22764 = true;
               this.mostEliminateTimeField.setTime(mostMode.getEliminationTime());
            }

            if (this.mostEliminatePlayersField != null) {
               this.mostEliminatePlayersField.field_22764 = true;
               this.mostEliminatePlayersField.method_1852(String.valueOf(mostMode.getEliminationPlayers()));
            }

            if (this.mostResetButton != null) {
               this.mostResetButton.field_22764 = true;
               this.mostResetButton.method_25355(mostMode.isEnableResetScore() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }

            if (this.mostDisplayButton != null) {
               this.mostDisplayButton.field_22764 = true;
               this.mostDisplayButton.method_25355(mostMode.isEnableDisplayScore() ? RankedScreenTexts.ON.text() : RankedScreenTexts.OFF.text());
            }
         }

      });
   }
   
   /**
    * Draws the room title centred on x at y 8.
    */
   private void drawTitleText(class_4587 ms, int x) {
      String roomTitle = this.resolveRoomDisplayName();
      drawCenteredTextWithShadow(ms, this.field_22793, new class_2588("projectelo.text.match_room", new Object[]{roomTitle}), x, 8, 16777215);
   }
   
   /**
    * Uses the match's display name, or the private room type's translated name when no match
    * exists.
    */
   private String resolveRoomDisplayName() {
      return (String)MCSRRankedSimulatorClient.getOnlineMatch().map((m) -> {
         return m.getDisplayName().getString();
      }).orElse((new class_2588(MatchType.PRIVATE.getKey())).getString());
   }
   
   /**
    * The ready HUD applies only to private rooms requiring at least one ready player.
    */
   private static boolean shouldShowPrivateReadyHud(OnlineMatch match) {
      return match.getType() == MatchType.PRIVATE && match.getRequiredReadyCount() > 0;
   }
   
   /**
    * The ready button is for a local player who is neither host nor spectator, and only in rooms
    * where the ready HUD applies.
    */
   private static boolean shouldShowPrivateReadyButton(OnlineMatch match) {
      if (!shouldShowPrivateReadyHud(match)) {
         return false;
      } else {
         OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
         return local != null && !match.isHost() && !local.isSpectator();
      }
   }
   
   /**
    * Shows "<ready non-host players>/<required>".
    */
   private void drawPrivateReadyCount(class_4587 matrices, OnlineMatch match, int y) {
      drawCenteredTextWithShadow(matrices, this.field_22793, new class_2588("projectelo.text.private_room_ready_count", new Object[]{String.valueOf(match.getReadyNonHostCount()), String.valueOf(match.getRequiredReadyCount())}), field_22789 / 2, y, 16777215);
   }
   
   /**
    * Prefixes "<spectators>/" only when spectators exist, then "<players>/<max>". Example: 2
    * spectators, 3 players and max 8 gives "2/3/8".
    */
   private void drawMatchPlayerCountLine(class_4587 matrices, OnlineMatch match, int spectators, int matchPlayers, int y) {
      class_5250 playerLine = (class_5250)(new class_2588("projectelo.text.match.match_players")).method_27693(": ");
      if (spectators > 0) {
         playerLine.method_10852((new class_2585(spectators + "/")).method_27692(class_124.field_1077));
      }
      
      playerLine.method_10852((new class_2585(String.valueOf(matchPlayers))).method_27692(class_124.field_1065)).method_27693("/").method_10852((new class_2585(String.valueOf(match.getMaxPlayers()))).method_27692(class_124.field_1077));
      drawCenteredTextWithShadow(matrices, this.field_22793, playerLine, field_22789 / 2, y, 16777215);
   }
   
   /**
    * Starts from the code, shown or hidden. With a time limit or time attack it prefixes "time
    * limit: <value> | ", where value is the limit, "+attack", or both; with completions above 0 it
    * prefixes "completions: n | ", n capped by the player count. Example: completions 5 with 3
    * players shows 3.
    */
   private class_2561 buildPrivateRoomHeaderText(OnlineMatch match) {
      String hidden = (new class_2588("projectelo.button.hidden")).getString();
      class_5250 codeValue = (class_5250)(new class_2585(this.matchCodeVisible ? match.getCode() : "<" + hidden + ">")).method_27692(class_124.field_1073);
      class_5250 headerText = (class_5250)(new class_2588("projectelo.text.match_code")).method_10852(codeValue);
      if (match.getOption().getTimeLimit() <= 0 && match.getOption().getTimeAttack() <= 0) {
         if (match.getOption().getCompletions() > 0) {
            int shown = Math.min(match.getOption().getCompletions(), match.getPlayersExcludeSpectator().size());
            headerText = (class_5250)(new class_2588("projectelo.text.completions")).method_27693(": ").method_10852((new class_2585(String.valueOf(shown))).method_27692(class_124.field_1065)).method_27693(" | ").method_10852(headerText);
         }
         
         return headerText;
      } else {
         // When only time attack is set, the value reads "+<attack>" with nothing before the plus.
         class_5250 timeValue = new class_2585("");
         if (match.getOption().getTimeLimit() > 0) {
            timeValue.method_10852(formatLimitSeconds(match.getOption().getTimeLimit()));
         }
         
         if (match.getOption().getTimeAttack() > 0) {
            timeValue.method_27693("+").method_10852(formatLimitSeconds(match.getOption().getTimeAttack()));
         }
         
         headerText = (class_5250)(new class_2588("projectelo.text.match_time_limit")).method_27693(": ").method_10852(timeValue.method_27692(class_124.field_1065)).method_27693(" | ").method_10852(headerText);
         if (match.getOption().getCompletions() > 0) {
            int shown = Math.min(match.getOption().getCompletions(), match.getPlayersExcludeSpectator().size());
            headerText = (class_5250)(new class_2588("projectelo.text.completions")).method_27693(": ").method_10852((new class_2585(String.valueOf(shown))).method_27692(class_124.field_1065)).method_27693(" | ").method_10852(headerText);
         }
         
         return headerText;
      }
   }
   
   private class_2561 getRoomMessage() {
      OnlineMatch match = (OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
      class_2561 privateMsg;
      if (match != null && match.getType() == MatchType.PRIVATE && match.isPreparing()) {
         privateMsg = getPrivatePreStartMessage();
         if (privateMsg != null) {
            return privateMsg;
         }
      }
      
      if (match != null && match.getStatus().isPreparing()) {
         return new class_2588("projectelo.text.roommessage.ready", new Object[]{getRemainStartTime()});
      } else {
         return new class_2588("projectelo.text.roommessage." + roomStatus.name().toLowerCase(Locale.ROOT));
      }
   }
   
   /**
    * Seed resolution takes priority over the countdown. Returns null when the room is not private
    * or not preparing, which lets getRoomMessage fall through to its other cases.
    */
   public static class_2561 getPrivatePreStartMessage() {
      OnlineMatch match = (OnlineMatch)MCSRRankedSimulatorClient.getOnlineMatch().orElse(null);
      if (match != null && match.getType() == MatchType.PRIVATE) {
         if (match.isPrivateSeedResolving()) {
            return new class_2588("projectelo.text.roommessage.resolving_seed");
         } else {
            return match.isPreparing() ? new class_2588("projectelo.text.roommessage.ready", new Object[]{getRemainStartTime()}) : null;
         }
      } else {
         return null;
      }
   }
   
   /**
    * Remaining start time in seconds, 0 without a match.
    */
   public static long getRemainStartTime() {
      return (Long)MCSRRankedSimulatorClient.getOnlineMatch().map(OnlineMatch::getRemainStartTimeSec).orElse(0L);
   }
   
   /**
    * Draws the full 16x16 friends texture scaled to 13 px at a 3 px inset, then, when
    * formatBadgeCount returns a string, an unread badge 1 px inside the button's corner.
    */
   private void drawFriendsRoomIcon(class_4587 ms) {
      if (this.friendsButton != null) {
         if (field_22787 != null) {
            int inset = 3;
            int x = this.friendsButton.field_22760 + inset;
            int y = this.friendsButton.field_22761 + inset;
            field_22787.method_1531().method_22813(GuiIdentifiers.FRIENDS);
            class_332.method_25293(ms, x, y, FRIENDS_ICON_PX, FRIENDS_ICON_PX, 0.0F, 0.0F, 16, 16, 16, 16);
            String badge = FriendUnreadMessageTracker.formatBadgeCount(FriendUnreadMessageTracker.getMenuBadgeCount());
            if (badge != null) {
               class_2561 badgeText = (new class_2585(badge)).method_27695(new class_124[]{class_124.field_1061, class_124.field_1067});
               this.field_22793.method_27517(ms, badgeText, this.friendsButton.field_22760 + 1, this.friendsButton.field_22761 + 1, -43691);
            }
            
         }
      }
   }
   
   /**
    * Passes the code to field_1774.method_1455 and, when field_1724 is non-null, sends it the
    * copied_match_code text with true.
    */
   private void copyMatchCode() {
      MCSRRankedSimulatorClient.getOnlineMatch().ifPresent((match) -> {
         if (field_22787 != null) {
            field_22787.field_1774.method_1455(match.getCode());
            if (field_22787.field_1724 != null) {
               field_22787.field_1724.method_7353(new class_2588("projectelo.toast.copied_match_code"), true);
            }

         }
      });
   }
   
   /**
    * Resets roomStatus unless the friends button asked to keep it, and clears that request on
    * every call. When PrivateRoomNavigationGuard says to suppress the parent close, the screen
    * stays and field_1774.method_1462(false) is called; otherwise the inherited close runs.
    */
   public void method_25419() {
      if (!this.preserveQueueOnClose) {
         roomStatus = MatchRoomScreen.RoomStatus.NONE;
      }
      
      this.preserveQueueOnClose = false;
      if (PrivateRoomNavigationGuard.shouldSuppressParentOnClose(this)) {
         if (field_22787 != null) {
            field_22787.field_1774.method_1462(false);
         }
         
      } else {
         super.method_25419();
      }
   }

   /**
    * NONE means no search, FINDING a started and timed search, WAITING a reported pending state
    * without a room, and IDLE a room in use. The names are lowercased into message keys, so
    * renaming a constant changes the key getRoomMessage looks up.
    */
   public static enum RoomStatus {
      NONE,
      FINDING,
      WAITING,
      IDLE;

      private RoomStatus() {
      }
   }
}
