/*
 * Drives a mob that appears near one target player, turns to face them every tick, and removes
 * itself when its lifetime runs out, when it is stared at, when the player comes close, or after a
 * lunge. On the server each tick first checks the vanish conditions and then runs a small state
 * machine: idle, then a still preparation hold, then a lunge toward the player. The start of a
 * lunge is announced to that player's client by a packet. The stare goal reads the same lunge
 * counters, so staring never ends the entity while it is preparing or lunging. Vanishing sends a
 * glitch effect scaled by distance, may play footsteps, notifies the apparition manager, and then
 * discards the entity.
 */
package net.cysario.theforgotten.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CApparitionChargePacket;
import net.cysario.theforgotten.server.GlitchHelper;
import net.cysario.theforgotten.server.Managers;

public class ApparitionEntity extends Mob {
    /**
     * These values live in synced entity data, so values set by the setters on the server reach
     * clients rendering the entity.
     */
    private static final EntityDataAccessor<String> SKIN_TYPE = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> MIMIC_UUID = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> MIMIC_NAME = SynchedEntityData.m_135353_(ApparitionEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Only the id is held, and the player is looked up again on each use, so the tick sees null
     * once no such player is found and then vanishes.
     */
    private UUID targetPlayerUUID;
    /**
     * Compared against ageTicks each server tick, and a pending or active lunge defers the check
     * until the lunge ends it.
     */
    private int lifetimeTicks = 100; // Ticks to exist before vanishing, unless lunging
    private int ageTicks = 0;
    /**
     * Owned by the stare goal: it goes up by one per tick while looked at, down by one otherwise
     * (never below 0), and resets to 0 while a lunge is pending or active.
     */
    private int stareTicks = 0;

    private int lungeCooldownTicks = 0;
    /**
     * lungeTicks is 0 when idle and counts up from 1 while lunging, while lungePreparationTicks
     * counts down to 0 while holding still before it; the tick logic never lets both be positive
     * at once.
     */
    private int lungeTicks = 0;
    private int lungePreparationTicks = 0;
    /**
     * Set only when a lunge runs its full duration, so vanish uses the fixed 0.85 glitch level
     * instead of the distance-scaled one.
     */
    private boolean lungeVanish = false;
    /**
     * Look state from the previous server tick, kept to detect the moment a look begins; it is
     * saved so a reload does not produce a false new-look edge.
     */
    private boolean wasLookedAt = false;

    public ApparitionEntity(EntityType<? extends ApparitionEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // No Gravity
        this.m_20225_(true); // Silent
        this.m_20331_(true); // Invulnerable
        this.m_21530_(); // Persistence required
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SKIN_TYPE, "STEVE");
        this.f_19804_.m_135372_(MIMIC_UUID, "");
        this.f_19804_.m_135372_(MIMIC_NAME, "");
    }

    @Override
    protected void m_8099_() {
        // Very basic AI: Just stare at the player, then vanish
        this.f_21345_.m_25352_(1, new StareVanishGoal(this));
    }

    public void setTargetPlayer(UUID uuid) {
        this.targetPlayerUUID = uuid;
    }

    @Nullable
    public Player getTargetPlayer() {
        if (this.targetPlayerUUID == null) return null;
        // Returns null when no player with this id is found in the entity's level.
        return this.m_9236_().m_46003_(this.targetPlayerUUID);
    }

    public void setSkinType(String type) {
        this.f_19804_.m_135381_(SKIN_TYPE, type);
    }

    public String getSkinType() {
        return this.f_19804_.m_135370_(SKIN_TYPE);
    }

    public void setMimicUUID(String uuid) {
        this.f_19804_.m_135381_(MIMIC_UUID, uuid);
    }

    public String getMimicUUID() {
        return this.f_19804_.m_135370_(MIMIC_UUID);
    }

    public void setMimicName(String name) {
        this.f_19804_.m_135381_(MIMIC_NAME, name);
    }

    public String getMimicName() {
        return this.f_19804_.m_135370_(MIMIC_NAME);
    }

