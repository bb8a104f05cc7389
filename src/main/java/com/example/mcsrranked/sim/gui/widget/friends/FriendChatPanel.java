/*
 * Draws a scrollable chat history with one friend and turns left clicks on room-invite cards into
 * accept or reject calls on a handler. setPeer loads stored history, and addMessage or
 * replaceMessages change the list afterwards. Rows are laid out from the bottom, newest first, and
 * each is either a wrapped text bubble or an invite card. Layout and scroll limits both use
 * messageRowHeight, so the clamp matches what is drawn. render must run before mouseClicked,
 * because clicks are tested only against the hit boxes the last render built. Only the newest
 * pending invite per room from the peer gets action icons.
 */
package com.example.mcsrranked.sim.gui.widget.friends;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.friends.FriendMessage;
import com.example.mcsrranked.sim.friends.FriendRoomInvitePayload;
import com.example.mcsrranked.sim.friends.OfficialMessagesBot;
import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.screen.friends.FriendsUiStyle;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.FriendChatStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public final class FriendChatPanel {
   /**
    * A pending invite card is 62 pixels tall; a resolved one adds 12 for the status line drawn at
    * cy + 44.
    */
   private static final int INVITE_CARD_H = 62;
   private static final int INVITE_CARD_STATUS_EXTRA = 12;
   private static final int INVITE_ICON_Y_OFFSET = 38;
   private static final int TEXT_LINE_H = 12;
   private static final int TEXT_BUBBLE_PAD_V = 10;
   private final int x;
   private final int y;
   private final int width;
   private final int height;
   /**
    * When this is null, render shows the select-friend hint instead of a conversation.
    */
   private UUID peer;
   /**
    * Kept oldest first; render walks it from the end so the newest message sits at the bottom.
    */
   private final List<FriendMessage> messages = new ArrayList();
   /**
    * Pixels scrolled up from the bottom; 0 shows the newest rows. clampScroll keeps it between 0
    * and content height minus panel height plus 8.
    */
   private int scrollOffset;
   /**
    * Cleared and refilled by every render, so it only ever holds icons from the latest frame.
    */
   private final List<FriendChatPanel.InviteHitBox> inviteHitBoxes = new ArrayList();
   private FriendChatPanel.InviteActionHandler inviteActionHandler;

   public FriendChatPanel(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void setInviteActionHandler(FriendChatPanel.InviteActionHandler handler) {
      this.inviteActionHandler = handler;
   }

   public void setPeer(UUID peer) {
      this.peer = peer;
      this.messages.clear();
      // Reset to 0 without clamping, since 0 is always inside the allowed range.
      this.scrollOffset = 0;
      if (peer != null) {
         this.messages.addAll(FriendChatStore.load(peer));
      }

   }

   public void addMessage(FriendMessage msg) {
      if (msg != null) {
         this.messages.add(msg);
         this.clampScroll();
      }
   }

   public void replaceMessages(List<FriendMessage> list) {
      this.messages.clear();
      if (list != null) {
         this.messages.addAll(list);
      }

      this.clampScroll();
   }

   /** Edges count as inside. */
   private boolean isInside(double mouseX, double mouseY) {
      return !(mouseX < this.x) && !(mouseX > this.x + this.width) && !(mouseY < this.y) && !(mouseY > this.y + this.height);
   }

   public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
      if (this.isInside(mouseX, mouseY)) {
         // Each scroll unit moves 12 pixels, one text line, truncated toward zero: amount 0.5
         // gives 6 and -0.5 gives -6. A larger offset pushes rows down, which brings older
         // messages into view.
         this.scrollOffset += (int)(amount * 12.0);
         this.clampScroll();
         // The event is consumed whenever the pointer is inside, even if clamping leaves the
         // offset unchanged.
         return true;
      } else {
         return false;
      }
   }

   public boolean mouseClicked(double mouseX, double mouseY, int button) {
      // Only button 0 counts, and only when a handler is set and the pointer is inside the panel.
      if (button == 0 && this.inviteActionHandler != null && this.isInside(mouseX, mouseY)) {
         Iterator boxIterator = this.inviteHitBoxes.iterator();

         while(boxIterator.hasNext()) {
            FriendChatPanel.InviteHitBox box = (FriendChatPanel.InviteHitBox)boxIterator.next();
            // For each box, accept is tested before reject, and the first box in list order that
            // matches wins. Returning false when nothing matches lets the caller handle the click.
            if (box.accept && FriendsUiStyle.isActionIconHovered((int)mouseX, (int)mouseY, box.acceptX, box.acceptY)) {
               this.inviteActionHandler.onAccept(box.message, box.invite);
               return true;
            }

            if (box.reject && FriendsUiStyle.isActionIconHovered((int)mouseX, (int)mouseY, box.rejectX, box.rejectY)) {
               this.inviteActionHandler.onReject(box.message, box.invite);
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   private void clampScroll() {
      int content = this.computeContentHeight();
      // Example: panel height 100 and content 150 give a maximum offset of 58; content shorter
      // than the panel gives 0.
      int max = Math.max(0, content - this.height + 8);
      if (this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset > max) {
         this.scrollOffset = max;
      }

   }

   private int messageRowHeight(FriendMessage m, class_327 tr) {
      FriendRoomInvitePayload invite = FriendRoomInvitePayload.tryParse(m.body);
      if (invite != null) {
         // A pending card is 62 tall and a resolved one is 74.
         return invite.isPending() ? INVITE_CARD_H : INVITE_CARD_H + INVITE_CARD_STATUS_EXTRA;
      } else {
         // Bubbles leave 70 pixels for the head and margins, and the text wraps 10 narrower for 5
         // pixels of padding on each side. A one-line bubble is 10 + 12 = 22, and three lines give
         // 46.
         int bubbleMax = this.width - 70;
         int lineCount = wrapMessageLines(tr, m.body, bubbleMax - 10).size();
         return Math.max(22, TEXT_BUBBLE_PAD_V + lineCount * TEXT_LINE_H);
      }
   }

   private int computeContentHeight() {
      class_327 tr = class_310.method_1551().field_1772;
      // Starts at 4 to match the 4-pixel bottom inset render uses.
      int h = 4;

      FriendMessage m;
      for(Iterator messageIterator = this.messages.iterator(); messageIterator.hasNext(); h += this.messageRowHeight(m, tr)) {
         m = (FriendMessage)messageIterator.next();
      }

      return h;
   }

   public void render(class_4587 ms, int mouseX, int mouseY) {
      this.inviteHitBoxes.clear();
      RenderUtils.enableScissor(this.x, this.y, this.width, this.height);
      UUID self = MCSRRankedSimulatorClient.LOCAL_PLAYER != null ? MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID() : null;
      // Computed once per frame, before any card is drawn.
      Set<String> actionableInviteIds = this.computeActionableInviteMessageIds(self);
      class_327 tr = class_310.method_1551().field_1772;
      // cy begins 4 pixels above the bottom edge, shifted down by the scroll. Each row subtracts
      // its height before drawing, so cy is that row's top.
      int cy = this.y + this.height - 4 + this.scrollOffset;

      for(int i = this.messages.size() - 1; i >= 0; --i) {
         FriendMessage m = (FriendMessage)this.messages.get(i);
         FriendRoomInvitePayload invite = FriendRoomInvitePayload.tryParse(m.body);
         int rowH = this.messageRowHeight(m, tr);
         cy -= rowH;
         // Rows entirely above or below the panel are skipped. The scissor clips rows that are
         // only partly visible.
         if (cy + rowH >= this.y && cy <= this.y + this.height) {
            boolean mine = m.isMine(self);
            if (invite != null) {
               this.renderInviteCard(ms, tr, m, invite, mine, cy, rowH, mouseX, mouseY, actionableInviteIds.contains(m.messageId));
            } else {
               this.renderTextBubble(ms, tr, m, mine, cy, rowH);
            }
         }
      }

      RenderUtils.disableScissor();
      if (this.peer == null) {
         // Drawn after the scissor is released, placed about the panel centre.
         tr.method_27517(ms, new class_2588("mcsrranked_simulator.friends.chat.select_friend"), this.x + this.width / 2 - 80, this.y + this.height / 2 - 4, -5592406);
      }

   }

   private void renderTextBubble(class_4587 ms, class_327 tr, FriendMessage m, boolean mine, int cy, int rowH) {
      int head = 20;
      int bubbleMax = this.width - 70;
      int maxTextW = bubbleMax - 10;
      List<String> lines = wrapMessageLines(tr, m.body, maxTextW);
      int textW = 0;

      String line;
      // The widest wrapped line sets the bubble width.
      for(Iterator widthIterator = lines.iterator(); widthIterator.hasNext(); textW = Math.max(textW, tr.method_1727(line))) {
         line = (String)widthIterator.next();
      }

      // Example: a widest line of 40 gives a 50-pixel bubble, which is capped at bubbleMax.
      int bubbleW = Math.min(bubbleMax, textW + 10);
      // Own messages put the head at the right with the bubble to its left; the peer's messages
      // are mirrored.
      int headX = mine ? this.x + this.width - head - 6 : this.x + 4;
      int bubbleX = mine ? headX - bubbleW - 4 : headX + head + 4;
      this.drawHead(ms, mine, headX, cy + 3, head);
      int color = mine ? -13809096 : -1339545560;
      class_332.method_25294(ms, bubbleX, cy + 2, bubbleX + bubbleW, cy + rowH - 2, color);
      // Text starts 5 pixels below the row top and advances 12 per line, matching the 10 +
      // 12-per-line row height.
      int textY = cy + 5;

      for(Iterator drawIterator = lines.iterator(); drawIterator.hasNext(); textY += TEXT_LINE_H) {
         String line2 = (String)drawIterator.next();
         tr.method_1720(ms, line2, bubbleX + 5, textY, 16777215);
      }

   }

   /**
    * Always returns at least one line: null or empty input gives one empty line, and a
    * non-positive width returns the body unwrapped.
    */
   private static List<String> wrapMessageLines(class_327 tr, String body, int maxTextWidth) {
      List<String> lines = new ArrayList();
      if (body != null && !body.isEmpty()) {
         if (maxTextWidth <= 0) {
            lines.add(body);
            return lines;
         } else {
            // CRLF and lone CR become LF. The -1 limit keeps trailing empty parts, so "a\n" yields
            // "a" and an empty line.
            String normalized = body.replace("\r\n", "\n").replace('\r', '\n');
            String[] paragraphs = normalized.split("\n", -1);
            String[] parts = paragraphs;
            int partCount = paragraphs.length;

            for(int partIndex = 0; partIndex < partCount; ++partIndex) {
               String para = parts[partIndex];
               if (para.isEmpty()) {
                  lines.add("");
               } else {
                  StringBuilder line = new StringBuilder();
                  int i = 0;

                  // Break per code point once the line would exceed the width
                  while(true) {
                     if (i >= para.length()) {
                        if (line.length() > 0) {
                           lines.add(line.toString());
                        }
                        break;
                     }

                     // Works by code point, so surrogate pairs are never split.
                     int cp = para.codePointAt(i);
                     String ch = new String(Character.toChars(cp));
                     String candidate = line.toString() + ch;
                     // Greedy breaking with no regard to words. If only "ab" of "abc" fits, the
                     // result is "ab" and "c". A single character wider than the limit still gets
                     // its own line, because a break needs a non-empty line.
                     if (tr.method_1727(candidate) > maxTextWidth && line.length() > 0) {
                        lines.add(line.toString());
                        line = new StringBuilder(ch);
                     } else {
                        line.append(ch);
                     }

                     i += Character.charCount(cp);
                  }
               }
            }

            return lines;
         }
      } else {
         lines.add("");
         return lines;
      }
   }

   private void renderInviteCard(class_4587 ms, class_327 tr, FriendMessage m, FriendRoomInvitePayload invite, boolean mine, int cy, int rowH, int mouseX, int mouseY, boolean actionable) {
      int head = 20;
      int headX = mine ? this.x + this.width - head - 6 : this.x + 4;
      int cardX = mine ? this.x + 8 : headX + head + 4;
      // Own cards span from 8 pixels in from the left edge to the head; the peer's cards run from
      // the head to 8 pixels short of the right edge.
      int cardW = mine ? headX - cardX - 4 : this.x + this.width - cardX - 8;
      this.drawHead(ms, mine, headX, cy + 3, head);
      int color = mine ? -13809096 : -1339545560;
      class_332.method_25294(ms, cardX, cy + 2, cardX + cardW, cy + rowH - 2, color);
      // An empty nickname shows as "?". The nickname must be non-null.
      String inviter = invite.inviterNickname.isEmpty() ? "?" : invite.inviterNickname;
      class_2561 line1 = new class_2588("mcsrranked_simulator.friends.invite.card_title", new Object[]{inviter});
      class_2561 line2 = new class_2588("mcsrranked_simulator.friends.invite.card_code", new Object[]{invite.roomCode});
      class_2561 line3 = new class_2588("mcsrranked_simulator.friends.invite.card_mode", new Object[]{invite.modeLabel});
      tr.method_27517(ms, line1, cardX + 5, cy + 6, 16777215);
      tr.method_27517(ms, line2, cardX + 5, cy + 18, 16777215);
      tr.method_27517(ms, line3, cardX + 5, cy + 30, 11184810);
      // The hit box is added with the same coordinates the icons are drawn at, so clicks line up
      // with this frame's layout.
      if (!mine && invite.isPending() && actionable) {
         // The accept icon sits 38 and the reject icon 18 pixels in from the card's right edge.
         int acceptX = cardX + cardW - 38;
         int rejectX = cardX + cardW - 18;
         int iconY = cy + INVITE_ICON_Y_OFFSET;
         FriendsUiStyle.drawActionIcon(ms, GuiIdentifiers.FRIEND_CONFIRM, acceptX, iconY, mouseX, mouseY, 687865855, -10066330);
         FriendsUiStyle.drawActionIcon(ms, GuiIdentifiers.FRIEND_CANCEL, rejectX, iconY, mouseX, mouseY, 687865855, -10066330);
         this.inviteHitBoxes.add(new FriendChatPanel.InviteHitBox(m, invite, acceptX, iconY, rejectX, iconY, true, true));
      }

      if (!invite.isPending()) {
         class_2561 status = statusText(invite);
         tr.method_27517(ms, status, cardX + 5, cy + 44, -7798904);
      }

   }

   // Only the latest pending invite per room (from the peer) can be acted on
   private Set<String> computeActionableInviteMessageIds(UUID self) {
      // Room codes are trimmed and uppercased, so " ab1 " and "AB1" are the same room. Messages
      // are scanned oldest first, so later invites overwrite earlier ones, and null or blank codes
      // are never actionable.
      Map<String, String> latestPendingByRoom = new HashMap();
      Iterator messageIterator = this.messages.iterator();

      while(true) {
         FriendMessage m;
         FriendRoomInvitePayload invite;
         String room;
         do {
            do {
               do {
                  if (!messageIterator.hasNext()) {
                     return new HashSet(latestPendingByRoom.values());
                  }

                  m = (FriendMessage)messageIterator.next();
               } while(m.isMine(self));

               invite = FriendRoomInvitePayload.tryParse(m.body);
            } while(invite == null);
         } while(!invite.isPending());

         room = invite.roomCode == null ? "" : invite.roomCode.trim().toUpperCase(Locale.ROOT);
         if (!room.isEmpty()) {
            latestPendingByRoom.put(room, m.messageId);
         }
      }
   }

   private static class_2561 statusText(FriendRoomInvitePayload invite) {
      // The match ignores case, and an unknown status gives empty text. status must be non-null.
      switch(invite.status.toLowerCase(Locale.ROOT)) {
      case "accepted":
         return new class_2588("mcsrranked_simulator.friends.invite.card_accepted");
      case "rejected":
         return new class_2588("mcsrranked_simulator.friends.invite.card_rejected");
      case "expired":
         return new class_2588("mcsrranked_simulator.friends.invite.card_expired");
      case "invalid":
         return new class_2588("mcsrranked_simulator.friends.invite.card_invalid");
      default:
         return new class_2585("");
      }
   }

   private void drawHead(class_4587 ms, boolean mine, int headX, int headY, int head) {
      // The bot head is used only for the peer's side, and only when the peer is the official
      // account.
      if (!mine && this.peer != null && OfficialMessagesBot.isOfficial(this.peer)) {
         RenderUtils.renderOfficialBotHead(ms, headX, headY, head, head);
      } else {
         UUID self = MCSRRankedSimulatorClient.LOCAL_PLAYER != null ? MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID() : null;
         // Other peers get their own head on their side and the local player gets theirs. Without
         // a local player, own rows draw no head.
         if (this.peer != null && !mine) {
            RenderUtils.renderPlayerHead(this.peer, ms, headX, headY, head, head);
         } else if (self != null) {
            RenderUtils.renderPlayerHead(self, ms, headX, headY, head, head);
         }

      }
   }

   public interface InviteActionHandler {
      void onAccept(FriendMessage message, FriendRoomInvitePayload invite);

      void onReject(FriendMessage message, FriendRoomInvitePayload invite);
   }

   /**
    * Holds both icon positions for one card, with a flag for each; render always sets both flags
    * to true.
    */
   private static final class InviteHitBox {
      final FriendMessage message;
      final FriendRoomInvitePayload invite;
      final int acceptX;
      final int acceptY;
      final int rejectX;
      final int rejectY;
      final boolean accept;
      final boolean reject;

      InviteHitBox(FriendMessage message, FriendRoomInvitePayload invite, int acceptX, int acceptY, int rejectX, int rejectY, boolean accept, boolean reject) {
         this.message = message;
         this.invite = invite;
         this.acceptX = acceptX;
         this.acceptY = acceptY;
         this.rejectX = rejectX;
         this.rejectY = rejectY;
         this.accept = accept;
         this.reject = reject;
      }
   }
}
