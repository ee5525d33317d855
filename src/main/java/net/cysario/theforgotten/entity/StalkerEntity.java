package net.cysario.theforgotten.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.server.GlitchHelper;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.util.LookDetectionHelper;

/**
 * The Stalker - stands still at a distance from its target player, facing them, and vanishes
 * once it is stared at or its lifetime runs out. StalkerManager counts the stalkers of each
 * player; every removal reports back to it exactly once.
 */
public class StalkerEntity extends ImmuneEntity implements VanishableEntity {

    /**
     * Distance bands around the target, in horizontal blocks. The close two use the close vanish
     * delay, the far two the far one.
     */
    public enum SpawnDistance {
        VERY_CLOSE(6.0, 12.0),
        CLOSE(12.0, 24.0),
        DECENTLY_FAR(32.0, 48.0),
        VERY_FAR(64.0, 96.0);

        private final double minDistance;
        private final double maxDistance;

        SpawnDistance(double minDistance, double maxDistance) {
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
        }
    }

    /** Random points tried per band before findSpawnPosition gives up. */
    private static final int SPAWN_ATTEMPTS = 24;
    /** How far above and below the player's feet a standing spot is looked for. */
    private static final int VERTICAL_SCAN = 8;

    private UUID targetPlayerUUID;
    private SpawnDistance spawnDistance = SpawnDistance.CLOSE;
    private int lifetimeTicks = 200;
    private int ageTicks = 0;
    /**
     * Goes up while the target looks and down by one otherwise, so short glances add up.
     */
    private int stareTicks = 0;
    /**
     * -1 while not spotted. Once spotted, the ticks left before it vanishes.
     */
    private int vanishDelayTicks = -1;
    /** Set once the manager has been told about the removal, so it is told only once. */
    private boolean reportedVanish = false;

    public StalkerEntity(EntityType<? extends StalkerEntity> type, Level level) {
        super(type, level);
        this.m_21530_(); // Persistence required
        this.m_20225_(true); // Silent
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    protected void m_8099_() {
        // No goals - it only watches
    }

    /**
     * Picks a band with the stalker.distance.* chances as weights. They need not add up to 1; if
     * all are 0 the close band is used.
     */
    public static SpawnDistance getSpawnDistance(ServerPlayer player, RandomSource random) {
        double veryClose = Math.max(0.0, Config.STALKER_VERY_CLOSE_CHANCE.get());
        double close = Math.max(0.0, Config.STALKER_CLOSE_CHANCE.get());
        double decentlyFar = Math.max(0.0, Config.STALKER_DECENTLY_FAR_CHANCE.get());
        double veryFar = Math.max(0.0, Config.STALKER_VERY_FAR_CHANCE.get());
        double total = veryClose + close + decentlyFar + veryFar;
        if (random == null || total <= 0.0) return SpawnDistance.CLOSE;

        double roll = random.m_188500_() * total;
        if (roll < veryClose) return SpawnDistance.VERY_CLOSE;
        roll -= veryClose;
        if (roll < close) return SpawnDistance.CLOSE;
        roll -= close;
        if (roll < decentlyFar) return SpawnDistance.DECENTLY_FAR;
        return SpawnDistance.VERY_FAR;
    }

    /**
     * Looks for a spot in the band around the player where a stalker can stand: solid ground, and
     * room for feet and head. Returns the feet position, or null when every attempt failed.
     */
    @Nullable
    public static Vec3 findSpawnPosition(ServerPlayer player, RandomSource random, SpawnDistance distance) {
        if (player == null || random == null || distance == null) return null;
        ServerLevel level = player.m_284548_();
        if (level == null) return null;

        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = distance.minDistance + random.m_188500_() * (distance.maxDistance - distance.minDistance);
            double x = player.m_20185_() + Math.cos(angle) * dist;
            double z = player.m_20189_() + Math.sin(angle) * dist;

            BlockPos feet = findStandingSpot(level, BlockPos.m_274561_(x, player.m_20186_(), z), VERTICAL_SCAN);
            if (feet != null) {
                // x and z are kept as drawn, so the spot lies inside the band.
                return new Vec3(x, feet.m_123342_(), z);
            }
        }
        return null;
    }

