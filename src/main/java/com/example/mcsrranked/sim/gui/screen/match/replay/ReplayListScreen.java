/*
 * Shows the local replay files as a list that can be searched and selected, with buttons to edit,
 * delete, watch or download replays. The inner ReplayListWidget keeps each loaded file as a pair
 * of the file and a flag saying whether an entry for it has been added, plus a set of selected
 * files. filter clears the entries. It then either resets every flag or, when loading, rescans all
 * files on a background executor. tick adds an entry for each unflagged file whose name matches
 * searchQuery. Because loading is asynchronous, method_25393 calls tick on the list every tick, so
 * files found later still appear. Clicks change the selection and then call onSelectEntry, which
 * enables or disables the buttons by how many files are selected.
 */
package com.example.mcsrranked.sim.gui.screen.match.replay;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.gui.RankedScreenTexts;
import com.example.mcsrranked.sim.gui.screen.UserMatchListScreen;
import com.example.mcsrranked.sim.gui.util.TimeFormatUtils;
import com.example.mcsrranked.sim.gui.widget.RankedEntryListWidget;
import com.example.mcsrranked.sim.model.BasePlayer;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.file.ReplayRecordFile;
import com.google.common.collect.Lists;
import com.redlimerl.speedrunigt.timer.InGameTimerUtils;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5348;

import org.jetbrains.annotations.Nullable;

public class ReplayListScreen extends RankedScreen {
    /**
     * Starts null and is handed to the new widget on each run of method_25426, so a rebuild keeps
     * the loaded files and the selection instead of scanning again.
     */
    private ReplayListWidget replayListWidget = null;
    private class_342 searchBox;
    /**
     * Always stored lowercased. It outlives re-inits and is written back into searchBox, and tick
     * matches file names against it.
     */
    private String searchQuery = "";
    private class_4185 editButton;
    private class_4185 deleteButton;
    private class_4185 playButton;
    private class_4185 downloadButton;
    private class_4185 doneButton;
    /**
     * Set by a hovered entry while the list is drawn, then drawn and reset to null at the end of
     * method_25394, so a tooltip lasts only for frames in which some entry is hovered.
     */
    private List<class_5348> tooltips = null;

    public ReplayListScreen(class_437 parent) {
        super(parent, new class_2588("projectelo.title.my_replays"));
    }

    @Override
    protected void method_25426() {
        assert this.field_22787 != null;
        this.field_22787.field_1774.method_1462(true);

        // Top 48 and bottom height - 56 leave room for the search box above and the two button
        // rows below, and 32 is the height of each entry.
        this.replayListWidget = new ReplayListWidget(this.field_22787, this.field_22789, this.field_22790, 48, this.field_22790 - 56, 32, this.replayListWidget);
        this.searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 125, 22, 250, 20, null, new class_2588("projectelo.text.search_replay"));
        // Each change lowercases the text and refilters without reloading. The search_replay hint
        // plus "..." goes to method_1887 only while the query is empty, and an empty string goes
        // otherwise.
        this.searchBox.method_1863(string -> {
            searchQuery = string.toLowerCase(Locale.ROOT);
            replayListWidget.filter(false);
            searchBox.method_1887(searchQuery.isEmpty() ? class_1074.method_4662("projectelo.text.search_replay") + "..." : "");
        });
        this.searchBox.method_1852(searchQuery);

        this.method_25429(this.replayListWidget);
        this.method_20085(this.searchBox);
        this.method_25429(this.searchBox);

