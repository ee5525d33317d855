package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.init.ModResources;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2COpenToLanPacket;
import net.cysario.theforgotten.network.S2CStartLoopSoundPacket;
import net.cysario.theforgotten.network.S2CStopLoopSoundPacket;

import org.slf4j.Logger;

/**
 * The server side's link to the game: creates the managers when the server starts and drops them
 * when it stops, ticks them, runs the per-player automatic rolls, and feeds them the player, chunk
 * and block events. It also holds the hunt event, the sleep fright, consent, the LAN and fake-join
 * debug events and the lure hum that DebugCommands and LureDimensionManager call.
 *
 * Every manager that schedules by time is given the server tick count (m_129921_), the clock
 * AmbientSoundManager, MicroStructureManager and GlobalEventCooldown compare with. All state here
 * is static and lives for one server run.
 */
@Mod.EventBusSubscriber(modid = "theforgotten")
public final class ServerEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    // ---------- Hunt event ----------
    /**
     * One hunt per player. Step 1 is the omen (the Hunter is being brought in), step 2 the stalk
     * (it is in the level, searching), step 3 the chase. nextStepTick is in server ticks.
     */
    private static final class Hunt {
        int step;
        long nextStepTick;
        UUID hunterId;
        ResourceKey<Level> hunterLevel;
        /** False when the hunt took over a Hunter that was already after the player. */
        boolean ownsHunter;
    }

    private static final long HUNT_OMEN_TICKS = 20L * 5;      // 5 seconds to bring the Hunter in
    private static final long HUNT_STALK_TICKS = 20L * 20;    // 20 seconds of searching
    private static final long HUNT_CHASE_TICKS = 20L * 30;    // 30 seconds of chase
    private static final long HUNT_COOLDOWN_TICKS = 20L * 60 * 10; // 10 minutes between hunts

    private static final Map<UUID, Hunt> HUNTS = new HashMap<>();
    private static final Map<UUID, Long> HUNT_COOLDOWN_UNTIL = new HashMap<>();

    // ---------- Sleep fright ----------
    /** Players whose next sleep attempt is a fright, armed by /tfdebug sleep fright. */
    private static final Set<UUID> FRIGHT_ARMED = new HashSet<>();

    // ---------- Fake join ----------
    /** Server ticks at which a fake "joined the game" line is due. */
    private static final List<Long> FAKE_JOINS = new ArrayList<>();
    private static final String[] FAKE_JOIN_NAMES = {
            "Herobrine_", "null", "xX_Watcher_Xx", "Forgotten", "ghost_of_steve",
            "______", "Nobody", "the_last_one", "player1", "IAmStillHere"
    };

    // ---------- Lure hum ----------
    private static final String LURE_HUM_CHANNEL = "lure_hum";
    /** Players whose client was told to play the hum and not yet told to stop. */
    private static final Set<UUID> LURE_HUM_PLAYERS = new HashSet<>();

    /** Guards group teleports against the dimension changes they cause themselves. */
    private static boolean groupTeleporting = false;

    /** ParanoiaManager maintenance runs every 5 minutes. */
    private static final long PARANOIA_MAINTENANCE_INTERVAL = 20L * 60 * 5;
    /** Inventories are checked for trial pages twice a second, and consent rooms as often. */
    private static final long PLAYER_CHECK_INTERVAL = 10L;

    private ServerEvents() {}

    // ============================================================
    // Server lifecycle
    // ============================================================

    /**
     * The config has loaded by now, so managers that read it while being built (such as
     * AmbientSoundManager's static intervals) see the file's values. PLAYER_STATE stays as its
     * private constructor leaves it.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        Managers.GLOBAL_EVENT_CD = new GlobalEventCooldown();
        Managers.TENSION = new TensionManager();
        Managers.AMBIENT = new AmbientSoundManager();
        Managers.APPARITIONS = new ApparitionManager();
        Managers.STALKER = new StalkerManager();
        Managers.MICRO = new MicroStructureManager();
        Managers.LUREDIM = new LureDimensionManager();
        Managers.PARANOIA = new ParanoiaManager();
        Managers.TORMENTOR = new TormentorManager();
        Managers.DIALOGUE = new EntityDialogueManager();
        Managers.WORLD_SILENCE = WorldSilenceData.get(server);
        Managers.TRIAL_STAGE = new TrialStageManager();
        Managers.LIBRARY = new LibraryDimensionManager();
        Managers.MINESHAFT = new MineshaftDimensionManager();
    }

    /**
     * Running hunts end first, while the Hunters' levels still exist; then each manager's own stop
     * hook runs and the fields are cleared.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            endHunt(sp, false);
        }
        if (Managers.MICRO != null) Managers.MICRO.shutdown(server);
        EntityDialogueManager.shutdown();
        if (Managers.PARANOIA != null) Managers.PARANOIA.cleanup();

        HUNTS.clear();
        HUNT_COOLDOWN_UNTIL.clear();
        FRIGHT_ARMED.clear();
        FAKE_JOINS.clear();
        LURE_HUM_PLAYERS.clear();

        Managers.TENSION = null;
        Managers.AMBIENT = null;
        Managers.APPARITIONS = null;
        Managers.STALKER = null;
        Managers.MICRO = null;
        Managers.LUREDIM = null;
        Managers.PARANOIA = null;
        Managers.TORMENTOR = null;
        Managers.DIALOGUE = null;
        Managers.WORLD_SILENCE = null;
        Managers.GLOBAL_EVENT_CD = null;
        Managers.TRIAL_STAGE = null;
        Managers.LIBRARY = null;
        Managers.MINESHAFT = null;
    }

    // ============================================================
    // Server tick
    // ============================================================

    /**
     * Runs after the levels have ticked. Tension goes first, because its update schedules the
     * first roll of a new player. Each manager runs in its own try, so one failure does not stop
     * the others.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null || Managers.TENSION == null) return;
        long now = server.m_129921_();

        safely("tension", () -> Managers.TENSION.tick(server, now));
        safely("ambient", () -> Managers.AMBIENT.tick(server, now));
        safely("apparitions", () -> Managers.APPARITIONS.tick(server, now));
        safely("stalker", () -> Managers.STALKER.tick(server, now));
        safely("micro", () -> Managers.MICRO.tick(server, now));
        safely("paranoia", () -> {
            Managers.PARANOIA.tick(server, now);
            if (now % PARANOIA_MAINTENANCE_INTERVAL == 0) Managers.PARANOIA.performMaintenance(server);
        });
        safely("tormentor", () -> Managers.TORMENTOR.tick(server, now));
        safely("lure", () -> Managers.LUREDIM.tick(server));
        safely("library", () -> Managers.LIBRARY.tick(server));
        safely("mineshaft", () -> Managers.MINESHAFT.tick(server));
        safely("trial", () -> Managers.TRIAL_STAGE.tick(server));

        // The calm window keeps the automatic rolls quiet; the managers' own schedules run on.
        boolean silent = Managers.WORLD_SILENCE != null && Managers.WORLD_SILENCE.isSilenceActive(server);
        // A copy, since a roll may move a player between levels.
        for (ServerPlayer sp : new ArrayList<>(server.m_6846_().m_11314_())) {
            safely("player " + sp.m_36316_().getName(), () -> tickPlayer(sp, now, silent));
        }

        safely("hunts", () -> tickHunts(server, now));
        safely("fake join", () -> tickFakeJoins(server, now));
    }

    private static void tickPlayer(ServerPlayer sp, long now, boolean silent) {
        if (!sp.m_6084_()) return;
        if (now % PLAYER_CHECK_INTERVAL == 0) {
            recordTrialPages(sp);
        }

        // Per-player automatic rolls on TensionManager's schedule (scheduling.rollInterval.*,
        // which /tfdebug interval rolls overrides). A zero nextRollTick means the first update has
        // not scheduled one yet.
        TensionManager.TensionState st = Managers.TENSION.state(sp);
        if (st.nextRollTick <= 0L || now < st.nextRollTick) return;
        Managers.TENSION.scheduleNextRoll(sp, now);
        if (silent) return;

        Managers.AMBIENT.maybePlayFor(sp);
        // A structure needs sustained tension and an expired structure cooldown; only a placement
        // that succeeded starts the next cooldown.
        if (Managers.TENSION.eligibleForStructure(sp, now) && Managers.MICRO.trySpawnNear(sp, now)) {
            Managers.TENSION.markStructureCooldown(sp, now);
        }
    }

    private static void safely(String what, Runnable work) {
        try {
            work.run();
        } catch (Exception e) {
            LOGGER.error("[ServerEvents] Error during {} tick: {}", what, e.getMessage(), e);
        }
    }

    // ============================================================
    // Player lifecycle
    // ============================================================

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (Managers.TRIAL_STAGE != null) Managers.TRIAL_STAGE.loadPlayerStage(sp);
        // A client that joins inside the Lure has no hum yet.
        if (sp.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM)) startLureHum(sp);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.m_20148_();
        // A hunt ends without a cooldown; the player simply left.
        endHunt(sp, false);
        FRIGHT_ARMED.remove(id);
        LURE_HUM_PLAYERS.remove(id);

        if (Managers.TENSION != null) Managers.TENSION.onPlayerLogout(id);
        if (Managers.APPARITIONS != null) Managers.APPARITIONS.onPlayerLogout(id);
        if (Managers.STALKER != null) Managers.STALKER.resetPlayerData(id);
        if (Managers.PARANOIA != null) Managers.PARANOIA.clearForPlayer(sp);
        if (Managers.TORMENTOR != null) Managers.TORMENTOR.onPlayerLogout(id);
        if (Managers.GLOBAL_EVENT_CD != null) Managers.GLOBAL_EVENT_CD.clear(id);
        if (Managers.MICRO != null) Managers.MICRO.onPlayerLogout(id);
        if (Managers.MINESHAFT != null) Managers.MINESHAFT.onPlayerLogout(id);
    }

    /**
     * The game gives a dead player a fresh entity with empty persistent data, so every PlayerFlags
     * root compound (all keys start with "theforgotten_") is copied across. Returning from the End
     * clones too, and the flags are kept then as well.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag from = event.getOriginal().getPersistentData();
        CompoundTag to = event.getEntity().getPersistentData();
        for (String key : from.m_128431_()) {
            if (key.startsWith("theforgotten_")) {
                to.m_128365_(key, from.m_128423_(key).m_6426_());
            }
        }
    }

    /**
     * A player who dies in the Lure before the trial is done is trapped there: the flag set here
     * sends them back into the maze when they respawn. A running hunt ends with its cooldown.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        endHunt(sp, true);
        FRIGHT_ARMED.remove(sp.m_20148_());
        if (Config.TRIAL_ENABLED.get()
                && sp.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM)
                && !PlayerFlags.isTrialComplete(sp)
                && !PlayerFlags.isEscaped(sp)) {
            PlayerFlags.setTrapRespawn(sp, true);
        }
    }

    /**
     * The flag is cleared before the teleport, so it traps one respawn only. A player who respawns
     * anywhere else loses the hum their client may still be playing.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (PlayerFlags.shouldTrapRespawn(sp)) {
            PlayerFlags.setTrapRespawn(sp, false);
            if (Managers.LUREDIM != null) {
                Managers.LUREDIM.teleportToSpawnRoom(sp.f_8924_, sp);
                return;
            }
        }
        if (!sp.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM)) stopLureHum(sp);
    }

    /**
     * Leaving the Lure stops its hum. With multiplay.groupDimensionTeleport on, every other player
     * follows to the mover's spot; the guard keeps their own changes from pulling the group again.
     */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (LureDimensionManager.LURE_DIM.equals(event.getFrom())
                && !LureDimensionManager.LURE_DIM.equals(event.getTo())) {
            stopLureHum(sp);
        }
        if (!Config.GROUP_DIMENSION_TELEPORT.get() || groupTeleporting) return;
        ServerLevel to = sp.f_8924_.m_129880_(event.getTo());
        if (to == null) return;
        List<ServerPlayer> players = new ArrayList<>(sp.f_8924_.m_6846_().m_11314_());
        // Multiplayer only: a lone player has nobody to bring along.
        if (players.size() < 2) return;
        groupTeleporting = true;
        try {
            for (ServerPlayer other : players) {
                if (other == sp || other.m_9236_().m_46472_().equals(event.getTo())) continue;
                other.m_8999_(to, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), other.m_146908_(), other.m_146909_());
            }
        } finally {
            groupTeleporting = false;
        }
    }

    // ============================================================
    // Chunks
    // ============================================================

    /** Only full chunks of server levels reach the managers. */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        if (Managers.LUREDIM != null) Managers.LUREDIM.onChunkLoad(level, chunk);
        if (Managers.MINESHAFT != null) Managers.MINESHAFT.onChunkLoad(level, chunk);
        if (Managers.LIBRARY != null) Managers.LIBRARY.onChunkLoad(level, chunk);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        if (Managers.LUREDIM != null) Managers.LUREDIM.onChunkUnload(level, chunk);
        if (Managers.MINESHAFT != null) Managers.MINESHAFT.onChunkUnload(level, chunk);
        if (Managers.LIBRARY != null) Managers.LIBRARY.onChunkUnload(level, chunk);
        if (Managers.MICRO != null) Managers.MICRO.onChunkUnload(level, chunk);
    }

    // ============================================================
    // Trial progress and settings read here
    // ============================================================

    /**
     * A right-click on a stone button whose base block TrialButtonData registered counts that
     * button once (by the base position). Buttons anywhere else are ordinary buttons.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.TRIAL_ENABLED.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp) || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50124_)) return;
        BlockPos base = pos.m_7495_();
        if (!TrialButtonData.get(level).isValidButton(base)) return;
        // Presses past the required count are still recorded, without a "4/3" line.
        if (PlayerFlags.markTrialButton(sp, base.m_121878_())
                && PlayerFlags.getTrialPressedCount(sp) <= Config.TRIAL_REQUIRED_BUTTONS.get()) {
            sp.m_5661_(Component.m_237113_("§7§o" + PlayerFlags.getTrialPressedCount(sp) + "/"
                    + Config.TRIAL_REQUIRED_BUTTONS.get() + " buttons activated"), true);
        }
    }

    /**
     * Library pages are taken out of chests, which no pickup event reports, so the inventory is
     * read instead: every page the player holds counts once, by the id LibraryDimensionManager
     * wrote (its chest position).
     */
    private static void recordTrialPages(ServerPlayer sp) {
        var items = sp.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_() || !stack.m_41782_()) continue;
            CompoundTag tag = stack.m_41783_();
            if (!tag.m_128471_("trial_page")) continue;
            // Pages past the required count (a chest can hold more) are still recorded, without a "5/4" line.
            if (PlayerFlags.markTrialPage(sp, tag.m_128454_("trial_page_id"))
                    && PlayerFlags.getTrialPageCount(sp) <= LibraryDimensionManager.REQUIRED_PAGES) {
                sp.m_5661_(Component.m_237113_("§7§o" + PlayerFlags.getTrialPageCount(sp) + "/"
                        + LibraryDimensionManager.REQUIRED_PAGES + " pages found"), true);
            }
        }
    }

    /**
     * gameplay.mining.speedLure in the Lure, speedOverworld everywhere else, times speedMarked
     * while the player carries a Lure mark (the mark lives on the server only).
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (player == null) return;
        boolean inLure = player.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM);
        double multiplier = inLure ? Config.MINING_SPEED_LURE.get() : Config.MINING_SPEED_OVERWORLD.get();
        if (player instanceof ServerPlayer sp && PlayerFlags.hasLureMark(sp, sp.m_9236_().m_46467_())) {
            multiplier *= Config.MINING_SPEED_MARKED.get();
        }
        if (multiplier != 1.0) {
            event.setNewSpeed((float) (event.getNewSpeed() * multiplier));
        }
    }

    // ============================================================
    // Sleep fright
    // ============================================================

    /** Arms a fright for the player's next sleep attempt. */
    public static void forceSleepFright(ServerPlayer sp) {
        if (sp == null) return;
        FRIGHT_ARMED.add(sp.m_20148_());
    }

    /**
     * An armed player always gets the fright; anyone else rolls events.sleep.frightChance, except
     * during the calm window. A frightened player does not get to sleep.
     */
    @SubscribeEvent
    public static void onSleepInBed(PlayerSleepInBedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        boolean armed = FRIGHT_ARMED.remove(sp.m_20148_());
        if (!armed) {
            boolean silent = Managers.WORLD_SILENCE != null && Managers.WORLD_SILENCE.isSilenceActive(sp.f_8924_);
            if (silent || sp.m_217043_().m_188500_() >= Config.SLEEP_FRIGHT_CHANCE.get()) return;
        }
        sleepFright(sp);
        event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
    }

    /**
     * Damage and a heavy glitch, then maybe stalkers behind the bed: the chance is baseChance plus
     * tensionScale per tension point (0..100), and 1..maxCount of them come, each living
     * lifetimeTicks.
     */
    private static void sleepFright(ServerPlayer sp) {
        float damage = Config.SLEEP_FRIGHT_DAMAGE.get().floatValue();
        if (damage > 0.0f) {
            sp.m_6469_(sp.m_269291_().m_269425_(), damage);
        }
        GlitchHelper.sendEntitySting(sp, 20, 0.8f, true);

        if (!Config.SLEEP_FRIGHT_APPARITIONS_ENABLED.get() || Managers.STALKER == null) return;
        RandomSource r = sp.m_217043_();
        double tension = Managers.TENSION != null ? Managers.TENSION.state(sp).tension : 0.0;
        double chance = Math.min(1.0, Config.SLEEP_FRIGHT_APPARITION_BASE_CHANCE.get()
                + tension * Config.SLEEP_FRIGHT_APPARITION_TENSION_SCALE.get());
        if (r.m_188500_() >= chance) return;

        ServerLevel level = sp.m_284548_();
        // Stalkers already in the level keep their own lifetimes; only the new ones get the
        // fright's.
        Set<UUID> before = new HashSet<>();
        for (StalkerEntity s : level.m_143280_(ModEntities.STALKER.get(), e -> true)) before.add(s.m_20148_());
        int count = 1 + r.m_188503_(Config.SLEEP_FRIGHT_APPARITION_MAX_COUNT.get());
        for (int i = 0; i < count; i++) {
            Managers.STALKER.spawnSleepFrightStalker(sp);
        }
        int lifetime = Config.SLEEP_FRIGHT_APPARITION_LIFETIME_TICKS.get();
        for (StalkerEntity s : level.m_143280_(ModEntities.STALKER.get(), e -> !before.contains(e.m_20148_()))) {
            s.setLifetimeTicks(lifetime);
        }
    }

    // ============================================================
    // Consent
    // ============================================================

    /** Records the player's choice. */
    public static void finishConsent(ServerPlayer sp, boolean agreed) {
        if (sp == null) return;
        if (agreed) {
            PlayerFlags.setConsentAccepted(sp, true);
        } else {
            PlayerFlags.setConsentDenied(sp, true);
        }
        sp.m_213846_(Component.m_237113_(agreed ? "§7You agreed." : "§7You declined."));
    }

    // ============================================================
    // LAN and fake join
    // ============================================================

    /**
     * Only the hosting player's client has a server to open, so only it gets the packet. It keeps
     * the host's game mode, and LAN players get commands if the host has them.
     */
    public static void debugOpenLan(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!server.m_7779_(sp.m_36316_())) continue;
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2COpenToLanPacket(sp.f_8941_.m_9290_(), sp.m_20310_(2)));
        }
    }

    /** The join line comes 2 to 5 seconds later. */
    public static void debugFakeJoinSoon(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return;
        long delay = 40L + server.m_129783_().m_213780_().m_188503_(61);
        FAKE_JOINS.add(server.m_129921_() + delay);
    }

    private static void tickFakeJoins(MinecraftServer server, long now) {
        Iterator<Long> it = FAKE_JOINS.iterator();
        while (it.hasNext()) {
            if (it.next() > now) continue;
            it.remove();
            String name = unusedName(server);
            // The same yellow line the game prints when someone joins.
            Component line = Component.m_237113_("§e" + name + " joined the game");
            for (ServerPlayer sp : server.m_6846_().m_11314_()) {
                sp.m_213846_(line);
            }
        }
    }

    /** A name from the list that no online player has; digits are added if all are taken. */
    private static String unusedName(MinecraftServer server) {
        Set<String> taken = new HashSet<>();
        for (ServerPlayer sp : server.m_6846_().m_11314_()) taken.add(sp.m_36316_().getName().toLowerCase());
        RandomSource r = server.m_129783_().m_213780_();
        String name = FAKE_JOIN_NAMES[r.m_188503_(FAKE_JOIN_NAMES.length)];
        while (taken.contains(name.toLowerCase())) {
            name = name + r.m_188503_(10);
        }
        return name;
    }

    // ============================================================
    // Lure hum
    // ============================================================

    /** The hum plays at the listener (relative), on its own channel, until the player leaves the Lure. */
    public static void startLureHum(ServerPlayer sp) {
        if (sp == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CStartLoopSoundPacket(LURE_HUM_CHANNEL, ModResources.LURE_HUM, SoundSource.AMBIENT,
                        true, 0.0, 0.0, 0.0, 0.5f, 1.0f));
        LURE_HUM_PLAYERS.add(sp.m_20148_());
    }

    private static void stopLureHum(ServerPlayer sp) {
        if (!LURE_HUM_PLAYERS.remove(sp.m_20148_())) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CStopLoopSoundPacket(LURE_HUM_CHANNEL));
    }

    // ============================================================
    // Hunt event
    // ============================================================

    /**
     * Starts a hunt unless one is running or the cooldown has not passed. The omen plays at once,
     * and the Hunter is brought in now or, failing that, on the next tries of step 1.
     */
    public static boolean triggerHuntEvent(ServerPlayer sp) {
        if (sp == null || Managers.TRIAL_STAGE == null) return false;
        UUID id = sp.m_20148_();
        if (HUNTS.containsKey(id) || huntEventCooldownRemaining(sp) > 0) return false;
        long now = sp.f_8924_.m_129921_();

        Hunt hunt = new Hunt();
        hunt.step = 1;
        hunt.nextStepTick = now + HUNT_OMEN_TICKS;
        HUNTS.put(id, hunt);

        // The omen: a glitch and the Hunter's search loop from somewhere behind the player
        GlitchHelper.sendForce(sp, 16, 0.25f);
        Vec3 look = sp.m_20154_();
        GlitchHelper.sendHunterSearching(sp, sp.m_20182_().m_82520_(-look.f_82479_ * 24.0, 0.0, -look.f_82481_ * 24.0));
        bringHunter(sp, hunt, now);
        return true;
    }

    public static boolean isHuntEventActive(ServerPlayer sp) {
        return sp != null && HUNTS.containsKey(sp.m_20148_());
    }

    /** Null when no hunt is running. */
    public static Integer getHuntEventStep(ServerPlayer sp) {
        if (sp == null) return null;
        Hunt hunt = HUNTS.get(sp.m_20148_());
        return hunt == null ? null : hunt.step;
    }

    /**
     * Ticks until the running hunt's next step; with none running, until a hunt may start again.
     */
    public static long huntEventTimeUntilNext(ServerPlayer sp) {
        if (sp == null) return 0L;
        Hunt hunt = HUNTS.get(sp.m_20148_());
        if (hunt == null) return huntEventCooldownRemaining(sp);
        return Math.max(0L, hunt.nextStepTick - sp.f_8924_.m_129921_());
    }

    public static long huntEventCooldownRemaining(ServerPlayer sp) {
        if (sp == null) return 0L;
        Long until = HUNT_COOLDOWN_UNTIL.get(sp.m_20148_());
        if (until == null) return 0L;
        return Math.max(0L, until - sp.f_8924_.m_129921_());
    }

    /**
     * Ends a running hunt (its cooldown starts as for any hunt) and, when asked, clears the
     * cooldown. True if a hunt was running.
     */
    public static boolean forceEndHunt(ServerPlayer sp, boolean clearCooldown) {
        if (sp == null) return false;
        boolean had = endHunt(sp, true);
        if (clearCooldown) HUNT_COOLDOWN_UNTIL.remove(sp.m_20148_());
        return had;
    }

    /**
     * Through TrialStageManager, so the Hunter counts as the player's current one and does not
     * despawn itself. A Hunter already after the player is taken over and left alive at the end.
     */
    private static void bringHunter(ServerPlayer sp, Hunt hunt, long now) {
        if (Managers.TRIAL_STAGE == null) return;
        HunterEntity hunter = findHunter(sp);
        boolean existed = hunter != null;
        if (!existed) {
            Managers.TRIAL_STAGE.spawnHunterForPlayer(sp);
            hunter = findHunter(sp);
        }
        if (hunter == null) return;
        hunter.setTargetPlayer(sp.m_20148_());
        hunter.setHuntPhase(1);
        hunt.hunterId = hunter.m_20148_();
        hunt.hunterLevel = hunter.m_9236_().m_46472_();
        hunt.ownsHunter = !existed;
        hunt.step = 2;
        hunt.nextStepTick = now + HUNT_STALK_TICKS;
        GlitchHelper.sendEntitySting(sp, 12, 0.35f, false);
    }

    private static HunterEntity findHunter(ServerPlayer sp) {
        if (Managers.TRIAL_STAGE == null) return null;
        List<? extends HunterEntity> hunters = sp.m_284548_().m_143280_(ModEntities.HUNTER.get(),
                h -> h.m_6084_() && Managers.TRIAL_STAGE.isCurrentHunter(sp, h.m_20148_()));
        return hunters.isEmpty() ? null : hunters.get(0);
    }

    private static HunterEntity huntHunter(MinecraftServer server, Hunt hunt) {
        if (hunt.hunterId == null) return null;
        ServerLevel level = server.m_129880_(hunt.hunterLevel);
        if (level == null) return null;
        Entity e = level.m_8791_(hunt.hunterId);
        return e instanceof HunterEntity h && h.m_6084_() ? h : null;
    }

    /**
     * Step 1 retries the Hunter once a second and gives up (no cooldown) when the omen is over
     * without one. From step 2 on, a Hunter that is gone ends the hunt; otherwise the stalk turns
     * into the chase, and the chase ends the hunt.
     */
    private static void tickHunts(MinecraftServer server, long now) {
        for (UUID id : new ArrayList<>(HUNTS.keySet())) {
            Hunt hunt = HUNTS.get(id);
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (hunt == null || sp == null) continue;
            if (hunt.step == 1) {
                if (now % 20 == 0) bringHunter(sp, hunt, now);
                if (hunt.step == 1 && now >= hunt.nextStepTick) endHunt(sp, false);
                continue;
            }
            HunterEntity hunter = huntHunter(server, hunt);
            if (hunter == null) {
                endHunt(sp, true);
                continue;
            }
            if (now < hunt.nextStepTick) continue;
            if (hunt.step == 2) {
                hunt.step = 3;
                hunt.nextStepTick = now + HUNT_CHASE_TICKS;
                hunter.setHuntPhase(2);
                GlitchHelper.sendHunterAggro(sp, hunter.m_20182_());
                GlitchHelper.sendEntitySting(sp, 20, 0.6f, true);
            } else {
                endHunt(sp, true);
            }
        }
    }

    /**
     * Removes the player's hunt, discards the Hunter it brought, stops the hunter loops and, when
     * asked, starts the cooldown. False when no hunt was running.
     */
    private static boolean endHunt(ServerPlayer sp, boolean withCooldown) {
        Hunt hunt = HUNTS.remove(sp.m_20148_());
        if (hunt == null) return false;
        HunterEntity hunter = huntHunter(sp.f_8924_, hunt);
        if (hunter != null) {
            if (hunt.ownsHunter) {
                hunter.m_146870_();
            } else {
                hunter.setHuntPhase(0);
            }
        }
        GlitchHelper.stopHunterLoops(sp);
        if (withCooldown) {
            HUNT_COOLDOWN_UNTIL.put(sp.m_20148_(), sp.f_8924_.m_129921_() + HUNT_COOLDOWN_TICKS);
        }
        return true;
    }
}
