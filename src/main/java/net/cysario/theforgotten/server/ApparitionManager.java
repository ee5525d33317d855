package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.ApparitionEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CApparitionSpawnPacket;
import net.cysario.theforgotten.network.S2CApparitionVanishPacket;

import org.slf4j.Logger;

/**
 * Spawns apparitions: the automatic ones rolled on each player's event roll, and the ones the
 * debug commands ask for. Counts the apparitions each player has seen and, past a random gate,
 * may have one drop a compass where it vanished.
 */
public class ApparitionManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A regular apparition stands 10 to 18 blocks away, beyond its 8-block too-close vanish. */
    private static final double NEAR_DIST_MIN = 10.0;
    private static final double NEAR_DIST_MAX = 18.0;
    private static final int NEAR_ATTEMPTS = 24;
    /** Behind spots are tried nearest first. */
    private static final double[] BEHIND_DISTANCES = {3.0, 4.0, 5.0, 6.0};
    private static final int VERTICAL_SCAN = 4;

    /** Lifetimes: 6 to 10 s for a regular apparition, 4 s for a behind jumpscare. */
    private static final int NEAR_LIFETIME_MIN = 120;
    private static final int NEAR_LIFETIME_RANGE = 80;
    private static final int BEHIND_LIFETIME = 80;

    /** Absolute tick of each player's next automatic roll. */
    private final Map<UUID, Long> nextRollTick = new HashMap<>();
    /** Apparitions seen since the last compass drop, and the count that opens the next one. */
    private final Map<UUID, Integer> seenCount = new HashMap<>();
    private final Map<UUID, Integer> compassGate = new HashMap<>();

    /**
     * Runs once per server tick with the server tick count. Each player rolls every
     * scheduling.rollInterval.* seconds; the first roll is scheduled the first time a player is
     * seen. During the world's calm window the schedule runs on but the rolls are skipped.
     */
    public void tick(MinecraftServer server, long now) {
        try {
            if (server == null || server.m_6846_() == null) return;
            if (!Config.ENABLE_APPARITIONS.get()) return;
            boolean silent = Managers.WORLD_SILENCE != null && Managers.WORLD_SILENCE.isSilenceActive(server);

            for (ServerPlayer sp : server.m_6846_().m_11314_()) {
                if (sp == null || !sp.m_6084_() || sp.m_213877_()) continue;
                try {
                    Long next = nextRollTick.get(sp.m_20148_());
                    if (next == null) {
                        scheduleNextRoll(sp, now);
                        continue;
                    }
                    if (now < next) continue;
                    scheduleNextRoll(sp, now);
                    if (!silent) rollFor(sp, now);
                } catch (Exception e) {
                    LOGGER.error("[Apparition] Error rolling for player {}: {}", sp.m_7755_().getString(), e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Apparition] Critical error in tick: {}", e.getMessage(), e);
        }
    }

    /**
     * Same bounded pick as the other managers' rolls: minSec..maxSec seconds, or exactly minSec
     * when maxSec is not above it.
     */
    private void scheduleNextRoll(ServerPlayer sp, long now) {
        int minSec = RuntimeTuning.playerRollIntervalMinSec();
        int maxSec = RuntimeTuning.playerRollIntervalMaxSec();
        int interval = minSec + sp.m_217043_().m_188503_(Math.max(1, maxSec - minSec + 1));
        nextRollTick.put(sp.m_20148_(), now + (long) interval * 20L);
    }

    /**
     * One automatic roll: the global event gap, the apparition chance, then mimic and behind.
     * A behind roll that finds no spot falls back to a regular apparition.
     */
    private void rollFor(ServerPlayer sp, long now) {
        if (Managers.GLOBAL_EVENT_CD != null
                && !Managers.GLOBAL_EVENT_CD.canTriggerEvent(sp, now, GlobalEventCooldown.EventType.APPARITION)) {
            return;
        }
        RandomSource random = sp.m_217043_();
        if (random.m_188500_() >= RuntimeTuning.apparitionChance()) return;

        boolean mimic = random.m_188500_() < RuntimeTuning.apparitionMimicChance();
        boolean behind = random.m_188500_() < Config.APPARITION_BEHIND_CHANCE.get();

        boolean spawned = behind && spawnBehind(sp, now, mimic);
        if (!spawned) {
            spawned = spawnNear(sp, mimic);
        }
        if (spawned && Managers.GLOBAL_EVENT_CD != null) {
            Managers.GLOBAL_EVENT_CD.markEvent(sp, now, GlobalEventCooldown.EventType.APPARITION);
        }
    }

    /**
     * Debug spawn: a regular apparition, with no chance, cooldown or config switch in the way.
     */
    public void spawnTest(ServerPlayer sp, long now, boolean mimic) {
        if (sp == null || sp.m_284548_() == null) return;
        if (!spawnNear(sp, mimic)) {
            LOGGER.debug("[Apparition] No spot found near {}", sp.m_7755_().getString());
        }
    }

    /**
     * Spawns an apparition a few blocks behind the player, in their line of sight once they turn.
     * Nothing spawns when no spot behind them is free.
     */
    public boolean spawnBehind(ServerPlayer sp, long now, boolean mimic) {
        if (sp == null || sp.m_284548_() == null) return false;
        ServerLevel level = sp.m_284548_();

        Vec3 look = sp.m_20154_();
        // Only the horizontal part of the look is used; looking straight up or down leaves no
        // direction to be behind.
        double horizLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        if (horizLen < 1.0E-6) return false;
        double behindX = -(look.f_82479_ / horizLen);
        double behindZ = -(look.f_82481_ / horizLen);

        for (double dist : BEHIND_DISTANCES) {
            double x = sp.m_20185_() + behindX * dist;
            double z = sp.m_20189_() + behindZ * dist;
            BlockPos feet = StalkerEntity.findStandingSpot(level, BlockPos.m_274561_(x, sp.m_20186_(), z), VERTICAL_SCAN);
            if (feet == null) continue;
            Vec3 pos = new Vec3(x, feet.m_123342_(), z);
            if (!hasLineOfSight(sp, pos)) continue;
            if (spawnAt(sp, level, pos, mimic, BEHIND_LIFETIME)) {
                // A breath just behind them, if the ambient manager is there.
                if (Managers.AMBIENT != null) {
                    Managers.AMBIENT.playBreathBehind(sp, 0.3f);
                }
                return true;
            }
        }
        return false;
    }

    private boolean spawnNear(ServerPlayer sp, boolean mimic) {
        ServerLevel level = sp.m_284548_();
        if (level == null) return false;
        RandomSource random = sp.m_217043_();

        for (int attempt = 0; attempt < NEAR_ATTEMPTS; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = NEAR_DIST_MIN + random.m_188500_() * (NEAR_DIST_MAX - NEAR_DIST_MIN);
            double x = sp.m_20185_() + Math.cos(angle) * dist;
            double z = sp.m_20189_() + Math.sin(angle) * dist;
            BlockPos feet = StalkerEntity.findStandingSpot(level, BlockPos.m_274561_(x, sp.m_20186_(), z), VERTICAL_SCAN);
            if (feet == null) continue;
            Vec3 pos = new Vec3(x, feet.m_123342_(), z);
            // Only where the player could see it, so staring can make it vanish.
            if (!hasLineOfSight(sp, pos)) continue;
            int lifetime = NEAR_LIFETIME_MIN + random.m_188503_(NEAR_LIFETIME_RANGE + 1);
            return spawnAt(sp, level, pos, mimic, lifetime);
        }
        return false;
    }

    private boolean spawnAt(ServerPlayer sp, ServerLevel level, Vec3 pos, boolean mimic, int lifetime) {
        ApparitionEntity apparition = new ApparitionEntity(ModEntities.APPARITION.get(), level);
        apparition.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        apparition.setTargetPlayer(sp.m_20148_());
        apparition.setLifetimeTicks(lifetime);
        if (mimic) {
            applyMimic(apparition, sp);
        }

        if (!level.m_7967_(apparition)) {
            LOGGER.warn("[Apparition] Level refused apparition for {}", sp.m_7755_().getString());
            return false;
        }
        // The client keeps its own copy, drawn with the skin the renderer gives the entity.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CApparitionSpawnPacket(
                apparition.m_20148_(), pos, apparition.m_146908_(), S2CApparitionSpawnPacket.SkinType.valueOf(apparition.getSkinType()),
                mimic ? UUID.fromString(apparition.getMimicUUID()) : null, mimic ? apparition.getMimicName() : null, lifetime));
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[Apparition] Spawned {}apparition for {} at ({}, {}, {}), lifetime {}",
                    mimic ? "mimic " : "", sp.m_7755_().getString(),
                    String.format("%.1f", pos.f_82479_), String.format("%.1f", pos.f_82480_), String.format("%.1f", pos.f_82481_), lifetime);
        }
        return true;
    }

    /**
     * Takes another online player's name and skin; alone on the server, the player meets
     * themselves.
     */
    private void applyMimic(ApparitionEntity apparition, ServerPlayer sp) {
        ServerPlayer source = sp;
        List<ServerPlayer> others = new ArrayList<>();
        for (ServerPlayer other : sp.f_8924_.m_6846_().m_11314_()) {
            if (other != null && other != sp) others.add(other);
        }
        if (!others.isEmpty()) {
            source = others.get(sp.m_217043_().m_188503_(others.size()));
        }
        String name = source.m_36316_().getName();
        apparition.setSkinType("MIMIC");
        apparition.setMimicUUID(source.m_20148_().toString());
        apparition.setMimicName(name);
        // The renderer shows the name tag only for a MIMIC with a custom name.
        apparition.m_6593_(Component.m_237113_(name));
        apparition.m_20340_(true);
    }

    /**
     * Called by an apparition as it vanishes, before it is discarded. An apparition can reach
     * vanish twice in one tick; the second call finds it already removed and is not counted.
     */
    public void onEntityVanish(ServerPlayer sp, ApparitionEntity entity) {
        if (sp == null || entity == null || entity.m_213877_()) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CApparitionVanishPacket(entity.m_20148_()));
        UUID playerId = sp.m_20148_();

        int seen = seenCount.getOrDefault(playerId, 0) + 1;
        int gate = compassGate.computeIfAbsent(playerId, id -> drawCompassGate(sp.m_217043_()));
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[Apparition] {} has seen {} apparition(s), compass gate {}", sp.m_7755_().getString(), seen, gate);
        }

        if (seen >= gate && sp.m_217043_().m_188500_() < Config.APPARITION_COMPASS_DROP_CHANCE.get()) {
            ItemStack compass = new ItemStack(Items.f_42522_);
            compass.m_41714_(Component.m_237113_("Whispering Compass"));
            entity.m_19983_(compass);
            // The count starts over and a new gate is drawn for the next compass.
            seenCount.remove(playerId);
            compassGate.remove(playerId);
            LOGGER.debug("[Apparition] Compass dropped for {}", sp.m_7755_().getString());
            return;
        }
        seenCount.put(playerId, seen);
    }

    /**
     * gateMin plus 0..gateRange.
     */
    private static int drawCompassGate(RandomSource random) {
        int min = Config.APPARITION_COMPASS_GATE_MIN.get();
        int range = Math.max(0, Config.APPARITION_COMPASS_GATE_RANGE.get());
        return min + random.m_188503_(range + 1);
    }

    /**
     * Call on logout to keep maps from growing. The player's apparitions vanish by themselves
     * once their target is gone.
     */
    public void onPlayerLogout(UUID playerId) {
        if (playerId == null) return;
        nextRollTick.remove(playerId);
        seenCount.remove(playerId);
        compassGate.remove(playerId);
    }

    /**
     * True when no block stands between the player's eyes and the apparition's head.
     */
    private static boolean hasLineOfSight(ServerPlayer sp, Vec3 feet) {
        Vec3 head = feet.m_82520_(0.0, 1.5, 0.0);
        HitResult result = sp.m_9236_().m_45547_(new ClipContext(sp.m_146892_(), head,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        return result.m_6662_() == HitResult.Type.MISS;
    }
}