    /**
     * Scans the column from the player's height outwards (0, -1, +1, -2, +2 ...), so the nearest
     * height wins and lower wins a tie. ApparitionManager scans with its own range.
     */
    @Nullable
    public static BlockPos findStandingSpot(ServerLevel level, BlockPos start, int verticalScan) {
        for (int i = 0; i <= verticalScan * 2; i++) {
            int dy = (i % 2 == 0) ? -(i / 2) : (i + 1) / 2;
            BlockPos feet = start.m_6630_(dy);
            if (level.m_8055_(feet.m_7495_()).m_280296_()
                    && level.m_46859_(feet)
                    && level.m_46859_(feet.m_7494_())) {
                return feet;
            }
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Sight, lifetime and removal are decided on the server only.
        if (this.m_9236_().f_46443_) return;

        this.ageTicks++;

        ServerPlayer target = getTargetPlayer();
        if (shouldVanish()) {
            vanish(false, false);
            return;
        }

        faceTarget(target);

        // Spotted: wait out the delay, then go.
        if (this.vanishDelayTicks >= 0) {
            if (--this.vanishDelayTicks <= 0) {
                vanish(true, false);
            }
            return;
        }

        if (LookDetectionHelper.isPlayerLookingAtStalker(target, this)) {
            this.stareTicks++;
            if (this.stareTicks >= Config.STALKER_STARE_THRESHOLD.get()) {
                int delay = isCloseBand() ? Config.STALKER_CLOSE_VANISH_DELAY.get() : Config.STALKER_FAR_VANISH_DELAY.get();
                if (delay <= 0) {
                    vanish(true, false);
                } else {
                    this.vanishDelayTicks = delay;
                }
                return;
            }
        } else {
            this.stareTicks = Math.max(0, this.stareTicks - 1);
        }

        // Not spotted in time: it slips away and the manager may send another.
        if (this.ageTicks >= this.lifetimeTicks) {
            vanish(false, true);
        }
    }

    private boolean isCloseBand() {
        return this.spawnDistance == SpawnDistance.VERY_CLOSE || this.spawnDistance == SpawnDistance.CLOSE;
    }

    private void faceTarget(Player target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // atan2 measures from +X; subtracting 90 gives a yaw where 0 faces +Z.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw; // Body Yaw
        this.f_20885_ = yaw; // Head Yaw
    }

    @Override
    public void vanish() {
        vanish(false, false);
    }

    private void vanish(boolean wasSpotted, boolean shouldRespawn) {
        if (this.m_213877_()) return;
        if (wasSpotted) {
            playVanishEffects();
        }
        reportVanish(wasSpotted, shouldRespawn);
        this.m_146870_();
    }

    /**
     * A short, quiet glitch for the player who spotted it.
     */
    @Override
    public void playVanishEffects() {
        ServerPlayer sp = getTargetPlayer();
        if (sp != null) {
            GlitchHelper.sendForce(sp, 4, 0.2f, false);
        }
    }

    /**
     * Removals that skip vanish (the debug clear, a kill) still lower the manager's count,
     * without a respawn.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        reportVanish(false, false);
        super.m_142687_(reason);
    }

    private void reportVanish(boolean wasSpotted, boolean shouldRespawn) {
        if (this.reportedVanish || this.m_9236_().f_46443_) return;
        this.reportedVanish = true;
        ServerPlayer player = findTargetOnServer();
        if (player != null && Managers.STALKER != null) {
            Managers.STALKER.onStalkerVanish(player, this, wasSpotted, shouldRespawn);
        }
    }

    /**
     * Unlike getTargetPlayer, this also finds a target who is in another level, so the count of a
     * player who changed dimension still goes down.
     */
    @Nullable
    private ServerPlayer findTargetOnServer() {
        ServerPlayer player = getTargetPlayer();
        if (player != null || this.targetPlayerUUID == null) return player;
        MinecraftServer server = this.m_9236_().m_7654_();
        if (server == null || server.m_6846_() == null) return null;
        return server.m_6846_().m_11259_(this.targetPlayerUUID);
    }

    public void setTargetPlayer(UUID uuid) {
        this.targetPlayerUUID = uuid;
    }

    @Override
    @Nullable
    public ServerPlayer getTargetPlayer() {
        // Null when the UUID is unset or the player is not in this level.
        if (this.targetPlayerUUID == null) return null;
        Player player = this.m_9236_().m_46003_(this.targetPlayerUUID);
        return player instanceof ServerPlayer ? (ServerPlayer) player : null;
    }

    public void setSpawnDistance(SpawnDistance distance) {
        if (distance != null) {
            this.spawnDistance = distance;
        }
    }

    public void setLifetimeTicks(int ticks) {
        this.lifetimeTicks = ticks;
    }

    public int getLifetimeTicks() {
        return this.lifetimeTicks;
    }

    public int getAgeTicks() {
        return this.ageTicks;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.targetPlayerUUID != null) {
            tag.m_128362_("TargetPlayer", this.targetPlayerUUID);
        }
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        tag.m_128405_("AgeTicks", this.ageTicks);
        tag.m_128405_("SpawnDistance", this.spawnDistance.ordinal());
        tag.m_128405_("StareTicks", this.stareTicks);
        tag.m_128405_("VanishDelayTicks", this.vanishDelayTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("TargetPlayer")) {
            this.targetPlayerUUID = tag.m_128342_("TargetPlayer");
        }
        if (tag.m_128441_("LifetimeTicks")) {
            this.lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        this.ageTicks = tag.m_128451_("AgeTicks");
        if (tag.m_128441_("SpawnDistance")) {
            int ordinal = tag.m_128451_("SpawnDistance");
            SpawnDistance[] values = SpawnDistance.values();
            if (ordinal >= 0 && ordinal < values.length) {
                this.spawnDistance = values[ordinal];
            }
        }
        this.stareTicks = tag.m_128451_("StareTicks");
        if (tag.m_128441_("VanishDelayTicks")) {
            this.vanishDelayTicks = tag.m_128451_("VanishDelayTicks");
        }
    }
}