        // Actions
        this.editButton = this.method_25411(new class_4185(this.field_22789 / 2 - 154, this.field_22790 - 28, 72, 20, RankedScreenTexts.EDIT.text(), button -> {
            if (this.replayListWidget != null) {
                ReplayListWidget.Entry entry = this.replayListWidget.getSingleSelectedEntry();
                if (entry != null) {
                    entry.edit();
                }
            }
        }));
        this.deleteButton = this.method_25411(new class_4185(this.field_22789 / 2 - 76, this.field_22790 - 28, 72, 20, RankedScreenTexts.DELETE.text(), button -> deleteSelectedReplays()));
        // Needs exactly one selected file with an entry in the current list before it starts
        // playback.
        this.playButton = this.method_25411(new class_4185(this.field_22789 / 2 + 4, this.field_22790 - 52, 150, 20, new class_2588("projectelo.button.watch_replay"), button -> {
            if (this.replayListWidget != null && this.replayListWidget.getSelectedCount() == 1) {
                ReplayListWidget.Entry entry = this.replayListWidget.getSingleSelectedEntry();
                if (entry != null) {
                    entry.play();
                }
            }
        }));
        // Opens the match list for the local player. The second lambda draws the
        // download_replay.description text at the mouse position.
        this.downloadButton = this.method_25411(new class_4185(this.field_22789 / 2 - 154, this.field_22790 - 52, 150, 20, new class_2588("projectelo.button.download_replay"), button -> openScreen(new UserMatchListScreen(this, MCSRRankedSimulatorClient.LOCAL_PLAYER)), (button, matrices, mouseX, mouseY) -> method_25424(matrices, new class_2588("projectelo.button.download_replay.description"), mouseX, mouseY)));
        this.doneButton = this.method_25411(new class_4185(this.field_22789 / 2 + 82, this.field_22790 - 28, 72, 20, RankedScreenTexts.DONE.text(), button -> this.method_25419()));