    public void setLifetimeTicks(int ticks) {
        this.lifetimeTicks = ticks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.ageTicks++;

        if (this.lungeCooldownTicks > 0) {
            this.lungeCooldownTicks--;
        }

        // Face the target player
        Player target = getTargetPlayer();
        // Runs on both client and server, since it comes before the side check.
        if (target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // Converts the horizontal offset to a yaw in degrees. For example, a target straight
            // along +z gives atan2(1, 0) = 90 degrees, minus 90 = 0, and a target along +x gives 0
            // - 90 = -90.
            float yaw = (float)(Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw; // Body Yaw
            this.f_20885_ = yaw; // Head Yaw
            this.m_5618_(yaw); // Body Yaw
            this.m_5616_(yaw); // Head Yaw
        }

        // Auto-vanish if lifetime is exceeded, unless lunging
        if (!this.m_9236_().f_46443_) {
            // Lifetime expiry waits while a lunge is pending or active; the lunge ends the entity
            // itself.
            if (this.ageTicks >= this.lifetimeTicks && this.lungeTicks <= 0 && this.lungePreparationTicks <= 0) {
                this.vanish();
                return;
            }

            // If the player logs out or dies, vanish
            if (target == null || !target.m_6084_()) {
                this.vanish();
                return;
            }

            // Handle jump-scare / lunge
            boolean lookedAtNow = isPlayerLookingAtMe();
            // True only on the first tick of a look, when the player was not looking last tick and
            // is now. Holding the gaze gives false afterwards, so one glance allows at most one
            // lunge roll.
            boolean lookEdge = lookedAtNow && !wasLookedAt;
            wasLookedAt = lookedAtNow;

            // Lunge handling needs a ServerPlayer so the charge packet can be addressed to that
            // player.
            if (target instanceof ServerPlayer sp) {
                // Handle active lunge state
                if (this.lungeTicks > 0) {
                    Vec3 to = target.m_20182_().m_82546_(this.m_20182_());
                    // When the target is almost exactly on the entity, normalizing is skipped and
                    // the entity stops instead.
                    Vec3 dir = (to.m_82556_() < 1.0e-6) ? Vec3.f_82478_ : to.m_82541_();
                    // A negative configured speed is treated as 0.
                    double speed = Math.max(0.0, Config.APPARITION_LUNGE_SPEED.get());
                    this.m_20256_(dir.m_82490_(speed));
                    this.f_19812_ = true; // Mark velocity as changed

                    this.lungeTicks++;

                    // End lunge state
                    int duration = Math.max(1, Config.APPARITION_LUNGE_DURATION.get());
                    if (this.lungeTicks >= duration) {
                        this.lungeVanish = true; // Trigger max glitch effect upon vanish
                        this.vanish();
                        return;
                    }
                } else if (this.lungePreparationTicks > 0) {
                    // Hold still while preparing
                    this.lungePreparationTicks--;
                    // Velocity is zeroed on every preparation tick, not just once, so the entity
                    // stays in place for the whole hold.
                    this.m_20256_(Vec3.f_82478_);

                    // When preparation ends, start lunging
                    if (this.lungePreparationTicks <= 0) {
                        // With a preparation of 10, this runs on the 10th still tick, and movement
                        // begins on the following tick. The client receives this entity's id and
                        // the configured duration.
                        this.lungeTicks = 1;
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                new S2CApparitionChargePacket(this.m_20148_(), Config.APPARITION_LUNGE_DURATION.get()));
                    }
                } else {
                    // Look for edge to trigger lunge
                    if (lookEdge && Config.APPARITION_LUNGE_ENABLED.get() && this.lungeCooldownTicks <= 0) {
                        // Negative bounds become 0, and reversed bounds are swapped, so min 10 and
                        // max 4 act as the band 4 to 10.
                        double minD = Math.max(0.0, Config.APPARITION_LUNGE_MIN_DISTANCE.get());
                        double maxD = Math.max(0.0, Config.APPARITION_LUNGE_MAX_DISTANCE.get());
                        if (maxD < minD) {
                            double t = minD;
                            minD = maxD;
                            maxD = t;
                        }
                        // Squared distance is compared with squared bounds, so the band 4 to 10
                        // accepts distSqr from 16 to 100.
                        double distSqr = target.m_20182_().m_82557_(this.m_20182_());
                        if (distSqr >= minD * minD && distSqr <= maxD * maxD) {
                            double chance = getLungeChance();
                            if (this.f_19796_.m_188500_() < chance) {
                                // A preparation of 0 leaves the counter at 0, so no lunge starts
                                // even when the roll succeeds.
                                this.lungePreparationTicks = Math.max(0, Config.APPARITION_LUNGE_PREPARATION.get());
                            }
                            // Configured in seconds and counted in ticks, so 5 becomes 100. The
                            // cooldown applies after every in-band roll, hit or miss, while a
                            // glance outside the band sets none.
                            this.lungeCooldownTicks = 20 * Math.max(0, Config.APPARITION_LUNGE_COOLDOWN.get());
                        }
                    }
                }
            }

            // Vanish if too close and not lunging/preparing
            if (this.lungeTicks <= 0 && this.lungePreparationTicks <= 0 && this.ageTicks > 60 && target.m_20182_().m_82557_(this.m_20182_()) <= 64.0) {
                // Applies once the entity is older than 60 ticks and the player is within 8 blocks
                // (64 is 8 squared), and it is checked for any target type, not only a
                // ServerPlayer.
                this.vanish();
            }
        }
    }

