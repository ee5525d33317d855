/*
 * Declares the mod's settings as one Forge config spec: each static field registers a named,
 * commented and typed entry on a single shared builder. Each entry has a default, and numeric
 * entries also have an allowed range. Static fields initialize in textual order, so every define
 * call runs before the final build call, which collects all of them into SPEC. Other code reads a
 * setting's current value through that field's get method. The dotted keys group entries into
 * nested sections of the written config file, and a static handler on the mod event bus receives
 * config load events.
 */
package net.cysario.theforgotten;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The Forgotten - Mod Configuration
 * 
 * All intensity settings, tension tuning, scheduler parameters, audio controls,
 * and guardrails are configurable here.
 */
@Mod.EventBusSubscriber(modid = "theforgotten", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * The private constructor keeps the class a holder of static config handles that is never
     * instantiated.
     */
    private Config() {}

    /**
     * Every field below appends to this one builder, so it must be declared first. Moving a define
     * above this line would refer to BUILDER before its declaration, which fails to compile as an
     * illegal forward reference. Each comment call attaches its text only to the define that
     * follows it.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ============================================================
    // GAMEPLAY FEATURE TOGGLES
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue ENABLE_APPARITIONS =
            BUILDER.comment("Enable subtle stalking apparitions").define("gameplay.apparitions.enabled", true);

    /**
     * define returns a BooleanValue whose get reflects the value currently held for the key. A
     * dotted key such as gameplay.ambient.enabled becomes an enabled entry inside an ambient
     * section nested under gameplay. Renaming a key leaves the old entry unread, and the new key
     * starts at its default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_AMBIENT_SOUNDS =
            BUILDER.comment("Enable subtle ambient misdirection sounds").define("gameplay.ambient.enabled", true);

    /**
     * Plain on/off flag that defaults to true, so a freshly written file has this feature switched
     * on.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_MICRO_STRUCTURES =
            BUILDER.comment("Enable small structures/anomalies").define("gameplay.structures.enabled", true);

    /**
     * The key gameplay.stalker.enabled is a separate entry from stalker.enabled further down. Each
     * has its own stored value and its own get, so changing one does not change the other.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_STALKER =
            BUILDER.comment("Enable stalking entities that vanish when spotted").define("gameplay.stalker.enabled", true);

    /**
     * This is only the on/off switch; the durations, the full-versus-half choice and the ramp
     * values live in the worldSilence entries below as independent keys.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_WORLD_SILENCE =
            BUILDER.comment("Enable initial world grace period where the mod remains silent").define("gameplay.worldSilence.enabled", true);

    /**
     * Defaults to true, so this flag is on in a newly generated file unless a user sets it to
     * false.
     */
    public static final ForgeConfigSpec.BooleanValue SAFE_MODE =
            BUILDER.comment("Prevent world deletion when caught by the Hunter").define("gameplay.safeMode", true);

    // Mining speed multipliers; 1.00 disables the effect.
    public static final ForgeConfigSpec.DoubleValue MINING_SPEED_OVERWORLD =
            BUILDER.comment("Mining speed multiplier in normal dimensions (1.0 = no slowdown)")
                    .defineInRange("gameplay.mining.speedOverworld", 1.00, 0.1, 5.0);

    /**
     * The double literals select the double overload of defineInRange, which returns DoubleValue.
     * Writing an integer default such as 1 would pick the int overload, return IntValue, and fail
     * to compile against this field type. The floor of 0.1 excludes zero and negatives, so a
     * stored multiplier is always positive, and values above 1.0 are accepted.
     */
    public static final ForgeConfigSpec.DoubleValue MINING_SPEED_LURE =
            BUILDER.comment("Mining speed multiplier in the Lure dimension (1.0 = no slowdown)")
                    .defineInRange("gameplay.mining.speedLure", 0.35, 0.1, 5.0);

    /**
     * Shares the 0.1 to 5.0 range of the two mining entries above, so this multiplier can also
     * never be zero or negative. Its default is 0.85.
     */
    public static final ForgeConfigSpec.DoubleValue MINING_SPEED_MARKED =
            BUILDER.comment("Additional multiplier when a player has a Lure mark (1.0 = no slowdown)")
                    .defineInRange("gameplay.mining.speedMarked", 0.85, 0.1, 5.0);

    /**
     * Stored as a double between 0.0 and 1.0, so it can be used as a probability. A value of 0.0
     * sits at the bottom of the range, and 1.0 is the largest value the spec accepts.
     */
    public static final ForgeConfigSpec.DoubleValue SLEEP_FRIGHT_CHANCE =
            BUILDER.comment("Chance (0-1) that attempting to sleep triggers a fright event")
                    .defineInRange("events.sleep.frightChance", 0.08, 0.0, 1.0);

    /**
     * Minecraft health counts two points per heart. The default 6.0 is therefore three hearts, and
     * the 40.0 ceiling is twenty hearts. The floor of 0.0 is also accepted.
     */
    public static final ForgeConfigSpec.DoubleValue SLEEP_FRIGHT_DAMAGE =
            BUILDER.comment("Damage dealt in half-hearts when a sleep fright triggers (default 6 = 3 hearts)")
                    .defineInRange("events.sleep.frightDamage", 6.0, 0.0, 40.0);

    /**
     * Separate switch under events.sleep.apparitions; it is stored independently of the general
     * gameplay.apparitions.enabled flag.
     */
    public static final ForgeConfigSpec.BooleanValue SLEEP_FRIGHT_APPARITIONS_ENABLED =
            BUILDER.comment("Enable apparitions appearing during sleep fright events")
                    .define("events.sleep.apparitions.enabled", true);

    /**
     * The base value the description ties to zero tension, held in a 0.0 to 1.0 range like the
     * other chances.
     */
    public static final ForgeConfigSpec.DoubleValue SLEEP_FRIGHT_APPARITION_BASE_CHANCE =
            BUILDER.comment("Base chance (0-1) for apparitions to appear during sleep fright at 0 tension")
                    .defineInRange("events.sleep.apparitions.baseChance", 0.20, 0.0, 1.0);

        /**
         * The range caps the per-point scale at 0.05. With the default 0.008, 100 tension points
         * add 0.8, and adding the 0.20 base gives exactly 1.0, if the two are summed as the
         * description states.
         */
        public static final ForgeConfigSpec.DoubleValue SLEEP_FRIGHT_APPARITION_TENSION_SCALE =
            BUILDER.comment("Tension scaling factor - apparition chance increases by this amount per tension point (0-100)")
                .defineInRange("events.sleep.apparitions.tensionScale", 0.008, 0.0, 0.05);

        /**
         * Integer range 1 to 10. The floor of 1 means a stored count is never zero, and the
         * default is 3.
         */
        public static final ForgeConfigSpec.IntValue SLEEP_FRIGHT_APPARITION_MAX_COUNT =
            BUILDER.comment("Maximum number of apparitions that can appear during a single sleep fright")
                .defineInRange("events.sleep.apparitions.maxCount", 3, 1, 10);

        /**
         * At 20 ticks per second, the default 60 ticks is 3 seconds. The allowed 20 to 200 ticks
         * spans 1 to 10 seconds.
         */
        public static final ForgeConfigSpec.IntValue SLEEP_FRIGHT_APPARITION_LIFETIME_TICKS =
            BUILDER.comment("Lifetime in ticks for sleep fright apparitions (default 60 = 3 seconds)")
                .defineInRange("events.sleep.apparitions.lifetimeTicks", 60, 20, 200);

    /**
     * The default 3600 ticks is 180 seconds, or 3 minutes, at 20 ticks per second. The bounds run
     * from 100 ticks (5 seconds) up to 10,000,000 ticks, which is 500,000 seconds, or about 5.8
     * days.
     */
    public static final ForgeConfigSpec.IntValue SILENCE_DURATION_FULL_TICKS =
            BUILDER.comment("Ticks to keep the world silent for the 'full' duration")
                    .defineInRange("worldSilence.fullDurationTicks", 3600, 100, 10000000);

    /**
     * The default 1800 ticks is 90 seconds. Full and half durations are validated against separate
     * ranges, so nothing in the spec keeps this value below the full duration.
     */
    public static final ForgeConfigSpec.IntValue SILENCE_DURATION_HALF_TICKS =
            BUILDER.comment("Ticks to keep the world silent for the 'half' duration")
                    .defineInRange("worldSilence.halfDurationTicks", 1800, 100, 10000000);

    /**
     * Probability of the full duration over the half one, per the description. With the default
     * 0.60, the half duration is left with 0.40.
     */
    public static final ForgeConfigSpec.DoubleValue SILENCE_FULL_CHANCE =
            BUILDER.comment("Probability of selecting the 'full' silence duration (0-1)")
                    .defineInRange("worldSilence.fullChance", 0.60, 0.0, 1.0);

    /**
     * The range is 0 to 600 seconds, and 0 is an accepted value. The default 60 seconds equals
     * 1200 ticks.
     */
    public static final ForgeConfigSpec.IntValue SILENCE_RAMP_SECONDS =
            BUILDER.comment("Seconds after silence ends to gradually ramp event intensity back to normal")
                    .defineInRange("worldSilence.rampSeconds", 60, 0, 600);

    /**
     * Starting scale on a 0.0 to 1.0 range, with a default of 0.50. What it ramps toward over
     * rampSeconds is the normal level named in the description.
     */
    public static final ForgeConfigSpec.DoubleValue SILENCE_RAMP_START_SCALE =
            BUILDER.comment("Starting intensity scale right after silence (0-1)")
                    .defineInRange("worldSilence.rampStartScale", 0.50, 0.0, 1.0);

    // ============================================================
    // TENSION TUNING
    // ============================================================

    public static final ForgeConfigSpec.DoubleValue TENSION_INCREASE_UNDERGROUND =
            BUILDER.comment("Tension per second when underground/low light")
                    .defineInRange("tension.increase.underground", 0.08, 0.0, 10.0);

    /**
     * The tension rates are per second. The default 0.06 therefore amounts to 0.06 × 60 = 3.6 per
     * minute. All tension rates share the 0.0 to 10.0 range.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_INCREASE_SOLITUDE =
            BUILDER.comment("Tension per second when alone (no players within audience radius)")
                    .defineInRange("tension.increase.solitude", 0.06, 0.0, 10.0);

    /**
     * The default 0.08 per second equals 4.8 per minute. The description calls it a bonus on top
     * of the other increases.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_INCREASE_STORM_NIGHT =
            BUILDER.comment("Tension per second bonus during storms/night/deep caves")
                    .defineInRange("tension.increase.stormNight", 0.08, 0.0, 10.0);

    /**
     * The default 0.20 per second equals 12 per minute, which is larger than any single increase
     * rate's default.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_DECREASE_SAFE =
            BUILDER.comment("Tension per second decrease in safe bright areas / villages")
                    .defineInRange("tension.decrease.safe", 0.20, 0.0, 10.0);

    /**
     * The default 0.03 per second equals 1.8 per minute.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_DECAY_PER_SEC =
            BUILDER.comment("Baseline tension decay per second (gentle)")
                    .defineInRange("tension.decay.perSecond", 0.03, 0.0, 10.0);

    /**
     * This key is separate from tension.decay.perSecond and has a lower default, 0.02 per second,
     * or 1.2 per minute. The two are stored and read independently.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_DECELERATED_DECAY =
            BUILDER.comment("Slower tension decay for better balance")
                    .defineInRange("tension.deceleratedDecay", 0.02, 0.0, 10.0);

    /**
     * The default 0.05 per second equals 3 per minute. It is a separate entry from the underground
     * rate, which the description also ties to low light.
     */
    public static final ForgeConfigSpec.DoubleValue TENSION_INCREASE_DARKNESS =
            BUILDER.comment("Tension per second increase in darkness")
                    .defineInRange("tension.increase.darkness", 0.05, 0.0, 10.0);

    // Threshold & timing to consider very small structures
    public static final ForgeConfigSpec.DoubleValue TENSION_MIN_FOR_STRUCTURE =
            BUILDER.comment("Minimum tension required to consider small structure placement")
                    .defineInRange("tension.minForStructure", 35.0, 0.0, 100.0);

    /**
     * The range is 0 to 600 seconds, and 0 is accepted. The default of 10 seconds pairs with the
     * 35.0 threshold defined just above.
     */
    public static final ForgeConfigSpec.IntValue TENSION_MIN_SUSTAIN_SECONDS =
            BUILDER.comment("Seconds the minimum must be sustained before trying a placement")
                    .defineInRange("tension.minSustainSeconds", 10, 0, 600);

    // ============================================================
    // AUDIENCE GATING
    // ============================================================

    public static final ForgeConfigSpec.IntValue AUDIENCE_RADIUS =
            BUILDER.comment("Radius within which other players cancel an event (audience gating)")
                    .defineInRange("audience.radius", 80, 16, 192);

    // ============================================================
    // SCHEDULING AND PROBABILITIES
    // ============================================================

    public static final ForgeConfigSpec.IntValue EVENT_ROLL_INTERVAL_MIN =
            BUILDER.comment("Minimum seconds between per-player event rolls")
                    .defineInRange("scheduling.rollInterval.min", 20, 5, 120);

    /**
     * Each bound of the roll interval is checked only against its own range: min against 5 to 120,
     * max against 6 to 180. A file can therefore store a min above its max, and code reading the
     * pair receives both values exactly as stored. The defaults are 20 and 45 seconds.
     */
    public static final ForgeConfigSpec.IntValue EVENT_ROLL_INTERVAL_MAX =
            BUILDER.comment("Maximum seconds between per-player event rolls")
                    .defineInRange("scheduling.rollInterval.max", 45, 6, 180);

    /**
     * Per-roll probability with a default of 0.03.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_SPAWN_CHANCE =
            BUILDER.comment("Probability on a per-roll to trigger an apparition (0-1)")
                    .defineInRange("scheduling.apparition.spawnChance", 0.03, 0.0, 1.0);

    /**
     * Read as a conditional probability, as the description words it, the defaults give 0.03 ×
     * 0.35 = 0.0105 per roll, or roughly one behind-jumpscare per 95 rolls.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_BEHIND_CHANCE =
            BUILDER.comment("Probability that a successful apparition roll results in a 'behind' jumpscare (0-1)")
                    .defineInRange("scheduling.apparition.behindChance", 0.35, 0.0, 1.0);

    /**
     * Per-roll probability for ambient sounds, with a default of 0.08. It is stored independently
     * of the apparition chance.
     */
    public static final ForgeConfigSpec.DoubleValue AMBIENT_SOUND_CHANCE =
            BUILDER.comment("Probability on a per-roll to trigger an ambient sound (0-1)")
                    .defineInRange("scheduling.ambient.soundChance", 0.08, 0.0, 1.0);

    /**
     * Cooldown from 5 to 300 seconds, with a default of 25 seconds, which is 500 ticks.
     */
    public static final ForgeConfigSpec.IntValue GLOBAL_EVENT_COOLDOWN =
            BUILDER.comment("Cooldown in seconds after serious events before next event can occur")
                    .defineInRange("scheduling.globalEvent.cooldown", 25, 5, 300);

    // ============================================================
    // AUDIO CONTROLS
    // ============================================================

    public static final ForgeConfigSpec.DoubleValue AMBIENT_DISTORT_CHANCE_OVERWORLD =
            BUILDER.comment("Chance that an ambient sound is played with distortion layers in normal dimensions (0-1)")
                    .defineInRange("audio.ambient.distortChance.overworld", 0.12, 0.0, 1.0);

    /**
     * The overworld and lure audio entries come in pairs that differ only in their last key
     * segment. The overworld defaults are the quieter ones: 0.12 for distortion and 0.05 for the
     * glitch overlay.
     */
    public static final ForgeConfigSpec.DoubleValue AMBIENT_GLITCH_OVERLAY_CHANCE_OVERWORLD =
            BUILDER.comment("Chance to add a quiet glitch overlay on ambient sounds in normal dimensions (0-1)")
                    .defineInRange("audio.ambient.glitchOverlayChance.overworld", 0.05, 0.0, 1.0);

    /**
     * The lure dimension's distortion default of 0.60 is five times the overworld's 0.12.
     */
    public static final ForgeConfigSpec.DoubleValue AMBIENT_DISTORT_CHANCE_LURE =
            BUILDER.comment("Chance that an ambient sound is played with distortion layers in the lure dimension (0-1)")
                    .defineInRange("audio.ambient.distortChance.lure", 0.60, 0.0, 1.0);

    /**
     * The lure overlay default of 0.90 is eighteen times the overworld's 0.05.
     */
    public static final ForgeConfigSpec.DoubleValue AMBIENT_GLITCH_OVERLAY_CHANCE_LURE =
            BUILDER.comment("Chance to add a glitch overlay on ambient sounds in the lure dimension (0-1)")
                    .defineInRange("audio.ambient.glitchOverlayChance.lure", 0.90, 0.0, 1.0);

    /**
     * A 0.0 to 2.0 scale where, per the description, 0 switches glitches off and 1 is the default.
     * The description places its use on the client.
     */
    public static final ForgeConfigSpec.DoubleValue GLITCH_INTENSITY_SCALE =
            BUILDER.comment("Scales all glitch intensity client-side (0 = off, 1 = default, >1 = stronger)")
                    .defineInRange("audio.glitch.intensityScale", 1.0, 0.0, 2.0);

    /**
     * Same 0.0 to 2.0 scale as the glitch intensity. Per the description, 0 mutes the transition
     * volume.
     */
    public static final ForgeConfigSpec.DoubleValue TRANSITION_VOLUME_FADE_SCALE =
            BUILDER.comment("Scales how strongly transition volume ramps back in (0 = muted, 1 = default, 2 = twice as strong)")
                    .defineInRange("audio.transition.volumeFadeScale", 1.0, 0.0, 2.0);

    /**
     * The floor of 1 second keeps zero out of the range, so some gap between ambient attempts
     * always remains. The default is 4 seconds.
     */
    public static final ForgeConfigSpec.IntValue AMBIENT_MIN_INTERVAL =
            BUILDER.comment("Minimum seconds between ambient attempts per player to prevent spam")
                    .defineInRange("audio.ambient.minInterval", 4, 1, 120);

    /**
     * Queue cap from 4 to 256 entries per player, with a default of 32.
     */
    public static final ForgeConfigSpec.IntValue AMBIENT_MAX_PENDING =
            BUILDER.comment("Maximum queued ambient sounds per player")
                    .defineInRange("audio.ambient.maxPending", 32, 4, 256);

    // ============================================================
    // ACCESSIBILITY
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue ACCESSIBILITY_REDUCE_CAMERA_SHAKE =
            BUILDER.comment("Reduce/disable camera shake from glitches for accessibility")
                    .define("accessibility.reduceCameraShake", false);

    /**
     * All the accessibility flags default to false, so the effects they reduce stay on until a
     * user opts in.
     */
    public static final ForgeConfigSpec.BooleanValue ACCESSIBILITY_REDUCE_TEXTURE_GLITCHES =
            BUILDER.comment("Reduce/disable texture glitch effects while keeping audio cues (for photosensitivity)")
                    .define("accessibility.reduceTextureGlitches", false);

    /**
     * Independent of the two accessibility flags above; each reduction is switched on its own.
     */
    public static final ForgeConfigSpec.BooleanValue ACCESSIBILITY_REDUCE_SCREEN_DISTORTION =
            BUILDER.comment("Reduce/disable screen distortion effects (for motion sickness)")
                    .define("accessibility.reduceScreenDistortion", false);

    // ============================================================
    // MAIN MENU GLITCH
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue MENU_GLITCH_ENABLE =
            BUILDER.comment("Enable all main menu glitch visuals")
                    .define("menu.glitch.enable", true);

    /**
     * The menu sub-toggles are stored separately from menu.glitch.enable. Each keeps its own value
     * regardless of the master flag.
     */
    public static final ForgeConfigSpec.BooleanValue MENU_GLITCH_UI =
            BUILDER.comment("Enable UI jitter/offset during main menu glitches")
                    .define("menu.glitch.ui", true);

    /**
     * Sub-toggle for the overlay artifacts, defaulting to true like the other menu flags.
     */
    public static final ForgeConfigSpec.BooleanValue MENU_GLITCH_OVERLAY =
            BUILDER.comment("Enable scanlines, noise, and screen overlay glitch artifacts")
                    .define("menu.glitch.overlay", true);

    /**
     * Sub-toggle for the fullscreen distortion pass, also defaulting to true.
     */
    public static final ForgeConfigSpec.BooleanValue MENU_GLITCH_DISTORT =
            BUILDER.comment("Enable the heavier fullscreen distortion pass")
                    .define("menu.glitch.distort", true);

    // ============================================================
    // APPARITION LUNGE
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue APPARITION_LUNGE_ENABLED =
            BUILDER.comment("Enable apparition fake lunges after the player looks at them")
                    .define("apparitions.lunge.enabled", true);

    /**
     * Lunge chance at the start of the ramp, with a default of 0.10.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_LUNGE_BASE_CHANCE =
            BUILDER.comment("Base chance (0-1) to lunge after first being looked at")
                    .defineInRange("apparitions.lunge.baseChance", 0.10, 0.0, 1.0);

    /**
     * Ceiling the description says the ramp reaches. It is validated separately from the base
     * chance, so nothing here keeps it above the base.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_LUNGE_MAX_CHANCE =
            BUILDER.comment("Max chance (0-1) reached after ramp minutes")
                    .defineInRange("apparitions.lunge.maxChance", 0.30, 0.0, 1.0);

    /**
     * The default of 60 minutes is 72,000 ticks at 20 ticks per second. Per the description, 0
     * disables the ramp, and the upper bound is 1,000,000 minutes.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_LUNGE_RAMP_MINUTES =
            BUILDER.comment("Minutes of world playtime to ramp from baseChance -> maxChance (0 disables ramp)")
                    .defineInRange("apparitions.lunge.rampMinutes", 60, 0, 1000000);

    /**
     * The range is 0 to 3600 seconds. Zero is accepted, which leaves no gap between an
     * apparition's lunges.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_LUNGE_COOLDOWN =
            BUILDER.comment("Cooldown in seconds between fake lunges per apparition")
                    .defineInRange("apparitions.lunge.cooldown", 60, 0, 3600);

    /**
     * The default 6 ticks is 0.3 seconds. Zero is accepted, meaning no delay before moving.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_LUNGE_PREPARATION =
            BUILDER.comment("Delay ticks after look-before-lunge trigger before moving")
                    .defineInRange("apparitions.lunge.preparation", 6, 0, 200);

    /**
     * The floor of 1 tick means the lunge always lasts at least one tick. The default 12 ticks is
     * 0.6 seconds.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_LUNGE_DURATION =
            BUILDER.comment("Duration in ticks of the lunge movement before vanishing")
                    .defineInRange("apparitions.lunge.duration", 12, 1, 200);

    /**
     * Unitless speed scalar from 0.0 to 10.0, with a default of 2.5.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_LUNGE_SPEED =
            BUILDER.comment("Lunge movement speed scalar")
                    .defineInRange("apparitions.lunge.speed", 2.5, 0.0, 10.0);

    /**
     * Lower bound of the trigger distance, with a default of 6.0 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_LUNGE_MIN_DISTANCE =
            BUILDER.comment("Minimum distance (blocks) required for a lunge trigger")
                    .defineInRange("apparitions.lunge.minDistance", 6.0, 0.0, 256.0);

    /**
     * Upper bound of the trigger distance, with a default of 32.0 blocks. Its 0 to 512 range
     * overlaps the minimum's 0 to 256 range, so the spec does not enforce min below max.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_LUNGE_MAX_DISTANCE =
            BUILDER.comment("Maximum distance (blocks) allowed for a lunge trigger")
                    .defineInRange("apparitions.lunge.maxDistance", 32.0, 0.0, 512.0);

    /**
     * Drop chance that the description applies only once the gate below is met.
     */
    public static final ForgeConfigSpec.DoubleValue APPARITION_COMPASS_DROP_CHANCE =
            BUILDER.comment("Chance (0-1) an apparition drops a compass after the gate is met")
                    .defineInRange("apparitions.compass.dropChance", 0.25, 0.0, 1.0);

    /**
     * The floor of 1 means at least one apparition must be seen, and the default is 3.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_COMPASS_GATE_MIN =
            BUILDER.comment("Minimum apparitions seen before compass can drop")
                    .defineInRange("apparitions.compass.gateMin", 3, 1, 64);

    /**
     * Per the description, the gate is min + rand(range). With a range of 0, the gate is exactly
     * the minimum.
     */
    public static final ForgeConfigSpec.IntValue APPARITION_COMPASS_GATE_RANGE =
            BUILDER.comment("Additional random range added to the min gate (gate = min + rand(range))")
                    .defineInRange("apparitions.compass.gateRange", 2, 0, 64);

    // ============================================================
    // ENTITY DIALOGUE
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue ENTITY_DIALOGUE_ENABLED =
            BUILDER.comment("Enable entity dialogue delivered via signs (player writes, entity replies)")
                    .define("dialogue.enabled", true);

    /**
     * The two delay bounds share a floor of 5 seconds but have different ceilings, 600 and 1200.
     * They are not checked against each other.
     */
    public static final ForgeConfigSpec.IntValue ENTITY_DIALOGUE_DELAY_MIN =
            BUILDER.comment("Minimum delay in seconds before sign-written queries are answered")
                    .defineInRange("dialogue.signDelay.min", 55, 5, 600);

    /**
     * Default 95 seconds. Together with the 55-second minimum, this gives a default spread of 40
     * seconds.
     */
    public static final ForgeConfigSpec.IntValue ENTITY_DIALOGUE_DELAY_MAX =
            BUILDER.comment("Maximum delay in seconds before sign-written queries are answered")
                    .defineInRange("dialogue.signDelay.max", 95, 5, 1200);

    /**
     * Fraction of the text from 0.0 to 1.0. The default 0.15 is the 15 percent given in the
     * description.
     */
    public static final ForgeConfigSpec.DoubleValue ENTITY_DIALOGUE_OBFUSCATION =
            BUILDER.comment("Percentage of text to obfuscate in entity responses (0-1, default 0.15 = 15%)")
                    .defineInRange("dialogue.obfuscation", 0.15, 0.0, 1.0);

    // ============================================================
    // CHAT
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue CREEPY_CHAT_ENABLED =
            BUILDER.comment("Enable occasional creepy chat messages")
                    .define("chat.creepy.enabled", true);

    /**
     * The default 180 seconds is 3 minutes, and the ceiling of 86,400 seconds is 24 hours.
     */
    public static final ForgeConfigSpec.IntValue CREEPY_CHAT_INTERVAL_MIN =
            BUILDER.comment("Minimum seconds between creepy chat attempts per player")
                    .defineInRange("chat.creepy.interval.min", 180, 10, 86400);

    /**
     * The default 420 seconds is 7 minutes. Its range equals the minimum's range exactly, so
     * either bound can be set above the other.
     */
    public static final ForgeConfigSpec.IntValue CREEPY_CHAT_INTERVAL_MAX =
            BUILDER.comment("Maximum seconds between creepy chat attempts per player")
                    .defineInRange("chat.creepy.interval.max", 420, 10, 86400);

    /**
     * Chance applied per the description only to attempts that are already eligible, with a
     * default of 0.30.
     */
    public static final ForgeConfigSpec.DoubleValue CREEPY_CHAT_SEND_CHANCE =
            BUILDER.comment("Chance (0-1) that an eligible creepy chat attempt actually sends")
                    .defineInRange("chat.creepy.sendChance", 0.30, 0.0, 1.0);

    // ============================================================
    // STRUCTURES (MICRO)
    // ============================================================

    public static final ForgeConfigSpec.IntValue STRUCTURE_COOLDOWN_MIN =
            BUILDER.comment("Minimum cooldown seconds between small structures per player")
                    .defineInRange("structures.cooldown.min", 60, 30, 3600);

    /**
     * The default 180 seconds is 3 minutes. Its range, 60 to 7200, differs from the minimum's 30
     * to 3600.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_COOLDOWN_MAX =
            BUILDER.comment("Maximum cooldown seconds between small structures per player")
                    .defineInRange("structures.cooldown.max", 180, 60, 7200);

    /**
     * Per-attempt cap on candidate checks, from 10 to 200, with a default of 90.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_ATTEMPT_BUDGET =
            BUILDER.comment("Maximum candidate location checks per attempt")
                    .defineInRange("structures.attemptBudget", 90, 10, 200);

    /**
     * These TTL keys state no unit. The minimum's range runs from 5 to 3600, with a default of
     * 120.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_TTL_MIN =
            BUILDER.comment("Minimum TTL for anomalies before rollback")
                    .defineInRange("structures.ttl.min", 120, 5, 3600);

    /**
     * Default 600, five times the minimum's default of 120. The range is 10 to 7200.
     */
    public static final ForgeConfigSpec.IntValue STRUCTURE_TTL_MAX =
            BUILDER.comment("Maximum TTL for anomalies before rollback")
                    .defineInRange("structures.ttl.max", 600, 10, 7200);

    /**
     * Defaults to false, so the TTL entries below are the settings in effect for entrances in a
     * newly written file.
     */
    public static final ForgeConfigSpec.BooleanValue LURE_ENTRANCE_PERMANENT =
            BUILDER.comment("Make lure entrances effectively permanent (no rollback)")
                    .define("lure.entrance.permanent", false);

    /**
     * The default 3600 seconds is 1 hour, and the floor of 60 seconds is 1 minute.
     */
    public static final ForgeConfigSpec.IntValue LURE_ENTRANCE_TTL_MIN =
            BUILDER.comment("Minimum TTL for lure entrances before rollback (seconds)")
                    .defineInRange("lure.entrance.ttl.min", 3600, 60, 86400);

    /**
     * The default 14,400 seconds is 4 hours, and the ceiling of 172,800 seconds is 48 hours.
     */
    public static final ForgeConfigSpec.IntValue LURE_ENTRANCE_TTL_MAX =
            BUILDER.comment("Maximum TTL for lure entrances before rollback (seconds)")
                    .defineInRange("lure.entrance.ttl.max", 14400, 300, 172800);

    // ============================================================
    // TRIAL
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue TRIAL_ENABLED =
            BUILDER.comment("Enable the corridor Trial (find N buttons to be set free)")
                    .define("trial.enabled", true);

    /**
     * The floor of 1 means at least one button is always required. The ceiling is 16.
     */
    public static final ForgeConfigSpec.IntValue TRIAL_REQUIRED_BUTTONS =
            BUILDER.comment("Number of unique trial buttons required to complete the Trial")
                    .defineInRange("trial.requiredButtons", 3, 1, 16);

    /**
     * Per-chunk probability with a default of 0.08.
     */
    public static final ForgeConfigSpec.DoubleValue TRIAL_BUTTON_CHANCE =
            BUILDER.comment("Per-chunk chance to spawn a trial button pedestal in the lure dimension (0-1)")
                    .defineInRange("trial.buttonChance", 0.08, 0.0, 1.0);

    // ============================================================
    // MOB SPAWNING
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue MOB_SPAWN_LIMITER_ENABLED =
            BUILDER.comment("Enable mob spawn limiting (blocks most natural mob spawns)")
                    .define("mobSpawning.limiter.enabled", true);

    /**
     * Chance that the description applies only while the limiter is on, with a default of 0.08.
     */
    public static final ForgeConfigSpec.DoubleValue MOB_PEACEFUL_ALLOW_CHANCE =
            BUILDER.comment("Chance to allow peaceful mob spawns when limiter is active (0-1)")
                    .defineInRange("mobSpawning.peaceful.allowChance", 0.08, 0.0, 1.0);

    // ============================================================
    // MULTIPLAYER
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue GROUP_DIMENSION_TELEPORT =
            BUILDER.comment("When one player changes dimensions, teleport all other players to the same dimension (multiplayer only)")
                    .define("multiplay.groupDimensionTeleport", false);

    // ============================================================
    // STALKER ENTITY
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue STALKER_ENABLED =
            BUILDER.comment("Enable stalking entities that vanish when spotted")
                    .define("stalker.enabled", true);

    /**
     * Per-roll probability with a default of 0.03, the same default as the apparition spawn
     * chance.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_SPAWN_CHANCE =
            BUILDER.comment("Base chance (0-1) for stalker spawn per roll")
                    .defineInRange("stalker.spawnChance", 0.03, 0.0, 1.0);

    /**
     * The default 180 seconds is 3 minutes, with a floor of 30 seconds.
     */
    public static final ForgeConfigSpec.IntValue STALKER_COOLDOWN =
            BUILDER.comment("Cooldown in seconds between stalker spawn attempts per player")
                    .defineInRange("stalker.cooldown", 180, 30, 3600);

    /**
     * From 1 to 5 stalkers per player. The floor of 1 means the cap never reaches zero.
     */
    public static final ForgeConfigSpec.IntValue STALKER_MAX_CONCURRENT =
            BUILDER.comment("Maximum number of stalkers that can exist for a player at once")
                    .defineInRange("stalker.maxConcurrent", 1, 1, 5);

    /**
     * Each distance-band chance is validated only against its own 0.0 to 1.0 range. The four band
     * entries are not tied to one another by the spec.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_VERY_CLOSE_CHANCE =
            BUILDER.comment("Chance (0-1) for very close spawn (6-12 blocks)")
                    .defineInRange("stalker.distance.veryCloseChance", 0.15, 0.0, 1.0);

    /**
     * Band chance with a default of 0.35, the same as the decently-far band.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_CLOSE_CHANCE =
            BUILDER.comment("Chance (0-1) for close spawn (12-24 blocks)")
                    .defineInRange("stalker.distance.closeChance", 0.35, 0.0, 1.0);

    /**
     * Band chance with a default of 0.35. The block distances in these descriptions are not values
     * held by the config.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_DECENTLY_FAR_CHANCE =
            BUILDER.comment("Chance (0-1) for decently far spawn (32-48 blocks)")
                    .defineInRange("stalker.distance.decentlyFarChance", 0.35, 0.0, 1.0);

    /**
     * Band chance with a default of 0.25.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_VERY_FAR_CHANCE =
            BUILDER.comment("Chance (0-1) for very far spawn (64-96 blocks)")
                    .defineInRange("stalker.distance.veryFarChance", 0.25, 0.0, 1.0);

    /**
     * The default 60 ticks is 3 seconds, and the allowed 20 to 300 ticks spans 1 to 15 seconds.
     */
    public static final ForgeConfigSpec.IntValue STALKER_VERY_CLOSE_LIFETIME =
            BUILDER.comment("Lifetime in ticks for very close stalkers")
                    .defineInRange("stalker.lifetime.veryClose", 60, 20, 300);

    /**
     * The default 80 ticks is 4 seconds.
     */
    public static final ForgeConfigSpec.IntValue STALKER_CLOSE_LIFETIME =
            BUILDER.comment("Lifetime in ticks for close stalkers")
                    .defineInRange("stalker.lifetime.close", 80, 20, 400);

    /**
     * The default 200 ticks is 10 seconds, and the allowed 60 to 1200 ticks spans 3 to 60 seconds.
     */
    public static final ForgeConfigSpec.IntValue STALKER_DECENTLY_FAR_LIFETIME =
            BUILDER.comment("Lifetime in ticks for decently far stalkers")
                    .defineInRange("stalker.lifetime.decentlyFar", 200, 60, 1200);

    /**
     * The default 300 ticks is 15 seconds. It shares the 60 to 1200 range with the decently-far
     * band.
     */
    public static final ForgeConfigSpec.IntValue STALKER_VERY_FAR_LIFETIME =
            BUILDER.comment("Lifetime in ticks for very far stalkers")
                    .defineInRange("stalker.lifetime.veryFar", 300, 60, 1200);

    /**
     * The default 6 ticks is 0.3 seconds of being looked at. The range 1 to 20 ticks spans up to 1
     * second.
     */
    public static final ForgeConfigSpec.IntValue STALKER_STARE_THRESHOLD =
            BUILDER.comment("Ticks of being looked at before vanishing")
                    .defineInRange("stalker.detection.stareThreshold", 6, 1, 20);

    /**
     * Angle in degrees, from 5.0 to 90.0, with a default of 30.0.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_DETECTION_ANGLE =
            BUILDER.comment("Detection angle in degrees for player looking at stalker")
                    .defineInRange("stalker.detection.angle", 30.0, 5.0, 90.0);

    /**
     * The range is 0 to 20 ticks. The default 0 is the instant case the description names.
     */
    public static final ForgeConfigSpec.IntValue STALKER_CLOSE_VANISH_DELAY =
            BUILDER.comment("Vanish delay in ticks for close stalkers (0 = instant)")
                    .defineInRange("stalker.vanish.closeDelay", 0, 0, 20);

    /**
     * The default 6 ticks is 0.3 seconds, and the ceiling of 100 ticks is 5 seconds.
     */
    public static final ForgeConfigSpec.IntValue STALKER_FAR_VANISH_DELAY =
            BUILDER.comment("Vanish delay in ticks for far stalkers")
                    .defineInRange("stalker.vanish.farDelay", 6, 0, 100);

    /**
     * Scalar from 0.5 to 2.0, so the configured distance stays between half and double the
     * player's, per the description.
     */
    public static final ForgeConfigSpec.DoubleValue STALKER_RENDER_DISTANCE_MULTIPLIER =
            BUILDER.comment("Multiplier for stalker render distance based on player's render distance (1.0 = same as player, 2.0 = 2x further)")
                    .defineInRange("stalker.renderDistanceMultiplier", 1.0, 0.5, 2.0);

    /**
     * The description's figure follows from 16 blocks per chunk: 8 chunks × 16 = 128 blocks.
     */
    public static final ForgeConfigSpec.BooleanValue STALKER_USE_SIMULATION_DISTANCE =
            BUILDER.comment("Use simulation distance limit for spawning (128 blocks = 8 chunks)")
                    .define("stalker.useSimulationDistance", true);

    // ============================================================
    // PARANOIA EVENTS
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue PARANOIA_ENABLED =
            BUILDER.comment("Enable psychological paranoia events that mess with player perception")
                    .define("paranoia.enabled", true);

    /**
     * Base chance with a default of 0.015, the lowest default among the paranoia chances.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_ENVIRONMENTAL_CHANCE =
            BUILDER.comment("Base chance (0-1) for environmental changes (doors, levers, chests) when not observed")
                    .defineInRange("paranoia.environmental.chance", 0.015, 0.0, 1.0);

    /**
     * Base chance for visual-only illusions, with a default of 0.025.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_ILLUSION_CHANCE =
            BUILDER.comment("Base chance (0-1) for block state illusions (visual-only changes)")
                    .defineInRange("paranoia.illusion.chance", 0.025, 0.0, 1.0);

    /**
     * Default 0.15, well above the other two paranoia chances.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_STRUCTURE_VANISH_CHANCE =
            BUILDER.comment("Base chance (0-1) for structures to disappear when approached")
                    .defineInRange("paranoia.structure.vanishChance", 0.15, 0.0, 1.0);

    /**
     * The default 240 seconds is 4 minutes, with a range from 1 minute to 1 hour.
     */
    public static final ForgeConfigSpec.IntValue PARANOIA_ENVIRONMENTAL_COOLDOWN =
            BUILDER.comment("Cooldown in seconds between environmental changes per player")
                    .defineInRange("paranoia.environmental.cooldown", 240, 60, 3600);

    /**
     * Check interval from 1 to 10 seconds, with a default of 3.
     */
    public static final ForgeConfigSpec.IntValue PARANOIA_OBSERVER_CHECK_INTERVAL =
            BUILDER.comment("Interval in seconds to check if blocks are being observed by players")
                    .defineInRange("paranoia.observer.checkInterval", 3, 1, 10);

    /**
     * Buildup per event on a 0 to 100 scale, with a default of 3.0.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_BUILDUP_PER_EVENT =
            BUILDER.comment("Paranoia buildup per event (0-100)")
                    .defineInRange("paranoia.buildup.perEvent", 3.0, 0.0, 100.0);

    /**
     * If decay subtracts this amount each second, one event's default 3.0 buildup is gone after
     * 3.0 / 0.4 = 7.5 seconds.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_DECAY_PER_SECOND =
            BUILDER.comment("Paranoia decay per second when no events occur")
                    .defineInRange("paranoia.decay.perSecond", 0.4, 0.0, 10.0);

    /**
     * Observation distance from 8 to 32 blocks, with a default of 16.
     */
    public static final ForgeConfigSpec.IntValue PARANOIA_OBSERVER_DISTANCE =
            BUILDER.comment("Distance in blocks for player observation detection")
                    .defineInRange("paranoia.observer.distance", 16, 8, 32);

    /**
     * Multiplier from 0.5 to 3.0, so values below 1.0 weaken events underground.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_UNDERGROUND_MULTIPLIER =
            BUILDER.comment("Multiplier for paranoia events when underground")
                    .defineInRange("paranoia.underground.multiplier", 1.4, 0.5, 3.0);

    /**
     * Default 1.2. If applied together with the underground multiplier by multiplication, the
     * defaults combine to 1.4 × 1.2 = 1.68.
     */
    public static final ForgeConfigSpec.DoubleValue PARANOIA_ALONE_MULTIPLIER =
            BUILDER.comment("Multiplier for paranoia events when alone")
                    .defineInRange("paranoia.alone.multiplier", 1.2, 0.5, 3.0);

    // ============================================================
    // DEBUG
    // ============================================================

    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGS =
            BUILDER.comment("Enable debug logging and test commands")
                    .define("debug.enabled", false);

    /**
     * build() collects every entry defined on BUILDER so far. Because it runs last among the
     * static initializers, an entry declared below this line would not be part of SPEC. The field
     * is package-private, so only code in this package can reach the spec object.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * The class-level subscriber annotation names the MOD bus, so Forge calls this static method
     * with ModConfigEvent, whose Loading and Reloading subtypes fire when a config file is loaded
     * or reloaded. The body is empty, so nothing is cached here, and callers read each value
     * through its field's get.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
    }
}
