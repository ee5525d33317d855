package net.cysario.theforgotten.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.client.apparition.ClientApparitions;
import net.cysario.theforgotten.init.ModSounds;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "theforgotten", value = Dist.CLIENT)
public final class GlitchFX {
    /**
     * Declaration order matters: forceGlitch selects modes by index, and index 0 (STANDARD) is the
     * value that lets the level decide.
     */
    public enum GlitchMode {
        STANDARD,   // Normal glitch effects
        PIXELATION, // Blocky pixelated view
        INVERT,     // Color inversion
        WAVE,       // Horizontal wave distortion
        CORRUPTION,  // Heavy data corruption
        STATIC,      // Static screen effect
        OBSERVER     // Observer entity - intense corruption with specific textures
    }
    // Observer glitch overlay texture
    private static final ResourceLocation OBSERVER_GLITCH_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "theforgotten", 
        "textures/misc/observer_glitch.png"
    );
    // Core intensity is driven by player proximity to an apparition
    private static double intensity = 0.0;     // current smoothed intensity 0..1
    private static double t = 0.0;             // local animation time
    private static final Random RNG = new Random();

    // Audio hum loop controller
    private static GlitchHumSound HUM;
    /**
     * This is kept separate from HUM so the tick handler can cross-fade between the two by their
     * targets.
     */
    private static WhiteNoiseSound STATIC_HUM;

    // Screen tear transient state
    private static int tearTicks = 0;
    private static float tearOffset = 0.0f;    // horizontal offset in pixels
    private static float tearHeightNorm = 0f;  // 0..1 of screen height
    private static float tearYNorm = 0f;       // 0..1 top position

    // Post FX pulsing state
    private static float postFxPulse = 0f;
    // Spotting gate for glitch effects
    private static boolean firstSpottingHandled = false;
    /**
     * This gates all non-forced visuals and sound. It is rolled once when an episode begins.
     */
    private static boolean episodeGlitchAllowed = false;
    private static boolean spottingActive = false;
    /**
     * This starts at 0.0, so after a reset a target already above 0.28 counts as a fresh entry on
     * the next tick.
     */
    private static double prevTarget = 0.0;
    // Forced glitch timer/level (client)
    private static int forcedGlitchTicks = 0;
    /**
     * This is meaningful only while forcedGlitchTicks > 0, and it is zeroed on expiry.
     */
    private static float forcedGlitchLevel = 0f;
    
    // Glitch mode state
    private static GlitchMode currentMode = GlitchMode.STANDARD;
    private static int pixelationTicks = 0;
    private static int invertTicks = 0;
    private static int waveTicks = 0;
    private static float waveOffset = 0f;
    // Ensure one-shot glitch sound plays per forced trigger
    private static boolean playedGlitchSound = false;
    
    // Observer loop tracking
    private static boolean observerStaticLooping = false;
    /**
     * This is the key shared by the start and stop calls. Both must use the same name, or the loop
     * cannot be stopped.
     */
    private static final String OBSERVER_STATIC_CHANNEL = "observer_static_loop";