    /**
     * Compares the player's normalized view vector with the normalized vector from the player's
     * reference point to one block above this entity. Since cos 20 degrees is about 0.94, this
     * counts as looking only inside a 20 degree cone.
     */
    public boolean isPlayerLookingAtMe() {
        Player target = getTargetPlayer();
        if (target == null) return false;
        Vec3 look = target.m_20154_().m_82541_();
        Vec3 to = this.m_20182_().m_82520_(0, 1, 0).m_82546_(target.m_146892_()).m_82541_();
        double dot = look.m_82526_(to);
        // dot product > cos(20 degrees) means player is looking directly at us
        return dot > Math.cos(Math.toRadians(20.0));
    }

    /**
     * Both chances are clamped to 0..1 and ordered, then interpolated linearly over the ramp
     * window. With base 0.1, max 0.5 and a 10 minute ramp, 5 minutes gives a = 0.5 and a chance of
     * 0.3, and past 10 minutes it stays 0.5. A ramp of 0 returns base.
     */
    private double getLungeChance() {
        double base = Config.APPARITION_LUNGE_BASE_CHANCE.get();
        double max = Config.APPARITION_LUNGE_MAX_CHANCE.get();

        base = Mth.m_14008_(base, 0.0, 1.0);
        max = Mth.m_14008_(max, 0.0, 1.0);
        if (max < base) {
            double t = base;
            base = max;
            max = t;
        }

        int rampMinutes = Math.max(0, Config.APPARITION_LUNGE_RAMP_MINUTES.get());
        if (rampMinutes <= 0) return base;

        // Uses the level's time rather than this entity's age, so the ramp follows how long the
        // world has run.
        double minutes = this.m_9236_().m_46467_() / 1200.0; // 1200 ticks per minute (20 tps)
        double a = Mth.m_14008_(minutes / (double) rampMinutes, 0.0, 1.0);
        return Mth.m_14139_(a, base, max);
    }

