package net.cysario.theforgotten.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.cysario.theforgotten.init.ModSounds;

/**
 * Looping non-positional hum whose volume and pitch follow a smoothed 0..1 level.
 */
public class GlitchHumSound extends AbstractTickableSoundInstance {
    private float target;    // desired 0..1
    private float level;     // smoothed 0..1
    private int idleTicks;   // for auto-kill if silence for a while

    public GlitchHumSound() {
        super(getEvent(), SoundSource.MASTER, Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_213780_());
        this.f_119578_ = true;
        this.f_119582_ = true;  // relative to listener (non-positional)
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119573_ = 0.01f;
        this.f_119574_ = 1.0f;
        this.target = 0f;
        this.level = 0f;
        this.f_119575_ = 0.0;      // x
        this.f_119576_ = 0.0;      // y
        this.f_119577_ = 0.0;      // z
    }

    private static SoundEvent getEvent() {
        return ModSounds.FX_GLITCH.get();
    }

    /** Sets the desired level, clamped to 0..1. */
    public void setTarget(float t) {
        this.target = Mth.m_14036_(t, 0f, 1f);
    }

    @Override
    public void m_7788_() {
        // Smooth toward target with different attack/decay
        float up = 0.15f;     // fade-in speed
        float down = 0.08f;   // fade-out speed

        // Each tick, level rises by 0.15 or falls by 0.08, stopping at the target. Silence to full
        // takes 7 ticks; full to silence takes 13.
        if (level < target) level = Mth.m_14036_(level + up, 0f, target);
        else level = Mth.m_14036_(level - down, target, 1f);

        // Map level to volume & pitch
        float baseVol = 0.55f;
        // Peak volume is 0.55 at level 1.
        this.f_119573_ = baseVol * level;

        // Slight pitch wobble for unease
        double t = System.nanoTime() * 1e-9;
        float wob = (float)(Math.sin(t * 5.3) * 0.08 + Math.sin(t * 11.1) * 0.05);
        // Pitch runs from 0.8 at level 0 to 1.4 at level 1. The wobble adds up to about ±0.13,
        // scaled by level, so silence has none.
        this.f_119574_ = 0.80f + 0.60f * level + wob * level;

        // Auto-stop if silent for long
        if (level < 0.01f && this.target <= 0.001f) {
            // This needs 31 consecutive ticks with both level and target near zero. Any larger
            // target resets the count.
            if (++idleTicks > 30) { // ~1.5s
                this.m_119609_();
            }
        } else {
            idleTicks = 0;
        }
    }
}