private GlitchFX() {}
    /**
     * Draws the observer glitch effect - intense digital corruption
     * This is a completely different effect from regular glitches
     */
    private static void drawObserverEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        // Don't render every frame - creates flickering effect
        // Higher intensity = less likely to flicker off
        if (RNG.nextFloat() > effIntensity * 0.9f && effIntensity < 0.95f) {
            return; // Random flicker (more common at lower intensities)
        }
        
        // Enable blending for transparency
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // Strongly varying overlay opacity
        float alpha = (float)(effIntensity * (0.8f + RNG.nextFloat() * 0.2f));
        alpha = (float)Mth.m_14008_(alpha, 0.0, 1.0);
        // Shader colour is global render state. It is restored below, or every later draw would
        // inherit this alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        
        // Strong screen shake scaled by intensity
        float shakeAmount = (float)(effIntensity * 26.0f);
        float xShake = (RNG.nextFloat() - 0.5f) * shakeAmount;
        float yShake = (RNG.nextFloat() - 0.5f) * shakeAmount;
        
        // Render the glitch overlay texture with shake
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(xShake, yShake, 0);
        gg.m_280411_(OBSERVER_GLITCH_TEXTURE, 0, 0, w, h, 0, 0, w, h, w, h);
        gg.m_280168_().m_85849_();
        
        // Reset rendering state
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // The client tick fires in both START and END phases. Filtering to END advances the
        // animation once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded, all state freezes, including timers and tears.
        if (mc == null || mc.f_91073_ == null) return;

        // Target intensity derived from how "spotting" the player is.
        // Smooth transitions to avoid snapping effects.
        double target = ClientApparitions.spotFactor();
        // Determine spotting state with hysteresis
        final double startThresh = 0.28; // begin spotting
        final double endThresh   = 0.18; // end spotting
        // Entry needs an upward crossing of 0.28 since the previous tick, and exit needs a drop
        // below 0.18. A target hovering near either value therefore cannot toggle episodes and
        // re-roll the 50% gate every tick.
        if (!spottingActive && prevTarget <= startThresh && target > startThresh) {
            // Entering spotting: roll for first-time gate logic
            spottingActive = true;
            // The first episode after class load or onApparitionSpawn never glitches. forceGlitch
            // also marks this as handled, so after any forced glitch the next episode goes
            // straight to the 50% roll.
            if (!firstSpottingHandled) {
                // First spotted apparition: no glitch this episode
                episodeGlitchAllowed = false;
                firstSpottingHandled = true;
            } else {
                // Subsequent spottings: 50% chance to visually glitch this episode
                episodeGlitchAllowed = RNG.nextBoolean();
            }
        }
        if (spottingActive && target < endThresh) {
            // Leaving spotting region: reset gate
            spottingActive = false;
            episodeGlitchAllowed = false;
        }
        // Rise fast, fall a bit slower.
        double rateUp = 0.20;
        double rateDown = 0.15;
        if (intensity < target) {
            // The steps are fixed, not proportional: 0 to 1 takes 5 ticks up and 7 ticks down.
            intensity = Mth.m_14008_(intensity + rateUp, 0.0, 1.0);
        } else {
            intensity = Mth.m_14008_(intensity - rateDown, 0.0, 1.0);
        }
        // t only ever increases, by 0.06 to 0.20 per tick. It drives the FOV wobble, camera roll,
        // colour pulse and tear strength.
        t += 0.06 + 0.14 * intensity; // animate a bit faster when more intense

        // Update audio hum to match intensity (static noise replaces the hum in observer/static modes)
        double effective = effectiveIntensity();
        // This uses the gated value, so an episode that rolled no glitch stays silent too.
        if (effective > 0.001) {
            ensureHum();

            // More static during observer and static glitch modes
            if (currentMode == GlitchMode.OBSERVER || currentMode == GlitchMode.STATIC) {
                // Observer and static modes: maximum static noise
                if (HUM != null) HUM.setTarget(0.0f);
                // Only one of the two sounds is audible at a time. The static is scaled by 0.8
                // here and the hum by 0.5 below.
                if (STATIC_HUM != null) STATIC_HUM.setTarget((float)(effective * 0.8));
            } else {
                // Only glitch hum
                if (HUM != null) HUM.setTarget((float)(effective * 0.5));
                if (STATIC_HUM != null) STATIC_HUM.setTarget(0.0f);
            }
        } else {
            if (HUM != null) HUM.setTarget(0.0f);
            if (STATIC_HUM != null) STATIC_HUM.setTarget(0.0f);
        }

        // Random screen tears when intensity is high
        if (effective > 0.25 && tearTicks <= 0) {
            if (RNG.nextDouble() < 0.065 * effective) { // chance scales with intensity
                tearTicks = 6 + RNG.nextInt(8); // 6-13 ticks
                // Horizontal offset range scales with intensity
                tearOffset = (float)((RNG.nextDouble() - 0.5) * (60 + 140 * effective));
                // Tear height as fraction of screen (8%-28%)
                tearHeightNorm = 0.08f + RNG.nextFloat() * 0.20f;
                // Position along screen
                tearYNorm = RNG.nextFloat();
            }
        } else if (tearTicks > 0 && RNG.nextDouble() < 0.25) {
            // Chance to reduce offset over time, even mid-tear
            tearOffset *= 0.85f;
        }
        if (tearTicks > 0) {
            tearTicks--;
            // A zero offset is what makes drawScreenTear skip drawing.
            if (tearTicks <= 0) tearOffset = 0f;
        }

        // Update pulsing toggle for color grading mood shifts
        postFxPulse = (float)(0.5 + 0.5 * Math.sin(t * 0.65));

        // Count down forced glitch timer
        if (forcedGlitchTicks > 0) {
            forcedGlitchTicks--;
            // When the timer expires, the mode returns to STANDARD and the observer loop stops, so
            // no mode outlives its forced glitch.
            if (forcedGlitchTicks <= 0) {
                forcedGlitchLevel = 0f;
                currentMode = GlitchMode.STANDARD;
                stopObserverStaticLoop();
            }
        }
        
        // Update different glitch mode states
        if (currentMode == GlitchMode.PIXELATION && pixelationTicks > 0) {
            pixelationTicks--;
        }
        if (currentMode == GlitchMode.INVERT && invertTicks > 0) {
            invertTicks--;
        }
        if (currentMode == GlitchMode.WAVE) {
            waveTicks++;
            // drawWaveEffect multiplies by effective again, so displacement grows with its square.
            // At 0.5 the peak is 12 × 0.5 × 0.5 = 3 px.
            waveOffset = (float)Math.sin(waveTicks * 0.1) * 12.0f * (float)effective;
        }
        // This runs every tick, so a later forceGlitch that switches away from OBSERVER ends the
        // loop before the timer runs out.
        if (currentMode != GlitchMode.OBSERVER) {
            stopObserverStaticLoop();
        }
        
        // This must stay last, because the entry test above compares against the previous tick's
        // target.
        prevTarget = target;
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        double effective = effectiveIntensity();
        if (effective <= 0.001) return;

        double base = e.getFOV();
        // Blend a broader, slower wobble with some mid-frequency nervous jitter.
        double wobble = Math.sin(t * 1.7) * 0.7 + Math.sin(t * 3.1) * 0.5;
        double jitter = (RNG.nextDouble() - 0.5) * 0.25;
        // Base pull-down (tunnel vision), plus wobble and small jitter; scale with intensity.
        double delta = (-2.5 * effective) + (wobble * effective * 1.2) + (jitter * effective);
        // Observer mode: cancel the base pull-down, leaving only wobble and jitter
        if (currentMode == GlitchMode.OBSERVER) {
            // This exactly cancels the -2.5 × effective term, leaving only wobble and jitter.
            delta += 2.5 * effective;
        }
        e.setFOV(Mth.m_14008_(base + delta, 30.0, 120.0));
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        double effective = effectiveIntensity();
        if (effective <= 0.001) return;

        // Respect accessibility setting for camera shake
        if (Config.ACCESSIBILITY_REDUCE_CAMERA_SHAKE.get()) {
            // Drastically reduce shake when accessibility is enabled
            float yaw = e.getYaw();
            float pitch = e.getPitch();
            float roll = e.getRoll();
            float jx = (float)((RNG.nextDouble() - 0.5) * 0.65 * effective * 0.2f);
            float jy = (float)((RNG.nextDouble() - 0.5) * 0.50 * effective * 0.2f);
            float r = (float)(Math.sin(t * 1.4) * 1.2 * effective * 0.2f);
            e.setYaw(yaw + jx);
            e.setPitch(pitch + jy);
            e.setRoll(roll + r);
        } else {
            // Normal camera shake
            float yaw = e.getYaw();
            float pitch = e.getPitch();
            float roll = e.getRoll();

            // At full intensity, yaw jitter is ±0.325, pitch ±0.25 and roll ±1.2 in the event's
            // angle units.
            float jx = (float)((RNG.nextDouble() - 0.5) * 0.65 * effective);
            float jy = (float)((RNG.nextDouble() - 0.5) * 0.50 * effective);
            float r = (float)(Math.sin(t * 1.4) * 1.2 * effective);

            e.setYaw(yaw + jx);
            e.setPitch(pitch + jy);
            e.setRoll(roll + r);
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        double effective = effectiveIntensity();
        if (effective <= 0.001) return;

        float r = e.getRed();
        float g = e.getGreen();
        float b = e.getBlue();

        // Desaturate and subtly darken toward gray based on intensity.
        float gray = (r + g + b) / 3f;
        float amt = (float)(0.35f * effective); // how strongly to push toward gray
        r = Mth.m_14179_(amt, r, gray * 0.85f);
        g = Mth.m_14179_(amt, g, gray * 0.85f);
        b = Mth.m_14179_(amt, b, gray * 0.85f);

        e.setRed(r);
        e.setGreen(g);
        e.setBlue(b);
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post e) {
        double effective = effectiveIntensity();
        if (effective <= 0.001) return;

        GuiGraphics gg = e.getGuiGraphics();
        int w = e.getWindow().m_85445_();
        int h = e.getWindow().m_85446_();

        // Vignette grows with intensity
        int border = (int)Mth.m_14179_((float)effective, 2f, 12f);
        int alphaVig = (int)Mth.m_14008_(140 * effective, 30, 140);
        // Only the alpha byte is set, so the strips are black.
        int col = (alphaVig << 24); // black, alpha attenuated
        // Top
        gg.m_280509_(0, 0, w, border, col);
        // Bottom
        gg.m_280509_(0, h - border, w, h, col);
        // Left
        gg.m_280509_(0, border, border, h - border, col);
        // Right
        gg.m_280509_(w - border, border, w, h - border, col);

        // Mood-based color grading overlay (subtle cool/warm split + pulsing tint)
        drawColorGrade(gg, w, h, effective);

        // Scanlines (thin channel stripes) - drawn before noise
        int alphaScan = (int)Mth.m_14008_(60 * effective, 15, 60);
        int colScan = (alphaScan << 24) | 0x00FFFFFF; // white lines
        int spacing = 3; // every 3px
        // Drawing a one-pixel line every 3 px covers a third of the rows.
        for (int y = 0; y < h; y += spacing) {
            gg.m_280509_(0, y, w, y + 1, colScan);
        }

        // Noise speckle overlay scales with intensity
        int count = (int)(60 + 200 * effective);
        int alphaN = (int)Mth.m_14008_(90 * effective, 25, 80);
        for (int i = 0; i < count; i++) {
            int nx = RNG.nextInt(w);
            int ny = RNG.nextInt(h);
            int size = 1 + RNG.nextInt(2); // 1-2 px squares
            int shade = (RNG.nextInt(64) + 160) & 0xFF; // light gray
            int c = (alphaN << 24) | (shade << 16) | (shade << 8) | shade;
            // The min keeps speckles from extending past the right and bottom edges.
            gg.m_280509_(nx, ny, Math.min(w, nx + size), Math.min(h, ny + size), c);
        }

        // Digital artifacts: chunky discolored blocks and pixel shards
        drawDigitalArtifacts(gg, w, h, effective);

        // Occasional thin chromatic "ghost" line sweep
        if (RNG.nextDouble() < 0.12 * effective) {
            int gh = 3 + RNG.nextInt(8);
            int gy = RNG.nextInt(h - gh);
            int a = (int)Mth.m_14008_(120 * effective, 40, 100);
            int c1 = (a << 24) | (0xFF << 16); // red tint
            int c2 = (a << 24) | (0x00 << 16) | (0xFF << 8); // green tint
            gg.m_280509_(0, gy, w, gy + gh, c1);
            // The green band is one pixel lower, so a red edge shows on top and a green edge
            // below.
            gg.m_280509_(0, gy + 1, w, gy + gh + 1, c2);
        }

        // Isolated screen tear block
        if (!Config.ACCESSIBILITY_REDUCE_SCREEN_DISTORTION.get()) {
            drawScreenTear(gg, w, h, effective);
        }

        // Chromatic aberration approximation: draw subtle colored edges
        drawChromaticAberration(gg, w, h, effective);

        // Apply special glitch mode effects based on current mode
        applyModeEffects(gg, w, h, effective);
    }

    /**
     * Applies specific visual effects based on the current glitch mode.
     * Each mode has unique visual characteristics for variety.
     */
    private static void applyModeEffects(GuiGraphics gg, int w, int h, double effIntensity) {
        // Only apply special modes during forced glitches
        if (forcedGlitchTicks <= 0 || effIntensity <= 0.001) return;
        
        switch (currentMode) {
            case PIXELATION:
                drawPixelationEffect(gg, w, h, effIntensity);
                break;
                
            case INVERT:
                drawInvertEffect(gg, w, h, effIntensity);
                break;
                
            case WAVE:
                drawWaveEffect(gg, w, h, effIntensity);
                break;
                
            case CORRUPTION:
                drawCorruptionEffect(gg, w, h, effIntensity);
                break;
                
            case STATIC:
                drawStaticEffect(gg, w, h, effIntensity);
                break;
                
            case OBSERVER:
                drawObserverEffect(gg, w, h, effIntensity);
                break;
                
            case STANDARD:
            default:
                // Standard glitch already handled by other effects
                break;
        }
    }
    
    /**
     * Pixelation mode - creates a blocky, pixelated screen effect
     */
    private static void drawPixelationEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        // Blocks are 5 to 23 px, and the positions below snap to that grid.
        int pixelSize = (int)(5 + 18 * effIntensity); // 5-23 pixel blocks
        int blocks = (int)(25 + 50 * effIntensity);
        
        for (int i = 0; i < blocks; i++) {
            int bx = RNG.nextInt(w / pixelSize) * pixelSize;
            int by = RNG.nextInt(h / pixelSize) * pixelSize;
            
            // Random colors for corrupted pixels
            int alpha = (int)Mth.m_14008_(100 * effIntensity, 40, 160);
            int color;
            switch (RNG.nextInt(4)) {
                case 0: color = (alpha << 24) | 0xFF0000; break; // Red
                case 1: color = (alpha << 24) | 0x00FF00; break; // Green
                case 2: color = (alpha << 24) | 0x0000FF; break; // Blue
                default: color = (alpha << 24) | 0xFFFFFF; break; // White
            }
            
            gg.m_280509_(bx, by, bx + pixelSize, by + pixelSize, color);
        }
    }
    
    /**
     * Invert mode - inverts screen colors with digital artifacts
     */
    private static void drawInvertEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        // Flash-style inversion
        if (RNG.nextDouble() < 0.35) {
            // This is rolled every rendered frame but counted down only in onClientTick, and only
            // while the mode is INVERT.
            invertTicks = 3 + RNG.nextInt(5);
        }
        
        if (invertTicks > 0) {
            // Simulate color inversion with white overlay
            int alpha = (int)Mth.m_14008_(140 * effIntensity, 50, 180);
            int invertColor = (alpha << 24) | 0xFFFFFF;
            gg.m_280509_(0, 0, w, h, invertColor);
            
            // Add some digital noise with inverted colors
            int noiseCount = (int)(50 + 100 * effIntensity);
            for (int i = 0; i < noiseCount; i++) {
                int nx = RNG.nextInt(w);
                int ny = RNG.nextInt(h);
                int size = 1 + RNG.nextInt(3);
                int a = 50 + RNG.nextInt(50);
                // Invert pattern
                int c = (a << 24);
                gg.m_280509_(nx, ny, nx + size, ny + size, c);
            }
        }
    }
    
    /**
     * Wave mode - creates horizontal wave distortion
     */
    private static void drawWaveEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        int waveCount = (int)(6 + 10 * effIntensity); // 6-16 wave lines
        
        for (int i = 0; i < waveCount; i++) {
            // The bands divide the height evenly. For example, h = 480 with 16 bands gives 30 px
            // each.
            int y = (int)(i * ((float)h / waveCount));
            int height = Math.max(2, (int)((float)h / waveCount));
            
            // Calculate wave offset
            float wave = (float)Math.sin((waveTicks + i * 10) * 0.15) * waveOffset;
            int offset = (int)(wave * effIntensity);
            
            // Draw red offset line
            int alpha = (int)Mth.m_14008_(90 * effIntensity, 30, 130);
            int color1 = (alpha << 24) | 0xFF0044; // Red-purple
            int color2 = (alpha << 24) | 0x00FFAA; // Cyan-green
            
            gg.m_280509_(offset, y, w + offset, y + height, color1);
            // The second band is shifted 2 px right and 1 px down from the first.
            gg.m_280509_(offset + 2, y + 1, w + offset + 2, y + height, color2);
        }
    }
    
    /**
     * Corruption mode - heavy data corruption with blocks and noise
     */
    private static void drawCorruptionEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        int corruptBlocks = (int)(30 + 80 * effIntensity);
        
        for (int i = 0; i < corruptBlocks; i++) {
            int bw = 8 + RNG.nextInt((int)(w * 0.3));
            int bh = 2 + RNG.nextInt(12);
            int bx = RNG.nextInt(Math.max(1, w - bw));
            int by = RNG.nextInt(Math.max(1, h - bh));
            
            // Glitch artifact - displaced copies
            int xOffset = -10 + RNG.nextInt(21);
            int alpha = (int)Mth.m_14008_(120 * effIntensity, 40, 180);
            
            // Multiple overlapping color layers for corruption effect
            int color1 = (alpha << 24) | 0xFF00FF; // Magenta
            // This uses integer division: alpha 180 gives 120 here and 90 for the yellow layer.
            int color2 = ((alpha * 2/3) << 24) | 0x00FFFF; // Cyan offset
            int color3 = ((alpha / 2) << 24) | 0xFFFF00; // Yellow accent
            
            gg.m_280509_(bx + xOffset, by, bx + bw + xOffset, by + bh, color1);
            gg.m_280509_(bx + xOffset + 2, by, bx + bw + xOffset + 2, by + bh, color2);
            if (RNG.nextBoolean()) {
                gg.m_280509_(bx + xOffset - 2, by + 1, bx + bw + xOffset - 2, by + bh + 1, color3);
            }
        }
        
        // Add digital noise artifacts
        int artifacts = (int)(10 + 15 * effIntensity);
        for (int i = 0; i < artifacts; i++) {
            int ax = RNG.nextInt(w);
            int ay = RNG.nextInt(h);
            int aSize = 1 + RNG.nextInt(4);
            int alpha = 60 + RNG.nextInt(60);
            int shade = RNG.nextInt(256);
            int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
            
            // Create small glitch patterns
            for (int dx = 0; dx < 3; dx++) {
                for (int dy = 0; dy < 5; dy++) {
                    if (RNG.nextBoolean()) {
                        gg.m_280509_(ax + dx * aSize, ay + dy * aSize, 
                                   ax + (dx + 1) * aSize, ay + (dy + 1) * aSize, color);
                    }
                }
            }
        }
    }
    
    /**
     * Static mode - television static effect
     */
    private static void drawStaticEffect(GuiGraphics gg, int w, int h, double effIntensity) {
        // This draws 400 to 1200 dots per frame, and about 20% of them are 2 px.
        int staticDensity = (int)(400 + 800 * effIntensity);
        
        for (int i = 0; i < staticDensity; i++) {
            int sx = RNG.nextInt(w);
            int sy = RNG.nextInt(h);
            int size = 1 + (RNG.nextDouble() < 0.2 ? 1 : 0);
            int brightness = RNG.nextInt(256);
            int alpha = (int)Mth.m_14008_(150 * effIntensity, 60, 200);
            int color = (alpha << 24) | (brightness << 16) | (brightness << 8) | brightness;
            
            gg.m_280509_(sx, sy, sx + size, sy + size, color);
        }
        
        // Add some horizontal scan lines for TV effect
        for (int y = 0; y < h; y += 2) {
            if (RNG.nextDouble() < 0.3) {
                int alpha = (int)(20 + 30 * effIntensity);
                int color = (alpha << 24) | 0xFFFFFF;
                gg.m_280509_(0, y, w, y + 1, color);
            }
        }
    }

    private static void ensureHum() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        // Each sound is recreated when null or when m_7801_ reports true. This is called every
        // tick while effects are active.
        if (HUM == null || HUM.m_7801_()) {
            HUM = new GlitchHumSound();
            mc.m_91106_().m_120367_(HUM);
        }
        if (STATIC_HUM == null || STATIC_HUM.m_7801_()) {
            STATIC_HUM = new WhiteNoiseSound();
            mc.m_91106_().m_120367_(STATIC_HUM);
        }
    }

    // Call when a new apparition spawns to fully reset perception effects
    public static void onApparitionSpawn() {
        spottingActive = false;
        episodeGlitchAllowed = false;
        firstSpottingHandled = false; // next spotting is treated as the first one again
        prevTarget = 0.0;
        if (HUM != null) HUM.setTarget(0.0f);
        if (STATIC_HUM != null) STATIC_HUM.setTarget(0.0f);
    }

    /**
     * Forces a glitch for a short duration, independent of spotting,
     * and plays a one-shot glitch sound.
     */
    public static void forceGlitch(int durationTicks) {
        forceGlitch(durationTicks, 1.0f, true);
    }

    public static void forceGlitch(int durationTicks, float level) {
        forceGlitch(durationTicks, level, true);
    }

    public static void forceGlitch(int durationTicks, float level, boolean playSound) {
        // Mode 0 is STANDARD's index, and it means no explicit mode.
        forceGlitch(durationTicks, level, playSound, 0); // 0 = no explicit mode
    }
    
    /**
     * Forces a glitch with a specific mode.
     * @param durationTicks Duration in ticks
     * @param level Intensity level (0-1)
     * @param playSound Whether to play glitch sound
     * @param mode GlitchMode index (0 or out of range lets the level decide)
     */
    public static void forceGlitch(int durationTicks, float level, boolean playSound, int mode) {
        // Takes the larger of the remaining and the requested ticks, so a shorter call never cuts
        // a running glitch short, and a duration of zero or less still yields one tick. The level
        // is replaced, not maxed, so a weaker call lowers a stronger running glitch.
        forcedGlitchTicks = Math.max(forcedGlitchTicks, Math.max(1, durationTicks));
        forcedGlitchLevel = Mth.m_14036_(level, 0f, 1f);
        firstSpottingHandled = true;
        // Clearing the flag lets this trigger play its own one-shot.
        playedGlitchSound = false;
        
        // Set glitch mode
        if (mode > 0 && mode < GlitchMode.values().length) {
            currentMode = GlitchMode.values()[mode];
        } else if (level > 0.7f && RNG.nextDouble() < 0.3) {
            // 30% chance for special mode at high intensity
            currentMode = GlitchMode.values()[RNG.nextInt(GlitchMode.values().length)];
        } else {
            currentMode = GlitchMode.STANDARD;
        }
        
        if (playSound) {
            // fire-and-forget one-shot; keep it subtle by scaling with level
            playGlitchSound(level);
        }
    }
    
    /**
     * Triggers the observer glitch effect - intense corruption with specific textures.
     * @param durationTicks Duration of the effect in ticks
     * @param level Base intensity level (0-1)
     */
    public static void forceObserverGlitch(int durationTicks, float level) {
        forcedGlitchTicks = Math.max(forcedGlitchTicks, Math.max(1, durationTicks));
        forcedGlitchLevel = Mth.m_14036_(level, 0f, 1f);
        firstSpottingHandled = true;
        playedGlitchSound = false;
        
        // Set to observer mode
        currentMode = GlitchMode.OBSERVER;
        
        // This is guarded by observerStaticLooping, so repeated observer triggers never stack
        // loops. With no world loaded the flag stays false, and a later call retries.
        startObserverStaticLoop();

        playGlitchSound(Math.max(level, 0.5f));
    }

    private static void startObserverStaticLoop() {
        if (observerStaticLooping) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;

        LoopingSounds.start(
            OBSERVER_STATIC_CHANNEL,
            ModSounds.OBSERVER_STATIC.get().m_11660_(),
            SoundSource.AMBIENT,
            true,
            0.0,
            0.0,
            0.0,
            1.0f,
            1.0f
        );
        observerStaticLooping = true;
    }

    private static void stopObserverStaticLoop() {
        if (!observerStaticLooping) return;
        observerStaticLooping = false;
        LoopingSounds.stop(OBSERVER_STATIC_CHANNEL);
    }

    /**
     * Client-side one-shot glitch sound. Safe no-op on failure.
     * Volume scales with intensity between 0.10 and 0.30.
     */
    private static void playGlitchSound(float intensity) {
        // The flag is set before anything else, so at most one attempt is made per forced trigger,
        // even when the player is missing, the mode skips the sound, or playback throws.
        if (playedGlitchSound) return;
        playedGlitchSound = true;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91074_ == null) return;

            // Observer and static modes rely on the static noise instead
            if (currentMode == GlitchMode.OBSERVER || currentMode == GlitchMode.STATIC) {
                return;
            }

            // Volume is 0.30 × intensity, bounded 0.10 to 0.30. For example, 0.5 gives 0.15, and
            // anything below 1/3 gives 0.10.
            float volume = Mth.m_14036_(intensity * 0.30f, 0.10f, 0.30f);
            float pitch = 0.8f + RNG.nextFloat() * 0.4f; // 0.8 - 1.2
            
            // Randomly choose between the two glitch sounds
            if (intensity > 0.5f && RNG.nextBoolean()) {
                mc.f_91074_.m_5496_(ModSounds.FX_GLITCH2.get(), volume, pitch);
            } else {
                mc.f_91074_.m_5496_(ModSounds.FX_GLITCH.get(), volume, pitch);
            }
        } catch (Exception ignored) {
        }
    }

    // Draw cheap chromatic aberration edges: thin vertical bands on left/right
    private static void drawChromaticAberration(GuiGraphics gg, int w, int h, double effIntensity) {
        // Observer mode makes the effect broader
        double surge = (currentMode == GlitchMode.OBSERVER) ? 2.0 : 1.0;
        // There are 4 to 14 bands per side, and up to 24 in observer mode at full intensity.
        int steps = (int)(4 + 10 * effIntensity * surge); // more layers at higher intensity or during observer glitch
        for (int i = 0; i < steps; i++) {
            // f runs from 1/steps to 1, so the alpha factor falls from near 1 to 0.5 inward.
            float f = (float)(i + 1) / steps;
            int a = (int)Mth.m_14008_((110 * effIntensity) * (1.0f - f * 0.5f), 15, 90);
            // Red on far left, fading inward (smaller i = farther left)
            int red = (a << 24) | (0xFF << 16);
            gg.m_280509_(i, 0, i + 1, h, red);
            // Cyan-like on far right
            int cyan = (a << 24) | (0x00 << 16) | (0xFF << 8) | 0xFF;
            gg.m_280509_(w - i - 1, 0, w - i, h, cyan);
        }
    }

    // Draw a layered color grade overlay: cool top, warm bottom, plus pulsing center tint
    private static void drawColorGrade(GuiGraphics gg, int w, int h, double effIntensity) {
        // Below 0.05 no grade is drawn.
        if (effIntensity <= 0.05) return;
        float pulse = postFxPulse; // 0..1
        // Cool top gradient
        int a = (int)Mth.m_14008_(90 * effIntensity * (0.6f + 0.4f * pulse), 15, 110);
        int coldTint = (a << 24) | (0x30 << 16) | (0x3A << 8) | 0x6B; // bluish
        // The warm half uses 65% of the cool alpha, bounded by 10 and 80.
        int warmTint = ((int)Mth.m_14036_(a * 0.65f, 10, 80) << 24) | (0x6B << 16) | (0x3A << 8) | 0x30; // warm
        // Vertical split using gradients
        gg.m_280024_(0, 0, w, h / 2, coldTint, coldTint & 0x00FFFFFF); // top -> transparent
        gg.m_280024_(0, h / 2, w, h, warmTint, warmTint & 0x00FFFFFF); // bottom -> transparent
        // Center pulsing faint square to "zoom" focus
        int centerPulse = (int)Mth.m_14008_(70 * effIntensity * (0.4f + 0.6f * pulse), 10, 90);
        int centerCol = (centerPulse << 24) | (0x24 << 16) | (0x18 << 8) | 0x1F;
        int inset = (int)Mth.m_14008_(28 * effIntensity, 8, 40);
        gg.m_280509_(inset, inset, w - inset, h - inset, centerCol);
    }

    // Draw chunky digital artifacts: colored blocks that look like image corruption
    private static void drawDigitalArtifacts(GuiGraphics gg, int w, int h, double effIntensity) {
        if (effIntensity <= 0.12) return;
        int shards = (int)(6 + 20 * effIntensity);
        for (int i = 0; i < shards; i++) {
            // Each shard survives with probability effIntensity. At 0.5, about 8 of 16 are drawn.
            if (RNG.nextDouble() > effIntensity) continue; // sparser at lower intensity
            int sw = 12 + RNG.nextInt((int)(40 + 120 * effIntensity));
            int sh = 5 + RNG.nextInt(18);
            int sx = RNG.nextInt(Math.max(1, w - sw));
            int sy = RNG.nextInt(Math.max(1, h - sh));
            int hueShift = RNG.nextInt(3);
            int alpha = (int)Mth.m_14008_(100 * effIntensity, 30, 130);
            int color;
            switch (hueShift) {
                case 0: // warm amber
                    color = (alpha << 24) | (0xFF << 16) | (0xAF << 8) | 0x00; break;
                case 1: // cool blue
                    color = (alpha << 24) | (0x00 << 16) | (0xC6 << 8) | 0xFF; break;
                default: // magenta/red
                    color = (alpha << 24) | (0xFF << 16) | (0x2A << 8) | 0x77; break;
            }
            gg.m_280509_(sx, sy, sx + sw, sy + sh, color);
            // Add a faint white border line on top and left to simulate pixel cut
            int borderAlpha = (int)(alpha * 0.6f);
            int border = (borderAlpha << 24) | 0xFFFFFF;
            gg.m_280509_(sx, sy, sx + sw, sy + 1, border);
            gg.m_280509_(sx, sy, sx + 1, sy + sh, border);
        }
    }

    // Draw a partial-height screen tear band with offset glitch blocks
    private static void drawScreenTear(GuiGraphics gg, int w, int h, double effIntensity) {
        if (tearOffset == 0f || effIntensity <= 0.18) return;
        int height = Math.max(4, (int)(h * tearHeightNorm));
        // maxY keeps the band plus 2 px inside the screen.
        int maxY = Math.max(1, h - height - 2);
        int y = Math.min(maxY, (int)(tearYNorm * maxY));

        // nanoTime makes strength change per frame, not per tick. The sine period is about 0.63 s.
        float strength = (float)(Math.sin(System.nanoTime() * 1e-8 + t) * 0.5 + 0.5); // 0..1
        int offset = (int)(tearOffset * strength);
        int alpha = (int)Mth.m_14008_(130 * effIntensity, 40, 180);
        int overlay = (alpha << 24) | 0x000000;
        gg.m_280509_(0, y, w, y + height, overlay);

        // Inner red/cyan glitch lines layered across the band
        int scanAlpha = (int)Mth.m_14008_(alpha * 0.7, 25, 140);
        int glitchCol1 = (scanAlpha << 24) | (0xFF << 16) | (0x00 << 8) | 0x44;
        int glitchCol2 = (scanAlpha << 24) | (0x00 << 16) | (0xFF << 8) | 0xAA;
        int mid = y + height / 2;
        gg.m_280509_(0, mid - 1, w, mid + 1, glitchCol1);
        gg.m_280509_(0, mid + 1, w, mid + 2, glitchCol2);

        // Random thin discolored pixel blocks inside the tear band to simulate data corruption
        int blocks = 6 + RNG.nextInt(8);
        for (int i = 0; i < blocks; i++) {
            int bw = 10 + RNG.nextInt(Math.max(10, (int)(w * 0.25 * effIntensity)));
            int bx = Mth.m_14045_(offset + RNG.nextInt(Math.max(1, w - bw)), -w, w * 2);
            int by = y + RNG.nextInt(Math.max(1, height - 2));
            int ba = (int)Mth.m_14036_(alpha * 0.8f, 10, 100);
            int col = (ba << 24) | 0xFFFFFF;
            gg.m_280509_(bx, by, bx + bw, by + 1 + RNG.nextInt(2), col);
        }
    }

    private static double effectiveIntensity() {
        // A forced glitch bypasses the episode gate and can only raise the base intensity, never
        // lower it. For example, intensity 0.7 with forced level 0.4 gives 0.7.
        // The client-side scale applies to both; 0 turns glitches off.
        double scale = Config.GLITCH_INTENSITY_SCALE.get();
        if (forcedGlitchTicks > 0) {
            // Forced glitches can override base intensity
            return Math.max(intensity, forcedGlitchLevel) * scale;
        }
        // Use gated intensity for episode visuals
        return episodeGlitchAllowed ? intensity * scale : 0.0;
    }
}
