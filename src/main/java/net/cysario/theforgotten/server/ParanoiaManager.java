/*
 * Runs a per-player paranoia system from the server tick. Each online player carries a paranoia
 * level of 0–100 that decays over time and rises after every event, plus a randomly spaced roll
 * tick at which a chance check may fire one of several effects. Some effects act at once:
 * client-only sounds, glitch packets and client-only block swaps. Others are queued in
 * pendingChanges by block position and carried out on a later tick, and a real block change queues
 * its own restoration under the same key. Observer data, rebuilt every few seconds from where
 * players look, lets queued changes cancel when another player is watching. tick needs the current
 * game time on every server tick, and performMaintenance, clearForPlayer and cleanup prune or
 * empty the shared maps.
 */
package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CPositionalSoundPacket;
import net.cysario.theforgotten.util.PlayerStateHelper;

import org.slf4j.Logger;

/**
 * All state lives in unsynchronized HashMaps that every public method reads and writes, and
 * entries stay until clearForPlayer, performMaintenance, cleanup or the per-tick pruning removes
 * them.
 */
public class ParanoiaManager {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * One scheduled block action: once triggerTick is reached, processEnvironmentalChanges sends
     * or applies paranoidState at pos for targetPlayer. originalState is what the block must still
     * be for the change to go ahead. It is null only for client-side illusion restorations, which
     * skip that check and just resend paranoidState.
     */
    private static class EnvironmentalChange {
        final BlockPos pos;
        final BlockState originalState;
        final BlockState paranoidState;
        final long triggerTick;
        final UUID targetPlayer;
        final ChangeType type;
        
        EnvironmentalChange(BlockPos pos, BlockState original, BlockState paranoia, long tick, UUID player, ChangeType type) {
            this.pos = pos;
            this.originalState = original;
            this.paranoidState = paranoia;
            this.triggerTick = tick;
            this.targetPlayer = player;
            this.type = type;
        }
    }
    
    /**
     * Chosen by determineChangeType from the original block. BLOCK_ILLUSION also marks restoration
     * entries, and that is how applyEnvironmentalChange knows not to queue another restoration
     * after one.
     */
    private enum ChangeType {
        DOOR_STATE,           // Door opens/closes
        TORCH_POSITION,
        CHEST_ORIENTATION,    // Chest turns to different angle
        LEVER_STATE,          // Lever toggles without cause
        BLOCK_ILLUSION        // Temporary block change or its restoration
    }
    
    /**
     * Per-block record of which players had the block inside their 60-degree view cone at the last
     * observer scan. lastCheckTick lets performMaintenance drop entries not refreshed for 6000
     * ticks.
     */
    private static class ObserverState {
        final Set<UUID> currentlyLooking = new HashSet<>();
        long lastCheckTick = 0;
        boolean wasBeingObserved = false;
    }
    
    /**
     * One entry per block position, so a new change or restoration at the same spot replaces the
     * older one. New puts are skipped once 100 entries are queued.
     */
    private final Map<BlockPos, EnvironmentalChange> pendingChanges = new HashMap<>();
    /**
     * Rebuilt from scratch on each observer scan and read by isBeingObserved between scans.
     */
    private final Map<BlockPos, ObserverState> observerStates = new HashMap<>();
    /**
     * Game tick of each player's last fired event, used for the environmental cooldown in
     * shouldTriggerParanoiaEvent.
     */
    private final Map<UUID, Long> lastParanoiaEventTick = new HashMap<>();
    /**
     * Paranoia per player, held within 0–100 by the decay floor and the buildup clamp, except for
     * values written through setParanoiaLevel.
     */
    private final Map<UUID, Integer> paranoiaLevel = new HashMap<>();
    /**
     * Absolute game tick of each player's next chance roll; a missing entry means the player has
     * not been scheduled yet.
     */
    private final Map<UUID, Long> nextParanoiaRollTick = new HashMap<>();
    
