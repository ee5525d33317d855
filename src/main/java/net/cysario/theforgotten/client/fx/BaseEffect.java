/*
 * Base lifecycle for timed client effects. start arms a countdown and calls onStart, tick counts
 * it down and calls onTick, and stop fires onStop when the countdown runs out or the effect is
 * stopped early.
 */
package net.cysario.theforgotten.client.fx;

import com.mojang.logging.LogUtils;

import net.cysario.theforgotten.Config;

import org.slf4j.Logger;

public abstract class BaseEffect {
    protected static final Logger LOGGER = LogUtils.getLogger();

    protected final String effectName;
    protected boolean isActive = false;
    protected int durationTicks = 0;
    protected float intensity = 1.0f;

    protected BaseEffect(String effectName) {
        this.effectName = effectName;
    }

    /**
     * Calling start on an active effect restarts it and calls onStart again without calling
     * onStop.
     */
    public void start(int durationTicks, float intensity) {
        this.durationTicks = durationTicks;
        this.intensity = intensity;
        this.isActive = true;
        onStart();
    }

    public void stop() {
        // The guard makes onStop run only once per activation.
        if (isActive) {
            this.isActive = false;
            this.durationTicks = 0;
            onStop();
        }
    }

    public void tick() {
        if (!isActive) return;

        // A duration of N gives N onTick calls, and the tick after that stops the effect. start(0)
        // stops on the first tick with no onTick.
        if (durationTicks > 0) {
            durationTicks--;
            onTick();
        } else {
            stop();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getRemainingDuration() {
        return durationTicks;
    }

    protected abstract void onStart();
    protected abstract void onTick();
    protected abstract void onStop();

    protected boolean isReducedByAccessibility() {
        return false;
    }

    protected float getEffectiveIntensity() {
        // Scales to 30% when a subclass reports the accessibility reduction, so 1.0 becomes 0.3.
        return isReducedByAccessibility() ? intensity * 0.3f : intensity;
    }

    protected void debugLog(String message, Object... args) {
        if (Config.DEBUG_LOGS.get()) {
            // Formatting happens only when debug logging is on.
            LOGGER.info("[Effect:{}] {}", effectName, String.format(message, args));
        }
    }
}
