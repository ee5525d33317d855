/*
 * Server-side helpers that build glitch, shard, loop-sound and one-shot sound packets and send
 * them to a single player over NetworkHandler.CHANNEL. Shard effects generate randomized
 * S2CTextureGlitchPacket samples around the player and pair them with an S2CForceGlitchPacket.
 * Every one-shot sound goes through sendSound, which enforces a per-player cooldown kept in a
 * static map. A null player makes every entry point send nothing.
 */
package net.cysario.theforgotten.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.init.ModSounds;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CNonPositionalSoundPacket;
import net.cysario.theforgotten.network.S2CStartLoopSoundPacket;
import net.cysario.theforgotten.network.S2CStopLoopSoundPacket;
import net.cysario.theforgotten.network.S2CTextureGlitchPacket;

public class GlitchHelper {

    /**
     * Minimum gap, in wall-clock milliseconds, between one-shot sounds sent to the same player.
     */
    private static final long SOUND_COOLDOWN_MS = 250L;
    /**
     * Keyed by player UUID and shared by every sound kind, so any sent sound delays the next one
     * of any kind; an entry is written only when a sound is actually sent.
     */
    private static final Map<UUID, Long> LAST_SOUND_TIMES = new ConcurrentHashMap<>();

    /**
     * A brief 4-tick force glitch with its own sound off, plus a quiet glitch sound that is
     * subject to the cooldown.
     */
    public static void sendItemFlicker(ServerPlayer sp) {
        sendForce(sp, 4, 0.18f, false);
        sendSound(sp, ModSounds.FX_GLITCH2.get().m_11660_(), 0.20f, 1.05f);
    }