    /**
     * Called from both the tick and the stare goal. Effects and the manager notice need a
     * ServerPlayer target, but the entity is discarded in every case.
     */
    public void vanish() {
        Player target = getTargetPlayer();
        if (target instanceof ServerPlayer sp) {
            // Footsteps play on about 35 percent of vanishes, and only when the ambient manager
            // exists.
            if (Managers.AMBIENT != null && this.f_19796_.m_188500_() < 0.35) {
                Managers.AMBIENT.playFootstepsBurst(sp, 2);
            }

            // Decrease min glitch strength when far away (e.g., from 0.65 at 0 blocks down to 0.2 at 32 blocks away)
            double dist = this.m_20270_(sp);
            // At 16 blocks t is 0.5, so the level is 0.65 + 0.5 × (0.20 - 0.65) = 0.425; at 32
            // blocks or more it stays 0.20.
            double t = Mth.m_14008_(dist / 32.0, 0.0, 1.0);
            float level = (float) Mth.m_14139_(t, 0.65f, 0.20f);

            // Send a glitch burst on vanish
            if (this.lungeVanish) {
                level = 0.85f; // Max intensity for lunge vanish
            }
            GlitchHelper.sendForce(sp, 8, level, true, 5);

            if (Managers.APPARITIONS != null) {
                // The manager gets this entity before it is discarded below.
                Managers.APPARITIONS.onEntityVanish(sp, this);
            }
        }
        this.m_146870_(); // Discard after effect sent
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Immune to all damage
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    protected void m_6138_() {
        // No entity pushing
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.targetPlayerUUID != null) {
            tag.m_128362_("TargetPlayer", this.targetPlayerUUID);
        }
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        tag.m_128405_("AgeTicks", this.ageTicks);
        tag.m_128405_("LungeCooldownTicks", this.lungeCooldownTicks);
        tag.m_128405_("LungeTicks", this.lungeTicks);
        tag.m_128405_("LungePreparationTicks", this.lungePreparationTicks);
        tag.m_128379_("WasLookedAt", this.wasLookedAt);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("TargetPlayer")) {
            this.targetPlayerUUID = tag.m_128342_("TargetPlayer");
        }
        lifetimeTicks = tag.m_128451_("LifetimeTicks");
        ageTicks = tag.m_128451_("AgeTicks");
        if (tag.m_128441_("LungeCooldownTicks")) {
            lungeCooldownTicks = tag.m_128451_("LungeCooldownTicks");
        }
        if (tag.m_128441_("LungeTicks")) {
            lungeTicks = tag.m_128451_("LungeTicks");
        }
        if (tag.m_128441_("LungePreparationTicks")) {
            lungePreparationTicks = tag.m_128451_("LungePreparationTicks");
        }
        if (tag.m_128441_("WasLookedAt")) {
            wasLookedAt = tag.m_128471_("WasLookedAt");
        }
    }

    /**
     * Active whenever a target resolves. A gaze must outweigh looks away to build up: 10 looked
     * ticks, then 5 away, leaves 5, and 16 more looked ticks are needed to vanish.
     */
    private static class StareVanishGoal extends Goal {
        private final ApparitionEntity apparition;

        public StareVanishGoal(ApparitionEntity apparition) {
            this.apparition = apparition;
        }

        @Override
        public boolean m_8036_() {
            return apparition.getTargetPlayer() != null;
        }

        @Override
        public void m_8037_() {
            Player target = apparition.getTargetPlayer();
            if (target == null) return;

            // A lunge owns the ending here, so staring is reset rather than counted.
            if (apparition.lungeTicks > 0 || apparition.lungePreparationTicks > 0) {
                apparition.stareTicks = 0;
                return;
            }

            boolean isLookedAt = apparition.isPlayerLookingAtMe();

            if (isLookedAt) {
                apparition.stareTicks++;
                // Fires only when the counter rises from 0 to 1, so another roll comes only after
                // the counter has fully decayed. The glitch has an 8 percent chance.
                if (apparition.stareTicks == 1 && target instanceof ServerPlayer sp) {
                    // Occasional small glitch on first look
                    if (apparition.f_19796_.m_188500_() < 0.08) {
                        GlitchHelper.sendForce(sp, 4, 0.25f, true, 5);
                    }
                }

                // Vanish once stared at for more than 20 ticks
                if (apparition.stareTicks > 20) {
                    // The first vanish point is the 21st net looked tick; this call also runs the
                    // full vanish effects.
                    apparition.vanish();
                }
            } else {
                apparition.stareTicks = Math.max(0, apparition.stareTicks - 1);
            }
        }
    }
}
