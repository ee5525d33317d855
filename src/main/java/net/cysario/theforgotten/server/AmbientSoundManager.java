/*
 * Drives server-side scare effects for single players: positional sounds that are queued for later
 * delivery, short visual tricks sent only to that player, and an occasional hit on a nearby mob.
 * maybePlayFor rolls a chance shaped by surroundings, dimension, night and tension. It then picks
 * a sound, visual or mob category, tries one fallback, and writes the per-player cooldown and
 * block windows. Every queued sound passes through enqueuePending into one shared list that is
 * capped per player. tick() sends the entries that are due, undoes expired torch flickers and
 * texture blinks, and prunes idle breath-threat records. Its time argument must use the same clock
 * as the values the scheduling code reads through f_8924_.m_129921_(). None of the maps or lists
 * here are synchronized.
 */
package net.cysario.theforgotten.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.data.Pools;
import net.cysario.theforgotten.init.ModResources;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CPositionalSoundPacket;
import net.cysario.theforgotten.network.S2CTextureGlitchPacket;
import net.cysario.theforgotten.util.PlayerStateHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single instance owns all of this state. threatStates, textureBlinks, torchFlickers and pending
 * are pruned by tick(). The cooldown maps hold at most one entry per player UUID, and each put
 * replaces that entry.
 */
public class AmbientSoundManager {

    /**
     * One queued sound for one player. playTick is an absolute tick at or after which tick() sends
     * it. The player is looked up by playerId only at send time, so a player who is offline by
     * then simply loses the sound.
     */
    private static class PendingSound {
        UUID playerId;
        ResourceLocation soundId;
        double x, y, z;
        float volume, pitch;
        SoundSource source;
        long playTick;

        PendingSound(UUID playerId, ResourceLocation id, double x, double y, double z, float volume, float pitch, SoundSource src, long tick) {
            this.playerId = playerId;
            this.soundId = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.volume = volume;
            this.pitch = pitch;
            this.source = src;
            this.playTick = tick;
        }
    }
    private static final Logger LOGGER = LoggerFactory.getLogger(AmbientSoundManager.class);
    private static final ResourceLocation BREATH_SOUND = ModResources.AMBIENT_BREATH; // clean breath source
    /**
     * A gap longer than these 800 ticks makes registerBreathThreat zero breathChain. It also
     * returns the stage to CALM, but only if no cooldown is still running.
     */
    private static final long BREATH_CHAIN_RESET_TICKS = 20 * 40; // 40 seconds
    private static final long BREATH_COOLDOWN_TICKS = 20 * 60 * 4; // 4 minutes
    /**
     * registerBreathThreat moves the stage from CALM to WARN to HUNT, and each step needs three
     * counted breaths. HUNT is set only for the length of that method call before the stage goes
     * back to WARN.
     */
    private enum ThreatStage { CALM, WARN, HUNT }
    /**
     * This is the per-player breath escalation record. lastTick holds the tick of the latest
     * breath; tick() also uses it to drop records that have been idle for more than 9600 ticks.
     * cooldownUntil pauses escalation while now is below it.
     */
    private static class ThreatState {
        int breathChain;
        ThreatStage stage = ThreatStage.CALM;
        long lastTick;
        long cooldownUntil;
    }

    /**
     * tick() ends the blink once time reaches untilTick. restoreInvisible is the flag then passed
     * back to m_6842_.
     */
    private static class TextureBlinkState {
        long untilTick;
        boolean restoreInvisible;
    }

    /**
     * positions and states are parallel lists. Index i holds a hidden block's position and the
     * state it had when hidden; restoreTorches resends that state to playerId once restoreTick
     * arrives.
     */
    private static class TorchFlicker {
        UUID playerId;
        List<BlockPos> positions = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        long restoreTick;
    }

    /**
     * Both limits are read from Config once, when the class initializes, so later config changes
     * do not reach them. The interval is configured in seconds and multiplied by 20: a setting of
     * 30 gives 600 ticks.
     */
    private static final long MIN_AMBIENT_INTERVAL_TICKS = 20L * Config.AMBIENT_MIN_INTERVAL.get();
    private static final int MAX_PENDING_PER_PLAYER = Config.AMBIENT_MAX_PENDING.get();
    private final Map<UUID, ThreatState> threatStates = new HashMap<>();
    private final Map<UUID, TextureBlinkState> textureBlinks = new HashMap<>();
    private final List<TorchFlicker> torchFlickers = new ArrayList<>();

    /**
     * Holds the absolute tick until which non-forced visual tricks are refused. markVisualCooldown
     * sets it to now + 200 after any blink, flicker or glitch succeeds, including forced ones.
     */
    private final Map<UUID, Long> visualCooldowns = new HashMap<>();

    // Ambient trigger scheduling
    private final Map<UUID, Long> ambientCooldowns = new HashMap<>();
    /**
     * Holds the absolute tick before which maybePlayFor does nothing. Both blockEvents and
     * maybePlayFor write it, so a later, shorter put replaces an earlier and longer block.
     */
    private final Map<UUID, Long> ambientBlocks = new HashMap<>();

    private static final long VISUAL_COOLDOWN_TICKS = 20L * 10; // 10 seconds

    /**
     * Temporarily block performing ambient procedures for a player without resetting the global cooldown.
     */
    public void blockEvents(ServerPlayer sp, long ticks) {
        if (sp == null) return;
        // The block ends the given number of ticks after the current tick. Because the map entry
        // is replaced, blockEvents(sp, 40) issued during a 400-tick block shortens it. Only
        // maybePlayFor reads this map, so direct calls such as playBreathBehind still play during
        // a block.
        long until = sp.f_8924_.m_129921_() + ticks;
        ambientBlocks.put(sp.m_20148_(), until);
    }

    /**
     * Plays a breath sound about 2 blocks behind the player at torso height.
     * The given volume is clamped to 0.08..0.4.
     */
    public void playBreathBehind(ServerPlayer sp, float volume) {
        if (!allowAmbient(sp)) {
            return;
        }

        Vec3 base = sp.m_20182_();
        Vec3 look = sp.m_20154_().m_82541_();
        Vec3 dir = look.m_82490_(-1).m_82541_(); // behind
        double dist = 2.0; // close behind
        Vec3 origin = base.m_82549_(dir.m_82490_(dist)).m_82520_(0, 1.2, 0);

        long now = sp.f_8924_.m_129921_();
        // Clamp examples: a requested 0.6 plays at 0.4 and 0.05 plays at 0.08. The 0.22 from
        // triggerSoundScenario and the 0.24 from debugBreath pass through unchanged.
        float vol = Math.max(0.08f, Math.min(volume, 0.4f));
        // Pitch spans 0.86 up to just under 0.98, so the breath always plays a little below normal
        // pitch.
        float pit = (float) (0.86 + sp.m_217043_().m_188500_() * 0.12);

        // The breath is queued before the threat is registered, so any footsteps or block breaks
        // added by an escalation join the same pending list from this same tick. A breath refused
        // by the per-player cap still counts toward the chain.
        scheduleClean(sp, BREATH_SOUND, origin.f_82479_, origin.f_82480_, origin.f_82481_, vol, pit, SoundSource.AMBIENT, now);
        registerBreathThreat(sp, now);
    }

    /** Debug helper: triggers the ambient breath sound now. */
    public void debugBreath(ServerPlayer sp) {
        // 0.24 lies inside the 0.08..0.4 clamp. A debug breath also feeds registerBreathThreat, so
        // repeated use can escalate the threat stage.
        playBreathBehind(sp, 0.24f);
    }