    /**
     * A non-positive shard count falls back to 4, and a duration under 4 ticks is raised to 4.
     */
    public static void sendTeleportWarp(ServerPlayer sp, RandomSource rand, int shards, int durationTicks, float textureIntensity, float forceLevel) {
        if (sp == null || rand == null) return;
        if (shards <= 0) shards = 4;
        if (durationTicks < 4) durationTicks = 4;
        Vec3 eye = sp.m_20182_().m_82520_(0.0, sp.m_20192_(), 0.0);
        List<S2CTextureGlitchPacket.Sample> samples = new ArrayList<>();
        for (int i = 0; i < shards; i++) {
            // Radius is 1.4 plus 2.6 times the draw, so a draw of 0.5 gives 2.7. The y offset
            // subtracts 0.4 rather than 0.5, so it leans upward: draws of 0 and 1 give -0.88 and
            // 1.32.
            double radius = 1.4 + rand.m_188500_() * 2.6;
            double theta = rand.m_188500_() * Math.PI * 2.0;
            double yOffset = (rand.m_188500_() - 0.4) * 2.2;
            Vec3 pos = eye.m_82520_(Math.cos(theta) * radius, yOffset, Math.sin(theta) * radius);
            Vec3 toPlayer = eye.m_82546_(pos);
            double dist = toPlayer.m_82553_();
            // Shards closer than 0.2 to the eye are dropped before the division by dist, so fewer
            // shards than requested may be sent.
            if (dist < 0.2) continue;
            Vec3 dir = toPlayer.m_82490_(1.0 / dist);
            float yaw = (float) Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) + 90.0f;
            float pitch = (float) -Math.toDegrees(Math.asin(dir.f_82480_));
            float width = 0.7f + rand.m_188501_() * 1.0f;
            float height = 0.9f + rand.m_188501_() * 1.2f;
            float tint = 0.55f + rand.m_188501_() * 0.45f;
            // Each channel is tint times a base value; with tint 0.55 and the lowest red base of
            // 160, red is 88.
            int baseR = Mth.m_14045_((int) (tint * (160 + rand.m_188503_(70))), 0, 255);
            int baseG = Mth.m_14045_((int) (tint * (120 + rand.m_188503_(70))), 0, 255);
            int baseB = Mth.m_14045_((int) (tint * (190 + rand.m_188503_(60))), 0, 255);
            // Red 200, green 150 and blue 220 pack to 0xC896DC.
            int color = (baseR << 16) | (baseG << 8) | baseB;
            float alpha = 0.32f + rand.m_188501_() * 0.30f;
            float noise = 0.30f + rand.m_188501_() * 0.45f;
            float spin = 0.18f + rand.m_188501_() * 0.50f;
            samples.add(new S2CTextureGlitchPacket.Sample(pos, yaw, pitch, width, height, color, alpha, noise, spin));
        }
        // The texture packet is skipped when every shard was dropped, but the force glitch and the
        // sound below are still sent.
        if (!samples.isEmpty()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTextureGlitchPacket(samples, durationTicks, textureIntensity));
        }
        // The force glitch outlasts the shards by 4 ticks and keeps its own sound off. The warp
        // sound is sent separately, at pitch 0.85 plus 0.15 times the draw.
        sendForce(sp, durationTicks + 4, forceLevel, false);
        sendSound(sp, ModSounds.FX_GLITCH.get().m_11660_(), 0.30f, 0.85f + rand.m_188501_() * 0.15f);
    }

    /**
     * Short form that lets the client play the glitch's own sound.
     */
    public static void sendForce(ServerPlayer sp, int durationTicks, float level) {
        sendForce(sp, durationTicks, level, true);
    }

    public static void sendForce(ServerPlayer sp, int durationTicks, float level, boolean playSound) {
        if (sp == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CForceGlitchPacket(durationTicks, level, playSound));
    }

    public static void sendForce(ServerPlayer sp, int durationTicks, float level, boolean playSound, int mode) {
        if (sp == null) return;
        // Mode 5 is sent only to players that PlayerFlags reports as reawakened; every other mode
        // passes straight through.
        if (mode == 5 && !PlayerFlags.isReawakened(sp)) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CForceGlitchPacket(durationTicks, level, playSound, mode));
    }

    public static void sendEntitySting(ServerPlayer sp, int durationTicks, float level, boolean heavy) {
        sendForce(sp, durationTicks, level, false);
        // A heavy sting uses the first dark sound at a lower pitch and a higher volume; a light
        // sting uses the second.
        ResourceLocation sound = heavy
            ? ModSounds.CUSTOM_DARK1.get().m_11660_()
            : ModSounds.CUSTOM_DARK2.get().m_11660_();
        float volume = heavy ? 0.50f : 0.35f;
        float pitch = heavy ? 0.85f : 1.05f;
        sendSound(sp, sound, volume, pitch);
    }

    /**
     * Sends mode 6 directly, without the mode check in sendForce, and lets the client play the
     * glitch sound.
     */
    public static void sendObserverPulse(ServerPlayer sp, int durationTicks, float level) {
        if (sp == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CForceGlitchPacket(durationTicks, level, true, 6));
    }

    public static void sendObserverCreak(ServerPlayer sp, Vec3 pos, float volume, float pitch) {
        if (sp == null || pos == null) return;
        // Routed through sendSound, so the sound is non-positional in the AMBIENT source and can
        // be dropped by the cooldown; pos is only checked for null.
        sendSound(sp, SoundEvents.f_12626_.m_11660_(), volume, pitch);
    }

    public static void sendHunterSearching(ServerPlayer sp, Vec3 pos) {
        if (sp == null || pos == null) return;
        // The "hunter_search" id is the one stopHunterLoops uses to stop this loop.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CStartLoopSoundPacket(
                "hunter_search",
                ModSounds.HUNTER_AMBIENT.get().m_11660_(),
                SoundSource.HOSTILE,
                false,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                0.40f,
                0.95f
            )
        );
    }

    public static void sendHunterAggro(ServerPlayer sp, Vec3 pos) {
        if (sp == null || pos == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CStartLoopSoundPacket(
                "hunter_aggro",
                ModSounds.HUNTER_CHASE.get().m_11660_(),
                SoundSource.HOSTILE,
                false,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                0.60f,
                1.00f
            )
        );
    }

    /**
     * Sends stop requests for both hunter loop ids, whether or not either loop was started.
     */
    public static void stopHunterLoops(ServerPlayer sp) {
        if (sp == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CStopLoopSoundPacket("hunter_search")
        );
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CStopLoopSoundPacket("hunter_aggro")
        );
    }

    public static void sendStaticBurst(ServerPlayer sp, int durationTicks, float forceLevel) {
        if (sp == null) return;
        // Uses the player's own random source, unlike sendTeleportWarp, which takes one from its
        // caller.
        RandomSource rand = sp.m_217043_();
        Vec3 eye = sp.m_20182_().m_82520_(0.0, sp.m_20192_(), 0.0);
        List<S2CTextureGlitchPacket.Sample> samples = new ArrayList<>();
        // Starts from 8 shards plus a random extra. They sit closer than in sendTeleportWarp, at a
        // radius of 0.6 plus 1.2 times the draw, and a shard is dropped only when it is under 0.1
        // from the eye.
        int shards = 8 + rand.m_188503_(6);
        for (int i = 0; i < shards; i++) {
            double radius = 0.60 + rand.m_188500_() * 1.20;
            double theta = rand.m_188500_() * Math.PI * 2.0;
            double yOffset = (rand.m_188500_() - 0.5) * 1.4;
            Vec3 pos = eye.m_82520_(Math.cos(theta) * radius, yOffset, Math.sin(theta) * radius);
            Vec3 toPlayer = eye.m_82546_(pos);
            double dist = toPlayer.m_82553_();
            if (dist < 0.1) continue;
            Vec3 dir = toPlayer.m_82490_(1.0 / dist);
            float yaw = (float) Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) + 90.0f;
            float pitch = (float) -Math.toDegrees(Math.asin(dir.f_82480_));
            float width = 0.50f + rand.m_188501_() * 0.60f;
            float height = 0.60f + rand.m_188501_() * 0.80f;
            int gray = 140 + rand.m_188503_(60);
            // All three channels share one value, so gray 150 packs to 0x969696.
            int color = (gray << 16) | (gray << 8) | gray;
            float alpha = 0.38f + rand.m_188501_() * 0.22f;
            float noise = 0.65f + rand.m_188501_() * 0.25f;
            float spin = 0.05f + rand.m_188501_() * 0.12f;
            samples.add(new S2CTextureGlitchPacket.Sample(pos, yaw, pitch, width, height, color, alpha, noise, spin));
        }
        if (!samples.isEmpty()) {
            // The texture lasts at least 8 ticks, at a fixed intensity of 0.95.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CTextureGlitchPacket(samples, Math.max(durationTicks, 8), 0.95f));
        }
        // The force glitch runs 6 ticks past the requested duration, at a level of at least 0.60,
        // in mode 6 with its sound on, bypassing the sendForce mode check.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CForceGlitchPacket(durationTicks + 6, Math.max(forceLevel, 0.60f), true, 6));
    }

    private static void sendSound(ServerPlayer sp, ResourceLocation sound, float volume, float pitch) {
        if (sp == null || sound == null) return;
        // With a 250 ms cooldown, a sound sent at 1000 ms blocks one at 1200 ms (a gap of 200) but
        // allows one at 1250 ms; blocked sounds are discarded, not queued.
        long now = System.currentTimeMillis();
        long last = LAST_SOUND_TIMES.getOrDefault(sp.m_20148_(), 0L);
        if (now - last < SOUND_COOLDOWN_MS) return;
        LAST_SOUND_TIMES.put(sp.m_20148_(), now);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new S2CNonPositionalSoundPacket(sound, volume, pitch, SoundSource.AMBIENT)
        );
    }

}
