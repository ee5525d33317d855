/*
 * Builds a /tfdebug command tree, open only to sources that pass its requires check, and the
 * handlers that let a tester fire, inspect or reset the mod's scare events and tuning on demand.
 * register attaches each literal path and typed argument to one private handler. A typical handler
 * resolves the calling player, checks that the static manager it needs in Managers is set, calls
 * into that manager, ServerEvents, RuntimeTuning, PlayerFlags or an entity, and replies with text.
 * Most handlers return 1 when they act and 0 when they stop early; Brigadier hands that number
 * back as the command result. The state being changed lives outside this class, in static
 * managers, runtime overrides and per-player data; everything held here is local to a single call.
 */
package net.cysario.theforgotten.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.data.Pools;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.init.ModSounds;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CPositionalSoundPacket;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.server.MicroStructureManager;
import net.cysario.theforgotten.server.PlayerFlags;
import net.cysario.theforgotten.server.RuntimeTuning;
import net.cysario.theforgotten.server.ServerEvents;
import net.cysario.theforgotten.server.TensionManager;
import net.cysario.theforgotten.server.TrialStageManager;
import net.cysario.theforgotten.server.WorldSilenceData;

/**
 * Has only static members, and the private constructor keeps it from being instantiated, so
 * register is the single entry point that other code calls.
 */
public final class DebugCommands {
    private DebugCommands() {}