    /**
     * Runs the stages in a fixed order: decay levels, carry out due queued changes, rescan
     * observers on the configured interval, then roll for each player whose roll tick has passed.
     * Each stage has its own catch, so one failing player or block does not stop the rest of the
     * tick.
     */
    public void tick(MinecraftServer server, long gameTime) {
        try {
            if (server == null || !Config.PARANOIA_ENABLED.get()) {
                return;
            }
            
            // Ensure server is still valid
            if (server.m_6846_() == null) {
                return;
            }
            
            // Process paranoia levels over time with error handling
            updateParanoiaLevels(server, gameTime);
            
            // Process pending environmental changes with error handling
            processEnvironmentalChanges(server, gameTime);
            
            // Update observer states based on player gaze with error handling
            try {
                // The config value is in seconds, so a setting of 3 gives a 60-tick interval and
                // scans on ticks 0, 60, 120 and so on.
                final long observerCheckInterval = 20L * Config.PARANOIA_OBSERVER_CHECK_INTERVAL.get();
                if (gameTime % observerCheckInterval == 0) {
                    updateObserverStates(server, gameTime);
                }
            } catch (Exception e) {
                LOGGER.warn("Error in observer state update: {}", e.getMessage());
            }
            
            // Process paranoia events for individual players with robust error handling
            var players = server.m_6846_().m_11314_();
            if (players == null || players.isEmpty()) {
                return;
            }
            
            for (ServerPlayer sp : players) {
                try {
                    if (sp == null || !sp.m_6084_() || sp.m_213877_()) {
                        continue;
                    }
                    
                    // Check if it's time for this player's paranoia roll
                    Long nextRoll = nextParanoiaRollTick.get(sp.m_20148_());
                    // A player seen for the first time is scheduled rather than rolled, so their
                    // first event can come only after one full interval.
                    if (nextRoll == null) {
                        scheduleNextParanoiaRoll(sp, gameTime);
                        nextRoll = nextParanoiaRollTick.get(sp.m_20148_());
                    }
                    
                    // The next roll is scheduled whether or not an event fired. The spacing comes
                    // from the interval alone, and the chance check only decides whether a given
                    // roll counts.
                    if (gameTime >= nextRoll) {
                        // Roll for paranoia events
                        if (shouldTriggerParanoiaEvent(sp, gameTime)) {
                            triggerParanoiaEvent(sp, gameTime);
                        }
                        
                        // Schedule next roll
                        scheduleNextParanoiaRoll(sp, gameTime);
                    }
                } catch (Exception e) {
                    LOGGER.error("[Paranoia] Error processing paranoia event for player {}", 
                        sp != null ? sp.m_36316_().getName() : "null", e);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Critical error in paranoia tick system", e);
        }
    }
    
    /**
     * Drops the levels of players who are no longer online, then writes back each online player's
     * level after at most one point of decay. A player with no entry gets an explicit 0, so after
     * this runs every online player has a level in paranoiaLevel.
     */
    private void updateParanoiaLevels(MinecraftServer server, long gameTime) {
        try {
            var players = server.m_6846_().m_11314_();
            if (players == null) {
                return;
            }
            
            // Clean up paranoia levels for disconnected players
            paranoiaLevel.entrySet().removeIf(entry -> {
                UUID playerId = entry.getKey();
                return server.m_6846_().m_11259_(playerId) == null;
            });
            
            // Apply decay to each online player's paranoia
            for (ServerPlayer sp : players) {
                if (sp == null || sp.m_213877_()) {
                    continue;
                }
                
                try {
                    UUID playerId = sp.m_20148_();
                    int currentLevel = paranoiaLevel.getOrDefault(playerId, 0);
                    
                    // Natural paranoia decay over time
                    double decayRate = Config.PARANOIA_DECAY_PER_SECOND.get();
                    // Decay needs a positive rate; 0 or less turns it off. Rate 2.0 gives round(20
                    // / 2.0) = 10, one point every 10 ticks. Rates above 40 round to 0, and max(1,
                    // ...) turns that into every tick. Levels never go below 0 here.
                    if (decayRate > 0) {
                        // One point every round(20 / rate) ticks: 0.4 removes one every 50 ticks.
                        if (gameTime % Math.max(1L, Math.round(20.0 / decayRate)) == 0) {
                            currentLevel = Math.max(0, currentLevel - 1);
                        }
                    }
                    
                    paranoiaLevel.put(playerId, currentLevel);
                } catch (Exception e) {
                    LOGGER.error("[Paranoia] Error updating paranoia level for player {}", 
                        sp.m_36316_().getName(), e);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Critical error in paranoia level updates", e);
        }
    }
    
    /**
     * Walks the queue with an explicit iterator so that due entries can be removed in place. A due
     * entry is carried out only when its target player is found and alive; otherwise it is dropped
     * without effect.
     */
    private void processEnvironmentalChanges(MinecraftServer server, long gameTime) {
        try {
            if (pendingChanges.isEmpty()) {
                return;
            }
            
            var it = pendingChanges.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    var entry = it.next();
                    EnvironmentalChange change = entry.getValue();
                    
                    if (change == null) {
                        it.remove();
                        continue;
                    }
                    
                    // Once due, the entry is removed, including when the target is offline,
                    // unless a restoration took its place.
                    if (gameTime >= change.triggerTick) {
                        ServerPlayer target = server.m_6846_().m_11259_(change.targetPlayer);
                        if (target != null && target.m_284548_() != null && target.m_6084_()) {
                            // Handle illusion restoration (null originalState)
                            if (change.originalState == null && change.type == ChangeType.BLOCK_ILLUSION) {
                                try {
                                    // Simple restoration for illusions
                                    target.f_8906_.m_9829_(
                                        new ClientboundBlockUpdatePacket(change.pos, change.paranoidState)
                                    );
                                } catch (Exception e) {
                                    LOGGER.error("[Paranoia] Error sending illusion restoration packet", e);
                                }
                            } else {
                                // applyEnvironmentalChange may call scheduleRestoration, which
                                // puts a new value under this same key. Replacing a value is not a
                                // structural change to the map, so the iterator stays valid.
                                applyEnvironmentalChange(target, change, gameTime);
                            }
                        }
                        // A restoration scheduled above replaces this entry's value; it stays.
                        if (entry.getValue() == change) {
                            it.remove();
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("[Paranoia] Error processing environmental change", e);
                    // A change that throws is discarded rather than retried on every later tick.
                    it.remove(); // Remove problematic changes
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Critical error in environmental changes processing", e);
        }
    }
    
    /**
     * Replaces all observer data. It clears the map, then for each player scanned marks every
     * loaded block whose centre lies within 60 degrees of that player's look direction, inside a
     * box around the view ray. Once 10 players have been scanned the rest are skipped, so with
     * more players online some viewers never count as observers.
     */
    private void updateObserverStates(MinecraftServer server, long gameTime) {
        try {
            observerStates.clear();
            
            var players = server.m_6846_().m_11314_();
            if (players == null || players.isEmpty()) {
                return;
            }
            
            // Limit the number of players to check for performance
            final int maxPlayersToCheck = Math.min(players.size(), 10);
            int checkedPlayers = 0;
            
            for (ServerPlayer sp : players) {
                if (sp == null || sp.m_213877_() || checkedPlayers >= maxPlayersToCheck) {
                    continue;
                }
                
                try {
                    Vec3 eyePos = sp.m_146892_();
                    Vec3 lookDir = sp.m_20154_().m_82541_();
                    // The configured distance is capped at 24 so the box and the work stay
                    // bounded.
                    double viewDistance = Config.PARANOIA_OBSERVER_DISTANCE.get();
                    
                    // Cap search radius for performance
                    viewDistance = Math.min(viewDistance, 24.0);
                    
                    // Check blocks in view cone with reasonable limits
                    AABB viewArea = new AABB(sp.m_146892_(), sp.m_146892_().m_82549_(lookDir.m_82490_(viewDistance)))
                        .m_82400_(2.0);
                    
                    // Integer bounds of the box, which runs from the eye to the point viewDistance
                    // along the look vector, with the 2.0 margin added on every side.
                    int minX = Mth.m_14107_(viewArea.f_82288_);
                    int maxX = Mth.m_14107_(viewArea.f_82291_);
                    int minY = Mth.m_14107_(viewArea.f_82289_);
                    int maxY = Mth.m_14107_(viewArea.f_82292_);
                    int minZ = Mth.m_14107_(viewArea.f_82290_);
                    int maxZ = Mth.m_14107_(viewArea.f_82293_);
                    
                    // Maximum blocks to check for performance
                    final int maxBlocksToCheck = 500;
                    // The 500 cap bounds the work per player. A look along one axis at distance 24
                    // spans about 29 by 5 by 5 positions, roughly 725, and a diagonal look spans
                    // far more, so long views are cut off partway through the box. Unloaded
                    // positions still count toward the cap.
                    int blocksChecked = 0;
                    
                    for (BlockPos pos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
                        if (blocksChecked >= maxBlocksToCheck) {
                            break;
                        }
                        
                        try {
                            // Safe level access
                            if (sp.m_284548_() == null || !sp.m_284548_().m_46749_(pos)) {
                                blocksChecked++;
                                continue;
                            }
                            
                            Vec3 blockCenter = Vec3.m_82512_(pos);
                            
                            Vec3 toBlock = blockCenter.m_82546_(eyePos).m_82541_();
                            double dot = lookDir.m_82526_(toBlock);
                            
                            // cos 60° is 0.5, so the dot product of the two unit vectors must
                            // exceed 0.5. A block straight ahead gives 1.0, and one at 90 degrees
                            // to the side gives 0.
                            if (dot > Math.cos(Math.toRadians(60.0))) { // Within 60 degrees of the look direction
                                // Entries accumulate players, so a block seen by two players lists
                                // both UUIDs.
                                ObserverState state = observerStates.computeIfAbsent(pos.m_7949_(), k -> new ObserverState());
                                state.currentlyLooking.add(sp.m_20148_());
                                state.lastCheckTick = gameTime;
                            }
                        } catch (Exception e) {
                            // Skip problematic blocks
                        }
                        blocksChecked++;
                    }
                    
                    checkedPlayers++;
                } catch (Exception e) {
                    LOGGER.error("[Paranoia] Error updating observer state for player {}", 
                        sp.m_36316_().getName(), e);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Critical error in observer states update", e);
        }
    }
    
    /**
     * Picks a whole-second delay between minSec and maxSec inclusive and stores it as an absolute
     * tick. With 30 and 60 the draw is 30 plus 0..30 seconds, so the roll lands 600 to 1200 ticks
     * ahead. If maxSec is below minSec the bound falls to 1 and the delay is exactly minSec.
     */
    private void scheduleNextParanoiaRoll(ServerPlayer sp, long gameTime) {
        int minSec = RuntimeTuning.playerRollIntervalMinSec();
        int maxSec = RuntimeTuning.playerRollIntervalMaxSec();
        int interval = minSec + sp.m_217043_().m_188503_(Math.max(1, (maxSec - minSec + 1)));
        
        nextParanoiaRollTick.put(sp.m_20148_(), gameTime + (long) interval * 20L);
    }
    
    /**
     * Returns false outright when micro-structures are disabled or the player is still inside the
     * environmental cooldown. Otherwise it builds a chance from the base config value, the
     * paranoia level and the player's surroundings, and compares one random draw against it.
     */
    private boolean shouldTriggerParanoiaEvent(ServerPlayer sp, long gameTime) {
        if (!Config.ENABLE_MICRO_STRUCTURES.get()) return false;
        
        // Check cooldown
        Long lastChange = lastParanoiaEventTick.get(sp.m_20148_());
        long environmentalCooldown = 20L * Config.PARANOIA_ENVIRONMENTAL_COOLDOWN.get();
        if (lastChange != null && (gameTime - lastChange) < environmentalCooldown) {
            return false;
        }
        
        // Calculate paranoia-modified chance
        int paranoia = paranoiaLevel.getOrDefault(sp.m_20148_(), 0);
        double baseChance = Config.PARANOIA_ENVIRONMENTAL_CHANCE.get();
        // Paranoia 0 gives a multiplier of 1.0, 50 gives 2.0 and 100 gives 3.0.
        double paranoiaMultiplier = 1.0 + (paranoia / 100.0) * 2.0; // Up to 3x chance at max paranoia
        double totalChance = baseChance * paranoiaMultiplier;
        
        // Additional modifiers
        boolean underground = !sp.m_9236_().m_46861_(sp.m_20183_());
        boolean alone = Managers.PLAYER_STATE != null && PlayerStateHelper.isPlayerIsolated(sp);
        boolean inDarkness = sp.m_9236_().m_46803_(sp.m_20183_()) <= 4;
        boolean highTension = Managers.TENSION != null && Managers.TENSION.isHighTension(sp);
        
        // Each modifier multiplies the running chance and then clamps it to its own ceiling,
        // applied in this order.
        if (underground) totalChance = Math.min(0.8, totalChance * Config.PARANOIA_UNDERGROUND_MULTIPLIER.get());
        if (alone) totalChance = Math.min(0.7, totalChance * Config.PARANOIA_ALONE_MULTIPLIER.get());
        if (inDarkness) totalChance = Math.min(0.6, totalChance * 1.3);
        if (highTension) totalChance = Math.min(0.5, totalChance * 1.2);
        
        // Night time has higher chance
        boolean nightTime = sp.m_9236_().m_46462_();
        if (nightTime) totalChance = Math.min(0.9, totalChance * 1.1);
        
        // Cap at reasonable maximum
        totalChance = Math.min(0.4, totalChance);
        
        // The final cap means no combination can exceed 0.4. Example: base 0.1 at paranoia 50
        // gives 0.2, darkness (light reading of 4 or less) makes 0.26, and night makes 0.286. That
        // stays under 0.4, so the draw fires about 29% of the time.
        return sp.m_217043_().m_188500_() < totalChance;
    }
    
    /**
     * One draw both picks the event and later scales the buildup. Paranoia under 30 picks only
     * environmental changes, illusions and sounds; 30–69 adds structure disappearance; 70 and up
     * adds the intense effect for draws of 0.85 and above. Afterward the level rises, capped at
     * 100, and the event tick is recorded for the cooldown, even when the chosen effect found no
     * spot to act on.
     */
    public void triggerParanoiaEvent(ServerPlayer sp, long gameTime) {
        // Choose between different types of paranoia events based on current paranoia level
        double roll = sp.m_217043_().m_188500_();
        int paranoia = paranoiaLevel.getOrDefault(sp.m_20148_(), 0);
        
        // Example: at paranoia 20, a draw of 0.7 falls between 0.6 and 0.85 and produces a block
        // illusion.
        if (paranoia < 30) {
            // Low paranoia: Focus on subtle environmental changes
            if (roll < 0.6) {
                triggerEnvironmentalChange(sp, gameTime);
            } else if (roll < 0.85) {
                triggerBlockIllusion(sp, gameTime);
            } else {
                triggerSubtleSoundEffect(sp, gameTime);
            }
        } else if (paranoia < 70) {
            // Medium paranoia: More active events
            if (roll < 0.35) {
                triggerEnvironmentalChange(sp, gameTime);
            } else if (roll < 0.65) {
                triggerBlockIllusion(sp, gameTime);
            } else if (roll < 0.85) {
                triggerStructureDisappearance(sp, gameTime);
            } else {
                triggerSubtleSoundEffect(sp, gameTime);
            }
        } else {
            // High paranoia: Aggressive psychological effects
            if (roll < 0.25) {
                triggerEnvironmentalChange(sp, gameTime);
            } else if (roll < 0.45) {
                triggerBlockIllusion(sp, gameTime);
            } else if (roll < 0.65) {
                triggerStructureDisappearance(sp, gameTime);
            } else if (roll < 0.85) {
                triggerSubtleSoundEffect(sp, gameTime);
            } else {
                triggerIntenseParanoiaEffect(sp, gameTime);
            }
        }
        
        // Increase paranoia level after event
        int buildup = calculateParanoiaBuildup(paranoia, roll);
        int currentLevel = paranoiaLevel.getOrDefault(sp.m_20148_(), 0);
        // The sum is clamped at 100, so 95 plus a buildup of 15 stores 100.
        paranoiaLevel.put(sp.m_20148_(), Math.min(100, currentLevel + buildup));
        
        lastParanoiaEventTick.put(sp.m_20148_(), gameTime);
    }
    
    /**
     * Uses the same bands as the high-paranoia table, whatever level actually chose the event.
     * With a base of 10, a draw of 0.1 gives 10, 0.3 gives 12, 0.5 gives 15, 0.7 gives 8 and 0.9
     * gives 20. The casts truncate, so a base of 3 in the 0.8 band gives 2.
     */
    private int calculateParanoiaBuildup(int currentParanoia, double roll) {
        // Base buildup from config
        int baseBuildup = Config.PARANOIA_BUILDUP_PER_EVENT.get().intValue();
        
        // Scale by the roll that picked the event
        if (roll < 0.25) return baseBuildup;
        if (roll < 0.45) return (int) (baseBuildup * 1.2);
        if (roll < 0.65) return (int) (baseBuildup * 1.5);
        if (roll < 0.85) return (int) (baseBuildup * 0.8);
        return (int) (baseBuildup * 2.0);
    }
    
    /**
     * Tries up to 20 random spots near the player and queues a delayed change at the first loaded
     * door, lever or chest that no other player is currently watching. If no attempt succeeds,
     * nothing is queued. An attempt that throws simply moves on to the next one.
     */
    public void triggerEnvironmentalChange(ServerPlayer sp, long gameTime) {
        try {
            if (sp == null || sp.m_213877_() || sp.m_284548_() == null) {
                return;
            }
            
            ServerLevel level = sp.m_284548_();
            BlockPos playerPos = sp.m_20183_();
            
            // Look for suitable blocks within range with limits
            final int searchRadius = 12;
            final int maxAttempts = 20;
            
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                try {
                    // The +1 on each upper bound makes the ranges inclusive, giving offsets of
                    // -12..12 horizontally and -5..5 vertically.
                    BlockPos targetPos = playerPos.m_7918_(
                        sp.m_217043_().m_216339_(-searchRadius, searchRadius + 1),
                        sp.m_217043_().m_216339_(-5, 6),
                        sp.m_217043_().m_216339_(-searchRadius, searchRadius + 1)
                    );
                    
                    if (!level.m_46749_(targetPos)) {
                        continue;
                    }
                    
                    BlockState state = level.m_8055_(targetPos);
                    BlockState paranoiaState = createParanoiaState(state, sp.m_217043_());
                    
                    if (paranoiaState != null && !isBeingObserved(targetPos, sp.m_20148_())) {
                        // Schedule the change with a delay
                        long delay = 40 + sp.m_217043_().m_188503_(80); // 2-6 seconds delay
                        
                        // The delay is 40 plus 0..79, so 40–119 ticks. The stored originalState
                        // lets applyEnvironmentalChange cancel if the block changes in the
                        // meantime.
                        EnvironmentalChange change = new EnvironmentalChange(
                            targetPos, state, paranoiaState, gameTime + delay, sp.m_20148_(), determineChangeType(state, paranoiaState)
                        );
                        
                        // A full queue drops this change silently, yet the method still returns
                        // below, so no further spot is tried.
                        if (pendingChanges.size() < 100) { // Limit pending changes
                            pendingChanges.put(targetPos, change);
                        }
                        
                        if (Config.DEBUG_LOGS.get()) {
                            LOGGER.debug("[Paranoia] Scheduled environmental change for {} at {} in {} ticks", 
                                sp.m_36316_().getName(), targetPos, delay);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // Continue to next attempt
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error triggering environmental change for player {}", 
                sp != null ? sp.m_36316_().getName() : "null", e);
        }
    }
    
    /**
     * Tries up to 15 spots within 16 blocks horizontally and 3 vertically for a block that
     * createIllusionState can swap. It sends the swapped state to this player's client only and
     * queues a resend of the real state. The server world is never changed, so other players see
     * nothing.
     */
    public void triggerBlockIllusion(ServerPlayer sp, long gameTime) {
        try {
            if (sp == null || sp.m_213877_() || sp.m_284548_() == null) {
                return;
            }
            
            ServerLevel level = sp.m_284548_();
            BlockPos playerPos = sp.m_20183_();
            
            // Create a temporary visual illusion with limits
            final int searchRadius = 16;
            final int maxAttempts = 15;
            
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                try {
                    BlockPos targetPos = playerPos.m_7918_(
                        sp.m_217043_().m_216339_(-searchRadius, searchRadius + 1),
                        sp.m_217043_().m_216339_(-3, 4),
                        sp.m_217043_().m_216339_(-searchRadius, searchRadius + 1)
                    );
                    
                    if (!level.m_46749_(targetPos)) {
                        continue;
                    }
                    
                    BlockState state = level.m_8055_(targetPos);
                    BlockState illusionState = createIllusionState(state, sp.m_217043_());
                    
                    if (illusionState != null) {
                        // Send client-side illusion (temporary)
                        try {
                            // Only this player's connection receives the packet; the world still
                            // holds the original state.
                            sp.f_8906_.m_9829_(
                                new ClientboundBlockUpdatePacket(targetPos, illusionState)
                            );
                            
                            // Schedule restoration
                            long restoreDelay = 20 + sp.m_217043_().m_188503_(40); // 1-3 seconds
                            // The restore delay is 20 plus 0..39, so 20–59 ticks. The real state
                            // captured here is what gets resent, even if the block has changed by
                            // then.
                            scheduleIllusionRestoration(sp, targetPos, state, gameTime + restoreDelay);
                            
                            if (Config.DEBUG_LOGS.get()) {
                                LOGGER.info("[Paranoia] Triggered block illusion for {} at {}", 
                                    sp.m_36316_().getName(), targetPos);
                            }
                            return;
                        } catch (Exception e) {
                            LOGGER.error("[Paranoia] Error sending block illusion packet", e);
                            // A send failure ends the call instead of trying another spot.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Continue to next attempt
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error triggering block illusion for player {}", 
                sp != null ? sp.m_36316_().getName() : "null", e);
        }
    }
    
    private void triggerStructureDisappearance(ServerPlayer sp, long gameTime) {
        // Only logs here; the effect itself is left to MicroStructureManager
        if (Managers.MICRO != null) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.info("[Paranoia] Structure disappearance handled by MicroStructureManager for {}", 
                    sp.m_36316_().getName());
            }
        }
    }
    
    /**
     * Returns null for any block other than a door, lever or chest, and the caller then tries
     * another spot. Door and lever flip one boolean property; a chest gets a random horizontal
     * Direction.
     */
    private BlockState createParanoiaState(BlockState original, RandomSource random) {
        // The instanceof checks run in the same order as in determineChangeType, so the recorded
        // type matches the property changed here. The drawn chest facing can equal the current
        // one.
        if (original.m_60734_() instanceof DoorBlock) {
            return original.m_61124_(DoorBlock.f_52727_, !original.m_61143_(DoorBlock.f_52727_));
        }
        if (original.m_60734_() instanceof LeverBlock) {
            return original.m_61124_(LeverBlock.f_54622_, !original.m_61143_(LeverBlock.f_54622_));
        }
        if (original.m_60734_() instanceof ChestBlock) {
            Direction newFacing = Direction.Plane.HORIZONTAL.m_235690_(random);
            return original.m_61124_(ChestBlock.f_51478_, newFacing);
        }
        return null;
    }
    
    /**
     * The four block constants form two pairs, and each member swaps for its partner's default
     * state. Any other block returns null, so the caller tries another spot. Properties of the
     * original state are not carried over.
     */
    private BlockState createIllusionState(BlockState original, RandomSource random) {
        // Simple illusions - swap common materials
        if (original.m_60713_(Blocks.f_50069_)) return Blocks.f_50652_.m_49966_();
        if (original.m_60713_(Blocks.f_50652_)) return Blocks.f_50069_.m_49966_();
        if (original.m_60713_(Blocks.f_50493_)) return Blocks.f_50546_.m_49966_();
        if (original.m_60713_(Blocks.f_50546_)) return Blocks.f_50493_.m_49966_();
        return null;
    }
    
    /**
     * For any state createParanoiaState accepts, one of the first three checks matches. The
     * BLOCK_ILLUSION fallback covers every other original.
     */
    private ChangeType determineChangeType(BlockState original, BlockState changed) {
        if (original.m_60734_() instanceof DoorBlock) return ChangeType.DOOR_STATE;
        if (original.m_60734_() instanceof LeverBlock) return ChangeType.LEVER_STATE;
        if (original.m_60734_() instanceof ChestBlock) return ChangeType.CHEST_ORIENTATION;
        return ChangeType.BLOCK_ILLUSION;
    }
    
    /**
     * Carries out a due change in the real world. It cancels quietly if another player is watching
     * the spot, its chunk is not loaded, or the block no longer equals originalState. A first-time
     * change plays a door or lever sound to the target only and queues its own restoration; a
     * restoration entry (BLOCK_ILLUSION) ends the chain.
     */
    private void applyEnvironmentalChange(ServerPlayer sp, EnvironmentalChange change, long gameTime) {
        try {
            if (sp == null || sp.m_213877_() || sp.m_284548_() == null || change == null) {
                return;
            }
            
            ServerLevel level = sp.m_284548_();
            
            // Cancel if another player is looking at this position
            if (isBeingObserved(change.pos, sp.m_20148_())) {
                return;
            }
            
            // Safe level access
            if (!level.m_46749_(change.pos)) {
                return; // Skip if chunk not loaded
            }
            
            BlockState currentState = level.m_8055_(change.pos);
            // Whole-state equality: a door opened by hand or a chest broken in the meantime
            // cancels the change, and with it any restoration.
            if (!currentState.equals(change.originalState)) {
                return; // Block has changed since scheduling, cancel
            }
            
            // Apply the environmental change
            try {
                level.m_46597_(change.pos, change.paranoidState);
            
                // Play subtle sound effect with error handling
                BlockPos soundPos = change.pos;
                try {
                    // Chest changes get no sound. Door and lever changes send one at the block
                    // centre to this player only.
                    if (change.type == ChangeType.DOOR_STATE) {
                        NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new S2CPositionalSoundPacket(SoundEvents.f_12626_.m_11660_(),
                                soundPos.m_123341_() + 0.5, soundPos.m_123342_() + 0.5, soundPos.m_123343_() + 0.5, 0.3f, 1.0f, SoundSource.BLOCKS)
                        );
                    } else if (change.type == ChangeType.LEVER_STATE) {
                        NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new S2CPositionalSoundPacket(SoundEvents.f_12088_.m_11660_(),
                                soundPos.m_123341_() + 0.5, soundPos.m_123342_() + 0.5, soundPos.m_123343_() + 0.5, 0.2f, 1.0f, SoundSource.BLOCKS)
                        );
                    }
                } catch (Exception e) {
                    LOGGER.error("[Paranoia] Error sending environmental change sound", e);
                }
                
                // Schedule restoration with random delay; a restoration (BLOCK_ILLUSION) is the last step
                long restoreDelay = 600 + sp.m_217043_().m_188503_(1200); // 30-90 seconds
                // The restoration lands 600 plus 0..1199 ticks later, so 600–1799 ticks.
                // scheduleRestoration reads the block just set as the state to expect, so the
                // restoration reverts the block only if nobody has touched it since.
                if (change.type != ChangeType.BLOCK_ILLUSION) scheduleRestoration(sp, change.pos, change.originalState, gameTime + restoreDelay);
                
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[Paranoia] Applied environmental change for {} at {}", 
                        sp.m_36316_().getName(), change.pos);
                }
            } catch (Exception e) {
                LOGGER.error("[Paranoia] Error applying environmental change at {}", change.pos, e);
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Critical error in applyEnvironmentalChange", e);
        }
    }
    
    /**
     * Builds the reverse change: the expected state is whatever the block is now, and the target
     * state is the original. Because it is typed BLOCK_ILLUSION with a non-null originalState, it
     * takes the applyEnvironmentalChange path and no further restoration follows. It is dropped
     * when 100 changes are already queued.
     */
    private void scheduleRestoration(ServerPlayer sp, BlockPos pos, BlockState originalState, long restoreTick) {
        if (sp == null || sp.m_284548_() == null) {
            return;
        }
        
        // Create a new change entry to restore the original state
        EnvironmentalChange restoration = new EnvironmentalChange(
            pos, sp.m_284548_().m_8055_(pos), originalState, restoreTick, sp.m_20148_(), ChangeType.BLOCK_ILLUSION
        );
        
        if (pendingChanges.size() < 100) { // Limit pending changes
            pendingChanges.put(pos, restoration);
        }
    }
    
    /**
     * Stores the real state in the paranoidState slot and leaves originalState null.
     * processEnvironmentalChanges reads that null as a packet-only resend to this player.
     */
    private void scheduleIllusionRestoration(ServerPlayer sp, BlockPos pos, BlockState originalState, long restoreTick) {
        if (sp == null) {
            return;
        }
        
        EnvironmentalChange illusionRestore = new EnvironmentalChange(
            pos, null, originalState, restoreTick, sp.m_20148_(), ChangeType.BLOCK_ILLUSION
        );
        
        if (pendingChanges.size() < 100) { // Limit pending changes
            pendingChanges.put(pos, illusionRestore);
        }
    }
    
    /**
     * Only other players count, so the target looking at its own spot does not block the change.
     * With no entry for the exact position the answer is false, and between scans the answer
     * reflects the last scan.
     */
    private boolean isBeingObserved(BlockPos pos, UUID excludePlayer) {
        ObserverState state = observerStates.get(pos);
        if (state == null) return false;
        
        // Check if any player other than the target is looking at this position
        for (UUID observer : state.currentlyLooking) {
            if (!observer.equals(excludePlayer)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Forgets all per-player state, so a returning player starts at paranoia 0 and is rescheduled
     * on the next tick. Queued changes and restorations for this player are dropped too, which
     * leaves any block change already applied in place.
     */
    public void clearForPlayer(ServerPlayer sp) {
        if (sp == null) return;
        
        UUID playerId = sp.m_20148_();
        lastParanoiaEventTick.remove(playerId);
        paranoiaLevel.remove(playerId);
        nextParanoiaRollTick.remove(playerId);
        
        // Remove pending changes targeting this player
        pendingChanges.entrySet().removeIf(entry -> entry.getValue().targetPlayer.equals(playerId));
    }
    
    /**
     * Empties every map at once. Queued restorations are lost with the rest, so blocks already
     * changed keep their changed state.
     */
    public void cleanup() {
        try {
            pendingChanges.clear();
            observerStates.clear();
            lastParanoiaEventTick.clear();
            paranoiaLevel.clear();
            nextParanoiaRollTick.clear();
            
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.info("[Paranoia] Cleanup completed - all tracking data cleared");
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error during cleanup", e);
        }
    }
    
    /**
     * Returns 0 for null or for a player with no stored level.
     */
    public int getParanoiaLevel(ServerPlayer sp) {
        if (sp == null) return 0;
        return paranoiaLevel.getOrDefault(sp.m_20148_(), 0);
    }

    /**
     * Stores the value as given, with no clamp. Decay later floors it at 0, and the next event's
     * buildup clamps it to 100.
     */
    public void setParanoiaLevel(ServerPlayer sp, int level) {
        if (sp == null) return;
        paranoiaLevel.put(sp.m_20148_(), level);
    }
    
    /**
     * Prunes the per-player maps of offline players, drops queued changes more than 6000 ticks
     * past due and observer entries not refreshed for 6000 ticks, then clears either map outright
     * if it is still over its limit. With a null server the time is 0, so only null entries are
     * removed by age.
     */
    public void performMaintenance(MinecraftServer server) {
        try {
            if (server != null && server.m_6846_() != null) {
                // Clean up paranoia data for disconnected players
                paranoiaLevel.entrySet().removeIf(entry -> {
                    UUID playerId = entry.getKey();
                    return server.m_6846_().m_11259_(playerId) == null;
                });
                
                lastParanoiaEventTick.entrySet().removeIf(entry -> {
                    UUID playerId = entry.getKey();
                    return server.m_6846_().m_11259_(playerId) == null;
                });
                
                nextParanoiaRollTick.entrySet().removeIf(entry -> {
                    UUID playerId = entry.getKey();
                    return server.m_6846_().m_11259_(playerId) == null;
                });
            }
            
            // Clean up old observer states and pending changes
            long currentTime = server != null ? server.m_129921_() : 0;
            pendingChanges.entrySet().removeIf(entry -> {
                EnvironmentalChange change = entry.getValue();
                return change == null || currentTime > change.triggerTick + 6000; // 5 minutes old
            });
            
            observerStates.entrySet().removeIf(entry -> {
                ObserverState state = entry.getValue();
                return state == null || (currentTime - state.lastCheckTick) > 6000; // 5 minutes old
            });
            
            // Limit map sizes for memory management
            if (pendingChanges.size() > 100) {
                pendingChanges.clear();
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.warn("[Paranoia] Pending changes map exceeded limit, clearing");
                }
            }
            
            if (observerStates.size() > 500) {
                observerStates.clear();
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.warn("[Paranoia] Observer states map exceeded limit, clearing");
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error during maintenance", e);
        }
    }
    
    /**
     * Sends one sound from the fixed list to this player only, placed on a random bearing 8 to 20
     * blocks away and up to 2 blocks above or below. The world and other players are untouched.
     */
    private void triggerSubtleSoundEffect(ServerPlayer sp, long gameTime) {
        try {
            if (sp == null || sp.m_213877_() || sp.m_284548_() == null) {
                return;
            }
            
            ServerLevel level = sp.m_284548_();
            Vec3 playerPos = sp.m_20182_();
            
            // Create subtle sound effects that suggest presence without obvious cause
            String[] subtleSounds = {
                "ambient.cave",
                "block.wood.step",
                "entity.ambient.creeper.precursor", 
                "item.flintandsteel.use"
            };
            
            // The index draw covers all four entries; the chosen name is resolved under the
            // minecraft namespace when the packet is built.
            String soundName = subtleSounds[sp.m_217043_().m_188503_(subtleSounds.length)];
            
            // Play sound at random location around player
            double angle = sp.m_217043_().m_188500_() * Math.PI * 2;
            double distance = 8 + sp.m_217043_().m_188500_() * 12; // 8-20 blocks away
            
            // Example: an angle of π/2 with distance 10 gives an offset of about (0, dy, 10),
            // straight along +Z, with dy drawn from -2 to 2.
            Vec3 soundPos = playerPos.m_82520_(
                Math.cos(angle) * distance,
                (sp.m_217043_().m_188500_() * 4) - 2, // Random height variation
                Math.sin(angle) * distance
            );
            
            // Send sound to player only (personal psychological effect)
            NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new S2CPositionalSoundPacket(
                    ResourceLocation.fromNamespaceAndPath("minecraft", soundName),
                    soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_, 
                    0.3f + sp.m_217043_().m_188501_() * 0.3f, // Subtle volume 0.3-0.6
                    0.8f + sp.m_217043_().m_188501_() * 0.2f, // Slight pitch variation
                    SoundSource.AMBIENT
                )
            );
            
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.info("[Paranoia] Triggered subtle sound effect for {} at ({}, {}, {})", 
                    sp.m_36316_().getName(), 
                    String.format("%.1f", soundPos.f_82479_),
                    String.format("%.1f", soundPos.f_82480_), 
                    String.format("%.1f", soundPos.f_82481_));
            }
            
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error triggering subtle sound effect for player {}", 
                sp != null ? sp.m_36316_().getName() : "null", e);
        }
    }
    
    /**
     * Makes a second draw to pick one of three effects. Below 0.3 it sends a glitch of 40–79 ticks
     * at intensity 0.6–1.0. Below 0.6 it queues three environmental changes. Otherwise it sends a
     * fixed 40-tick glitch at 0.8 together with a sonic-boom sound near the player.
     */
    private void triggerIntenseParanoiaEffect(ServerPlayer sp, long gameTime) {
        try {
            if (sp == null || sp.m_213877_() || sp.m_284548_() == null) {
                return;
            }
            
            // High paranoia effects - more intense psychological manipulation
            double roll = sp.m_217043_().m_188500_();
            
            if (roll < 0.3) {
                // Screen distortion effect
                int duration = 40 + sp.m_217043_().m_188503_(40); // 2-4 seconds
                float intensity = 0.6f + sp.m_217043_().m_188501_() * 0.4f; // 0.6-1.0 intensity
                
                NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new S2CForceGlitchPacket(duration, intensity)
                );
                
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.debug("[Paranoia] Triggered intense glitch effect for {} ({} ticks, {} intensity)", 
                        sp.m_36316_().getName(), duration, intensity);
                }
            } else if (roll < 0.6) {
                // Multiple environmental changes
                for (int i = 0; i < 3; i++) {
                    // Passing a later time pushes each change's trigger tick 20 ticks further. All
                    // three searches run now and may land on the same spot, in which case the
                    // later one replaces the earlier in pendingChanges.
                    long staggeredTime = gameTime + (i * 20); // Stagger by 1 second
                    triggerEnvironmentalChange(sp, staggeredTime);
                }
            } else {
                // Glitch burst with a nearby sound
                NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new S2CForceGlitchPacket(40, 0.8f) // 2 seconds of glitch
                );
                
                // Play a sound at a random spot near the player
                Vec3 soundPos = sp.m_20182_().m_82520_(
                    (sp.m_217043_().m_188500_() * 10) - 5,
                    (sp.m_217043_().m_188500_() * 4) - 2,
                    (sp.m_217043_().m_188500_() * 10) - 5
                );
                
                // The offsets are -5..5 on X and Z and -2..2 on Y, so the sound can land right
                // next to the player.
                NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new S2CPositionalSoundPacket(
                        ResourceLocation.fromNamespaceAndPath("minecraft", "entity.warden.sonic_boom"),
                        soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_, 0.8f, 1.0f, SoundSource.HOSTILE
                    )
                );
                
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[Paranoia] Triggered intense darkness effect for {}", sp.m_36316_().getName());
                }
            }
            
        } catch (Exception e) {
            LOGGER.error("[Paranoia] Error triggering intense paranoia effect for player {}", 
                sp != null ? sp.m_36316_().getName() : "null", e);
        }
    }
}
