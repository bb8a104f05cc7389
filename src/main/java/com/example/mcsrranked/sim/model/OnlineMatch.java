/*
 * Holds the client-side state of one match room: players, host and co-hosts, options, status, the
 * ready set, per-player play logs, split timelines, voting and seed data, and replay recording.
 * Players enter through the constructor or addPlayer, which give each a PlayLog and, for the local
 * non-spectator non-bot player, a replay tracker; removePlayer undoes all three. Split updates
 * feed both the player's PlayLog and the shared timeline list, then recompute the run timer's
 * session limit. prepareForRematch, prepareReturnToLobby, reset and prepareForWorldReset each
 * clear a different subset of this state between rounds. Incoming replay chunks are decrypted only
 * to check their owner, then appended to a temp file through a chain of async writes that
 * closeReplayStream and awaitReplayWrites wait on.
 */
package com.example.mcsrranked.sim.model;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.MCSRRankedSimulatorMod;
import com.example.mcsrranked.sim.client.RankedClientUtils;
import com.example.mcsrranked.sim.local.RankedSeedPoolService;
import com.example.mcsrranked.sim.model.gamemode.ScoutRouteGameMode;
import com.example.mcsrranked.sim.replay.Replay;
import com.example.mcsrranked.sim.replay.ReplayProcessor;
import com.example.mcsrranked.sim.replay.file.ReplayManager;
import com.example.mcsrranked.sim.replay.tracking.OpponentPlayerTracker;
import com.example.mcsrranked.sim.util.UuidUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.crypto.SecretKey;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;

import org.apache.commons.io.FileUtils;

/**
 * Most fields are plain and unsynchronized; only the join-order map, the play logs and the
 * announced timeline types use concurrent collections.
 */
public class OnlineMatch {

    private final MatchType type;
    private final String code;
    private final List<OnlinePlayer> players;
    private OnlinePlayer hostPlayer;
    private final Set<OnlinePlayer> coHosts;
    private final int maxPlayers;
    private final PlayerPermission permission;
    private MatchOption option;
    private final OnlineQueue queue;
    /**
     * A new match starts in QUEUE; prepareForRematch moves it to COUNTDOWN and
     * prepareReturnToLobby to IDLE.
     */
    private MatchStatus status = MatchStatus.QUEUE;
    private boolean readyToStart;
    private boolean chatDisabled;
    private boolean notifyChat;
    private boolean joinRequest;
    private boolean updated;
    /**
     * Mirrors whichever end time was last passed to setEachTime, whatever status it was stored
     * under.
     */
    private long countdownEndMs;
    /**
     * End time in epoch milliseconds per status; getRemainStartTimeSec reads the COUNTDOWN entry
     * during COUNTDOWN and the RUNNING entry during START_GEN.
     */
    private final Map<MatchStatus, Long> eachSystemTime = new EnumMap<>(MatchStatus.class);
    private long startTimeMs;
    private boolean timerStarted;
    private boolean localCompleted;
    private boolean localForfeited;
    private OnlineMatchResult result;
    private final List<OnlinePlayer> pendingPlayers = new ArrayList<>();
    private final Set<UUID> readyPlayers = new HashSet<>();
    /** プレイヤーごとの参加順（参加時に採番する連番）。 */
    private final ConcurrentHashMap<UUID, Long> playerJoinedAtMs = new ConcurrentHashMap<>();
    /**
     * Shared counter for join order; the first player added gets 1, so 0 from getPlayerJoinedAtMs
     * means the player never went through addPlayer, which includes players passed to the
     * constructor.
     */
    private final AtomicLong playerJoinSeq = new AtomicLong();
    /**
     * One PlayLog per player UUID; getPlayLog, updateSplit and updateWorldGenProgress create
     * missing entries on demand.
     */
    private final ConcurrentHashMap<UUID, PlayLog> playLogs = new ConcurrentHashMap<>();
    /**
     * Every split passed to updateSplit appends a row here in call order; rematch, lobby return
     * and reset clear it.
     */
    private final List<MatchTimeline> timelines = new ArrayList<>();
    /** 通知済みとして記録されたタイムライン種別。 */
    private final Set<String> announcedTimelineTypes = ConcurrentHashMap.newKeySet();
    /**
     * -1 means no override, so getVoteType derives the value from host status, elapsed time and
     * seed-change rules.
     */
    private int voteType = -1;
    private boolean voteStarted;
    private boolean voteWaitingOpponent;
    /**
     * Together with voteTryCount this drives the back-off in getNextVoteAvailableTime; while
     * either is unset the stored nextVoteAvailableTime is returned instead.
     */
    private long lastVoteTime;
    private int voteTryCount;
    private long nextVoteAvailableTime;
    private boolean paused;
    private boolean blockBehaviors;
    private boolean seedChangeRestart;
    /**
     * Only one input to canSeedChange(); the game mode must also allow seed changes.
     */
    private boolean canSeedChange = true;

    private boolean privateSeedResolving;

    /** プライベートルームで今回シード解決を担当するプレイヤーの UUID（未指定ならホスト）。 */
    private UUID privateSeedResolverUuid;
    private boolean outerEndSpawnApplied;
    private boolean negativeEloOuterEndEasterEgg;
    private OverworldSeedType currentSeedType = OverworldSeedType.UNKNOWN;
    private BastionSeedType currentBastionType = BastionSeedType.UNKNOWN;
    private String rankedSeedId = "";
    private int referenceMatchId;
    /**
     * Reference data from setRankedSeedContext, already filtered down to nodes that apply to this
     * match.
     */
    private List<SimMatchTimeline> referenceTimelines = Collections.emptyList();
    private Map<UUID, Integer> referencePlayerElos = Collections.emptyMap();

    /**
     * Seeds actually used for the worlds, stored by setAppliedWorldSeeds and zeroed only by reset.
     */
    private long appliedOverworldSeed;
    private long appliedNetherSeed;
    private long appliedTheEndSeed;
    private long appliedRngSeed;
    /** 適用されたランクシードのスナップショット。 */
    private boolean hasAuthoritativeRankedSeed;
    /**
     * The flag alone is not enough for hasAuthoritativeRankedSeed(); the source match id must also
     * be positive.
     */
    private int authoritativeSourceMatchId;
    private long authoritativeOverworldSeed;
    private long authoritativeNetherSeed;
    private long authoritativeTheEndSeed;
    private long authoritativeRngSeed;
    /**
     * Seconds after startTimeMs from which a non-host gets vote type 1; rematch, lobby return and
     * reset restore 270.
     */
    private int drawVoteTime = 270;
    /**
     * Absolute deadline in epoch milliseconds set by setForfeitTimer, or null when none is
     * running.
     */
    private Long forfeitTimer;
    /**
     * Time of the first COMPLETE_MATCH split; stays null until then and feeds the time-attack cap
     * in getTimeLimitMs.
     */
    private Long firstCompletionTimeMs;
    /**
     * Extra time on top of the option's time limit, always a non-negative whole number of seconds
     * in milliseconds.
     */
    private long timeAdditionMs;
    private final RunTimer runTimer = new RunTimer();
    private final Replay replay;
    /**
     * Opened lazily in append mode by appendReplayRecording and closed by closeReplayStream or
     * prepareReplayRecording.
     */
    private FileOutputStream replayStream;
    /**
     * Tail of the chain of pending replay writes; each new write is queued behind it so records
     * land in call order.
     */
    private CompletableFuture<Void> replayFuture;