    /**
     * Each top-level group is added to one root builder with then(), and the finished tree is
     * registered in one step at the end. A sub-path with no executes of its own, such as "hunter
     * hunt" alone, is not runnable by itself. Typed arguments carry their own bounds, so handlers
     * receive values already checked against those ranges: ambient breaks count 1..8, steps count
     * 3..16, paranoia level 0..100, chance values 0.0..1.0, roll interval 1..600, structure
     * cooldown 1..7200, calm seconds 1..864000 (ten days).
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root, so it gates every subcommand together; a source
        // that fails the check with argument 2 is refused the entire /tfdebug tree.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("tfdebug")
            .requires(src -> src.m_6761_(2));

        // /tfdebug ambient ... (random, here, pool, breaks, steps (normal/sprint), breath, mobassault, textureblink, textureglitch, torchflicker, surface)
        root.then(Commands.m_82127_("ambient")
            .then(Commands.m_82127_("random").executes(ctx -> ambientRandom(ctx.getSource())))
            .then(Commands.m_82127_("here").then(Commands.m_82129_("sound", StringArgumentType.string())
                .executes(ctx -> ambientHere(ctx.getSource(), StringArgumentType.getString(ctx, "sound")))))
            .then(Commands.m_82127_("pool").then(Commands.m_82129_("sound", StringArgumentType.string())
                .executes(ctx -> ambientPool(ctx.getSource(), StringArgumentType.getString(ctx, "sound")))))
            .then(Commands.m_82127_("breaks").then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 8))
                .executes(ctx -> ambientBreaks(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))))
            .then(Commands.m_82127_("steps").then(Commands.m_82129_("count", IntegerArgumentType.integer(3, 16))
                .executes(ctx -> ambientSteps(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), false))
                .then(Commands.m_82127_("sprint").executes(ctx -> ambientSteps(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), true)))
            ))
            .then(Commands.m_82127_("breath").executes(ctx -> ambientBreath(ctx.getSource())))
            .then(Commands.m_82127_("mobassault").executes(ctx -> ambientMobAssault(ctx.getSource())))
            .then(Commands.m_82127_("textureblink").executes(ctx -> ambientTextureBlink(ctx.getSource())))
            .then(Commands.m_82127_("textureglitch").executes(ctx -> ambientTextureGlitch(ctx.getSource())))
            .then(Commands.m_82127_("torchflicker").executes(ctx -> ambientTorchFlicker(ctx.getSource())))
            .then(Commands.m_82127_("surface").executes(ctx -> ambientSurface(ctx.getSource())))
        );

        // /tfdebug apparition ...
        root.then(Commands.m_82127_("apparition")
            .then(Commands.m_82127_("spawn").executes(ctx -> spawnApparition(ctx.getSource())))
            .then(Commands.m_82127_("mimic").executes(ctx -> spawnApparitionMimic(ctx.getSource())))
            .then(Commands.m_82127_("behind").executes(ctx -> spawnApparitionBehind(ctx.getSource())))
        );

        // /tfdebug tormentor ...
        root.then(Commands.m_82127_("tormentor")
            .then(Commands.m_82127_("spawn").executes(ctx -> spawnTormentor(ctx.getSource())))
        );

        // /tfdebug hunter ...
        root.then(Commands.m_82127_("hunter")
            .then(Commands.m_82127_("spawn").executes(ctx -> spawnHunter(ctx.getSource())))
            .then(Commands.m_82127_("list").executes(ctx -> listHuntersCmd(ctx.getSource())))
            .then(Commands.m_82127_("hunt")
                .then(Commands.m_82127_("trigger").executes(ctx -> huntTrigger(ctx.getSource())))
                .then(Commands.m_82127_("status").executes(ctx -> huntStatus(ctx.getSource())))
                .then(Commands.m_82127_("cancel").executes(ctx -> huntCancel(ctx.getSource())))
                .then(Commands.m_82127_("cooldown").executes(ctx -> huntCooldown(ctx.getSource())))
            )
        );

        // /tfdebug observer ...
        root.then(Commands.m_82127_("observer")
            .then(Commands.m_82127_("spawn").executes(ctx -> spawnObserver(ctx.getSource())))
            .then(Commands.m_82127_("list").executes(ctx -> listObserversCmd(ctx.getSource())))
        );

        // /tfdebug stalker ...
        root.then(Commands.m_82127_("stalker")
            .then(Commands.m_82127_("spawn").executes(ctx -> spawnStalker(ctx.getSource())))
            .then(Commands.m_82127_("close").executes(ctx -> spawnStalkerClose(ctx.getSource())))
            .then(Commands.m_82127_("far").executes(ctx -> spawnStalkerFar(ctx.getSource())))
            .then(Commands.m_82127_("list").executes(ctx -> listStalkersCmd(ctx.getSource())))
            .then(Commands.m_82127_("clear").executes(ctx -> clearStalkersCmd(ctx.getSource())))
        );

        // /tfdebug paranoia ...
        root.then(Commands.m_82127_("paranoia")
            .then(Commands.m_82127_("level").executes(ctx -> getParanoiaLevel(ctx.getSource())))
            .then(Commands.m_82127_("set").then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 100))
                .executes(ctx -> setParanoiaLevel(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "level")))
            ))
            .then(Commands.m_82127_("trigger").executes(ctx -> triggerParanoiaEvent(ctx.getSource())))
            .then(Commands.m_82127_("environmental").executes(ctx -> triggerEnvironmentalChange(ctx.getSource())))
            .then(Commands.m_82127_("illusion").executes(ctx -> triggerBlockIllusion(ctx.getSource())))
            .then(Commands.m_82127_("clear").executes(ctx -> clearParanoiaData(ctx.getSource())))
            .then(Commands.m_82127_("status").executes(ctx -> getParanoiaStatus(ctx.getSource())))
        );

        // /tfdebug trial ...
        root.then(Commands.m_82127_("trial")
            .then(Commands.m_82127_("stage")
                .then(Commands.m_82127_("1").executes(ctx -> setTrialStage(ctx.getSource(), 1)))
                .then(Commands.m_82127_("2").executes(ctx -> setTrialStage(ctx.getSource(), 2)))
                .then(Commands.m_82127_("3").executes(ctx -> setTrialStage(ctx.getSource(), 3)))
            )
            .then(Commands.m_82127_("reset").executes(ctx -> resetTrial(ctx.getSource())))
            .then(Commands.m_82127_("complete").executes(ctx -> completeTrial(ctx.getSource())))
            .then(Commands.m_82127_("status").executes(ctx -> trialStatus(ctx.getSource())))
        );

        // /tfdebug dimension ...
        root.then(Commands.m_82127_("dimension")
            .then(Commands.m_82127_("lure")
                .then(Commands.m_82127_("tp").executes(ctx -> tpToLure(ctx.getSource())))
                .then(Commands.m_82127_("entrance").executes(ctx -> tpNearLureEntrance(ctx.getSource())))
                .then(Commands.m_82127_("button").executes(ctx -> placeTrialButton(ctx.getSource())))
                .then(Commands.m_82127_("exit").executes(ctx -> placeExitPad(ctx.getSource())))
            )
            .then(Commands.m_82127_("library")
                .then(Commands.m_82127_("page").executes(ctx -> placeLibraryPage(ctx.getSource())))
            )
            .then(Commands.m_82127_("mineshaft")
                .then(Commands.m_82127_("exit").executes(ctx -> placeMineshaftExit(ctx.getSource())))
                .then(Commands.m_82127_("chest").executes(ctx -> placeMineshaftChest(ctx.getSource())))
            )
        );

        // /tfdebug structure ...
        root.then(Commands.m_82127_("structure")
            .executes(ctx -> spawnStructure(ctx.getSource()))
            .then(Commands.m_82127_("torch").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.TORCH)))
            .then(Commands.m_82127_("crafting").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.CRAFTING_TABLE)))
            .then(Commands.m_82127_("phantomblocks").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.PHANTOM_BLOCKS)))
            .then(Commands.m_82127_("chest").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.CHEST_EMPTY)))
            .then(Commands.m_82127_("furnace").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.FURNACE)))
            .then(Commands.m_82127_("ladder").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.LADDER)))
            .then(Commands.m_82127_("redstonetorch").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.REDSTONE_TORCH)))
            .then(Commands.m_82127_("ritual").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.REDSTONE_RITUAL)))
            .then(Commands.m_82127_("sign").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.SIGN)))
            .then(Commands.m_82127_("threatening").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.THREATENING_SIGNS)))
            .then(Commands.m_82127_("cross").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.CROSS)))
            .then(Commands.m_82127_("shear").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.SHEAR_WALL)))
            .then(Commands.m_82127_("shave").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.OFFSET_PATCH)))
            .then(Commands.m_82127_("fissure").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.VOID_FISSURE)))
            .then(Commands.m_82127_("bedrock").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.BEDROCK_BLOOM)))
            .then(Commands.m_82127_("tree").executes(ctx -> placeStructure(ctx.getSource(), MicroStructureManager.Variant.TREE_GHOST)))
        );

        // /tfdebug event ...
        root.then(Commands.m_82127_("event")
            .then(Commands.m_82127_("lan").executes(ctx -> triggerLan(ctx.getSource())))
            .then(Commands.m_82127_("fakejoin").executes(ctx -> triggerFakeJoin(ctx.getSource())))
        );

        // /tfdebug sleep ...
        root.then(Commands.m_82127_("sleep")
            .then(Commands.m_82127_("fright").executes(ctx -> sleepFright(ctx.getSource())))
        );

        // /tfdebug calm ...
        root.then(Commands.m_82127_("calm")
            .then(Commands.m_82127_("show").executes(ctx -> calmShow(ctx.getSource())))
            .then(Commands.m_82127_("start").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 60 * 60 * 24 * 10))
                .executes(ctx -> calmStart(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seconds")))
            ))
            .then(Commands.m_82127_("end").executes(ctx -> calmEnd(ctx.getSource())))
        );

        // /tfdebug tension ...
        root.then(Commands.m_82127_("tension")
            .then(Commands.m_82127_("show").executes(ctx -> showTension(ctx.getSource())))
            .then(Commands.m_82127_("poke").executes(ctx -> pokeTension(ctx.getSource())))
        );

        // /tfdebug chance ...
        root.then(Commands.m_82127_("chance")
            .then(Commands.m_82127_("ambient").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                .executes(ctx -> setAmbientChance(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "value")))
            ))
            .then(Commands.m_82127_("apparition").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                .executes(ctx -> setApparitionChance(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "value")))
            ))
            .then(Commands.m_82127_("mimic").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                .executes(ctx -> setMimicChance(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "value")))
            ))
            .then(Commands.m_82127_("reset").executes(ctx -> resetChances(ctx.getSource())))
        );

        // /tfdebug interval ...
        root.then(Commands.m_82127_("interval")
            .then(Commands.m_82127_("rolls").then(Commands.m_82129_("min", IntegerArgumentType.integer(1, 600))
                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 600))
                    .executes(ctx -> setRollInterval(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "min"), IntegerArgumentType.getInteger(ctx, "max")))
                )
            ))
            .then(Commands.m_82127_("reset").executes(ctx -> resetRollInterval(ctx.getSource())))
        );

        // /tfdebug cooldown ...
        root.then(Commands.m_82127_("cooldown")
            .then(Commands.m_82127_("structure")
                .then(Commands.m_82129_("min", IntegerArgumentType.integer(1, 7200))
                    .then(Commands.m_82129_("max", IntegerArgumentType.integer(1, 7200))
                        .executes(ctx -> setStructureCooldown(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "min"), IntegerArgumentType.getInteger(ctx, "max")))
                    )
                )
            )
            .then(Commands.m_82127_("reset")
                .executes(ctx -> resetStructureCooldown(ctx.getSource()))
            )
            .then(Commands.m_82127_("show")
                .executes(ctx -> showStructureCooldowns(ctx.getSource()))
            )
            .then(Commands.m_82127_("clear")
                .executes(ctx -> clearStructureCooldowns(ctx.getSource()))
            )
            .then(Commands.m_82127_("global")
                .executes(ctx -> resetGlobalCooldown(ctx.getSource()))
            )
        );

        // /tfdebug consent ...
        root.then(Commands.m_82127_("consent")
            .then(Commands.m_82127_("agree").executes(ctx -> consentAgree(ctx.getSource())))
            .then(Commands.m_82127_("decline").executes(ctx -> consentDecline(ctx.getSource())))
        );

        // Registration builds the node tree from the builder as it stands at this point, so any
        // then() added to root after this call would not reach the dispatcher; keep new groups
        // above this line.
        dispatcher.register(root);
    }

    // /tfdebug sleep fright
    private static int sleepFright(CommandSourceStack src) {
        ServerPlayer sp;
        // Resolving the player throws CommandSyntaxException when the source is not a player, for
        // example the server console or a command block; every handler that needs a player catches
        // it, replies "Must be a player." and returns 0 before touching any manager.
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        // The reply states the fright is set up for the player's next sleep rather than run now,
        // so the command succeeds even if the player never sleeps afterwards.
        ServerEvents.forceSleepFright(sp);
        src.m_288197_(() -> Component.m_237113_("Next sleep will trigger a fright."), true);
        return 1;
    }

    /**
     * Returns 1 only when debugMobAssault reports true; the same boolean chooses both the reply
     * text and the result, so a false result means no suitable mob was found near the caller.
     */
    private static int ambientMobAssault(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        // Managers.AMBIENT is a static field that can still be null, and this check comes before
        // any call on it; the four handlers that follow repeat the same order: player, then
        // manager, then action.
        if (Managers.AMBIENT == null) { src.m_81352_(Component.m_237113_("Ambient manager not initialized.")); return 0; }
        boolean ok = Managers.AMBIENT.debugMobAssault(sp);
        src.m_288197_(() -> Component.m_237113_(ok ? "Triggered mob assault." : "No valid mob found nearby."), true);
        return ok ? 1 : 0;
    }

