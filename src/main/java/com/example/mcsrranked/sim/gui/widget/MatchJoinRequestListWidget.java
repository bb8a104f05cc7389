/*
 * Shows one row per player whose join request is pending. Each row has a head, a nickname and
 * accept/reject image buttons. refresh syncs the rows with the room's pending list, matching
 * players by UUID. Answering a row sends the result and removes that row at once. newRequest
 * records whether onReceivedRequest added a row since the last refresh, so the screen can flag
 * unseen requests.
 */
package com.example.mcsrranked.sim.gui.widget;

import com.example.mcsrranked.sim.gui.GuiIdentifiers;
import com.example.mcsrranked.sim.gui.screen.MatchRoomScreen;
import com.example.mcsrranked.sim.gui.util.BasePlayerRender;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.example.mcsrranked.sim.local.LocalRankedSimulator;
import com.example.mcsrranked.sim.model.OnlineMatch;
import com.example.mcsrranked.sim.model.OnlinePlayer;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_4587;

/**
 * Players asking to join a join-request room, each with accept and reject buttons
 * (p$req_result uuid, bool).
 */
public class MatchJoinRequestListWidget extends class_4265<MatchJoinRequestListWidget.RequestEntry> implements RankedEntryListWidget {
    /**
     * Set by onReceivedRequest and cleared at the end of every refresh.
     */
    private boolean newRequest;

    public MatchJoinRequestListWidget(class_310 client, MatchRoomScreen screen) {
        super(client, screen.field_22789, screen.field_22790, 52, screen.field_22790 - 30, 24);
    }

    /** Drops rows no longer pending and adds pending players not listed yet. Null empties the list. */
    public void refresh(OnlineMatch match) {
        if (match == null) {
            this.method_25339();
            return;
        }
        // Existing rows whose player UUID is still in the pending list are kept as the same
        // objects, buttons included. The rows are replaced only when at least one row drops out.
        // For example, with rows A, B, C and pending B, C, D, the kept rows are B and C.
        List<OnlinePlayer> pending = match.getPendingPlayers();
        List<RequestEntry> kept = new ArrayList<>();
        for (RequestEntry entry : this.method_25396()) {
            for (OnlinePlayer p : pending) {
                if (p.getUUID().equals(entry.onlinePlayer.getUUID())) {
                    kept.add(entry);
                    break;
                }
            }
        }
        if (kept.size() != this.method_25396().size()) {
            this.method_25314(kept);
        }
        // Pending players not among the kept rows get new rows. In the example above, D is
        // appended after B and C.
        for (OnlinePlayer p : pending) {
            if (kept.stream().noneMatch(e -> e.onlinePlayer.getUUID().equals(p.getUUID()))) {
                onReceivedRequest(p);
            }
        }
        // refresh runs while the request page is shown, so what it lists counts as seen.
        this.newRequest = false;
    }

    public boolean hasNewRequest() {
        return this.newRequest;
    }

    /**
     * Appends without checking for an existing row; refresh calls it only for players that are not
     * yet listed.
     */
    public void onReceivedRequest(OnlinePlayer player) {
        this.method_25321(new RequestEntry(player));
        this.newRequest = true;
    }

    /**
     * No rows are removed here. They go on a later refresh, once they are no longer pending.
     */
    public void acceptAll() {
        LocalRankedSimulator.getInstance().emit("p$req_result_all", true);
    }

    /**
     * The UUID is sent as a string together with the decision. The row is then dropped locally,
     * without waiting for the pending list to change.
     */
    private void answer(RequestEntry entry, boolean accept) {
        LocalRankedSimulator.getInstance().emit("p$req_result", entry.onlinePlayer.getUUID().toString(), accept);
        List<RequestEntry> rest = new ArrayList<>(this.method_25396());
        rest.remove(entry);
        this.method_25314(rest);
    }

    public class RequestEntry extends class_4265.class_4266<RequestEntry> {
        public final OnlinePlayer onlinePlayer;
        private final FreeSizeTexturedButtonWidget acceptButton;
        private final FreeSizeTexturedButtonWidget rejectButton;

        /**
         * Each button's handler captures this entry, so answer knows which player and which row
         * are meant. Both buttons stretch a whole 16x16 texture over 20x20.
         */
        RequestEntry(OnlinePlayer onlinePlayer) {
            this.onlinePlayer = onlinePlayer;
            this.acceptButton = new FreeSizeTexturedButtonWidget(0, 0, 20, 20, 0, 0, 16, 16, GuiIdentifiers.FRIEND_CONFIRM, 16, 16,
                    b -> answer(this, true));
            this.rejectButton = new FreeSizeTexturedButtonWidget(0, 0, 20, 20, 0, 0, 16, 16, GuiIdentifiers.FRIEND_CANCEL, 16, 16,
                    b -> answer(this, false));
        }

        @Override
        public List<? extends class_364> method_25396() {
            return Lists.newArrayList(this.acceptButton, this.rejectButton);
        }

        @Override
        public void method_25343(class_4587 matrices, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float delta) {
            // The 16 px head sits 2 px below the row top.
            RenderUtils.renderPlayerHead(this.onlinePlayer, matrices, x, y + 2, 16, 16);
            BasePlayerRender.renderNickname(matrices, x + 20, y + 6, this.onlinePlayer);
            // The buttons are right-aligned, reject last, with a 2 px gap. In a row 220 wide,
            // accept spans x+176 to x+196 and reject spans x+198 to x+218.
            this.acceptButton.field_22760 = x + width - 44;
            this.acceptButton.field_22761 = y;
            this.rejectButton.field_22760 = x + width - 22;
            this.rejectButton.field_22761 = y;
            this.acceptButton.method_25394(matrices, mouseX, mouseY, delta);
            this.rejectButton.method_25394(matrices, mouseX, mouseY, delta);
        }
    }
}
