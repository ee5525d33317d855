/* Stand-in of Forge's MobSpawnEvent family for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class MobSpawnEvent extends LivingEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Posted before a mob's spawn placement rules are checked. Result DEFAULT keeps the default verdict,
     * ALLOW and DENY override it.
     */
    @Event.HasResult
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final BlockPos pos;
        private final RandomSource random;
        private final boolean defaultResult;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos,
                                   RandomSource random, boolean defaultResult) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
            this.random = random;
            this.defaultResult = defaultResult;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public BlockPos getPos() {
            return pos;
        }

        public RandomSource getRandom() {
            return random;
        }

        public boolean getDefaultResult() {
            return defaultResult;
        }
    }

    /**
     * Posted before Mob#finalizeSpawn. As in Forge 1.20.1: cancelling the event only skips finalizeSpawn, the
     * mob still spawns; setSpawnCancelled(true) stops the spawn (and cancels the event).
     */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        @Nullable
        private final BaseSpawner spawner;
        private DifficultyInstance difficulty;
        @Nullable
        private SpawnGroupData spawnData;
        @Nullable
        private CompoundTag spawnTag;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                             MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag spawnTag,
                             @Nullable BaseSpawner spawner) {
            super(entity, level, x, y, z);
            this.difficulty = difficulty;
            this.spawnType = spawnType;
            this.spawnData = spawnData;
            this.spawnTag = spawnTag;
            this.spawner = spawner;
        }

        public DifficultyInstance getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(DifficultyInstance difficulty) {
            this.difficulty = difficulty;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        @Nullable
        public SpawnGroupData getSpawnData() {
            return spawnData;
        }

        public void setSpawnData(@Nullable SpawnGroupData spawnData) {
            this.spawnData = spawnData;
        }

        @Nullable
        public CompoundTag getSpawnTag() {
            return spawnTag;
        }

        public void setSpawnTag(@Nullable CompoundTag spawnTag) {
            this.spawnTag = spawnTag;
        }

        @Nullable
        public BaseSpawner getSpawner() {
            return spawner;
        }

        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
            if (cancel) {
                setCanceled(true);
            }
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
