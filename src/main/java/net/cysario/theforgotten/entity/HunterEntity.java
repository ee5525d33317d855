/*
 * A mob that hunts one player, chosen by UUID. It freezes whenever that player looks at it, and
 * otherwise chases, searches for or strikes the player. Each entity tick updates the remembered
 * position from canSensePlayer, removes hunters that the trial-stage manager does not accept, and
 * turns the hunter toward a player it senses. On the server, the tick also discards the hunter
 * once its target has been missing past a short grace period. The nested goal makes the per-tick
 * decisions: freeze, swap the sound loop, attack, path toward the player or the remembered
 * position, patrol, and send positional sounds. Both the entity tick and the goal read and write
 * the shared fields lastKnownPos, isSearching, searchTicks, the cooldowns, the loop flags and the
 * sound timestamps.
 */
package net.cysario.theforgotten.entity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CPositionalSoundPacket;
import net.cysario.theforgotten.server.GlitchHelper;
import net.cysario.theforgotten.server.Managers;

public class HunterEntity extends Mob {

    /**
     * Synced integer registered with default 0 in m_8097_. It is read and written only through
     * getHuntPhase and setHuntPhase; no logic in this class reacts to its value.
     */
    private static final EntityDataAccessor<Integer> HUNT_PHASE = SynchedEntityData.m_135353_(HunterEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The only link to the hunted player, saved under "TargetPlayer". While null, the goal cannot
     * start and the server tick discards the hunter after the grace period.
     */
    private UUID targetPlayerUUID;
    /**
     * Refreshed every tick the player is sensed. On the first tick with a live target it is seeded
     * with the player's real position even if unsensed, so the goal always has somewhere to go. It
     * is not saved, so after a reload it is seeded again.
     */
    private Vec3 lastKnownPos; // Remember where they were last seen
    /**
     * Advanced only in the entity tick, and only while isSearching and the target is alive. The
     * goal picks a new patrol point whenever this is a multiple of 60, including 0 right after
     * searching begins.
     */
    private int searchTicks = 0;
    private boolean isSearching = false;
    /**
     * At most one of the two loop flags is true. They record which loop was last started, so the
     * start methods do not resend it every tick.
     */
    private boolean playingSearchLoop = false;
    private boolean playingAggroLoop = false;
    private long lastChargePulseTick = 0L;
    /**
     * Counted on every tick and saved, so a reload does not restart the grace period. It also
     * paces debug logging and the goal's forced re-pathing every 10 ticks.
     */
    private int ageTicks = 0;
    private int soundCooldown = 0;
    /**
     * Set to ATTACK_COOLDOWN_TICKS after a hit and counted down only in the server branch of the
     * tick, so hits land at most once per 40 ticks.
     */
    private int attackCooldown = 0;

    // Spooky Hunter Sound Timers
    private long lastHeartbeatTime = 0;
    /**
     * Game-time stamps of the last send of each sound. The goal zeroes all three while the hunter
     * is watched, so each sound may fire again as soon as sight is lost.
     */
    private long lastChaseTime = 0;
    private long lastAmbientTime = 0;

    /**
     * Ticks the hunter survives without a resolvable, living target. This gives setTargetPlayer
     * and the player lookup time to succeed after spawning.
     */
    private static final int SPAWN_GRACE_PERIOD = 20; // 1 second grace period
    /**
     * The three durations are minimum gaps in game ticks between re-sends of the matching sound,
     * compared against the current game time.
     */
    private static final int HEARTBEAT_DURATION = 40; // 2.0s of heartbeat
    private static final int CHASE_DURATION = 60;    // 3.0s of chase music
    private static final int AMBIENT_DURATION = 100; // 5.0s of suspenseful ambient
    private static final float CHARGE_SPEED = 0.45F;
    /**
     * Compared against the centre-to-centre distance between the two positions, not a hitbox
     * distance.
     */
    private static final double ATTACK_RANGE = 2.8;
    private static final int ATTACK_COOLDOWN_TICKS = 40;
    
    // Weeping Angels sensory performance
    private static final double SIGHT_RANGE = 40.0;
    /**
     * Hearing radii by the player's movement. A blocked line of sight scales them by 0.65; a
     * sprinting player behind a wall is heard within 24 * 0.65 = 15.6 blocks.
     */
    private static final double HEARING_RANGE_SPRINT = 24.0;
    private static final double HEARING_RANGE_WALK = 12.0;
    private static final double HEARING_RANGE_CROUCH = 8.0;

    /**
     * Sets the value 0.0F for six path types, covering fire, rails and powder snow, before any
     * path is computed for this mob.
     */
    public HunterEntity(EntityType<? extends HunterEntity> type, Level level) {
        super(type, level);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 0.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, 0.0F);
        this.m_21441_(BlockPathTypes.RAIL, 0.0F);
        this.m_21441_(BlockPathTypes.UNPASSABLE_RAIL, 0.0F);
        this.m_21441_(BlockPathTypes.POWDER_SNOW, 0.0F);
        this.m_21441_(BlockPathTypes.DANGER_POWDER_SNOW, 0.0F);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Mob's defaults and overrides five attributes. The 1024.0 entry, marked as
        // follow range, is far above the 40-block sight range the chase logic uses.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0) // Tanky
                .m_22268_(Attributes.f_22279_, 0.52)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 1024.0) // Huge follow range
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    // Make the Hunter "invincible"
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ignores both source and amount, so nothing in this class ever reduces the hunter's
        // health.
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    protected Component m_5677_() {
        // Both naming overrides return the same literal, so every place that shows a name shows
        // "The Hunter".
        return Component.m_237113_("The Hunter");
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_("The Hunter");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Must run after super so HUNT_PHASE exists before getHuntPhase or setHuntPhase touches
        // it.
        this.f_19804_.m_135372_(HUNT_PHASE, 0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        GroundPathNavigation nav = new GroundPathNavigation(this, level);
        nav.m_7008_(true);
        nav.m_26477_(false);
        nav.m_148214_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        // Only the angel goal, no random wandering or float goals
        this.f_21345_.m_25352_(1, new WeepingAngelGoal(this));
    }

    public void setTargetPlayer(UUID playerUUID) {
        this.targetPlayerUUID = playerUUID;
    }

    /**
     * Resolves the UUID on each call through this entity's level. Callers get null both when no
     * UUID is set and when the lookup finds no player.
     */
    @Nullable
    public Player getTargetPlayer() {
        if (targetPlayerUUID == null) return null;
        return this.m_9236_().m_46003_(targetPlayerUUID);
    }

    public int getHuntPhase() {
        return this.f_19804_.m_135370_(HUNT_PHASE);
    }

    public void setHuntPhase(int phase) {
        this.f_19804_.m_135381_(HUNT_PHASE, phase);
    }

    /**
     * Compares the player's normalized look vector with the normalized direction from the player's
     * eyes to a point 1 block above the hunter's feet. The threshold cos 35° ≈ 0.819 gives a
     * 70-degree cone. For example, a hunter 30° off-centre gives 0.866 and counts, while 40° gives
     * 0.766 and does not. Inside the cone, a block-collider raycast that ignores fluids must reach
     * the hunter's mid-height without hitting anything.
     */
    public boolean isPlayerLookingAtMe() {
        Player target = getTargetPlayer();
        if (target == null) return false;

        // Vector from player to hunter (Head and Body)
        Vec3 playerLook = target.m_20154_().m_82541_();
        Vec3 toHunterBody = this.m_20182_().m_82520_(0, 1.0, 0).m_82546_(target.m_146892_()).m_82541_();
        double dot = playerLook.m_82526_(toHunterBody);
        
        // "Angel" view (about 70 degrees cone)
        if (dot > Math.cos(Math.toRadians(35))) {
            // Check Line of Sight (Raytrace for blocks)
            Vec3 eyePos = target.m_146892_();
            // The raycast aims at half the hunter's height, while the cone test above aims at
            // +1.0. The two checks target slightly different points.
            Vec3 hunterPos = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0, 0);
            ClipContext context = new ClipContext(
                    eyePos, hunterPos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    target);
            BlockHitResult result = this.m_9236_().m_45547_(context);
            return result.m_6662_() == HitResult.Type.MISS;
        }

        return false;
    }
    
