package net.cysario.theforgotten.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.cysario.theforgotten.init.ModSounds;

/**
 * Looping, non-attenuated and relative at 0,0,0, so it plays at the listener wherever they stand.
 */
public class WhiteNoiseSound extends AbstractTickableSoundInstance {

    private float target; // desired overall gain 0..1
    private float level;  // smoothed gain 0..1

    public WhiteNoiseSound() {
        super(ModSounds.ROOM_WHITENOISE.get(), SoundSource.AMBIENT,
                Minecraft.m_91087_().f_91073_ == null ? null :
                        Minecraft.m_91087_().f_91073_.m_213780_());

        this.f_119578_ = true;        // loop
        this.f_119582_ = true;        // relative
        this.f_119580_ = SoundInstance.Attenuation.NONE; // global
        this.f_119573_ = 0.01F;       // start nearly silent
        this.f_119574_ = 1.0F;

        this.target = 0.0F;
        this.level  = 0.0F;

        // positioned at the listener
        this.f_119575_ = 0.0;
        this.f_119576_ = 0.0;
        this.f_119577_ = 0.0;
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setTarget(float t) {
        this.target = Mth.m_14036_(t, 0f, 1f);
    }

    @Override
    public void m_7788_() {
        // step toward target
        float up = 0.25f;    // attack
        float down = 0.15f;  // release

        // Steps are fixed, not proportional: 0 to 1 takes 4 ticks up and 7 ticks down. Neither
        // step passes the target, so the level settles on it.
        if (level < target) {
            level = Mth.m_14036_(level + up, 0f, target);
        } else {
            level = Mth.m_14036_(level - down, target, 1f);
        }

        // scale a reasonable max volume
        float baseVol = 0.8f;
        // Full level gives a volume of 0.8.
        this.f_119573_ = baseVol * level;

        // light pitch breathing
        double t = System.nanoTime() * 1e-9;
        float wob = (float)(Math.sin(t * 8.0) * 0.05); // ±5%
        this.f_119574_ = 1.0F + wob;

        // Stop once silent with a zero target for more than 10 ticks
        if (level < 0.01f && target <= 0.001f) {
            idleTicks++;
            if (idleTicks > 10) m_119609_();
        } else {
            idleTicks = 0;
        }
    }

    private int idleTicks = 0;
}
