/* Stand-in of Minecraft's MobEffectInstance for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    /** ambient, visible and showIcon only matter to the game's particles and screens. */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffect m_19544_() { return effect; }   // getEffect
    public int m_19557_() { return duration; }      // getDuration
    public int m_19564_() { return amplifier; }     // getAmplifier

    @Override public String toString() {
        return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