    /**
     * Sight wins first: within 40 blocks, inside a 120-degree cone (cos 60° = 0.5) around the
     * hunter's look vector, with a clear eye-to-eye raycast. Failing that, hearing decides. For
     * example, a sneaking player 7 blocks away behind a wall is outside 8 * 0.65 = 5.2, but a
     * walking player 7 blocks away in the open is within 12.
     */
    private boolean canSensePlayer(Player target) {
        if (target == null) return false;
        double dist = this.m_20270_(target);

        // Weeping Angels Sight: Only if in front and unobstructed
        if (dist <= SIGHT_RANGE) {
            // The cone uses foot-to-foot direction, while the raycast below runs eye to eye.
            Vec3 toPlayer = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            Vec3 hunterLook = this.m_20154_().m_82541_();
            double dot = hunterLook.m_82526_(toPlayer);
            
            // 120 degree vision cone (60 deg each side)
            if (dot > Math.cos(Math.toRadians(60))) {
                // Raytrace to ensure there are no hills/blocks between them
                ClipContext context = new ClipContext(
                        this.m_146892_(), target.m_146892_(),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        this);
                BlockHitResult result = this.m_9236_().m_45547_(context);
                if (result.m_6662_() == HitResult.Type.MISS) {
                    return true; // Perfect sight lock-on
                }
            }
        }

        // Weeping Angels Hearing: range depends on how the player moves
        double hearingRange = HEARING_RANGE_WALK;
        // Crouching is checked before sprinting, so a player flagged as both gets the smallest
        // radius.
        if (target.m_6047_()) {
            hearingRange = HEARING_RANGE_CROUCH;
        } else if (target.m_20142_()) {
            hearingRange = HEARING_RANGE_SPRINT;
        }
        
        // Presence sense (Extra hearing detail)
        boolean hasLineOfSight = this.m_9236_().m_45547_(new ClipContext(
                this.m_146892_(), target.m_146892_(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this)).m_6662_() == HitResult.Type.MISS;

        // The same eye-to-eye raycast is repeated here even when the sight branch already made it.
        if (!hasLineOfSight) hearingRange *= 0.65; // Can still hear through walls a bit

        return dist <= hearingRange;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.ageTicks++;

        if (Config.DEBUG_LOGS.get() && ageTicks == 1) {
            System.out.println("[Hunter] First tick - UUID: " + m_20148_() + ", targetUUID: " + targetPlayerUUID);
        }

        // Memory is updated before the trial-stage check and the despawn branch, so it reflects
        // this tick even when the hunter is about to leave.
        Player target = getTargetPlayer();
        if (target != null && target.m_6084_()) {
            boolean sensed = canSensePlayer(target);
            
            // Sensing the player cancels any search immediately and resets its counter.
            if (sensed) {
                lastKnownPos = target.m_20182_();
                isSearching = false;
                searchTicks = 0;
            } else if (lastKnownPos == null) {
                lastKnownPos = target.m_20182_();
            }
            
            if (isSearching) {
                searchTicks++;
            }
        }

        // IMPORTANT: If this hunter is NOT the authorized one for the trial stage, despawn!
        if (target instanceof ServerPlayer sp && !this.m_9236_().f_46443_ && Managers.TRIAL_STAGE != null) {
            if (!Managers.TRIAL_STAGE.isCurrentHunter(sp, m_20148_())) {
                if (Config.DEBUG_LOGS.get()) System.out.println("[Hunter] Despawning duplicate/unauthorized hunter for " + sp.m_36316_().getName());
                this.m_146870_();
                return;
            }
        }

        // Force look at player
        if (target != null && target.m_6084_() && canSensePlayer(target)) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90.0F;
            this.m_146922_(targetYaw);
            this.f_20883_ = targetYaw;
            this.f_20885_ = targetYaw;
        }

        if (!this.m_9236_().f_46443_) {
            // A null target covers both an unset UUID and a failed lookup. A dead player also
            // lands here once the grace period is over.
            if (target == null || !target.m_6084_()) {
                if (this.ageTicks < SPAWN_GRACE_PERIOD) {
                    if (Config.DEBUG_LOGS.get() && this.ageTicks % 5 == 0) {
                        System.out.println("[Hunter] In grace period, age=" + this.ageTicks + " target=" + target + " targetUUID=" + targetPlayerUUID);
                    }
                    return;
                }
                if (Config.DEBUG_LOGS.get()) {
                    System.out.println("[Hunter] Discarding self - age=" + this.ageTicks + " target=" + target + " targetUUID=" + targetPlayerUUID);
                }
                
                // Sounds can be stopped here only when the player still resolves. For a null
                // target, the removal override tries again.
                if (target instanceof ServerPlayer sp) {
                    stopAllSounds(sp);
                }
                this.m_146870_();
                return;
            }

            // Tick down cooldowns
            if (soundCooldown > 0) soundCooldown--;
            if (attackCooldown > 0) attackCooldown--;
        }
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // In debug mode, the call stack is also dumped to standard error to show what triggered
        // the removal.
        if (Config.DEBUG_LOGS.get()) {
            System.out.println("[Hunter] Being removed - UUID: " + this.m_20148_() + ", Reason: " + reason + ", Age: " + this.ageTicks);
            Thread.dumpStack();
        }
        
        // Runs for every removal reason, before super, while the target can still be looked up.
        Player target = getTargetPlayer();
        if (target instanceof ServerPlayer sp) {
            stopAllSounds(sp);
        }
        
        super.m_142687_(reason);
    }

