/*
 * Builds the mod's in-game settings screen with the Cloth Config API. `build` creates a
 * ConfigBuilder, groups entries into named categories, and adds boolean toggles and bounded int
 * and double fields. Each entry is pre-filled from its matching `Config` value, read at the moment
 * `build` runs. Each entry also gets a save consumer that writes the edited value back into that
 * same `Config` value. A few consumers also forward the new value to `RuntimeTuning`. The first
 * categories go through the private `CategoryBuilder` helper, and later ones repeat the same
 * builder chain inline.
 */
package net.cysario.theforgotten.client.config;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.server.RuntimeTuning;

/**
 * Cloth Config screen builder for The Forgotten mod configuration.
 * Uses a small helper and Consumer callbacks for the repeated entry types.
 */
public final class ClothConfigClient {

    /**
     * Only the static `build` method is meant to be called, so the class is final and its
     * constructor private. No instance state exists.
     */
    private ClothConfigClient() {}

    /**
     * Builder helper for category and entry construction.
     */
    private static final class CategoryBuilder {
        /**
         * This is the same ConfigBuilder that `build` later turns into the returned Screen, so
         * categories created through this helper appear on that screen.
         */
        private final ConfigBuilder builder;
        /**
         * This entry factory comes from the builder's own `entryBuilder()`, and every add method
         * below starts its entry from it.
         */
        private final ConfigEntryBuilder entryBuilder;

        /**
         * The constructor only stores the two references. No category exists until
         * `createCategory` is called.
         */
        CategoryBuilder(ConfigBuilder builder, ConfigEntryBuilder entryBuilder) {
            this.builder = builder;
            this.entryBuilder = entryBuilder;
        }

        /**
         * `getOrCreateCategory` returns an existing category when the name was already used.
         * Calling this twice with one name therefore adds to a single tab instead of making a
         * duplicate.
         */
        ConfigCategory createCategory(String name) {
            return builder.getOrCreateCategory(Component.m_237113_(name));
        }