    /**
     * Simple scanning sequence sound: triggers a few short beeps at the block location.
     * Uses a vanilla note block sound, sent to the player as a positional sound.
     */
    public void playScanSequence(ServerPlayer sp, BlockPos at, int beeps) {
        if (!allowAmbient(sp)) {
            return;
        }
        if (beeps <= 0) return;

        ResourceLocation beep = ResourceLocation.fromNamespaceAndPath("minecraft", "block.note_block.harp");
        long now = sp.f_8924_.m_129921_();

        // Beeps are 6 ticks apart and rise 0.08 in pitch each. Three beeps play at now, now+6 and
        // now+12 with pitches 0.95, 1.03 and 1.11, all from the block's top center lifted 1.2.
        // They skip scheduleDistorted, so there are no detune layers or glitch overlay. The
        // per-player pending cap still applies and can cut the sequence short.
        for (int i = 0; i < beeps; i++) {
            float vol = 0.7f;
            float pit = 0.95f + i * 0.08f; // slightly rising tones
            double x = at.m_123341_() + 0.5, y = at.m_123342_() + 1.2, z = at.m_123343_() + 0.5;

            enqueuePending(new PendingSound(sp.m_20148_(), beep, x, y, z, vol, pit, SoundSource.BLOCKS, now + i * 6));
        }
    }

    /**
     * Plays a short sequence of footsteps from behind the player, offset slightly to one side.
     */
    public void playFootstepsBurst(ServerPlayer sp, int count) {
        if (!allowAmbient(sp)) {
            return;
        }
        if (count <= 0) return;

        // Choose a point behind the player, slightly offset to one side
        Vec3 base = sp.m_20182_();
        Vec3 look = sp.m_20154_().m_82541_();
        // Compute right vector (horizontal) as perpendicular to look on XZ plane
        Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
        // Use base direction towards sound origin a bit behind right, with some random jitter
        double jitter = (sp.m_217043_().m_188500_() - 0.5) * 0.5; // [-0.25..0.25]
        // dir starts from the reversed look vector and is pushed sideways by at most a quarter of
        // the right vector before normalizing. The steps therefore sit mostly behind the player,
        // leaning a little to either side.
        Vec3 dir = look.m_82490_(-1).m_82549_(right.m_82490_(jitter)).m_82541_();
        double dist = 6.0 + sp.m_217043_().m_188500_() * 4.0; // 6..10 blocks behind
        Vec3 origin = base.m_82549_(dir.m_82490_(dist)).m_82520_(0, 0.1, 0);

        // Choose one variant for this sequence
        ResourceLocation chosenStep = ResourceLocation.fromNamespaceAndPath("minecraft", "block.deepslate.step");

        long now = sp.f_8924_.m_129921_();
        int interval = 5; // default
        for (int i = 0; i < count; i++) {
            float vol = 1.0f;
            float pit = 1.0f;

            // Each later step lies 0.5 further along dir, which is further from the player. With
            // count 2 and dist 8, the steps sit 8 and 8.5 blocks away and play 5 ticks apart.
            double stepDist = i * 0.5; // very close steps for tight correlation
            Vec3 pos = origin.m_82549_(dir.m_82490_(stepDist));

            // Volume and pitch stay fixed at 1.0, and the steps are queued directly, without
            // distortion layers or glitch overlay.
            enqueuePending(new PendingSound(sp.m_20148_(), chosenStep, pos.f_82479_, pos.f_82480_, pos.f_82481_, vol, pit, SoundSource.PLAYERS, now + i * interval));
        }
    }

    // Pending clean sounds scheduler
    private final List<PendingSound> pending = new ArrayList<>();

    /**
     * Each queue below is walked once per call, and only finished entries are removed. Entries
     * scheduled for a tick later than time stay queued untouched.
     */
    public void tick(MinecraftServer server, long time) {
        // pending distorted sounds
        if (!pending.isEmpty()) {
            // A due entry is removed whether or not its player is online, so nothing waits for a
            // reconnect.
            Iterator<PendingSound> it = pending.iterator();
            while (it.hasNext()) {
                PendingSound ps = it.next();
                if (ps.playTick <= time) {
                    ServerPlayer sp = server.m_6846_().m_11259_(ps.playerId);
                    if (sp != null) {
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                new S2CPositionalSoundPacket(ps.soundId, ps.x, ps.y, ps.z, ps.volume, ps.pitch, ps.source));
                    }
                    it.remove();
                }
            }
        }

        // A flicker is restored when its tick arrives. If the player is gone, the flicker is just
        // discarded, because the air updates were sent only over that player's connection.
        if (!torchFlickers.isEmpty()) {
            Iterator<TorchFlicker> tf = torchFlickers.iterator();
            while (tf.hasNext()) {
                TorchFlicker flick = tf.next();
                ServerPlayer sp = server.m_6846_().m_11259_(flick.playerId);
                if (sp == null || time >= flick.restoreTick) {
                    if (sp != null) {
                        restoreTorches(sp, flick.positions, flick.states);
                    }
                    tf.remove();
                }
            }
        }

        // The invisibility flag is restored only while the player lacks effect f_19609_, the same
        // effect that stops triggerTextureBlink from starting. Otherwise the flag is left as it
        // is, but the entry is still removed.
        if (!textureBlinks.isEmpty()) {
            Iterator<Map.Entry<UUID, TextureBlinkState>> bt = textureBlinks.entrySet().iterator();
            while (bt.hasNext()) {
                Map.Entry<UUID, TextureBlinkState> entry = bt.next();
                TextureBlinkState blink = entry.getValue();
                ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
                if (sp == null || time >= blink.untilTick) {
                    if (sp != null && !sp.m_21023_(MobEffects.f_19609_)) {
                        sp.m_6842_(blink.restoreInvisible);
                    }
                    bt.remove();
                }
            }
        }

