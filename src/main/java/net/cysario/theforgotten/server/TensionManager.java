/*
 * Keeps a per-player tension score from 0 to 100 and uses it to decide when structure events may
 * happen. tick visits every online player and calls updateForPlayer. That method turns the game
 * ticks since the last call into seconds and applies decay, environmental gains and a safe-area
 * reduction. It then records spikes, high-tension streaks and how long tension has stayed above
 * the structure minimum. eligibleForStructure reads that state together with the cooldown set by
 * markStructureCooldown, and onPlayerLogout drops a player's state.
 */
package net.cysario.theforgotten.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.cysario.theforgotten.Config;

public class TensionManager {

    /**
     * Mutable per-player record. Its tick fields hold game ticks, while the spike and action
     * timestamps hold wall-clock milliseconds, so the two kinds cannot be compared with each
     * other.
     */
    public static class TensionState {
        public double tension;          // 0..100
        public long lastUpdateTick;
        public long aboveMinSinceTick = -1L; // tick when we crossed min threshold (sustained check)
        /**
         * Game tick before which eligibleForStructure returns false; 0 means no cooldown is
         * pending.
         */
        public long nextStructureAllowedTick = 0L;
        public long nextRollTick = 0L; // when to roll next
        private double recentTensionSpike = 0.0; // Recent tension spike
        private long lastSpikeTime = 0L; // When the last significant tension spike occurred
        private boolean isInDangerZone = false; // Whether player is in a dangerous area
        private int consecutiveHighTensionTicks = 0; // How long tension has been high
        private long lastPlayerActionTime = 0L; // When player last performed an action

        // Getters
        public double getRecentTensionSpike() { return recentTensionSpike; }
        public long getLastSpikeTime() { return lastSpikeTime; }
        public boolean isInDangerZone() { return isInDangerZone; }
        public int getConsecutiveHighTensionTicks() { return consecutiveHighTensionTicks; }
        public long getLastPlayerActionTime() { return lastPlayerActionTime; }

        // Setters
        public void setRecentTensionSpike(double spike) {
            this.recentTensionSpike = spike;
            this.lastSpikeTime = System.currentTimeMillis();
        }
        public void setInDangerZone(boolean inDanger) { this.isInDangerZone = inDanger; }
        public void incrementHighTensionTicks() { this.consecutiveHighTensionTicks++; }
        public void resetHighTensionTicks() { this.consecutiveHighTensionTicks = 0; }
        public void updatePlayerActionTime() { this.lastPlayerActionTime = System.currentTimeMillis(); }
    }

    private final Map<UUID, TensionState> players = new HashMap<>();

    /**
     * Creates a zeroed state on first lookup, keyed by UUID, so every public lookup here also
     * registers the player until onPlayerLogout removes the entry.
     */
    public TensionState state(Player p) {
        return players.computeIfAbsent(p.m_20148_(), id -> new TensionState());
    }

    public void onPlayerLogout(UUID id) {
        players.remove(id);
    }