    /**
     * Copies the player list and co-host set into new collections, so later changes to the
     * caller's collections do not reach this match, and substitutes a fresh MatchOption for a null
     * option. Players given here get a PlayLog and possibly a replay tracker but no join sequence
     * number.
     */
    public OnlineMatch(
            final MatchType type,
            final String code,
            final List<OnlinePlayer> players,
            OnlinePlayer hostPlayer,
            final Set<OnlinePlayer> coHosts,
            String replaySignedKey,
            int maxPlayers,
            PlayerPermission permission,
            MatchOption option,
            OnlineQueue queue
    ) {
        this.type = type;
        this.code = code;
        this.players = new ArrayList<>(players);
        this.hostPlayer = hostPlayer;
        this.coHosts = new HashSet<>(coHosts);
        this.maxPlayers = maxPlayers;
        this.permission = permission;
        this.option = option != null ? option : new MatchOption();
        this.queue = queue;
        this.replay = new Replay(replaySignedKey != null ? replaySignedKey : "");
        for (OnlinePlayer player : this.players) {
            this.playLogs.putIfAbsent(player.getUUID(), new PlayLog());
            this.registerReplayTracker(player);
        }
    }

    /**
     * Only the local player, and only when not a spectator or bot, gets a tracker; the
     * existing-tracker check makes the repeated calls from the constructor, addPlayer, reset and
     * updateReplay add it at most once.
     */
    private void registerReplayTracker(final OnlinePlayer player) {
        if (player == null || player.isSpectator() || player.isBot() || !player.isMe()) {
            return;
        }
        if (this.replay.getReplayProcessor().getTracker(player.getUUID()).isPresent()) {
            return;
        }
        this.replay.addOpponentPlayer(BasePlayer.fromOnlinePlayer(player));
    }

    public void setAppliedWorldSeeds(long overworld, long nether, long theEnd, long rng) {
        this.appliedOverworldSeed = overworld;
        this.appliedNetherSeed = nether;
        this.appliedTheEndSeed = theEnd;
        this.appliedRngSeed = rng;
    }

    public long getAppliedOverworldSeed() {
        return this.appliedOverworldSeed;
    }

    public long getAppliedNetherSeed() {
        return this.appliedNetherSeed;
    }

    public long getAppliedTheEndSeed() {
        return this.appliedTheEndSeed;
    }

    public long getAppliedRngSeed() {
        return this.appliedRngSeed;
    }

    public boolean hasAuthoritativeRankedSeed() {
        // Both checks are needed because clearAuthoritativeRankedSeed and
        // applyAuthoritativeRankedSeed can leave the id at 0 while other fields change.
        return this.hasAuthoritativeRankedSeed && this.authoritativeSourceMatchId > 0;
    }

    public int getAuthoritativeSourceMatchId() {
        return this.authoritativeSourceMatchId;
    }

    public long getAuthoritativeOverworldSeed() {
        return this.authoritativeOverworldSeed;
    }

    public long getAuthoritativeNetherSeed() {
        return this.authoritativeNetherSeed;
    }

    public long getAuthoritativeTheEndSeed() {
        return this.authoritativeTheEndSeed;
    }

    public long getAuthoritativeRngSeed() {
        return this.authoritativeRngSeed;
    }

    /**
     * ランクシードを記録する。元マッチ ID とオーバーワールドシードが有効な場合はシード情報も更新する。
     */
    public void applyAuthoritativeRankedSeed(
            final int sourceMatchId,
            final long overworld,
            final long nether,
            final long theEnd,
            final long rng,
            final OverworldSeedType ow,
            final BastionSeedType bastion
    ) {
        // The flag is set only for a positive match id and a nonzero overworld seed; for example
        // sourceMatchId 0 stores all the seeds but leaves the flag false and the seed context
        // untouched.
        this.hasAuthoritativeRankedSeed = sourceMatchId > 0 && overworld != 0L;
        this.authoritativeSourceMatchId = sourceMatchId;
        this.authoritativeOverworldSeed = overworld;
        this.authoritativeNetherSeed = nether;
        this.authoritativeTheEndSeed = theEnd;
        this.authoritativeRngSeed = rng;
        if (this.hasAuthoritativeRankedSeed) {
            // Passes an empty seed id and empty reference lists, so any reference timelines and
            // Elos from an earlier context are dropped.
            this.setRankedSeedContext("", sourceMatchId, ow, bastion, Collections.emptyList(), Collections.emptyMap());
        }
    }

    public void clearAuthoritativeRankedSeed() {
        this.hasAuthoritativeRankedSeed = false;
        this.authoritativeSourceMatchId = 0;
        this.authoritativeOverworldSeed = 0L;
        this.authoritativeNetherSeed = 0L;
        this.authoritativeTheEndSeed = 0L;
        this.authoritativeRngSeed = 0L;
    }

    /**
     * Null when there is no local player, in which case updateReplay discards every chunk.
     */
    private static java.util.UUID resolveLocalReplayUuid() {
        return MCSRRankedSimulatorClient.LOCAL_PLAYER != null ? MCSRRankedSimulatorClient.LOCAL_PLAYER.getUUID() : null;
    }

