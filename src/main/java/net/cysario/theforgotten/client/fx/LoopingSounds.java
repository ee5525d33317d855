package net.cysario.theforgotten.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;

/** Minimal, reflection-free looping sound helper for client FX. */
public final class LoopingSounds {

    /** Simple registry so we can stop by channel id without touching engine internals. */
    private static final Map<String, AbstractTickableSoundInstance> ACTIVE = new HashMap<>();

    /**
     * Start (or replace) a looping sound on a named channel.
     *
     * @param channelId  channel name used to stop or replace the sound
     * @param soundId    registry id of the sound event
     * @param src        sound source category
     * @param relative   true = non-positional, kept at the listener
     */
    public static void start(String channelId,
                             ResourceLocation soundId,
                             SoundSource src,
                             boolean relative,
                             double x, double y, double z,
                             float volume, float pitch) {
        // Stopping first keeps at most one sound per channel.
        stop(channelId); // replace existing

        SoundEvent evt = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        // An unregistered id leaves the channel silent, because the old sound was already stopped.
        if (evt == null) return;

        // tiny private subclass normalizes vanilla attenuation and "always loop" semantics
        AbstractTickableSoundInstance inst = new SimpleLoop(
                evt, src, relative, x, y, z, volume, pitch
        );
        // ACTIVE only loses entries through stop(), so a sound that ends by other means stays
        // listed until its channel is stopped or replaced.
        ACTIVE.put(channelId, inst);
        Minecraft.m_91087_().m_91106_().m_120367_(inst);
    }

    /** Stop looping sound on the named channel (safe if absent). */
    public static void stop(String channelId) {
        AbstractTickableSoundInstance old = ACTIVE.remove(channelId);
        if (old != null) {
            // Any failure from the sound manager is swallowed; the entry has already been removed
            // from ACTIVE.
            try {
                Minecraft.m_91087_().m_91106_().m_120399_(old);
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Volume and pitch stay as given for the whole sound, since the tick does nothing.
     */
    private static final class SimpleLoop extends AbstractTickableSoundInstance {
        private final boolean relativePos;

        SimpleLoop(SoundEvent evt, SoundSource src, boolean relative,
                   double x, double y, double z, float vol, float pit) {
            super(evt, src, Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_213780_());
            this.f_119578_ = true;             // loop forever
            this.f_119582_ = relative;         // true -> non-positional (“in your head”)
            this.relativePos = relative;
            // Relative sounds have no attenuation; positional ones fall off linearly from x, y, z.
            this.f_119580_ = relative ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;

            this.f_119575_ = x;
            this.f_119576_ = y;
            this.f_119577_ = z;

            this.f_119573_ = vol;
            this.f_119574_ = pit;
        }

        @Override
        public void m_7788_() {
            // nothing needed; the sound engine keeps it looping
        }
    }

    private LoopingSounds() {}
}