    /**
     * Halts both loops, then sends zero-volume positional packets for all three sound ids the goal
     * uses, placed at the hunter's current position.
     */
    private void stopAllSounds(ServerPlayer sp) {
        haltLoops(sp);
        // Also silence the positional sounds with zero-volume packets
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.heartbeat"), 
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0f, 1.0f, SoundSource.HOSTILE));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.chase"), 
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0f, 1.0f, SoundSource.HOSTILE));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.ambient"), 
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0f, 1.0f, SoundSource.HOSTILE));
    }

    /**
     * Clears both flags after stopping the loops, so the next start method sends its loop again.
     */
    private void haltLoops(ServerPlayer sp) {
        if (sp == null) return;
        GlitchHelper.stopHunterLoops(sp);
        playingSearchLoop = false;
        playingAggroLoop = false;
    }

    /**
     * Returns early if the search loop is already playing. Otherwise it halts any aggro loop
     * first, so the two never overlap, and sends the hunter's position at the moment of starting.
     */
    private void startSearchLoop(ServerPlayer sp) {
        if (sp == null) return;
        if (playingSearchLoop) return;
        haltLoops(sp);
        GlitchHelper.sendHunterSearching(sp, this.m_20182_());
        playingSearchLoop = true;
        playingAggroLoop = false;
    }

    /**
     * Mirrors startSearchLoop for the aggro loop and keeps the same mutual exclusion of the two
     * flags.
     */
    private void startAggroLoop(ServerPlayer sp) {
        if (sp == null) return;
        if (playingAggroLoop) return;
        haltLoops(sp);
        GlitchHelper.sendHunterAggro(sp, this.m_20182_());
        playingAggroLoop = true;
        playingSearchLoop = false;
    }


    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the target and age persist. Memory, search state, cooldowns and sound timestamps
        // all start fresh after a reload.
        if (targetPlayerUUID != null) tag.m_128362_("TargetPlayer", targetPlayerUUID);
        tag.m_128405_("AgeTicks", ageTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The target is restored only when the key exists, so an untargeted hunter keeps a null
        // UUID.
        if (tag.m_128403_("TargetPlayer")) targetPlayerUUID = tag.m_128342_("TargetPlayer");
        ageTicks = tag.m_128451_("AgeTicks");
    }

    private static class WeepingAngelGoal extends Goal {
        private final HunterEntity hunter;

        public WeepingAngelGoal(HunterEntity hunter) {
            this.hunter = hunter;
            // Claims both the MOVE and LOOK flags.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Starts as soon as the target resolves, but continues only while that target is also
            // alive.
            return hunter.getTargetPlayer() != null;
        }

        @Override
        public boolean m_8045_() {
            return hunter.getTargetPlayer() != null && hunter.getTargetPlayer().m_6084_();
        }

        /**
         * The order decides priority: being watched overrides everything, an attack skips
         * movement, searching skips the sounds, and sounds play only when the player is sensed.
         * Only a ServerPlayer target passes the first check.
         */
        @Override
        public void m_8037_() {
            Player target = hunter.getTargetPlayer();
            if (!(target instanceof ServerPlayer sp)) return;

            double distance = hunter.m_20182_().m_82554_(target.m_20182_());
            boolean isLookedAt = hunter.isPlayerLookingAtMe();

            // Clears navigation and motion on every tick the gaze holds. It also sends the three
            // silencing packets again on each of those ticks.
            if (isLookedAt) {
                // FROZEN
                hunter.m_21573_().m_26573_();
                hunter.m_20256_(Vec3.f_82478_);
                
                // Stop all music and sounds
                hunter.stopAllSounds(sp);
                hunter.lastHeartbeatTime = 0; // Reset for next sight
                hunter.lastChaseTime = 0;
                hunter.lastAmbientTime = 0;
                return;
            }

            boolean canSense = hunter.canSensePlayer(target);
            
            // DYNAMIC HEARING: Switch loops based on stealth/sight
            if (canSense) {
                hunter.startAggroLoop(sp);
            } else {
                hunter.startSearchLoop(sp);
            }
            
            if (Config.DEBUG_LOGS.get() && hunter.ageTicks % 20 == 0) {
                System.out.println("[Hunter] Active! Dist: " + String.format("%.1f", distance) + " Sensed: " + canSense + " Searching: " + hunter.isSearching);
            }

            // Needs to be within 2.8 blocks with the cooldown expired, and either sensing the
            // player or closer than 1.5, so contact hits land even when unsensed. The hit deals
            // 6.0 from a damage source built from the hunter, then sends a glitch packet and
            // returns before any movement.
            if (distance <= ATTACK_RANGE && hunter.attackCooldown <= 0 && (canSense || distance < 1.5)) {
                sp.m_6469_(sp.m_269291_().m_269333_(hunter), 6.0F);
                hunter.attackCooldown = ATTACK_COOLDOWN_TICKS;
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new S2CForceGlitchPacket(15, 0.8f));
                return;
            }

            // Re-paths when navigation reports it is done, or every tick where ageTicks is a
            // multiple of 10. A sprinting target is chased at 1.25, otherwise at 1.15.
            if (hunter.m_21573_().m_26571_() || hunter.ageTicks % 10 == 0) {
                if (canSense) {
                    double chaseSpeed = target.m_20142_() ? 1.25 : 1.15;
                    hunter.m_21573_().m_5624_(target, chaseSpeed);
                } else if (hunter.lastKnownPos != null) {
                    // Beyond 2 blocks, and until it searches, the hunter walks to the last known
                    // position. Within 2 it switches to searching once, resetting searchTicks so a
                    // patrol point is picked at once; the patrol then leads.
                    if (!hunter.isSearching && hunter.m_20182_().m_82554_(hunter.lastKnownPos) > 2.0) {
                        hunter.m_21573_().m_26519_(hunter.lastKnownPos.f_82479_, hunter.lastKnownPos.f_82480_, hunter.lastKnownPos.f_82481_,
                                1.05);
                    } else if (!hunter.isSearching) {
                        hunter.isSearching = true;
                        hunter.searchTicks = 0;
                        // Stop the aggressive loop since we lost them, move to search phase
                        hunter.haltLoops(sp);
                    }
                }
            }
            
            // Search movement and special spooky sound triggers
            if (hunter.isSearching) {
                // Wander around the last known position slowly
                if (hunter.searchTicks % 60 == 0) {
                    double angle = hunter.f_19796_.m_188500_() * Math.PI * 2;
                    double patrolDist = 8 + hunter.f_19796_.m_188500_() * 8; // 8-16 blocks
                    Vec3 patrol = hunter.lastKnownPos.m_82520_(Math.cos(angle) * patrolDist, 0, Math.sin(angle) * patrolDist);
                    hunter.m_21573_().m_26519_(patrol.f_82479_, patrol.f_82480_, patrol.f_82481_, 0.85);
                }
                return;
            }

            // Every sound below requires the player to be currently sensed.
            if (!canSense) return;

            long currentTime = hunter.m_9236_().m_46467_();
            
            // 1. Proximity Heartbeat (When close)
            if (distance < 12.0 && currentTime - hunter.lastHeartbeatTime > HEARTBEAT_DURATION) {
                // Volume falls from 0.8 to 0.5, and pitch from 1.0 to 0.5, across 0 to 12 blocks.
                // At 6 blocks that gives a volume of 0.65 and a pitch of 0.75.
                float volume = (float) (0.8 - (distance / 12.0 * 0.3));
                float pitch = (float) (0.5 + (1.0 - distance / 12.0) * 0.5);
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.heartbeat"), 
                        hunter.m_20185_(), hunter.m_20186_() + 1.0, hunter.m_20189_(), volume, pitch, SoundSource.HOSTILE));
                hunter.lastHeartbeatTime = currentTime;
            }

            // 2. Random Chase Surprise (Audio Horror)
            if (distance < 16.0 && hunter.f_19796_.m_188500_() < 0.05 && currentTime - hunter.lastChaseTime > CHASE_DURATION) {
                float chaseVolume = (float) (0.7 - (distance / 32.0 * 0.2));
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.chase"), 
                        hunter.m_20185_(), hunter.m_20186_() + 1.0, hunter.m_20189_(), chaseVolume, 1.0f, SoundSource.HOSTILE));
                hunter.lastChaseTime = currentTime;
            }

            // 3. General Spooky Ambience
            if (hunter.f_19796_.m_188500_() < 0.03 && currentTime - hunter.lastAmbientTime > AMBIENT_DURATION) {
                // Rolls a 3% chance each tick at any sensed distance, at least 100 ticks apart,
                // with a volume drawn from 0.4 to 0.6.
                float ambientVolume = 0.4f + hunter.f_19796_.m_188501_() * 0.2f;
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CPositionalSoundPacket(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.ambient"), 
                        hunter.m_20185_(), hunter.m_20186_() + 1.0, hunter.m_20189_(), ambientVolume, 1.0f, SoundSource.HOSTILE));
                hunter.lastAmbientTime = currentTime;
            }
        }
    }
}