    public MatchType getType() {
        return this.type;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Read-only view over the live list, so it reflects later joins and leaves.
     */
    public List<OnlinePlayer> getPlayers() {
        return Collections.unmodifiableList(this.players);
    }

    /**
     * Builds a new list on each call, keeping join order.
     */
    public List<OnlinePlayer> getPlayersExcludeSpectator() {
        final List<OnlinePlayer> list = new ArrayList<>();
        for (final OnlinePlayer player : this.players) {
            if (!player.isSpectator()) {
                list.add(player);
            }
        }
        return list;
    }

    public OnlinePlayer getHostPlayer() {
        return this.hostPlayer;
    }

    public void setHostPlayer(OnlinePlayer hostPlayer) {
        this.hostPlayer = hostPlayer;
    }

    public MatchOption getOption() {
        return this.option;
    }

    public void setOption(MatchOption option) {
        this.option = option;
    }

    public OnlineQueue getQueue() {
        return this.queue;
    }

    public MatchStatus getStatus() {
        return this.status;
    }

    public void setStatus(MatchStatus status) {
        this.status = status;
    }

    public boolean isReadyToStart() {
        return this.readyToStart;
    }

    public void setReadyToStart(boolean readyToStart) {
        this.readyToStart = readyToStart;
    }

    public boolean isChatDisabled() {
        return this.chatDisabled;
    }

    public void setChatDisabled(boolean chatDisabled) {
        this.chatDisabled = chatDisabled;
    }

    public boolean isNotifyChat() {
        return this.notifyChat;
    }

    public void setNotifyChat(boolean notifyChat) {
        this.notifyChat = notifyChat;
    }

    public boolean isJoinRequest() {
        return this.joinRequest;
    }

    public void setJoinRequest(boolean joinRequest) {
        this.joinRequest = joinRequest;
    }

    public List<OnlinePlayer> getPendingPlayers() {
        return this.pendingPlayers;
    }

    public OnlineMatchResult getResult() {
        return this.result;
    }

    public void setResult(OnlineMatchResult result) {
        this.result = result;
    }

    public long getCountdownEndMs() {
        return this.countdownEndMs;
    }

    /**
     * Returns null when no end time is stored for that status.
     */
    public Long getEachTime(MatchStatus status) {
        return this.eachSystemTime.get(status);
    }

    public void setEachTime(MatchStatus status, long endMs) {
        this.eachSystemTime.put(status, endMs);
        this.countdownEndMs = endMs;
    }

    public void clearEachTime(MatchStatus status) {
        this.eachSystemTime.remove(status);
    }

    public long getStartTimeMs() {
        return this.startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public boolean isTimerStarted() {
        return this.timerStarted;
    }

    public void setTimerStarted(boolean timerStarted) {
        this.timerStarted = timerStarted;
    }

    public boolean isLocalCompleted() {
        return this.localCompleted;
    }

    /**
     * ローカルプレイヤーが完走済みか。
     */
    public boolean hasLocalCompleted() {
        return this.localCompleted;
    }

    /**
     * Counts as forfeited either by the flag or by the local PlayLog's last split being
     * FORFEIT_MATCH, so a forfeit split received without the flag still counts.
     */
    public boolean hasLocalForfeited() {
        if (this.localForfeited) {
            return true;
        }
        final OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return false;
        }
        final PlayLog log = this.playLogs.get(local.getUUID());
        return log != null && log.getLastSplit() == MatchSplit.FORFEIT_MATCH;
    }

    /** 観戦者以外のいずれかのプレイヤーが降参しているか。 */
    public boolean hasAnyForfeit() {
        // A player counts either by status FORFEIT or by a last split of FORFEIT_MATCH.
        for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            if (player.getStatus() == PlayerStatus.FORFEIT) {
                return true;
            }
            final PlayLog log = this.playLogs.get(player.getUUID());
            if (log != null && log.getLastSplit() == MatchSplit.FORFEIT_MATCH) {
                return true;
            }
        }
        return false;
    }

    public void setLocalForfeited(boolean localForfeited) {
        this.localForfeited = localForfeited;
    }

    public void setLocalCompleted(boolean localCompleted) {
        this.localCompleted = localCompleted;
    }

    public boolean isPrivateSeedResolving() {
        return privateSeedResolving;
    }

    public void setPrivateSeedResolving(boolean privateSeedResolving) {
        this.privateSeedResolving = privateSeedResolving;
    }

    public UUID getPrivateSeedResolverUuid() {
        return privateSeedResolverUuid;
    }

    public void setPrivateSeedResolverUuid(UUID privateSeedResolverUuid) {
        this.privateSeedResolverUuid = privateSeedResolverUuid;
    }

    /**
     * With no resolver assigned the host resolves; otherwise only the named UUID does, even if
     * that is not the host.
     */
    public boolean isAssignedPrivateSeedResolver() {
        final OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        if (local == null) {
            return false;
        }
        if (this.privateSeedResolverUuid == null) {
            return this.isHost(local);
        }
        return local.getUUID().equals(this.privateSeedResolverUuid);
    }

    public boolean isPreparing() {
        return this.status.isPreparing() || this.privateSeedResolving;
    }

    public boolean isPrivateRoomFriendsAllowed() {
        return this.type == MatchType.PRIVATE && this.status == MatchStatus.IDLE && !this.privateSeedResolving;
    }

    /**
     * Rounds up to whole seconds: 2500 ms left gives 2 + 1 = 3; 999 ms past the deadline still
     * gives 0 + 1 = 1 because integer division truncates toward zero; 5000 ms past gives -4,
     * clamped to 0.
     */
    public long getRemainStartTimeSec() {
        if (this.privateSeedResolving) {
            return 0L;
        }
        Long endMs = null;
        if (this.status == MatchStatus.COUNTDOWN) {
            endMs = this.getEachTime(MatchStatus.COUNTDOWN);
        } else if (this.status == MatchStatus.START_GEN) {
            // During world generation the countdown shown is toward the RUNNING end time.
            endMs = this.getEachTime(MatchStatus.RUNNING);
        }
        if (endMs == null) {
            return 0L;
        }
        return Math.max(0L, (endMs - System.currentTimeMillis()) / 1000L + 1L);
    }

    /**
     * Duplicates are detected by UUID and ignored without marking an update; the forced
     * markAsUpdate clears the updated flag, and its result is unused here.
     */
    public void addPlayer(OnlinePlayer player) {
        if (this.players.stream().noneMatch(p -> p.getUUID().equals(player.getUUID()))) {
            this.players.add(player);
            // removePlayer deletes this entry, so a player who leaves and rejoins receives a new,
            // higher number.
            this.playerJoinedAtMs.putIfAbsent(player.getUUID(), this.playerJoinSeq.incrementAndGet());
            this.playLogs.putIfAbsent(player.getUUID(), new PlayLog());
            this.registerReplayTracker(player);
            this.markAsUpdate(true);
        }
    }

    /**
     * {@link #addPlayer} で採番した参加順。未登録なら 0。
     */
    public long getPlayerJoinedAtMs(OnlinePlayer player) {
        if (player == null) {
            return 0L;
        }
        return this.playerJoinedAtMs.getOrDefault(player.getUUID(), 0L);
    }

    /**
     * Matches by UUID, and drops the join number, replay tracker and PlayLog only when a player
     * was actually removed.
     */
    public void removePlayer(OnlinePlayer player) {
        if (this.players.removeIf(p -> p.getUUID().equals(player.getUUID()))) {
            this.playerJoinedAtMs.remove(player.getUUID());
            this.replay.removeOpponentPlayer(BasePlayer.fromOnlinePlayer(player));
            this.playLogs.remove(player.getUUID());
            this.markAsUpdate(true);
        }
    }

    /**
     * Add and remove rely on OnlinePlayer's own equality, whereas isCoHost compares UUIDs.
     */
    public void addCoHost(OnlinePlayer player) {
        this.coHosts.add(player);
    }

    public void removeCoHost(OnlinePlayer player) {
        this.coHosts.remove(player);
    }

    public boolean hasPlayerReady(OnlinePlayer player) {
        return this.readyPlayers.contains(player.getUUID());
    }

    /**
     * The host and spectators never show the indicator; others show it only when the room enables
     * READY_TOGGLE.
     */
    public boolean showsReadyIndicator(OnlinePlayer player) {
        if (player == null || this.isHost(player) || player.isSpectator()) {
            return false;
        }
        return this.getOption().getFlag().isEnableFlag(MatchFlag.Type.READY_TOGGLE);
    }