        if (!threatStates.isEmpty()) {
            // A record is dropped once its lastTick is more than 20*60*8 = 9600 ticks behind time.
            // The next breath then starts a fresh CALM record with a zero chain and no cooldown.
            threatStates.entrySet().removeIf(entry -> time - entry.getValue().lastTick > 20 * 60 * 8); // 8 minutes
        }
    }

    /** Apply moderate distortion: layered clean copies with slight detune and timing. */
    private void scheduleDistorted(ServerPlayer sp, ResourceLocation id, double x, double y, double z, float volume, float pitch, SoundSource source, long baseTick) {
        // Randomness here comes from ThreadLocalRandom rather than the player's RandomSource.
        // Distortion therefore does not consume draws from that source.
        var r = ThreadLocalRandom.current();

        // Use distortion-specific chance from config
        boolean inLure = sp.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM);
        double distortChance = inLure ? Config.AMBIENT_DISTORT_CHANCE_LURE.get() : Config.AMBIENT_DISTORT_CHANCE_OVERWORLD.get();

        // Distortion chance with detuning layers
        if (r.nextDouble() < distortChance) {
            int layers = 2 + (r.nextBoolean() ? 1 : 0);
            for (int i = 0; i < layers; i++) {
                float detune = (float) (0.94 + r.nextDouble() * 0.16); // detuning range
                float v = i == 0 ? volume : volume * 0.65f;
                long tickAt = baseTick + (i == 0 ? 0 : 1 + r.nextInt(2));
                enqueuePending(new PendingSound(sp.m_20148_(), id, x, y, z, v, pitch * detune, source, tickAt));
            }
        } else {
            enqueuePending(new PendingSound(sp.m_20148_(), id, x, y, z, volume, pitch, source, baseTick));
        }

        // Use glitch overlay chance from config
        double overlayChance = inLure ? Config.AMBIENT_GLITCH_OVERLAY_CHANCE_LURE.get() : Config.AMBIENT_GLITCH_OVERLAY_CHANCE_OVERWORLD.get();
        // Subtle glitch overlay layer
        if (r.nextDouble() < overlayChance) {
            // The overlay volume is 22% of the main volume with a floor of 0.05: volume 1.0 gives
            // 0.22, and volume 0.2 gives 0.044, raised to 0.05. The overlay always uses
            // SoundSource.AMBIENT and is rolled independently of the distortion.
            float gv = Math.max(0.05f, volume * 0.22f);
            float gp = (float)(0.92 + r.nextDouble() * 0.18);
            long overlayTick = baseTick + (r.nextBoolean() ? 0 : 1);
            enqueuePending(new PendingSound(sp.m_20148_(), ModResources.FX_GLITCH, x, y, z, gv, gp, SoundSource.AMBIENT, overlayTick));
        }
    }

    /** Schedule a single clean copy. */
    private void scheduleClean(ServerPlayer sp, ResourceLocation id, double x, double y, double z, float volume, float pitch, SoundSource source, long tick) {
        enqueuePending(new PendingSound(sp.m_20148_(), id, x, y, z, volume, pitch, source, tick));
    }

    private void registerBreathThreat(ServerPlayer sp, long now) {
        if (!allowAmbient(sp)) {
            return;
        }

        ThreatState state = threatStates.computeIfAbsent(sp.m_20148_(), id -> new ThreatState());
        // The gap is measured before lastTick is updated. If more than 800 ticks passed since the
        // previous breath, the chain restarts. The stage falls back to CALM only when now has
        // reached cooldownUntil.
        if (now - state.lastTick > BREATH_CHAIN_RESET_TICKS) {
            state.breathChain = 0;
            if (now >= state.cooldownUntil) {
                state.stage = ThreatStage.CALM;
            }
        }
        state.lastTick = now;

        // During a cooldown, breaths still count but the chain is capped at 2. The first breath
        // after the cooldown, if it comes within 800 ticks of the previous one, makes the chain 3
        // and escalates at once.
        if (now < state.cooldownUntil) {
            state.breathChain = Math.min(state.breathChain + 1, 2);
            return;
        }

        // Trace from a fresh record, with breaths 200 ticks apart: breaths 1 and 2 set the chain
        // to 1 and 2. Breath 3 moves CALM to WARN, clears the chain and plays a 2-step footsteps
        // burst. Breaths 4 to 6 count up again, and breath 6 runs the HUNT step.
        state.breathChain++;
        if (state.stage == ThreatStage.CALM && state.breathChain >= 3) {
            state.stage = ThreatStage.WARN;
            state.breathChain = 0;
            playFootstepsBurst(sp, 2);
            return;
        }

        // The HUNT step plays two block breaks. It leaves the record at WARN with cooldownUntil at
        // now + 800, so the next three-breath chain can only complete after those 800 ticks.
        if (state.stage == ThreatStage.WARN && state.breathChain >= 3) {
            state.stage = ThreatStage.HUNT;
            state.breathChain = 0;
            state.cooldownUntil = now + BREATH_COOLDOWN_TICKS;
            playBlockBreakSequence(sp, 2);
            // Revert to WARN after the hunt so the cycle can resume.
            state.stage = ThreatStage.WARN;
            state.cooldownUntil = now + 800L; // window before new chains can restart
        }
    }

    /**
     * Rolls for an ambient event (sound scenario, visual effect or mob assault) for the player,
     * weighted by environment and tension.
     */
    public void maybePlayFor(ServerPlayer sp) {
        // The config switch, allowAmbient, the block window and the cooldown are all checked
        // before any random draw. A blocked call therefore consumes none of the player's random
        // values and writes no state.
        if (!Config.ENABLE_AMBIENT_SOUNDS.get()) return;
        if (!allowAmbient(sp)) {
            return;
        }
        long now = sp.f_8924_.m_129921_();

        // Respect temporary blocks and the per-player cooldown
        Long blocked = ambientBlocks.get(sp.m_20148_());
        if (blocked != null && now < blocked) return;
        Long nextAllowed = ambientCooldowns.get(sp.m_20148_());
        if (nextAllowed != null && now < nextAllowed) return;

        double roll = sp.m_217043_().m_188500_();
        double baseChance = RuntimeTuning.ambientChance();

        // Tension-based chance multiplier
        double tensionMultiplier = 1.0;
        // When Managers.TENSION is null the multiplier stays 1.0, which is also what a tension of
        // one third would give.
        if (Managers.TENSION != null) {
            double tension = Managers.TENSION.getPlayerTension(sp);
            // Map tension (0.0-1.0) -> 0.8x to 1.4x chance multiplier
            tensionMultiplier = 0.8 + (tension * 0.6);
        }

        // Keep chances lower overall but bias towards underground/darkness variables
        // Instead of a single mining chance, compute environment context
        boolean underground = !sp.m_9236_().m_46861_(sp.m_20183_());
        // deep compares the Y of the player's block with -10, so Y = -10 counts as deep.
        // underground and inDarkness come from level queries at that same block.
        boolean deep = sp.m_20183_().m_123342_() <= -10;
        boolean inDarkness = sp.m_9236_().m_46803_(sp.m_20183_()) <= 4;
        // isPlayerIsolated is only called when Managers.PLAYER_STATE exists, because &&
        // short-circuits; otherwise alone is false.
        boolean alone = Managers.PLAYER_STATE != null && PlayerStateHelper.isPlayerIsolated(sp);

        // Adjust chance based on environment context
        if (underground) baseChance *= 1.2;
        // Example with a base of 0.05 for a player who is underground, deep, in darkness and
        // alone, in the Lure at night, with tension 1.0. The surroundings give
        // 0.05*1.2*1.3*1.15*1.25 = 0.1121; the Lure makes it 0.1682, night 0.1850 and tension
        // 0.2590, which the cap lowers to 0.25.
        if (deep) baseChance *= 1.3;
        if (inDarkness) baseChance *= 1.15;
        if (alone) baseChance *= 1.25;

        // Dimension-specific adjustments
        boolean inMineshaft = sp.m_9236_().m_46472_().equals(TrialStageManager.MINESHAFT_DIM);
        boolean inLure = sp.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM);

        // The mineshaft factor of 0.3 is applied after the surroundings boosts, so it scales those
        // down too. Only one of the two dimension factors can apply.
        if (inMineshaft) {
            // Quieter in the mineshaft
            baseChance *= 0.3;
        } else if (inLure) {
            // More active in The Lure
            baseChance *= 1.5;
        }

        // Slightly more activity at night
        boolean nightTime = sp.m_9236_().m_46462_();
        if (nightTime) baseChance *= 1.1;

        // Apply tension multiplier
        double adjustedChance = baseChance * tensionMultiplier;

        // Cap so nothing becomes spammy
        adjustedChance = Math.min(0.25, adjustedChance);

        // A roll above the capped chance returns here without touching ambientCooldowns or
        // ambientBlocks. Every later call therefore rolls again until one passes.
        if (roll > adjustedChance) return;

        boolean triggered = false;
        // A second, separate draw picks the category, so the chance roll above does not skew which
        // category is chosen.
        double category = sp.m_217043_().m_188500_();

        // Base distribution: 40% sound scenarios, 35% visual effects, 25% mob assault
        double soundWeight = 0.40;
        double visualWeight = 0.35;
        double mobWeight = 0.25;

        // Adjust weights based on context
        if (underground) {
            soundWeight += 0.1;
            visualWeight -= 0.05;
        }
        if (deep) {
            soundWeight += 0.15;
            visualWeight -= 0.1;
        }
        if (sp.m_9236_().m_46462_()) {
            visualWeight += 0.1;
            soundWeight -= 0.05;
        }

        // Normalize weights
        double totalWeight = soundWeight + visualWeight + mobWeight;
        // Example for a player underground, deep and at night: sound is 0.40+0.10+0.15-0.05 =
        // 0.60, visual is 0.35-0.05-0.10+0.10 = 0.30, and mob stays 0.25. The total of 1.15
        // normalizes these to about 0.522, 0.261 and 0.217, so the mob share falls even though its
        // weight is unchanged.
        soundWeight /= totalWeight;
        visualWeight /= totalWeight;
        mobWeight /= totalWeight;

        double cumulative = 0.0;

        // 1. Sound effect scenarios - use complex logic that sometimes triggers nothing
        if (category < soundWeight) {
            // Let all sound scenarios follow the same logic - no forcing
            triggered = triggerSoundScenario(sp, underground, deep);
            if (Config.DEBUG_LOGS.get() && triggered) {
                LOGGER.info("[Ambient] {} -> sound scenario (category={})", sp.m_36316_().getName(), String.format("%.2f", category));
            }
        }
        // 2. Visual effects - use complex logic that sometimes triggers nothing
        else if (category < soundWeight + visualWeight) {
            // Let all visual scenarios follow the same logic - no forcing
            triggered = triggerVisualScenario(sp, now);
            if (Config.DEBUG_LOGS.get() && triggered) {
                LOGGER.info("[Ambient] {} -> visual scenario (category={})", sp.m_36316_().getName(), String.format("%.2f", category));
            }
        }
        // 3. Mob assault
        else {
            triggered = playMobAssault(sp);
            if (Config.DEBUG_LOGS.get() && triggered) {
                LOGGER.info("[Ambient] {} -> mob assault (category={})", sp.m_36316_().getName(), String.format("%.2f", category));
            }
        }

        // Fallback logic with proper distribution
        if (!triggered) {
            // Exactly one fallback is tried, chosen by the original category. Sound falls back to
            // visual, while visual and mob both fall back to sound. A mob assault is never a
            // fallback.
            if (category < soundWeight) {
                // Original category was sound, try visual fallback
                triggered = triggerVisualScenario(sp, now);
                if (Config.DEBUG_LOGS.get() && triggered) {
                    LOGGER.info("[Ambient] {} -> visual fallback", sp.m_36316_().getName());
                }
            } else if (category < soundWeight + visualWeight) {
                // Original category was visual, try sound fallback
                triggered = triggerSoundScenario(sp, underground, deep);
                if (Config.DEBUG_LOGS.get() && triggered) {
                    LOGGER.info("[Ambient] {} -> sound fallback", sp.m_36316_().getName());
                }
            } else {
                // Original category was mob, try sound fallback
                triggered = triggerSoundScenario(sp, underground, deep);
                if (Config.DEBUG_LOGS.get() && triggered) {
                    LOGGER.info("[Ambient] {} -> sound fallback", sp.m_36316_().getName());
                }
            }
        }

        // Ambient pool fallback: if still not triggered, play an ambient sound from the pool
        if (!triggered) {
            // The pool sound never sets triggered, even when playPoolAmbient queues it, so the
            // shorter +1-2 s cooldown follows a pool-only event. playPoolAmbient may also return
            // without queueing anything.
            var pool = Pools.getAmbientSoundPool(sp);
            if (!pool.isEmpty()) {
                ResourceLocation chosen = pool.get(sp.m_217043_().m_188503_(pool.size()));
                playPoolAmbient(sp, chosen);
                if (Config.DEBUG_LOGS.get()) LOGGER.info("[Ambient] {} -> ambient pool {}", sp.m_36316_().getName(), chosen);
            }
        }

        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[Ambient] {} complete triggered={}", sp.m_36316_().getName(), triggered);
        }

        // Adaptive cooldown on top of the configured minimum interval
        long baseCooldown = MIN_AMBIENT_INTERVAL_TICKS;
        // Example with a configured minimum of 30 s: 600 ticks plus 60..120 on success, or plus
        // 20..40 otherwise. Under high tension, 680 becomes 476 after the 0.7 factor, and the cast
        // drops any fraction.
        if (triggered) {
            // Successful scenario: longer wait
            baseCooldown += 20L * (3 + sp.m_217043_().m_188503_(4)); // +3-6s
        } else {
            // No scenario triggered: shorter cooldown but reroll soon
            baseCooldown += 20L * (1 + sp.m_217043_().m_188503_(2)); // +1-2s
        }

        // Shorten cooldown when tension is high
        if (Managers.TENSION != null && Managers.TENSION.isHighTension(sp)) {
            baseCooldown = (long)(baseCooldown * 0.7); // Shorter cooldown = more frequent effects
        }

        // The 120-tick block written next starts at the same now. It only matters when the
        // computed cooldown is below 120 ticks, for example a small configured minimum combined
        // with the 0.7 tension factor.
        ambientCooldowns.put(sp.m_20148_(), now + baseCooldown);
        // Extend block window to prevent immediate re-fire in similar predicates
        ambientBlocks.put(sp.m_20148_(), now + 120L); // +6 seconds
    }

    private boolean triggerSoundScenario(ServerPlayer sp, boolean underground, boolean deep) {
        if (!allowAmbient(sp)) {
            return false;
        }
        // The bands are cumulative on one roll. An underground player gets block breaks below
        // 0.32, footsteps below 0.62 and breath below 0.82. The surface-mob band covers 0..0.92
        // for a deep player who is not underground, but only 0.82..0.92 when that player is also
        // underground. Any other roll returns false.
        double sRoll = sp.m_217043_().m_188500_();

        if (underground && sRoll < 0.32) {
            // The paired torch flicker's result is ignored. It still respects the visual cooldown,
            // so it may do nothing while the scenario still counts as triggered.
            playBlockBreakSequence(sp, 2 + sp.m_217043_().m_188503_(3));
            triggerTorchFlicker(sp, sp.f_8924_.m_129921_(), false);
            // Math.random() < 0.05 logs only about one hit in twenty, and at debug level, even
            // with DEBUG_LOGS on.
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} sound:block_break", sp.m_36316_().getName());
            }
            return true;
        } else if (underground && sRoll < 0.62) {
            playFootstepsSequence(sp, true);
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} sound:footsteps", sp.m_36316_().getName());
            }
            return true;
        } else if (underground && sRoll < 0.82) {
            // The breath goes through registerBreathThreat, so repeated picks of this band can
            // escalate to footsteps and block breaks. The paired blink is subject to the visual
            // cooldown, and its result is ignored.
            playBreathBehind(sp, 0.22f);
            triggerTextureBlink(sp, sp.f_8924_.m_129921_(), false);
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} sound:breath", sp.m_36316_().getName());
            }
            return true;
        } else if (deep && sRoll < 0.92) {
            playSurfaceMobAbove(sp);
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} sound:surface_mob", sp.m_36316_().getName());
            }
            return true;
        }

        return false;
    }

    private boolean triggerVisualScenario(ServerPlayer sp, long now) {
        if (!allowAmbient(sp)) {
            return false;
        }

        double vRoll = sp.m_217043_().m_188500_();
        // This cooldown check only logs. Each trigger method checks the cooldown again and returns
        // false by itself.
        if (Config.DEBUG_LOGS.get() && visualOnCooldown(sp, now)) {
            LOGGER.info("[Ambient] {} visual blocked by cooldown", sp.m_36316_().getName());
        }

        // The options are tried in order on one roll. A blink is tried below 0.38, and failing
        // that a flicker below 0.70. The glitch is reached only for rolls below 0.15 where both
        // the blink and the flicker returned false, for example when the blink is refused because
        // of effect f_19609_ and none of the listed blocks are within range.
        if (vRoll < 0.38 && triggerTextureBlink(sp, now, false)) {
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} visual:texture_blink", sp.m_36316_().getName());
            }
            return true;
        } else if (vRoll < 0.70 && triggerTorchFlicker(sp, now, false)) {
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} visual:torch_flicker", sp.m_36316_().getName());
            }
            return true;
        } else if (vRoll < 0.15 && triggerTextureGlitch(sp, now, false)) {
            if (Config.DEBUG_LOGS.get() && Math.random() < 0.05) {
                LOGGER.debug("[Ambient] {} visual:texture_glitch", sp.m_36316_().getName());
            }
            return true;
        }

        return false;
    }

    /**
     * Play a noisy sequence of block break sounds from a direction not directly in front of the player.
     * The sound origin is ~6-14 blocks away, starting from about half the player's eye height.
     */
    public void playBlockBreakSequence(ServerPlayer sp, int breaks) {
        if (!allowAmbient(sp)) {
            return;
        }

        Vec3 base = sp.m_20182_().m_82520_(0, sp.m_20192_() * 0.5, 0);
        Vec3 look = sp.m_20154_().m_82541_();
        // Rotate around player at a large angle so it's not in front
        double angleDeg = (sp.m_217043_().m_188499_() ? 150 : -150) + (sp.m_217043_().m_188500_() * 60.0);
        double angleRad = Math.toRadians(angleDeg);
        // Construct a horizontal direction by rotating look vector around Y
        Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
        Vec3 dir = look.m_82490_(Math.cos(angleRad)).m_82549_(right.m_82490_(Math.sin(angleRad))).m_82541_();
        double dist = 6.0 + sp.m_217043_().m_188500_() * 8.0; // 6..14 blocks
        Vec3 at = base.m_82549_(dir.m_82490_(dist));

        long now = sp.f_8924_.m_129921_();
        // One break sound is chosen for the whole sequence, so all breaks in a call share it. Only
        // volume, pitch, position and timing vary between them.
        var chosenBreak = BLOCK_BREAK_SOUNDS[sp.m_217043_().m_188503_(BLOCK_BREAK_SOUNDS.length)];

        // Distance attenuation: farther sounds are quieter and lower
        float distFactor = (float)Mth.m_14008_((dist - 6.0) / 8.0, 0.0, 1.0);
        float baseVol = 0.95f - distFactor * 0.40f; // far sounds lose intensity
        float basePitch = 1.00f - distFactor * 0.15f; // far sounds lose pitch

        for (int i = 0; i < breaks; i++) {
            float vol = baseVol * (0.90f + sp.m_217043_().m_188501_() * 0.20f);
            float pit = basePitch * (0.92f + sp.m_217043_().m_188501_() * 0.16f);
            // Add small jitter to the origin to avoid identical positions
            Vec3 off = at.m_82520_((sp.m_217043_().m_188500_() - 0.5) * 1.0, (sp.m_217043_().m_188500_() - 0.5) * 0.6, (sp.m_217043_().m_188500_() - 0.5) * 1.0);
            // Each offset is i times a fresh 4..9, not a running sum, so breaks can play out of
            // order. For example, i=1 drawing 9 lands at now+9 while i=2 drawing 4 lands at now+8.
            long tickAt = now + i * (4 + sp.m_217043_().m_188503_(6));
            scheduleDistorted(sp, chosenBreak, off.f_82479_, off.f_82480_, off.f_82481_, vol, pit, SoundSource.BLOCKS, tickAt);
        }
    }

    /**
     * Play a set of footsteps from a random direction around the player.
     * If sprintMaybe==true, pick sprint cadence with a chance.
     */
    private void playFootstepsSequence(ServerPlayer sp, boolean sprintMaybe) {
        // This overload has no allowAmbient check of its own and chooses its own count and
        // cadence. It plays 4..8 steps; with sprintMaybe there is a 15% chance of sprint spacing
        // of 3..5 ticks instead of 6..9.
        Vec3 base = sp.m_20182_();
        double radius = 6.0 + sp.m_217043_().m_188500_() * 8.0; // 6..14 blocks
        double theta = sp.m_217043_().m_188500_() * Math.PI * 2.0; // random angle around player
        Vec3 origin = base.m_82520_(Math.cos(theta) * radius, 0.0, Math.sin(theta) * radius);
        int count = 4 + sp.m_217043_().m_188503_(5);
        boolean sprint = sprintMaybe && sp.m_217043_().m_188500_() < 0.15; // 15% sprint
        int interval = sprint ? (3 + sp.m_217043_().m_188503_(3)) : (6 + sp.m_217043_().m_188503_(4));
        long now = sp.f_8924_.m_129921_();
        var chosenStep = STEP_SOUNDS[sp.m_217043_().m_188503_(STEP_SOUNDS.length)];

        for (int i = 0; i < count; i++) {
            float vol = sprint ? 1.1f : 0.9f;
            float pit = (float) (0.92 + sp.m_217043_().m_188500_() * 0.12);
            // stepDir stays within 0.3 radians of theta, the angle that placed origin, so the
            // steps drift outward, away from the player. Sprint steps are 0.7 apart instead of
            // 0.5. Unlike the public overload, volume is not reduced with distance.
            double stepDir = theta + (sp.m_217043_().m_188500_() - 0.5) * 0.6; // slight path variation
            double stepDist = i * 0.5 * (sprint ? 1.4 : 1.0);
            Vec3 pos = origin.m_82520_(Math.cos(stepDir) * stepDist, 0.0, Math.sin(stepDir) * stepDist).m_82520_(0, 0.1, 0);
            scheduleDistorted(sp, chosenStep, pos.f_82479_, pos.f_82480_, pos.f_82481_, vol, pit, SoundSource.PLAYERS, now + i * interval);
        }
    }

    /** Play a single mob sound from above the player with distance-based attenuation */
    public void playSurfaceMobAbove(ServerPlayer sp) {
        if (!allowAmbient(sp)) {
            return;
        }

        var rl = MOB_SOUNDS[sp.m_217043_().m_188503_(MOB_SOUNDS.length)];

        // Random horizontal offset and height above player
        double hOff = 4.0 + sp.m_217043_().m_188500_() * 8.0; // 4..12 blocks horizontally
        double ang = sp.m_217043_().m_188500_() * Math.PI * 2.0; // random angle around player
        double x = sp.m_20185_() + Math.cos(ang) * hOff;
        double z = sp.m_20189_() + Math.sin(ang) * hOff;
        double y = sp.m_20186_() + 12.0 + sp.m_217043_().m_188500_() * 10.0; // 12..22 blocks above

        // Calculate distance-based attenuation (closer = louder and higher pitch)
        double distFromPlayer = Math.sqrt(hOff * hOff + Math.pow(y - sp.m_20186_(), 2));
        float distFactor = (float)Mth.m_14008_((distFromPlayer - 12.0) / 15.0, 0.0, 1.0);

        // Closer mobs are louder and higher pitch (more menacing)
        float vol = (float) (0.9 - distFactor * 0.4) + sp.m_217043_().m_188501_() * 0.20f;
        float pit = (float) (0.98 - distFactor * 0.15) + sp.m_217043_().m_188501_() * 0.08f;

        scheduleDistorted(sp, rl, x, y, z, vol, pit, SoundSource.AMBIENT, sp.f_8924_.m_129921_());
    }

    public void playFootstepsSequence(ServerPlayer sp, int count, boolean sprint) {
        if (!allowAmbient(sp)) {
            return;
        }

        Vec3 base = sp.m_20182_();
        // start at a random point around the player
        double radius = 6.0 + sp.m_217043_().m_188500_() * 8.0; // 6..14 blocks
        double theta = sp.m_217043_().m_188500_() * Math.PI * 2.0; // random angle
        Vec3 origin = base.m_82520_(Math.cos(theta) * radius, 0.0, Math.sin(theta) * radius);
        // count is raised to at least 4, so a request for 2 still plays 4 steps. The only upper
        // limit is the per-player pending cap.
        int c = Math.max(4, count);
        int interval = sprint ? 3 : 7;
        long now = sp.f_8924_.m_129921_();

        // Distance attenuation for the sequence
        float distFactor = (float)Mth.m_14008_((radius - 6.0) / 8.0, 0.0, 1.0);
        float baseVol = (sprint ? 1.1f : 0.9f) - distFactor * 0.35f; // far sounds lose intensity
        float basePitch = 1.00f - distFactor * 0.10f; // far sounds lose pitch

        var chosenStep = STEP_SOUNDS[sp.m_217043_().m_188503_(STEP_SOUNDS.length)];

        for (int i = 0; i < c; i++) {
            float vol = baseVol; // no per-step variation
            float pit = basePitch * (0.92f + sp.m_217043_().m_188501_() * 0.12f);
            double stepDir = theta + (sp.m_217043_().m_188500_() - 0.5) * 0.6;
            double stepDist = i * 0.5 * (sprint ? 1.4 : 1.0);
            Vec3 pos = origin.m_82520_(Math.cos(stepDir) * stepDist, 0.0, Math.sin(stepDir) * stepDist).m_82520_(0, 0.1, 0);
            scheduleDistorted(sp, chosenStep, pos.f_82479_, pos.f_82480_, pos.f_82481_, vol, pit, SoundSource.PLAYERS, now + i * interval);
        }
    }

    private boolean playMobAssault(ServerPlayer sp) {
        if (!allowAmbient(sp)) {
            return false;
        }

        ServerLevel level = sp.m_284548_();
        // The search box reaches 8..16 blocks each way horizontally, but only 3 below and 4 above
        // the player.
        double radius = 8.0 + sp.m_217043_().m_188500_() * 8.0;
        AABB box = new AABB(
                sp.m_20185_() - radius,
                sp.m_20186_() - 3.0,
                sp.m_20189_() - radius,
                sp.m_20185_() + radius,
                sp.m_20186_() + 4.0,
                sp.m_20189_() + radius
        );

        List<Mob> mobs = level.m_6443_(
                Mob.class,
                box,
                mob -> mob.m_6084_()
                        && !mob.m_213877_()
                        && !mob.m_5833_()
                        && mob.m_20280_(sp) > 9.0
                        && !(mob instanceof TamableAnimal tame && tame.m_21830_(sp))
        );

        if (mobs.isEmpty()) {
            return false;
        }

        Mob target = mobs.get(sp.m_217043_().m_188503_(mobs.size()));
        Vec3 targetPos = target.m_20182_();
        double damage = 1.5 + sp.m_217043_().m_188500_() * 2.5;
        float current = target.m_21223_();
        // applied is the 1.5..4.0 roll, capped at the target's m_21223_() minus 0.5, with a floor
        // of 0.2. At a value of 10 the roll stands; at 1.0 it is capped to 0.5; at 0.6 it becomes
        // max(0.2, 0.1) = 0.2.
        float applied = (float)Math.min(damage, Math.max(0.2, current - 0.5));
        if (applied > 0.0f) {
            target.m_6469_(level.m_269111_().m_269425_(), applied);
        }

        // dir points from the target toward the player. When m_82556_() is under 0.001, a random
        // horizontal vector replaces it, so the normalization below still has a usable direction.
        Vec3 dir = sp.m_20182_().m_82546_(targetPos);
        if (dir.m_82556_() < 0.001) {
            dir = new Vec3(sp.m_217043_().m_188500_() - 0.5, 0.0, sp.m_217043_().m_188500_() - 0.5);
        }
        dir = dir.m_82541_();
        // m_147240_ receives the negated x and z of that unit direction, with a strength of
        // 0.6..1.0.
        target.m_147240_(0.6f + sp.m_217043_().m_188501_() * 0.4f, -dir.f_82479_, -dir.f_82481_);

        // The sound and particles are emitted through the level at the target's position rather
        // than through the pending queue. Neither the per-player cap nor the distortion layers
        // apply to them.
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS,
                0.9f, 0.9f + sp.m_217043_().m_188501_() * 0.2f);
        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                8, 0.3, 0.4, 0.3, 0.05);

        return true;
    }

    public boolean debugMobAssault(ServerPlayer sp) {
        return playMobAssault(sp);
    }

    public boolean debugTextureBlink(ServerPlayer sp) {
        // With force true, allowAmbient and the visual cooldown are skipped. A successful blink
        // still starts a new visual cooldown.
        long now = sp != null && sp.f_8924_ != null ? sp.f_8924_.m_129921_() : 0L;
        return triggerTextureBlink(sp, now, true);
    }

    private boolean triggerTextureBlink(ServerPlayer sp, long now, boolean force) {
        if (sp == null) {
            return false;
        }
        if (!force && !allowAmbient(sp)) {
            return false;
        }
        if (!force && visualOnCooldown(sp, now)) {
            return false;
        }
        if (sp.m_5833_()) {
            return false;
        }
        if (sp.m_21023_(MobEffects.f_19609_)) {
            return false;
        }
        if (sp.m_20145_()) {
            return false;
        }
        // A running blink is never stacked, so tick() restores from exactly one recorded state per
        // player.
        if (textureBlinks.containsKey(sp.m_20148_())) {
            return false;
        }

        TextureBlinkState state = new TextureBlinkState();
        state.restoreInvisible = sp.m_20145_();
        // The blink lasts 8..19 ticks from the server tick read here. The now parameter only feeds
        // the cooldown.
        state.untilTick = sp.f_8924_.m_129921_() + 8 + sp.m_217043_().m_188503_(12);
        sp.m_6842_(true);
        textureBlinks.put(sp.m_20148_(), state);
        markVisualCooldown(sp, now);
        return true;
    }

    public boolean debugTorchFlicker(ServerPlayer sp) {
        long now = sp != null && sp.f_8924_ != null ? sp.f_8924_.m_129921_() : 0L;
        return triggerTorchFlicker(sp, now, true);
    }

    public boolean debugTextureGlitch(ServerPlayer sp) {
        long now = sp != null && sp.f_8924_ != null ? sp.f_8924_.m_129921_() : 0L;
        return triggerTextureGlitch(sp, now, true);
    }

    private boolean triggerTorchFlicker(ServerPlayer sp, long now, boolean force) {
        if (sp == null) {
            return false;
        }
        if (!force && !allowAmbient(sp)) {
            return false;
        }
        if (!force && visualOnCooldown(sp, now)) {
            return false;
        }

        // The scan covers 17 x 6 x 17 = 1734 positions around the player's block, from 2 below to
        // 3 above. Positions where m_46749_ fails are skipped.
        ServerLevel level = sp.m_284548_();
        int radius = 8;
        BlockPos origin = sp.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 3, radius))) {
            if (!level.m_46749_(pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            // Only the four listed block types qualify. A chosen block's state is read again
            // below, so the stored state is the one it had when hidden.
            if (state.m_60713_(Blocks.f_50081_) || state.m_60713_(Blocks.f_50082_)
                    || state.m_60713_(Blocks.f_50139_) || state.m_60713_(Blocks.f_50140_)) {
                candidates.add(pos.m_7949_());
            }
        }

        if (candidates.isEmpty()) {
            return false;
        }

        // The shuffle uses a java.util.Random seeded from one value drawn from the player's
        // RandomSource, so that single draw fixes the whole order.
        long seed = sp.m_217043_().m_188505_();
        Collections.shuffle(candidates, new Random(seed));
        // count ranges from 1 to min(3, candidates): with two candidates it is 1 or 2, and with
        // ten it is 1, 2 or 3.
        int max = Math.min(3, candidates.size());
        int count = 1 + sp.m_217043_().m_188503_(max);
        TorchFlicker flick = new TorchFlicker();
        flick.playerId = sp.m_20148_();
        // The flicker ends 8..17 ticks after the current server tick. tick() then resends the
        // stored states.
        flick.restoreTick = sp.f_8924_.m_129921_() + 8 + sp.m_217043_().m_188503_(10);

        for (int i = 0; i < count; i++) {
            BlockPos pos = candidates.get(i);
            BlockState real = level.m_8055_(pos);
            flick.positions.add(pos);
            flick.states.add(real);
            // Client sees air until the torch is restored
            sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, Blocks.f_50016_.m_49966_()));
            // The air update goes only over this player's connection, so the block stored in the
            // level stays unchanged. The smoke particles are spawned through the level.
            level.m_8767_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5,
                    3, 0.1, 0.2, 0.1, 0.01);
        }

        torchFlickers.add(flick);
        markVisualCooldown(sp, now);
        return true;
    }

    private boolean triggerTextureGlitch(ServerPlayer sp, long now, boolean force) {
        if (sp == null) {
            return false;
        }
        if (!force && !allowAmbient(sp)) {
            return false;
        }
        if (!force && visualOnCooldown(sp, now)) {
            return false;
        }

        Vec3 eye = sp.m_20182_().m_82520_(0.0, sp.m_20192_(), 0.0);
        RandomSource rand = sp.m_217043_();
        List<S2CTextureGlitchPacket.Sample> samples = new ArrayList<>();
        // Each glitch has 7..12 shards. They sit 1.8..5.2 blocks out horizontally from the eye on
        // a random bearing, and from 0.91 below to 1.69 above eye level, because the vertical draw
        // is shifted by 0.35 before scaling by 2.6.
        int shards = 7 + rand.m_188503_(6);
        for (int i = 0; i < shards; i++) {
            double radius = 1.8 + rand.m_188500_() * 3.4;
            double theta = rand.m_188500_() * Math.PI * 2.0;
            double yOffset = (rand.m_188500_() - 0.35) * 2.6;
            Vec3 pos = eye.m_82520_(Math.cos(theta) * radius, yOffset, Math.sin(theta) * radius);
            Vec3 toPlayer = eye.m_82546_(pos);
            double dist = toPlayer.m_82553_();
            if (dist < 0.25) {
                continue;
            }
            Vec3 dir = toPlayer.m_82490_(1.0 / dist);
            // dir is the unit vector from the shard to the eye. yaw is atan2(z, x) in degrees plus
            // 90, and pitch is the negated arcsine of its y, so a shard above the eye gets a
            // positive pitch.
            float yaw = (float) Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) + 90.0f;
            float pitch = (float) -Math.toDegrees(Math.asin(dir.f_82480_));

            float width = 0.8f + rand.m_188501_() * 1.3f;
            float height = 1.0f + rand.m_188501_() * 1.5f;
            float tint = 0.65f + rand.m_188501_() * 0.35f;
            // All channels share a tint of 0.65..1.0 and are clamped to 0..255. For example, tint
            // 0.8 with a red draw of 180+30 gives 168.
            int baseR = Mth.m_14045_((int) (tint * (180 + rand.m_188503_(60))), 0, 255);
            int baseG = Mth.m_14045_((int) (tint * (140 + rand.m_188503_(80))), 0, 255);
            int baseB = Mth.m_14045_((int) (tint * (200 + rand.m_188503_(55))), 0, 255);
            // Red gets +40 with chance 0.3. Otherwise a second draw gives blue +45 with chance
            // 0.6, which is 0.42 overall; the remaining 0.28 change neither channel.
            if (rand.m_188500_() < 0.3) {
                baseR = Mth.m_14045_(baseR + 40, 0, 255);
            } else if (rand.m_188500_() < 0.6) {
                baseB = Mth.m_14045_(baseB + 45, 0, 255);
            }
            // The three channels pack into one 0xRRGGBB int: 168, 100 and 200 give 0xA864C8.
            int color = (baseR << 16) | (baseG << 8) | baseB;
            float alpha = 0.38f + rand.m_188501_() * 0.42f;
            float noise = 0.35f + rand.m_188501_() * 0.7f;
            float spin = 0.25f + rand.m_188501_() * 0.8f;

            samples.add(new S2CTextureGlitchPacket.Sample(pos, yaw, pitch, width, height, color, alpha, noise, spin));
        }

        if (samples.isEmpty()) {
            return false;
        }

        // One packet carries every shard, with a duration of 14..25 and an intensity of 0.45..1.0.
        // All draws here come from the player's RandomSource.
        int duration = 14 + rand.m_188503_(12);
        float intensity = 0.45f + rand.m_188501_() * 0.55f;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CTextureGlitchPacket(samples, duration, intensity));
        markVisualCooldown(sp, now);
        return true;
    }

    private boolean visualOnCooldown(ServerPlayer sp, long now) {
        // A player with no recorded cooldown is never on cooldown. Because the test is now <
        // until, the recorded tick itself is already free.
        Long until = visualCooldowns.get(sp.m_20148_());
        return until != null && now < until;
    }

    private void markVisualCooldown(ServerPlayer sp, long now) {
        visualCooldowns.put(sp.m_20148_(), now + VISUAL_COOLDOWN_TICKS);
    }

    private boolean allowAmbient(ServerPlayer sp) {
        // Effects run for any player who has not completed the trial. After completion they run
        // only for a reawakened player, and a null player gets nothing.
        if (sp == null) {
            return false;
        }
        if (!PlayerFlags.isTrialComplete(sp)) {
            return true;
        }
        return PlayerFlags.isReawakened(sp);
    }

    private static final ResourceLocation[] BLOCK_BREAK_SOUNDS = new ResourceLocation[] {
            ModResources.MC_BLOCK_STONE_BREAK,
            ModResources.MC_BLOCK_DEEPSLATE_BREAK,
            ModResources.MC_BLOCK_GRAVEL_BREAK,
            ModResources.MC_BLOCK_TUFF_BREAK,
            ModResources.MC_BLOCK_BASALT_BREAK
    };

    private static final ResourceLocation[] STEP_SOUNDS = new ResourceLocation[] {
            ModResources.MC_BLOCK_STONE_STEP,
            ModResources.MC_BLOCK_DEEPSLATE_STEP,
            ModResources.MC_BLOCK_GRAVEL_STEP,
            ModResources.MC_BLOCK_TUFF_STEP,
            ModResources.MC_BLOCK_BASALT_STEP
    };

    private static final ResourceLocation[] MOB_SOUNDS = new ResourceLocation[] {
            ModResources.MC_ENTITY_COW_AMBIENT,
            ModResources.MC_ENTITY_PIG_AMBIENT,
            ModResources.MC_ENTITY_SHEEP_AMBIENT,
            ModResources.MC_ENTITY_CHICKEN_AMBIENT,
            ModResources.MC_ENTITY_HORSE_AMBIENT,
            ModResources.MC_ENTITY_DONKEY_AMBIENT
    };

    private boolean isDoorSound(ResourceLocation rl) {
        // The test is a substring match on the path alone, ignoring the namespace, so any path
        // containing "door", such as a trapdoor sound, counts as a door sound.
        if (rl == null) return false;
        String path = rl.m_135815_();
        return path != null && path.contains("door");
    }

    private boolean isChestSound(ResourceLocation rl) {
        // As with doors, this is a substring match on the path, so any chest-like path, such as
        // one for an ender chest, qualifies.
        if (rl == null) return false;
        String path = rl.m_135815_();
        return path != null && path.contains("chest");
    }

    private enum AmbientTarget {
        DOOR,
        CHEST
    }

    private Vec3 findAmbientTarget(ServerLevel level, BlockPos origin, AmbientTarget target, int radius, int vertical, RandomSource rand) {
        List<BlockPos> candidates = new ArrayList<>();
        // Doors are searched within 16 horizontally and 4 vertically, a 33 x 9 x 33 box of 9801
        // positions. Chests use 14 and 3, which gives 29 x 7 x 29 = 5887.
        BlockPos min = origin.m_7918_(-radius, -vertical, -radius);
        BlockPos max = origin.m_7918_(radius, vertical, radius);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!level.m_46749_(pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (target == AmbientTarget.DOOR) {
                if (!(state.m_60734_() instanceof DoorBlock)) {
                    continue;
                }
                // Only count the lower half of each door
                if (state.m_61138_(DoorBlock.f_52730_) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
                    continue;
                }
            } else if (target == AmbientTarget.CHEST) {
                if (!(state.m_60734_() instanceof ChestBlock) && !(state.m_60734_() instanceof TrappedChestBlock)) {
                    continue;
                }
            }
            candidates.add(pos.m_7949_());
        }
        if (candidates.isEmpty()) {
            return null;
        }

        // The pick is uniform over the matches. The returned point is the block's horizontal
        // center, 1.0 above its base for a door and 0.9 for a chest.
        BlockPos pick = candidates.get(rand.m_188503_(candidates.size()));
        double yOffset = target == AmbientTarget.DOOR ? 1.0 : 0.9;
        return new Vec3(pick.m_123341_() + 0.5, pick.m_123342_() + yOffset, pick.m_123343_() + 0.5);
    }

    private void restoreTorches(ServerPlayer sp, List<BlockPos> positions, List<BlockState> states) {
        // Nothing is sent when the player's connection is missing. If the states list is shorter
        // than positions or holds a null, the block's current level state is sent in its place.
        if (sp.f_8906_ == null) {
            return;
        }
        ServerLevel level = sp.m_284548_();
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            BlockState real = i < states.size() && states.get(i) != null
                    ? states.get(i)
                    : level.m_8055_(pos);
            sp.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, real));
        }
    }

    public void playPoolAmbient(ServerPlayer sp, ResourceLocation chosen) {
        if (!allowAmbient(sp)) {
            return;
        }
        ServerLevel level = sp.m_284548_();
        // A minecart sound on the surface, or a door or chest sound with no such block nearby,
        // returns without queueing anything. Callers get no signal that this happened.
        boolean underground = !level.m_46861_(sp.m_20183_());

        // Minecart sounds only underground
        if (isMinecartSound(chosen) && !underground) {
            return; // silently skip surface playback
        }

        var rand = sp.m_217043_();
        Vec3 at;
        if (isDoorSound(chosen)) {
            Vec3 doorPos = findAmbientTarget(level, sp.m_20183_(), AmbientTarget.DOOR, 16, 4, rand);
            if (doorPos == null) {
                // Silent skip if no nearby door
                return;
            }
            // Slight jitter around door position
            at = doorPos.m_82520_((rand.m_188500_() - 0.5) * 0.5, 0.0, (rand.m_188500_() - 0.5) * 0.5);
        } else if (isChestSound(chosen)) {
            Vec3 chestPos = findAmbientTarget(level, sp.m_20183_(), AmbientTarget.CHEST, 14, 3, rand);
            if (chestPos == null) {
                return;
            }
            at = chestPos.m_82520_((rand.m_188500_() - 0.5) * 0.4, 0.0, (rand.m_188500_() - 0.5) * 0.4);
        } else {
            // Direction off to the side or behind the player, medium distance 10..22
            Vec3 base = sp.m_20182_().m_82520_(0, sp.m_20192_(), 0);
            Vec3 look = sp.m_20154_().m_82541_();
            // Rotate well away from the look direction
            double angleDeg = (rand.m_188499_() ? 140 : -140) + rand.m_188500_() * 40.0;
            double angleRad = Math.toRadians(angleDeg);
            Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
            Vec3 dir = look.m_82490_(Math.cos(angleRad)).m_82549_(right.m_82490_(Math.sin(angleRad))).m_82541_();
            double dist = 10.0 + rand.m_188500_() * 12.0; // medium distance
            at = base.m_82549_(dir.m_82490_(dist));
        }
        // The pool sound starts at volume and pitch 1.0. Any variation comes only from
        // scheduleDistorted's layers and overlay.
        float volume = 1.0f;
        float pitch = 1.0f;
        scheduleDistorted(sp, chosen, at.f_82479_, at.f_82480_, at.f_82481_, volume, pitch, SoundSource.AMBIENT, sp.f_8924_.m_129921_());
    }

    private static boolean isMinecartSound(ResourceLocation rl) {
        if (rl == null) return false;
        String path = rl.m_135815_();
        return path != null && path.contains("minecart");
    }

    private boolean enqueuePending(PendingSound sound) {
        if (sound == null) {
            return false;
        }
        // The cap counts this player's entries with a linear scan of the whole queue. With a cap
        // of 8, an eighth entry is accepted and a ninth refused. A cap of 0 or below still admits
        // one entry when the player has none, since the check only runs inside the loop. Refused
        // sounds are dropped, not delayed.
        int count = 0;
        for (PendingSound ps : pending) {
            if (ps.playerId.equals(sound.playerId)) {
                count++;
                if (count >= MAX_PENDING_PER_PLAYER) {
                    return false;
                }
            }
        }
        pending.add(sound);
        return true;
    }

    /** Debug helper: triggers a light random sequence of ambient behaviors. */
    public void debugRandomSequence(ServerPlayer sp) {
        // The bands are cumulative like those in triggerSoundScenario, but at 0.35, 0.60 and 0.75,
        // with no breath band. Rolls that match no band fall through to a random pool sound.
        // Nothing here reads or writes the cooldown or block maps, so this runs even while
        // maybePlayFor is blocked.
        boolean underground = !sp.m_9236_().m_46861_(sp.m_20183_());
        boolean deep = sp.m_20183_().m_123342_() <= -10;
        double kind = sp.m_217043_().m_188500_();

        // Underground and deep events
        if (underground && kind < 0.35) {
            playBlockBreakSequence(sp, 2 + sp.m_217043_().m_188503_(3));
            return;
        }
        if (underground && kind < 0.60) {
            playFootstepsSequence(sp,true);
            return;
        }
        if (deep && kind < 0.75) {
            playSurfaceMobAbove(sp);
            return;
        }

        // Else pick a random ambient from pool
        var pool = Pools.getAmbientSoundPool(sp);
        if (pool.isEmpty()) return;
        ResourceLocation chosen = pool.get(sp.m_217043_().m_188503_(pool.size()));
        playPoolAmbient(sp, chosen);
    }
}
