package net.cysario.theforgotten.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.Config;

/**
 * Static handlers on the Forge event bus. The placement check decides and records allowances,
 * FinalizeSpawn enforces them, and JoinLevel removes entities in the custom dimensions. Each
 * handler does nothing while the limiter is disabled in config.
 */
@Mod.EventBusSubscriber(modid = "theforgotten")
public final class MobSpawnLimiter {

    /** Spawn sources we will suppress globally (unless marked as allowed). */
    private static final Set<MobSpawnType> BLOCKED_TYPES =
            EnumSet.of(
                    MobSpawnType.NATURAL,            // overworld natural spawner
                    MobSpawnType.CHUNK_GENERATION,   // worldgen / structure-spawn entities
                    MobSpawnType.PATROL,             // patrol spawners
                    MobSpawnType.REINFORCEMENT,      // follow-up/reinforcement spawns
                    MobSpawnType.EVENT,              // vanilla village/raid event spawns
                    MobSpawnType.MOB_SUMMONED        // summoned by another mob (leaders, signals)
            );

    /** Tag used to whitelist a peaceful living entity for one spawn. */
    private static final String PEACEFUL_ALLOW_TAG = "theforgotten:allow_peaceful_spawn";

    /** Compact allowance set so we don't tag entities during placement checks. */
    private static final Set<SpawnAllowance> PEACEFUL_ALLOWANCES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Performance: Maximum ambient mobs (bats/parrots) to keep alive per level. */
    private static final int AMBIENT_MOB_THRESHOLD = 15;

    /**
     * Record equality over both fields lets it serve as a set key.
     */
    private record SpawnAllowance(ResourceKey<Level> dimension, BlockPos pos) {}

    /** Throttle ambient mob cleanup to avoid excessive world scans. */
    private static long lastAmbientCleanup = 0;
    private static final int AMBIENT_CLEANUP_INTERVAL = 200; // ticks (10 seconds)

    /**
     * A null spawn type is never blocked.
     */
    private static boolean shouldBlock(MobSpawnType type) {
        return type != null && BLOCKED_TYPES.contains(type);
    }

    /**
     * A peaceful mob eligible to be whitelisted by a one-time random allowance.
     * Passive, neutral, water passives, etc. (i.e., NOT category == vanilla MONSTER).
     */
    private static boolean isPeacefulMob(LivingEntity entity) {
        // Living entities that are not Mobs never count as peaceful, so they never get an
        // allowance.
        if (entity instanceof Mob mob) {
            return mob.m_6095_().m_20674_() != MobCategory.MONSTER;
        }
        return false;
    }

    /**
     * Cave-friendly mobs should not roll a peaceful allowance near open sky.
     * We treat "underground" as 'not directly visible to sky'.
     */
    private static boolean isCaveMob(EntityType<?> entityType) {
        // AMBIENT covers bats; other water mobs are not MobCategory.AMBIENT.
        if (entityType.m_20674_() == MobCategory.AMBIENT) return true;
        return false;
    }

    private static boolean canSeeSky(LevelAccessor level, BlockPos pos) {
        if (level == null || pos == null) return false;
        return level.m_45527_(pos);
    }

    /**
     * Check whether we should *allow* a peaceful mob on this specific placement check.
     * We apply:
     *  - Global chance
     *  - Sky and dimension checks for cave mobs
     */
    private static boolean randomAllowPeaceful(MobSpawnEvent.SpawnPlacementCheck e) {
        // Only for peaceful living mobs
        if (e.getEntityType() == null) return false;

        // Ensure category is peaceful (non-monster). Fast reject monsters.
        if (e.getEntityType().m_20674_() == MobCategory.MONSTER) return false;

        // Global chance gate
        if (ThreadLocalRandom.current().nextDouble() >= Config.MOB_PEACEFUL_ALLOW_CHANCE.get()) return false;

        // Context checks
        BlockPos pos = e.getPos();
        // Taken from the accessor's ServerLevel, so a chunk-generation check records its allowance
        // too.
        ResourceKey<Level> dimension = e.getLevel().m_6018_().m_46472_();

        // Extra rule: cave mobs are only allowed where the sky is not visible
        if (isCaveMob(e.getEntityType())) {
            // Either failing rule returns false before an allowance is recorded.
            if (canSeeSky(e.getLevel(), pos)) return false; // near surface/air → don't allow
            // Never allow ambient mobs in custom dimensions
            if (dimension != null && (dimension.equals(LureDimensionManager.LURE_DIM)
                    || dimension.equals(TrialStageManager.LIBRARY_DIM)
                    || dimension.equals(TrialStageManager.MINESHAFT_DIM))) {
                return false;
            }
        }

        // If we passed, record a small allowance so FinalizeSpawn knows to let this through
        if (pos != null && dimension != null) {
            // The key is dimension plus block position. consumeAllowance rebuilds it from the
            // entity's level and position, so the mob must finalize at the block this check used
            // or it is cancelled. Repeat rolls at one block collapse into one entry, and an entry
            // stays until a peaceful mob finalizes there.
            PEACEFUL_ALLOWANCES.add(new SpawnAllowance(dimension, pos.m_7949_()));
        }
        return true;
    }

