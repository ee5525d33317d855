package net.cysario.theforgotten.client.fx;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.Config;

/**
 * Full-screen overlay that stays opaque for the hold ticks, then fades over the fade ticks. Black
 * is the default; white is optional.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "theforgotten", value = Dist.CLIENT)
public class TransitionFX {
    // Timing
    private static int holdTicks = 0;
    private static int fadeTicks = 0;
    private static int maxFadeTicks = 0;
    private static float lastAlpha = 0f;

    // Audio loop during transition
    private static TransitionLoopSound activeSound;

    // Soft-mute state for the master volume
    private static Float prevMasterVolume = null;
    private static float targetVolume = 1.0f;
    private static boolean isWhiteTransition = false; // track transition type

    public static void startTransition(int hold, int fade, boolean playSound) {
        // Default to black transition
        startTransition(hold, fade, playSound, false);
    }

    /**
     * The counters are set before the player check, so the overlay still runs without a player;
     * only sound handling is skipped. Calling again restarts the timing.
     */
    public static void startTransition(int hold, int fade, boolean playSound, boolean white) {
        holdTicks = hold;
        fadeTicks = fade;
        // The initial fade length is kept as the denominator for the fade fraction.
        maxFadeTicks = fade;
        isWhiteTransition = white;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        // Capture the master volume for the soft-mute, unless a running transition already holds it
        if (prevMasterVolume == null) prevMasterVolume = mc.f_91066_.m_92147_(SoundSource.MASTER);

        if (playSound) {
            // Ensure any lingering loop is stopped
            stopSound();
            // Simple one-shot UI sound
            float vol = 0.7f;
            // Pitch is randomised to the range 0.90..1.10.
            float pitch = 0.90f + (float)(Math.random() * 0.20f);
            mc.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_11689_.m_203334_(), pitch, vol)
            );
        } else {
            // If no one-shot requested, make sure nothing is playing
            stopSound();
        }
    }

    /**
     * This can be called repeatedly. The reference is cleared even when no Minecraft instance is
     * available.
     */
    private static void stopSound() {
        if (activeSound != null) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91106_().m_120399_(activeSound);
            }
            activeSound = null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;

        // Hold runs out fully before fade begins: hold 10 with fade 20 shows the overlay for 30
        // ticks.
        if (holdTicks > 0) {
            holdTicks--;
        } else if (fadeTicks > 0) {
            fadeTicks--;
        } else {
            // Transition has fully ended; make sure any loop audio is stopped
            stopSound();
            // The soft-mute gives the master volume back, and its capture is cleared on every idle tick.
            if (prevMasterVolume != null) setCategoryVolume(Minecraft.m_91087_(), SoundSource.MASTER, prevMasterVolume);
            prevMasterVolume = null;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        if (holdTicks <= 0 && fadeTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        int w = e.getWindow().m_85445_();
        int h = e.getWindow().m_85446_();
        GuiGraphics gg = e.getGuiGraphics();

        // Alpha: full during hold, then square-root fade out
        float alpha;
        // maxFadeTicks is never zero here, because fadeTicks > 0 and both start equal. With 5 of
        // 20 ticks left, the alpha is sqrt(0.25) = 0.5.
        if (holdTicks > 0) alpha = 1.0f; else {
            float linear = (float) fadeTicks / (float)maxFadeTicks;
            alpha = (float) Math.pow(linear, 0.5); // faster perceived fade
        }
        lastAlpha = alpha;

        // Soft-mute: ease the master volume toward a target tied to the overlay alpha
        if (prevMasterVolume != null) {
            // The target is inverse to alpha and scaled by config: alpha 0.5 with scale 0.8 gives
            // 0.4. The easing step is 25% per rendered frame, so its speed follows the frame rate.
            targetVolume = Math.max(0.0f, Math.min(1.0f, 1.0f - lastAlpha)); // we smoothly approach this
            // Scale aggressiveness: config controls how hard we damp during FX.
            float scale = Config.TRANSITION_VOLUME_FADE_SCALE.get().floatValue();
            targetVolume *= scale;

            // Apply via a reflectively found volume setter
            float current = mc.f_91066_.m_92147_(SoundSource.MASTER);
            float eased = current + (prevMasterVolume * targetVolume - current) * 0.25f; // ease toward target
            setCategoryVolume(mc, SoundSource.MASTER, eased);
        }

        // Choose color based on transition type
        int a = (int)(alpha * 255f);
        int color;
        if (isWhiteTransition) {
            color = (a << 24) | 0xFFFFFF; // Pure white
        } else {
            // Regular black overlay
            color = (a << 24) | 0x000000;
        }
        gg.m_280168_().m_85836_();
        // The translate sits inside a push/pop and lifts the fill forward in depth, so it covers
        // HUD drawn earlier in this pass.
        gg.m_280168_().m_252880_(0.0F, 0.0F, 4000.0F);
        gg.m_280509_(0, 0, w, h, color);
        gg.m_280168_().m_85849_();
    }

    /**
     * While the transition runs, volume eases 35% per tick toward 1 - lastAlpha. Once it ends,
     * volume decays by the same step and the sound stops below 0.01.
     */
    private static class TransitionLoopSound extends AbstractTickableSoundInstance {
        TransitionLoopSound(SoundEvent sound) {
            super(sound, SoundSource.AMBIENT, SoundInstance.m_235150_());
            this.f_119578_ = true; // looping
            this.f_119579_ = 0;
            this.f_119573_ = 0.40f; // modest per-instance gain; category volume still applies
            this.f_119574_ = 0.80f + (float)(Math.random() * 0.20f);
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }
        @Override
        public void m_7788_() {
            // Auto-stop when transition finishes
            if (TransitionFX.holdTicks <= 0 && TransitionFX.fadeTicks <= 0) {
                // ease out and stop
                this.f_119573_ += (0.0f - this.f_119573_) * 0.35f;
                if (this.f_119573_ < 0.01f) this.m_119609_();
                return;
            }
            // Tie loudness loosely to lastAlpha for gentle dynamics
            float targetVol = Math.max(0.0f, Math.min(1.0f, 1.0f - TransitionFX.lastAlpha));
            this.f_119573_ += (targetVol - this.f_119573_) * 0.35f;
        }
    }

    /**
     * The options object is tried first; the sound manager is tried only if no setter on the
     * options succeeded.
     */
    private static void setCategoryVolume(Minecraft mc, SoundSource source, float vol) {
        if (mc == null || source == null) return;
        // 1) try a setter on the game options
        if (tryInvokeSoundSetter(mc.f_91066_, source, vol)) return;
        // 2) try SoundManager fallback if present
        tryInvokeSoundSetter(mc.m_91106_(), source, vol);
    }

    /**
     * This invokes the first public method taking (SoundSource, float/double) whose name contains
     * volume, sound or source. A failing call moves on to the next candidate. getMethods order is
     * unspecified, so which match comes first is not fixed.
     */
    private static boolean tryInvokeSoundSetter(Object target, SoundSource source, float vol) {
        if (target == null || source == null) return false;
        Method[] methods;
        try {
            methods = target.getClass().getMethods();
        } catch (Throwable t) {
            return false;
        }
        for (Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 2) continue;
            if (!SoundSource.class.isAssignableFrom(p[0])) continue;
            if (p[1] != float.class && p[1] != Float.class && p[1] != double.class && p[1] != Double.class) continue;
            String n = m.getName().toLowerCase();
            if (!(n.contains("volume") || n.contains("sound") || n.contains("source"))) continue;
            try {
                if (p[1] == float.class || p[1] == Float.class) {
                    m.invoke(target, source, vol);
                } else {
                    // The value is widened for setters that take a double.
                    m.invoke(target, source, (double) vol);
                }
                return true;
            } catch (Throwable ignore) {
                // try next candidate
            }
        }
        return false;
    }
}
