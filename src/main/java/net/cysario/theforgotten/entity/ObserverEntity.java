/*
 * Runs an entity that stays still and repositions by teleporting around one player, whose UUID
 * must be given through setTargetPlayer. On the client side each tick only spawns particles. On
 * the server it turns the entity to face the target, counts how long the player has been looking
 * at it, and fires triggerPenalty once that count passes the grace limit. It also teleports on a
 * random cooldown or whenever the player comes within 4 blocks. teleportNearPlayer draws random
 * points 6 to 10 blocks out and keeps the first one with a solid block below, air at feet and
 * head, and clear sight of the player's eyes. When the target cannot be found or fails m_6084_,
 * the entity is removed.
 */
package net.cysario.theforgotten.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.init.ModSounds;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CObserverGlitchPacket;
import net.cysario.theforgotten.util.LookDetectionHelper;

/**
 * The Observer - An entity that does not walk but teleports around its target player,
 * watching them and punishing them for staring back at it.
 */
public class ObserverEntity extends ImmuneEntity implements VanishableEntity {

    /**
     * getTargetPlayer resolves this on every call, so the player is looked up fresh each tick. A
     * null value makes the tick remove the entity.
     */
    private UUID targetPlayerUUID;
    /**
     * This counts down once per server tick and is reset by every call to teleportNearPlayer,
     * including calls made by the proximity check and the penalty.
     */
    private int teleportCooldown;
    /**
     * This rises by one on each tick the player looks at the entity, falls by one otherwise, never
     * goes below zero, and is reset to 0 by triggerPenalty.
     */
    private int gazeTime;

    // Configuration
    private static final int TELEPORT_INTERVAL_MIN = 120;
    /**
     * This acts only as the upper end of the random draw in resetTeleportCooldown, so the offset
     * added to 120 is drawn with a bound of 60.
     */
    private static final int TELEPORT_INTERVAL_MAX = 180;
    private static final double TELEPORT_DIST_MIN = 6.0;
    private static final double TELEPORT_DIST_MAX = 10.0;
    private static final int GAZE_GRACE_TICKS = 5;

    // Distance to keep from player
    private static final double MIN_SAFE_DISTANCE = 4.0;