    /**
     * Must receive the current game time each call, because the gap between calls scales every
     * gain and decay.
     */
    public void tick(MinecraftServer server, long gameTime) {
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            updateForPlayer(sp, gameTime);
        }
    }

    private void updateForPlayer(ServerPlayer sp, long gameTime) {
        TensionState st = state(sp);
        ServerLevel level = sp.m_284548_();
        Vec3 pos = sp.m_20182_();
        // Ticks to seconds at 20 ticks per second. The max stops a backwards game time from
        // producing negative elapsed time. A fresh state (lastUpdateTick 0) counts no time.
        double dt = st.lastUpdateTick == 0L ? 0.0 : Math.max(0, (gameTime - st.lastUpdateTick)) / 20.0; // seconds since last update
        st.lastUpdateTick = gameTime;

        // Base decay
        double t = st.tension;
        double previousTension = t;
        // Decay comes first and is floored at 0. Example: tension 10, decay 2 per second and dt
        // 1.0 give 8.
        t = Math.max(0.0, t - Config.TENSION_DECELERATED_DECAY.get() * dt);

        // Environmental inputs
        boolean nightOrStorm = level.m_46462_() || level.m_46470_();
        boolean underground = !level.m_45527_(sp.m_20183_());
        boolean inDarkness = level.m_46803_(sp.m_20183_()) <= 4;
        boolean alone = isAlone(sp, Config.AUDIENCE_RADIUS.get());
        boolean inDangerZone = checkDangerZone(sp, level, pos);
        st.setInDangerZone(inDangerZone);

        // Below y 0 the underground gain is multiplied by 1 plus depth/64, with the added part
        // capped at 2. At y -32 the factor is 1.5, and at y -128 or deeper it is 3. At or above y
        // 0 it is 1.
        if (underground) t += Config.TENSION_INCREASE_UNDERGROUND.get() * (pos.f_82480_ < 0 ? 1 + Mth.m_14008_(-pos.f_82480_/64.0, 0, 2) : 1) * dt;
        // Darkness is skipped when the player already counts as underground, so these two gains
        // never stack.
        if (inDarkness && !underground) t += Config.TENSION_INCREASE_DARKNESS.get() * dt;
        if (alone) {
            // Solitude effect grows with distance from other players
            double farthestPlayerDistance = getFarthestPlayerDistance(sp);
            // Example: with the farthest same-dimension player 192 blocks away, the boost is
            // (192-64)/128 = 1.0. With no other player there, the distance is 0, so solitude adds
            // nothing.
            double isolationBoost = Math.max(0, (farthestPlayerDistance - 64) / 128.0); // Increases beyond 64 blocks
            t += Config.TENSION_INCREASE_SOLITUDE.get() * isolationBoost * dt;
        }
        if (nightOrStorm) {
            // Thunderstorms weigh more than plain night
            double weatherMultiplier = level.m_46470_() ? 1.5 : 1.2;
            t += Config.TENSION_INCREASE_STORM_NIGHT.get() * weatherMultiplier * dt;
        }

        // Safe reduction
        boolean safe = !nightOrStorm && !underground && !inDarkness && !alone && !inDangerZone;
        // Safe requires all five conditions to be false, and this reduction stacks with the base
        // decay.
        if (safe) t = Math.max(0.0, t - Config.TENSION_DECREASE_SAFE.get() * dt);

        // Update recent tension spike tracking
        if (st.getRecentTensionSpike() > 0) {
            // Decay recent spike over time (spike time is wall-clock milliseconds)
            long timeSinceSpike = System.currentTimeMillis() - st.getLastSpikeTime();
            // After 30 seconds the factor is about 0.37. setRecentTensionSpike restamps the time,
            // so the next update measures from this update.
            double spikeDecay = Math.exp(-timeSinceSpike / 30000.0); // Decay over 30 seconds
            st.setRecentTensionSpike(st.getRecentTensionSpike() * spikeDecay);
        }

        // Track significant tension increases
        double tensionChange = t - previousTension;
        // A gain in one update replaces the stored spike only if it is over 0.5 and larger than
        // the decayed spike. Example: a stored 0.8 is replaced by 1.2 but not by 0.7.
        if (tensionChange > 0.5 && tensionChange > st.getRecentTensionSpike()) {
            st.setRecentTensionSpike(tensionChange);
        }

        // Clamp
        t = Math.min(100.0, t);
        st.tension = t;

        // Update high tension tracking
        if (t > 70.0) {
            st.incrementHighTensionTicks();
        } else {
            st.resetHighTensionTicks();
        }

        // Sustain tracking for structure eligibility
        double min = Config.TENSION_MIN_FOR_STRUCTURE.get();
        // aboveMinSinceTick keeps the first tick of an unbroken run at or above the minimum. A
        // single update below the minimum resets it to -1.
        if (t >= min) {
            if (st.aboveMinSinceTick < 0) st.aboveMinSinceTick = gameTime;
        } else {
            st.aboveMinSinceTick = -1L;
        }

        // Roll schedule init
        if (st.nextRollTick == 0L) {
            scheduleNextRoll(sp, gameTime);
        }
    }

    /**
     * All four checks must pass: tension at the minimum, an active run, a run as long as the
     * sustain time, and an expired cooldown. Example: a 30-second sustain needs a run at least 600
     * ticks old.
     */
    public boolean eligibleForStructure(ServerPlayer sp, long gameTime) {
        TensionState st = state(sp);
        if (st.tension < Config.TENSION_MIN_FOR_STRUCTURE.get()) return false;
        if (st.aboveMinSinceTick < 0) return false;
        int sustain = Config.TENSION_MIN_SUSTAIN_SECONDS.get();
        if ((gameTime - st.aboveMinSinceTick) < sustain * 20L) return false;
        if (gameTime < st.nextStructureAllowedTick) return false;
        return true;
    }

    public void markStructureCooldown(ServerPlayer sp, long gameTime) {
        TensionState st = state(sp);
        int min = RuntimeTuning.structureCooldownMinSec();
        int max = RuntimeTuning.structureCooldownMaxSec();
        // The random bound is max-min+1, so the cooldown falls between min and max seconds.
        // Example: 60 and 120 give 1200 to 2400 ticks. If max is below min, the bound becomes 1
        // and the cooldown is exactly min.
        int cd = min + sp.m_217043_().m_188503_(Math.max(1, max - min + 1));
        st.nextStructureAllowedTick = gameTime + cd * 20L;
    }

    public void scheduleNextRoll(ServerPlayer sp, long gameTime) {
        TensionState st = state(sp);
        int minS = RuntimeTuning.playerRollIntervalMinSec();
        int maxS = RuntimeTuning.playerRollIntervalMaxSec();
        // Uses the same range rule as the cooldown: minS to maxS seconds, or exactly minS when
        // maxS is below minS.
        int interval = minS + sp.m_217043_().m_188503_(Math.max(1, maxS - minS + 1));
        st.nextRollTick = gameTime + interval * 20L;
    }

    /**
     * Skips players whose level key differs from this player's. The measured distance is compared
     * with radius*radius.
     */
    private boolean isAlone(ServerPlayer sp, int radius) {
        for (ServerPlayer other : sp.f_8924_.m_6846_().m_11314_()) {
            if (other == sp) continue;
            if (!other.m_9236_().m_46472_().m_135782_().equals(sp.m_9236_().m_46472_().m_135782_())) continue;
            if (other.m_20280_(sp) <= radius * radius) return false;
        }
        return true;
    }

    /**
     * Returns 0 when no other player shares the dimension.
     */
    private double getFarthestPlayerDistance(ServerPlayer sp) {
        double maxDistance = 0.0;
        for (ServerPlayer other : sp.f_8924_.m_6846_().m_11314_()) {
            if (other == sp) continue;
            if (!other.m_9236_().m_46472_().m_135782_().equals(sp.m_9236_().m_46472_().m_135782_())) continue;
            double distance = sp.m_20270_(other);
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }
        return maxDistance;
    }

    /**
     * Returns true on the first match, either a mob targeting this player within range or one of
     * three block types near the player. An exception in the entity scan falls through to the
     * block scan, and an exception there leads to false.
     */
    private boolean checkDangerZone(ServerPlayer sp, ServerLevel level, Vec3 pos) {
        // Check for aggressive mobs targeting the player nearby
        try {
            Iterable<Entity> entities = level.m_142646_().m_142273_();
            for (Entity entity : entities) {
                if (entity instanceof Mob mob) {
                    if (mob.m_5912_() && mob.m_5448_() == sp) {
                        if (mob.m_20238_(pos) <= 64) { // Within 8 blocks
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fall through to the block check
        }

        try {
            // Check for dangerous blocks around player
            BlockPos playerPos = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Scans a 5 by 5 square on the player's own y level only, so blocks above or below
            // never count.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos checkPos = playerPos.m_7918_(dx, 0, dz);
                    BlockState blockState = level.m_8055_(checkPos);
                    if (blockState.m_60713_(Blocks.f_49991_) ||
                        blockState.m_60713_(Blocks.f_50083_) ||
                        blockState.m_60713_(Blocks.f_50450_)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore exceptions in danger zone checking
        }

        return false;
    }

    /**
     * Get current tension level for player (0.0 to 1.0)
     */
    public double getPlayerTension(ServerPlayer sp) {
        TensionState st = state(sp);
        // Example: tension 45 returns 0.45.
        return st.tension / 100.0; // Convert from 0-100 to 0-1 scale
    }

    /**
     * Check if player is currently in high tension state
     */
    public boolean isHighTension(ServerPlayer sp) {
        TensionState st = state(sp);
        // The streak condition counts updates in a row that ended above 70.
        return st.tension > 70.0 || st.getConsecutiveHighTensionTicks() > 100; // Sustained high tension
    }

    /**
     * Get recent tension spike amount
     */
    public double getTensionSpike(ServerPlayer sp) {
        TensionState st = state(sp);
        // Returns the value stored at the last update, without decaying it on read.
        return st.getRecentTensionSpike();
    }
}
