package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.init.ModSounds;
import net.cysario.theforgotten.util.PlayerStateHelper;

import org.slf4j.Logger;

/**
 * The tormentor: an observer sent after a player who is down in a cave. It circles them,
 * punishing every stare, until its time is up or the player finds the sky again. Above ground
 * nothing comes.
 */
public class TormentorManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 45 s of torment, unless the player gets out first. */
    private static final long TORMENT_TICKS = 20L * 45;
    /** It arrives 8 to 14 blocks away, beyond the observer's 4-block keep-away distance. */
    private static final double ARRIVE_DIST_MIN = 8.0;
    private static final double ARRIVE_DIST_MAX = 14.0;
    private static final int ARRIVE_ATTEMPTS = 24;
    private static final int VERTICAL_SCAN = 4;
    /** With no open spot in the ring, it arrives this far behind the player, inside the rock. */
    private static final double FALLBACK_BEHIND_DIST = 5.0;

    private static class Torment {
        final ServerLevel level;
        final UUID entityId;
        long endTick;

        Torment(ServerLevel level, UUID entityId, long endTick) {
            this.level = level;
            this.entityId = entityId;
            this.endTick = endTick;
        }
    }

    /** At most one tormentor per player, keyed by player UUID. */
    private final Map<UUID, Torment> torments = new HashMap<>();

    /**
     * Sends a tormentor to the player if they are in a cave, bypassing the global event gap but
     * marking it. A tormentor already after them stays and gets its time renewed.
     *
     * @return true if a tormentor is after the player
     */
    public boolean forceSpawnFor(ServerPlayer sp, long now) {
        if (sp == null || !sp.m_6084_() || sp.m_284548_() == null) return false;
        if (!isInCave(sp)) {
            LOGGER.debug("[Tormentor] {} is not in a cave, nothing comes", sp.m_7755_().getString());
            return false;
        }
        ServerLevel level = sp.m_284548_();

        Torment existing = torments.get(sp.m_20148_());
        if (existing != null) {
            Entity entity = existing.level.m_8791_(existing.entityId);
            if (existing.level == level && entity instanceof ObserverEntity && entity.m_6084_()) {
                existing.endTick = now + TORMENT_TICKS;
                return true;
            }
            end(sp.m_20148_(), existing);
        }

        Vec3 pos = findArrivalSpot(sp, level);
        ObserverEntity tormentor = new ObserverEntity(ModEntities.OBSERVER.get(), level);
        tormentor.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        tormentor.setTargetPlayer(sp.m_20148_());
        tormentor.m_20331_(true);
        if (!level.m_7967_(tormentor)) {
            LOGGER.warn("[Tormentor] Level refused tormentor for {}", sp.m_7755_().getString());
            return false;
        }
        torments.put(sp.m_20148_(), new Torment(level, tormentor.m_20148_(), now + TORMENT_TICKS));

        if (Managers.GLOBAL_EVENT_CD != null) {
            Managers.GLOBAL_EVENT_CD.markEvent(sp, now, GlobalEventCooldown.EventType.TORMENTOR);
        }
        // Its arrival: static on the screen and in the ears.
        GlitchHelper.sendStaticBurst(sp, 16, 0.4f);
        sp.m_6330_(ModSounds.OBSERVER_STATIC.get(), SoundSource.HOSTILE, 0.8f, 0.7f);

        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[Tormentor] Sent after {} at ({}, {}, {})", sp.m_7755_().getString(),
                    String.format("%.1f", pos.f_82479_), String.format("%.1f", pos.f_82480_), String.format("%.1f", pos.f_82481_));
        }
        return true;
    }

    /**
     * Runs once per server tick with the server tick count. Ends each torment whose time is up,
     * whose player left or reached the sky, or whose tormentor is gone.
     */
    public void tick(MinecraftServer server, long now) {
        if (server == null || server.m_6846_() == null || torments.isEmpty()) return;
        try {
            Iterator<Map.Entry<UUID, Torment>> it = torments.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Torment> entry = it.next();
                Torment torment = entry.getValue();
                ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
                Entity entity = torment.level.m_8791_(torment.entityId);

                boolean over = sp == null || !sp.m_6084_()
                        || sp.m_284548_() != torment.level
                        || now >= torment.endTick
                        || !isInCave(sp)
                        || entity == null || !entity.m_6084_();
                if (!over) continue;

                if (entity != null && !entity.m_213877_()) {
                    entity.m_146870_();
                }
                it.remove();
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[Tormentor] Torment over for {}", entry.getKey().toString().substring(0, 8));
                }
            }
        } catch (Exception e) {
            LOGGER.error("[Tormentor] Error in tick: {}", e.getMessage(), e);
        }
    }

    /**
     * Call on logout: the player's tormentor leaves with them.
     */
    public void onPlayerLogout(UUID playerId) {
        if (playerId == null) return;
        Torment torment = torments.get(playerId);
        if (torment != null) {
            end(playerId, torment);
        }
    }

    private void end(UUID playerId, Torment torment) {
        Entity entity = torment.level.m_8791_(torment.entityId);
        if (entity != null && !entity.m_213877_()) {
            entity.m_146870_();
        }
        torments.remove(playerId);
    }

    /**
     * A cave: below the underground line, with no sky above.
     */
    private static boolean isInCave(ServerPlayer sp) {
        return PlayerStateHelper.isPlayerUnderground(sp) && !sp.m_9236_().m_46861_(sp.m_20183_());
    }

    /**
     * An open, roofed spot in the ring around the player; failing that, a point behind them at
     * their height, where the observer waits inside the rock until it can teleport closer.
     */
    private static Vec3 findArrivalSpot(ServerPlayer sp, ServerLevel level) {
        RandomSource random = sp.m_217043_();
        for (int attempt = 0; attempt < ARRIVE_ATTEMPTS; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = ARRIVE_DIST_MIN + random.m_188500_() * (ARRIVE_DIST_MAX - ARRIVE_DIST_MIN);
            double x = sp.m_20185_() + Math.cos(angle) * dist;
            double z = sp.m_20189_() + Math.sin(angle) * dist;
            BlockPos feet = StalkerEntity.findStandingSpot(level, BlockPos.m_274561_(x, sp.m_20186_(), z), VERTICAL_SCAN);
            // Under rock rather than open sky.
            if (feet != null && !level.m_46861_(feet)) {
                return new Vec3(x, feet.m_123342_(), z);
            }
        }

        Vec3 look = sp.m_20154_();
        double horizLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        // Looking straight up or down: any horizontal direction will do.
        double dirX = horizLen < 1.0E-6 ? 1.0 : -(look.f_82479_ / horizLen);
        double dirZ = horizLen < 1.0E-6 ? 0.0 : -(look.f_82481_ / horizLen);
        return new Vec3(sp.m_20185_() + dirX * FALLBACK_BEHIND_DIST, sp.m_20186_(), sp.m_20189_() + dirZ * FALLBACK_BEHIND_DIST);
    }
}