    public ObserverEntity(EntityType<? extends ObserverEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20242_(true);
        // Drawing the cooldown here means the first timed teleport waits a full interval after the
        // entity is constructed.
        this.resetTeleportCooldown();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    protected void m_8099_() {
        // No goals - purely behavioral
    }

    @Override
    protected boolean hasCustomMovement() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is cleared here as well as in the inherited tick, so this entity never keeps
        // any motion.
        this.m_20256_(Vec3.f_82478_);

        // On the client, about one tick in ten spawns a particle 1.5 blocks up, offset up to half
        // a block in x and z. The method then returns, so gaze, teleport and removal logic run
        // only on the server.
        if (this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188503_(10) == 0) {
                this.m_9236_().m_7106_(
                        ParticleTypes.f_123783_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5),
                        this.m_20186_() + 1.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                        0, 0, 0
                );
            }
            return;
        }

        ServerPlayer target = this.getTargetPlayer();
        if (target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double dy = target.m_20188_() - this.m_20188_();

            double dist = Math.sqrt(dx * dx + dz * dz);
            // Converts the offset into degrees. A target straight along +z (dx 0, dz 1) gives
            // atan2 of 90 and a yaw of 0. A target higher up (dy > 0) gives a negative pitch.
            float yaw = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
            float pitch = (float) -(Math.atan2(dy, dist) * (180 / Math.PI));

            this.m_146922_(yaw);
            this.f_20885_ = yaw;
            this.f_20883_ = yaw;
            this.m_146926_(pitch);

            // LOGIC: Staring Contest
            if (isPlayerLookingAtMe(target)) {
                // The penalty needs gazeTime to exceed 5, so the sixth net tick of looking
                // triggers it. Because one tick of looking away only subtracts one, brief glances
                // still add up.
                gazeTime++;
                if (gazeTime > GAZE_GRACE_TICKS) {
                    triggerPenalty(target);
                }
            } else {
                gazeTime = Math.max(0, gazeTime - 1);
            }

            // LOGIC: Proximity & Movement
            if (teleportCooldown-- <= 0) {
                // Teleport if cooldown is up (Randomly bothers the player)
                teleportNearPlayer(target);
            }

            // If player gets TOO close, teleport away (don't wait for timer)
            if (this.m_20280_(target) < (MIN_SAFE_DISTANCE * MIN_SAFE_DISTANCE)) {
                // This can fire on the same tick as the timed teleport. If no valid spot is found,
                // the entity stays put and the check repeats on the next tick.
                teleportNearPlayer(target);
            }

        } else {
            this.m_146870_();
        }
    }

    private void triggerPenalty(ServerPlayer player) {
        // Punishment for staring at the observer
        float damage = 8.0f + (player.m_217043_().m_188501_() * 4.0f); // 8-12 damage
        // With a draw of 0.5, the damage is 8 + 0.5 × 4 = 10.
        player.m_6469_(this.m_269291_().m_269425_(), damage);

        // Disorienting camera snap with slight variation
        float newYaw = player.m_146908_() + 180.0f + (player.m_217043_().m_188501_() * 30.0f - 15.0f);
        // The player's own coordinates are passed with the new yaw, so only the facing changes.
        // For example, yaw 10 with a draw of 0.5 gives 10 + 180 + 0 = 190.
        player.f_8906_.m_9774_(
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                newYaw, player.m_146909_()
        );
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        // Penalty effects
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4, false, false, false)); // Slowness V
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false, false)); // Blindness (brief)

        // Trigger camera distortion effect
        NetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new S2CObserverGlitchPacket(60, 1.5f)
        );

        // Unsettling sound
        player.m_6330_(ModSounds.OBSERVER_STATIC.get(), SoundSource.AMBIENT, 1.2f, 0.9f);

        // Chance to teleport player slightly as punishment (30% chance)
        if (player.m_217043_().m_188501_() < 0.3f) {
            // With draws of 0.5 and 0, the distance is 3 and the angle is 0, so the player is
            // moved 3 blocks along +x at the same height.
            double teleportDist = 2.0 + player.m_217043_().m_188500_() * 2.0; // 2-4 blocks
            double angle = player.m_217043_().m_188500_() * Math.PI * 2;
            double newX = player.m_20185_() + Math.cos(angle) * teleportDist;
            double newZ = player.m_20189_() + Math.sin(angle) * teleportDist;

            player.f_8906_.m_9774_(newX, player.m_20186_(), newZ,
                player.m_146908_(), player.m_146909_());
        }

        // Teleport observer away
        teleportNearPlayer(player);
        // Because the counter restarts at zero, another full grace period of looking is needed
        // before the next penalty.
        gazeTime = 0;
    }

    @Override
    public void vanish() {
        this.m_146870_();
    }

    private boolean isPlayerLookingAtMe(Player player) {
        return LookDetectionHelper.isPlayerLookingAtObserver(player, this);
    }

    private void teleportNearPlayer(Player target) {
        // The cooldown is reset before searching, so even a failed search waits a whole new
        // interval before the next timed attempt.
        resetTeleportCooldown();

        // Each of up to 20 attempts picks a new random angle and a distance between 6 and 10. If
        // every attempt fails, the entity's position does not change.
        for (int i = 0; i < 20; ++i) {
            double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
            // Spawn between 6 and 10 blocks away
            double dist = TELEPORT_DIST_MIN + (this.f_19796_.m_188500_() * (TELEPORT_DIST_MAX - TELEPORT_DIST_MIN));

            double x = target.m_20185_() + Math.cos(angle) * dist;
            double z = target.m_20189_() + Math.sin(angle) * dist;
            // This starting height is overwritten by the scan below, which always sets y relative
            // to the target.
            int y = (int) target.m_20186_(); // Try to spawn at same height initially

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
            boolean foundY = false;

            // Y Scan (+- 5 blocks)
            for(int dy = -5; dy <= 5; dy++) {
                // Heights are scanned from 5 below to 5 above the target's truncated y, and the
                // first valid one wins, so lower spots are preferred.
                pos.m_142448_((int)target.m_20186_() + dy);
                if(isValidSpawnSpot(pos, target)) {
                    // The entity is placed at the centre of the block and keeps its current yaw
                    // and pitch.
                    this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, this.m_146908_(), this.m_146909_());
                    foundY = true;
                    break;
                }
            }

            // Returns after the first success. Otherwise the loop tries a new angle and distance.
            if (foundY) return;
        }
    }

    private boolean isValidSpawnSpot(BlockPos pos, Player target) {
        BlockState below = this.m_9236_().m_8055_(pos.m_7495_());
        // The block below is checked first, so the block lookups and the ray trace only happen
        // when the floor condition holds.
        if (!below.m_60804_(this.m_9236_(), pos.m_7495_())) return false; // Must stand on ground

        // Must be air at feet and head
        if (!this.m_9236_().m_8055_(pos).m_60795_()) return false;
        if (!this.m_9236_().m_8055_(pos.m_7494_()).m_60795_()) return false;

        // RULE: Must have a clear line of sight to the player's eyes
        Vec3 observerPos = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.62, pos.m_123343_() + 0.5);
        // The ray starts 1.62 above the candidate block and ends at the target's m_146892_
        // position. It is tested against block colliders and ignores fluids.
        HitResult result = this.m_9236_().m_45547_(new ClipContext(observerPos, target.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // A spot counts only if nothing blocks the ray, so after a successful teleport the entity
        // can always see the player.
        return result.m_6662_() == HitResult.Type.MISS;
    }

    private void resetTeleportCooldown() {
        // The result is 120 plus a random offset drawn with bound 60, measured in ticks.
        this.teleportCooldown = TELEPORT_INTERVAL_MIN + this.f_19796_.m_188503_(TELEPORT_INTERVAL_MAX - TELEPORT_INTERVAL_MIN);
    }

    public void setTargetPlayer(UUID uuid) {
        this.targetPlayerUUID = uuid;
    }

    @Override
    @Nullable
    public ServerPlayer getTargetPlayer() {
        // This returns null when no UUID was set, when the level has no player with that UUID, or
        // when the player found is not a ServerPlayer. Any of these makes the tick remove the
        // entity.
        if (this.targetPlayerUUID == null) return null;
        Player player = this.m_9236_().m_46003_(this.targetPlayerUUID);
        return player instanceof ServerPlayer ? (ServerPlayer)player : null;
    }

    protected Component m_5677_() { return Component.m_237113_("Observer"); }
}