        /**
         * The toggle is started with the caller's current value, then given its tooltip and save
         * consumer, built, and appended to the category. Entries show in the order they are added.
         * Because the initial value comes from the caller, each call site reads `Config` at build
         * time, and the screen reflects the stored state whenever it is opened.
         */
        void addBooleanToggle(ConfigCategory category, String label, boolean value, String tooltip, Consumer<Boolean> onSave) {
            category.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_(label), value)
                .setTooltip(Component.m_237113_(tooltip))
                .setSaveConsumer(onSave)
                .build());
        }

        /**
         * This uses the same chain as the toggle, plus `setMin` and `setMax` for the accepted
         * range. A call passing 0.0 and 2.0 lets the user keep 2.0, while 2.1 falls outside the
         * range and is not accepted by the field.
         */
        void addDoubleField(ConfigCategory category, String label, double value, double min, double max, String tooltip, Consumer<Double> onSave) {
            category.addEntry(entryBuilder.startDoubleField(Component.m_237113_(label), value)
                .setMin(min)
                .setMax(max)
                .setTooltip(Component.m_237113_(tooltip))
                .setSaveConsumer(onSave)
                .build());
        }

        /**
         * This is the integer counterpart of `addDoubleField`, with the same parameter order:
         * label, value, min, max, tooltip, then the consumer. `Consumer<Integer>` lets callers
         * pass either a `::set` reference or a lambda that does more work.
         */
        void addIntField(ConfigCategory category, String label, int value, int min, int max, String tooltip, Consumer<Integer> onSave) {
            category.addEntry(entryBuilder.startIntField(Component.m_237113_(label), value)
                .setMin(min)
                .setMax(max)
                .setTooltip(Component.m_237113_(tooltip))
                .setSaveConsumer(onSave)
                .build());
        }
    }

    /**
     * Each call builds a fresh screen in one pass. Every entry is seeded from the current `Config`
     * value, so reopening after a save shows the saved numbers. `parent` goes to
     * `setParentScreen`, so closing this screen returns to the caller's screen.
     */
    public static Screen build(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.m_237113_("The Forgotten - Config"));

        // One entry builder serves every category. Both the helper calls and the inline chains
        // further down use `eb`, so entries made either way behave the same.
        ConfigEntryBuilder eb = builder.entryBuilder();
        // The helper wraps the same builder and `eb`, which shortens the first categories. From
        // Apparitions onward the same chain is written out inline, with an identical result.
        CategoryBuilder cb = new CategoryBuilder(builder, eb);

    // Title Screen - Glitch Effects
    ConfigCategory title = cb.createCategory("Title Screen");
    // `Config.MENU_GLITCH_ENABLE::set` satisfies `Consumer<Boolean>`, so saving writes the
    // toggle's final state straight into the config value with no extra logic.
    cb.addBooleanToggle(title, "Enable Main Menu Glitches", Config.MENU_GLITCH_ENABLE.get(),
        "Master toggle for title screen glitch visuals", Config.MENU_GLITCH_ENABLE::set);
    cb.addBooleanToggle(title, "Glitch UI Jitter", Config.MENU_GLITCH_UI.get(),
        "Jitter buttons/UI during glitch", Config.MENU_GLITCH_UI::set);
    cb.addBooleanToggle(title, "Glitch Overlay", Config.MENU_GLITCH_OVERLAY.get(),
        "Scanlines, waves, tint overlays on the title screen", Config.MENU_GLITCH_OVERLAY::set);
    // All four title-screen toggles are stored independently. The screen itself does not disable
    // the three detail toggles when the master toggle is off.
    cb.addBooleanToggle(title, "Heavy Distortion Pass", Config.MENU_GLITCH_DISTORT.get(),
        "Fullscreen capture/distortion during glitches", Config.MENU_GLITCH_DISTORT::set);

    // Accessibility Settings
    ConfigCategory accessibility = cb.createCategory("Accessibility");
    // The accessibility toggles follow the same pattern: the value is read from `Config` now and
    // written back through a `::set` reference on save.
    cb.addBooleanToggle(accessibility, "Reduce Camera Shake", Config.ACCESSIBILITY_REDUCE_CAMERA_SHAKE.get(),
        "Reduce or disable camera shake from glitch effects for accessibility", Config.ACCESSIBILITY_REDUCE_CAMERA_SHAKE::set);
    // The bounds 0.0 to 2.0 match the three points the tooltip names: 0 for off, 1 for default,
    // and 2 for stronger. Typing 2.5 would fall outside the range and not be accepted.
    cb.addDoubleField(accessibility, "Glitch Intensity Scale", Config.GLITCH_INTENSITY_SCALE.get(), 0.0, 2.0,
        "Scales all glitch visual intensity (0 = off, 1 = default, 2 = stronger). Lower values recommended for photosensitivity.", Config.GLITCH_INTENSITY_SCALE::set);
    // This toggle and the next are saved separately from the intensity scale above. Each one only
    // stores its own boolean.
    cb.addBooleanToggle(accessibility, "Reduce Texture Glitches", Config.ACCESSIBILITY_REDUCE_TEXTURE_GLITCHES.get(),
        "Reduce/disable texture glitch effects while keeping audio cues. Recommended for photosensitivity.", Config.ACCESSIBILITY_REDUCE_TEXTURE_GLITCHES::set);
    cb.addBooleanToggle(accessibility, "Reduce Screen Distortion", Config.ACCESSIBILITY_REDUCE_SCREEN_DISTORTION.get(),
        "Reduce/disable screen distortion effects. Recommended for motion sickness.", Config.ACCESSIBILITY_REDUCE_SCREEN_DISTORTION::set);

    // Core Toggles
    ConfigCategory core = cb.createCategory("Core Toggles");
    // Core toggles each map one label to one boolean config value through a `::set` reference.
    cb.addBooleanToggle(core, "Enable Ambient Sounds", Config.ENABLE_AMBIENT_SOUNDS.get(),
        "Allow misdirection ambience", Config.ENABLE_AMBIENT_SOUNDS::set);
    cb.addBooleanToggle(core, "Enable Small Structures", Config.ENABLE_MICRO_STRUCTURES.get(),
        "Allow small structures/anomalies", Config.ENABLE_MICRO_STRUCTURES::set);
    cb.addBooleanToggle(core, "Enable World Silence", Config.ENABLE_WORLD_SILENCE.get(),
        "Initial grace period where mod remains silent", Config.ENABLE_WORLD_SILENCE::set);
    // The tooltip argument is a single string literal that happens to be long. The consumer
    // follows on its own line as the last argument.
    cb.addBooleanToggle(core, "Group Dimension Teleport", Config.GROUP_DIMENSION_TELEPORT.get(),
        "When one player changes dimensions in multiplayer, teleport all other players to the same dimension with the same transition effects",
        Config.GROUP_DIMENSION_TELEPORT::set);
    // The tooltip is built by concatenating literals. The `\n\n` after the first sentence puts a
    // blank line before the warning text inside the tooltip.
    cb.addBooleanToggle(core, "Safe Mode", Config.SAFE_MODE.get(),
        "Prevent world deletion when caught by the Hunter.\n\n" +
        "WARNING: Disabling this will allow the Hunter to DELETE YOUR ENTIRE WORLD if it catches you. " +
        "Only disable if you understand and accept this risk.", Config.SAFE_MODE::set);
    // This is the last toggle in the Core Toggles tab. The mining fields that follow are added to
    // the same category.
    cb.addBooleanToggle(core, "Debug Logs", Config.DEBUG_LOGS.get(),
        "Extra logging and chat debug messages", Config.DEBUG_LOGS::set);

    // Mining Speed Modifiers
    cb.addDoubleField(core, "Mining Speed Mult (Overworld)", Config.MINING_SPEED_OVERWORLD.get(), 0.1, 5.0,
        "Mining speed multiplier in normal dimensions (1.0 = no slowdown).", Config.MINING_SPEED_OVERWORLD::set);
    // The mining multipliers reuse the `core` category instead of creating a new one, so they
    // appear on the Core Toggles tab after Debug Logs. The bounds 0.1 to 5.0 keep zero out of
    // range.
    cb.addDoubleField(core, "Mining Speed Mult (Lure)", Config.MINING_SPEED_LURE.get(), 0.1, 5.0,
        "Mining speed multiplier in the Lure dimension (1.0 = no slowdown).", Config.MINING_SPEED_LURE::set);
    // The Marked multiplier has the same 0.1 to 5.0 range as the two dimension multipliers, and it
    // is saved independently of them.
    cb.addDoubleField(core, "Mining Speed Mult (Marked)", Config.MINING_SPEED_MARKED.get(), 0.1, 5.0,
        "Additional multiplier when a player has a Lure mark (1.0 = no slowdown).", Config.MINING_SPEED_MARKED::set);

    // Roll Scheduling
    ConfigCategory scheduling = cb.createCategory("Roll Scheduling");
    // This save consumer is a lambda that does two steps in order. It first stores the new
    // minimum, then calls `RuntimeTuning` with that minimum and the maximum read back from
    // `Config`. For example, editing the minimum from 20 to 30 while 60 is stored as the maximum
    // results in `setPlayerRollInterval(30, 60)`.
    cb.addIntField(scheduling, "Player Roll Interval Min (s)", Config.EVENT_ROLL_INTERVAL_MIN.get(), 1, 600,
        "Minimum seconds between per-player rolls",
        v -> { Config.EVENT_ROLL_INTERVAL_MIN.set(v); RuntimeTuning.setPlayerRollInterval(v, Config.EVENT_ROLL_INTERVAL_MAX.get()); });
    // This mirrors the minimum entry: the new maximum is stored first, and the minimum is read
    // from `Config` at call time. If both fields are edited, whichever consumer runs second passes
    // both newly saved values, whatever order they run in.
    cb.addIntField(scheduling, "Player Roll Interval Max (s)", Config.EVENT_ROLL_INTERVAL_MAX.get(), 1, 1200,
        "Maximum seconds between per-player rolls",
        v -> { Config.EVENT_ROLL_INTERVAL_MAX.set(v); RuntimeTuning.setPlayerRollInterval(Config.EVENT_ROLL_INTERVAL_MIN.get(), v); });

    // This consumer stores the chance and forwards it to `RuntimeTuning.setAmbientChance`. There
    // is only one value, so no other entry needs to be read. The end values 0.0 and 1.0 are both
    // inside the range.
    cb.addDoubleField(scheduling, "Ambient Roll Chance", Config.AMBIENT_SOUND_CHANCE.get(), 0.0, 1.0,
        "Per-roll chance to trigger an ambient sound",
        v -> { Config.AMBIENT_SOUND_CHANCE.set(v); RuntimeTuning.setAmbientChance(v); });

        // Apparitions
        ConfigCategory apparitions = builder.getOrCreateCategory(Component.m_237113_("Apparitions"));
        // From here on, categories are built inline. `getOrCreateCategory` is followed by the
        // start, `setTooltip`, `setSaveConsumer`, and `build` chain that the helper wraps. `v ->
        // Config.X.set(v)` does the same as a `::set` reference.
        apparitions.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Apparitions"), Config.ENABLE_APPARITIONS.get())
            .setTooltip(Component.m_237113_("Allow subtle stalking apparitions"))
            .setSaveConsumer(v -> Config.ENABLE_APPARITIONS.set(v))
            .build());
        // Like the ambient chance, this consumer stores the value first and then forwards it to
        // `RuntimeTuning.setApparitionChance`.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Apparition Roll Chance"), Config.APPARITION_SPAWN_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Per-roll chance to spawn an apparition"))
            .setSaveConsumer(v -> { Config.APPARITION_SPAWN_CHANCE.set(v); RuntimeTuning.setApparitionChance(v); })
            .build());
        // Compass drop controls
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Compass Drop Chance"), Config.APPARITION_COMPASS_DROP_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) an apparition drops the Whispering Compass once gate is met"))
            .setSaveConsumer(v -> Config.APPARITION_COMPASS_DROP_CHANCE.set(v))
            .build());
        // The gate minimum accepts 1 to 64. It is saved on its own and does not read the range
        // field below.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Compass Gate Minimum"), Config.APPARITION_COMPASS_GATE_MIN.get())
            .setMin(1).setMax(64)
            .setTooltip(Component.m_237113_("Minimum apparitions to see before compass can drop"))
            .setSaveConsumer(v -> Config.APPARITION_COMPASS_GATE_MIN.set(v))
            .build());
        // The gate range accepts 0 to 64, one lower than the minimum's floor. Each of the two gate
        // fields only writes its own config value.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Compass Gate Range"), Config.APPARITION_COMPASS_GATE_RANGE.get())
            .setMin(0).setMax(64)
            .setTooltip(Component.m_237113_("Random range added to gate (gate = min + rand(range))"))
            .setSaveConsumer(v -> Config.APPARITION_COMPASS_GATE_RANGE.set(v))
            .build());
        // Fake Lunge
        apparitions.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Fake Lunge"), Config.APPARITION_LUNGE_ENABLED.get())
            .setTooltip(Component.m_237113_("Allow apparitions to fake-lunge after the player looks at them"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_ENABLED.set(v))
            .build());
        // The base and max lunge chances are separate 0 to 1 fields. Neither consumer reads or
        // adjusts the other.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Base Chance"), Config.APPARITION_LUNGE_BASE_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Initial chance (0-1) before ramp-up"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_BASE_CHANCE.set(v))
            .build());
        // This is the upper end of the lunge chance. It is stored independently of the base chance
        // above and of the ramp length below.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Max Chance"), Config.APPARITION_LUNGE_MAX_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Maximum chance (0-1) after ramp-up"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_MAX_CHANCE.set(v))
            .build());
        // The upper bound of 1_000_000 minutes is about 16,667 hours. The underscores are only
        // Java digit grouping. The lower bound is 0, which the tooltip gives a special meaning.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Ramp Minutes"), Config.APPARITION_LUNGE_RAMP_MINUTES.get())
            .setMin(0).setMax(1_000_000)
            .setTooltip(Component.m_237113_("Minutes to ramp from base to max chance (0 = disabled)"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_RAMP_MINUTES.set(v))
            .build());
        // A cap of 3600 seconds limits the per-apparition lunge cooldown to one hour.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Cooldown (seconds)"), Config.APPARITION_LUNGE_COOLDOWN.get())
            .setMin(0).setMax(3600)
            .setTooltip(Component.m_237113_("Cooldown between lunge attempts per apparition"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_COOLDOWN.set(v))
            .build());
        // Preparation may be 0 ticks, while Duration below starts at 1. The upper bound of 200
        // ticks is 10 seconds at Minecraft's 20 ticks per second.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Preparation (ticks)"), Config.APPARITION_LUNGE_PREPARATION.get())
            .setMin(0).setMax(200)
            .setTooltip(Component.m_237113_("Delay before the lunge movement begins"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_PREPARATION.set(v))
            .build());
        // A duration of 1 to 200 ticks runs from one twentieth of a second to 10 seconds.
        apparitions.addEntry(eb.startIntField(Component.m_237113_("Duration (ticks)"), Config.APPARITION_LUNGE_DURATION.get())
            .setMin(1).setMax(200)
            .setTooltip(Component.m_237113_("How long the lunge lasts before vanishing"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_DURATION.set(v))
            .build());
        // Speed accepts 0.0 to 10.0 and is stored as entered, with no conversion.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Speed"), Config.APPARITION_LUNGE_SPEED.get())
            .setMin(0.0).setMax(10.0)
            .setTooltip(Component.m_237113_("Movement speed during lunge"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_SPEED.set(v))
            .build());
        // The minimum and maximum distances have different ceilings, 256.0 and 512.0. They are
        // saved independently of each other.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Min Distance"), Config.APPARITION_LUNGE_MIN_DISTANCE.get())
            .setMin(0.0).setMax(256.0)
            .setTooltip(Component.m_237113_("Minimum distance to trigger lunge"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_MIN_DISTANCE.set(v))
            .build());
        // The maximum distance is stored as entered. No check here compares it with the minimum
        // distance above.
        apparitions.addEntry(eb.startDoubleField(Component.m_237113_("Max Distance"), Config.APPARITION_LUNGE_MAX_DISTANCE.get())
            .setMin(0.0).setMax(512.0)
            .setTooltip(Component.m_237113_("Maximum distance to trigger lunge"))
            .setSaveConsumer(v -> Config.APPARITION_LUNGE_MAX_DISTANCE.set(v))
            .build());

        // Audio & Ambience
        ConfigCategory audio = builder.getOrCreateCategory(Component.m_237113_("Audio & Ambience"));
        // The four distort and overlay chances come as pairs, one per dimension. Every one is a 0
        // to 1 double that only writes its own config value.
        audio.addEntry(eb.startDoubleField(Component.m_237113_("Distort Chance (Overworld)"), Config.AMBIENT_DISTORT_CHANCE_OVERWORLD.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance for distorted ambient sounds"))
            .setSaveConsumer(v -> Config.AMBIENT_DISTORT_CHANCE_OVERWORLD.set(v))
            .build());
        // This is the Overworld overlay chance. It pairs with the Lure overlay chance further
        // down.
        audio.addEntry(eb.startDoubleField(Component.m_237113_("Glitch Overlay Chance (Overworld)"), Config.AMBIENT_GLITCH_OVERLAY_CHANCE_OVERWORLD.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance for glitch overlay on ambient"))
            .setSaveConsumer(v -> Config.AMBIENT_GLITCH_OVERLAY_CHANCE_OVERWORLD.set(v))
            .build());
        // The Lure distort chance has the same bounds as the Overworld one and is stored
        // separately.
        audio.addEntry(eb.startDoubleField(Component.m_237113_("Distort Chance (Lure)"), Config.AMBIENT_DISTORT_CHANCE_LURE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance for distorted ambient in lure"))
            .setSaveConsumer(v -> Config.AMBIENT_DISTORT_CHANCE_LURE.set(v))
            .build());
        // This is the last of the four ambient chances, with the same 0.0 to 1.0 bounds.
        audio.addEntry(eb.startDoubleField(Component.m_237113_("Glitch Overlay Chance (Lure)"), Config.AMBIENT_GLITCH_OVERLAY_CHANCE_LURE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance for glitch overlay in lure"))
            .setSaveConsumer(v -> Config.AMBIENT_GLITCH_OVERLAY_CHANCE_LURE.set(v))
            .build());
        // The fade scale accepts 0.0 to 2.0, the same span as the glitch intensity scale in
        // Accessibility.
        audio.addEntry(eb.startDoubleField(Component.m_237113_("Transition Volume Fade Scale"), Config.TRANSITION_VOLUME_FADE_SCALE.get())
            .setMin(0.0).setMax(2.0)
            .setTooltip(Component.m_237113_("Scales how strongly sounds fade back in during transitions"))
            .setSaveConsumer(v -> Config.TRANSITION_VOLUME_FADE_SCALE.set(v))
            .build());
        // An interval of 1 to 120 seconds allows at most a two-minute cooldown between ambient
        // attempts.
        audio.addEntry(eb.startIntField(Component.m_237113_("Ambient Min Interval (s)"), Config.AMBIENT_MIN_INTERVAL.get())
            .setMin(1).setMax(120)
            .setTooltip(Component.m_237113_("Cooldown between ambient attempts per player"))
            .setSaveConsumer(v -> Config.AMBIENT_MIN_INTERVAL.set(v))
            .build());
        // The pending cap starts at 4, so the queue limit cannot be set below four sounds. The
        // ceiling is 256.
        audio.addEntry(eb.startIntField(Component.m_237113_("Ambient Max Pending"), Config.AMBIENT_MAX_PENDING.get())
            .setMin(4).setMax(256)
            .setTooltip(Component.m_237113_("Cap queued ambient sounds per player"))
            .setSaveConsumer(v -> Config.AMBIENT_MAX_PENDING.set(v))
            .build());

        // Structures & Anomalies
        ConfigCategory structures = builder.getOrCreateCategory(Component.m_237113_("Structures & Anomalies"));
        // The structure cooldowns use the same two-step save as the roll intervals: store this
        // value, then call `RuntimeTuning.setStructureCooldown` with the other bound read from
        // `Config`. The minimum accepts 30 to 7200 seconds, up to two hours.
        structures.addEntry(eb.startIntField(Component.m_237113_("Cooldown Min (seconds)"), Config.STRUCTURE_COOLDOWN_MIN.get())
            .setMin(30).setMax(7200)
            .setTooltip(Component.m_237113_("Minimum cooldown between structure spawns"))
            .setSaveConsumer(v -> { Config.STRUCTURE_COOLDOWN_MIN.set(v); RuntimeTuning.setStructureCooldown(v, Config.STRUCTURE_COOLDOWN_MAX.get()); })
            .build());
        // This mirrors the minimum entry, but its floor is 60 instead of 30. Editing the maximum
        // to 900 with 300 stored as the minimum results in `setStructureCooldown(300, 900)`.
        structures.addEntry(eb.startIntField(Component.m_237113_("Cooldown Max (seconds)"), Config.STRUCTURE_COOLDOWN_MAX.get())
            .setMin(60).setMax(7200)
            .setTooltip(Component.m_237113_("Maximum cooldown between structure spawns"))
            .setSaveConsumer(v -> { Config.STRUCTURE_COOLDOWN_MAX.set(v); RuntimeTuning.setStructureCooldown(Config.STRUCTURE_COOLDOWN_MIN.get(), v); })
            .build());
        // The attempt budget accepts 10 to 200. Only the config value is updated, and nothing is
        // forwarded to `RuntimeTuning`.
        structures.addEntry(eb.startIntField(Component.m_237113_("Attempt Budget"), Config.STRUCTURE_ATTEMPT_BUDGET.get())
            .setMin(10).setMax(200)
            .setTooltip(Component.m_237113_("Maximum candidate location checks per attempt"))
            .setSaveConsumer(v -> Config.STRUCTURE_ATTEMPT_BUDGET.set(v))
            .build());
        // The TTL minimum accepts 5 to 3600 seconds, from five seconds to one hour.
        structures.addEntry(eb.startIntField(Component.m_237113_("TTL Min (seconds)"), Config.STRUCTURE_TTL_MIN.get())
            .setMin(5).setMax(3600)
            .setTooltip(Component.m_237113_("Minimum TTL for anomalies before rollback"))
            .setSaveConsumer(v -> Config.STRUCTURE_TTL_MIN.set(v))
            .build());
        // The TTL maximum accepts 10 to 7200 seconds, up to two hours. It is saved without reading
        // the minimum.
        structures.addEntry(eb.startIntField(Component.m_237113_("TTL Max (seconds)"), Config.STRUCTURE_TTL_MAX.get())
            .setMin(10).setMax(7200)
            .setTooltip(Component.m_237113_("Maximum TTL for anomalies before rollback"))
            .setSaveConsumer(v -> Config.STRUCTURE_TTL_MAX.set(v))
            .build());

        // Trial & Lure
        ConfigCategory trial = builder.getOrCreateCategory(Component.m_237113_("Trial & Lure"));
        // The trial and Lure entrance settings are plain store-only entries. None of them touches
        // `RuntimeTuning`.
        trial.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Trial"), Config.TRIAL_ENABLED.get())
            .setTooltip(Component.m_237113_("Enable the corridor trial system"))
            .setSaveConsumer(v -> Config.TRIAL_ENABLED.set(v))
            .build());
        // Required buttons accepts 1 to 16, so a trial needs at least one button.
        trial.addEntry(eb.startIntField(Component.m_237113_("Required Buttons"), Config.TRIAL_REQUIRED_BUTTONS.get())
            .setMin(1).setMax(16)
            .setTooltip(Component.m_237113_("Buttons needed to complete trial"))
            .setSaveConsumer(v -> Config.TRIAL_REQUIRED_BUTTONS.set(v))
            .build());
        // The button chance is a 0 to 1 double, stored as entered.
        trial.addEntry(eb.startDoubleField(Component.m_237113_("Button Spawn Chance"), Config.TRIAL_BUTTON_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Per-chunk chance for button pedestal"))
            .setSaveConsumer(v -> Config.TRIAL_BUTTON_CHANCE.set(v))
            .build());
        // This toggle is stored separately from the two TTL fields below. The screen keeps those
        // fields editable whatever this toggle's state.
        trial.addEntry(eb.startBooleanToggle(Component.m_237113_("Permanent Entrances"), Config.LURE_ENTRANCE_PERMANENT.get())
            .setTooltip(Component.m_237113_("Make lure entrances never expire"))
            .setSaveConsumer(v -> Config.LURE_ENTRANCE_PERMANENT.set(v))
            .build());
        // A range of 60 to 86400 seconds covers one minute to 24 hours.
        trial.addEntry(eb.startIntField(Component.m_237113_("Entrance TTL Min (seconds)"), Config.LURE_ENTRANCE_TTL_MIN.get())
            .setMin(60).setMax(86400)
            .setTooltip(Component.m_237113_("Minimum time before entrance rollback"))
            .setSaveConsumer(v -> Config.LURE_ENTRANCE_TTL_MIN.set(v))
            .build());
        // A range of 300 to 172800 seconds covers five minutes to 48 hours.
        trial.addEntry(eb.startIntField(Component.m_237113_("Entrance TTL Max (seconds)"), Config.LURE_ENTRANCE_TTL_MAX.get())
            .setMin(300).setMax(172800)
            .setTooltip(Component.m_237113_("Maximum time before entrance rollback"))
            .setSaveConsumer(v -> Config.LURE_ENTRANCE_TTL_MAX.set(v))
            .build());

        // World Silence
        ConfigCategory silence = builder.getOrCreateCategory(Component.m_237113_("World Silence"));
        // Both silence durations are in ticks. The tooltip's figure comes from 8000 ticks divided
        // by 20 ticks per second, which is 400 seconds, about 6.7 minutes. The cap of 10_000_000
        // ticks is 500,000 seconds.
        silence.addEntry(eb.startIntField(Component.m_237113_("Full Duration (ticks)"), Config.SILENCE_DURATION_FULL_TICKS.get())
            .setMin(100).setMax(10_000_000)
            .setTooltip(Component.m_237113_("Ticks for full silence (8000 = ~6.7 minutes)"))
            .setSaveConsumer(v -> Config.SILENCE_DURATION_FULL_TICKS.set(v))
            .build());
        // For the half duration, 5600 ticks divided by 20 is 280 seconds, which gives the
        // tooltip's roughly 4.7 minutes. The bounds are the same as for the full duration.
        silence.addEntry(eb.startIntField(Component.m_237113_("Half Duration (ticks)"), Config.SILENCE_DURATION_HALF_TICKS.get())
            .setMin(100).setMax(10_000_000)
            .setTooltip(Component.m_237113_("Ticks for half silence (5600 = ~4.7 minutes)"))
            .setSaveConsumer(v -> Config.SILENCE_DURATION_HALF_TICKS.set(v))
            .build());
        // This chance is a 0 to 1 double and is stored independently of both duration fields.
        silence.addEntry(eb.startDoubleField(Component.m_237113_("Full Chance"), Config.SILENCE_FULL_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Probability of selecting full duration"))
            .setSaveConsumer(v -> Config.SILENCE_FULL_CHANCE.set(v))
            .build());
        // The ramp length accepts 0 to 600 seconds, at most ten minutes.
        silence.addEntry(eb.startIntField(Component.m_237113_("Ramp Seconds"), Config.SILENCE_RAMP_SECONDS.get())
            .setMin(0).setMax(600)
            .setTooltip(Component.m_237113_("Seconds to ramp intensity after silence ends"))
            .setSaveConsumer(v -> Config.SILENCE_RAMP_SECONDS.set(v))
            .build());
        // The ramp start scale accepts 0.0 to 1.0, a fraction of full intensity.
        silence.addEntry(eb.startDoubleField(Component.m_237113_("Ramp Start Scale"), Config.SILENCE_RAMP_START_SCALE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Starting intensity scale (0.5 = 50%)"))
            .setSaveConsumer(v -> Config.SILENCE_RAMP_START_SCALE.set(v))
            .build());

        // Encounters & Scares
        ConfigCategory encounters = builder.getOrCreateCategory(Component.m_237113_("Encounters & Scares"));
        // The encounter settings are all store-only entries that write straight to their `Config`
        // values.
        encounters.addEntry(eb.startDoubleField(Component.m_237113_("Sleep Fright Chance"), Config.SLEEP_FRIGHT_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance that sleeping triggers a fright event"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_CHANCE.set(v))
            .build());
        // The maximum of 40.0 half-hearts equals 20 hearts. As in the tooltip's example, 6
        // half-hearts equal 3 hearts.
        encounters.addEntry(eb.startDoubleField(Component.m_237113_("Sleep Fright Damage"), Config.SLEEP_FRIGHT_DAMAGE.get())
            .setMin(0.0).setMax(40.0)
            .setTooltip(Component.m_237113_("Damage in half-hearts (6 = 3 hearts)"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_DAMAGE.set(v))
            .build());
        // Sleep Fright Stalker Integration
        encounters.addEntry(eb.startBooleanToggle(Component.m_237113_("Sleep Fright Stalker Spawn"), Config.SLEEP_FRIGHT_APPARITIONS_ENABLED.get())
            .setTooltip(Component.m_237113_("Enable a stalker spawning nearby when a sleep fright triggers"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_APPARITIONS_ENABLED.set(v))
            .build());
        // The stalker base chance is a plain 0 to 1 double, saved apart from the tension scale
        // below.
        encounters.addEntry(eb.startDoubleField(Component.m_237113_("Stalker Base Chance"), Config.SLEEP_FRIGHT_APPARITION_BASE_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Base chance (0-1) for a stalker to spawn during sleep fright at 0 tension"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_APPARITION_BASE_CHANCE.set(v))
            .build());
        // The bounds stop at 0.05, far lower than the 0 to 1 chance fields around it, because the
        // tooltip describes this value as an increase per tension point rather than a chance on
        // its own.
        encounters.addEntry(eb.startDoubleField(Component.m_237113_("Stalker Tension Scale"), Config.SLEEP_FRIGHT_APPARITION_TENSION_SCALE.get())
            .setMin(0.0).setMax(0.05)
            .setTooltip(Component.m_237113_("Stalker spawn chance increase per tension point (0-100)"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_APPARITION_TENSION_SCALE.set(v))
            .build());
        // The count accepts 1 to 10 and is stored like the other entries.
        encounters.addEntry(eb.startIntField(Component.m_237113_("Max Stalker Count"), Config.SLEEP_FRIGHT_APPARITION_MAX_COUNT.get())
            .setMin(1).setMax(10)
            .setTooltip(Component.m_237113_("(Reserved) Maximum stalkers per sleep fright"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_APPARITION_MAX_COUNT.set(v))
            .build());
        // A range of 20 to 200 ticks covers one to ten seconds at 20 ticks per second.
        encounters.addEntry(eb.startIntField(Component.m_237113_("Stalker Lifetime (ticks)"), Config.SLEEP_FRIGHT_APPARITION_LIFETIME_TICKS.get())
            .setMin(20).setMax(200)
            .setTooltip(Component.m_237113_("(Reserved) Stalker lifetime override in ticks"))
            .setSaveConsumer(v -> Config.SLEEP_FRIGHT_APPARITION_LIFETIME_TICKS.set(v))
            .build());

        // Tension & Audience
        ConfigCategory intensity = builder.getOrCreateCategory(Component.m_237113_("Intensity & Audience"));
        // The tension entries are built without `setTooltip`, so only their labels describe them.
        // The four increase and decrease rates share the bounds 0.0 to 5.0.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Increase Underground"), Config.TENSION_INCREASE_UNDERGROUND.get())
            .setMin(0.0).setMax(5.0)
            .setSaveConsumer(v -> Config.TENSION_INCREASE_UNDERGROUND.set(v))
            .build());
        // This solitude rate uses the same 0.0 to 5.0 bounds and store-only consumer as the
        // underground rate.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Increase Solitude"), Config.TENSION_INCREASE_SOLITUDE.get())
            .setMin(0.0).setMax(5.0)
            .setSaveConsumer(v -> Config.TENSION_INCREASE_SOLITUDE.set(v))
            .build());
        // The storm/night rate uses the same bounds and save behaviour as the two rates above.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Increase Storm/Night"), Config.TENSION_INCREASE_STORM_NIGHT.get())
            .setMin(0.0).setMax(5.0)
            .setSaveConsumer(v -> Config.TENSION_INCREASE_STORM_NIGHT.set(v))
            .build());
        // The decrease rate is entered as a non-negative number like the increase rates. The field
        // itself applies no sign.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Decrease Safe"), Config.TENSION_DECREASE_SAFE.get())
            .setMin(0.0).setMax(5.0)
            .setSaveConsumer(v -> Config.TENSION_DECREASE_SAFE.set(v))
            .build());
        // Decay is bounded 0.0 to 1.0, which is tighter than the increase and decrease rates
        // above.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Decay per Second"), Config.TENSION_DECAY_PER_SEC.get())
            .setMin(0.0).setMax(1.0)
            .setSaveConsumer(v -> Config.TENSION_DECAY_PER_SEC.set(v))
            .build());
        // This structure threshold accepts 0 to 100 and is a double, unlike the integer sustain
        // field that follows.
        intensity.addEntry(eb.startDoubleField(Component.m_237113_("Min for Structure"), Config.TENSION_MIN_FOR_STRUCTURE.get())
            .setMin(0.0).setMax(100.0)
            .setSaveConsumer(v -> Config.TENSION_MIN_FOR_STRUCTURE.set(v))
            .build());
        // The sustain time is an integer number of seconds from 0 to 600.
        intensity.addEntry(eb.startIntField(Component.m_237113_("Min Sustain Seconds"), Config.TENSION_MIN_SUSTAIN_SECONDS.get())
            .setMin(0).setMax(600)
            .setSaveConsumer(v -> Config.TENSION_MIN_SUSTAIN_SECONDS.set(v))
            .build());
        // The audience radius accepts 16 to 256 and is the only entry in this category with a
        // tooltip.
        intensity.addEntry(eb.startIntField(Component.m_237113_("Audience Radius"), Config.AUDIENCE_RADIUS.get())
            .setMin(16).setMax(256)
            .setTooltip(Component.m_237113_("Radius within which other players cancel events"))
            .setSaveConsumer(v -> Config.AUDIENCE_RADIUS.set(v))
            .build());

        // Dialogue (Entity + Creepy Chat)
        ConfigCategory dialogue = builder.getOrCreateCategory(Component.m_237113_("Dialogue (Signs)"));
        // The dialogue category groups sign replies and chat messages. All of its entries are
        // store-only.
        dialogue.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Entity Dialogue"), Config.ENTITY_DIALOGUE_ENABLED.get())
            .setTooltip(Component.m_237113_("Allow players to write signs and receive responses"))
            .setSaveConsumer(v -> Config.ENTITY_DIALOGUE_ENABLED.set(v))
            .build());
        // The reply delay minimum accepts 1 to 600 seconds, while the maximum below accepts up to
        // 1200. Each is saved without reading the other.
        dialogue.addEntry(eb.startIntField(Component.m_237113_("Sign Reply Delay Min (s)"), Config.ENTITY_DIALOGUE_DELAY_MIN.get())
            .setMin(1).setMax(600)
            .setTooltip(Component.m_237113_("Minimum delay before a sign query is answered"))
            .setSaveConsumer(v -> Config.ENTITY_DIALOGUE_DELAY_MIN.set(v))
            .build());
        // This field has the same 1-second floor as the minimum and a ceiling of 1200 seconds, or
        // 20 minutes.
        dialogue.addEntry(eb.startIntField(Component.m_237113_("Sign Reply Delay Max (s)"), Config.ENTITY_DIALOGUE_DELAY_MAX.get())
            .setMin(1).setMax(1200)
            .setTooltip(Component.m_237113_("Maximum delay before a sign query is answered"))
            .setSaveConsumer(v -> Config.ENTITY_DIALOGUE_DELAY_MAX.set(v))
            .build());
        // This value is a 0 to 1 fraction. Per its tooltip, 0.0 leaves replies readable and 1.0
        // leaves none of the text readable.
        dialogue.addEntry(eb.startDoubleField(Component.m_237113_("Response Obfuscation"), Config.ENTITY_DIALOGUE_OBFUSCATION.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Percentage of response text obfuscated (0.0 = readable, 1.0 = unreadable)"))
            .setSaveConsumer(v -> Config.ENTITY_DIALOGUE_OBFUSCATION.set(v))
            .build());
        // The creepy chat toggle is stored independently of the sign-dialogue toggle above.
        dialogue.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Creepy Chat"), Config.CREEPY_CHAT_ENABLED.get())
            .setTooltip(Component.m_237113_("Occasionally send subtle creepy chat messages"))
            .setSaveConsumer(v -> Config.CREEPY_CHAT_ENABLED.set(v))
            .build());
        // Both creepy chat interval bounds accept 10 to 86400 seconds, up to 24 hours.
        dialogue.addEntry(eb.startIntField(Component.m_237113_("Creepy Interval Min (seconds)"), Config.CREEPY_CHAT_INTERVAL_MIN.get())
            .setMin(10).setMax(86400)
            .setTooltip(Component.m_237113_("Minimum seconds between creepy chat attempts per player"))
            .setSaveConsumer(v -> Config.CREEPY_CHAT_INTERVAL_MIN.set(v))
            .build());
        // This field has the same 10 to 86400 second range as the minimum and is stored on its
        // own.
        dialogue.addEntry(eb.startIntField(Component.m_237113_("Creepy Interval Max (seconds)"), Config.CREEPY_CHAT_INTERVAL_MAX.get())
            .setMin(10).setMax(86400)
            .setTooltip(Component.m_237113_("Maximum seconds between creepy chat attempts per player"))
            .setSaveConsumer(v -> Config.CREEPY_CHAT_INTERVAL_MAX.set(v))
            .build());
        // The send chance is a 0 to 1 double, stored as entered.
        dialogue.addEntry(eb.startDoubleField(Component.m_237113_("Creepy Send Chance"), Config.CREEPY_CHAT_SEND_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) that a creepy chat attempt actually sends"))
            .setSaveConsumer(v -> Config.CREEPY_CHAT_SEND_CHANCE.set(v))
            .build());

        // Psychological Paranoia
        ConfigCategory paranoia = builder.getOrCreateCategory(Component.m_237113_("Psychological Paranoia"));
        // The paranoia master toggle is saved alone. It does not change whether the fields below
        // can be edited.
        paranoia.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Paranoia"), Config.PARANOIA_ENABLED.get())
            .setTooltip(Component.m_237113_("Enable psychological paranoia events that mess with player perception"))
            .setSaveConsumer(v -> Config.PARANOIA_ENABLED.set(v))
            .build());

        // Three separate 0 to 1 base chances follow, one each for environmental changes, block
        // illusions, and structures vanishing.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Environmental Change Chance"), Config.PARANOIA_ENVIRONMENTAL_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Base chance (0-1) for environmental changes when not observed"))
            .setSaveConsumer(v -> Config.PARANOIA_ENVIRONMENTAL_CHANCE.set(v))
            .build());
        // The illusion chance has the same 0.0 to 1.0 bounds as the environmental chance and is
        // stored separately.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Block Illusion Chance"), Config.PARANOIA_ILLUSION_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Base chance (0-1) for visual-only block state changes"))
            .setSaveConsumer(v -> Config.PARANOIA_ILLUSION_CHANCE.set(v))
            .build());
        // The vanish chance completes the three base chances and uses the same bounds.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Structure Vanish Chance"), Config.PARANOIA_STRUCTURE_VANISH_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Base chance (0-1) for structures to disappear when approached"))
            .setSaveConsumer(v -> Config.PARANOIA_STRUCTURE_VANISH_CHANCE.set(v))
            .build());
        // The cooldown accepts 60 to 3600 seconds, from one minute to one hour.
        paranoia.addEntry(eb.startIntField(Component.m_237113_("Environmental Cooldown (seconds)"), Config.PARANOIA_ENVIRONMENTAL_COOLDOWN.get())
            .setMin(60).setMax(3600)
            .setTooltip(Component.m_237113_("Cooldown in seconds between environmental changes per player"))
            .setSaveConsumer(v -> Config.PARANOIA_ENVIRONMENTAL_COOLDOWN.set(v))
            .build());
        // The buildup per event accepts 0 to 100, the same span the tooltip gives for paranoia
        // itself.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Paranoia Buildup"), Config.PARANOIA_BUILDUP_PER_EVENT.get())
            .setMin(0.0).setMax(100.0)
            .setTooltip(Component.m_237113_("Paranoia buildup per event (0-100)"))
            .setSaveConsumer(v -> Config.PARANOIA_BUILDUP_PER_EVENT.set(v))
            .build());
        // The decay per second accepts 0.0 to 10.0.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Paranoia Decay/Second"), Config.PARANOIA_DECAY_PER_SECOND.get())
            .setMin(0.0).setMax(10.0)
            .setTooltip(Component.m_237113_("Paranoia decay per second when no events occur"))
            .setSaveConsumer(v -> Config.PARANOIA_DECAY_PER_SECOND.set(v))
            .build());
        // Bounds of 0.5 to 3.0 let this multiplier halve as well as triple event rates.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Underground Multiplier"), Config.PARANOIA_UNDERGROUND_MULTIPLIER.get())
            .setMin(0.5).setMax(3.0)
            .setTooltip(Component.m_237113_("Multiplier for paranoia events when underground"))
            .setSaveConsumer(v -> Config.PARANOIA_UNDERGROUND_MULTIPLIER.set(v))
            .build());
        // The alone multiplier has the same 0.5 to 3.0 range as the underground one and is saved
        // separately.
        paranoia.addEntry(eb.startDoubleField(Component.m_237113_("Alone Multiplier"), Config.PARANOIA_ALONE_MULTIPLIER.get())
            .setMin(0.5).setMax(3.0)
            .setTooltip(Component.m_237113_("Multiplier for paranoia events when alone"))
            .setSaveConsumer(v -> Config.PARANOIA_ALONE_MULTIPLIER.set(v))
            .build());

        // Stalkers
        ConfigCategory stalkers = builder.getOrCreateCategory(Component.m_237113_("Stalkers"));
        // The stalker settings are all store-only. None of them is forwarded to `RuntimeTuning`.
        stalkers.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Stalkers"), Config.STALKER_ENABLED.get())
            .setTooltip(Component.m_237113_("Enable stalking entities that vanish when spotted"))
            .setSaveConsumer(v -> Config.STALKER_ENABLED.set(v))
            .build());
        // The spawn chance is a 0 to 1 double, applied per roll according to its tooltip.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Spawn Chance"), Config.STALKER_SPAWN_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Base chance (0-1) for stalker spawn per roll"))
            .setSaveConsumer(v -> Config.STALKER_SPAWN_CHANCE.set(v))
            .build());
        // The cooldown accepts 30 to 3600 seconds, from half a minute to one hour.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Cooldown (seconds)"), Config.STALKER_COOLDOWN.get())
            .setMin(30).setMax(3600)
            .setTooltip(Component.m_237113_("Cooldown in seconds between stalker spawn attempts per player"))
            .setSaveConsumer(v -> Config.STALKER_COOLDOWN.set(v))
            .build());
        // Max Concurrent accepts 1 to 5, so at least one stalker is always allowed per player.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Max Concurrent"), Config.STALKER_MAX_CONCURRENT.get())
            .setMin(1).setMax(5)
            .setTooltip(Component.m_237113_("Maximum number of stalkers that can exist for a player at once"))
            .setSaveConsumer(v -> Config.STALKER_MAX_CONCURRENT.set(v))
            .build());
        // Each of the four distance-band chances is bounded to 0 to 1 on its own, and the four are
        // saved independently.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Very Close Chance"), Config.STALKER_VERY_CLOSE_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) for very close spawn (6-12 blocks)"))
            .setSaveConsumer(v -> Config.STALKER_VERY_CLOSE_CHANCE.set(v))
            .build());
        // This is the close-band chance, with the same bounds as the other bands.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Close Chance"), Config.STALKER_CLOSE_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) for close spawn (12-20 blocks)"))
            .setSaveConsumer(v -> Config.STALKER_CLOSE_CHANCE.set(v))
            .build());
        // This is the decently-far band chance. The tooltip's 32 to 48 block band is text only,
        // and nothing here checks distances.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Decently Far Chance"), Config.STALKER_DECENTLY_FAR_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) for decently far spawn (32-48 blocks)"))
            .setSaveConsumer(v -> Config.STALKER_DECENTLY_FAR_CHANCE.set(v))
            .build());
        // This is the very-far band chance, the last of the four, with the same 0 to 1 bounds.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Very Far Chance"), Config.STALKER_VERY_FAR_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance (0-1) for very far spawn (64-96 blocks)"))
            .setSaveConsumer(v -> Config.STALKER_VERY_FAR_CHANCE.set(v))
            .build());
        // A range of 20 to 300 ticks covers one to fifteen seconds at 20 ticks per second.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Very Close Lifetime (ticks)"), Config.STALKER_VERY_CLOSE_LIFETIME.get())
            .setMin(20).setMax(300)
            .setTooltip(Component.m_237113_("Lifetime in ticks for very close stalkers (60 = 3 seconds)"))
            .setSaveConsumer(v -> Config.STALKER_VERY_CLOSE_LIFETIME.set(v))
            .build());
        // A range of 20 to 400 ticks covers one to twenty seconds.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Close Lifetime (ticks)"), Config.STALKER_CLOSE_LIFETIME.get())
            .setMin(20).setMax(400)
            .setTooltip(Component.m_237113_("Lifetime in ticks for close stalkers (80 = 4 seconds)"))
            .setSaveConsumer(v -> Config.STALKER_CLOSE_LIFETIME.set(v))
            .build());
        // A range of 60 to 1200 ticks covers three seconds to one minute. The very-far lifetime
        // below uses the same span.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Decently Far Lifetime (ticks)"), Config.STALKER_DECENTLY_FAR_LIFETIME.get())
            .setMin(60).setMax(1200)
            .setTooltip(Component.m_237113_("Lifetime in ticks for decently far stalkers"))
            .setSaveConsumer(v -> Config.STALKER_DECENTLY_FAR_LIFETIME.set(v))
            .build());
        // This field has the same 60 to 1200 tick range as the decently-far lifetime and is stored
        // separately.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Very Far Lifetime (ticks)"), Config.STALKER_VERY_FAR_LIFETIME.get())
            .setMin(60).setMax(1200)
            .setTooltip(Component.m_237113_("Lifetime in ticks for very far stalkers"))
            .setSaveConsumer(v -> Config.STALKER_VERY_FAR_LIFETIME.set(v))
            .build());
        // The maximum of 20 ticks is one second. The tooltip's 6 ticks equal 0.3 seconds.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Stare Threshold (ticks)"), Config.STALKER_STARE_THRESHOLD.get())
            .setMin(1).setMax(20)
            .setTooltip(Component.m_237113_("Ticks of being looked at before vanishing (6 = 0.3 seconds)"))
            .setSaveConsumer(v -> Config.STALKER_STARE_THRESHOLD.set(v))
            .build());
        // The detection angle accepts 5.0 to 45.0 degrees, stored as entered in degrees.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Detection Angle (degrees)"), Config.STALKER_DETECTION_ANGLE.get())
            .setMin(5.0).setMax(45.0)
            .setTooltip(Component.m_237113_("Detection angle in degrees for player looking at stalker"))
            .setSaveConsumer(v -> Config.STALKER_DETECTION_ANGLE.set(v))
            .build());
        // The close vanish delay allows up to 20 ticks, or one second.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Close Vanish Delay (ticks)"), Config.STALKER_CLOSE_VANISH_DELAY.get())
            .setMin(0).setMax(20)
            .setTooltip(Component.m_237113_("Vanish delay in ticks for close stalkers (0 = instant)"))
            .setSaveConsumer(v -> Config.STALKER_CLOSE_VANISH_DELAY.set(v))
            .build());
        // The far vanish delay allows up to 100 ticks, or five seconds, against 20 for the close
        // delay.
        stalkers.addEntry(eb.startIntField(Component.m_237113_("Far Vanish Delay (ticks)"), Config.STALKER_FAR_VANISH_DELAY.get())
            .setMin(0).setMax(100)
            .setTooltip(Component.m_237113_("Vanish delay in ticks for far stalkers"))
            .setSaveConsumer(v -> Config.STALKER_FAR_VANISH_DELAY.set(v))
            .build());
        // A range of 0.5 to 2.0 lets stalker render distance span half to double the player's,
        // with 1.0 meaning the same as the player.
        stalkers.addEntry(eb.startDoubleField(Component.m_237113_("Render Distance Multiplier"), Config.STALKER_RENDER_DISTANCE_MULTIPLIER.get())
            .setMin(0.5).setMax(2.0)
            .setTooltip(Component.m_237113_("Multiplier for stalker render distance based on player's render distance (1.0 = same as player)"))
            .setSaveConsumer(v -> Config.STALKER_RENDER_DISTANCE_MULTIPLIER.set(v))
            .build());
        // This toggle is saved independently of the multiplier above.
        stalkers.addEntry(eb.startBooleanToggle(Component.m_237113_("Use Simulation Distance"), Config.STALKER_USE_SIMULATION_DISTANCE.get())
            .setTooltip(Component.m_237113_("Use simulation distance instead of render distance for spawning visibility"))
            .setSaveConsumer(v -> Config.STALKER_USE_SIMULATION_DISTANCE.set(v))
            .build());

        // Mob Spawn Limiter
        ConfigCategory mobSpawning = builder.getOrCreateCategory(Component.m_237113_("Mob Spawning"));
        // The limiter toggle and the peaceful chance below are stored separately. The chance stays
        // editable when the limiter is off.
        mobSpawning.addEntry(eb.startBooleanToggle(Component.m_237113_("Enable Spawn Limiter"), Config.MOB_SPAWN_LIMITER_ENABLED.get())
            .setTooltip(Component.m_237113_("Block most natural mob spawns for atmosphere"))
            .setSaveConsumer(v -> Config.MOB_SPAWN_LIMITER_ENABLED.set(v))
            .build());
        // The peaceful spawn chance is a 0 to 1 double and is the last entry on the screen.
        mobSpawning.addEntry(eb.startDoubleField(Component.m_237113_("Peaceful Spawn Chance"), Config.MOB_PEACEFUL_ALLOW_CHANCE.get())
            .setMin(0.0).setMax(1.0)
            .setTooltip(Component.m_237113_("Chance to allow peaceful mob spawns (0.0-1.0)"))
            .setSaveConsumer(v -> Config.MOB_PEACEFUL_ALLOW_CHANCE.set(v))
            .build());

        // Every entry above already writes its value to `Config` inside its own save consumer, so
        // the saving runnable is given an empty body.
        builder.setSavingRunnable(() -> { /* No-op; values applied via consumers */ });
        // `builder.build()` turns all categories added above into the Screen returned to the
        // caller.
        return builder.build();
    }
}