        // Sets the first button states, so a selection carried over from the old widget takes
        // effect at once.
        this.onSelectEntry();
    }

    /**
     * A single selection goes through that entry's own confirm screen. Two or more go through one
     * confirm screen that shows the count, for example 3 for three selected files.
     */
    private void deleteSelectedReplays() {
        if (this.replayListWidget == null) return;
        Set<ReplayRecordFile> selected = this.replayListWidget.getSelectedReplays();
        if (selected.isEmpty()) return;

        if (selected.size() == 1) {
            ReplayListWidget.Entry entry = this.replayListWidget.getSingleSelectedEntry();
            if (entry != null) entry.delete();
            return;
        }

        int count = selected.size();
        // selected is a read-only view of the live set, not a copy. deleteReplays reads it in its
        // loop and its removeIf before it clears selectedReplays.
        this.openScreen(new ReplayDeleteConfirmScreen(
                this,
                new class_2588("projectelo.text.confirm_delete_replays", count).method_27695(class_124.field_1061, class_124.field_1067),
                () -> this.replayListWidget.deleteReplays(selected)
        ));
    }

    /**
     * With 0 selected only download and done get true; with 1 all five buttons do; with 2 or more
     * only delete and done do.
     */
    public void onSelectEntry() {
        if (this.replayListWidget == null) return;
        int count = this.replayListWidget.getSelectedCount();
        boolean multi = count >= 2;
        boolean hasAny = count >= 1;
        this.deleteButton.field_22763 = hasAny;
        this.doneButton.field_22763 = true;
        this.editButton.field_22763 = hasAny && !multi;
        this.playButton.field_22763 = hasAny && !multi;
        this.downloadButton.field_22763 = !multi;
    }

    public class ReplayListWidget extends class_4280<ReplayListWidget.Entry> implements RankedEntryListWidget {
        /**
         * Copy-on-write because the background scan appends pairs while tick iterates on the
         * client thread; each iteration walks a snapshot. The Boolean is true once an Entry for
         * that file has been added since the last filter.
         */
        private final CopyOnWriteArrayList<Pair<ReplayRecordFile, Boolean>> replayFiles;
        /**
         * Insertion order is kept. getSingleSelectedEntry takes the only member by iterator when
         * the size is 1.
         */
        private final Set<ReplayRecordFile> selectedReplays = new LinkedHashSet<>();

        public ReplayListWidget(class_310 minecraftClient, int width, int height, int top, int bottom, int itemHeight, ReplayListWidget oldWidget) {
            super(minecraftClient, width, height, top, bottom, itemHeight);
            // A first open (oldWidget null) loads. A re-init after files have arrived shares the
            // same list object and copies the selection. An old list that is still empty triggers
            // a fresh load.
            boolean needLoad = oldWidget == null || oldWidget.replayFiles.isEmpty();
            this.replayFiles = needLoad ? new CopyOnWriteArrayList<>() : oldWidget.replayFiles;
            if (!needLoad) {
                this.selectedReplays.addAll(oldWidget.selectedReplays);
            }
            this.filter(needLoad);
        }

        /**
         * A read-only view, so callers see later changes to the selection.
         */
        public Set<ReplayRecordFile> getSelectedReplays() {
            return Collections.unmodifiableSet(selectedReplays);
        }

        public int getSelectedCount() {
            return selectedReplays.size();
        }

        /**
         * Matches by reference. Entries wrap the same ReplayRecordFile objects held in
         * replayFiles, and a selected file that the search hides has no entry, so this returns
         * null for it.
         */
        public Entry getSingleSelectedEntry() {
            if (selectedReplays.size() != 1) return null;
            ReplayRecordFile file = selectedReplays.iterator().next();
            for (Entry entry : this.method_25396()) {
                if (entry.getReplayRecordFile() == file) return entry;
            }
            return null;
        }

        public boolean isReplaySelected(ReplayRecordFile file) {
            return file != null && selectedReplays.contains(file);
        }

        /**
         * Replaces the whole selection with this entry's file, or leaves it empty when entry is
         * null.
         */
        private void selectSingle(Entry entry) {
            selectedReplays.clear();
            if (entry != null) selectedReplays.add(entry.getReplayRecordFile());
            this.method_25313(entry);
        }

        /**
         * Flips this file's membership. method_25313 still receives the entry when the click
         * removes it.
         */
        private void toggleMultiSelect(Entry entry) {
            if (entry == null) return;
            ReplayRecordFile file = entry.getReplayRecordFile();
            if (selectedReplays.contains(file)) selectedReplays.remove(file);
            else selectedReplays.add(file);
            this.method_25313(entry);
        }

        /**
         * A file whose delete throws is only logged; the loop still goes on to the rest, and a
         * file that is still on disk stays in the list.
         */
        void deleteReplays(Collection<ReplayRecordFile> files) {
            if (files == null || files.isEmpty()) return;
            for (ReplayRecordFile file : files) {
                try {
                    Files.delete(file.getFile().toPath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            this.replayFiles.removeIf(pair -> files.contains(pair.first) && !Files.exists(pair.first.getFile().toPath()));
            // Clearing must come after removeIf, because files may be the view of selectedReplays
            // and would be empty after the clear. filter(false) then rebuilds entries from the
            // remaining pairs.
            this.selectedReplays.clear();
            this.filter(false);
            ReplayListScreen.this.onSelectEntry();
        }

        @Override
        public boolean method_25316() {
            return ReplayListScreen.this.method_25399() == this;
        }

        @Override
        protected int method_25329() {
            return super.method_25329() + 20 + 5;
        }

        @Override
        public int method_25322() {
            return super.method_25322() + 50;
        }

        /**
         * On load, pairs and selection are cleared before the scan is submitted, and the scan
         * appends each found file as an unflagged pair. Otherwise every flag is reset so that
         * matching files get entries again. The immediate tick adds whatever is already loaded;
         * files that arrive later are added by later ticks.
         */
        public void filter(boolean load) {
            this.method_25339();

            if (load) {
                this.replayFiles.clear();
                this.selectedReplays.clear();
                MCSRRankedSimulatorClient.THREAD_EXECUTOR.submit(() -> ReplayManager.getAllReplayFiles(replayFile -> this.replayFiles.add(new Pair<>(replayFile, false))));
            } else {
                for (Pair<ReplayRecordFile, Boolean> replayFile : replayFiles) {
                    replayFile.second = false;
                }
            }

            this.tick();
            this.method_25307(0);
        }

        /**
         * Flagged pairs are skipped, so a file never gets two entries in one pass, and a pair that
         * doesn't match stays unflagged and is checked again next call. A name matches if the
         * query is empty, contains the name, or is contained in it. For example, the query "run"
         * matches "speedrun", and the query "replay12" matches "replay1".
         */
        public void tick() {
            for (Pair<ReplayRecordFile, Boolean> replayFilePair : replayFiles) {
                if (replayFilePair.second) continue;

                String name = replayFilePair.first.getName().toLowerCase(Locale.ROOT);
                if (ReplayListScreen.this.searchQuery.isEmpty() || ReplayListScreen.this.searchQuery.contains(name) || name.contains(ReplayListScreen.this.searchQuery)) {
                    replayFilePair.second = true;
                    this.method_25321(new Entry(replayFilePair.first));
                }
            }
        }

        @Nullable
        public class_364 method_25399() {
            return super.method_25336();
        }

        public class Entry extends class_4280.class_4281<ReplayListWidget.Entry> {
            /**
             * Time in milliseconds of the last click that selected or toggled this entry; 0 means
             * never.
             */
            private long lastClicked = 0;
            private final ReplayRecordFile replayRecordFile;

            public Entry(ReplayRecordFile replayRecordFile) {
                this.replayRecordFile = replayRecordFile;
            }

            public ReplayRecordFile getReplayRecordFile() {
                return this.replayRecordFile;
            }

            @Override
            public void method_25343(class_4587 matrices, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                // Four 1-pixel white lines outline the entry. With x=100, y=50, width 200 and
                // height 32, the box runs from (98,49) to (302,81).
                if (ReplayListWidget.this.isReplaySelected(this.replayRecordFile)) {
                    int selLeft = x - 2;
                    int selTop = y - 1;
                    int selRight = x + entryWidth + 2;
                    int selBottom = y + entryHeight - 1;
                    class_332.method_25294(matrices, selLeft, selTop, selRight, selTop + 1, 0xFFFFFFFF);
                    class_332.method_25294(matrices, selLeft, selBottom - 1, selRight, selBottom, 0xFFFFFFFF);
                    class_332.method_25294(matrices, selLeft, selTop, selLeft + 1, selBottom, 0xFFFFFFFF);
                    class_332.method_25294(matrices, selRight - 1, selTop, selRight, selBottom, 0xFFFFFFFF);
                }

                String fullText = this.replayRecordFile.getName();
                // A name that fits whole is drawn as is; otherwise the ellipsis width is reserved
                // on every character so the cut text and the ellipsis fit together.
                int maxWidth = entryWidth - 8;
                String ellipsis = "…";
                int ellipsisWidth = field_22793.method_1727(ellipsis);
                StringBuilder visibleText = new StringBuilder();
                int currentWidth = 0;
                boolean trimmed = false;
                boolean fits = field_22793.method_1727(fullText) <= maxWidth;
                // Worked case: maxWidth 100, an ellipsis 6 wide and every character 6 wide.
                // Character 15 still passes (84+6+6=96), but character 16 fails (90+12=102), so 15
                // characters plus the ellipsis come to 96.
                for (int i = 0; i < fullText.length(); i++) {
                    String ch = String.valueOf(fullText.charAt(i));
                    int charWidth = field_22793.method_1727(ch);
                    if (!fits && currentWidth + charWidth + ellipsisWidth > maxWidth) {
                        trimmed = true;
                        break;
                    }
                    visibleText.append(ch);
                    currentWidth += charWidth;
                }
                if (trimmed) visibleText.append(ellipsis);

                ReplayListWidget.this.method_27535(matrices, field_22793, new class_2585(visibleText.toString()), x + 2, y + 4, 16777215);
                class_5250 metaLine = new class_2585("")
                        .method_10852(new class_2585(TimeFormatUtils.timeToDurationFormat(this.replayRecordFile.getFile().lastModified())).method_27692(class_124.field_1062))
                        .method_27693(" - ")
                        .method_10852(new class_2588(this.replayRecordFile.getMeta().getMatchType().getKey()).method_27692(class_124.field_1077));
                // The second line sits 12 pixels above the entry bottom, at y+20 for a height of
                // 32. It shows the file's last-modified time and the match type text.
                ReplayListWidget.this.method_27535(matrices, field_22793, metaLine, x + 2, y - 3 + entryHeight - 9, 16777215);

                // Only the hovered entry builds tooltip lines, and the outer method_25394 draws
                // them after everything else. A winner UUID that matches no player shows "[None]".
                if (hovered) {
                    ArrayList<class_5348> targetTooltips = Lists.newArrayList();
                    targetTooltips.add(new class_2588("projectelo.text.match_date").method_27692(class_124.field_1054).method_10852(new class_2585(": " + TimeFormatUtils.timeToDurationFormat(this.replayRecordFile.getMeta().getDate().getTime())).method_27692(class_124.field_1068)));
                    targetTooltips.add(new class_2588("projectelo.text.match.final_time").method_27692(class_124.field_1054).method_10852(new class_2585(": " + InGameTimerUtils.timeToStringFormat(this.replayRecordFile.getMeta().getResult().getTime())).method_27692(class_124.field_1068)));
                    BasePlayer winner = null;
                    for (BasePlayer player : this.replayRecordFile.getMeta().getPlayers()) {
                        if (player.getUUID().equals(this.replayRecordFile.getMeta().getResult().getWinner())) {
                            winner = player;
                            break;
                        }
                    }
                    targetTooltips.add(new class_2588("projectelo.text.match.winner").method_27692(class_124.field_1054).method_10852(new class_2585(": " + (winner == null ? "[None]" : winner.getNickname())).method_27692(class_124.field_1068)));
                    tooltips = targetTooltips;
                }
            }

            @Override
            public boolean method_25402(double mouseX, double mouseY, int button) {
                // When class_437.method_25441() is true, the click only toggles this file and
                // records the time, so a plain click within 500 ms afterwards plays the replay.
                if (class_437.method_25441()) {
                    ReplayListWidget.this.toggleMultiSelect(this);
                    ReplayListScreen.this.onSelectEntry();
                    this.lastClicked = System.currentTimeMillis();
                    return true;
                }

                // A plain click within 500 ms of the last recorded one plays without changing the
                // selection. Clicks at t=0 and t=400 play, and clicks at t=0 and t=600 reselect
                // instead. A playing click leaves lastClicked unchanged, so a third click at t=450
                // also plays.
                if (System.currentTimeMillis() - this.lastClicked <= 500) {
                    this.play();
                    return true;
                }

                this.lastClicked = System.currentTimeMillis();
                ReplayListWidget.this.selectSingle(this);
                ReplayListScreen.this.onSelectEntry();
                return true;
            }

            public void edit() {
                ReplayListScreen.this.openScreen(new ReplayEditScreen(ReplayListScreen.this, this.replayRecordFile));
            }

            /**
             * Opens the confirm screen with a callback that deletes only this entry's file through
             * deleteReplays.
             */
            public void delete() {
                ReplayListScreen.this.openScreen(new ReplayDeleteConfirmScreen(
                        ReplayListScreen.this,
                        this.replayRecordFile,
                        () -> ReplayListWidget.this.deleteReplays(Collections.singleton(this.replayRecordFile))
                ));
            }

            /**
             * Hands this screen and the file to ReplayManager.playReplayProcessor.
             */
            public void play() {
                ReplayManager.playReplayProcessor(ReplayListScreen.this, this.replayRecordFile);
            }
        }

        /**
         * first is fixed. second is the mutable "entry added" flag that filter and tick rewrite.
         */
        private class Pair<T, R> {
            private final T first;
            private R second;

            Pair(T first, R second) {
                this.first = first;
                this.second = second;
            }
        }
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The list and search box are drawn before super, the title after it, and tooltips last so
        // they sit on top.
        this.method_25420(matrices);
        this.replayListWidget.method_25394(matrices, mouseX, mouseY, delta);
        this.searchBox.method_25394(matrices, mouseX, mouseY, delta);

        super.method_25394(matrices, mouseX, mouseY, delta);
        drawCenteredTextWithShadow(matrices, this.field_22793, this.method_25440(), this.field_22789 / 2, 8, 16777215);

        if (this.tooltips != null) {
            this.method_25417(matrices, this.tooltips, mouseX, mouseY);
            this.tooltips = null;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.searchBox.method_1865();
        // Picks up pairs appended by the background scan since the last tick.
        this.replayListWidget.tick();
    }
}