    /**
     * A false result from debugTextureBlink is reported as the player already being invisible, so
     * running it twice in a row can fail the second time until the first effect wears off.
     */
    private static int ambientTextureBlink(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        if (Managers.AMBIENT == null) { src.m_81352_(Component.m_237113_("Ambient manager not initialized.")); return 0; }
        boolean ok = Managers.AMBIENT.debugTextureBlink(sp);
        src.m_288197_(() -> Component.m_237113_(ok ? "Triggered texture blink." : "Could not hide player (already invisible)."), true);
        return ok ? 1 : 0;
    }

    /**
     * Succeeds only when debugTorchFlicker returns true, which the reply ties to finding torches
     * near the caller; in an area without torches it returns 0.
     */
    private static int ambientTorchFlicker(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        if (Managers.AMBIENT == null) { src.m_81352_(Component.m_237113_("Ambient manager not initialized.")); return 0; }
        boolean ok = Managers.AMBIENT.debugTorchFlicker(sp);
        src.m_288197_(() -> Component.m_237113_(ok ? "Triggered torch flicker." : "No torches found nearby."), true);
        return ok ? 1 : 0;
    }

    /**
     * Same pattern as the other ambient effect handlers; a false return is reported as no samples
     * being produced, and the command result becomes 0.
     */
    private static int ambientTextureGlitch(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        if (Managers.AMBIENT == null) { src.m_81352_(Component.m_237113_("Ambient manager not initialized.")); return 0; }
        boolean ok = Managers.AMBIENT.debugTextureGlitch(sp);
        src.m_288197_(() -> Component.m_237113_(ok ? "Triggered texture glitch." : "No suitable samples generated."), true);
        return ok ? 1 : 0;
    }

    // /tfdebug calm start <seconds>
    private static int calmStart(CommandSourceStack src, int seconds) {
        MinecraftServer server = src.m_81377_();
        if (server == null) { src.m_81352_(Component.m_237113_("No server.")); return 0; }
        // The config switch is checked before the saved data is fetched, so with world silence
        // disabled nothing is started and the command fails with 0.
        if (!Config.ENABLE_WORLD_SILENCE.get()) { src.m_81352_(Component.m_237113_("World silence disabled in config.")); return 0; }
        // WorldSilenceData.get can return null here, and that case is handled as a failure instead
        // of being dereferenced.
        WorldSilenceData silence = WorldSilenceData.get(server);
        if (silence == null) { src.m_81352_(Component.m_237113_("No silence data.")); return 0; }
        // Converts seconds to game ticks at 20 per second; the L suffix makes the product a long
        // before it is passed on. Example: 90 seconds gives 1800 ticks, and the maximum of 864000
        // seconds gives 17280000 ticks.
        long ticks = seconds * 20L;
        silence.startFor(server, ticks);
        src.m_288197_(() -> Component.m_237113_("Calm started for " + seconds + "s."), true);
        return 1;
    }

    // /tfdebug calm end
    private static int calmEnd(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        if (server == null) { src.m_81352_(Component.m_237113_("No server.")); return 0; }
        if (!Config.ENABLE_WORLD_SILENCE.get()) { src.m_81352_(Component.m_237113_("World silence disabled in config.")); return 0; }
        WorldSilenceData silence = WorldSilenceData.get(server);
        if (silence == null) { src.m_81352_(Component.m_237113_("No silence data.")); return 0; }
        silence.endNow(server);
        src.m_288197_(() -> Component.m_237113_("Calm ended."), true);
        return 1;
    }

    // /tfdebug calm show
    private static int calmShow(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        if (server == null) { src.m_81352_(Component.m_237113_("No server.")); return 0; }
        // Unlike start and end, a disabled config is not an error here: the status is reported as
        // DISABLED and the command still returns 1.
        if (!Config.ENABLE_WORLD_SILENCE.get()) { src.m_288197_(() -> Component.m_237113_("Calm: DISABLED in config."), false); return 1; }
        WorldSilenceData silence = WorldSilenceData.get(server);
        // Missing silence data counts as inactive, and until falls back to 0, but that value is
        // never shown because the tick suffix is added only when active.
        boolean active = silence != null && silence.isSilenceActive(server);
        long until = silence != null ? silence.getSilenceUntil(server) : 0L;
        // Example output: "Calm: ACTIVE until tick 48000" while active, or just "Calm: INACTIVE"
        // otherwise.
        src.m_288197_(() -> Component.m_237113_("Calm: " + (active ? "ACTIVE" : "INACTIVE") + (active ? (" until tick " + until) : "")), false);
        return 1;
    }