    /**
     * Returns null for null, empty or unparseable input; a parsed UUID is matched first against
     * each player's UUID or display UUID, then as a case-insensitive string against getUUIDString.
     */
    public OnlinePlayer findPlayerForReadyWire(String uuidStr) {
        if (uuidStr == null || uuidStr.isEmpty()) {
            return null;
        }
        UUID wire;
        try {
            wire = UuidUtils.parse(uuidStr);
        } catch (Exception e) {
            return null;
        }
        for (OnlinePlayer p : this.getPlayers()) {
            if (p.getUUID().equals(wire)) {
                return p;
            }
            if (p.getDisplayUUID() != null && p.getDisplayUUID().equals(wire)) {
                return p;
            }
        }
        for (OnlinePlayer p : this.getPlayers()) {
            if (uuidStr.equalsIgnoreCase(p.getUUIDString())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Ready state is keyed by UUID, and every call forces an update mark even when nothing
     * changed.
     */
    public void setPlayerReady(OnlinePlayer player, boolean ready) {
        if (ready) {
            this.readyPlayers.add(player.getUUID());
        } else {
            this.readyPlayers.remove(player.getUUID());
        }
        this.markAsUpdate(true);
    }

    public void clearPlayerReady() {
        this.readyPlayers.clear();
        this.markAsUpdate(true);
    }

    /**
     * Only the host manages; co-hosts get no extra rights from this check.
     */
    public boolean canManage() {
        return this.isHost();
    }

    public boolean canPauseMatch() {
        return this.canManage() && this.type != MatchType.PRIVATE;
    }

    public boolean isHost() {
        final OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        return local != null && this.hostPlayer != null && local.getUUID().equals(this.hostPlayer.getUUID());
    }

    public boolean isHost(OnlinePlayer player) {
        return this.hostPlayer != null && player != null && this.hostPlayer.getUUID().equals(player.getUUID());
    }

    public boolean isCoHost(OnlinePlayer player) {
        if (player == null) {
            return false;
        }
        for (final OnlinePlayer coHost : this.coHosts) {
            if (coHost.getUUID().equals(player.getUUID())) {
                return true;
            }
        }
        return false;
    }

    public Set<OnlinePlayer> getCoHostList() {
        return Collections.unmodifiableSet(this.coHosts);
    }

    public boolean canManage(OnlinePlayer player) {
        return this.isHost(player);
    }

    /**
     * A manual limit of 0 means none: a private room with manual 4 gives min(16, 4) = 4, while a
     * public room with maxPlayers 0 and manual 0 gives 8.
     */
    public int getMaxPlayers() {
        final int permMax = this.getPermissionMaxPlayers();
        final int manual = this.option.getManualMaxPlayers();
        return manual == 0 ? permMax : Math.min(permMax, manual);
    }

    public int getPermissionMaxPlayers() {
        if (this.type == MatchType.PRIVATE) {
            return 16;
        }
        return this.maxPlayers > 0 ? this.maxPlayers : 8;
    }

    public List<OnlinePlayer> getSpectators() {
        final List<OnlinePlayer> spectators = new ArrayList<>();
        for (final OnlinePlayer player : this.players) {
            if (player.isSpectator()) {
                spectators.add(player);
            }
        }
        return spectators;
    }

    /**
     * Spectators are ignored. A private room with one player is ready at once; any other room
     * needs at least two players, and every player who is neither host nor bot must be in the
     * ready set, so two players where the non-host has not readied gives false.
     */
    public void updateReadyState() {
        final List<OnlinePlayer> playing = this.getPlayersExcludeSpectator();
        final int count = playing.size();
        if (count <= 0) {
            this.readyToStart = false;
            return;
        }
        if (this.type == MatchType.PRIVATE && count == 1) {
            this.readyToStart = true;
            return;
        }
        if (count < 2) {
            this.readyToStart = false;
            return;
        }
        for (final OnlinePlayer player : playing) {
            if (!this.isHost(player) && !player.isBot() && !this.hasPlayerReady(player)) {
                this.readyToStart = false;
                return;
            }
        }
        this.readyToStart = true;
    }

    /**
     * Counts every non-host, non-spectator player, bots included, though updateReadyState does not
     * wait on bots.
     */
    public int getRequiredReadyCount() {
        int required = 0;
        for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            if (!this.isHost(player)) {
                required++;
            }
        }
        return required;
    }

    public int getReadyNonHostCount() {
        int ready = 0;
        for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            if (!this.isHost(player) && this.hasPlayerReady(player)) {
                ready++;
            }
        }
        return ready;
    }

    /**
     * Private rooms grant everything; elsewhere a missing permission yields defaultValue.
     */
    public boolean checkPermission(Predicate<PlayerPermission.Flag> predicate, boolean defaultValue) {
        if (this.type == MatchType.PRIVATE) {
            return true;
        }
        if (this.permission == null) {
            return defaultValue;
        }
        return this.permission.check(predicate, defaultValue);
    }

    /**
     * Walks all flags in declaration order and maps each one the permission grants: a Boolean
     * result is returned only when TRUE, any other non-null result is returned at once, and
     * defaultValue is used when nothing qualifies. A private room with no permission uses
     * privateRoomFull.
     */
    public <T> T checkPermission(Function<PlayerPermission.Flag, T> mapper, T defaultValue) {
        PlayerPermission perm = this.permission;
        if (this.type == MatchType.PRIVATE) {
            perm = perm != null ? perm : PlayerPermission.privateRoomFull();
        } else if (perm == null) {
            return defaultValue;
        }

        for (final PlayerPermission.Flag flag : PlayerPermission.Flag.values()) {
            if (perm.check(f -> f == flag, false)) {
                final T value = mapper.apply(flag);
                if (value instanceof Boolean) {
                    if (Boolean.TRUE.equals(value)) {
                        return value;
                    }
                } else if (value != null) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    public boolean canSeedChange() {
        return this.canSeedChange && this.option != null && this.option.getGameMode().enableSeedChange();
    }

    public void setCanSeedChange(boolean canSeedChange) {
        this.canSeedChange = canSeedChange;
    }

    /**
     * Returns -1 when no vote is offered, otherwise 0 or 1. Private non-hosts, non-hosts who
     * forfeited and manual preset rooms always get -1.
     */
    public int getVoteType() {
        if (this.type == MatchType.PRIVATE && !this.canManage()) {
            return -1;
        }
        if (!this.canManage() && this.hasLocalForfeited()) {
            return -1;
        }
        if (this.option != null && this.option.isManualPresetRoom()) {
            return -1;
        }
        // While paused or blocked, only a private host with seed change allowed at END or FINISHED
        // gets past this check.
        if (this.shouldBlockBehaviors()) {
            if (this.type != MatchType.PRIVATE || !this.canManage() || !this.canSeedChange()
                    || this.status != MatchStatus.END && this.status != MatchStatus.FINISHED) {
                return -1;
            }
        }
        // An explicit override wins once the gating checks above pass.
        if (this.voteType != -1) {
            return this.voteType;
        }
        final long elapsed = System.currentTimeMillis() - this.startTimeMs;
        // The host gets 0 or -1, never 1; for others, with drawVoteTime 270 and 300 s elapsed,
        // 300000 >= 270000 gives 1.
        if (this.canManage()) {
            return this.canSeedChange() ? 0 : -1;
        }
        if (elapsed >= 1000L * this.drawVoteTime) {
            return 1;
        }
        if (!this.canSeedChange()) {
            return 1;
        }
        return 0;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public boolean isVoteStarted() {
        return this.voteStarted;
    }

    public void setVoteStarted(boolean voteStarted) {
        this.voteStarted = voteStarted;
    }

    public boolean isVoteWaitingOpponent() {
        return this.voteWaitingOpponent;
    }

    public void setVoteWaitingOpponent(boolean voteWaitingOpponent) {
        this.voteWaitingOpponent = voteWaitingOpponent;
    }

    /**
     * Back-off of 30 s times 2^(tries - 1) after the last vote: one try waits 30 s, two wait 60 s,
     * three wait 120 s.
     */
    public long getNextVoteAvailableTime() {
        if (this.lastVoteTime <= 0L || this.voteTryCount <= 0) {
            return this.nextVoteAvailableTime;
        }
        return this.lastVoteTime + (int) Math.pow(2.0, this.voteTryCount - 1) * 30 * 1000L;
    }

    public void setNextVoteAvailableTime(long nextVoteAvailableTime) {
        this.nextVoteAvailableTime = nextVoteAvailableTime;
    }

    public long getLastVoteTime() {
        return this.lastVoteTime;
    }

    public void setLastVoteTime(long lastVoteTime) {
        this.lastVoteTime = lastVoteTime;
    }

    public int getVoteTryCount() {
        return this.voteTryCount;
    }

    public void addVoteTryCount() {
        this.voteTryCount++;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Either a pause or an explicit block stops behaviors; reset and the round-preparation methods
     * clear both.
     */
    public boolean shouldBlockBehaviors() {
        return this.paused || this.blockBehaviors;
    }

    /**
     * In scout-route mode gameplay is locked while scouting; every other mode is always
     * interactable.
     */
    public boolean isGameplayInteractable() {
        if (this.option != null && this.option.getGameMode() instanceof ScoutRouteGameMode) {
            return !((ScoutRouteGameMode) this.option.getGameMode()).isScouting();
        }
        return true;
    }

    public RunTimer getRunTimer() {
        return this.runTimer;
    }

    /**
     * Requires a playing status, no block, no local forfeit and no DISABLE_RESET flag; after
     * completing, only scout-route mode with multiple completions allowed still permits a reset.
     */
    public boolean canResetWorld() {
        if (!this.status.isPlaying() || this.shouldBlockBehaviors() || this.hasLocalForfeited()) {
            return false;
        }
        if (this.option != null && this.option.getFlag().isEnableFlag(MatchFlag.Type.DISABLE_RESET)) {
            return false;
        }
        if (this.option != null && this.option.getGameMode() instanceof ScoutRouteGameMode) {
            ScoutRouteGameMode scout = (ScoutRouteGameMode) this.option.getGameMode();
            return scout.isAllowMultipleCompletions() || !this.hasLocalCompleted();
        }
        return !this.hasLocalCompleted();
    }

    public boolean isSoloPrivatePlaying() {
        return this.type == MatchType.PRIVATE && this.getPlayersExcludeSpectator().size() <= 1 && this.status.isPlaying();
    }

    /**
     * True for a private host who can change the seed, outside manual preset rooms, from world
     * generation through FINISHED.
     */
    public boolean isPrivateHostInstantSeedChange() {
        return isPrivateHostSeedChangeVote() && isPrivateMatchVoteEligible();
    }

    public boolean isPrivateHostSeedChangeVote() {
        if (this.type != MatchType.PRIVATE || !this.canManage()) {
            return false;
        }
        if (this.option != null && this.option.isManualPresetRoom()) {
            return false;
        }
        return canSeedChange();
    }

    private boolean isPrivateMatchVoteEligible() {
        return this.status == MatchStatus.START_GEN
                || this.status == MatchStatus.RUNNING
                || this.status == MatchStatus.COUNTDOWN
                || this.status == MatchStatus.END
                || this.status == MatchStatus.FINISHED;
    }

    /** プライベートルームのホストがマッチ後にシード変更できる条件。 */
    public boolean isPrivatePostMatchRematchSeedChange() {
        return this.type == MatchType.PRIVATE
                && this.canManage()
                && this.canSeedChange()
                && (this.status == MatchStatus.END || this.status == MatchStatus.FINISHED);
    }

    /**
     * Uses the room name when set, else the current event's name for event matches, else the match
     * type's key.
     */
    public class_2561 getDisplayName() {
        final String roomName = this.option.getRoomName();
        if (roomName != null && !roomName.isEmpty()) {
            return new class_2585(roomName);
        }
        if (this.type == MatchType.EVENT && MCSRRankedSimulatorClient.CURRENT_EVENT != null) {
            return new class_2585(MCSRRankedSimulatorClient.CURRENT_EVENT.getName());
        }
        return new class_2588(this.type.getKey());
    }

    /**
     * A private room without a permission falls back to privateRoomFull; other types without one
     * use 2 as minimum and 0 as maximum.
     */
    public int getMinPrivateRoomReplayLimit() {
        if (this.type == MatchType.PRIVATE) {
            return this.permission != null
                    ? this.permission.getMinReplayLimit()
                    : PlayerPermission.privateRoomFull().getMinReplayLimit();
        }
        return this.permission != null ? this.permission.getMinReplayLimit() : 2;
    }

    public int getMaxPrivateRoomReplayLimit() {
        if (this.type == MatchType.PRIVATE) {
            return this.permission != null
                    ? this.permission.getMaxReplayLimit()
                    : PlayerPermission.privateRoomFull().getMaxReplayLimit();
        }
        return this.permission != null ? this.permission.getMaxReplayLimit() : 0;
    }

    /**
     * A null player gets a throwaway log that is not stored; otherwise the log is created and kept
     * on first access.
     */
    public PlayLog getPlayLog(OnlinePlayer player) {
        if (player == null) {
            return new PlayLog();
        }
        return this.playLogs.computeIfAbsent(player.getUUID(), id -> new PlayLog());
    }

    /**
     * Writes the split to the player's log, appends a timeline row, records the first completion
     * only, and recomputes the session limit since that completion may now cap it.
     */
    public void updateSplit(UUID playerUuid, MatchSplit split, long timeMs) {
        if (playerUuid == null || split == null) {
            return;
        }
        PlayLog log = this.playLogs.computeIfAbsent(playerUuid, id -> new PlayLog());
        log.updateSplit(split, timeMs);
        this.timelines.add(new MatchTimeline(playerUuid, split, timeMs));
        if (split == MatchSplit.COMPLETE_MATCH && this.firstCompletionTimeMs == null) {
            this.firstCompletionTimeMs = timeMs;
        }
        this.runTimer.setSessionTimeLimit(this.getTimeLimitMs());
    }

    public void updateInventory(OnlinePlayer player, String data) {
        if (player == null) {
            return;
        }
        this.getPlayLog(player).updateInventory(data);
    }

    /**
     * Expects "blazeKills:barters"; each part is parsed on its own, so "5:x" sets blaze kills to 5
     * and leaves barters unchanged.
     */
    public void updateStats(OnlinePlayer player, String data) {
        if (player == null || data == null) {
            return;
        }
        PlayLog log = this.getPlayLog(player);
        final String[] parts = data.split(":");
        if (parts.length > 0) {
            try {
                log.setBlazeKills(Integer.parseInt(parts[0]));
            } catch (final NumberFormatException ignored) {
            }
        }
        if (parts.length > 1) {
            try {
                log.setPiglinBarters(Integer.parseInt(parts[1]));
            } catch (final NumberFormatException ignored) {
            }
        }
    }

    /**
     * A 600 s limit with a first completion at 400000 ms and a 60 s time attack gives min(600000,
     * 460000) = 460000; a limit of 0 or less with a completion and a time attack also yields the
     * after-completion time.
     */
    public long getTimeLimitMs() {
        final long timeLimit = this.option.getTimeLimit() * 1000L + this.timeAdditionMs;
        if (this.firstCompletionTimeMs != null && this.option.getTimeAttack() > 0) {
            final long afterCompletion = this.firstCompletionTimeMs + this.option.getTimeAttack() * 1000L;
            if (timeLimit <= 0L || timeLimit > afterCompletion) {
                return afterCompletion;
            }
        }
        return timeLimit;
    }

    /**
     * Replaces rather than adds to the previous addition, clamps negative input to 0, and pushes
     * the new limit to the run timer.
     */
    public void setTimeAddition(long seconds) {
        this.timeAdditionMs = Math.max(0L, seconds) * 1000L;
        this.runTimer.setSessionTimeLimit(this.getTimeLimitMs());
    }

    public void updateWorldGenProgress(UUID playerUuid, int progress) {
        if (playerUuid == null) {
            return;
        }
        PlayLog log = this.playLogs.computeIfAbsent(playerUuid, id -> new PlayLog());
        log.setWorldGenProgress(progress);
    }

    public List<MatchTimeline> getTimelines() {
        return Collections.unmodifiableList(this.timelines);
    }

    /**
     * True if the type was recorded through recordTimelineType or appears as the split type of any
     * stored timeline row.
     */
    public boolean hasTimelineOfType(String timelineType) {
        if (timelineType == null || timelineType.isEmpty()) {
            return false;
        }
        if (this.announcedTimelineTypes.contains(timelineType)) {
            return true;
        }
        for (MatchTimeline row : this.timelines) {
            if (row.getSplit() != null && timelineType.equals(row.getSplit().getType())) {
                return true;
            }
        }
        return false;
    }

    public void recordTimelineType(String timelineType) {
        if (timelineType == null || timelineType.isEmpty()) {
            return;
        }
        this.announcedTimelineTypes.add(timelineType);
    }

    public int getWorldGeneratingPlayer(OnlinePlayer player) {
        return this.getPlayLog(player).getWorldGenProgress();
    }

    /**
     * Lists every player except the local one, spectators included, whose world generation is
     * below 100; getPlayLog creates missing logs as a side effect.
     */
    public List<Map.Entry<OnlinePlayer, PlayLog>> getWorldGeneratingPlayers() {
        final List<Map.Entry<OnlinePlayer, PlayLog>> entries = new ArrayList<>();
        for (final OnlinePlayer player : this.players) {
            PlayLog log = this.getPlayLog(player);
            if (!player.isMe() && log.getWorldGenProgress() < 100) {
                entries.add(new AbstractMap.SimpleEntry<>(player, log));
            }
        }
        return entries;
    }

    public void setBlockBehaviors(boolean blockBehaviors) {
        this.blockBehaviors = blockBehaviors;
    }

    public boolean isSeedChangeRestart() {
        return this.seedChangeRestart;
    }

    public void setSeedChangeRestart(boolean seedChangeRestart) {
        this.seedChangeRestart = seedChangeRestart;
    }

    /**
     * Resets the round for a replay of the same room into COUNTDOWN, clearing the authoritative
     * seed and giving every player a fresh PlayLog; the eachSystemTime entries, the replay and the
     * applied seeds are kept, unlike in reset.
     */
    public void prepareForRematch() {
        this.clearAuthoritativeRankedSeed();
        // Also forces an update mark through clearPlayerReady.
        this.clearPlayerReady();
        this.privateSeedResolving = false;
        this.privateSeedResolverUuid = null;
        this.status = MatchStatus.COUNTDOWN;
        this.result = null;
        this.localCompleted = false;
        this.localForfeited = false;
        this.blockBehaviors = false;
        this.paused = false;
        this.timerStarted = false;
        this.startTimeMs = 0L;
        this.firstCompletionTimeMs = null;
        this.timeAdditionMs = 0L;
        this.voteType = -1;
        this.voteStarted = false;
        this.voteWaitingOpponent = false;
        this.voteTryCount = 0;
        this.lastVoteTime = 0L;
        this.nextVoteAvailableTime = 0L;
        this.drawVoteTime = 270;
        this.forfeitTimer = null;
        this.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        this.setCurrentBastionType(null);
        this.announcedTimelineTypes.clear();
        this.timelines.clear();
        for (final OnlinePlayer player : this.players) {
            if (player.isSpectator()) {
                player.setStatus(PlayerStatus.SPECTATOR);
            } else {
                player.setStatus(PlayerStatus.ONLINE);
            }
            player.setWaitingResponse(false);
            this.playLogs.put(player.getUUID(), new PlayLog());
        }
    }

    /** ロビー（準備画面）へ戻す。{@link #prepareForRematch()} のように COUNTDOWN にしない。 */
    public void prepareReturnToLobby() {
        this.clearPlayerReady();
        this.privateSeedResolving = false;
        this.privateSeedResolverUuid = null;
        this.status = MatchStatus.IDLE;
        this.result = null;
        this.localCompleted = false;
        this.localForfeited = false;
        this.blockBehaviors = false;
        this.paused = false;
        this.timerStarted = false;
        this.startTimeMs = 0L;
        this.firstCompletionTimeMs = null;
        this.timeAdditionMs = 0L;
        this.voteType = -1;
        this.voteStarted = false;
        this.voteWaitingOpponent = false;
        this.voteTryCount = 0;
        this.lastVoteTime = 0L;
        this.nextVoteAvailableTime = 0L;
        this.drawVoteTime = 270;
        this.forfeitTimer = null;
        this.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        this.setCurrentBastionType(null);
        this.announcedTimelineTypes.clear();
        this.timelines.clear();
        this.clearEachTime(MatchStatus.START_GEN);
        this.clearEachTime(MatchStatus.RUNNING);
        this.clearEachTime(MatchStatus.COUNTDOWN);
        final MatchOption opt = this.getOption();
        // Filtered seed pools drop standby and private-room seeds so the next start draws new
        // ones.
        if (opt != null && opt.usesFilteredSeedPool()) {
            RankedSeedPoolService.clearSeedChangeStandby();
            RankedSeedPoolService.discardPrivateRoomSeedsOnSettingsChange(opt);
        }
        for (final OnlinePlayer player : this.players) {
            if (player.isSpectator()) {
                player.setStatus(PlayerStatus.SPECTATOR);
            } else {
                player.setStatus(PlayerStatus.ONLINE);
            }
            player.setWaitingResponse(false);
        }
        updateReadyState();
    }

    /**
     * Leaving and offline players are collected first and removed afterwards, because removePlayer
     * calls removeIf on the same list and changing it mid-iteration would throw
     * ConcurrentModificationException.
     */
    public void cleanUp() {
        this.removePlayer(OnlinePlayer.BOT_PLAYER);
        final List<OnlinePlayer> remove = new ArrayList<>();
        for (final OnlinePlayer player : this.players) {
            final PlayerStatus status = player.getStatus();
            if (status == PlayerStatus.LEAVE || status == PlayerStatus.OFFLINE) {
                remove.add(player);
            } else if (!player.isSpectator()) {
                player.setStatus(PlayerStatus.ONLINE);
            }
        }
        for (final OnlinePlayer player : remove) {
            this.removePlayer(player);
        }
    }

    /**
     * Only acts while playing: players who finished or forfeited go back to ONLINE, and a STARTED
     * split at 0 is appended through updateSplit so their last split no longer reads as finished;
     * this also adds timeline rows and recomputes the time limit.
     */
    public void prepareForWorldReset() {
        if (!this.status.isPlaying()) {
            return;
        }
        this.localCompleted = false;
        this.localForfeited = false;
        for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            if (player.getStatus() == PlayerStatus.FORFEIT || player.getStatus() == PlayerStatus.COMPLETE) {
                player.setStatus(PlayerStatus.ONLINE);
            }
            final PlayLog log = this.getPlayLog(player);
            final MatchSplit last = log.getLastSplit();
            if (last == MatchSplit.FORFEIT_MATCH || last == MatchSplit.COMPLETE_MATCH) {
                this.updateSplit(player.getUUID(), MatchSplit.STARTED, 0L);
            }
        }
        final OnlinePlayer local = MCSRRankedSimulatorClient.LOCAL_PLAYER;
        // Replay recording restarts only when the local player is a non-spectator participant.
        if (local != null && this.getPlayersExcludeSpectator().stream().anyMatch(p -> p.getUUID().equals(local.getUUID()))) {
            this.prepareReplayRecording();
        }
    }

    /**
     * The fullest reset: clears end times, timelines, logs, votes, results, applied seeds, the
     * replay and the run timer; leaving and offline players keep their status, and the
     * authoritative seed is not touched.
     */
    public void reset() {
        this.eachSystemTime.clear();
        this.timelines.clear();
        this.announcedTimelineTypes.clear();
        for (final OnlinePlayer player : this.players) {
            this.updateWorldGenProgress(player.getUUID(), 0);
            this.playLogs.put(player.getUUID(), new PlayLog());
            if (player.getStatus() != PlayerStatus.LEAVE && player.getStatus() != PlayerStatus.OFFLINE) {
                player.setStatus(player.isSpectator() ? PlayerStatus.SPECTATOR : PlayerStatus.ONLINE);
            }
            player.setWaitingResponse(false);
        }
        this.setReadyToStart(false);
        this.blockBehaviors = false;
        this.privateSeedResolving = false;
        this.privateSeedResolverUuid = null;
        this.lastVoteTime = 0L;
        this.voteTryCount = 0;
        this.voteStarted = false;
        this.voteWaitingOpponent = false;
        this.voteType = -1;
        this.result = null;
        this.localCompleted = false;
        this.localForfeited = false;
        this.replay.reset();
        this.appliedOverworldSeed = 0L;
        this.appliedNetherSeed = 0L;
        this.appliedTheEndSeed = 0L;
        this.appliedRngSeed = 0L;
        this.setCurrentSeedType(OverworldSeedType.UNKNOWN);
        this.setCurrentBastionType(null);
        // Trackers are added again after replay.reset(), so the existing-tracker check in
        // registerReplayTracker sees a fresh replay and the local player gets a tracker.
        for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
            this.registerReplayTracker(player);
        }
        this.runTimer.reset();
        this.startTimeMs = 0L;
        this.timeAdditionMs = 0L;
        this.firstCompletionTimeMs = null;
        this.forfeitTimer = null;
        this.timerStarted = false;
        this.paused = false;
        this.drawVoteTime = 270;
        if (this.option.getGameMode() instanceof ScoutRouteGameMode) {
            final ScoutRouteGameMode scout = (ScoutRouteGameMode) this.option.getGameMode();
            // STARTED when free scouting is off and not scouting, else SCOUTING; written straight
            // into each log, so no timeline rows are added.
            final MatchSplit target = !scout.isEnableFreeScout() && !scout.isScouting() ? MatchSplit.STARTED : MatchSplit.SCOUTING;
            for (final OnlinePlayer player : this.getPlayersExcludeSpectator()) {
                this.getPlayLog(player).updateSplit(target, 0L);
            }
        }
    }

    /**
     * Ranks players by completion time, placing those with none last, and numbers only those who
     * get a result, so skipped players do not use up a rank. With A none, B 420000 and C none, B
     * is rank 1 and A and C get nothing; a winner without a completion takes the final time and
     * still gets a rank even if that is 0.
     */
    public void finalizePlayLogResults(final OnlineMatchResult matchResult) {
        if (matchResult == null) {
            return;
        }
        final List<OnlinePlayer> playing = new ArrayList<>(this.getPlayersExcludeSpectator());
        playing.sort((a, b) -> {
            long ta = this.getPlayLog(a).getCompletion();
            long tb = this.getPlayLog(b).getCompletion();
            if (ta <= 0L) {
                ta = Long.MAX_VALUE;
            }
            if (tb <= 0L) {
                tb = Long.MAX_VALUE;
            }
            return Long.compare(ta, tb);
        });
        int rank = 1;
        for (final OnlinePlayer player : playing) {
            long time = this.getPlayLog(player).getCompletion();
            if (time <= 0L && matchResult.getWinner() != null && player.getUUID().equals(matchResult.getWinner())) {
                time = Math.max(0L, matchResult.getFinalTime());
            }
            if (time <= 0L && matchResult.isForfeited()) {
                time = 0L;
            }
            if (time <= 0L && (matchResult.getWinner() == null || !player.getUUID().equals(matchResult.getWinner()))) {
                continue;
            }
            this.getPlayLog(player).setResult(rank, time);
            rank++;
        }
    }

    public boolean isOuterEndSpawnApplied() {
        return this.outerEndSpawnApplied;
    }

    public void setOuterEndSpawnApplied(boolean outerEndSpawnApplied) {
        this.outerEndSpawnApplied = outerEndSpawnApplied;
    }

    public boolean isNegativeEloOuterEndEasterEgg() {
        return this.negativeEloOuterEndEasterEgg;
    }

    public void setNegativeEloOuterEndEasterEgg(boolean negativeEloOuterEndEasterEgg) {
        this.negativeEloOuterEndEasterEgg = negativeEloOuterEndEasterEgg;
    }

    public OverworldSeedType getCurrentSeedType() {
        return this.currentSeedType;
    }

    /**
     * Null is stored as UNKNOWN, so the getter never returns null.
     */
    public void setCurrentSeedType(OverworldSeedType currentSeedType) {
        this.currentSeedType = currentSeedType != null ? currentSeedType : OverworldSeedType.UNKNOWN;
    }

    public BastionSeedType getCurrentBastionType() {
        return this.currentBastionType;
    }

    public void setCurrentBastionType(BastionSeedType currentBastionType) {
        this.currentBastionType = currentBastionType != null ? currentBastionType : BastionSeedType.UNKNOWN;
    }

    public String getRankedSeedId() {
        return this.rankedSeedId;
    }

    public int getReferenceMatchId() {
        return this.referenceMatchId;
    }

    public List<SimMatchTimeline> getReferenceTimelines() {
        return this.referenceTimelines;
    }

    public Map<UUID, Integer> getReferencePlayerElos() {
        return this.referencePlayerElos;
    }

    /**
     * Null seed id becomes an empty string and null Elos an empty map; timelines are filtered
     * after the seed types are stored, so this match already carries them when passed to the
     * filter.
     */
    public void setRankedSeedContext(
            final String seedId,
            final int sourceMatchId,
            final OverworldSeedType currentSeedType,
            final BastionSeedType currentBastionType,
            final List<SimMatchTimeline> referenceTimelines,
            final Map<UUID, Integer> referencePlayerElos
    ) {
        this.rankedSeedId = seedId != null ? seedId : "";
        this.referenceMatchId = sourceMatchId;
        this.setCurrentSeedType(currentSeedType);
        this.setCurrentBastionType(currentBastionType);
        this.referenceTimelines = this.filterReferenceTimelines(referenceTimelines);
        this.referencePlayerElos = referencePlayerElos != null ? referencePlayerElos : Collections.emptyMap();
    }

    /**
     * Returns a new list holding only the nodes MatchTimelineNodes accepts for this match, in
     * their original order.
     */
    private List<SimMatchTimeline> filterReferenceTimelines(final List<SimMatchTimeline> all) {
        if (all == null || all.isEmpty()) {
            return Collections.emptyList();
        }
        final List<SimMatchTimeline> out = new ArrayList<>();
        for (final SimMatchTimeline t : all) {
            if (MatchTimelineNodes.isTimelineNodeForMatch(t.getType(), this)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Negative values are clamped to 0.
     */
    public void setDrawVoteTimer(int seconds) {
        this.drawVoteTime = Math.max(0, seconds);
    }

    public int getDrawVoteTime() {
        return this.drawVoteTime;
    }

    /**
     * Stores an absolute deadline, for example 30 seconds gives now + 30000 ms.
     */
    public void setForfeitTimer(int seconds) {
        this.forfeitTimer = System.currentTimeMillis() + seconds * 1000L;
    }

    public Long getForfeitTimer() {
        return this.forfeitTimer;
    }

    public boolean markAsUpdate() {
        return this.markAsUpdate(false);
    }

    /**
     * Unforced calls alternate: the first sets the flag and returns false, the next clears it and
     * returns true. A forced call always clears the flag and returns true.
     */
    public boolean markAsUpdate(boolean force) {
        if (!force && !this.updated) {
            this.updated = true;
            return false;
        }
        this.updated = false;
        return true;
    }

    public Replay getReplay() {
        return this.replay;
    }

    public ReplayProcessor getReplayProcessor() {
        return this.replay.getReplayProcessor();
    }

    /**
     * Chunks are skipped when empty, when there is no key, or when not a multiple of 16 bytes. The
     * decrypted buffer starts with the owner's UUID as two longs; only the local player's chunks
     * are kept, and the still-encrypted bytes go to the file.
     */
    public void updateReplay(final byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }
        final SecretKey key = this.replay.getSecretKey();
        if (key == null) {
            return;
        }
        // 16 バイトの倍数でないチャンクは復号できないため読み飛ばす。
        if ((data.length & 15) != 0) {
            MCSRRankedSimulatorMod.LOGGER.debug("Skip replay chunk with invalid AES length {}", data.length);
            return;
        }
        final ByteBuffer buffer = ReplayManager.decryptByteBuffer(key, data, true);
        // Reading the two longs moves the buffer 16 bytes forward, so the tracker gets only the
        // data after the UUID.
        final UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        final UUID localUuid = resolveLocalReplayUuid();
        if (localUuid == null || !localUuid.equals(uuid)) {
            return;
        }
        this.appendReplayRecording(data);
        // Registers a tracker if one is missing, then looks it up again so the data goes to the
        // newly created one.
        if (!this.replay.getOpponentPlayerTracker(uuid).isPresent()) {
            this.registerReplayTracker(MCSRRankedSimulatorClient.LOCAL_PLAYER);
        }
        final Optional<OpponentPlayerTracker> tracker = this.replay.getOpponentPlayerTracker(uuid);
        if (tracker.isPresent()) {
            tracker.get().receiveOpponentTimeLine(buffer);
        }
    }

    /**
     * Each record is a 4-byte big-endian length followed by the bytes, so 300 bytes get the prefix
     * 0x00 0x00 0x01 0x2C; the write is silently skipped when there is not enough space for the
     * replay.
     */
    public void appendReplayRecording(final byte[] data) {
        if (this.replay.getSecretKey() == null || data == null || data.length == 0) {
            return;
        }
        if (this.replayStream == null) {
            try {
                this.replayStream = new FileOutputStream(MCSRRankedSimulatorClient.TEMP_REPLAY_FILE, true);
            } catch (final IOException e) {
                MCSRRankedSimulatorMod.LOGGER.debug("replay stream open failed", e);
                return;
            }
        }
        final Runnable updateRunnable = () -> {
            if (RankedClientUtils.hasEnoughSpaceForReplay()) {
                try {
                    final byte[] lengthBytes = {
                            (byte) (data.length >>> 24),
                            (byte) (data.length >>> 16),
                            (byte) (data.length >>> 8),
                            (byte) data.length
                    };
                    this.replayStream.write(lengthBytes);
                    this.replayStream.write(data);
                } catch (final IOException e) {
                    MCSRRankedSimulatorMod.LOGGER.debug("replay stream write failed", e);
                }
            }
        };
        // Chains behind an unfinished write to keep record order, else starts a new async task on
        // the common pool.
        this.replayFuture = this.replayFuture != null && !this.replayFuture.isDone()
                ? this.replayFuture.thenRun(updateRunnable)
                : CompletableFuture.runAsync(updateRunnable);
    }

    /**
     * Closes only after every queued write has run, and nulls the stream so the next append
     * reopens the file; with nothing ever written it returns an already completed future.
     */
    public CompletableFuture<Void> closeReplayStream() {
        return this.replayFuture == null ? CompletableFuture.completedFuture(null) : this.replayFuture.thenRun(() -> {
            if (this.replayStream != null) {
                try {
                    this.replayStream.close();
                } catch (final IOException ignored) {
                }
                this.replayStream = null;
            }
        });
    }

    /**
     * Closes any open stream, resets the write chain and truncates the temp file to zero bytes, so
     * the next recording starts empty.
     */
    public void prepareReplayRecording() {
        try {
            if (this.replayStream != null) {
                this.replayStream.close();
            }
        } catch (final IOException ignored) {
        }
        this.replayStream = null;
        this.replayFuture = CompletableFuture.completedFuture(null);
        try {
            FileUtils.writeByteArrayToFile(MCSRRankedSimulatorClient.TEMP_REPLAY_FILE, new byte[0]);
        } catch (final IOException e) {
            MCSRRankedSimulatorMod.LOGGER.debug("prepare replay recording failed", e);
        }
    }

    /**
     * リプレイ用ストリームの書き込みキューが空になるまで最大 {@code timeoutMs} 待つ。
     */
    public boolean awaitReplayWrites(final long timeoutMs) {
        final long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            CompletableFuture<Void> pending = this.replayFuture;
            if (pending == null || pending.isDone()) {
                try {
                    Thread.sleep(80L);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                pending = this.replayFuture;
                if (pending == null || pending.isDone()) {
                    return true;
                }
            }
            try {
                pending.get(Math.max(1L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (final TimeoutException e) {
                // retry until deadline
            } catch (final Exception e) {
                MCSRRankedSimulatorMod.LOGGER.debug("await replay writes failed", e);
                return false;
            }
        }
        return this.replayFuture == null || this.replayFuture.isDone();
    }
}