    /**
     * Consume a recorded allowance if present; otherwise check a lingering ENTITY tag.
     */
    private static boolean consumeAllowance(LivingEntity entity) {
        if (entity == null) return false;
        if (!isPeacefulMob(entity)) return false;

        SpawnAllowance key = new SpawnAllowance(entity.m_9236_().m_46472_(), entity.m_20183_().m_7949_());
        // Removing the entry makes it single-use, so a second mob at the same block needs a new
        // roll.
        if (PEACEFUL_ALLOWANCES.remove(key)) {
            entity.getPersistentData().m_128379_(PEACEFUL_ALLOW_TAG, true);
            return true;
        }
        return entity.getPersistentData().m_128471_(PEACEFUL_ALLOW_TAG);
    }

    private static void clearAllowance(LivingEntity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128473_(PEACEFUL_ALLOW_TAG);
        }
    }

    // ---- Spawn placement check: decide allow/deny/DEFAULT early ----
    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck e) {
        if (!Config.MOB_SPAWN_LIMITER_ENABLED.get()) return;

        // Library dimension: deny ambient mobs and one further entity type
        if (e.getLevel() instanceof ServerLevel level && level.m_46472_().equals(TrialStageManager.LIBRARY_DIM)) {
            final EntityType<?> type = e.getEntityType();
            if (type != null) {
                if (type.m_20674_() == MobCategory.AMBIENT) {
                    e.setResult(Event.Result.DENY);
                    return;
                }
                if (type == EntityType.f_147034_) {
                    e.setResult(Event.Result.DENY);
                    return;
                }
            }
        }

        // Only blocked sources reach the random roll. Every allowed roll sets ALLOW and every
        // failed one sets DENY.
        if (shouldBlock(e.getSpawnType())) {
            if (randomAllowPeaceful(e)) {
                e.setResult(Event.Result.ALLOW);
            } else {
                e.setResult(Event.Result.DENY);
            }
        }
        // else DEFAULT: let vanilla decide.
    }

    // ---- Finalize spawn: cancel blocked sources unless tagged by us ----
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn e) {
        if (!Config.MOB_SPAWN_LIMITER_ENABLED.get()) return;

        // Cancel only the spawns from blocked sources.
        if (shouldBlock(e.getSpawnType())) {
            if (consumeAllowance(e.getEntity())) {
                clearAllowance(e.getEntity()); // single-use
                return;
            }
            // The tag is cleared on both paths, so no mob carries the allowance into a later
            // finalize.
            clearAllowance(e.getEntity());

            // Cancelling the event only skips finalizeSpawn; this stops the spawn itself.
            e.setSpawnCancelled(true);
        }
    }

    // ---- Join level: remove unwanted entities in custom dimensions ----
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent e) {
        if (!Config.MOB_SPAWN_LIMITER_ENABLED.get()) return;
        // Client-side levels are ignored.
        if (e.getLevel().m_5776_()) return; // server only

        if (e.getLevel() instanceof ServerLevel level) {
            ResourceKey<Level> dim = level.m_46472_();

            // Library dimension: remove bats, floating items and one further entity type
            if (dim.equals(TrialStageManager.LIBRARY_DIM)) {
                // Items are removed only in the library. The nuisance check below does not cover
                // them.
                if (e.getEntity() instanceof Bat || e.getEntity() instanceof ItemEntity
                        || e.getEntity().m_6095_() == EntityType.f_147034_) {
                    e.setCanceled(true);
                    return;
                }
            }

            // Lure/Trial dimensions: remove nuisance mobs
            if (isNuisanceMob(e.getEntity()) && (dim.equals(TrialStageManager.LIBRARY_DIM) ||
                    dim.equals(TrialStageManager.MINESHAFT_DIM) ||
                    dim.equals(LureDimensionManager.LURE_DIM))) {
                e.setCanceled(true);
                return;
            }

            // Performance: Periodic ambient mob cleanup
            long now = level.m_7654_().m_129921_();
            // The timestamp is one static shared by all levels, so a scan in one level delays the
            // next scan in every level. The scan only happens when an entity joins.
            if (now - lastAmbientCleanup > AMBIENT_CLEANUP_INTERVAL) {
                lastAmbientCleanup = now;
                cleanupExcessAmbientMobs(level);
            }
        }
    }

    /**
     * Check if an entity is a nuisance mob that should be suppressed in custom dimensions.
     */
    private static boolean isNuisanceMob(Entity entity) {
        return entity instanceof Bat || entity instanceof Parrot || entity instanceof Axolotl ||
                entity.m_6095_() == EntityType.f_147034_;
    }

    /**
     * Performance: Remove excess ambient mobs if above threshold.
     */
    private static void cleanupExcessAmbientMobs(ServerLevel level) {
        List<Bat> bats = new ArrayList<>();
        List<Parrot> parrots = new ArrayList<>();

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Bat bat) {
                bats.add(bat);
            } else if (entity instanceof Parrot parrot) {
                parrots.add(parrot);
            }
        }

        // Remove excess bats
        if (bats.size() > AMBIENT_MOB_THRESHOLD) {
            // With 22 bats and a threshold of 15, the first 7 in iteration order are removed,
            // leaving 15. Bats and parrots are counted separately, so up to 15 of each remain.
            int toRemove = bats.size() - AMBIENT_MOB_THRESHOLD;
            for (int i = 0; i < toRemove && i < bats.size(); i++) {
                bats.get(i).m_146870_();
            }
        }

        // Remove excess parrots
        if (parrots.size() > AMBIENT_MOB_THRESHOLD) {
            int toRemove = parrots.size() - AMBIENT_MOB_THRESHOLD;
            for (int i = 0; i < toRemove && i < parrots.size(); i++) {
                parrots.get(i).m_146870_();
            }
        }
    }
}