    /**
     * Forces a tormentor spawn for the caller and always returns 1 once the manager exists; the
     * reply does not confirm that anything actually spawned.
     */
    private static int spawnTormentor(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TORMENTOR == null) {
            src.m_81352_(Component.m_237113_("Tormentor manager not initialized."));
            return 0;
        }
        // Passes the same server tick value that tpNearLureEntrance stores as now, so the manager
        // can time the spawn against the server clock.
        Managers.TORMENTOR.forceSpawnFor(sp, sp.f_8924_.m_129921_());
        src.m_288197_(() -> Component.m_237113_("Tormentor spawned (caves only)."), true);
        return 1;
    }

    /**
     * Works exactly like placeStructure, calling debugPlaceVariant with the given variant; it
     * differs only in wording its replies as an anomaly.
     */
    private static int placeAnomaly(CommandSourceStack src, MicroStructureManager.Variant variant) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.MICRO == null) {
            src.m_81352_(Component.m_237113_("Micro manager not initialized."));
            return 0;
        }
        boolean ok = Managers.MICRO.debugPlaceVariant(sp, variant);
        if (ok) src.m_288197_(() -> Component.m_237113_("Anomaly placed: " + variant), true);
        else src.m_81352_(Component.m_237113_("Failed to place anomaly here."));
        return ok ? 1 : 0;
    }

    /**
     * Every "structure <word>" literal ends up here with a fixed variant. The typed words do not
     * always match the constant names (shave maps to OFFSET_PATCH, bedrock to BEDROCK_BLOOM, tree
     * to TREE_GHOST), and the reply prints the constant name, not the typed word.
     */
    private static int placeStructure(CommandSourceStack src, MicroStructureManager.Variant variant) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.MICRO == null) {
            src.m_81352_(Component.m_237113_("Micro manager not initialized."));
            return 0;
        }
        // On false the reply goes out as an error and the result is 0; the variant is printed only
        // on success.
        boolean ok = Managers.MICRO.debugPlaceVariant(sp, variant);
        if (ok) src.m_288197_(() -> Component.m_237113_("Structure placed: " + variant), true);
        else src.m_81352_(Component.m_237113_("Failed to place structure here."));
        return ok ? 1 : 0;
    }

    /**
     * Needs only the server, not a player, so it also runs from the console; it returns 1 whenever
     * a server is present.
     */
    private static int triggerLan(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        if (server == null) { src.m_81352_(Component.m_237113_("No server.")); return 0; }
        ServerEvents.debugOpenLan(server);
        src.m_288197_(() -> Component.m_237113_("LAN open triggered."), true);
        return 1;
    }

    /**
     * Also runs without a player. The reply says the join is scheduled, so its effect comes after
     * this command returns, and the result is 1 whatever happens later.
     */
    private static int triggerFakeJoin(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        if (server == null) { src.m_81352_(Component.m_237113_("No server.")); return 0; }
        ServerEvents.debugFakeJoinSoon(server);
        src.m_288197_(() -> Component.m_237113_("Fake join scheduled."), true);
        return 1;
    }

    // Hunt debug helpers
    private static int huntTrigger(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        boolean ok = ServerEvents.triggerHuntEvent(sp);
        if (ok) src.m_288197_(() -> Component.m_237113_("Hunt event triggered."), true);
        else src.m_81352_(Component.m_237113_("Hunt already active or on cooldown."));
        return ok ? 1 : 0;
    }

    /**
     * Reads four separate values from ServerEvents and merges them into one line. The state label
     * gives an active hunt priority over a cooldown, so a hunt that is active while cooldown is
     * above 0 still shows ACTIVE.
     */
    private static int huntStatus(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Integer step = ServerEvents.getHuntEventStep(sp);
        long until = ServerEvents.huntEventTimeUntilNext(sp);
        long cd = ServerEvents.huntEventCooldownRemaining(sp);
        boolean active = ServerEvents.isHuntEventActive(sp);
        // Tick counts are divided by 20 using integer division, so they round down: 39 ticks until
        // the next hunt shows nextIn=1s, and 19 ticks shows 0s. A null step prints "-".
        Component msg = Component.m_237113_(String.format(
            "Hunt status: %s step=%s nextIn=%ds cooldown=%ds",
            active ? "ACTIVE" : (cd > 0 ? "COOLDOWN" : "IDLE"),
            step == null ? "-" : step.toString(),
            until / 20,
            cd / 20
        ));
        src.m_288197_(() -> msg, false);
        return 1;
    }

    /**
     * forceEndHunt with false reports whether a hunt was running; when none was, the command
     * replies with an error and returns 0.
     */
    private static int huntCancel(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        boolean had = ServerEvents.forceEndHunt(sp, false);
        if (had) src.m_288197_(() -> Component.m_237113_("Hunt event canceled."), true);
        else src.m_81352_(Component.m_237113_("No hunt active."));
        return had ? 1 : 0;
    }

    /**
     * Clears the caller's hunt cooldown through forceEndHunt with true, and returns 1 whether or
     * not a cooldown existed.
     */
    private static int huntCooldown(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        // The remaining cooldown is read before the clear, so the reply describes the state as it
        // was; reading it afterwards would always show zero and always report "not on cooldown".
        long remaining = ServerEvents.huntEventCooldownRemaining(sp);
        ServerEvents.forceEndHunt(sp, true);
        if (remaining > 0) {
            src.m_288197_(() -> Component.m_237113_("Hunt cooldown cleared."), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("Hunt was not on cooldown."), false);
        }
        return 1;
    }

    /**
     * Fails with 0 when the lure manager is missing or when debugPlaceExitNear returns false,
     * which the reply explains as not being in the lure or finding no valid spot.
     */
    private static int placeExitPad(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.LUREDIM == null) {
            src.m_81352_(Component.m_237113_("Lure manager not initialized."));
            return 0;
        }
        boolean ok = Managers.LUREDIM.debugPlaceExitNear(sp);
        if (ok) src.m_288197_(() -> Component.m_237113_("Placed an exit pad near you."), true);
        else src.m_81352_(Component.m_237113_("Failed to place an exit here (not in lure or no valid spot)."));
        return ok ? 1 : 0;
    }

    /**
     * Lets the lure manager pick or create a lure target near the caller in the level held in ow,
     * then teleports the caller to the surface a short distance in front of that target.
     */
    private static int tpNearLureEntrance(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        // Only the MICRO manager is needed here, even though the action concerns the lure, because
        // MICRO is the one that schedules the lure target.
        if (Managers.MICRO == null) { src.m_81352_(Component.m_237113_("Micro manager not initialized.")); return 0; }
        ServerLevel ow = sp.f_8924_.m_129783_();
        if (ow == null) { src.m_81352_(Component.m_237113_("Overworld not available.")); return 0; }
        // The player's own random source, the current server tick and the player's block position
        // are passed together, so the target is chosen relative to where the caller stands right
        // now.
        var random = sp.m_217043_();
        long now = sp.f_8924_.m_129921_();
        BlockPos near = sp.m_20183_();
        BlockPos target = Managers.MICRO.scheduleLureForNoteFor(sp, ow, near, random, now);
        // A null target means no lure position could be found or created, and no teleport happens.
        if (target == null) { src.m_81352_(Component.m_237113_("Failed to find or create lure target.")); return 0; }
        // Land 12 blocks short of the target on the player's side, facing it
        double dx = target.m_123341_() - sp.m_20185_();
        double dz = target.m_123343_() - sp.m_20189_();
        // The horizontal offset is turned into a unit direction. The floor of 1.0 on the length
        // avoids dividing by zero when the caller stands on the target's column; in that case ux
        // and uz are 0 and the landing spot is the target column itself.
        double len = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        double ux = dx / len;
        double uz = dz / len;
        // Worked example: caller at x 0, z 0 and target at x 30, z 40 gives length 50, ux 0.6 and
        // uz 0.8, so px = 30 - round(7.2) = 23 and pz = 40 - round(9.6) = 30, a spot 12 blocks
        // back toward the caller.
        int px = target.m_123341_() - (int) Math.round(ux * 12.0);
        int pz = target.m_123343_() - (int) Math.round(uz * 12.0);
        // The landing height is the top of motion-blocking blocks, ignoring leaves, in the same
        // level the player is moved to, so the caller lands on the ground or a roof rather than
        // inside a tree canopy.
        int py = ow.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
        // atan2 gives the angle of the direction vector measured from the x axis; subtracting 90
        // degrees converts it to Minecraft's yaw, where 0 faces positive z. In the example,
        // atan2(40, 30) is about 53.1, so yaw is about -36.9, which faces along (0.6, 0.8) toward
        // the target.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Adding 0.5 centers the caller on the block column, and adding 0.1 lifts them just above
        // the surface block. The final angle argument is read from the player, so only the yaw is
        // changed.
        sp.m_8999_(ow, px + 0.5, py + 0.1, pz + 0.5, yaw, sp.m_146909_());
        src.m_288197_(() -> Component.m_237113_("Teleported near current lure entrance at " + target.m_123341_() + ", " + target.m_123342_() + ", " + target.m_123343_()), true);
        return 1;
    }

    /**
     * Places the trial button pedestal beside the caller; as with the exit pad, a false result is
     * reported as being outside the lure or finding no valid spot.
     */
    private static int placeTrialButton(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.LUREDIM == null) { src.m_81352_(Component.m_237113_("Lure manager not initialized.")); return 0; }
        boolean ok = Managers.LUREDIM.debugPlaceTrialButtonNear(sp);
        if (ok) src.m_288197_(() -> Component.m_237113_("Placed a trial button pedestal near you."), true);
        else src.m_81352_(Component.m_237113_("Failed to place a trial button here (not in lure or no valid spot)."));
        return ok ? 1 : 0;
    }

    /**
     * Needs the LIBRARY manager; the placement only succeeds where the manager accepts the
     * caller's position, which the error text describes as being inside the library.
     */
    private static int placeLibraryPage(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.LIBRARY == null) { src.m_81352_(Component.m_237113_("Library manager not initialized.")); return 0; }
        boolean ok = Managers.LIBRARY.debugPlacePageNear(sp);
        if (ok) src.m_288197_(() -> Component.m_237113_("Placed a library page chest near you."), true);
        else src.m_81352_(Component.m_237113_("Failed to place page (not in library or no valid spot)."));
        return ok ? 1 : 0;
    }

    /**
     * Mirrors placeExitPad but for the mineshaft stage, with its own manager field and null check.
     */
    private static int placeMineshaftExit(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.MINESHAFT == null) { src.m_81352_(Component.m_237113_("Mineshaft manager not initialized.")); return 0; }
        boolean ok = Managers.MINESHAFT.debugPlaceExitNear(sp);
        if (ok) src.m_288197_(() -> Component.m_237113_("Placed a mineshaft exit near you."), true);
        else src.m_81352_(Component.m_237113_("Failed to place exit (not in mineshaft or no valid spot)."));
        return ok ? 1 : 0;
    }

    /**
     * debugPlaceChestNear returns no result that is checked here, so the reply only says a
     * placement was attempted and the command returns 1 even if no chest appears.
     */
    private static int placeMineshaftChest(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.MINESHAFT == null) { src.m_81352_(Component.m_237113_("Mineshaft manager not initialized.")); return 0; }
        Managers.MINESHAFT.debugPlaceChestNear(sp);
        src.m_288197_(() -> Component.m_237113_("Attempted to place a mineshaft chest near you."), true);
        return 1;
    }

    /**
     * Moves the caller into the lure spawn room via the lure manager, passing the player's server
     * along with the player; once the manager exists, it returns 1.
     */
    private static int tpToLure(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.LUREDIM == null) { src.m_81352_(Component.m_237113_("Lure manager not initialized.")); return 0; }
        Managers.LUREDIM.teleportToSpawnRoom(sp.f_8924_, sp);
        src.m_288197_(() -> Component.m_237113_("Teleported to the lure spawn room."), true);
        return 1;
    }

    /**
     * Completes the consent step as accepted. This handler sends no reply of its own, so any
     * message the player sees comes from finishConsent.
     */
    private static int consentAgree(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        ServerEvents.finishConsent(sp, true);
        return 1;
    }

    /**
     * Same as consentAgree except that finishConsent gets false; both return 1 once a player is
     * resolved.
     */
    private static int consentDecline(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        ServerEvents.finishConsent(sp, false);
        return 1;
    }

    /**
     * Spawns through the trial manager's hunter path instead of creating the entity here, then
     * lists every hunter in the caller's level so the tester can see whether a new one actually
     * appeared.
     */
    private static int spawnHunter(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) { src.m_81352_(Component.m_237113_("Trial manager not initialized.")); return 0; }
        Managers.TRIAL_STAGE.spawnHunterForPlayer(sp);
        src.m_288197_(() -> Component.m_237113_("Spawned Hunter using trial spawn event (check debug logs if enabled)."), true);
        listHunters(src, sp);
        return 1;
    }

    /**
     * Looks through the caller's current level only, so hunters in other dimensions are not
     * counted. The accept-all filter means removed or dead entities the level still holds are
     * listed too, together with their flags.
     */
    private static void listHunters(CommandSourceStack src, ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        List<? extends HunterEntity> hunters = level.m_143280_(ModEntities.HUNTER.get(), entity -> true);
        if (hunters.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("§c[DEBUG] No hunters found in dimension!"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§e[DEBUG] Found " + hunters.size() + " hunter(s):"), false);
            // Position and flags are copied into locals on each loop pass so that the reply lambda
            // captures fixed values for that hunter.
            for (HunterEntity hunter : hunters) {
                Vec3 pos = hunter.m_20182_();
                boolean removed = hunter.m_213877_();
                boolean alive = hunter.m_6084_();
                // Only the first 8 characters of the UUID are printed, the part before its first
                // hyphen, which is enough to tell entries apart in chat. The leading section-sign
                // codes set chat colours.
                src.m_288197_(() -> Component.m_237113_(String.format("  §7- UUID: %s, Pos: (%.1f, %.1f, %.1f), Removed: %s, Alive: %s",
                    hunter.m_20148_().toString().substring(0, 8),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    removed, alive)), false);
            }
        }
    }

    /**
     * A read-only variant of spawnHunter's listing step; it needs no manager, so it works even
     * when TRIAL_STAGE is null.
     */
    private static int listHuntersCmd(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        listHunters(src, sp);
        return 1;
    }

    /**
     * Same flow as spawnHunter, using the trial manager's observer spawn and then the observer
     * listing.
     */
    private static int spawnObserver(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) { src.m_81352_(Component.m_237113_("Trial manager not initialized.")); return 0; }
        Managers.TRIAL_STAGE.spawnObserverForPlayer(sp);
        src.m_288197_(() -> Component.m_237113_("Spawned Observer using trial spawn event (check debug logs if enabled)."), true);
        listObservers(src, sp);
        return 1;
    }

    /**
     * Same listing logic as listHunters, applied to the observer entity type, and limited to the
     * caller's current level.
     */
    private static void listObservers(CommandSourceStack src, ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        List<? extends ObserverEntity> observers = level.m_143280_(ModEntities.OBSERVER.get(), entity -> true);
        if (observers.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("§c[DEBUG] No observers found in dimension!"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§e[DEBUG] Found " + observers.size() + " observer(s):"), false);
            for (ObserverEntity ob : observers) {
                Vec3 pos = ob.m_20182_();
                boolean removed = ob.m_213877_();
                boolean alive = ob.m_6084_();
                src.m_288197_(() -> Component.m_237113_(String.format("  §7- UUID: %s, Pos: (%.1f, %.1f, %.1f), Removed: %s, Alive: %s",
                    ob.m_20148_().toString().substring(0, 8),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    removed, alive)), false);
            }
        }
    }

    private static int listObserversCmd(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        listObservers(src, sp);
        return 1;
    }

    /**
     * Lets the stalker manager choose the spawn distance and position; a false result means no
     * spot was found, and in that case no listing is printed.
     */
    private static int spawnStalker(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.STALKER == null) { src.m_81352_(Component.m_237113_("Stalker manager not initialized.")); return 0; }
        if (Managers.STALKER.attemptSpawnStalker(sp)) {
            src.m_288197_(() -> Component.m_237113_("Spawned stalker (random close/far)."), true);
            listStalkers(src, sp);
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("Failed to spawn stalker - no valid position."));
            return 0;
        }
    }

    /**
     * Bypasses the stalker manager and builds the entity here. Because of that, no manager null
     * check is needed, and nothing the manager tracks per player is updated by this spawn.
     */
    private static int spawnStalkerClose(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        // findSpawnPosition returns null when no valid CLOSE position exists near the player, and
        // the command then fails without creating an entity.
        Vec3 spawnPos = StalkerEntity.findSpawnPosition(sp, sp.m_217043_(), StalkerEntity.SpawnDistance.CLOSE);
        if (spawnPos == null) {
            src.m_81352_(Component.m_237113_("Failed to find valid close spawn position."));
            return 0;
        }
        // The stalker is created in the player's level, then given its position, its target player
        // by UUID, its distance mode and its lifetime, all before it is added to that level.
        StalkerEntity stalker = new StalkerEntity(ModEntities.STALKER.get(), sp.m_284548_());
        stalker.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        stalker.setTargetPlayer(sp.m_20148_());
        stalker.setSpawnDistance(StalkerEntity.SpawnDistance.CLOSE);
        // 200 ticks is 10 seconds at 20 ticks per second, a third of the far stalker's 600-tick
        // (30-second) lifetime.
        stalker.setLifetimeTicks(200);
        // Adding the entity is the last step, so it enters the level with its target and lifetime
        // already set.
        sp.m_284548_().m_7967_(stalker);
        src.m_288197_(() -> Component.m_237113_("Spawned close stalker at " + String.format("(%.1f, %.1f, %.1f)", spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_)), true);
        listStalkers(src, sp);
        return 1;
    }

    /**
     * Identical to spawnStalkerClose except that it uses the VERY_FAR distance and a 600-tick
     * lifetime.
     */
    private static int spawnStalkerFar(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Vec3 spawnPos = StalkerEntity.findSpawnPosition(sp, sp.m_217043_(), StalkerEntity.SpawnDistance.VERY_FAR);
        if (spawnPos == null) {
            src.m_81352_(Component.m_237113_("Failed to find valid far spawn position."));
            return 0;
        }
        StalkerEntity stalker = new StalkerEntity(ModEntities.STALKER.get(), sp.m_284548_());
        stalker.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        stalker.setTargetPlayer(sp.m_20148_());
        stalker.setSpawnDistance(StalkerEntity.SpawnDistance.VERY_FAR);
        stalker.setLifetimeTicks(600);
        sp.m_284548_().m_7967_(stalker);
        src.m_288197_(() -> Component.m_237113_("Spawned far stalker at " + String.format("(%.1f, %.1f, %.1f)", spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_)), true);
        listStalkers(src, sp);
        return 1;
    }

    /**
     * Extends the shared listing format with the target player's name and age over lifetime, so a
     * tester can watch a stalker approach its despawn; for example "Age: 150/200" means 50 ticks
     * remain.
     */
    private static void listStalkers(CommandSourceStack src, ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        List<? extends StalkerEntity> stalkers = level.m_143280_(ModEntities.STALKER.get(), entity -> true);
        if (stalkers.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("§c[DEBUG] No stalkers found in dimension!"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§e[DEBUG] Found " + stalkers.size() + " stalker(s):"), false);
            for (StalkerEntity stalker : stalkers) {
                Vec3 pos = stalker.m_20182_();
                boolean removed = stalker.m_213877_();
                boolean alive = stalker.m_6084_();
                // getTargetPlayer can return null, for instance when no target has been set; the
                // line then prints "None" rather than a name.
                ServerPlayer targetPlayer = stalker.getTargetPlayer();
                int age = stalker.getAgeTicks();
                int lifetime = stalker.getLifetimeTicks();
                src.m_288197_(() -> Component.m_237113_(String.format("  §7- UUID: %s, Pos: (%.1f, %.1f, %.1f), Target: %s, Age: %d/%d, Removed: %s, Alive: %s",
                    stalker.m_20148_().toString().substring(0, 8),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    targetPlayer != null ? targetPlayer.m_7755_().getString() : "None",
                    age, lifetime,
                    removed, alive)), false);
            }
        }
    }

    private static int listStalkersCmd(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        listStalkers(src, sp);
        return 1;
    }

    /**
     * Removes every stalker in the caller's level, including ones that target other players, but
     * resets stored stalker data only for the caller's UUID.
     */
    private static int clearStalkersCmd(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        ServerLevel level = (ServerLevel) sp.m_9236_();
        List<? extends StalkerEntity> stalkers = level.m_143280_(ModEntities.STALKER.get(), entity -> true);
        int removed = 0;
        for (StalkerEntity stalker : stalkers) {
            // Each entity in the fetched list is removed while looping over that list, so removed
            // ends up equal to the list's size.
            stalker.m_146870_();
            removed++;
        }
        // The entities are removed even when the manager is null; only the per-player data reset
        // depends on the manager being present.
        if (Managers.STALKER != null) {
            Managers.STALKER.resetPlayerData(sp.m_20148_());
        }
        // removed is changed inside the loop, so an effectively final copy is made for the reply
        // lambda to capture.
        int finalRemoved = removed;
        src.m_288197_(() -> Component.m_237113_("§e[DEBUG] Removed " + finalRemoved + " stalker(s) and reset player data."), true);
        return 1;
    }

    /**
     * Plays one sound to the caller only. It uses the given id when one is supplied, or otherwise
     * a random entry from the caller's ambient pool.
     */
    private static int playAmbient(CommandSourceStack src, String soundStr) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        ResourceLocation chosen;
        // A null or blank string selects the random pool branch instead of parsing an id.
        if (soundStr != null && !soundStr.isBlank()) {
            // Parentheses are stripped before parsing, so "(ambient.cave)" becomes "ambient.cave",
            // and an id with no namespace gets "minecraft:" added in front.
            String raw = soundStr.trim().replace("(", "").replace(")", "");
            if (!raw.contains(":")) raw = "minecraft:" + raw;
            ResourceLocation rl = ResourceLocation.m_135820_(raw);
            // The parse can return null for malformed text, and a well-formed id must also be
            // present in the sound event registry; either failure ends the command with 0.
            if (rl == null || !ForgeRegistries.SOUND_EVENTS.containsKey(rl)) {
                src.m_81352_(Component.m_237113_("Invalid or unknown sound id: " + raw));
                return 0;
            }
            chosen = rl;
        } else {
            List<ResourceLocation> pool = Pools.getAmbientSoundPool(sp);
            if (pool.isEmpty()) { src.m_81352_(Component.m_237113_("No ambient sounds available in pool.")); return 0; }
            // Picks a uniform random index below the pool size, so a pool of 5 yields indices
            // 0..4; an empty pool is rejected before this point because a bound of 0 cannot be
            // used.
            chosen = pool.get(sp.m_217043_().m_188503_(pool.size()));
        }
        // Positional sound 4 blocks behind the player's head
        Vec3 at = sp.m_20182_().m_82520_(0.0, sp.m_20192_(), 0.0).m_82549_(sp.m_20154_().m_82490_(-4.0));
        float volume = 1.0f; float pitch = 1.0f;
        // PacketDistributor.PLAYER sends the packet to this one player only, so other players
        // nearby hear nothing.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CPositionalSoundPacket(chosen, at.f_82479_, at.f_82480_, at.f_82481_, volume, pitch, SoundSource.AMBIENT));
        src.m_288197_(() -> Component.m_237113_("Played ambient sound " + chosen), true);
        return 1;
    }

    /**
     * Plays a sound at full volume 2.0 in the MASTER category at the caller's own head. Ids
     * without a namespace default to "theforgotten:" here, whereas ambient pool defaults to
     * "minecraft:". An id with a colon has to be typed in quotes, because Brigadier's unquoted
     * string argument does not accept ':'.
     */
    private static int ambientHere(CommandSourceStack src, String soundStr) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        String raw = soundStr.trim().replace("(", "").replace(")", "");
        if (!raw.contains(":")) raw = "theforgotten:" + raw;
        ResourceLocation rl = ResourceLocation.m_135820_(raw);
        if (rl == null || !ForgeRegistries.SOUND_EVENTS.containsKey(rl)) {
            src.m_81352_(Component.m_237113_("Invalid or unknown sound id: " + raw));
            return 0;
        }
        // Play exactly at the caller's head position
        Vec3 at = sp.m_20182_().m_82520_(0.0, sp.m_20192_(), 0.0);
        // Volume 2.0 combined with the MASTER category differs from playAmbient's 1.0 and AMBIENT
        // category, so this sound still plays when the player has turned the ambient volume slider
        // down.
        float volume = 2.0f; float pitch = 1.0f;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CPositionalSoundPacket(rl, at.f_82479_, at.f_82480_, at.f_82481_, volume, pitch, SoundSource.MASTER));
        src.m_288197_(() -> Component.m_237113_("Played HERE: " + rl), true);
        return 1;
    }

    /**
     * Hands off to the ambient manager's debug sequence and returns 1 without checking whether
     * that manager is set.
     */
    private static int ambientRandom(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.AMBIENT.debugRandomSequence(sp);
        src.m_288197_(() -> Component.m_237113_("Queued random ambient sequence."), true);
        return 1;
    }

    /**
     * The argument already limits count to 1..8, and the Math.max keeps both the queued count and
     * the echoed count at least 1.
     */
    private static int ambientBreaks(CommandSourceStack src, int count) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.AMBIENT.playBlockBreakSequence(sp, Math.max(1, count));
        src.m_288197_(() -> Component.m_237113_("Queued block break sequence x" + Math.max(1, count)), true);
        return 1;
    }

    /**
     * The "sprint" literal follows the count, as in "steps 6 sprint", and selects the sprint
     * variant; the count is kept at 3 or more, matching the argument's lower bound.
     */
    private static int ambientSteps(CommandSourceStack src, int count, boolean sprint) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.AMBIENT.playFootstepsSequence(sp, Math.max(3, count), sprint);
        src.m_288197_(() -> Component.m_237113_("Queued footsteps sequence x" + Math.max(3, count) + (sprint ? " (sprint)" : "")), true);
        return 1;
    }

    /**
     * Checks the ambient manager before queuing, then fetches the registered breath sound before
     * calling debugBreath.
     */
    private static int ambientBreath(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.AMBIENT == null) { src.m_81352_(Component.m_237113_("Ambient manager not initialized.")); return 0; }
        ModSounds.AMBIENT_BREATH.get();
        Managers.AMBIENT.debugBreath(sp);
        src.m_288197_(() -> Component.m_237113_("Queued breath behind you."), true);
        return 1;
    }

    /**
     * Queues the surface mob illusion above the caller through the ambient manager and always
     * returns 1 once a player is resolved.
     */
    private static int ambientSurface(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.AMBIENT.playSurfaceMobAbove(sp);
        src.m_288197_(() -> Component.m_237113_("Queued surface mob illusion above you."), true);
        return 1;
    }

    /**
     * Parses the id the same way as playAmbient, including the "minecraft:" default namespace, and
     * then gives it to the ambient manager rather than sending a packet from this class.
     */
    private static int ambientPool(CommandSourceStack src, String soundStr) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        String raw = soundStr.trim().replace("(", "").replace(")", "");
        if (!raw.contains(":")) raw = "minecraft:" + raw;
        ResourceLocation rl = ResourceLocation.m_135820_(raw);
        if (rl == null || !ForgeRegistries.SOUND_EVENTS.containsKey(rl)) {
            src.m_81352_(Component.m_237113_("Invalid or unknown sound id: " + raw));
            return 0;
        }
        Managers.AMBIENT.playPoolAmbient(sp, rl);
        src.m_288197_(() -> Component.m_237113_("Queued pool ambient: " + rl), true);
        return 1;
    }

    /**
     * The final flag of spawnTest is false here and true in spawnApparitionMimic; that flag is the
     * only difference between the two commands.
     */
    private static int spawnApparition(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.APPARITIONS.spawnTest(sp, sp.f_8924_.m_129921_(), false);
        src.m_288197_(() -> Component.m_237113_("Requested apparition test."), true);
        return 1;
    }

    private static int spawnApparitionMimic(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.APPARITIONS.spawnTest(sp, sp.f_8924_.m_129921_(), true);
        src.m_288197_(() -> Component.m_237113_("Requested apparition mimic test."), true);
        return 1;
    }

    /**
     * Uses a separate spawnBehind path; the reply admits that nothing may appear when no valid
     * spot is found, yet the command still returns 1.
     */
    private static int spawnApparitionBehind(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        Managers.APPARITIONS.spawnBehind(sp, sp.f_8924_.m_129921_(), true);
        src.m_288197_(() -> Component.m_237113_("Requested apparition behind spawn (if valid spot found)."), true);
        return 1;
    }

    /**
     * Runs with a bare "structure" and no variant word: trySpawnNear picks what to place, and a
     * false result is reported as no valid spot and returns 0.
     */
    private static int spawnStructure(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        boolean ok = Managers.MICRO.trySpawnNear(sp, sp.f_8924_.m_129921_());
        src.m_288197_(() -> Component.m_237113_(ok ? "Structure test spawned." : "No valid spot found."), true);
        return ok ? 1 : 0;
    }

    /**
     * The value arrives already limited to 0.0..1.0, and this handler stores it in RuntimeTuning
     * without needing a player, so it also works from the console.
     */
    private static int setAmbientChance(CommandSourceStack src, double value) {
        RuntimeTuning.setAmbientChance(value);
        src.m_288197_(() -> Component.m_237113_("Ambient chance set to " + value), true);
        return 1;
    }
    private static int setApparitionChance(CommandSourceStack src, double value) {
        RuntimeTuning.setApparitionChance(value);
        src.m_288197_(() -> Component.m_237113_("Apparition chance set to " + value), true);
        return 1;
    }
    private static int setMimicChance(CommandSourceStack src, double value) {
        RuntimeTuning.setApparitionMimicChance(value);
        src.m_288197_(() -> Component.m_237113_("Mimic chance set to " + value), true);
        return 1;
    }
    /**
     * Passes null to each of the three setters, which the reply describes as returning those
     * chances to their config values.
     */
    private static int resetChances(CommandSourceStack src) {
        RuntimeTuning.setAmbientChance(null);
        RuntimeTuning.setApparitionChance(null);
        RuntimeTuning.setApparitionMimicChance(null);
        src.m_288197_(() -> Component.m_237113_("Chances reset to config."), true);
        return 1;
    }

    /**
     * Sets the player roll interval in seconds; the two arguments may be given in either order.
     */
    private static int setRollInterval(CommandSourceStack src, int min, int max) {
        // Swaps the values when they are given reversed, so "rolls 30 10" stores 10..30; equal
        // values give a fixed interval.
        if (max < min) { int tmp = min; min = max; max = tmp; }
        RuntimeTuning.setPlayerRollInterval(min, max);
        // min and max may have been swapped above, so they are not effectively final; these copies
        // exist for the reply lambda to capture.
        int fmin = min; int fmax = max;
        src.m_288197_(() -> Component.m_237113_("Player roll interval set to " + fmin + ".." + fmax + " seconds"), true);
        return 1;
    }

    private static int resetRollInterval(CommandSourceStack src) {
        RuntimeTuning.setPlayerRollInterval(null, null);
        src.m_288197_(() -> Component.m_237113_("Player roll interval reset to config."), true);
        return 1;
    }

    /**
     * Same swap and copy pattern as setRollInterval, with a wider range of 1..7200 seconds.
     */
    private static int setStructureCooldown(CommandSourceStack src, int min, int max) {
        if (max < min) { int tmp = min; min = max; max = tmp; }
        RuntimeTuning.setStructureCooldown(min, max);
        int fmin = min; int fmax = max;
        src.m_288197_(() -> Component.m_237113_("Structure cooldown set to " + fmin + ".." + fmax + " seconds"), true);
        return 1;
    }

    /**
     * Passes null for both bounds, which the reply describes as returning the structure cooldown
     * to its config value.
     */
    private static int resetStructureCooldown(CommandSourceStack src) {
        RuntimeTuning.setStructureCooldown(null, null);
        src.m_288197_(() -> Component.m_237113_("Structure cooldown reset to config."), true);
        return 1;
    }

    /**
     * Clears the global event cooldown only for the caller's UUID; other players keep their
     * cooldowns.
     */
    private static int resetGlobalCooldown(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.GLOBAL_EVENT_CD != null) {
            Managers.GLOBAL_EVENT_CD.clear(sp.m_20148_());
            src.m_288197_(() -> Component.m_237113_("Global event cooldown cleared for you."), true);
            return 1;
        } else {
            src.m_81352_(Component.m_237113_("Global cooldown manager not initialized."));
            return 0;
        }
    }

    /**
     * Shows the caller's tension state; sustain is printed as true whenever aboveMinSinceTick is 0
     * or more, so a negative value reads as not sustained.
     */
    private static int showTension(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        TensionManager.TensionState state = Managers.TENSION.state(sp);
        // The tension value is formatted to one decimal place, and nextRoll is printed as a raw
        // tick number, not converted to seconds.
        src.m_288197_(() -> Component.m_237113_(String.format("Tension=%.1f sustain=%s nextRoll=%d",
            state.tension,
            state.aboveMinSinceTick >= 0,
            state.nextRollTick
        )), false);
        return 1;
    }

    /**
     * Changes the tension field of the object returned by state(sp) directly instead of going
     * through a setter.
     */
    private static int pokeTension(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        TensionManager.TensionState state = Managers.TENSION.state(sp);
        // Adds 15 and caps the result at 100, so 40 becomes 55 and 92 becomes 100 rather than 107.
        state.tension = Math.min(100.0, state.tension + 15.0);
        src.m_288197_(() -> Component.m_237113_("Tension poked by +15"), true);
        return 1;
    }
    
    /**
     * Sets the caller's stored trial stage and then teleports them into it, so a tester can skip
     * straight to any stage.
     */
    private static int setTrialStage(CommandSourceStack src, int stage) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) {
            src.m_81352_(Component.m_237113_("Trial stage manager not initialized."));
            return 0;
        }
        // The command tree only ever passes 1, 2 or 3, in that order mapping to CORRIDOR, LIBRARY
        // and MINESHAFT; the null default covers any other number.
        TrialStageManager.TrialStage targetStage = switch (stage) {
            case 1 -> TrialStageManager.TrialStage.CORRIDOR;
            case 2 -> TrialStageManager.TrialStage.LIBRARY;
            case 3 -> TrialStageManager.TrialStage.MINESHAFT;
            default -> null;
        };
        if (targetStage == null) {
            src.m_81352_(Component.m_237113_("Invalid stage. Use 1, 2, or 3."));
            return 0;
        }
        // The stage is recorded before the teleport, so when teleportToStage runs the caller is
        // already at the target stage.
        Managers.TRIAL_STAGE.setPlayerStage(sp, targetStage);
        Managers.TRIAL_STAGE.teleportToStage(sp, targetStage);
        src.m_288197_(() -> Component.m_237113_("§6Teleported to trial stage " + stage + ": " + targetStage.displayName), true);
        return 1;
    }

    /**
     * Clears the caller's trial progress and does not teleport them; the reply points to "trial
     * stage 1" as the way to start again.
     */
    private static int resetTrial(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) {
            src.m_81352_(Component.m_237113_("Trial stage manager not initialized."));
            return 0;
        }
        Managers.TRIAL_STAGE.resetPlayerProgress(sp);
        src.m_288197_(() -> Component.m_237113_("§6Trial progress reset. Use /tfdebug trial stage 1 to restart."), true);
        return 1;
    }

    private static int completeTrial(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) {
            src.m_81352_(Component.m_237113_("Trial stage manager not initialized."));
            return 0;
        }
        // The current stage is read before advanceStage runs, so the reply names the stage being
        // left, not the one entered.
        TrialStageManager.TrialStage currentStage = Managers.TRIAL_STAGE.getPlayerStage(sp);
        Managers.TRIAL_STAGE.advanceStage(sp);
        src.m_288197_(() -> Component.m_237113_("§aAdvanced from " + currentStage.displayName), true);
        return 1;
    }

    /**
     * Combines the stage from the trial manager with the button count and escaped flag from
     * PlayerFlags into one reply broken into lines with "\n".
     */
    private static int trialStatus(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.TRIAL_STAGE == null) {
            src.m_81352_(Component.m_237113_("Trial stage manager not initialized."));
            return 0;
        }
        TrialStageManager.TrialStage stage = Managers.TRIAL_STAGE.getPlayerStage(sp);
        int progress = PlayerFlags.getTrialPressedCount(sp);
        boolean escaped = PlayerFlags.isEscaped(sp);
        src.m_288197_(() -> Component.m_237113_(String.format("§6Trial Status:\n§7Current Stage: %s\n§7Progress: %d\n§7Escaped: %s",
            stage.displayName,
            progress,
            escaped
        )), false);
        return 1;
    }

    private static int showStructureCooldowns(CommandSourceStack src) {
        // The player lookup result is discarded; it is used only to reject non-player sources in
        // the same way as the other handlers.
        try { src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.MICRO == null) {
            src.m_81352_(Component.m_237113_("Micro structure manager not initialized."));
            return 0;
        }
        // These four lines are fixed text; nothing here reads cooldown values from the manager.
        src.m_288197_(() -> Component.m_237113_("§6Structure cooldowns feature active"), false);
        src.m_288197_(() -> Component.m_237113_("§7Common variants: 30s cooldown"), false);
        src.m_288197_(() -> Component.m_237113_("§7Rare variants: 60s cooldown"), false);
        src.m_288197_(() -> Component.m_237113_("§7Anomaly variants: 90s cooldown"), false);
        return 1;
    }

    private static int clearStructureCooldowns(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        // The clear is keyed by the caller's UUID, so other players' variant cooldowns are
        // unchanged.
        if (Managers.MICRO != null) Managers.MICRO.clearVariantCooldowns(sp.m_20148_());
        src.m_288197_(() -> Component.m_237113_("§6Structure cooldowns cleared for testing"), false);
        return 1;
    }

    // Paranoia debug commands
    private static int getParanoiaLevel(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        int level = Managers.PARANOIA.getParanoiaLevel(sp);
        src.m_288197_(() -> Component.m_237113_("§6Paranoia Level: §e" + level + "/100"), false);
        return 1;
    }

    /**
     * The level arrives already limited to 0..100 by its argument, and the reply echoes the value
     * that was requested.
     */
    private static int setParanoiaLevel(CommandSourceStack src, int level) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        Managers.PARANOIA.setParanoiaLevel(sp, level);
        src.m_288197_(() -> Component.m_237113_("§6Paranoia level set to: §e" + level + "/100"), false);
        return 1;
    }

    private static int triggerParanoiaEvent(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        // Passes a tick value reached through the player's level and its server; the environmental
        // and illusion triggers below use the same chain.
        Managers.PARANOIA.triggerParanoiaEvent(sp, sp.m_284548_().m_7654_().m_129921_());
        src.m_288197_(() -> Component.m_237113_("§6Paranoia event triggered for testing"), false);
        return 1;
    }

    /**
     * Same flow as triggerParanoiaEvent, but it calls the environmental-change path of the
     * paranoia manager.
     */
    private static int triggerEnvironmentalChange(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        Managers.PARANOIA.triggerEnvironmentalChange(sp, sp.m_284548_().m_7654_().m_129921_());
        src.m_288197_(() -> Component.m_237113_("§6Environmental paranoia change triggered"), false);
        return 1;
    }

    /**
     * Same flow again, routed to the block illusion path; it returns 1 whether or not an illusion
     * was actually shown.
     */
    private static int triggerBlockIllusion(CommandSourceStack src) {
        ServerPlayer sp;
        try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        Managers.PARANOIA.triggerBlockIllusion(sp, sp.m_284548_().m_7654_().m_129921_());
        src.m_288197_(() -> Component.m_237113_("§6Block illusion triggered"), false);
        return 1;
    }

    /**
     * Calls clearForPlayer for the caller only; other players' paranoia data stays unchanged.
     */
    private static int clearParanoiaData(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        Managers.PARANOIA.clearForPlayer(sp);
        src.m_288197_(() -> Component.m_237113_("§6Paranoia data cleared for player"), false);
        return 1;
    }

    private static int getParanoiaStatus(CommandSourceStack src) {
        ServerPlayer sp; try { sp = src.m_81375_(); } catch (CommandSyntaxException ex) {
            src.m_81352_(Component.m_237113_("Must be a player.")); return 0;
        }
        if (Managers.PARANOIA == null) {
            src.m_81352_(Component.m_237113_("Paranoia manager not initialized."));
            return 0;
        }
        int level = Managers.PARANOIA.getParanoiaLevel(sp);
        // The enabled flag is read from config on its own line, so the status can show a stored
        // level even while the system is switched off.
        boolean enabled = Config.PARANOIA_ENABLED.get();
        src.m_288197_(() -> Component.m_237113_("§6Paranoia System Status:"), false);
        src.m_288197_(() -> Component.m_237113_("§7Enabled: " + (enabled ? "§aYes" : "§cNo")), false);
        src.m_288197_(() -> Component.m_237113_("§7Your Level: §e" + level + "/100"), false);
        // Config chances are fractions multiplied by 100 for display, so 0.05 prints as 5.0%;
        // double arithmetic can leave long decimals for some inputs.
        src.m_288197_(() -> Component.m_237113_("§7Environmental Chance: §e" + (Config.PARANOIA_ENVIRONMENTAL_CHANCE.get() * 100.0) + "%"), false);
        src.m_288197_(() -> Component.m_237113_("§7Illusion Chance: §e" + (Config.PARANOIA_ILLUSION_CHANCE.get() * 100.0) + "%"), false);
        return 1;
    }
}
